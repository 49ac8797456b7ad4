/*
 * Stand-in for ProtocolLib's MinecraftReflection: hands out the classes that stand in for the server internals,
 * the Bukkit stand-in's entities for CraftBukkit's ("entity.CraftEnderDragon" is org.bukkit.entity.EnderDragon).
 */
package com.comphenix.protocol.utility;

import org.bukkit.entity.Entity;
import stubs.nms.MinecraftServer;
import stubs.nms.NmsEntity;

public class MinecraftReflection {
    public static Class<?> getMinecraftServerClass() { return MinecraftServer.class; }

    public static Class<?> getCraftEntityClass() { return Entity.class; }

    public static Class<?> getEntityClass() { return NmsEntity.class; }

    public static Class<?> getMinecraftClass(String name) { return load("stubs.nms." + name); }

    public static Class<?> getCraftBukkitClass(String name) { return load("org.bukkit." + name.replace("Craft", "")); }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Cannot find " + name, e);
        }
    }
}
