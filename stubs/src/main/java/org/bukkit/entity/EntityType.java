/* Stand-in for Bukkit's EntityType: the kinds of entity met here. */
package org.bukkit.entity;

public enum EntityType { PLAYER, ENDER_DRAGON, COMPLEX_PART, FIREBALL, DRAGON_FIREBALL, DROPPED_ITEM }
