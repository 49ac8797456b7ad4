/*
 * Keeps one dragon's state in a YAML config named after its entity UUID and mirrors parts of it
 * onto the live EnderDragon. Property setters write the config, and some also push the value to
 * the entity. The live entity is found by UUID, falling back to loading the chunk of its last
 * recorded location. From there, reflection reaches the server-internal handle for silence, size,
 * noclip and bounding box. Raising xp can raise the level, which in turn lifts maximum and current
 * health; the companion spawns and registers new dragons.
 */
package fr.pellerex.minecraft

import com.comphenix.protocol.utility.MinecraftReflection
import java.util.Random
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.attribute.Attribute
import org.bukkit.entity.EnderDragon
import org.bukkit.entity.EntityType
import org.bukkit.inventory.Inventory
import org.bukkit.util.Vector
import fr.pellerex.minecraft.Dragonistan.InventorySerializer

class Dragon(val uuid: UUID): Config("dragon-$uuid.yml"){

    var name
        get() = config.getString("name")
        set(value) {
            // The config is written first, and the visible name is applied only when the entity
            // can be found.
            save("name", value)
            enderdragon?.apply {
                customName = value
                isCustomNameVisible = true
            }
        }

    var id
        get() = config.getInt("id")
        set(value) { save("id", value) }

    val vanilla get() = !file.exists()

    var owner: UUID?
        get() = config.getString("owner")?.let { UUID.fromString(it) }
        set(value) { save("owner", value.toString()) }

    val enderdragon: EnderDragon? get() {
        // Bukkit.getEntity finds only loaded entities, so on a miss the chunk of the last stored
        // location is loaded and searched. The result is null when no last world or location is
        // stored.
        var dragon = Bukkit.getEntity(uuid) as EnderDragon?
        if(dragon == null) {
            chunk?.load()
            dragon = chunk?.entities?.firstOrNull { it.uniqueId == uuid } as EnderDragon?
        }
        return dragon
    }

    val craftdragon get() = enderdragon?.let {
        // Casts to CraftEnderDragon; entitydragon below calls getHandle on it to reach the
        // internal entity. Both are null when enderdragon is null.
        MinecraftReflection
                .getCraftBukkitClass("entity.CraftEnderDragon")
                .cast(it)
    }

    val entitydragon get() = craftdragon?.let {
        MinecraftReflection
                .getCraftEntityClass()
                .getMethod("getHandle")
                .invoke(it)
    }

    var level
        get() = config.getInt("level")
        set(value) { save("level", value) }

    val flevel get() = Lang.get("level").replace("%level%", level.toString())

    var xp
        get() = config.getInt("xp")
        set(value) {
            save("xp", value)
            // Saving xp before updateLevel lets updateLevel read the new total.
            updateLevel()
        }

    var last_attack
        get() = config.getLong("last-attack")
        set(value) { save("last-attack", value) }

    var last_damage
        get() = config.getLong("last-damage")
        set(value) { save("last-damage", value) }

    var last_charge
        get() = config.getLong("last-charge")
        set(value) { save("last-charge", value) }

    var velocity: Vector
        get() {
            val x = config.getDouble("velocity.x", 0.0)
            val y = config.getDouble("velocity.y", 0.0)
            val z = config.getDouble("velocity.z", 0.0)
            return Vector(x, y, z)
        }
        set(value) {
            config.set("velocity.x", value.x)
            config.set("velocity.y", value.y)
            config.set("velocity.z", value.z)
            // All three components are set before one save.
            config.save(file)
        }

    /**
     * Chains the last world to its stored location, so the result is null if either step yields
     * null.
     */
    val chunk get() = locations().last?.let { locations()[it]?.chunk }

    inner class lastLocations {

        operator fun get(world: World): Location {
            val path = "last-locations.${world.name}"
            // Unlike locations, there is no zero check here: missing keys read as 0.0 and give a
            // Location at the world origin.
            val x = config.getDouble("$path.x")
            val y = config.getDouble("$path.y")
            val z = config.getDouble("$path.z")
            return Location(world, x, y, z)
        }

        operator fun set(world: World, loc: Location) = config.apply {
            val path = "last-locations.${world.name}"
            set("$path.x", loc.x)
            set("$path.y", loc.y)
            set("$path.z", loc.z)
            save(file)
        }

    }

    inner class locations {

        var last
            get() = config.getString("locations.last")?.let { Bukkit.getWorld(it) }
            set(value) { save("locations.last", value?.name) }

        // A zero coordinate counts as unset
        operator fun get(world: World): Location? {
            // For example, x 12.5, y 0.0, z -4.0 returns null because y is zero.
            val path = "locations.${world.name}"
            val x = config.getDouble("$path.x", 0.0)
            if(x == 0.0) return null
            val y = config.getDouble("$path.y", 0.0)
            if(y == 0.0) return null
            val z = config.getDouble("$path.z", 0.0)
            if(z == 0.0) return null
            return Location(world, x, y, z)
        }

        operator fun set(world: World, loc: Location) = config.apply {
            // Records this world as last before the coordinates are written, so chunk follows the
            // most recent set.
            last = world
            val path = "locations.${world.name}"
            set("$path.x", loc.x)
            set("$path.y", loc.y)
            set("$path.z", loc.z)
            save(file)
        }

    }

    inner class teleporters {

        /**
         * Same rule as locations: any zero coordinate reads as unset and gives null.
         */
        operator fun get(world: World): Location? {
            val path = "teleporters.${world.name}"
            val x = config.getDouble("$path.x", 0.0)
            if(x == 0.0) return null
            val y = config.getDouble("$path.y", 0.0)
            if(y == 0.0) return null
            val z = config.getDouble("$path.z", 0.0)
            if(z == 0.0) return null
            return Location(world, x, y, z)
        }

        operator fun set(world: World, loc: Location) = config.apply {
            val path = "teleporters.${world.name}"
            set("$path.x", loc.x)
            set("$path.y", loc.y)
            set("$path.z", loc.z)
            save(file)
        }

    }

