/* Stand-in for Factions' MPlayer: one a player, found by his Player or UUID, in his faction. */
package com.massivecraft.factions.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.entity.Player;

public class MPlayer {
    private static final Map<UUID, MPlayer> players = new ConcurrentHashMap<>();
    private Faction faction = Faction.WILDERNESS;

    public static MPlayer get(Object id) {
        return players.computeIfAbsent(id instanceof Player ? ((Player) id).getUniqueId() : (UUID) id, k -> new MPlayer());
    }

    public Faction getFaction() { return faction; }

    public void setFaction(Faction faction) { this.faction = faction; }
}
