/* Stand-in for Bukkit's PluginCommand: a command of a plugin.yml, run by its plug-in's executor. */
package org.bukkit.command;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin plugin, ConfigurationSection yml) {
        super(name, yml == null ? "/" + name : yml.getString("usage", "/" + name), yml == null ? new java.util.ArrayList<>() : yml.getStringList("aliases"));
        this.plugin = plugin;
    }

    public Plugin getPlugin() { return plugin; }

    public CommandExecutor getExecutor() { return executor; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // With no executor this returns false, while Bukkit falls back to the plug-in itself and
        // sends the usage when the executor returns false.
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
