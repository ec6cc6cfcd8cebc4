// Stand-in for Bukkit's Inventory: 27 slots.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {
    private ItemStack[] contents = new ItemStack[27];

    public ItemStack[] getContents() { return contents.clone(); }
    public void setContents(ItemStack[] items) { contents = Arrays.copyOf(items, 27); }

    /** Puts the items into the first empty slot. */
    public void addItem(ItemStack item) {
        contents[Arrays.asList(contents).indexOf(null)] = item;
    }
}
