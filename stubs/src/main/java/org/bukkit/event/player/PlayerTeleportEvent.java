/* Stand-in for Bukkit's PlayerTeleportEvent, here only for its causes. */
package org.bukkit.event.player;

public class PlayerTeleportEvent {
    public enum TeleportCause { PLUGIN, COMMAND, NETHER_PORTAL, END_PORTAL }
}
