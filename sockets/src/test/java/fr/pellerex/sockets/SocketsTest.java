/*
 * Checks, in one process, that the server plug-in links to a proxy, reports the proxy gone when it
 * stops, and links again when a new proxy takes the same port. Both hosts load the compiled
 * classes from target/classes. Progress is judged only by the messages on the Socket4Bukkit
 * logger.
 */
package fr.pellerex.sockets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.*;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.BungeeHost;

/** Socket4Bukkit on the stand-in server and Socket4Bungee on the proxy stand-in, on a free port; messages go both ways in SocketStats' tests. */
public class SocketsTest {
    static final List<String> log = new CopyOnWriteArrayList<>();
    static final Logger bukkit = Logger.getLogger("Socket4Bukkit");

    static void until(Server server, String line, int times) throws InterruptedException {
        // Ticks the server every 10 ms, at most 1000 times (about ten seconds), until the line has
        // been logged that many times.
        for (int i = 0; i < 1000 && Collections.frequency(log, line) < times; i++, Thread.sleep(10)) server.tick();
        // The count must be exact, so a line logged once too often also fails, and the failure
        // message shows the whole log.
        assertEquals(times, Collections.frequency(log, line), log.toString());
    }

    @Test
    void aServerLinksToTheProxyAndAgainWhenTheProxyIsBack(@TempDir File dir) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        for (String side : new String[]{"proxy/plugins/Socket4Bungee", "proxy2/plugins/Socket4Bungee", "server/plugins/Socket4Bukkit"}) {
            new File(dir, side).mkdirs();
            Files.write(new File(dir, side + "/config.yml").toPath(), ("port: " + port + "\nname: lobby\nproxy: proxy\n").getBytes());
        }
        bukkit.addHandler(new StreamHandler() {
            public void publish(LogRecord record) { log.add(record.getMessage()); }
        });
        File sockets = new File("target/classes");
        BungeeHost proxy = new BungeeHost(new File(dir, "proxy"));
        proxy.load(sockets);
        Server server = new Server(new File(dir, "server"));
        server.load(sockets);
        until(server, "Linked to the proxy as lobby", 1);
        proxy.stop();
        until(server, "The proxy is away", 1);
        // A fresh proxy from proxy2 on the same port; the server, still running, must link a
        // second time.
        new BungeeHost(new File(dir, "proxy2")).load(sockets);
        until(server, "Linked to the proxy as lobby", 2);
    }
}
