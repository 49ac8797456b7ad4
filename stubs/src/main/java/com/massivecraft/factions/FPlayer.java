/* Stand-in for FactionsUUID's FPlayer: a player in his faction. */
package com.massivecraft.factions;

public class FPlayer {
    private Faction faction = Faction.WILDERNESS;

    public Faction getFaction() { return faction; }

    public void setFaction(Faction faction) { this.faction = faction; }
}
