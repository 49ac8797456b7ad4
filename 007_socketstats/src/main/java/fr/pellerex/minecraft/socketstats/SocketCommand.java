/*
 * A named value that one server can request, another can answer, and the first can then cache.
 * request sends a request through the plugin, respond builds the reply from value, assign stores a
 * received reply, and get and set read and write the stats file under player.server.name.
 * Subclasses override value to compute the value on the proxy instead.
 */
package fr.pellerex.minecraft.socketstats;

import fr.pellerex.sockets.socket4mc.Socket4Bukkit;
import fr.pellerex.sockets.utils.JSONMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class SocketCommand {
	
	private String name;
	
	public SocketCommand(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
		
    public void request(Player player, String server) throws Exception{

    	JSONMap map = new JSONMap(
    			"type", "request",
    			"cmd", getName(),
    			"player", player.getName(),
    			"from", plugin().getSocket().getName(),
    			"to", server);
    	plugin().dispatch(map);
    }
    
	/**
	 * The second argument becomes the reply's to and the third its from. An exception without a
	 * message leaves error null when a value was found.
	 */
	public JSONMap respond(String pname, String to, String from){
        
        Exception ex = new Exception();
        
        String value = value(pname);
        
        // The literal text null and the empty string count as missing, just like a null value.
        if(value == null || value.equals("null") || value.isEmpty())
        	ex = new Exception("Can't find "+name);
        
        JSONMap map = new JSONMap(
        		"type", "response",
        		"cmd", getName(),
        		"player", pname,
        		"error", ex.getMessage(),
        		"value", value,
        		"from", from,
        		"to", to);
        
        return map;
    }
    
    public String value(String pname){
    	
        Player onplayer = plugin().getServer().getPlayer(pname);
        
        String value;
        
        // An online player's value comes from the placeholder %name%; otherwise the copy saved
        // under "here" is used, which may be null.
        if(onplayer != null) 
        	value = PlaceholderAPI.setPlaceholders(onplayer, "%"+name+"%");
        
        else value = get(pname, "here");
        
        return value;
    }
	
	public void assign(OfflinePlayer player, Socket4Bukkit.Client.ClientSocketJSONEvent e) throws Exception{
        
		String err = e.getExtraString("error");
        // A reply carrying an error throws its message and leaves the stats untouched.
        if(err != null) throw new Exception(err);
        
        String value = e.getExtraString("value");

        String server = e.getExtraString("from");
        
        set(player.getName(), server, value);
	}
	
	public String get(String pname, String server){
		return plugin().getStats().getString(pname+"."+server+"."+name);
	}
	
	public void set(String pname, String server, String value){
		plugin().getStats().set(pname+"."+server+"."+name,value);
	}
	
	public BukkitSocketStats plugin(){
		return BukkitSocketStats.instance();
	}
	
}
