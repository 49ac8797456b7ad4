package fr.pellerex.minecraft

/**
 * The messages of lang.yml, by key; each caller replaces its own %placeholders%.
 */
object Lang: Config("lang.yml"){
    fun get(key: String) = config.getString(key)
}
