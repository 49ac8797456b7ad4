package fr.pellerex.sockets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.pellerex.sockets.socket4mc.Socket4Bukkit;
import fr.pellerex.sockets.socket4mc.Socket4Bukkit.Client.*;
import fr.pellerex.sockets.socket4mc.Socket4Bungee.Server.ServerSocketJSONEvent;
import fr.pellerex.sockets.utils.JSONMap;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.md_5.bungee.api.plugin.Plugin;
import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.BungeeHost;

public class SocketsTest {
    public static final List<String> seen = new CopyOnWriteArrayList<>();

    /** On the server: the link's events, and a message sent on channel test. */
    public static class BukkitSide implements Listener, Consumer<String> {
        @EventHandler public void on(ClientSocketHandshakeEvent e) { seen.add("handshake"); }
        @EventHandler public void on(ClientSocketDisconnectEvent e) { seen.add("disconnect"); }
        @EventHandler public void on(ClientSocketJSONEvent e) { seen.add(e.getChannel() + " " + e.getExtraString("text")); }
        public void accept(String text) { Socket4Bukkit.getClient().write("test", new JSONMap("text", text)); }
    }

    /** On the proxy: a message's event, answered on its channel. */
    public static class BungeeSide implements net.md_5.bungee.api.plugin.Listener {
        @net.md_5.bungee.event.EventHandler
        public void on(ServerSocketJSONEvent e) {
            seen.add(e.getName() + " " + e.getChannel() + " " + e.getExtraString("text"));
            e.write("text", "pong");
        }
    }

    /** The class again, in a loader under the plug-in's: the plug-ins' classes are not on the test class path. */
    static Object in(ClassLoader plugin, Class<?> type) throws Exception {
        String file = type.getName().substring(type.getName().lastIndexOf('.') + 1) + ".class";
        byte[] code = Files.readAllBytes(Paths.get(type.getResource(file).toURI()));
        return new ClassLoader(plugin) {
            Class<?> define() { return defineClass(type.getName(), code, 0, code.length); }
        }.define().getConstructor().newInstance();
    }

    static void until(Server server, String event, int times) throws InterruptedException {
        for (int i = 0; i < 1000 && Collections.frequency(seen, event) < times; i++, Thread.sleep(10)) server.tick();
        assertEquals(times, Collections.frequency(seen, event), seen.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aServerAndTheProxyTalkAndTheServerLinksAgainWhenTheProxyIsBack(@TempDir File dir) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        for (String side : new String[]{"proxy/plugins/Socket4Bungee", "server/plugins/Socket4Bukkit"}) {
            new File(dir, side).mkdirs();
            Files.write(new File(dir, side + "/config.yml").toPath(), ("port: " + port + "\nname: lobby\nproxy: proxy\n").getBytes());
        }
        File sockets = new File("target/classes");
        BungeeHost proxy = new BungeeHost(new File(dir, "proxy"));
        proxy.load(sockets);
        Plugin bungee = proxy.getPluginManager().getPlugin("Socket4Bungee");
        proxy.getPluginManager().registerListener(bungee, (net.md_5.bungee.api.plugin.Listener) in(bungee.getClass().getClassLoader(), BungeeSide.class));
        Server server = new Server(new File(dir, "server"));
        JavaPlugin bukkit = server.load(sockets);
        Object side = in(bukkit.getClassLoader(), BukkitSide.class);
        server.getPluginManager().registerEvents((Listener) side, bukkit);
        until(server, "handshake", 1);
        ((Consumer<String>) side).accept("ping");
        until(server, "test pong", 1);
        assertEquals(Arrays.asList("handshake", "lobby test ping", "test pong"), seen);
        proxy.stop();
        until(server, "disconnect", 1);
        new BungeeHost(new File(dir, "proxy")).load(sockets);
        until(server, "handshake", 2);
    }
}
