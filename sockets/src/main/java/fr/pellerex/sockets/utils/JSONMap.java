package fr.pellerex.sockets.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values by key, built from key, value pairs, written as one JSON object; null values are kept.
 */
public class JSONMap extends LinkedHashMap<String, Object> {
    private static final Gson gson = new GsonBuilder().serializeNulls().create();

    public JSONMap(Object... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) put(String.valueOf(pairs[i]), pairs[i + 1]);
    }

    public String toJSON() {
        return gson.toJson(this);
    }

    public static JSONMap fromJSON(String json) {
        return of(gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType()));
    }

    @SuppressWarnings("unchecked")
    public static JSONMap of(Object map) {
        JSONMap copy = new JSONMap();
        if (map instanceof Map) copy.putAll((Map<String, Object>) map);
        return copy;
    }

    /** The value as a string, or null. */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
