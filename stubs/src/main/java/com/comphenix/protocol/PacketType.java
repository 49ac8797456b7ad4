/* Stand-in for ProtocolLib's PacketType: the packet types used here. */
package com.comphenix.protocol;

/**
 * Only a name here; ProtocolLib's PacketType also knows its protocol and sender.
 */
public class PacketType {
    private final String name;

    private PacketType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }

    public static class Play {
        public static class Server {
            public static final PacketType ENTITY_STATUS = new PacketType("ENTITY_STATUS");
            public static final PacketType NAMED_SOUND_EFFECT = new PacketType("NAMED_SOUND_EFFECT");
            public static final PacketType WORLD_EVENT = new PacketType("WORLD_EVENT");
        }

        public static class Client {
            public static final PacketType STEER_VEHICLE = new PacketType("STEER_VEHICLE");
        }
    }
}
