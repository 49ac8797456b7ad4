/* Stand-in for PlaceholderAPI: each %id_params% in a text is answered by the hook of that id, or left as it is. */
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bukkit.entity.Player;

public class PlaceholderAPI {
    private static final Map<String, PlaceholderHook> hooks = new ConcurrentHashMap<>();
    private static final Pattern placeholder = Pattern.compile("%([^_%]+)_([^%]+)%");

    /**
     * Registering a second hook for the same id replaces the first and returns false here, whereas
     * PlaceholderAPI keeps the first hook.
     */
    public static boolean registerPlaceholderHook(String id, PlaceholderHook hook) { return hooks.put(id.toLowerCase(), hook) == null; }

    public static String setPlaceholders(Player player, String text) {
        Matcher m = placeholder.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            PlaceholderHook hook = hooks.get(m.group(1).toLowerCase());
            String value = hook == null ? null : hook.onPlaceholderRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }
}
