/*
 * Sets the plugin up when it is enabled: it stores the instance in a global, registers listeners,
 * starts repeating tasks, binds the dragon command and logs a banner. Companion helpers load YAML
 * files from the data folder, copying out a bundled default when one exists. InventorySerializer
 * turns inventories into strings and back. Extension properties use reflection on server internals
 * to toggle flight and set entity rotation. The global must be assigned in onEnable before file()
 * or load() runs, because both read it.
 */
package fr.pellerex.minecraft

import com.comphenix.protocol.utility.MinecraftReflection
import java.io.File
import java.util.logging.Logger
import kotlin.concurrent.thread
import net.md_5.bungee.api.chat.TextComponent
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.Server
import org.bukkit.command.CommandSender
import org.bukkit.entity.Entity
import org.bukkit.enchantments.Enchantment
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin

/**
 * An empty string sends nothing; otherwise every & becomes § so colour codes render.
 */
fun CommandSender.msg(msg: String) = if (msg.isEmpty()) Unit else sendMessage(msg.replace("&", "§"))
fun String.text() = TextComponent(replace("&", "§"))

/**
 * Reading this before onEnable assigns it throws, because it is lateinit.
 */
lateinit var dragonistan: Dragonistan

class Dragonistan: JavaPlugin() {
    companion object {
        fun file(name: String) = File(dragonistan.dataFolder, name)
        fun load(file: File): YamlConfiguration? {
            // mkdir creates only one level, so the data folder's own parent must already exist.
            if(!file.parentFile.exists()) file.parentFile.mkdir()
            if(!file.exists())
                // A jar resource with the same file name is copied out as the default; otherwise
                // an empty file is created, which loads as an empty configuration.
                if (dragonistan.classLoader.getResource(file.name) != null) dragonistan.saveResource(file.name, false)
                else file.createNewFile()
            return YamlConfiguration.loadConfiguration(file)
        }
    }

    // Format: "<size>;<slot>#t@<type>[:d@<durability>][:a@<amount>][:e@<id>@<level>]...;..."
    object InventorySerializer {
        fun ser(inv: Inventory): String {
            // Example: a 9-slot inventory holding a stack of 3 undamaged, unenchanted items of
            // type id 1 in slot 0 gives "9;0#t@1:a@3;".
            var serinv = "${inv.size};"
            for(i in 0 until inv.size){
                // Empty slots are skipped, so each written block keeps its own slot index.
                inv.getItem(i)?.also {
                    var seritem = "t@${it.type.id}"
                    if(it.durability.toInt() != 0) seritem += ":d@${it.durability}"
                    if(it.amount != 1) seritem += ":a@${it.amount}"
                    it.enchantments.forEach {
                        seritem += ":e@${it.key.id}@${it.value}"
                    }
                    serinv += "$i#$seritem;"
                }
            }
            return serinv
        }

        fun deser(title: String, serinv: String): Inventory {
            val serblocks = serinv.split(";")
            val invinfo = serblocks[0]
            val inv = Bukkit.getServer().createInventory(null, Integer.valueOf(invinfo), title)
            for(i in 1 until serblocks.size) {
                // ser() ends every block with ';', leaving an empty last block
                if (serblocks[i].isEmpty()) continue
                val serblock = serblocks[i].split("#")
                val index = Integer.valueOf(serblock[0])
                // Indexes beyond the created size are dropped instead of throwing.
                if (index >= inv.size) continue
                var item: ItemStack? = null
                val seritem = serblock[1].split(":")
                for (iteminfo in seritem) {
                    val attributes = iteminfo.split("@")
                    // Attributes apply left to right, so t must come first; a d, a or e seen
                    // before any t acts on a null item and is ignored, and unknown keys are
                    // skipped.
                    when (attributes[0]) {
                        "t" -> item = ItemStack(Material.getMaterial(attributes[1].toInt()))
                        "d" -> item?.durability = java.lang.Short.parseShort(attributes[1])
                        "a" -> item?.amount = Integer.parseInt(attributes[1])
                        "e" -> item?.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(attributes[1])), Integer.parseInt(attributes[2]))
                    }
                }
                // A block with no t attribute leaves item null, which clears that slot.
                inv.setItem(index, item)
            }
            return inv
        }
    }

    object Events : Listener {

        @EventHandler
        fun onJoin(e: PlayerJoinEvent){
            with(e.player){
                val profile = MPlayer(uniqueId)
                val conf = profile.config
            }
        }
    }

    override fun onEnable(){
        dragonistan = this
        server.forceAllowFlight = true
        listOf(Attacks, Events, Interacts, Packets).forEach { server.pluginManager.registerEvents(it, this) }
        Packets.register()

        // Each task starts at once (delay 0) and repeats at its period in ticks; Velocity's period
        // comes from configuration.
        mapOf(
            NMS to 20L,
            Target to 20L,
            Gravity to 20L,
            Velocity to MConf.charge_time
        ).forEach { it.key.runTaskTimer(this, 0, it.value) }

        getCommand("dragon").also {
            it.setExecutor(cmd)
            // The command's aliases are replaced by the configured list.
            it.aliases = MConf.aliases.dragon
        }

        logger.donate(server)
    }
}

// Prints the banner unless a ".noads" file exists; the marker is removed again after two seconds
fun Logger.donate(server: Server) {
    if(File(".noads").exists()) return
    // Collects the names of loaded plugins whose author list contains either of the two given
    // names.
    val plugins = server.pluginManager.plugins.filter { listOf("SampleMaker", "SampleStudio").intersect(it.description.authors).any() }.map { it.description.name }
    info("""
        |
        |    __         _    ____  __   ___
        |   |__) |__|  /_\   ___/ |  \ |__  \  /
        |   |  \ |  | /   \ /___  |__/ |___  \/
        |
        |   It seems you use $plugins
        |
        |   If you like my softwares or you just want to support me, I'd enjoy donations.
        |   By donating, you're going to encourage me to continue developing quality softwares.
        |   And you'll be added to the donators list!
        |
        |   Click here to donate: http://donate.example/donate
        |
    """.trimMargin())
    File(".noads").createNewFile()
    // The delete runs on its own thread, so enabling is not held up for two seconds.
    thread {
        Thread.sleep(2000)
        File(".noads").delete()
    }
}

/**
 * The getter reads the Bukkit value; the setter changes the underlying server's flag.
 */
var Server.forceAllowFlight: Boolean
    get() = allowFlight
    set(value){
        try {
            // A static getServer call fetches the server instance, then setAllowFlight is invoked
            // on it; any failure is printed and the flag stays unchanged.
            val serv = MinecraftReflection.getMinecraftServerClass().getMethod("getServer").invoke(null)
            serv.javaClass.getMethod("setAllowFlight", Boolean::class.java).invoke(serv, value)
        } catch (e: Exception){ e.printStackTrace() }
    }

var Entity.rotation
    get() = 0f to 0f
    set(value){
        try {
            val centityclass = MinecraftReflection.getCraftEntityClass()
            // A non-craft entity makes cast throw, which the catch prints and ignores.
            val centity = centityclass.cast(this)
            val handle = centityclass.getMethod("getHandle").invoke(centity)
            // The entity's current x, y and z are passed back unchanged, so only yaw and pitch,
            // taken from the pair's first and second values, change.
            MinecraftReflection.getEntityClass().getMethod("setPositionRotation",
                Double::class.java, Double::class.java, Double::class.java,
                Float::class.java, Float::class.java)
                .invoke(handle,
                    location.x, location.y, location.z,
                    value.first, value.second)
        }catch (e: Exception){ e.printStackTrace() }
    }
