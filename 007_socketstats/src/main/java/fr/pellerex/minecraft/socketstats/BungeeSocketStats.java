/*
 * Runs on the proxy and routes SocketStats messages between game servers. A server's "register"
 * message stores its messenger under its lower-cased name and is answered with "registered". Any
 * other message is either answered by the proxy itself from its registered commands or forwarded
 * to the named target server, and when neither is possible the sender gets back a response
 * carrying an error.
 */
package fr.pellerex.minecraft.socketstats;

import fr.pellerex.sockets.server.SocketMessenger;
import fr.pellerex.sockets.socket4mc.Socket4Bungee;
import fr.pellerex.sockets.utils.JSONMap;

import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public class BungeeSocketStats extends Plugin implements Listener{
	
	/**
	 * Keyed by lower-cased server name; a later register under the same name replaces the earlier
	 * messenger.
	 */
	private Map<String, SocketMessenger> messengers;
	/**
	 * Keyed by command name; adding a command whose name already exists replaces it.
	 */
	private Map<String, SocketCommand> customs;

	public void onEnable(){
		messengers = new HashMap<>();
		customs = new HashMap<>();
		getProxy().getPluginManager().registerListener(this, this);
		
		addCommand(new _player_name(this));
		addCommand(new _player_uuid(this));
		addCommand(new _player_address(this));
		addCommand(new _player_forge(this));
		addCommand(new _player_host(this));
		addCommand(new _player_ping(this));
	}
	
	public void addCommand(SocketCommand scmd){
		customs.put(scmd.getName(), scmd);
	}
	
	@EventHandler
	public void onMessage(Socket4Bungee.Server.ServerSocketJSONEvent e){
					
		if(!e.getChannel().equals("SocketStats")) return;
		
		String cmd = e.getExtraString("cmd");
        
		if(cmd.equals("register")){
			
			messengers.put(e.getName().toLowerCase(), e.getMessenger());
			getLogger().info("Successfully registered "+e.getName().toLowerCase());
			e.write("cmd","registered");
            return;
		}
		
		String to = e.getExtraString("to");
		String from = e.getExtraString("from");
		
		String name = e.getMessenger().getServer().getName();
		
		String pname = e.getExtraString("player");
		
        // Addressed to the name of the messenger's own server, so the proxy answers itself, for
        // example cmd player_ping returns the proxied player's ping.
        if(to.equalsIgnoreCase(name)){


			JSONMap err = new JSONMap(
					"type", "response",
					"cmd", cmd,
					"player", pname,
					"value", "null",
					"error", "Can't find "+cmd,
					"from", name,
					"to", from);
			
			if(!customs.containsKey(cmd)){
				 
				e.write(err);
				return;
			}
			
            SocketCommand scmd = customs.get(cmd);
            
            JSONMap map = scmd.respond(pname, from, to);
            
            e.write(map);
        }
        
        else {
        	
			// The target is put in from, so the error reply reads as if it came from the server
			// that was asked.
			JSONMap err = new JSONMap(
					"type", "response",
					"cmd", cmd,
					"player", pname,
					"value", "null",
					"error", "Proxy: Could not dispatch",
					"from", to,
					"to",from);
            
            // The original map is forwarded unchanged, so the target still sees the requester's
            // from and to fields.
            if(!dispatch(e.getMap(), to)){
            		
                getLogger().warning("Offline server "+to);
                e.write(err);
            }
        }
	}
	
	/**
	 * Returns false when no server registered under that name or its messenger is not handshaked,
	 * so the caller can report the failure.
	 */
	public boolean dispatch(JSONMap map, String server){
		// Servers register under lower-case names
		server = server.toLowerCase();
		if(!messengers.containsKey(server)) return false;
		SocketMessenger mes = messengers.get(server);
		if(!mes.isHandshaked()) return false;
		
		mes.write("SocketStats", map);
		return true;
	}
}
