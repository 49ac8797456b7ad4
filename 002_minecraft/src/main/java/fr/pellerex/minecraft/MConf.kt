/*
 * Maps keys of config.yml to typed properties: each getter reads its key from the config inherited
 * from Config, and each setter passes the new value to save under that same key. The aliases and
 * worlds objects do the same for keys nested under the aliases and worlds sections, using dotted
 * paths such as aliases.spawn or worlds.<name>.
 */
package fr.pellerex.minecraft

object MConf: Config("config.yml"){

    /**
     * Numeric and boolean getters use Bukkit's typed accessors, so a missing key yields the
     * default section's value or else zero or false rather than an error; a value of the wrong
     * type is read as that same fallback.
     */
    var dragon_health get() = config.getDouble("dragon-health"); set(value) = save("dragon-health", value)
    var health_per_level get() = config.getDouble("health-per-level"); set(value) = save("health-per-level", value)
    var xp_per_level get() = config.getInt("xp-per-level"); set(value) = save("xp-per-level", value)
    var xp_per_damage get() = config.getInt("xp-per-damage"); set(value) = save("xp-per-damage", value)
    var time_between_attacks get() = config.getInt("time-between-attacks"); set(value) = save("time-between-attacks", value)
    var damage_multiplier_per_level get() = config.getDouble("damage-multiplier-per-level"); set(value) = save("damage-multiplier-per-level", value)
    var dragon_death_sound_pitch get() = config.getDouble("dragon-death-sound-pitch"); set(value) = save("dragon-death-sound-pitch", value)

    /**
     * List getters come from getStringList, which gives an empty list when the key is missing
     * rather than null.
     */
    var dangerous_elements get() = config.getStringList("dangerous-elements"); set(value) = save("dangerous-elements", value)
    var dangerous_elements_damage get() = config.getDouble("dangerous-elements-damage"); set(value) = save("dangerous-elements-damage", value)
    var hard_materials get() = config.getStringList("hard-materials"); set(value) = save("hard-materials", value)

    var gravity get() = config.getDouble("gravity"); set(value) = save("gravity", value)

    var charge_speed get() = config.getInt("charge-speed"); set(value) = save("charge-speed", value)
    var target_distance get() = config.getInt("target-distance"); set(value) = save("target-distance", value)
    var time_between_charge get() = config.getInt("time-between-charge"); set(value) = save("time-between-charge", value)
    var charge_speed_divisor get() = config.getDouble("charge-speed-divisor"); set(value) = save("charge-speed-divisor", value)
    /**
     * Unlike the other timing keys, this one is read as a Long.
     */
    var charge_time get() = config.getLong("charge-time"); set(value) = save("charge-time", value)

    var factions_enabled get() = config.getBoolean("factions-enabled"); set(value) = save("factions-enabled", value)
    /**
     * getString yields null when the key is missing and no default exists, so callers get a
     * nullable value.
     */
    var factions_plugin get() = config.getString("factions-plugin"); set(value) = save("factions-plugin", value)
    var max_dragons_per_player get() = config.getInt("max-dragons-per-player"); set(value) = save("max-dragons-per-player", value)

    object aliases {
        var dragon: List<String> get() = config.getStringList("aliases.dragon"); set(value) = save("aliases.dragon", value)
        var list: List<String> get() = config.getStringList("aliases.list"); set(value) = save("aliases.list", value)
        var spawn: List<String> get() = config.getStringList("aliases.spawn"); set(value) = save("aliases.spawn", value)
        var kill: List<String> get() = config.getStringList("aliases.kill"); set(value) = save("aliases.kill", value)
        var select: List<String> get() = config.getStringList("aliases.select"); set(value) = save("aliases.select", value)
        var teleport: List<String> get() = config.getStringList("aliases.teleport"); set(value) = save("aliases.teleport", value)
    }
    
    object worlds {
        /**
         * Null when config.yml has no worlds section. The indexed get below needs that section to
         * exist. An unknown world name yields an empty list.
         */
        fun get() = config.getConfigurationSection("worlds")
        operator fun get(name: String) = get().getStringList(name)
        operator fun set(name: String, value: List<String>){
            // Writes under the dotted path worlds.<name>, which is the same entry the indexed get
            // reads back from the worlds section.
            save("worlds.$name", value)
        }
    }
}
