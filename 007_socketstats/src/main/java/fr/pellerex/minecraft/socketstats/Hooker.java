/*
 * Serves the "socket" placeholders by reading the cached stats for the player; it never sends a
 * request.
 */
package fr.pellerex.minecraft.socketstats;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderHook;

import org.bukkit.entity.Player;

public class Hooker extends PlaceholderHook{
	
	public Hooker(){
		PlaceholderAPI.registerPlaceholderHook("socket", this);
	}
	
	@Override
	public String onPlaceholderRequest(Player player, String name) {
		
		// Placeholder form: <server>_<command>; anything else is unknown
		if(!name.contains("_")) return null;
		String[] split = name.split("_");
		String server = split[0];
		// Everything after the first underscore is the command, so lobby_player_ping gives server
		// lobby and command player_ping.
		String cmd = name.substring((server+"_").length());
		
		SocketCommand scmd = new SocketCommand(cmd);
		
		return scmd.get(player.getName(), server);
	}

}
