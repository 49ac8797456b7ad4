/* Stand-in for Factions' MFlag: a faction flag (off unless a faction sets it). */
package com.massivecraft.factions.entity;

public class MFlag {
    private static final MFlag friendlyFire = new MFlag();

    public static MFlag getFlagFriendlyire() { return friendlyFire; }
}
