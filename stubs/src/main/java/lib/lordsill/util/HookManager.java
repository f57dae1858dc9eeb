// Replacement for LordLib's HookManager (lib.lordsill.util), which no registry serves: groups and
// money of players through the server's Vault services; players are given by UUID (groups) or by
// name (money).
package lib.lordsill.util;

import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.java.JavaPlugin;

public class HookManager {
    private final Permission permission;
    private final Economy economy;

    public HookManager(JavaPlugin plugin, boolean permissions, boolean economy) {
        this.permission = plugin.getServer().getServicesManager().getRegistration(Permission.class).getProvider();
        this.economy = plugin.getServer().getServicesManager().getRegistration(Economy.class).getProvider();
    }

    /** Vault is the only way this replacement reaches the permission and economy plug-ins. */
    public void forceVault() {
    }

    public List<String> getGroupList() {
        return Arrays.asList(permission.getGroups());
    }

    public String getGroup(String uuid) {
        return permission.getPrimaryGroup(null, UUIDManager.getPlayernameByUUID(uuid));
    }

    /** Makes the group the player's only group. */
    public void setGroup(String uuid, String group) {
        String name = UUIDManager.getPlayernameByUUID(uuid);
        for (String old : permission.getPlayerGroups(null, name)) {
            permission.playerRemoveGroup(null, name, old);
        }
        permission.playerAddGroup(null, name, group);
    }

    public void addGroup(String uuid, String group) {
        permission.playerAddGroup(null, UUIDManager.getPlayernameByUUID(uuid), group);
    }

    public void removeGroup(String uuid, String group) {
        permission.playerRemoveGroup(null, UUIDManager.getPlayernameByUUID(uuid), group);
    }

    public boolean hasMoney(String player, double amount) {
        return economy.getBalance(player) >= amount;
    }

    public void addMoney(String player, double amount) {
        economy.depositPlayer(player, amount);
    }

    public void removeMoney(String player, double amount) {
        economy.withdrawPlayer(player, amount);
    }
}
