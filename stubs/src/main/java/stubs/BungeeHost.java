/*
 * Stand-in for the BungeeCord proxy, the host: loads bungee.yml plug-ins from jars (a classes folder is packed
 * into one first) through bungeecord-api's own PluginManager, and holds the connected players. Not the real proxy.
 * Console start: main() takes plug-in jars, then connects a player for each line NAME read from standard input.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Logger;
import java.util.stream.Stream;
import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Many getters give null, an empty collection or a fixed value here, where the real proxy answers
 * from its state; the scheduler, console, config and server list are absent.
 */
public class BungeeHost extends ProxyServer {
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final File pluginsFolder;
    private final PluginManager pluginManager;
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();

    /** A proxy whose plug-ins live in folder/plugins; the first one made is ProxyServer's instance. */
    public BungeeHost(File folder) {
        pluginsFolder = new File(folder, "plugins");
        pluginsFolder.mkdirs();
        if (getInstance() == null) setInstance(this);
        pluginManager = new PluginManager(this);
    }

    /** Puts the plug-ins in the plugins folder, then detects, loads and enables them, once. */
    public void load(File... plugins) throws IOException {
        for (File plugin : plugins) {
            Path jar = pluginsFolder.toPath().resolve(plugin.isDirectory() ? "plugin" + plugin.hashCode() + ".jar" : plugin.getName());
            if (!plugin.isDirectory()) Files.copy(plugin.toPath(), jar, StandardCopyOption.REPLACE_EXISTING);
            else try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(plugin.toPath())) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    out.putNextEntry(new JarEntry(plugin.toPath().relativize(file).toString().replace('\\', '/')));
                    Files.copy(file, out);
                }
            }
        }
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    /** A player connects from this machine, on the host name localhost. */
    public ProxiedPlayer connect(String name) {
        Map<String, Object> values = new HashMap<>();
        values.put("getName", name);
        values.put("getDisplayName", name);
        values.put("getUniqueId", UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        values.put("getAddress", new InetSocketAddress(InetAddress.getLoopbackAddress().getHostAddress(), 50000 + players.size()));
        values.put("getVirtualHost", InetSocketAddress.createUnresolved("localhost", 25577));
        values.put("getPendingConnection", fake(PendingConnection.class, values));
        // Players join without events; the real proxy fires its login events, ending with
        // PostLoginEvent.
        ProxiedPlayer player = fake(ProxiedPlayer.class, values);
        players.put(name.toLowerCase(), player);
        logger.info(name + " has connected");
        return player;
    }

    /** An object of the interface answering its getters from values, false, 0 or null otherwise. */
    private static <T> T fake(Class<T> type, Map<String, Object> values) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return type.getSimpleName() + values.get("getName");
            }
            if (values.containsKey(method.getName())) return values.get(method.getName());
            Class<?> r = method.getReturnType();
            // Calls the fake has no value for, such as sendMessage, do nothing here.
            return r == boolean.class ? false : r == int.class ? (Object) 0 : null;
        }));
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s [%3$s] %5$s%6$s%n");
        BungeeHost proxy = new BungeeHost(new File("."));
        proxy.load(Arrays.stream(args).map(File::new).toArray(File[]::new));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) if (!line.trim().isEmpty()) proxy.connect(line.trim());
        Thread.sleep(1000);
        System.exit(0);
    }

    public String getName() { return "BungeeCord"; }
    public String getVersion() { return "stand-in"; }
    /**
     * Returns the key unchanged; the real proxy looks it up in its message bundle and formats the
     * args.
     */
    public String getTranslation(String name, Object... args) { return name; }
    public Logger getLogger() { return logger; }
    public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
    public ProxiedPlayer getPlayer(String name) { return players.get(name.toLowerCase()); }
    public ProxiedPlayer getPlayer(UUID id) { return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }
    public Map<String, ServerInfo> getServers() { return new HashMap<>(); }
    public ServerInfo getServerInfo(String name) { return null; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ConfigurationAdapter getConfigurationAdapter() { return null; }
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {}
    public ReconnectHandler getReconnectHandler() { return null; }
    public void setReconnectHandler(ReconnectHandler handler) {}
    /** Disables every plug-in, as the proxy does when it stops. */
    public void stop() { pluginManager.getPlugins().forEach(net.md_5.bungee.api.plugin.Plugin::onDisable); }
    public void stop(String reason) { stop(); }
    public void registerChannel(String channel) {}
    public void unregisterChannel(String channel) {}
    public Collection<String> getChannels() { return new ArrayList<>(); }
    public String getGameVersion() { return "1.16"; }
    public int getProtocolVersion() { return 0; }
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    public CommandSender getConsole() { return null; }
    public File getPluginsFolder() { return pluginsFolder; }
    public TaskScheduler getScheduler() { return null; }
    public int getOnlineCount() { return players.size(); }
    /**
     * Broadcasts only reach the log here; the real proxy also sends them to every player.
     */
    public void broadcast(String message) { logger.info(message); }
    public void broadcast(BaseComponent... message) { logger.info(BaseComponent.toPlainText(message)); }
    public void broadcast(BaseComponent message) { logger.info(message.toPlainText()); }
    public Collection<String> getDisabledCommands() { return new ArrayList<>(); }
    public ProxyConfig getConfig() { return null; }
    /**
     * Always empty here; the real proxy returns players whose name starts with the text.
     */
    public Collection<ProxiedPlayer> matchPlayer(String name) { return new ArrayList<>(); }
    public Title createTitle() { return null; }
}
