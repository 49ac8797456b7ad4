/*
 * Handles player interactions with tamed ender dragons: mounting, renaming, healing, hatching from
 * eggs, charging, noclip toggling, end-portal-frame teleporters, nether-star world hopping,
 * dismount handling and firing projectiles. Most handlers build a Dragon wrapper from the dragon's
 * UUID, stop early on vanilla dragons (and, for the click handlers, on dragons the player doesn't
 * own), then cancel the event and answer with a Lang message. Persistent state lives in Dragon and
 * MPlayer, such as the selection, teleporters, inventory, last charge time and yaw. The only state
 * held here is starEject, which links onNetherStar to onEject. Event priorities set the order in
 * which handlers of the same event run, and handlers without ignoreCancelled still run after an
 * earlier one cancels.
 */
package fr.pellerex.minecraft

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World.Environment
import org.bukkit.block.Block
import org.bukkit.entity.EnderDragon
import org.bukkit.entity.EnderDragonPart
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.entity.Projectile
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority.*
import org.bukkit.event.Listener
import org.bukkit.event.block.Action.*
import org.bukkit.event.entity.EntityTeleportEvent
import org.bukkit.event.player.PlayerInteractEntityEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.util.BlockIterator
import org.spigotmc.event.entity.EntityDismountEvent

object Interacts: Listener {
    /**
     * ignoreCancelled means this runs only if the LOW name-tag and apple handlers didn't cancel,
     * so using those items doesn't also mount the dragon.
     */
    @EventHandler(priority = HIGHEST, ignoreCancelled = true)
    fun onTouchWithAir(e: PlayerInteractEntityEvent) {
        val player = e.player

        // Ignore players already riding something
        if(player.vehicle != null) return

        when(e.rightClicked){
            is EnderDragonPart -> {
                // Clicks hit one part of the multi-part dragon, so parent is needed to reach the
                // dragon entity itself.
                val enderdragon = (e.rightClicked as EnderDragonPart).parent

                // The interact event fires once per hand, so the off-hand copy is ignored to avoid
                // acting twice.
                if(e.hand != EquipmentSlot.HAND) return

                e.isCancelled = true

                val dragon = Dragon(enderdragon.uniqueId)

                // The return sends the message and leaves; an untamed dragon can't be mounted.
                if(dragon.vanilla) return e.player.msg(Lang.get("not-a-tamed-dragon"))
                if(dragon.owner != e.player.uniqueId) return e.player.msg(Lang.get("not-yours"))

                // Add owner to the dragon
                enderdragon.addPassenger(e.player)

                // Select
                MPlayer(e.player.uniqueId).selection = dragon.uuid

                e.player.msg(Lang.get("mount-info"))
            }
        }
    }


    @EventHandler(priority = LOW)
    fun onTouchWithNameTag(e: PlayerInteractEntityEvent) {
        when(e.rightClicked){
            is EnderDragonPart -> {
                val enderdragon = (e.rightClicked as EnderDragonPart).parent

                if(e.hand != EquipmentSlot.HAND) return

                val item = e.player.inventory.itemInMainHand

                // Returning before cancelling leaves other items to the other handlers, including
                // the HIGHEST mount handler.
                if(item.type != Material.NAME_TAG) return
                e.isCancelled = true

                val dragon = Dragon(enderdragon.uniqueId)

                if(dragon.vanilla) return e.player.msg(Lang.get("not-a-tamed-dragon"))
                if(dragon.owner != e.player.uniqueId) return e.player.msg(Lang.get("not-yours"))
                val meta = item.itemMeta
                // A tag with no display name is refused and stays in the hand.
                if(!meta.hasDisplayName()) return e.player.msg(Lang.get("nametag-not-defined"))

                // Remove name tag
                e.player.inventory.setItemInMainHand(ItemStack(Material.AIR))

                // Set the name
                dragon.name = meta.displayName

                e.player.msg(Lang.get("name-changed"))
            }
        }
    }
    @EventHandler(priority = LOW)
    fun onTouchWithApple(e: PlayerInteractEntityEvent) {
        when(e.rightClicked){
            is EnderDragonPart -> {
                val enderdragon = (e.rightClicked as EnderDragonPart).parent
                if(e.hand != EquipmentSlot.HAND) return
                val item = e.player.inventory.itemInMainHand
                if(item.type != Material.APPLE) return
                e.isCancelled = true
                val dragon = Dragon(enderdragon.uniqueId)
                if(dragon.vanilla) return e.player.msg(Lang.get("not-a-tamed-dragon"))
                if(dragon.owner != e.player.uniqueId) return e.player.msg(Lang.get("not-yours"))

                // Heal the dragon
                var health = enderdragon.health
                val max = dragon.maxhealth
                // Heals 10, capped at maxhealth: health 195 with max 200 becomes 200, and health
                // 50 becomes 60.
                health = if(health+10 > max) max else health+10
                enderdragon.health = health

                // Remove the item
                val held = e.player.inventory.itemInMainHand
                // Takes one item from the stack, or clears the slot when it held the last one.
                if(held.amount > 1) held.amount -= 1
                else held.type = Material.AIR

                // Message
                e.player.msg(Lang.get("heal-message")
                        .replace("%name%", dragon.name)
                        .replace("%health%", health.toString()))
            }
        }
    }

