/*
 * Each run scales every non-vanilla dragon's stored velocity by MConf.charge_speed_divisor and
 * stops the dragon once its speed falls below one. Otherwise it pushes and hurts other nearby
 * dragons, then moves the dragon itself by that vector. Movement goes through server internals by
 * reflection, so a failed lookup only prints a stack trace.
 */
package fr.pellerex.minecraft

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.ProtocolLibrary
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.utility.MinecraftReflection

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.EnderDragon
import org.bukkit.entity.Entity
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.scheduler.BukkitRunnable
import org.bukkit.util.Vector

object Velocity : BukkitRunnable() {
    
    override fun run() = getAlldragons().forEach {enderdragon ->
        
        val dragon = Dragon(enderdragon.uniqueId)
        
        if(dragon.vanilla) return@forEach
        
        // Example with a factor of 0.5: a stored (4,0,0) becomes (2,0,0) and moves; later (1,0,0)
        // still moves at lengthSquared 1; then (0.5,0,0) at 0.25 is zeroed.
        val v = dragon.velocity.multiply(MConf.charge_speed_divisor)
        
        if(v.lengthSquared() < 1) {
            dragon.velocity = Vector(0.0, 0.0, 0.0)
            return@forEach
        }
        
        dragon.velocity = v
        
        damage(dragon,v)
        
        enderdragon.move(v)
        
    }
    
    /**
     * Gives the vector from the receiver to the argument: from (1,2,3) to (4,6,3) it yields
     * (3,4,0).
     */
    fun Location.to(to: Location) = to.run{ Vector(x, y, z) }.subtract(Vector(x, y, z))
    
    // Moves the entity through the server internals, using the SELF move type found by reflection
    fun Entity.move(vec: Vector) {
        try {
            
            val cl = MinecraftReflection.getCraftEntityClass()
            val handle = cl.getMethod("getHandle")(cl.cast(this))
            
            val enums = MinecraftReflection.getMinecraftClass("EnumMoveType")
            val self = enums.enumConstants.first{ it.javaClass.getMethod("name")(it) == "SELF" }
            
            MinecraftReflection.getEntityClass()
                .getMethod("move", enums, Double::class.java,
                    Double::class.java, Double::class.java)(handle, self, vec.x, vec.y, vec.z)
            
        } catch (e: Exception){
            e.printStackTrace()
        }
    }
    
    fun damage(dragon: Dragon, vec: Vector){
        
        val enderdragon = dragon.enderdragon ?: return
        
        // Searches a 10-block box centred one block below the dragon and hits every other ender
        // dragon there, vanilla ones included.
        val targets = enderdragon.location.clone().add(0.0,-1.0,0.0).run{
            
            world.getNearbyEntities(this, 10.0, 10.0, 10.0)
                .filter{ it is EnderDragon && it != enderdragon }
            
        }
        
        targets.forEach {
            
            val target = it as EnderDragon
            
            // The push happens before the event fires, so a cancelled hit still moves the target.
            target.move(vec)
                
            EntityDamageByEntityEvent(enderdragon, target,
                EntityDamageEvent.DamageCause.ENTITY_ATTACK, 10.0)
                .run{ Bukkit.getPluginManager().callEvent(this); if(isCancelled) return@forEach; damage }
                .run{
                    // Uses the event's damage, which listeners may change. Health 8 against damage
                    // 10 is set to 0 and skips the packet, while health 10 drops to 0 and still
                    // gets it.
                    if(this > target.health) { target.health = 0.0; return@forEach }
                    target.health -= this
                }

            // Sent to every online player, but only for dragons hurt and left alive.
            PacketContainer(PacketType.Play.Server.ENTITY_STATUS).apply {
                integers.write(0, target.entityId)
                bytes.write(0, 2)
            }.run { Bukkit.getOnlinePlayers().forEach{ ProtocolLibrary.getProtocolManager().sendServerPacket(it, this) } }
            
        }
        
    }
    
}
