/* Stand-in for Bukkit's PluginDescriptionFile: what a plugin.yml names. */
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.configuration.ConfigurationSection;

public class PluginDescriptionFile {
    private final String name, version, main;
    private final List<String> authors = new ArrayList<>();

    public PluginDescriptionFile(ConfigurationSection yml) {
        // Missing keys leave null here; Bukkit refuses a plugin.yml lacking name, version or main.
        name = yml.getString("name");
        version = yml.getString("version");
        main = yml.getString("main");
        if (yml.getString("author") != null) authors.add(yml.getString("author"));
        authors.addAll(yml.getStringList("authors"));
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public List<String> getAuthors() { return authors; }
}
