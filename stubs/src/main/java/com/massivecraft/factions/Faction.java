/* Stand-in for FactionsUUID's Faction, held in memory: whether PvP is off in its land, and its relation wishes. */
package com.massivecraft.factions;

import java.util.HashMap;
import java.util.Map;

public class Faction {
    public static final Faction WILDERNESS = new Faction();

    private final Map<Faction, Relation> wishes = new HashMap<>();
    private boolean noPvP;

    public boolean noPvPInTerritory() { return noPvP; }

    public void setNoPvPInTerritory(boolean noPvP) { this.noPvP = noPvP; }

    public Relation getRelationWish(Faction other) { return other == this ? Relation.MEMBER : wishes.getOrDefault(other, Relation.NEUTRAL); }

    public void setRelationWish(Faction other, Relation relation) { wishes.put(other, relation); }
}