    /**
     * Null while no inventory is stored.
     */
    var inventory: Inventory?
        get() = config.getString("inventory")?.let { InventorySerializer.deser(name, it) }
        set(value) { save("inventory", value?.let { InventorySerializer.ser(it) }) }

    var yaw
        get() = config.getDouble("yaw").toFloat()
        set(value) { save("yaw", value.toDouble()) }

    fun NMS() = enderdragon?.apply {
        // Hover phase and no despawning come first. Reflection then pushes silence, size and the
        // saved noclip; assigning noclip to itself re-applies the stored value to the entity.
        setPhase(EnderDragon.Phase.HOVER)
        setRemoveWhenFarAway(false)
        this@Dragon.silent = true
        this@Dragon.size = 6f to 3f
        this@Dragon.noclip = this@Dragon.noclip
        updateHealth()
    }

    /**
     * Throws when the entity cannot be found, because of the !! operator.
     */
    val maxhealth get() = enderdragon!!.getAttribute(Attribute.GENERIC_MAX_HEALTH).baseValue

    // Max health attribute is capped at 2048
    fun updateHealth() = enderdragon?.apply {
        // For example, dragon_health 200, health_per_level 10 and level 5 give 200 + 40 = 240.
        val health = MConf.health_per_level * (level-1)
        val base = MConf.dragon_health + health
        val max = if(base > 2048.0) 2048.0 else base
        getAttribute(Attribute.GENERIC_MAX_HEALTH).baseValue = max
    }

    /**
     * The setter only forwards to setSilent by reflection; it never stores the value, so the
     * getter keeps returning the initial value.
     */
    var silent = false
        set(value) { entitydragon?.javaClass?.getMethod("setSilent", Boolean::class.java)?.invoke(entitydragon, value) }

    /**
     * The pair's first and second values are passed in that order to the handle's setSize.
     */
    var size: Pair<Float, Float> = 0f to 0f
        set(value) { entitydragon?.javaClass?.getMethod("setSize", Float::class.java, Float::class.java)?.invoke(entitydragon, value.first, value.second) }

    var noclip
        get() = config.getBoolean("noclip", false)
        set(value){
            save("noclip", value)
            // Sets the public noclip field of the internal Entity class on the handle.
            MinecraftReflection.getEntityClass().getField("noclip").set(entitydragon, value)
        }

    val boundingBox get() = MinecraftReflection.getEntityClass().getDeclaredField("boundingBox").run {
        // The boundingBox field is private, so access is enabled before reading. Every public
        // field of the box is then read as a Double, in reflection order.
        isAccessible = true
        val bounds = get(entitydragon)
        bounds.javaClass.fields.map { it.get(bounds) as Double }
    }

    /**
     * Integer division: xp 250 with xp_per_level 100 gives 2, so a level-1 dragon gains one level.
     * The level is never lowered.
     */
    fun updateLevel() = xp.div(MConf.xp_per_level).run {
        if(this > level) levelUp(this - level)
    }

    fun levelUp(i: Int){
        // Level is saved first so that updateHealth computes from the new level.
        level += i
        updateHealth()
        enderdragon!!.run {
            // Current health rises by the same steps as the maximum, so the gap to full health
            // stays the same.
            setHealth(health + MConf.health_per_level * i)
        }
        // The message is sent only when the owner is online.
        Bukkit.getPlayer(owner)?.apply {
            msg(Lang.get("level-up").replace("%name%", this@Dragon.name).replace("%level%", "${this@Dragon.level}"))
        }
    }

    /**
     * For example, level 4 with damage_multiplier_per_level 2 gives 4 / 2 + 1 = 3.0.
     */
    val damage_multiplier get() = level.toDouble().div(MConf.damage_multiplier_per_level).plus(1)

    companion object {

        fun spawn(mplayer: MPlayer, location: Location): Dragon? {
            // Needs an online player, because of the !! operator.
            val player = mplayer.player!!

            val dragons = mplayer.dragons?.toMutableList() ?: mutableListOf()
            // At the cap, null is returned before any dragon is spawned or any Dragon config is written.
            if(dragons.size >= MConf.max_dragons_per_player) return null

            // The entity is spawned first because its UUID names the Dragon config.
            val enderdragon = player.world.spawnEntity(location, EntityType.ENDER_DRAGON) as EnderDragon

            val dragon = Dragon(enderdragon.uniqueId).apply {
                owner = player.uniqueId
                // Picked before this dragon joins the list, where its id would still read as 0.
                id = Dragon.id(mplayer)
                mplayer.selection = uuid
                dragons.add(uuid)
                mplayer.dragons = dragons
                name = "Dragon"
                level = 1
                noclip = false
                // Stores the spawn point, which also makes this world the last one for chunk.
                locations().set(location.world, location)
                // Runs after noclip is saved as false, so that value is what gets applied to the
                // entity.
                NMS()
            }
            // Runs after NMS, so the entity starts at the computed maximum health.
            enderdragon.health = dragon.maxhealth
            player.msg(Lang.get("dragon-born"))
            return dragon
        }

        fun id(mplayer: MPlayer): Int {
            // Reads each existing dragon's id from its own config.
            val ids = mplayer.dragons?.map{ Dragon(it).id } ?: listOf()
            var r : Int
            do {
                // Draws from 0 until max_dragons_per_player, and ends only when it draws a value
                // no other dragon holds. spawn calls this only below the cap.
                r = Random().nextInt(MConf.max_dragons_per_player)
            } while(ids.contains(r))
            return r
        }

    }
}
