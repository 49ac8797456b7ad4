/* Stand-in for FactionsUUID's FPlayers: one FPlayer a player, online or not. */
package com.massivecraft.factions;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class FPlayers {
    private static final FPlayers instance = new FPlayers();
    private final Map<UUID, FPlayer> players = new ConcurrentHashMap<>();

    public static FPlayers getInstance() { return instance; }

    public FPlayer getByPlayer(Player player) { return getByOfflinePlayer(player); }

    /**
     * Kept only in memory here; FactionsUUID saves its players.
     */
    public FPlayer getByOfflinePlayer(OfflinePlayer player) { return players.computeIfAbsent(player.getUniqueId(), k -> new FPlayer()); }
}
