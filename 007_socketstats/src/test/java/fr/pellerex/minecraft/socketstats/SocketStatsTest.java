/*
 * Runs SocketStats end to end: a proxy host with the socket plug-ins and SocketStats, a lobby with
 * Socket4Bukkit and SocketStats, and a raw socket that plays a third server. Setup happens once,
 * and the tests run in name order on that shared state, so each builds on the ones before: s1
 * waits for the link, and s4 quits Alice last. The lobby fires link events as scheduled tasks, so
 * every wait goes through until, which keeps ticking the lobby while it polls.
 */
package fr.pellerex.minecraft.socketstats;

import com.google.gson.Gson;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.logging.*;
import me.clip.placeholderapi.*;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import stubs.BungeeHost;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

/** The proxy stand-in and a lobby server with SocketStats, linked on a free port; survival is a plain link. */
@TestMethodOrder(MethodOrderer.MethodName.class)
public class SocketStatsTest {
    @TempDir static File dir;
    static final List<String> log = new CopyOnWriteArrayList<>();
    static final List<Logger> loggers = Arrays.asList(Logger.getLogger("BungeeCord"), Logger.getLogger("SocketStats"));
    static int port;
    static Server lobby;
    static Player alice;
    /**
     * The test placeholder gives this for any request; s4 changes it after Alice quits, to tell a
     * live answer from a saved one.
     */
    static String level = "42";

    static void until(BooleanSupplier done) throws InterruptedException {
        // This makes up to 1000 rounds of a lobby tick and a 10 ms sleep, about ten seconds; if
        // the condition still fails, the log is shown.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++, Thread.sleep(10)) lobby.tick();
        assertTrue(done.getAsBoolean(), log.toString());
    }

    static String stat(String path) {
        // The file is read afresh on each call, under Alice.<server>.<name>.
        return YamlConfiguration.loadConfiguration(new File(dir, "lobby/plugins/SocketStats/stats.yml")).getString("Alice." + path);
    }

    @BeforeAll
    static void start() throws Exception {
        // Takes a free port and releases it so the proxy can listen on it; every config below gets
        // the same port.
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        // Names the proxy proxy and the lobby lobby, and lists test_level for SocketStats'
        // autosave.
        String[][] configs = {{"proxy/plugins/Socket4Bungee", "proxy: proxy"}, {"lobby/plugins/Socket4Bukkit", "name: lobby"},
            {"lobby/plugins/SocketStats", "autosave: [test_level]"}};
        for (String[] c : configs) {
            new File(dir, c[0]).mkdirs();
            Files.write(new File(dir, c[0] + "/config.yml").toPath(), ("port: " + port + "\n" + c[1] + "\n").getBytes(UTF_8));
        }
        loggers.forEach(l -> l.addHandler(new StreamHandler() {
            public void publish(LogRecord record) { log.add(record.getMessage()); }
        }));
        File sockets = new File(System.getProperty("sockets")), socketstats = new File("target/classes");
        BungeeHost proxy = new BungeeHost(new File(dir, "proxy"));
        proxy.load(sockets, socketstats);
        // Alice is connected on the proxy too, so the proxy can answer for her in s3.
        proxy.connect("Alice");
        lobby = new Server(new File(dir, "lobby"));
        lobby.load(sockets);
        lobby.load(socketstats);
        alice = lobby.join("Alice");
        alice.setOp(true);
        // Every %test_…% placeholder gives level, whatever its parameter.
        PlaceholderAPI.registerPlaceholderHook("test", new PlaceholderHook() {
            public String onPlaceholderRequest(Player player, String params) { return level; }
        });
    }

    /** survival, speaking the link's wire format: one JSON object a line, {"channel": ..., "data": {...}}. */
    static class Survival {
        final Gson gson = new Gson();
        final BlockingQueue<Map<?, ?>> received = new LinkedBlockingQueue<>();
        final PrintWriter out;

