/*
 * Starts the proxy's SocketServer with the name and port from config.yml, copying the bundled
 * config first when none exists. Each forwarded message becomes a ServerSocketJSONEvent that
 * carries its messenger, so listeners can read it and answer the sender on the same channel. A
 * failure to load or bind is logged, and the plug-in then runs with no server.
 */
package fr.pellerex.sockets.socket4mc;

import fr.pellerex.sockets.server.SocketMessenger;
import fr.pellerex.sockets.server.SocketServer;
import fr.pellerex.sockets.utils.JSONMap;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import net.md_5.bungee.api.plugin.Event;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Listens for the servers' Socket4Bukkit links on the loopback address, at config.yml's port, under its proxy
 * name; each message is fired as a ServerSocketJSONEvent.
 */
public class Socket4Bungee extends Plugin {
    private SocketServer server;

    @Override
    public void onEnable() {
        File file = new File(getDataFolder(), "config.yml");
        try {
            if (!file.exists()) try (InputStream in = getResourceAsStream("config.yml")) {
                // The folder is made before the copy, which needs the parent folder to exist.
                getDataFolder().mkdirs();
                Files.copy(in, file.toPath());
            }
            Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
            // The proxy name from config is what goes back in each handshake reply.
            server = new SocketServer(config.getString("proxy"), config.getInt("port")) {
                @Override
                protected void onJSON(SocketMessenger messenger, String channel, JSONMap map) {
                    // Fired at once on the thread that delivered the message, with no hand-off to
                    // another thread.
                    getProxy().getPluginManager().callEvent(new Server.ServerSocketJSONEvent(messenger, channel, map));
                }
            };
            server.start();
            getLogger().info("Listening on port " + config.getInt("port"));
        } catch (IOException e) {
            getLogger().severe("Could not listen: " + e.getMessage());
        }
    }

    @Override
    public void onDisable() {
        try {
            // server is null when onEnable failed.
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
    }

    public static class Server {
        public static class ServerSocketJSONEvent extends Event {
            private final SocketMessenger messenger;
            private final String channel;
            private final JSONMap map;

            public ServerSocketJSONEvent(SocketMessenger messenger, String channel, JSONMap map) {
                this.messenger = messenger;
                this.channel = channel;
                this.map = map;
            }

            public String getChannel() {
                return channel;
            }

            public String getExtraString(String key) {
                return map.getString(key);
            }

            /** The name of the server that sent it. */
            public String getName() {
                // Null while the sending server has not handshaked.
                return messenger.getName();
            }

            public SocketMessenger getMessenger() {
                return messenger;
            }

            public JSONMap getMap() {
                return map;
            }

            /** Answers the sending server on the same channel. */
            public void write(String key, Object value) {
                // Wraps one key and value in a map, for a single-field answer.
                write(new JSONMap(key, value));
            }

            public void write(JSONMap map) {
                messenger.write(channel, map);
            }
        }
    }
}
