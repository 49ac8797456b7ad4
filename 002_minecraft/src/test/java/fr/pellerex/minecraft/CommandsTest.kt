/*
 * Checks the /dragon command and its /dr alias as players and the console type them. It covers the
 * startup effects, the help list, the three-dragon spawn cap, the list format and its click
 * suggestion, and select by id or by look with each refusal. It also covers kill and teleport on
 * the selection, the permission and player-only refusals, and the refresh of a player's saved name
 * on join. Messages are compared whole, so any change to a lang text or colour code breaks these
 * tests.
 */
package fr.pellerex.minecraft

import fr.pellerex.minecraft.Host.at
import fr.pellerex.minecraft.Host.dragon
import java.io.File
import net.md_5.bungee.api.chat.TextComponent
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class CommandsTest {
    /**
     * The six help lines that /dr with no argument, or with an unknown one, prints.
     */
    val help = listOf("§6DRAGONISTAN §7v1.0§8:", "§7/dr §6select,sel", "§7/dr §6list,l", "§7/dr §6kill", "§7/dr §6teleport,tp", "§7/dr §6spawn")

    @Test
    fun `enable copies the resources out, takes the command aliases, allows flight and shows the banner`() {
        val p = Host.player()
        // Enabling has written both resource files into the plugin folder under target/host, and
        // the log holds the banner line.
        assertTrue(listOf("config.yml", "lang.yml").all { File("target/host/plugins/Dragonistan/$it").exists() })
        assertTrue(Host.log.any { it.contains("It seems you use [Dragonistan]") })
        assertTrue(Host.server.allowFlight)
        p.chat("/dr")
        assertEquals(help, p.messages)
    }

    @Test
    fun `spawn stops at the cap without a stray dragon`() {
        val p = Host.player()
        repeat(4) { p.chat("/dragon spawn") }
        // The fourth spawn hits the cap of three, so it adds no birth message and no dragon near
        // the player.
        assertEquals(List(3) { "§aA dragon is born!" }, p.messages)
        assertEquals(3, p.getNearbyEntities(1.0, 1.0, 1.0).size)
        // Ids are given from 0 upwards, one per dragon the player owns.
        assertEquals(setOf(0, 1, 2), MPlayer(p.uniqueId).dragons!!.map { Dragon(it).id }.toSet())
    }

    @Test
    fun `list shows colour, health, distance or world, and suggests the select command`() {
        val p = Host.player()
        val (a, dragonA) = p.dragon(0.0, 0.0, 10.0)
        val (b, _) = p.dragon(0.0, 0.0, -20.0)
        dragonA.health = 150.0
        p.messages.clear()
        p.chat("/dragon l")
        // The dragons are 10 and 20 blocks away. The hurt dragon shows 150/200 in §3 and the other
        // 200/200 in §6, and the last clickable line suggests selecting the second dragon.
        assertEquals(listOf("§6Your dragons:", "§3- #${a.id}: \"Dragon\" 150/200 §710 blocks away", "§6- #${b.id}: \"Dragon\" 200/200 §720 blocks away"), p.messages)
        assertEquals("/dragon sel ${b.id}", (p.components.last() as TextComponent).clickEvent.value)
        dragonA.health = 0.0
        p.messages.clear()
        p.chat("/dragon list")
        // Once its health is 0, a dragon's line shows no health and ends with §7in world.
        assertEquals("§c- #${a.id}: \"Dragon\" §7in world", p.messages[1])
    }

    @Test
    fun `select by id or by look, with its refusals`() {
        val p = Host.player()
        val q = Host.player()
        // The refusals come in this order: a non-numeric id, an unknown id, no dragon in view, a
        // dragon in view that belongs to q, and a dragon that is already selected. Then selection
        // by look picks a, and selection by id picks b.
        p.chat("/dragon select abc")
        p.chat("/dragon select 9")
        p.chat("/dragon sel")
        val (_, theirs) = q.dragon(0.0, 0.0, 0.0)
        theirs.teleport(p.at(0.0, 0.0, 20.0))
        p.chat("/dragon sel")
        theirs.remove()
        val (a, _) = p.dragon(0.0, 0.0, 20.0)
        p.chat("/dragon sel")
        val (b, _) = p.dragon(0.0, 0.0, -50.0)
        p.chat("/dragon sel")
        p.chat("/dragon sel ${b.id}")
        assertEquals(listOf("§cThe id must be a number.", "§cYou have no dragon with this id.", "§6You're not looking at a dragon!",
            "§cThis dragon is not yours.", "§cThis dragon is already selected.", "§aDragon §7(#${a.id}) §ais now selected.",
            "§aDragon §7(#${b.id}) §ais now selected."), p.messages.filter { !it.contains("born") })
        assertEquals(b.uuid, MPlayer(p.uniqueId).selection)
    }

    @Test
    fun `kill and teleport act on the selection`() {
        val p = Host.player()
        p.chat("/dragon kill")
        val (d, dragon) = p.dragon(30.0, 0.0, 0.0)
        // Teleport puts the player at the dragon's x at once, and only after a tick is he its
        // rider.
        p.chat("/dragon tp")
        assertEquals(dragon.location.x, p.location.x)
        Host.server.tick()
        assertEquals(dragon, p.vehicle)
        p.chat("/dragon kill")
        assertTrue(dragon.isDead)
        p.chat("/dragon tp")
        // Without a selection, kill refuses. After a kill, teleport reports that the dragon cannot
        // be found.
        assertEquals(listOf("§cSelect a dragon first: /dragon select.", "§aA dragon is born!", "§aYour dragon is here.",
            "§cDragon §7(#${d.id}) §cis dead.", "§cYour dragon cannot be found."), p.messages)
    }

    @Test
    fun `the console and players without permission are refused`() {
        val console = Host.server.consoleSender
        Host.server.dispatchCommand(console, "dragon spawn")
        assertEquals("You are not a player!", console.messages.last())
        Host.server.dispatchCommand(console, "dragon")
        // The help list has six lines, so the sixth message from the end is its header.
        assertEquals("§6DRAGONISTAN §7v1.0§8:", console.messages[console.messages.size - 6])
        val p = Host.player(op = false)
        p.chat("/dragon spawn")
        p.chat("/dragon")
        // A player without permission is refused both for spawn and for bare help.
        assertEquals(List(2) { "§cYou don't have permission to do that." }, p.messages)
        // An unknown subcommand falls back to the help list.
        Host.player().apply { chat("/dr nothing") }.messages.let { assertEquals(help, it) }
    }

    @Test
    fun `a joining player's saved name is refreshed`() {
        val file = File("target/host/plugins/Dragonistan/player-${Host.server.getOfflinePlayer("Zed").uniqueId}.yml")
        // The saved file is keyed by the player's UUID, so a stale name is overwritten when that
        // same UUID joins.
        YamlConfiguration().apply { set("name", "OldName") }.save(file)
        Host.server.join("Zed")
        assertEquals("Zed", YamlConfiguration.loadConfiguration(file).getString("name"))
    }
}