        Survival() throws Exception {
            Socket socket = new Socket("localhost", port);
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), UTF_8), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
            // Reads lines on its own thread and queues only the data object of each message.
            new Thread(() -> in.lines().forEach(line -> received.add((Map<?, ?>) gson.fromJson(line, Map.class).get("data")))).start();
            send("handshake", "name", "survival");
            send("SocketStats", "cmd", "register");
            // The proxy answers the handshake first, so read(2) skips that reply and returns the
            // answer to register.
            assertEquals("registered", read(2).get("cmd"));
        }

        void send(String channel, String... pairs) {
            Map<String, Object> data = new HashMap<>(), line = new HashMap<>();
            // pairs alternate key and value, so their count must be even.
            for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
            line.put("channel", channel);
            line.put("data", data);
            out.println(gson.toJson(line));
        }

        /** The n-th message from now on. */
        Map<?, ?> read(int n) throws InterruptedException {
            until(() -> received.size() >= n);
            // Drops the n − 1 older messages; for n = 2 the first is discarded and the second
            // returned.
            for (int i = 1; i < n; i++) received.poll();
            return received.poll();
        }
    }

    @Test
    void s1RegistersAfterTheHandshakeAndAgainAfterADisconnect() throws Exception {
        until(() -> log.contains("Successfully registered!"));
        assertTrue(log.contains("[SocketStats] Successfully registered lobby"));
        // Closes the lobby's link through its static getter; the timer in Socket4Bukkit sees the
        // closed client and connects again within 60 ticks, which until's ticking drives.
        Object link = lobby.getPluginManager().getPlugin("Socket4Bukkit").getClass().getMethod("getClient").invoke(null);
        link.getClass().getMethod("close").invoke(link);
        until(() -> Collections.frequency(log, "Successfully registered!") >= 2);
    }

    @Test
    void s2UpdateStoresTheAnswerThatItsPlaceholderShows() throws Exception {
        alice.chat("/socketstats update Alice proxy player_name");
        // The answer arrives asynchronously, so the wait polls the placeholder until it shows the
        // stored name.
        until(() -> "Alice".equals(PlaceholderAPI.setPlaceholders(alice, "%socket_proxy_player_name%")));
        assertEquals("Alice", stat("proxy.player_name"));
        alice.chat("/socketstats update Bob proxy player_name");
        alice.chat("/socketstats update Alice");
        alice.chat("/socketstats update Alice proxy nothing");
        until(() -> log.contains("Can't find nothing"));
        // Bob is unknown because he has not joined yet, and a bare update gets the usage line. An
        // unknown stat is still reported as requested; its failure shows only in the log.
        assertEquals(Arrays.asList("§bSuccessfully requested player_name", "§cUnknown player Bob", "/socketstats update <player> <server> <name>",
            "§bSuccessfully requested nothing"), alice.messages);
        Player bob = lobby.join("Bob");
        bob.chat("/socketstats update Alice proxy player_name");
        assertEquals("§cYou do not have permission", bob.messages.get(0));
    }

    @Test
    void s3TheProxyAnswersForItsPlayersAndForwardsBetweenServers() throws Exception {
        // Each proxy-side stat of Alice is requested in turn, and the wait ends on ping, the last
        // one.
        for (String name : new String[]{"uuid", "address", "forge", "host", "ping"}) alice.chat("/socketstats update Alice proxy player_" + name);
        until(() -> stat("proxy.player_ping") != null);
        assertEquals(Arrays.asList(alice.getUniqueId().toString(), "127.0.0.1", "no", "localhost", "0"), Arrays.asList(stat("proxy.player_uuid"),
            stat("proxy.player_address"), stat("proxy.player_forge"), stat("proxy.player_host"), stat("proxy.player_ping")));
        Survival survival = new Survival();
        survival.send("SocketStats", "cmd", "nothing", "from", "Survival", "to", "proxy");
        assertEquals("Can't find nothing", survival.read(1).get("error"));
        // Addressed as Survival, the request reaches the link that handshaked as survival, and the
        // answer is stored under survival.
        alice.chat("/socketstats update Alice Survival level");
        Map<?, ?> request = survival.read(1);
        assertEquals(Arrays.asList("request", "level", "lobby"), Arrays.asList(request.get("type"), request.get("cmd"), request.get("from")));
        survival.send("SocketStats", "type", "response", "cmd", "level", "player", "Alice", "value", "7", "from", "survival", "to", "lobby");
        until(() -> "7".equals(stat("survival.level")));
        alice.chat("/socketstats update Alice nowhere level");
        // With no server named nowhere, the proxy cannot route the request.
        until(() -> log.contains("Proxy: Could not dispatch"));
    }

    @Test
    void s4TheServerAnswersForItsPlayersOnlineThenFromWhatItSavedOnQuit() throws Exception {
        Survival survival = new Survival();
        String[] request = {"type", "request", "cmd", "test_level", "player", "Alice", "from", "survival", "to", "lobby"};
        survival.send("SocketStats", request);
        assertEquals("42", survival.read(1).get("value"));
        // After the quit, raising level does not change the answer: the lobby returns the 42 it
        // saved to stats.yml under here.
        lobby.quit(alice);
        level = "43";
        survival.send("SocketStats", request);
        assertEquals("42", survival.read(1).get("value"));
        assertEquals("42", stat("here.test_level"));
    }
}
