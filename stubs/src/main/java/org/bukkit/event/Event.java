/* Stand-in for Bukkit's Event: handlers are found by the event's class, so no HandlerList is needed here. */
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
