/* Stand-in for Vault's Economy service. */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    double getBalance(OfflinePlayer player);
    boolean withdrawPlayer(OfflinePlayer player, double amount);
}
