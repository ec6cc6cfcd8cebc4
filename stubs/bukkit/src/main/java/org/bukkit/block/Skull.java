// Stand-in for Bukkit's Skull state.
package org.bukkit.block;

import org.bukkit.OfflinePlayer;

public interface Skull extends BlockState {
    OfflinePlayer getOwningPlayer();
    void setOwningPlayer(OfflinePlayer player);
}
