// Stand-in for Bukkit's Container state: an inventory and a lock.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface Container extends BlockState {
    Inventory getInventory();
    String getLock();
    void setLock(String lock);
}
