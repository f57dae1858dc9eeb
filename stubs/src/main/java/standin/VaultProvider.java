// Stand-in for the permission and economy plug-ins that Vault fronts: player groups and balances
// kept in memory, each change printed to the console. The permission plug-in here is GroupManager:
// its console command manuadd is carried out, its subgroup commands (manuaddsub, manudelsub) show as
// printed console commands.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

public class VaultProvider extends Permission implements Economy {
    private final StandInServer server;
    private final Map<String, List<String>> groups = new HashMap<>();
    private final Map<String, Double> balances = new HashMap<>();
    private final Set<String> known = new LinkedHashSet<>();

    VaultProvider(StandInServer server) {
        this.server = server;
    }

    private synchronized List<String> groupsOf(String player) {
        return groups.computeIfAbsent(player.toLowerCase(), key -> new ArrayList<>());
    }

    @Override
    public synchronized boolean playerInGroup(String world, String player, String group) {
        return groupsOf(player).stream().anyMatch(group::equalsIgnoreCase);
    }

    @Override
    public synchronized boolean playerAddGroup(String world, String player, String group) {
        if (playerInGroup(world, player, group)) {
            return false;
        }
        groupsOf(player).add(group);
        known.add(group);
        server.print("[Vault] " + player + " added to group " + group);
        return true;
    }

    @Override
    public synchronized boolean playerRemoveGroup(String world, String player, String group) {
        if (!groupsOf(player).removeIf(group::equalsIgnoreCase)) {
            return false;
        }
        server.print("[Vault] " + player + " removed from group " + group);
        return true;
    }

    /** The group added last, or "default" for a player in no group. */
    @Override
    public synchronized String getPrimaryGroup(String world, String player) {
        List<String> list = groupsOf(player);
        return list.isEmpty() ? "default" : list.get(list.size() - 1);
    }

    @Override
    public synchronized String[] getPlayerGroups(String world, String player) {
        return groupsOf(player).toArray(new String[0]);
    }

    /** Every group that a player has been in. */
    @Override
    public synchronized String[] getGroups() {
        return known.toArray(new String[0]);
    }

    /** GroupManager's manuadd: that group becomes the player's group. */
    synchronized void manuadd(String player, String group) {
        for (String old : getPlayerGroups(null, player)) {
            playerRemoveGroup(null, player, old);
        }
        playerAddGroup(null, player, group);
    }

    void setBalance(String player, double amount) {
        balances.put(player.toLowerCase(), amount);
        server.print("[Vault] " + player + " has " + amount);
    }

    @Override
    public synchronized double getBalance(String player) {
        return balances.getOrDefault(player.toLowerCase(), 0.0);
    }

    @Override
    public synchronized boolean depositPlayer(String player, double amount) {
        setBalance(player, getBalance(player) + amount);
        return true;
    }

    @Override
    public synchronized boolean withdrawPlayer(String player, double amount) {
        if (getBalance(player) < amount) {
            return false;
        }
        setBalance(player, getBalance(player) - amount);
        return true;
    }
}
