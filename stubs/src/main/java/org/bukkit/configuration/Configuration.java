/* Stand-in for Bukkit's Configuration: the root section of a tree of values. */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration extends ConfigurationSection {
    public Configuration() { this(new LinkedHashMap<>()); }

    protected Configuration(Map<String, Object> map) { super(map, ""); }
}
