/*
 * Answers player_forge on the proxy with yes or no depending on whether the player uses a Forge
 * client, or null when the player is not connected.
 */
package fr.pellerex.minecraft.socketstats;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class _player_forge extends SocketCommand{

	private BungeeSocketStats plugin;

	public _player_forge(BungeeSocketStats plugin) {
		super("player_forge");
		this.plugin = plugin;
	}
	
	@Override
	public String value(String pname){
		
		ProxiedPlayer player = plugin.getProxy().getPlayer(pname);
		if(player == null) return null;
		
		return player.isForgeUser()?"yes":"no";
	}
}
