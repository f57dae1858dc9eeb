// Stand-in for Vault's permission service (net.milkbowl.vault), which no registry serves:
// the members the parts call; standin.VaultProvider is the provider the stand-in server registers.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission {
    public abstract boolean playerInGroup(Player player, String group);

    public abstract boolean playerAddGroup(Player player, String group);

    public abstract boolean playerRemoveGroup(Player player, String group);

    public abstract String getPrimaryGroup(Player player);
}
