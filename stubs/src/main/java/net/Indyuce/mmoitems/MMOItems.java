/* Stand-in for MMOItems: getNMS().getTags gives the tags an item carries (an MMOItem has MMOITEMS_ITEM_TYPE; no item has none). */
package net.Indyuce.mmoitems;

import java.util.HashSet;
import java.util.Set;
import org.bukkit.inventory.ItemStack;

public class MMOItems {
    private static final NMSHandler nms = new NMSHandler();

    public static NMSHandler getNMS() { return nms; }

    public static class NMSHandler {
        public Set<String> getTags(ItemStack item) { return item == null ? new HashSet<>() : new HashSet<>(item.tags.keySet()); }
    }
}
