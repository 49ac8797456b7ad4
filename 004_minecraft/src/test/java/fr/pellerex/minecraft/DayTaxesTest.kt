/*
 * Runs the tax plug-in on a test server with a config written per test. It checks batch taxing,
 * the logging of bad sections and the update check. A handler on the plug-in's logger collects its
 * messages under a lock, because the update check logs from another thread.
 */
package fr.pellerex.minecraft

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.logging.*
import net.milkbowl.vault.economy.Economy
import org.bukkit.Server
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import stubs.MemoryEconomy

class DayTaxesTest {
    @TempDir lateinit var dir: File
    val log = mutableListOf<String>()
    val logger: Logger = Logger.getLogger("DayTaxes").apply {
        addHandler(object : Handler() {
            override fun publish(record: LogRecord) { synchronized(log) { log += record.message } }
            override fun flush() {}
            override fun close() {}
        })
    }

    fun start(config: String, updates: String = "http://127.0.0.1:1/%d"): Server {
        // The plug-in reads this update URL template, with %d for the resource id; the default
        // points at port 1 on loopback, where the connection is refused.
        System.setProperty("kotlin4mc.update", updates)
        File(dir, "plugins/DayTaxes/config.yml").apply { parentFile.mkdirs() }.writeText(config.trimIndent())
        return Server(dir)
    }

    @Test
    fun `each section taxes its weekday once, 100 players every 10 seconds`() {
        val today = LocalDate.now().dayOfWeek
        val server = start("""
            fixed: {price: '50', day: ${today.name.lowercase()}}
            percent: {price: '5%', day: ${today.name.lowercase()}}
            other: {price: '1000', day: ${today.plus(1).name.lowercase()}}
            badprice: {price: 'lots', day: monday}
            badday: {price: '1', day: someday}
        """)
        val eco = server.servicesManager.getRegistration(Economy::class.java).provider as MemoryEconomy
        // 250 players with 1000 each, joined before the plug-in loads, make three batches: 100,
        // 100 and 50.
        val players = (1..250).map { server.join("P$it").also { p -> eco.depositPlayer(p, 1000.0) } }
        server.load(File("target/classes"))
        assertTrue(log.contains("§cCould not parse price"))
        assertTrue(log.contains("§cCould not parse day for badday"))

        server.tick(2)
        // Fixed runs before percent: 1000 − 50 = 950, then 5% of 950 is 47.5, which leaves 902.5;
        // the section for tomorrow takes nothing.
        assertEquals(902.5, eco.getBalance(players[99]))
        assertEquals(1000.0, eco.getBalance(players[100]))
        server.tick(200)
        assertEquals(902.5, eco.getBalance(players[199]))
        assertEquals(1000.0, eco.getBalance(players[200]))
        server.tick(200)
        assertEquals(902.5, eco.getBalance(players[249]))
        assertTrue(log.containsAll(listOf("§bPerformed fixed for 50 players", "§bSuccessfully performed fixed")))
        // The time of the run is written back to the config as fixed.last.
        assertTrue(YamlConfiguration.loadConfiguration(File(dir, "plugins/DayTaxes/config.yml")).getLong("fixed.last") > 0)

        // A further hour, 72000 ticks, plus two batch rounds leaves the first player's balance
        // unchanged, so today is not charged twice.
        server.tick(72000 + 400)
        assertEquals(902.5, eco.getBalance(players[0]))
    }

    @Test
    fun `the update notice tells of a newer version, and a failed check only warns`() {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The path is the resource id the plug-in puts in place of %d; the body is the three
            // bytes of 2.0, against the plug-in's 1.0.
            createContext("/61319") { it.sendResponseHeaders(200, 3); it.responseBody.use { out -> out.write("2.0".toByteArray()) } }
            start()
        }
        try {
            start("", "http://127.0.0.1:${http.address.port}/%d").load(File("target/classes"))
            waitFor("§dAn update is available: v2.0 (you have v1.0)")
        } finally {
            http.stop(0)
        }
        start("").load(File("target/classes"))
        waitFor("§cCould not check for updates: Connection refused")
    }

    fun waitFor(line: String) {
        // The check runs asynchronously, so this polls up to 100 times at 50 ms, about five
        // seconds, for a line that starts with the text.
        repeat(100) { if (synchronized(log) { log.any { it.startsWith(line) } }) return; Thread.sleep(50) }
        throw AssertionError("No log line $line in $log")
    }
}
