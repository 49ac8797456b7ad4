/* Stand-in for ProtocolLib's StructureModifier: the fields of one kind in a packet, by index (null when unset). */
package com.comphenix.protocol.reflect;

import java.util.HashMap;
import java.util.Map;

public class StructureModifier<T> {
    private final Map<Integer, T> values = new HashMap<>();

    public T read(int index) { return values.get(index); }

    public StructureModifier<T> write(int index, T value) {
        values.put(index, value);
        return this;
    }
}
