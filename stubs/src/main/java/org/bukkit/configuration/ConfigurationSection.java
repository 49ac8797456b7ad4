/* Stand-in for Bukkit's ConfigurationSection: a live view on one map of its root's tree, paths joined by dots. */
package org.bukkit.configuration;

import java.util.*;
import java.util.stream.Collectors;

public class ConfigurationSection {
    protected final Map<String, Object> map;
    private final String name;

    public ConfigurationSection(Map<String, Object> map, String name) {
        this.map = map;
        this.name = name;
    }

    public String getName() { return name; }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof Map)
                new ConfigurationSection(node(value), key).getKeys(true).forEach(k -> keys.add(key + "." + k));
        });
        return keys;
    }

    public Object get(String path) { return get(path, null); }

    public Object get(String path, Object def) {
        Object at = map;
        for (String key : path.split("\\.")) {
            if (!(at instanceof Map)) return def;
            at = node(at).get(key);
        }
        // A nested section comes back as its raw Map here, where Bukkit returns a
        // ConfigurationSection.
        return at == null ? def : at;
    }

    /** Creates the sections on the way; null removes the value. */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> at = map;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = at.get(keys[i]);
            if (!(next instanceof Map)) at.put(keys[i], next = new LinkedHashMap<String, Object>());
            at = node(next);
        }
        if (value == null) at.remove(keys[keys.length - 1]);
        else at.put(keys[keys.length - 1], value instanceof ConfigurationSection ? ((ConfigurationSection) value).map : value);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new ConfigurationSection(node(value), path.substring(path.lastIndexOf('.') + 1)) : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path) { return (int) getDouble(path, 0); }

    public long getLong(String path) { return getLong(path, 0); }

    public long getLong(String path, long def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public double getDouble(String path) { return getDouble(path, 0); }

    public double getDouble(String path, double def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public boolean getBoolean(String path) { return getBoolean(path, false); }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    /** Empty when the path holds no list. */
    public List<String> getStringList(String path) {
        Object value = get(path);
        if (!(value instanceof List)) return new ArrayList<>();
        return ((List<?>) value).stream().filter(Objects::nonNull).map(Object::toString).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> node(Object map) { return (Map<String, Object>) map; }
}