    @EventHandler(priority = HIGH)
    fun onRightClickEgg(e: PlayerInteractEvent){
        if(e.action != RIGHT_CLICK_BLOCK) return
        if(e.hand != EquipmentSlot.HAND) return
        if(e.material != Material.DRAGON_EGG) return
        // Sneaking returns without cancelling, so vanilla behaviour goes ahead unchanged.
        if(e.player.isSneaking) return
        if(!e.player.hasPermission("dragonistan.hatch")) return e.player.msg(Lang.get("no-permission"))
        e.isCancelled = true

        val mplayer = MPlayer(e.player.uniqueId)

        // spawn returns null when the player can hatch no more dragons; otherwise the dragon
        // appears at the clicked block.
        val dragon = Dragon.spawn(mplayer, e.clickedBlock!!.location) ?: return e.player.msg(Lang.get("no-more-dragons"))

        // Name
        val meta = e.item!!.itemMeta
        if(meta.hasDisplayName())
            dragon.name = meta.displayName

        val held = e.player.inventory.itemInMainHand
        if(held.amount > 1) held.amount -= 1
        else held.type = Material.AIR
    }

    @EventHandler(priority = HIGH)
    fun onRightClickPlacedEgg(e: PlayerInteractEvent){
        if(e.action != RIGHT_CLICK_BLOCK) return
        if(e.hand != EquipmentSlot.HAND) return
        // clickedBlock is non-null here because the action is RIGHT_CLICK_BLOCK.
        if(e.clickedBlock!!.type != Material.DRAGON_EGG) return
        if(e.player.isSneaking) return
        if(!e.player.hasPermission("dragonistan.hatch")) return e.player.msg(Lang.get("no-permission"))
        e.isCancelled = true

        val mplayer = MPlayer(e.player.uniqueId)

        Dragon.spawn(mplayer, e.clickedBlock!!.location) ?: return e.player.msg(Lang.get("no-more-dragons"))

        // The egg block is removed only after a dragon was actually spawned.
        e.clickedBlock!!.type = Material.AIR
    }

    @EventHandler(priority = LOW)
    fun onControl(e: PlayerInteractEvent){
        (e.player.vehicle as? EnderDragon)?.apply {
            val dragon = Dragon(uniqueId)
            if(dragon.vanilla) return
            // Only left clicks trigger a charge, so right-click items reach the other handlers.
            if(!listOf(LEFT_CLICK_AIR, LEFT_CLICK_BLOCK).contains(e.action)) return
            e.isCancelled = true
            val now = System.currentTimeMillis()
            // Cooldown example: last_charge 10000, now 11500, time_between_charge 2000 gives 1500
            // < 2000, so nothing happens.
            if(now-dragon.last_charge < MConf.time_between_charge) return
            dragon.last_charge = now
            val loc = location
            // The charge velocity is the rider's look direction scaled by charge_speed.
            val v = e.player.location.direction.multiply(MConf.charge_speed)
            loc.direction = v
            // Setting loc.direction turns the copied location toward v; its yaw is then shifted by
            // 180 and rounded, so a yaw of 90 becomes -90. The value is stored in dragon.yaw,
            // which onFireball reuses.
            val yaw = Math.toIntExact(Math.round(loc.yaw - 180.0)).toFloat()
            rotation = yaw to loc.pitch
            dragon.yaw = yaw
            dragon.velocity = v
        }
    }

    /**
     * LOWEST runs before the other interact handlers; holding a feather flips noclip on any click
     * while riding.
     */
    @EventHandler(priority = LOWEST)
    fun onFeather(e: PlayerInteractEvent){
        (e.player.vehicle as? EnderDragon)?.apply {
            val dragon = Dragon(uniqueId)
            if(dragon.vanilla) return
            val mplayer = MPlayer(e.player.uniqueId)
            if(!e.player.hasPermission("dragonistan.feather")) return
            if(e.player.inventory.itemInMainHand.type != Material.FEATHER) return
            e.isCancelled = true
            val noclip = !dragon.noclip
            dragon.noclip = noclip
            e.player.msg(Lang.get("noclip").replace("%noclip%", noclip.toString()))
        }
    }

