/* Stand-in for Bukkit's legacy MaterialData: a block's data byte. */
package org.bukkit.material;

public class MaterialData {
    private final byte data;

    public MaterialData(byte data) {
        this.data = data;
    }

    public byte getData() { return data; }
}
