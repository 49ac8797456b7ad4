/*
 * Keeps this server linked to the proxy: a repeating async task builds a new SocketClient whenever
 * there is none or the last one has closed. The client's handshake, messages and close become
 * Bukkit events. The client is static, so getClient reaches the current link from anywhere.
 */
package fr.pellerex.sockets.socket4mc;

import fr.pellerex.sockets.client.SocketClient;
import fr.pellerex.sockets.utils.JSONMap;
import java.io.File;
import java.io.IOException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Links this server to the proxy's Socket4Bungee, at config.yml's host and port, under its name. The link's
 * events are fired on the main thread.
 */
public class Socket4Bukkit extends JavaPlugin {
    /**
     * volatile because the async task replaces it while other threads read it.
     */
    private static volatile SocketClient client;

    public static SocketClient getClient() {
        return client;
    }

    @Override
    public void onEnable() {
        // false keeps an existing config.yml; the bundled one is written only when it is absent.
        saveResource("config.yml", false);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        String host = config.getString("host", "localhost");
        // A missing port reads as 0 and a missing name as null.
        int port = config.getInt("port");
        String name = config.getString("name");
        // Connects now, and again every 3 seconds while the proxy is away
        getServer().getScheduler().runTaskTimerAsynchronously(this, () -> {
            // A client that is still waiting for its handshake is open, so it is left alone.
            if (client == null || client.isClosed()) connect(host, port, name);
        }, 0, 60);
    }

    private void connect(String host, int port, String name) {
        try {
            // Building the client opens the socket, so a proxy that is away throws here and the
            // next round retries.
            client = new SocketClient(name, host, port) {
                @Override
                protected void onHandshake() {
                    getLogger().info("Linked to the proxy as " + name);
                    fire(new Client.ClientSocketHandshakeEvent());
                }

                @Override
                protected void onMessage(String channel, JSONMap map) {
                    fire(new Client.ClientSocketJSONEvent(this, channel, map));
                }

                @Override
                protected void onClose() {
                    getLogger().info("The proxy is away");
                    fire(new Client.ClientSocketDisconnectEvent());
                }
            };
            // Started only once it is stored in client, so the timer treats it as open from now
            // on.
            client.start();
        } catch (IOException away) {
        }
    }

    private void fire(Event event) {
        // Queued with runTask, so listeners see the event at the next server tick rather than when
        // the message arrives.
        getServer().getScheduler().runTask(this, () -> getServer().getPluginManager().callEvent(event));
    }

    public static class Client {
        public static class ClientSocketHandshakeEvent extends Event {}

        public static class ClientSocketDisconnectEvent extends Event {}

        public static class ClientSocketJSONEvent extends Event {
            /**
             * Kept so that write answers on the link the message came in on, even after client is
             * replaced.
             */
            private final SocketClient client;
            private final String channel;
            private final JSONMap map;

            public ClientSocketJSONEvent(SocketClient client, String channel, JSONMap map) {
                this.client = client;
                this.channel = channel;
                this.map = map;
            }

            public String getChannel() {
                return channel;
            }

            public String getExtraString(String key) {
                return map.getString(key);
            }

            /** Answers on the same channel. */
            public void write(JSONMap map) {
                client.write(channel, map);
            }
        }
    }
}
