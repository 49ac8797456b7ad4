/* Stand-in for Factions' Rel: relations from worst to best; allies and members are friends. */
package com.massivecraft.factions.entity;

public enum Rel {
    ENEMY, NEUTRAL, TRUCE, ALLY, MEMBER;

    public boolean isFriend() { return compareTo(ALLY) >= 0; }
}
