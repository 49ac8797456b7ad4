/* Stand-in for ProtocolLib's PacketAdapter: a listener on some packet types. */
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import java.util.Arrays;
import java.util.List;
import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter {
    private final List<PacketType> types;

    /**
     * The plugin is dropped here, while ProtocolLib's PacketAdapter keeps it.
     */
    public PacketAdapter(Plugin plugin, PacketType... types) {
        this.types = Arrays.asList(types);
    }

    public List<PacketType> getTypes() { return types; }

    public void onPacketSending(PacketEvent event) {}

    public void onPacketReceiving(PacketEvent event) {}
}
