// Stand-in for a player on the Minecraft server: a name with its offline-mode UUID, online or not,
// the permissions granted at the console, and messages and rewards printed to the console with the
// player's name.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final Set<String> permissions = new HashSet<>();
    private boolean online;
    private boolean playedBefore;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    void setOnline(boolean online) {
        this.online = online;
        playedBefore |= online;
    }

    void grant(String node) {
        permissions.add(node.toLowerCase());
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean hasPermission(String node) {
        // Only nodes granted at the console count, and "*" grants every node; unlike Bukkit, op
        // status and plugin.yml defaults grant nothing here.
        return permissions.contains("*") || permissions.contains(node.toLowerCase());
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public void giveExp(int amount) {
        server.print("[Server] " + name + " gets " + amount + " xp");
    }

    @Override
    public void giveExpLevels(int amount) {
        server.print("[Server] " + name + " gets " + amount + " levels");
    }

    @Override
    public PlayerInventory getInventory() {
        // Adding items only prints each one; unlike a Bukkit inventory, nothing is kept.
        return items -> {
            for (ItemStack item : items) {
                server.print("[Server] " + name + " gets " + item.getAmount() + " " + item.getType());
            }
        };
    }
}
