/*
 * Collects every ender dragon in all loaded worlds whose Dragon record is not vanilla.
 */
package fr.pellerex.minecraft

import org.bukkit.Bukkit
import org.bukkit.entity.EnderDragon

fun getAlldragons() = Bukkit.getWorlds().map { it.entities }.flatten()
    .filter { it is EnderDragon && !Dragon(it.uniqueId).vanilla } as MutableList<EnderDragon>
