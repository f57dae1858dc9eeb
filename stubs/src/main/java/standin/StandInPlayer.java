// Stand-in for a player on the Minecraft server: a name, online or not, the permissions granted at
// the console, and messages printed to the console with the player's name.
package standin;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private boolean online;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    void setOnline(boolean online) {
        this.online = online;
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
    public boolean hasPermission(String node) {
        return permissions.contains("*") || permissions.contains(node.toLowerCase());
    }

    @Override
    public boolean isOnline() {
        return online;
    }
}
