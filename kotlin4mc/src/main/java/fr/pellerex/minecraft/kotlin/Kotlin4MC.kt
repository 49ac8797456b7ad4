@file:JvmName("Kotlin4MC")
package fr.pellerex.minecraft.kotlin

import java.io.File
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import net.md_5.bungee.api.ChatColor
import org.bukkit.command.CommandSender
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitTask

/**
 * & becomes the § colour prefix; an empty text sends nothing.
 */
fun CommandSender.msg(msg: String) = if (msg.isEmpty()) Unit else sendMessage(msg.replace("&", "§"))
fun CommandSender.msg(ex: Exception) = msg("&c${ex.message}")

val String.lc get() = toLowerCase()
fun ex(msg: String) = Exception(msg)

/**
 * The child sections, in file order; other values are left out.
 */
val ConfigurationSection.sections get() = getKeys(false).mapNotNull { getConfigurationSection(it) }

operator fun File.get(sub: String) = File(this, sub)

fun JavaPlugin.info(msg: String) = logger.info(msg.replace("&", "§"))
fun JavaPlugin.warning(msg: String) = logger.warning(msg.replace("&", "§"))
fun JavaPlugin.warning(ex: Exception) = warning("&c${ex.message}")

/**
 * Copies the bundled resource when the file is missing, then loads it; null when either fails.
 */
fun JavaPlugin.load(file: File, resource: String): YamlConfiguration? = try {
    file.parentFile.mkdirs()
    if (!file.exists()) getResource(resource).use { Files.copy(it, file.toPath()) }
    YamlConfiguration.loadConfiguration(file)
} catch (ex: Exception) { null }

/**
 * Runs the callback after delay, then every period when it is above 0, in server ticks of 50 ms.
 */
fun JavaPlugin.schedule(delay: Long = 0, period: Long = 0, unit: TimeUnit = TimeUnit.SECONDS, callback: () -> Unit): BukkitTask {
    val ticks = { time: Long -> unit.toMillis(time) / 50 }
    return if (period > 0) server.scheduler.runTaskTimer(this, callback, ticks(delay), ticks(period))
    else server.scheduler.runTaskLater(this, callback, ticks(delay))
}

/**
 * Runs a plugin.yml command; a sender without the permission is told so.
 */
fun JavaPlugin.command(name: String, permission: String? = null, run: (CommandSender, Array<String>) -> Unit) =
    getCommand(name).setExecutor { sender, _, _, args ->
        if (permission != null && !sender.hasPermission(permission)) sender.msg("&cYou don't have permission")
        else run(sender, args)
        true
    }

/**
 * The address of a resource's newest published version; the system property kotlin4mc.update points it elsewhere.
 */
val updateUrl get() = System.getProperty("kotlin4mc.update", "https://api.spigotmc.org/legacy/update.php?resource=%d")

/**
 * Off the main thread, logs in color when resource id has a newer version than this plugin's.
 */
fun JavaPlugin.update(id: Int, color: ChatColor) = server.scheduler.runTaskAsynchronously(this) {
    try {
        val latest = URL(updateUrl.format(id)).readText().trim()
        if (latest != description.version) info("${color}An update is available: v$latest (you have v${description.version})")
    } catch (ex: Exception) {
        warning("&cCould not check for updates: ${ex.message}")
    }
}
