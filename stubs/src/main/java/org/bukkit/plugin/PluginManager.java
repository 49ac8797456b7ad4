/*
 * Stand-in for Bukkit's PluginManager: handlers run by priority, those with ignoreCancelled skip cancelled events,
 * and a handler's failure is logged without stopping the others, as on Bukkit.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.event.*;

public class PluginManager {
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private static class Handler {
        final Class<?> type;
        final Listener listener;
        final EventPriority priority;
        final EventExecutor executor;
        final Plugin plugin;
        final boolean ignoreCancelled;

        Handler(Class<?> type, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
            this.type = type;
            this.listener = listener;
            this.priority = priority;
            this.executor = executor;
            this.plugin = plugin;
            this.ignoreCancelled = ignoreCancelled;
        }
    }

    public void addPlugin(Plugin plugin) { plugins.add(plugin); }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getDescription().getName().equals(name)).findFirst().orElse(null);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned; Bukkit also takes the listener class's own non-public
        // methods and skips any whose parameter is not an Event.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            add(new Handler(method.getParameterTypes()[0], listener, handler.priority(), (l, e) -> {
                try {
                    method.invoke(l, e);
                } catch (InvocationTargetException ex) {
                    throw (Exception) (ex.getCause() instanceof Exception ? ex.getCause() : ex);
                }
            }, plugin, handler.ignoreCancelled()));
        }
    }

    public void registerEvent(Class<? extends Event> type, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        add(new Handler(type, listener, priority, executor, plugin, false));
    }

    private synchronized void add(Handler handler) {
        handlers.add(handler);
        handlers.sort(Comparator.comparing(h -> h.priority));
    }

    public void callEvent(Event event) {
        for (Handler h : handlers) {
            // Matching by instance lets a handler for a parent type, even Event, see every
            // subtype; Bukkit ties each handler to the handler list its event class names.
            if (!h.type.isInstance(event)) continue;
            if (h.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                h.executor.execute(h.listener, event);
            } catch (Throwable t) {
                Bukkit.getServer().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                    + (h.plugin == null ? "?" : h.plugin.getDescription().getName()), t);
            }
        }
    }
}
