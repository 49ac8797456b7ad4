/*
 * Adds ender dragon combat, explosion and movement rules to Bukkit events, but only for dragons
 * whose Dragon(uuid) record is not vanilla. Damage is handled in two stages: LOW handlers cancel
 * hits on owners, faction allies and riders, then MONITOR handlers see only the surviving hits and
 * apply the cooldown, xp, damage multiplier, knockback and ice effects. Dragon explosions run in
 * priority order: LOWEST removes dangerous blocks and damages the dragon, LOW cancels or trims the
 * blast, NORMAL turns fireball blasts into damage events, and MONITOR drops what remains. The
 * blocks list is shared by changeAirBlocks and the revert task it schedules.
 */
package fr.pellerex.minecraft

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.ProtocolLibrary
import com.comphenix.protocol.events.PacketContainer
import com.massivecraft.factions.FPlayer
import com.massivecraft.factions.FPlayers
import com.massivecraft.factions.entity.MFlag
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.entity.EnderDragon
import org.bukkit.entity.EnderDragonPart
import org.bukkit.entity.Fireball
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityExplodeEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.util.Vector

object Attacks: Listener {

    // Blocks temporarily changed by changeAirBlocks, waiting to be reverted
    var blocks = mutableListOf<Block>()

    /**
     * Runs at LOW, so a hit cancelled here never reaches the ignoreCancelled MONITOR handlers and
     * costs no cooldown and gives no xp.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    fun onDragonDamageOwner(e: EntityDamageByEntityEvent){
        if(e.entity !is Player) return
        val mplayer = MPlayer((e.entity as Player).uniqueId)

        // A fireball counts as its shooter's hit, and any other damager that is not a dragon ends
        // the handler.
        val dragon = when(e.damager){
            is Fireball -> ((e.damager as Fireball).shooter as? EnderDragon) ?: return
            else -> e.damager as? EnderDragon ?: return
        }

        val ls = Dragon(dragon.uniqueId)
        if(ls.vanilla) return
        // cancel returns Unit, so return cancel() cancels and exits in one step, while the faction
        // checks below only ever set cancelled and never clear it.
        fun cancel(){ e.isCancelled = true }

        if(ls.owner == mplayer.uuid) return cancel()

        if(MConf.factions_enabled && MConf.factions_plugin == "Factions") {
            val fplayer = com.massivecraft.factions.entity.MPlayer.get(e.entity as Player)
            val fowner = com.massivecraft.factions.entity.MPlayer.get(ls.owner)

            if (!fplayer.faction.getFlag(MFlag.getFlagFriendlyire())) {
                if (fplayer == fowner) cancel()
                if (fplayer.faction.getRelationWish(fowner.faction).isFriend) cancel()
            }
        }

        // These two plugins use the FPlayer API, and protection only applies when the victim's
        // faction has no PvP in its territory.
        if(MConf.factions_enabled && listOf("SavageFactions", "FactionsUUID").contains(MConf.factions_plugin)){
            val fplayer: FPlayer = FPlayers.getInstance().getByPlayer(e.entity as Player)
            val fowner: FPlayer = FPlayers.getInstance().getByOfflinePlayer(Bukkit.getOfflinePlayer(ls.owner))

            if(fplayer.faction.noPvPInTerritory()){
                if(fplayer.faction == fowner.faction) cancel()
                if(fplayer.faction.getRelationWish(fowner.faction).isAlly) cancel()
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onDragonDamageEntity(e: EntityDamageByEntityEvent){
        val dragon = when(e.damager){
            is Fireball -> ((e.damager as Fireball).shooter as? EnderDragon) ?: return
            else -> e.damager as? EnderDragon ?: return
        }

        val ls = Dragon(dragon.uniqueId)
        if(ls.vanilla) return
        val now = System.currentTimeMillis()
        // Example: time_between_attacks 2000, last_attack 10000, hit at 11500 gives 1500 < 2000,
        // so the hit is cancelled and last_attack stays 10000.
        if(now - ls.last_attack < MConf.time_between_attacks){
            e.isCancelled = true
            return
        }
        ls.last_attack = now

        // Xp uses the damage before the multiplier, rounded: 4.6 rounds to 5, and with
        // xp_per_damage 3 it adds 15. toIntExact throws if the rounded value leaves Int range.
        ls.xp += Math.toIntExact(Math.round(e.damage)) * MConf.xp_per_damage
        e.damage *= ls.damage_multiplier

        // Ice only applies when a fireball hits another EnderDragon, and only if this dragon's
        // inventory holds ICE.
        if(e.damager !is Fireball) return
        if(e.entity !is EnderDragon) return

        // Ice in the dragon's inventory freezes the air around the hit dragon
        val inv = ls.inventory ?: return
        if(!inv.contains(Material.ICE)) return

        val location = e.entity.location
        // A radius of 7 gives a 15×15×15 cube of 3375 blocks, frozen for 8 seconds.
        val around = nearby(location, 7)

        changeAirBlocks(around, Material.PACKED_ICE, 8)
    }

    /**
     * Turns every AIR block in the list that is not already pending into m and records it, then
     * after delay seconds writes AIR back and drops the record. For example, a delay of 8 gives
     * 160 ticks.
     */
    fun changeAirBlocks(list: List<Block>, m: Material, delay: Int){
        val changed = list
            .filterNot { blocks.contains(it) }
            .filter { it.type == Material.AIR }
            .onEach { it.type = m }
        blocks.addAll(changed)

        Bukkit.getScheduler().runTaskLater(dragonistan, {
            for(it in changed) {
                it.type = Material.AIR
                blocks.remove(it)
            }
        }, delay * 20L)
    }