    /**
     * Right-clicking an end portal frame while a tamed dragon is selected records that frame as
     * the dragon's teleporter for this world, then moves the dragon above it.
     */
    @EventHandler(priority = NORMAL, ignoreCancelled = true)
    fun onEndPortalFrame(e: PlayerInteractEvent){
        if (e.hand != EquipmentSlot.HAND) return
        if (e.player.isSneaking) return
        val mplayer = MPlayer(e.player.uniqueId)
        val sdragon = mplayer.selection ?: return
        val dragon = Dragon(sdragon)
        if (dragon.vanilla) return
        val enderdragon = dragon.enderdragon ?: return
        if (e.action != RIGHT_CLICK_BLOCK) return
        // Clicks with an eye of ender are left alone, so frames can still be filled the vanilla
        // way.
        if (e.hasItem() && e.item!!.type == Material.EYE_OF_ENDER) return
        if (e.clickedBlock!!.type != Material.ENDER_PORTAL_FRAME) return
        e.isCancelled = true
        val datas = listOf<Byte>(4, 5, 6, 7)
        val eyed = datas.contains(e.clickedBlock!!.state.data.data)

        // A frame in another world than the dragon is accepted only when eyed is true.
        if(enderdragon.world != e.player.world && !eyed)
            return e.player.msg(Lang.get("teleporter-different-world"))

        // Set the teleporter location
        dragon.teleporters().set(e.player.world, e.clickedBlock!!.location)

        // Block.location returns a new Location, so add changes only this copy: the dragon is sent
        // 5 blocks above the frame.
        val clone = e.clickedBlock!!.location.add(0.0,5.0,0.0)
        // The teleporter stays recorded even when the teleport is cancelled; only the message is
        // skipped.
        if(!enderdragon.safeteleport(clone)) return

        e.player.msg(Lang.get("teleporter-teleported"))
    }

    /**
     * Fires an EntityTeleportEvent first so other listeners can cancel the move, then teleports
     * with the NETHER_PORTAL cause and returns the teleport's result.
     */
    fun EnderDragon.safeteleport(to: Location)
        = EntityTeleportEvent(this, location, to).run {
            Bukkit.getPluginManager().callEvent(this)
            if(isCancelled) false
            else teleport(to, TeleportCause.NETHER_PORTAL)
        }

    @EventHandler(priority = LOW)
    fun onNetherStar(e: PlayerInteractEvent){
        (e.player.vehicle as? EnderDragon)?.apply {
            val dragon = Dragon(uniqueId)
            if(dragon.vanilla) return
            if(!listOf(RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK).contains(e.action)) return
            if(!e.hasItem()) return
            if(e.material != Material.NETHER_STAR) return
            e.isCancelled = true
            val world = e.player.world
            val triples = MConf.worlds.get().getKeys(false)
                    .map { Bukkit.getWorld(it) to MConf.worlds[it].map { Bukkit.getWorld(it) } }
                    .map { listOf(it.first, it.second[0], it.second[1]) }
            // Each entry of MConf.worlds is expanded to [key world, first listed, second listed];
            // a world in no entry does nothing.
            val worlds = triples.firstOrNull { it.contains(world) } ?: return
            // For an entry [A, B, C]: riding in B, a nether world, targets A (index 0); riding in
            // A, a normal world, targets B (index 1); any other environment does nothing.
            val target = when(world.environment ?: return){
                Environment.NETHER -> worlds[0]
                Environment.NORMAL -> worlds[1]
                else -> return
            }
            // The target is the frame that onEndPortalFrame stored for that world; with none
            // stored, the player is told so.
            val l = dragon.teleporters()[target] ?: return e.player.msg(Lang.get("nether-star-unknown"))

            // Check the frame
            if(l.block.type != Material.ENDER_PORTAL_FRAME)
                return e.player.msg(Lang.get("nether-star-teleporter-destroyed"))

            // Passengers are copied before eject(), because a Bukkit entity carrying passengers
            // will not teleport. onEject must not put them back meanwhile.
            val bpassengers = passengers.toMutableList()
            starEject = true
            eject()
            starEject = false

            // add mutates l, so with a frame at y 64 the dragon lands at y 69 and the next add
            // puts the rider at y 70.
            if(!safeteleport(l.add(0.0, 5.0, 0.0))) return
            if(bpassengers.isEmpty()) return
            // Only the first former passenger is carried along and re-mounted.
            val passenger = bpassengers[0]
            passenger.teleport(l.add(0.0, 1.0, 0.0), TeleportCause.NETHER_PORTAL)
            // Re-mounting is delayed one tick after both teleports.
            Bukkit.getScheduler().runTaskLater(dragonistan, Runnable { addPassenger(passenger) }, 1L)
        }
    }
    // True while onNetherStar ejects the rider for its teleport.
    var starEject = false

