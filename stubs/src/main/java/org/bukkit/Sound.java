/* Stand-in for Bukkit's Sound: the sounds that packets carry here. */
package org.bukkit;

public enum Sound { ENTITY_ENDERDRAGON_AMBIENT, ENTITY_ENDERDRAGON_GROWL }
