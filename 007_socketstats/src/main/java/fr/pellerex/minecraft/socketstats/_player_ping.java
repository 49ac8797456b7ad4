/*
 * Answers player_ping on the proxy with the latency the proxy reports as text, or null when the
 * player is not connected, which respond reports as missing.
 */
package fr.pellerex.minecraft.socketstats;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class _player_ping extends SocketCommand{

	private BungeeSocketStats plugin;

	public _player_ping(BungeeSocketStats plugin) {
		super("player_ping");
		this.plugin = plugin;
	}
	
	@Override
	public String value(String pname){
		
		ProxiedPlayer player = plugin.getProxy().getPlayer(pname);
		if(player == null) return null;
		
		return String.valueOf(player.getPing());
	}
}
