// Stand-in for Vault's permission service (net.milkbowl.vault), which no registry serves:
// the members the parts call; standin.VaultProvider is the provider the stand-in server registers.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission {
    public abstract boolean playerInGroup(String world, String player, String group);

    public abstract boolean playerAddGroup(String world, String player, String group);

    public abstract boolean playerRemoveGroup(String world, String player, String group);

    public abstract String getPrimaryGroup(String world, String player);

    public abstract String[] getPlayerGroups(String world, String player);

    public abstract String[] getGroups();

    /**
     * These Player overloads pass null as the world, whereas Vault's own use the player's current
     * world.
     */
    public boolean playerInGroup(Player player, String group) {
        return playerInGroup(null, player.getName(), group);
    }

    public boolean playerAddGroup(Player player, String group) {
        return playerAddGroup(null, player.getName(), group);
    }

    public boolean playerRemoveGroup(Player player, String group) {
        return playerRemoveGroup(null, player.getName(), group);
    }

    public String getPrimaryGroup(Player player) {
        return getPrimaryGroup(null, player.getName());
    }
}