    /**
     * Returns the full cube of (2·radius+1)³ blocks, centre included, and radius 0 gives just the
     * centre. Each offset is added to a clone, so the caller's location is left unchanged.
     */
    fun nearby(location: Location, radius: Int): List<Block>{
        val list = mutableListOf<Block>()

        for(x in -radius..radius)
            for(y in -radius..radius)
                for(z in -radius..radius) {
                    val loc = location.clone().add(x.toDouble(), y.toDouble(), z.toDouble())
                    val block = loc.block
                    list.add(block)
                }
        return list
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onEntityDamageDragon(e: EntityDamageByEntityEvent){
        // Fires at MONITOR after the damage is settled, and also counts the damage taken toward
        // the dragon's xp.
        val dragon = e.entity as? EnderDragon ?: return
        val ls = Dragon(dragon.uniqueId)
        if(ls.vanilla) return

        // The rider can't hurt its own dragon
        if(dragon.passengers.isNotEmpty()) if(dragon.passengers[0] == e.damager){
            e.isCancelled = true
            return
        }

        ls.xp +=  Math.toIntExact(Math.round(e.damage)) * MConf.xp_per_damage
        val a = e.damager.location
        val b = e.entity.location
        // The vector points from the attacker toward the dragon and is scaled to length 2.
        val vec = with(Velocity) { a.to(b) }.normalize().multiply(2)

        // Knock the dragon back away from the attacker
        with(Velocity) { dragon.move(vec) }
    }

    @EventHandler(priority = EventPriority.LOW)
    fun onPlayerDamagedWhileOnDragon(e: EntityDamageEvent){
        val player = e.entity as? Player ?: return
        val dragon = player.vehicle as? EnderDragon ?: return
        val ls = Dragon(dragon.uniqueId)
        if(ls.vanilla) return

        // This handler has no ignoreCancelled, so suffocation, lava and fall damage to a rider is
        // cancelled even if already cancelled elsewhere.
        if(listOf(
            EntityDamageEvent.DamageCause.SUFFOCATION,
            EntityDamageEvent.DamageCause.LAVA,
            EntityDamageEvent.DamageCause.FALL
        ).contains(e.cause)) e.isCancelled = true

    }

    @EventHandler(priority = EventPriority.LOWEST)
    fun onPlayerPushedByDragon(e: PlayerMoveEvent){
        val player = e.player

        // Moves shorter than 2 blocks in one event are never blocked.
        if(e.from.distance(e.to) < 2) return

        // Cancel big moves caused by a nearby custom dragon that isn't moving fast
        val near = player.getNearbyEntities(3.0, 3.0, 3.0)
        near.removeIf{ it !is EnderDragon }
        near.removeIf{ Dragon(it.uniqueId).vanilla }
        // Custom dragons moving at speed above 2 are dropped, so only slow or hovering dragons
        // within the 3-block box block the move.
        near.removeIf{ it.velocity.length() > 2 }
        if(near.isNotEmpty()) e.isCancelled = true
    }

    @EventHandler(priority = EventPriority.LOWEST)
    fun onPlayerDamagePushedByDragon(e: EntityDamageEvent){
        val player = e.entity as? Player ?: return

        // Riders are covered by onPlayerDamagedWhileOnDragon, and this handler covers players on
        // foot near a slow custom dragon.
        if(player.vehicle != null) return

        if(e.cause != EntityDamageEvent.DamageCause.FALL) return

        val near = player.getNearbyEntities(3.0, 3.0, 3.0)
        near.removeIf{ it !is EnderDragon }
        near.removeIf{ Dragon(it.uniqueId).vanilla }
        near.removeIf{ it.velocity.length() > 2 }

        if(near.isNotEmpty()) e.isCancelled = true
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun onTouchWater(e: EntityExplodeEvent){
        val dragon = when(e.entity){
            is EnderDragonPart -> (e.entity as EnderDragonPart).parent
            else -> e.entity as? EnderDragon ?: return
        }
        val ls = Dragon(dragon.uniqueId)
        if(ls.vanilla) return

        // Names are upper-cased before lookup, and a name with no matching Material maps to null
        // and never matches a block.
        val dangerous = MConf.dangerous_elements.map { Material.getMaterial(it.toUpperCase()) }
        // intersect yields distinct types, so damage scales with how many different dangerous
        // materials were hit, not with block count: water and lava at a dangerous_elements_damage
        // of 4 give 8.
        val intersect = e.blockList().map{ it.type } intersect dangerous
        if(intersect.isEmpty()) return
        // The dangerous blocks are kept even when the one-second cooldown below skips the damage.
        e.blockList().removeIf{ dangerous.contains(it.type) }

        val now = System.currentTimeMillis()
        if(now - ls.last_damage < 1000) return
        ls.last_damage = now

        val damage =  MConf.dangerous_elements_damage * intersect.count()
        // If the damage exceeds the remaining health, health is set to exactly 0.0 instead of
        // going negative.
        if(damage > dragon.health) {
            dragon.health = 0.0
            return
        }
        dragon.health -= damage

        // Send the entity status to every online player so the damage is shown
        val packet = PacketContainer(PacketType.Play.Server.ENTITY_STATUS)
        packet.integers.write(0, dragon.entityId)
        packet.bytes.write(0, 2)
        Bukkit.getOnlinePlayers().forEach {
            ProtocolLibrary.getProtocolManager().sendServerPacket(it, packet)
        }

        // The next LOW explosion handler reads this value, which has length 5, so the same
        // explosion is not cancelled there.
        ls.velocity = Vector(0.0, 5.0, 0.0)
    }

    @EventHandler(priority = EventPriority.LOW)
    fun onDestroyBlocksNotCharging(e: EntityExplodeEvent){
        // Only explosions from a dragon part are checked here, and explosions from the dragon
        // entity itself pass.
        val dragon = (e.entity as? EnderDragonPart)?.parent ?: return
        val ls = Dragon(dragon.uniqueId)
        if(ls.vanilla) return

        // A custom dragon whose stored velocity has length below 1 destroys no blocks at all.
        if(ls.velocity.length() < 1) e.isCancelled = true

    }

    @EventHandler(priority = EventPriority.LOW)
    fun onDestroyHardBlocks(e: EntityExplodeEvent){
        val dragon = when(e.entity){
            is EnderDragonPart -> (e.entity as EnderDragonPart).parent
            else -> e.entity as? EnderDragon ?: return
        }
        val ls = Dragon(dragon.uniqueId)
        if(ls.vanilla) return

        // Lookup works as in onTouchWater, so unknown names never match.
        val hard = MConf.hard_materials.map{ Material.getMaterial(it.toUpperCase()) }
        e.blockList().removeIf{ hard.contains(it.type) }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    fun fireballDamage(e: EntityExplodeEvent){
        val fireball = e.entity as? Fireball ?: return
        val dragon = fireball.shooter as? EnderDragon ?: return
        val ls = Dragon(dragon.uniqueId)
        if(ls.vanilla) return
        val near = fireball.getNearbyEntities(2.0, 2.0, 2.0)

        // The damage events only reach listeners such as onDragonDamageEntity and
        // onEntityDamageDragon. Calling the event applies no damage itself, and the shooter is not
        // excluded if it is within 2 blocks.
        near.filter { it is EnderDragon }.forEach {
            val event = EntityDamageByEntityEvent(fireball, it, EntityDamageEvent.DamageCause.PROJECTILE, 10.0)
            Bukkit.getPluginManager().callEvent(event)
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun dropBrokenBlocks(e: EntityExplodeEvent){
        val dragon = when(e.entity){
            is EnderDragonPart -> (e.entity as EnderDragonPart).parent
            else -> e.entity as? EnderDragon ?: return
        }
        val ls = Dragon(dragon.uniqueId)
        if(ls.vanilla) return

        // Runs last, so it drops only blocks that survived the dangerous and hard filters, all at
        // the explosion centre.
        e.blockList().map{ it.drops }
            .flatten()
            .forEach {
                e.location.world.dropItemNaturally(e.location, it)
            }
    }
}
