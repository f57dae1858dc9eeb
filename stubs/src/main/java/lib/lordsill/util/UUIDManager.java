// Replacement for LordLib's UUIDManager (lib.lordsill.util), which no registry serves: players'
// UUIDs through the server, which knows every player who has been on it since its start, online or not.
package lib.lordsill.util;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class UUIDManager {
    /** The UUID of a player who has been on the server, else null. */
    public static String getUUIDByPlayername(String name) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(name);
        return player.hasPlayedBefore() ? player.getUniqueId().toString() : null;
    }

    /** The name of the player with that UUID, else (a player the server has not seen since its start) the UUID. */
    public static String getPlayernameByUUID(String uuid) {
        OfflinePlayer player = Bukkit.getServer().getOfflinePlayer(UUID.fromString(uuid));
        return player == null ? uuid : player.getName();
    }
}
