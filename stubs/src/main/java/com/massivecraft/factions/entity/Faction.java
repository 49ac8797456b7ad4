/* Stand-in for Factions' Faction, held in memory: its flags and the relation it wishes with each other faction. */
package com.massivecraft.factions.entity;

import java.util.HashMap;
import java.util.Map;

public class Faction {
    /** Where every player starts: friendly fire on, so it protects nobody. */
    public static final Faction WILDERNESS = new Faction();
    static { WILDERNESS.setFlag(MFlag.getFlagFriendlyire(), true); }

    private final Map<MFlag, Boolean> flags = new HashMap<>();
    private final Map<Faction, Rel> wishes = new HashMap<>();

    public boolean getFlag(MFlag flag) { return flags.getOrDefault(flag, false); }

    public void setFlag(MFlag flag, boolean value) { flags.put(flag, value); }

    /** A faction's own members are MEMBER to it; a faction it wished nothing of is NEUTRAL. */
    public Rel getRelationWish(Faction other) { return other == this ? Rel.MEMBER : wishes.getOrDefault(other, Rel.NEUTRAL); }

    public void setRelationWish(Faction other, Rel rel) { wishes.put(other, rel); }
}
