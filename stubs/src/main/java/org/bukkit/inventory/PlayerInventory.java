// Stand-in for the Minecraft server's API (org.bukkit): a player's inventory.
package org.bukkit.inventory;

public interface PlayerInventory {
    void addItem(ItemStack... items);
}
