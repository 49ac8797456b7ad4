/* Stand-in for the server's internal MinecraftServer, which code reaches by reflection: maps onto the stand-in Server. */
package stubs.nms;

import org.bukkit.Bukkit;

public class MinecraftServer {
    public static MinecraftServer getServer() { return new MinecraftServer(); }

    public void setAllowFlight(boolean allow) { Bukkit.getServer().setAllowFlight(allow); }
}
