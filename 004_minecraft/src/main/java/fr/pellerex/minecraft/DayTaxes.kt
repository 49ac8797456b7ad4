/*
 * Loads tax definitions from the plugin's config.yml and collects them each week through the Vault
 * economy service. Each config section gives a price, either a fixed amount or a percentage of
 * balance, and a weekday. An hourly task per section checks the stored "last" run time and the
 * current weekday. When both allow it, the task saves the new run time and then withdraws from
 * every offline player in batches.
 */
package fr.pellerex.minecraft

import fr.pellerex.minecraft.kotlin.*
import net.md_5.bungee.api.ChatColor
import net.milkbowl.vault.economy.Economy
import org.bukkit.plugin.java.JavaPlugin
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit

class DayTaxes: JavaPlugin(){
    
	override fun onEnable(){
        update(61319, ChatColor.LIGHT_PURPLE)
        
        val eco = server.servicesManager.getRegistration(Economy::class.java).provider
        val config = load(dataFolder["config.yml"], "config.yml")
        
        // Without a config, no section is read and no task is scheduled.
        if(config == null) return warning("§cCould not load config")
        
        for(section in config.sections){
            val priceInput = section.getString("price")
            lateinit var priceType: String
            
            // A trailing "%" marks a percentage, so "5%" becomes 5.0 percent and "20" becomes a
            // fixed 20.0.
            val price = if(!priceInput.endsWith("%")){
                priceType = "fixed"
                priceInput.toDoubleOrNull()
            }else{
                priceType = "percent"
                priceInput.substring(0, priceInput.length-1).toDoubleOrNull()
            }
            
            if(price == null){
                warning("&cCould not parse price")
                continue
            }
            
            val dayInput = section.getString("day")
            // These numbers match DayOfWeek.value (Monday 1 to Sunday 7), which is compared at the
            // weekday check below.
            val day = when(dayInput.lc){
                "monday" -> 1
                "tuesday" -> 2
                "wednesday" -> 3
                "thursday" -> 4
                "friday" -> 5
                "saturday" -> 6
                "sunday" -> 7
                else -> null
            }
            
            if(day == null){
                warning("&cCould not parse day for ${section.name}")
                continue
            }
            
            val size = section.getInt("size")
            
            info("&aSuccessfully loaded ${section.name}")
            
            schedule(period = 1, unit = TimeUnit.HOURS){
                // A missing "last" defaults to epoch 0, so the first matching weekday always runs.
                val last = Instant.ofEpochSecond(section.getLong("last", 0))
                val now = Instant.now()
                val dnow = LocalDateTime.ofInstant(now, ZoneId.systemDefault())
                val dlast = LocalDateTime.ofInstant(last, ZoneId.systemDefault())
                
                // The task runs hourly, so this 24-hour gap keeps the tax from being taken again
                // later the same day.
                if(dlast.plusDays(1).isAfter(dnow)) return@schedule
                
                if(dnow.dayOfWeek.value != day) return@schedule
                
                // The run time is saved before any withdrawal, so a restart during the batches
                // does not start the tax again.
                section.set("last", now.epochSecond)
                config.save(dataFolder["config.yml"])
                
                logger.info("&bPerforming ${section.name}...")
                
                val players = server.offlinePlayers
                // With 250 players this gives batches of 100, 100 and 50, started after 0, 10 and
                // 20 seconds.
                val subplayers = players.toList().chunked(100)
                
                subplayers.withIndex().forEach {
                    val isLast = it.index+1 == subplayers.size
                    
                    // Schedule one chunk every 10 seconds
                    schedule(delay = it.index*10L, unit = TimeUnit.SECONDS){
                        // A percentage takes price times balance over 100, so 5% of a 200 balance
                        // withdraws 10.
                        it.value.forEach { when(priceType){
                            "fixed" -> eco.withdrawPlayer(it, price)
                            "percent" -> eco.withdrawPlayer(it, price*eco.getBalance(it)/100)
                        }}
                        
                        info("&bPerformed ${section.name} for ${it.value.size} players")
                        
                        // Only the final batch logs that the whole tax is done.
                        if(isLast){
                            logger.info("§bSuccessfully performed ${section.name}")
                        }
                    }
                }
            }
        }
	}
}
