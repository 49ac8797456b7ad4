/* Stand-in for Bukkit's console sender: every permission; what it is told goes to the log and is kept in messages. */
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {
    public final List<String> messages = new CopyOnWriteArrayList<>();

    public void sendMessage(String message) {
        messages.add(message);
        Bukkit.getServer().getLogger().info(message);
    }

    public boolean hasPermission(String permission) { return true; }

    public String getName() { return "CONSOLE"; }
}
