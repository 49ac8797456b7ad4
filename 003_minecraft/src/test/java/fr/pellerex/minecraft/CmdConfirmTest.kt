/*
 * Drives the command-confirmation plug-in on a test server with an op player. A MONITOR listener
 * records every command line that was not cancelled, so each test can see which commands were held
 * and which ran. The tests cover a held command that /confirm runs once, and a hold that lapses
 * with time.
 */
package fr.pellerex.minecraft

import java.io.File
import org.bukkit.*
import org.bukkit.entity.Player
import org.bukkit.event.*
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.io.TempDir

class CmdConfirmTest {
    @TempDir lateinit var dir: File
    lateinit var server: Server
    lateinit var alice: Player
    /** The command lines that went through uncancelled, as the server then runs them. */
    val ran = mutableListOf<String>()

    @BeforeEach
    fun start() {
        server = Server(dir)
        val plugin = server.load(File("target/classes"))
        // MONITOR listeners are called after every other priority, so a cancel by the plug-in is
        // already settled when the line is recorded.
        server.pluginManager.registerEvent(PlayerCommandPreprocessEvent::class.java, object : Listener {}, EventPriority.MONITOR,
            { _, e -> (e as PlayerCommandPreprocessEvent).takeIf { !it.isCancelled }?.let { ran += it.message } }, plugin)
        // Op lets Alice pass the permission checks; Bob, who joins later without op, shows the
        // refusal.
        alice = server.join("Alice").apply { isOp = true }
    }

    @Test
    fun `a held command runs once on confirm and expires after its delay`() {
        alice.chat("/stop")
        assertEquals(listOf<String>(), ran)
        assertEquals("§cThis stops the server. Type §6/confirm §cto go on.", alice.messages.last())
        alice.chat("/confirm")
        // Both lines show up: /confirm itself is not cancelled, and then the held /stop is sent
        // through again.
        assertEquals(listOf("/confirm", "/stop"), ran)
        alice.chat("/confirm")
        assertEquals("§cYou don't have any confirmation", alice.messages.last())

        alice.chat("/stop")
        // 600 ticks, 30 seconds at 20 a second, are enough for the hold to lapse: the next
        // /confirm runs but sends nothing through again.
        server.tick(30 * 20)
        alice.chat("/confirm")
        assertEquals("§cYou don't have any confirmation", alice.messages.last())
        assertEquals(listOf("/confirm", "/stop", "/confirm", "/confirm"), ran)
    }

    @Test
    fun `a section with items holds the command only for those items, and the hold still expires`() {
        alice.chat("/clear")
        assertEquals(listOf("/clear"), ran)
        alice.inventory.setItemInMainHand(ItemStack(Material.DIAMOND_SWORD))
        alice.chat("/clear")
        assertEquals(listOf("/clear"), ran)
        assertEquals("§cYou hold your sword: type §6/confirm §cto clear your inventory anyway.", alice.messages.last())
        alice.inventory.setItemInMainHand(ItemStack(Material.DIRT))
        alice.chat("/clear")
        // 200 ticks, ten seconds; with dirt in hand, nothing is left to confirm afterwards.
        server.tick(10 * 20)
        alice.chat("/confirm")
        assertEquals("§cYou don't have any confirmation", alice.messages.last())
    }

    @Test
    fun `the console is no player`() {
        server.dispatchCommand(server.consoleSender, "confirm")
        assertEquals("§cYou're not a player", server.consoleSender.messages.last())
    }

    @Test
    fun `reload needs its permission`() {
        alice.chat("/cmdconfirm reload")
        assertEquals("§bConfig reloaded!", alice.messages.last())
        val bob = server.join("Bob")
        bob.chat("/cmdconfirm reload")
        assertEquals("§cYou don't have permission", bob.messages.last())
    }
}