    /**
     * When a player leaves a tamed dragon other than by its death or the nether-star eject, they
     * are put back on if the 10 blocks along their view are all air; otherwise they are moved 2
     * blocks above the first non-air block a tick later.
     */
    @EventHandler(priority = NORMAL)
    fun onEject(e: EntityDismountEvent) {
        (e.entity as? Player)?.let { player ->
            (e.dismounted as? EnderDragon)?.apply {
                if(isDead || starEject) return
                val dragon = Dragon(uniqueId)
                if(dragon.vanilla) return
                getBlocksInDirection(player.location, 10).filter { it.type != Material.AIR }
                        .apply {
                            if(isEmpty()) {
                                addPassenger(player)
                                return
                            }
                        }
                        .let {
                            val l = it[0].location.add(0.0, 2.0, 0.0)
                            Bukkit.getScheduler().runTaskLater(dragonistan, Runnable { player.teleport(l) }, 1L)
                        }
            }
        }
    }
    /**
     * Collects up to distance blocks along the location's facing direction, starting at the
     * location itself (y offset 0).
     */
    fun getBlocksInDirection(l: Location, distance: Int): List<Block> = arrayListOf<Block>().apply {
        val ite = BlockIterator(l, 0.0, distance)
        while (ite.hasNext())
            add(ite.next())
    }

    @EventHandler(priority = NORMAL)
    fun onFireball(e: PlayerInteractEvent){
        (e.player.vehicle as? EnderDragon)?.apply {
            val dragon = Dragon(uniqueId)
            if(dragon.vanilla) return
            if(!listOf(RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK).contains(e.action)) return
            if(!e.hasItem()) return
            // A blaze rod fires a fireball and an end rod a dragon fireball; both use FIREBALL
            // items from the dragon's inventory as ammunition.
            val type = when(e.material ?: return){
                Material.BLAZE_ROD -> ProjectileType.FIREBALL
                Material.END_ROD -> ProjectileType.DRAGONBALL
                else -> return
            }
            e.isCancelled = true
            // A dragon with no inventory counts as having no ammunition.
            val inv = dragon.inventory ?: return e.player.msg(Lang.get("no-fireball"))
            if(!inv.contains(type.m)) return e.player.msg(Lang.get("no-fireball"))

            // Spawn
            val locOfPlayer = e.player.location.clone()
            // location returns a copy, so setting its pitch and yaw does not turn the dragon.
            val locOfDragon = location
            locOfDragon.pitch = 0f
            locOfDragon.yaw = dragon.yaw
            val directionOfDragonWith0Pitch = locOfDragon.direction
            // Since dragon.yaw is the look yaw minus 180, going -8 along it points 8 blocks the
            // way the rider faced at the last charge; the spawn point is also 4 blocks below the
            // rider.
            val loc = locOfPlayer.add(directionOfDragonWith0Pitch.multiply(-8)).add(0.0,-4.0,0.0)
            e.player.world.spawnEntity(loc, type.e).let {
                it as Projectile
                it.setBounce(false)
                // The dragon is set as shooter, so the projectile counts as fired by it.
                it.shooter = this
            }

            inv.remove(type.m, 1)
            // The changed inventory is written back through dragon.inventory.
            dragon.inventory = inv
        }
    }
    /**
     * Removes amount items of a type, walking slots in order: for 5 items over stacks of 3 and 4,
     * the first slot is cleared, 2 remain, and the second stack drops to 2.
     */
    fun Inventory.remove(type: Material, amount: Int) {
        if(amount <=0 ) return
        var iAmount = amount
        for(slot in 0 until size){
            getItem(slot)?.apply {
                if(type != this.type) return@apply
                val newAmount = this.amount - iAmount
                if(newAmount > 0) {
                    this.amount = newAmount
                    return
                }
                clear(slot)
                iAmount = -newAmount
                if(iAmount == 0 ) return
            }
        }
    }
    /**
     * e is the entity spawned when firing and m the material used as ammunition.
     */
    enum class ProjectileType(val e: EntityType, val m: Material){
        FIREBALL(EntityType.FIREBALL, Material.FIREBALL),
        DRAGONBALL(EntityType.DRAGON_FIREBALL, Material.FIREBALL)
    }
}
