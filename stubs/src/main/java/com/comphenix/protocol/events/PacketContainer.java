/* Stand-in for ProtocolLib's PacketContainer: a packet's fields by kind; the container is its own handle. */
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import org.bukkit.Sound;

public class PacketContainer {
    private final PacketType type;
    private final StructureModifier<Integer> integers = new StructureModifier<>();
    private final StructureModifier<Byte> bytes = new StructureModifier<>();
    private final StructureModifier<Sound> soundEffects = new StructureModifier<>();

    public PacketContainer(PacketType type) { this.type = type; }

    public PacketType getType() { return type; }
    public StructureModifier<Integer> getIntegers() { return integers; }
    public StructureModifier<Byte> getBytes() { return bytes; }
    public StructureModifier<Sound> getSoundEffects() { return soundEffects; }
    /**
     * Returns the container itself, where ProtocolLib returns the wrapped Minecraft packet.
     */
    public Object getHandle() { return this; }
}
