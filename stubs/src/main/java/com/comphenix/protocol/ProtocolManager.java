/* Stand-in for ProtocolLib's ProtocolManager: a packet sent to a player passes the sending listeners, then reaches him unless one cancels it. */
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.entity.Player;

public class ProtocolManager {
    private final List<PacketAdapter> listeners = new CopyOnWriteArrayList<>();

    public void addPacketListener(PacketAdapter listener) { listeners.add(listener); }

    public void sendServerPacket(Player player, PacketContainer packet) {
        PacketEvent event = new PacketEvent(packet);
        for (PacketAdapter listener : listeners)
            if (listener.getTypes().contains(packet.getType())) listener.onPacketSending(event);
        if (!event.isCancelled()) player.packets.add(packet);
    }
}
