/* Stand-in for Bukkit's Command: a name, its current aliases and its usage text. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Bukkit's abstract Command, this one has no execute method and no description.
 */
public class Command {
    private final String name;
    private final String usage;
    private List<String> aliases;

    public Command(String name, String usage, List<String> aliases) {
        this.name = name;
        this.usage = usage;
        this.aliases = new ArrayList<>(aliases);
    }

    public String getName() { return name; }

    public String getUsage() { return usage; }

    public List<String> getAliases() { return aliases; }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }
}
