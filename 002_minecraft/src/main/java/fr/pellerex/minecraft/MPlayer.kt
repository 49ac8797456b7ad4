/*
 * Holds one player's data in a file named after their UUID, and converts stored strings to and
 * from UUIDs for the selection, dragons and target entries.
 */
package fr.pellerex.minecraft

import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.entity.Player

class MPlayer(val uuid: UUID): Config("player-$uuid.yml"){

    val player: Player? get() = Bukkit.getPlayer(uuid)
    /**
     * Refreshes the stored name only while the player is online; otherwise the saved name is kept.
     */
    init{
        player?.let { name = it.name }
    }

    var name get() = config.getString("name"); set(value) = save("name", value)
    var selection: UUID?
        get() = config.getString("selection")?.let { UUID.fromString(it) }
        set(value) = save("selection", value?.toString())
    var dragons: List<UUID>?
        get() = config.getStringList("dragons")?.map { UUID.fromString(it) }
        set(value) = save("dragons", value?.map { it.toString() })
    var target: UUID?
        get() = config.getString("target")?.let { UUID.fromString(it) }
        set(value) = save("target", value?.toString())
}
