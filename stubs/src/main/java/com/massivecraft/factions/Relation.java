/* Stand-in for FactionsUUID's Relation. */
package com.massivecraft.factions;

public enum Relation {
    MEMBER, ALLY, TRUCE, NEUTRAL, ENEMY;

    public boolean isAlly() { return this == ALLY; }
}
