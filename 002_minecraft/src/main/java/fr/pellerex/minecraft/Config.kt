/*
 * Wraps one YAML file: config loads lazily on first use and throws if loading fails; save sets one
 * key, then rewrites the file.
 */
package fr.pellerex.minecraft

import java.io.File
import org.bukkit.configuration.file.YamlConfiguration

open class Config(val filename: String){
	val file: File = Dragonistan.file(filename)
	
	val config: YamlConfiguration by lazy { Dragonistan.load(file) ?: throw Exception("Could not load $filename") }
	
	fun save(key: String, value: Any?){
		config.set(key, value)
		config.save(file)
	}
}
