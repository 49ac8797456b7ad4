/*
 * Stand-in for the Bukkit server, the host: worlds, players, plug-ins loaded from plugin.yml, their commands,
 * a scheduler advanced by tick() and a services manager holding an in-memory economy. Not the real server.
 */
package org.bukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.Level;
import java.util.logging.Logger;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginClassLoader;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import stubs.MemoryEconomy;

public class Server {
    private final Logger logger = Logger.getLogger("Server");
    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, OfflinePlayer> offline = new LinkedHashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final List<PluginCommand> commands = new ArrayList<>();
    private final List<PluginClassLoader> loaders = new ArrayList<>();
    private boolean allowFlight;

    /** A server whose plug-ins keep their data in folder/plugins, with an overworld, a nether and an end. */
    public Server(File folder) {
        pluginsFolder = new File(folder, "plugins");
        pluginsFolder.mkdirs();
        worlds.add(new World("world", World.Environment.NORMAL));
        worlds.add(new World("world_nether", World.Environment.NETHER));
        worlds.add(new World("world_the_end", World.Environment.THE_END));
        // An economy is present from the start here; on Bukkit one exists only when a plug-in
        // registers it.
        servicesManager.register(Economy.class, new MemoryEconomy());
        Bukkit.setServer(this);
    }

    /** Loads the plug-in in a jar or a classes folder as Bukkit does, from its plugin.yml, then enables it. */
    public JavaPlugin load(File file) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(file, loaders);
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(
            new InputStreamReader(loader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8));
        PluginDescriptionFile description = new PluginDescriptionFile(yml);
        // Bukkit calls onLoad and orders plug-ins by their dependencies first; here neither
        // happens, and the plug-in is enabled at once.
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()), loader);
        ConfigurationSection section = yml.getConfigurationSection("commands");
        if (section != null) for (String name : section.getKeys(false))
            commands.add(new PluginCommand(name, plugin, section.getConfigurationSection(name)));
        pluginManager.addPlugin(plugin);
        logger.info("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.onEnable();
        return plugin;
    }

    /** A player joins: online with every permission he is given, in the overworld's spawn. */
    public Player join(String name) {
        // The offline-mode UUID derived from the name; an online-mode Bukkit server would use the
        // account's id.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(name, id, worlds.get(0).getSpawnLocation());
        worlds.get(0).add(player);
        online.put(id, player);
        offline.put(id, player);
        // Only the join event fires here; Bukkit fires login events before it.
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
        player.getWorld().remove(player);
    }

    /**
     * Only the scheduler advances; worlds and entities do not tick here.
     */
    public void tick() { scheduler.tick(); }

    public void tick(int ticks) { for (int i = 0; i < ticks; i++) tick(); }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        String label = words[0].toLowerCase();
        PluginCommand command = commands.stream().filter(c -> c.getName().equals(label) || c.getAliases().contains(label))
            .findFirst().orElse(null);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            if (!command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length)))
                for (String usage : command.getUsage().replace("<command>", label).split("\n")) sender.sendMessage(usage);
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", e);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * The owner is dropped here, while Bukkit's inventory keeps it as its holder.
     */
    public Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inventory(size, title); }

    public Player getPlayer(UUID id) { return online.get(id); }

    /**
     * Full names only, ignoring case; Bukkit's getPlayer also matches the start of a name.
     */
    public Player getPlayer(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) { return offline.get(id); }

    /** A player who never came is still an offline player of that name, as on Bukkit. */
    public OfflinePlayer getOfflinePlayer(String name) {
        return offline.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElseGet(() -> new OfflinePlayer() {
            private final UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            public String getName() { return name; }
            public UUID getUniqueId() { return id; }
        });
    }

    public OfflinePlayer[] getOfflinePlayers() { return offline.values().toArray(new OfflinePlayer[0]); }

    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }

    /**
     * The live list is returned, so a caller's changes reach the server; Bukkit returns a copy.
     */
    public List<World> getWorlds() { return worlds; }

    public World getWorld(String name) { return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null); }

    public Entity getEntity(UUID id) {
        return worlds.stream().flatMap(w -> w.getEntities().stream()).filter(e -> e.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public boolean getAllowFlight() { return allowFlight; }

    public void setAllowFlight(boolean allow) { allowFlight = allow; }

    public Logger getLogger() { return logger; }

    public ConsoleCommandSender getConsoleSender() { return console; }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public ServicesManager getServicesManager() { return servicesManager; }
}
