/*
 * Runs on each game server: it loads stats.yml and config.yml, registers a placeholder hook, and
 * talks to a proxy over the socket channel SocketStats. After a socket handshake it keeps asking
 * the proxy to register this server until a "registered" reply sets the shared flag, which a
 * disconnect clears again. The update command and the placeholder path ask another server for a
 * named value, and the responses that come back are written into the stats file under player,
 * server and command. Incoming requests addressed to this server are answered with a locally
 * computed value.
 */
package fr.pellerex.minecraft.socketstats;

import fr.pellerex.sockets.client.SocketClient;
import fr.pellerex.sockets.socket4mc.Socket4Bukkit;
import fr.pellerex.sockets.utils.JSONMap;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitSocketStats extends JavaPlugin implements Listener{

	/**
	 * Shared between the async registration loop and the socket event handlers; true only after
	 * the proxy has confirmed registration.
	 */
	private AtomicBoolean registered;
	/**
	 * Set first in onEnable; SocketCommand reaches the plugin only through this, so it cannot be
	 * used before the plugin is enabled.
	 */
	private static BukkitSocketStats instance;
	/**
	 * Cached values keyed as player.server.command, for example Steve.lobby.player_ping; saved
	 * back to stats.yml on quit and after each stored response.
	 */
	private YamlConfiguration stats;
	int ticksPerSecond = 20;
	private YamlConfiguration config;
	
	public void onEnable(){
		instance = this;
		registered = new AtomicBoolean(false);
		// Each file is copied from the plugin jar only if it is not yet in the data folder, then
		// read from there.
		stats = loadConfig("stats.yml");
		config = loadConfig("config.yml");
		
		// The hook reads stats through instance, which is already set at this point.
		new Hooker();
		
		getServer().getPluginManager().registerEvents(this, this);
		
		getCommand("socketstats").setExecutor(new CommandExecutor(){

			@Override
			public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
				// Messages to the sender, including success, are delivered through the thrown exception
				try {if(!sender.hasPermission("socketstats.update")) throw new Exception("§cYou do not have permission");
				
					List<String> argList = Arrays.asList(args);
					// An empty argument list throws an IndexOutOfBoundsException here, which the
					// catch turns into false so Bukkit shows the usage text; the same happens when
					// update has fewer than three further arguments.
					String first = argList.get(0);
					
					if(first.equalsIgnoreCase("update")){
						String pname = argList.get(1);
						String server = argList.get(2);
						String name = argList.get(3);
						
						// The player must be online; for example /socketstats update Steve lobby
						// player_ping asks lobby for Steve's ping.
						Player player = getServer().getPlayer(pname);
						if(player == null) throw new Exception("§cUnknown player "+pname);
						 
						update(player, server, name);
						
						throw new Exception("§bSuccessfully requested "+name);
					}
					
				} catch (Exception ex) {
					if(ex instanceof IndexOutOfBoundsException) return false;
					sender.sendMessage(ex.getMessage()); return true;
				}
				// Reached only when the first argument is not update.
				return false;
			}
		
		});
	}
	
	/**
	 * The answer arrives later as a response message, handled in onMessage.
	 */
	public void update(Player player, String server, String name) throws Exception{
		new SocketCommand(name).request(player, server);
	}
	
	public YamlConfiguration loadConfig(String name){
		
		if(!getDataFolder().exists()) 
			getDataFolder().mkdir();

		File file = new File(getDataFolder(), name);
		if(!file.exists()) saveResource(name, false);
		return YamlConfiguration.loadConfiguration(file);
		
	}
	
	/**
	 * A failed write is printed and ignored, so the values stay only in memory.
	 */
	public void saveConfig(YamlConfiguration config, String name){
		try {
			config.save(new File(getDataFolder(), name));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Configuration getStats(){
		return stats;
	}
	
	/**
	 * The same message is thrown whether there is no client or it has not handshaked yet, so
	 * nothing is sent before the socket is ready.
	 */
	public void dispatch(JSONMap map) throws Exception{
		Exception ex = new Exception("Could not request "+map.get("cmd"));
		if(getSocket() == null) throw ex;
		if(!getSocket().isHandshaked()) throw ex;
		
		getSocket().write("SocketStats", map);
	}
	
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e){
        // While the player is still online, value reads the live placeholder, and the result is
        // stored under the "here" server so it can be served after they leave; a failing name is
        // logged without stopping the others.
        for(String name : config.getStringList("autosave"))
            try {
                SocketCommand cmd = new SocketCommand(name);
                String pname = e.getPlayer().getName();
                cmd.set(pname, "here", cmd.value(pname));
            } catch (Exception ex) {
                getLogger().warning(ex.getMessage());
            }
        // Saved once after all names, even when the autosave list is empty.
        saveConfig(stats, "stats.yml");
    }
    
	@EventHandler
	public void onDisconnect(Socket4Bukkit.Client.ClientSocketDisconnectEvent e){
		registered.set(false);
	}

	@EventHandler
	public void onHandshake(Socket4Bukkit.Client.ClientSocketHandshakeEvent e){

		getServer().getScheduler().runTaskAsynchronously(instance, new Runnable(){

			@Override
			public void run() {
				// Keep asking the proxy to register this server until it confirms or the thread is interrupted
				while(!registered.get()){
					try {
						getSocket().write("SocketStats", new JSONMap("cmd","register"));
						Thread.sleep(1000);
					} catch (InterruptedException e) { return; }
				}
			}
			
		});
			
	}
	
	@EventHandler
	public void onMessage(Socket4Bukkit.Client.ClientSocketJSONEvent e){
		
		if(!e.getChannel().equals("SocketStats")) return;
		
		String cmd = e.getExtraString("cmd");
			
		// The registration reply carries no to or from fields, so it is handled before they are
		// read.
		if(cmd.equals("registered")){
			getLogger().info("Successfully registered!");
			registered.set(true); return;
		}
		
        String type = e.getExtraString("type");
                    
		String to = e.getExtraString("to"); 
        String from = e.getExtraString("from");
		
        // Messages meant for another server are dropped; the names compare case-insensitively.
        if(!to.equalsIgnoreCase(getSocket().getName())) return; 
		String pname = e.getExtraString("player");
		OfflinePlayer player = getServer().getOfflinePlayer(pname);
        
        // A request is answered with this server's own value; respond takes the requester as its
        // second argument and this server as its third.
        if(type.equals("request")){
            if(player == null){
                getLogger().warning("Can't find "+pname);
                return;
            }
            
            SocketCommand scmd = new SocketCommand(cmd);
            
            JSONMap map = scmd.respond(player.getName(), from, to);

            e.write(map);
        }
                
        // A response is stored under the name of the server that sent it; when it carries an
        // error, assign throws, the message is logged, and nothing is stored or saved.
        if(type.equals("response"))
            try {
                    
                new SocketCommand(cmd).assign(player, e);
                    
                saveConfig(stats, "stats.yml");
                    
            } catch (Exception ex) {
                getLogger().warning(ex.getMessage());
            }

		
	}
	
	public static BukkitSocketStats instance(){
		return instance;
	}

	public SocketClient getSocket() {
		return Socket4Bukkit.getClient();
	}
}
