package de.cysavik.playervip;

import de.cysavik.playervip.types.VIPReward;
import de.cysavik.playervip.types.VIPSetType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import lib.lordsill.util.UUIDManager;
import lib.lordsill.util.UtilManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Static helpers around three tables. PlayerVIP has one row per player and group, with Expire in
 * epoch milliseconds, the ResetGroup to restore and the setType id. PlayerVIP_Codes holds the
 * saved codes, and PlayerVIP_Sync records group actions for other servers. SQL errors are printed
 * and, when the logger is enabled, logged and reported. Callers then get an empty list, an empty
 * map, null, 0 or false.
 */
public class PlayerVIPManager {

    /**
     * One SecureRandom serves every generateKey call. SecureRandom is thread-safe, so concurrent
     * callers may share it.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * On MySQL, backslashes are doubled first, because MySQL's default mode treats a backslash in
     * a string literal as an escape character. SQLite keeps backslashes literally, so only quotes
     * are doubled there. A null value stays null, and string concatenation then writes the text
     * null between the quotes.
     */
    private static String escape(String value) {
        if (value == null) {
            return null;
        }
        if (PlayerVIPConfiguration.db.MYSQL) {
            value = value.replace("\\", "\\\\");
        }
        return value.replace("'", "''");
    }

    /**
     * Checks if a VIP rank expired for any online player.
     */
    public static void checkVIP() {
        // Checks online players only. Use checkVIP(2) to sweep every stored entry.
        PlayerVIPManager.checkVIP(1);
    }

    /**
     * Checks for expired VIP ranks.
     *
     * @param checkType 1=All online players, 2=All database entries
     */
    public static void checkVIP(int checkType) {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_CHECK VIP: " + checkType);
        }

        // Values other than 1 or 2 only write the log line and do nothing else.
        if (checkType == 1) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                try {
                    // Each row of the player, one for each of his groups, is checked.
                    ResultSet result = PlayerVIPConfiguration.db.query("SELECT id, Expire FROM PlayerVIP WHERE Player='" + p.getUniqueId().toString() + "';");

                    while (result.next()) {
                        long expire = result.getLong("Expire");
                        int id = result.getInt("id");

                        // Expire is an epoch-millisecond timestamp. The strict comparison keeps an
                        // entry expiring at exactly this millisecond until the next check. Purged
                        // entries (Expire=0) are always reset here.
                        if (System.currentTimeMillis() > expire) {
                            PlayerVIPManager.resetPlayer(id);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();

                    if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                        PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                        PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                        PlayerVIPConfiguration.logger.writeToFile();

                        PlayerVIPConfiguration.logger.uploadErrorReport();
                    }
                }
            }
        }

        if (checkType == 2) {
            try {
                // The expiry test runs in SQL with the same strict comparison. This covers offline
                // players too, unlike checkType 1.
                ResultSet result = PlayerVIPConfiguration.db.query("SELECT id, Player FROM PlayerVIP WHERE Expire<" + System.currentTimeMillis() + ";");

                while (result.next()) {
                    PlayerVIPManager.resetPlayer(result.getInt("id"));
                }
            } catch (SQLException e) {
                e.printStackTrace();

                if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                    PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                    PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                    PlayerVIPConfiguration.logger.writeToFile();

                    PlayerVIPConfiguration.logger.uploadErrorReport();
                }
            }
        }
    }


    /**
     * Checks if a player has an expired VIP rank.
     *
     * @param uuid Target player to check
     */
    public static void checkVIP(String uuid) {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_CHECK VIP: " + uuid);
        }

        try {
            ResultSet result = PlayerVIPConfiguration.db.query("SELECT id, Expire FROM PlayerVIP WHERE Player='" + escape(uuid) + "';");

            while (result.next()) {
                long expire = result.getLong("Expire");
                int id = result.getInt("id");

                if (System.currentTimeMillis() > expire) {
                    PlayerVIPManager.resetPlayer(id);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }
    }

    /**
     * Checks if a player has an expired VIP rank.
     *
     * @param uuid Target player to check
     */
    public static void checkVIP(UUID uuid) {
        PlayerVIPManager.checkVIP(uuid.toString());
    }

    /**
     * Sets a VIP rank for a specific time.
     *
     * @param uuid      Targets Minecraft UUID - Mojang API
     * @param groupname Targets rank name
     * @param duration  Duration in seconds
     * @param setType   SET or ADD
     */
    public static void setVIP(String uuid, String groupname, long duration, VIPSetType setType) {
        // When no code is given, the literal text UNKNOWN is stored as the code.
        PlayerVIPManager.setVIP(uuid, groupname, duration, "UNKNOWN", setType);
    }

    /**
     * Sets a VIP rank for a specific time.
     *
     * @param uuid      Targets Minecraft UUID - Mojang API
     * @param groupname Targets rank name
     * @param duration  Duration in seconds
     * @param setType   SET or ADD
     */
    public static void setVIP(UUID uuid, String groupname, long duration, VIPSetType setType) {
        PlayerVIPManager.setVIP(uuid.toString(), groupname, duration, "UNKNOWN", setType);
    }

    /**
     * Sets a VIP rank for a specific time.
     *
     * @param uuid      Targets Minecraft UUID - Mojang API
     * @param groupname Targets rank name
     * @param duration  Duration in seconds
     * @param code      Given code/key for database entry - can be useful to restore entries
     * @param setType   SET or ADD
     */
    public static void setVIP(UUID uuid, String groupname, long duration, String code, VIPSetType setType) {
        PlayerVIPManager.setVIP(uuid.toString(), groupname, duration, code, setType);
    }

    /**
     * Sets a VIP rank for a specific time.
     *
     * @param uuid      Targets Minecraft UUID - Mojang API
     * @param groupname Targets rank name
     * @param duration  Duration in seconds
     * @param code      Given code/key for database entry - can be useful to restore entries
     * @param setType   SET or ADD
     */
    public static void setVIP(String uuid, String groupname, long duration, String code, VIPSetType setType) {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_SETVIP: (" + uuid + ", " + groupname + ", " + duration + ", " + code + ", " + setType + ")");
        }

        try {
            // An existing row for the same player and group is extended from its stored Expire,
            // not from now. For example, a stored Expire plus a duration of 3600 seconds adds
            // 3,600,000 ms. If that row has already passed its Expire but has not been reset yet,
            // the new value can still lie in the past. In that branch setType is ignored, no group
            // is changed and no sync row is written.
            ResultSet result = PlayerVIPConfiguration.db.query("SELECT id, Expire FROM PlayerVIP WHERE Player='" + escape(uuid) + "' AND `Group`='" + escape(groupname) + "';");

            if (result.next()) {
                PlayerVIPManager.setExpire(result.getInt("id"), result.getLong("Expire") + (duration * 1000));
            } else {
                // The current group is read before any group change below, so ResetGroup records
                // the group held before the VIP group. resetPlayer later restores it for SET
                // entries. Moving this after setGroup would store the VIP group instead.
                String currentGroup = PlayerVIPConfiguration.hook.getGroup(uuid);

                // Duration is in seconds and Expire in epoch milliseconds. A duration of 86400
                // gives now + 86,400,000 ms, one day later.
                long expire = System.currentTimeMillis() + (duration * 1000);

                String sql = "INSERT INTO PlayerVIP(Player, Expire, `Code`, `Group`, ResetGroup, setType) VALUES(";
                sql += "'" + escape(uuid) + "', ";
                sql += "'" + expire + "', ";
                sql += "'" + escape(code) + "', ";
                sql += "'" + escape(groupname) + "', ";
                sql += "'" + escape(currentGroup) + "', ";
                // setType is stored as its numeric id. resetPlayer compares the stored value with
                // VIPSetType.SET.getTypeID() to choose between restoring ResetGroup and removing
                // the VIP group.
                sql += setType.getTypeID() + ");";

                PlayerVIPConfiguration.db.query(sql);

                if (setType == VIPSetType.SET) {
                    if (PlayerVIPConfiguration.Hook_UsePermissionEconomyHook == true) {

                        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                            PlayerVIPConfiguration.logger.addActivity("MANAGER_SETVIP_SETGROUP: HOOK");
                        }

                        PlayerVIPConfiguration.hook.setGroup(uuid, groupname);
                    } else {
                        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                            PlayerVIPConfiguration.logger.addActivity("MANAGER_SETVIP_SETGROUP: COMMAND: " + PlayerVIPConfiguration.Commands_SetGroup_Set);
                        }

                        // <player> is filled with the UUID string, not a player name, so the
                        // configured command must accept a UUID.
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlayerVIPConfiguration.Commands_SetGroup_Set.replace("<group>", groupname).replace("<player>", uuid));
                    }
                } else {
                    if (PlayerVIPConfiguration.Hook_UsePermissionEconomyHook == true) {

                        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                            PlayerVIPConfiguration.logger.addActivity("MANAGER_SETVIP_ADDGROUP: HOOK");
                        }

                        // For ADD, the previous group is added first and the VIP group second. The
                        // command path below uses the same order, and so does the ADD replay in
                        // syncPlayers.
                        PlayerVIPConfiguration.hook.addGroup(uuid, currentGroup);
                        PlayerVIPConfiguration.hook.addGroup(uuid, groupname);
                    } else {
                        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                            PlayerVIPConfiguration.logger.addActivity("MANAGER_SETVIP_ADDGROUP: COMMAND: " + PlayerVIPConfiguration.Commands_AddGroup_Add);
                        }

                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlayerVIPConfiguration.Commands_AddGroup_Add.replace("<group>", currentGroup).replace("<player>", uuid));
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlayerVIPConfiguration.Commands_AddGroup_Add.replace("<group>", groupname).replace("<player>", uuid));
                    }
                }

                // Sync rows are written only on MySQL. syncPlayer and syncPlayers return early on
                // any other database, so rows written there would never be read.
                if (PlayerVIPConfiguration.EnableFeatures_VIPSync && PlayerVIPConfiguration.db.MYSQL) {
                    sql = "INSERT INTO PlayerVIP_Sync(player, `group`, action) VALUES(";
                    sql += "'" + escape(uuid) + "', ";
                    sql += "'" + escape(groupname) + "', ";
                    sql += "'" + (setType == VIPSetType.SET ? "SET" : "ADD") + "');";

                    PlayerVIPConfiguration.db.query(sql);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }
    }

    /**
     * Check if a player has a VIP rank.
     *
     * @param uuid Target player to check
     * @return TRUE if the player has VIP rank<br>
     * FALSE if the player hasn't a VIP rank
     */
    public static boolean isVIP(UUID uuid) {
        return PlayerVIPManager.isVIP(uuid.toString());
    }

    /**
     * Check if a player has a VIP rank.
     *
     * @param uuid Target player to check
     * @return TRUE if the player has VIP rank<br>
     * FALSE if the player hasn't a VIP rank
     */
    public static boolean isVIP(String uuid) {
        try {
            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity("MANAGER_ISVIP: " + uuid);
            }

            ResultSet result = PlayerVIPConfiguration.db.query("SELECT id FROM PlayerVIP WHERE Player='" + escape(uuid) + "';");

            // True whenever any row exists for the player, whatever its Expire. Expired or purged
            // entries that have not been reset yet still count as VIP.
            return result.next();

        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }

        // Also reached after an SQLException, so a database error reads as "not VIP".
        return false;
    }

    /**
     * Gets all VIP ranks of a player.
     *
     * @param uuid Targets Minecraft UUID - Mojang API
     * @return List containing all VIP ranks of the given player
     */
    public static List<String> getVIPGroups(UUID uuid) {
        return PlayerVIPManager.getVIPGroups(uuid.toString());
    }

    /**
     * Gets all VIP ranks of a player.
     *
     * @param uuid Targets Minecraft UUID - Mojang API
     * @return List containing all VIP ranks of the given player
     */
    public static List<String> getVIPGroups(String uuid) {
        // Empty when the player has no rows or on error.
        List<String> vgroups = new ArrayList<String>();

        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_GETVIPGROUPS: " + uuid);
        }

        try {
            ResultSet result = PlayerVIPConfiguration.db.query("SELECT `Group` FROM PlayerVIP WHERE Player='" + escape(uuid) + "';");

            while (result.next()) {
                vgroups.add(result.getString("Group"));
            }

        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }

        return vgroups;
    }

    /**
     * Gets the reset group of a player.
     *
     * @param uuid Targets Minecraft UUID - Mojang API
     * @return Reset group name
     */
    public static String getResetGroup(UUID uuid) {
        return PlayerVIPManager.getResetGroup(uuid.toString());
    }

    /**
     * Gets the reset group of a player.
     *
     * @param uuid Targets Minecraft UUID - Mojang API
     * @return Reset group name
     */
    public static String getResetGroup(String uuid) {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_GETRESETGROUP: " + uuid);
        }

        try {
            // If the player has several groups, this returns the ResetGroup of whichever row the
            // database returns first. It returns null when there is no row or on error.
            ResultSet result = PlayerVIPConfiguration.db.query("SELECT ResetGroup FROM PlayerVIP WHERE Player='" + escape(uuid) + "';");

            if (result.next()) {
                return result.getString("ResetGroup");
            }

        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }

        return null;
    }

    /**
     * Gets the expire of a given VIP rank of a player.
     *
     * @param uuid      Targets Minecraft UUID - Mojang API
     * @param groupname Targets rank name
     * @return Expire timestamp
     */
    public static long getExpire(UUID uuid, String groupname) {
        return PlayerVIPManager.getExpire(uuid.toString(), groupname);
    }

    /**
     * Gets the expire of a given VIP rank of a player.
     *
     * @param uuid      Targets Minecraft UUID - Mojang API
     * @param groupname Targets rank name
     * @return Expire timestamp
     */
    public static long getExpire(String uuid, String groupname) {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_GETEXPIRE: " + uuid + " - " + groupname);
        }

        try {
            ResultSet result = PlayerVIPConfiguration.db.query("SELECT Expire FROM PlayerVIP WHERE Player='" + escape(uuid) + "' AND `Group`='" + escape(groupname) + "';");

            if (result.next()) {
                return result.getLong("Expire");
            }

        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }

        // Returned both when there is no matching row and on error, which cannot be told apart
        // from a purged entry.
        return 0L;
    }

    /**
     * Gets an Map with all VIP ranks and their expire timestamps of all players.
     *
     * @return Complex content containing player, rank and expire timestamps
     */
    public static HashMap<String, HashMap<String, Long>> getAllVIPs() {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_GETALLVIPS");
        }

        HashMap<String, HashMap<String, Long>> data = new HashMap<String, HashMap<String, Long>>();

        try {
            ResultSet result = PlayerVIPConfiguration.db.query("SELECT Player FROM PlayerVIP;");

            while (result.next()) {
                String playername = result.getString("Player");

                // The Player column repeats once per group, so each distinct player is loaded
                // once, at the cost of one extra query per player.
                if (!data.containsKey(playername)) {
                    HashMap<String, Long> t = getAllGroupsByPlayer(playername);

                    data.put(playername, t);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }

        return data;
    }

    /**
     * Gets an Map with all VIP ranks and their expire timestamps of a given player.
     *
     * @param uuid Targets Minecraft UUID - Mojang API
     * @return Complex content containing rank and expire timestamps
     */
    public static HashMap<String, Long> getAllGroupsByPlayer(UUID uuid) {
        return PlayerVIPManager.getAllGroupsByPlayer(uuid.toString());
    }

    /**
     * Gets an Map with all VIP ranks and their expire timestamps of a given player.
     *
     * @param uuid Targets Minecraft UUID - Mojang API
     * @return Complex content containing rank and expire timestamps
     */
    public static HashMap<String, Long> getAllGroupsByPlayer(String uuid) {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_GETALLGROUPSBYPLAYER: " + uuid);
        }

        HashMap<String, Long> data = new HashMap<String, Long>();

        try {
            ResultSet result = PlayerVIPConfiguration.db.query("SELECT `Group`, Expire FROM PlayerVIP WHERE Player='" + escape(uuid) + "';");

            while (result.next()) {
                // If a player has the same group in two rows, the row read later overwrites the
                // earlier one.
                data.put(result.getString("Group"), result.getLong("Expire"));
            }

        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }

        return data;
    }

    /**
     * Gets a list of all players who have at least one VIP rank.
     *
     * @return Content of all players who have at least one VIP rank
     */
    public static List<String> getAllVIPPlayer() {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_GETALLVIPPLAYER");
        }

        List<String> list = new ArrayList<String>();

        try {
            ResultSet result = PlayerVIPConfiguration.db.query("SELECT Player FROM PlayerVIP;");

            while (result.next()) {
                String playername = result.getString("Player");

                // Removes repeated players while keeping first-seen order. contains is a linear
                // scan, so the cost grows with the square of the number of distinct players.
                if (!list.contains(playername)) {
                    list.add(playername);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }

        return list;
    }

    /**
     * Gets a unique generated code of a VIP rank.
     *
     * @param uuid      Targets Minecraft UUID - Mojang API
     * @param groupname Targets rank name
     * @return Generated code
     */
    public static String getKey(UUID uuid, String groupname) {
        return PlayerVIPManager.getKey(uuid.toString(), groupname);
    }

    /**
     * Gets a unique generated code of a VIP rank.
     *
     * @param uuid      Targets Minecraft UUID - Mojang API
     * @param groupname Targets rank name
     * @return Generated code
     */
    public static String getKey(String uuid, String groupname) {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_GETKEY: " + uuid + " - " + groupname);
        }

        try {
            ResultSet result = PlayerVIPConfiguration.db.query("SELECT `Code` FROM PlayerVIP WHERE Player='" + escape(uuid) + "' AND `Group`='" + escape(groupname) + "';");

            if (result.next()) {
                return result.getString("Code");
            }

        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }

        return null;
    }

    /**
     * Generates different forms of codes depending on the input format pattern.
     *
     * @param format This pattern can contain n, N, c, C, x, X or a normal character and is analyzed character by character.<br>
     *               Lower and upper variants behave the same. Any other character is copied as it is.<br>
     *               *)n or N - Numeric values only
     *               *)c or C - alphabetical characters only
     *               *)x or X - both numerical values, as well as the alphabetical characters
     * @return The desired code consisting of numbers and/or letters, cut to at most 25 characters
     */
    public static String generateKey(String format) {
        // Contains letters only. Digits come from nextInt(10) instead.
        String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String code = "";

        for (int i = 0; i < format.length(); i++) {
            char targetChar = format.charAt(i);

            switch (targetChar) {
                case 'n':
                case 'N':
                    // Appending an int adds its single decimal digit, 0 to 9.
                    code += RANDOM.nextInt(10);

                    break;
                case 'c':
                case 'C':
                    code += characters.charAt(RANDOM.nextInt(characters.length()));

                    break;
                case 'x':
                case 'X':
                    // For x, the choice between digit and letter is made first with even odds.
                    // Each digit therefore comes up 5% of the time (0.5 / 10), and each letter
                    // about 0.96% (0.5 / 52).
                    boolean usenumber = RANDOM.nextBoolean();
                    if (usenumber) {
                        code += RANDOM.nextInt(10);
                    } else {
                        code += characters.charAt(RANDOM.nextInt(characters.length()));
                    }

                    break;
                default:
                    code += String.valueOf(targetChar);

                    break;
            }
        }

        // Only the first 25 characters are kept. For example, "XXXX-XXXX-XXXX-XXXX-XXXX-XXXX" (29
        // characters) keeps its first 25. An empty format returns an empty string, and a null
        // format throws NullPointerException at format.length().
        if (code.length() > 25) {
            String temp = code;
            code = "";

            for (int i = 0; i < 25; i++) {
                code += temp.charAt(i);
            }
        }

        return code;
    }

    /**
     * Saves a unique generated code into the database.<br>
     * Recommended when using the key system
     *
     * @param key       The generated code - can also be a customized code
     * @param groupname Targets rank name
     * @param duration  Duration in seconds
     * @param setType   SET or ADD
     */
    public static void saveKey(String key, String groupname, long duration, VIPSetType setType) {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_SAVEKEY: " + key + ", " + groupname + ", " + duration + ", " + setType.getTypeID());
        }

        try {
            // Duration is stored in seconds, exactly as passed. Nothing here checks whether the
            // code already exists.
            PlayerVIPConfiguration.db.query("INSERT INTO PlayerVIP_Codes(`Code`, Duration, `Group`, setType) VALUES('" + escape(key) + "', " + duration + ", '" + escape(groupname) + "', " + setType.getTypeID() + ");");

        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }
    }

    /**
     * Deletes a given code from the saved codes in the database.
     *
     * @param key The code which will be deleted
     */
    public static void deleteKey(String key) {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_DELETEKEY: " + key);
        }

        try {
            PlayerVIPConfiguration.db.query("DELETE FROM PlayerVIP_Codes WHERE `Code`='" + escape(key) + "';");

        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }
    }

    /**
     * Gets all unused or saved codes from the database.
     *
     * @return Map with all codes with their ranks and durations
     */
    public static HashMap<String, HashMap<String, Long>> getUnusedKeys() {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_GETUNUSEDKEYS");
        }

        HashMap<String, HashMap<String, Long>> data = new HashMap<String, HashMap<String, Long>>();

        try {
            ResultSet result = PlayerVIPConfiguration.db.query("SELECT * FROM PlayerVIP_Codes;");

            while (result.next()) {
                HashMap<String, Long> temp = new HashMap<String, Long>();

                String key = result.getString("Code");
                String group = result.getString("Group");
                long duration = result.getLong("Duration");

                temp.put(group, duration);

                // Each code maps to a one-entry map of group to duration in seconds. A code
                // appearing twice keeps the row read last. setType is read from the table but not
                // returned.
                data.put(key, temp);
            }

        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }

        return data;
    }

    /**
     * Sets all expire timestamps of a player to 0.
     *
     * @param uuid Targets Minecraft UUID - Mojang API
     */
    public static void purgeAll(UUID uuid) {
        PlayerVIPManager.purgeAll(uuid.toString());
    }

    /**
     * Sets all expire timestamps of a player to 0.
     *
     * @param uuid Targets Minecraft UUID - Mojang API
     */
    public static void purgeAll(String uuid) {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_PURGEALL: " + uuid);
        }

        try {
            // Setting Expire to 0 removes no group and no row. The next checkVIP sees the entry as
            // expired and resets it.
            PlayerVIPConfiguration.db.query("UPDATE PlayerVIP SET Expire=0 WHERE Player='" + escape(uuid) + "';");
        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }
    }

    /**
     * Sets a single expire timestamp to 0.
     *
     * @param uuid      Targets Minecraft UUID - Mojang API
     * @param groupname Targets rank name
     */
    public static void purge(UUID uuid, String groupname) {
        PlayerVIPManager.purge(uuid.toString(), groupname);
    }

    /**
     * Sets a single expire timestamp to 0.
     *
     * @param uuid      Targets Minecraft UUID - Mojang API
     * @param groupname Targets rank name
     */
    public static void purge(String uuid, String groupname) {
        try {
            // The group name passed in goes through PlayerVIPMain.getCaseSensitiveGroup, and its
            // result is what gets matched and logged. The other lookups match groupname exactly as
            // given.
            String gname = PlayerVIPMain.getCaseSensitiveGroup(groupname);

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity("MANAGER_PURGE: " + uuid + ", " + gname);
            }

            PlayerVIPConfiguration.db.query("UPDATE PlayerVIP SET Expire=0 WHERE Player='" + escape(uuid) + "' AND `Group`='" + escape(gname) + "';");

        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }
    }

    /**
     * Sets the expire timestamp of a given VIP rank of the given player.
     *
     * @param id     Targets the unique database ID to identify the rank range of a player
     * @param expire Expire timestamp
     */
    public static void setExpire(int id, long expire) {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_SETEXPIRE: " + id + ", " + expire);
        }

        try {
            // expire is an absolute epoch-millisecond timestamp, not a duration.
            PlayerVIPConfiguration.db.query("UPDATE PlayerVIP SET Expire=" + expire + " WHERE id=" + id + ";");

        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }
    }

    /**
     * Reconnects to the configured database.
     */
    public static void reconnectDatabase() {
        // Close runs before open so the reopened connection replaces the old one.
        PlayerVIPManager.closeDatabaseConnection();
        PlayerVIPManager.openDatabaseConnection();
    }

    /**
     * Closes the connection to the configured database.
     */
    public static void closeDatabaseConnection() {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_CLOSEDB: " + PlayerVIPConfiguration.GlobalOptions_SaveType);
        }

        // A SaveType other than mysql or sqlite, ignoring case, leaves the connection untouched.
        if (PlayerVIPConfiguration.GlobalOptions_SaveType.toLowerCase().equals("mysql")) {
            PlayerVIPConfiguration.db.close();
        } else if (PlayerVIPConfiguration.GlobalOptions_SaveType.toLowerCase().equals("sqlite")) {
            PlayerVIPConfiguration.db.close();
        }
    }

    /**
     * Opens the connection to the configured database.
     */
    public static void openDatabaseConnection() {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_OPENDB: " + PlayerVIPConfiguration.GlobalOptions_SaveType);
        }

        if (PlayerVIPConfiguration.GlobalOptions_SaveType.toLowerCase().equals("mysql")) {
            PlayerVIPConfiguration.db.open();
        } else if (PlayerVIPConfiguration.GlobalOptions_SaveType.toLowerCase().equals("sqlite")) {
            PlayerVIPConfiguration.db.open();
        }
    }

    /**
     * Rewards a player depending on configured settings.
     *
     * @param uuid      Targets Minecraft UUID - Mojang API
     * @param groupname The group which will be looked for rewards
     */
    public static void rewardPlayer(UUID uuid, String groupname) {
        PlayerVIPManager.rewardPlayer(uuid.toString(), groupname);
    }

    /**
     * Rewards a player depending on configured settings.
     *
     * @param uuid      Targets Minecraft UUID - Mojang API
     * @param groupname The group which will be looked for rewards
     */
    public static void rewardPlayer(String uuid, String groupname) {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_REWARDPLAYER: " + uuid + ";" + groupname);
        }

        if (PlayerVIPConfiguration.rewards.containsKey(groupname)) {
            VIPReward reward = PlayerVIPConfiguration.rewards.get(groupname);

            // UUID.fromString throws IllegalArgumentException for a malformed uuid. Levels, XP and
            // items go only to an online player, while money below is added even when the player
            // is offline.
            Player targetPlayer = Bukkit.getPlayer(UUID.fromString(uuid));
            if (targetPlayer != null) {
                // Level and XP are cast to int.
                targetPlayer.giveExpLevels((int) reward.getLevel());
                targetPlayer.giveExp((int) reward.getXP());

                for (Material material : reward.getItems().keySet()) {
                    ItemStack is = new ItemStack(material, reward.getItems().get(material));

                    // addItem returns the items that did not fit. That result is not used, so
                    // those items are not given.
                    targetPlayer.getInventory().addItem(is);
                }
            }

            // Money is paid by player name, looked up from the UUID.
            PlayerVIPConfiguration.hook.addMoney(UUIDManager.getPlayernameByUUID(uuid), reward.getMoney());
        }
    }

    /**
     * Loads all database entries which is indicated for the specific player.<br>
     * This is only for connections between more servers with the same database in use.
     *
     * @param uuid Targets Minecraft UUID - Mojang API
     */
    public static void syncPlayer(UUID uuid) {
        PlayerVIPManager.syncPlayer(uuid.toString());
    }

    /**
     * Loads all database entries which is indicated for the specific player.<br>
     * This is only for connections between more servers with the same database in use.
     *
     * @param uuid Targets Minecraft UUID - Mojang API
     */
    public static void syncPlayer(String uuid) {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_SYNCPLAYER: " + uuid);
        }

        // Returns early on SQLite, because sync rows are only written on MySQL.
        if (!PlayerVIPConfiguration.db.MYSQL) {
            return;
        }

        try {
            // Every sync row for this player is replayed on each call. No last-applied id is kept
            // and no order is requested. Actions are matched without regard to case, and any
            // action other than SET, ADD or REMOVE is skipped.
            ResultSet result = PlayerVIPConfiguration.db.query("SELECT * FROM PlayerVIP_Sync WHERE player='" + escape(uuid) + "';");

            while (result.next()) {
                String group = result.getString("group");
                String action = result.getString("action");

                if (action.equalsIgnoreCase("SET")) {
                    if (PlayerVIPConfiguration.Hook_UsePermissionEconomyHook == true) {
                        PlayerVIPConfiguration.hook.setGroup(uuid, group);
                    } else {
                        // The player is filled with the UUID string, so the configured command
                        // must accept a UUID.
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlayerVIPConfiguration.Commands_SetGroup_Set.replace("<player>", uuid).replace("<group>", group));
                    }
                } else if (action.equalsIgnoreCase("ADD")) {
                    if (PlayerVIPConfiguration.Hook_UsePermissionEconomyHook == true) {
                        PlayerVIPConfiguration.hook.addGroup(uuid, group);
                    } else {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlayerVIPConfiguration.Commands_AddGroup_Add.replace("<player>", uuid).replace("<group>", group));
                    }
                } else if (action.equalsIgnoreCase("REMOVE")) {
                    if (PlayerVIPConfiguration.Hook_UsePermissionEconomyHook == true) {
                        PlayerVIPConfiguration.hook.removeGroup(uuid, group);
                    } else {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlayerVIPConfiguration.Commands_AddGroup_Remove.replace("<player>", uuid).replace("<group>", group));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads all database entries to sync the groups.<br>
     * This is only for connections between more servers with the same database in use.
     */
    public static void syncPlayers() {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
            PlayerVIPConfiguration.logger.addActivity("MANAGER_SYNCPLAYER");
        }

        if (!PlayerVIPConfiguration.db.MYSQL) {
            return;
        }

        try {
            // The relative path is resolved against the server process's working directory.
            File lastActionFile = new File("plugins/PlayerVIP/sync.save");

            int lastActionID = 0;

            if (lastActionFile.exists()) {
                FileReader freader = new FileReader(lastActionFile);
                BufferedReader breader = new BufferedReader(freader);

                // The file must hold a decimal integer on its first line. An empty file or any
                // other text raises NumberFormatException, which leaves this method because
                // neither catch below handles it. With no file at all, the start is 0, so every
                // row with id above 0 is replayed.
                lastActionID = Integer.parseInt(breader.readLine());

                breader.close();
                freader.close();

                // The file stays until it is written again at the end. If the query or a sync
                // action throws in between, the next run starts again from the id it holds.
            }

            // Rows come in ascending id order, so after the loop lastActionID holds the highest id
            // applied. If there are no new rows, it keeps the value read from the file.
            ResultSet result = PlayerVIPConfiguration.db.query("SELECT * FROM PlayerVIP_Sync WHERE id>" + lastActionID + " ORDER BY id ASC;");

            while (result.next()) {
                // The id is recorded before the action is applied. An action that throws ends the
                // loop, and the file is not written.
                lastActionID = result.getInt("id");
                String uuid = result.getString("player");
                String groupname = result.getString("group");
                String action = result.getString("action");

                if (action.equalsIgnoreCase("set")) {
                    if (PlayerVIPConfiguration.Hook_UsePermissionEconomyHook == true) {
                        PlayerVIPConfiguration.hook.setGroup(uuid, groupname);
                    } else {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlayerVIPConfiguration.Commands_SetGroup_Set.replace("<player>", uuid).replace("<group>", groupname));
                    }
                } else if (action.equalsIgnoreCase("add")) {
                    if (PlayerVIPConfiguration.Hook_UsePermissionEconomyHook == true) {

                        // An ADD replayed here adds the player's current group again before the
                        // VIP group. This mirrors the two calls setVIP makes on the server that
                        // created the row. syncPlayer(String) adds only the VIP group.
                        PlayerVIPConfiguration.hook.addGroup(uuid, PlayerVIPConfiguration.hook.getGroup(uuid));
                        PlayerVIPConfiguration.hook.addGroup(uuid, groupname);
                    } else {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlayerVIPConfiguration.Commands_AddGroup_Add.replace("<player>", uuid).replace("<group>", PlayerVIPConfiguration.hook.getGroup(uuid)));
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlayerVIPConfiguration.Commands_AddGroup_Add.replace("<player>", uuid).replace("<group>", groupname));
                    }
                } else if (action.equalsIgnoreCase("remove")) {
                    if (PlayerVIPConfiguration.Hook_UsePermissionEconomyHook == true) {
                        PlayerVIPConfiguration.hook.removeGroup(uuid, groupname);
                    } else {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlayerVIPConfiguration.Commands_AddGroup_Remove.replace("<player>", uuid).replace("<group>", groupname));
                    }
                }
            }

            // The marker file is written even when no rows were found. This keeps the previous id.
            FileWriter fwriter = new FileWriter(lastActionFile);

            fwriter.write(String.valueOf(lastActionID));

            fwriter.flush();
            fwriter.close();

        } catch (IOException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }
    }

    /**
     * Resets a single VIP entry of a player and removes it from the database.
     *
     * @param dbEntryID Targets the unique database ID of the entry
     */
    public static void resetPlayer(int dbEntryID) {
        try {
            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity("MANAGER_RESETPLAYER: " + dbEntryID);
            }

            ResultSet result = PlayerVIPConfiguration.db.query("SELECT Player, `Group`, ResetGroup, setType FROM PlayerVIP WHERE id=" + dbEntryID + ";");

            if (result.next()) {
                // SyncGroup is the group other servers apply: ResetGroup for SET entries, and the
                // VIP group for all others.
                String SyncGroup;

                // A SET entry is undone by restoring ResetGroup as the primary group. Any other
                // setType is undone by removing only the VIP group.
                if (result.getInt("setType") == VIPSetType.SET.getTypeID()) {
                    SyncGroup = result.getString("ResetGroup");

                    if (PlayerVIPConfiguration.Hook_UsePermissionEconomyHook == true) {

                        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                            PlayerVIPConfiguration.logger.addActivity("MANAGER_RESETPLAYER_SETGROUP: HOOK");
                        }

                        PlayerVIPConfiguration.hook.setGroup(result.getString("Player"), result.getString("ResetGroup"));
                    } else {
                        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                            PlayerVIPConfiguration.logger.addActivity("MANAGER_RESETPLAYER_SETGROUP: COMMAND - " + PlayerVIPConfiguration.Commands_SetGroup_Set);
                        }

                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlayerVIPConfiguration.Commands_SetGroup_Set.replace("<group>", result.getString("ResetGroup")).replace("<player>", result.getString("Player")));
                    }
                } else {
                    SyncGroup = result.getString("Group");

                    if (PlayerVIPConfiguration.Hook_UsePermissionEconomyHook == true) {

                        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                            PlayerVIPConfiguration.logger.addActivity("MANAGER_RESETPLAYER_REMOVEGROUP: HOOK");
                        }

                        PlayerVIPConfiguration.hook.removeGroup(result.getString("Player"), result.getString("Group"));
                    } else {
                        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                            PlayerVIPConfiguration.logger.addActivity("MANAGER_RESETPLAYER_REMOVEGROUP: COMMAND - " + PlayerVIPConfiguration.Commands_AddGroup_Remove);
                        }

                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlayerVIPConfiguration.Commands_AddGroup_Remove.replace("<group>", result.getString("Group")).replace("<player>", result.getString("Player")));
                    }
                }

                // The row is deleted after the group change has been issued. The message and the
                // sync row below still take Player, Group and setType from the result read above.
                PlayerVIPConfiguration.db.query("DELETE FROM PlayerVIP WHERE id=" + dbEntryID + ";");

                // UUID.fromString throws IllegalArgumentException if the Player column does not
                // hold a UUID in standard form. The expiry message reaches only players who are
                // online.
                Player targetPlayer = Bukkit.getPlayer(UUID.fromString(result.getString("Player")));
                if (targetPlayer != null)
                    targetPlayer.sendMessage(PlayerVIPConfiguration.prefix + PlayerVIPConfiguration.stringManager.readColor("EXPIRE", '&').replace("<group>", result.getString("Group")));

                if (PlayerVIPConfiguration.EnableFeatures_VIPSync && PlayerVIPConfiguration.db.MYSQL) {
                    String sql = "INSERT INTO PlayerVIP_Sync(player, `group`, action) VALUES(";
                    sql += "'" + escape(result.getString("Player")) + "', ";
                    sql += "'" + escape(SyncGroup) + "', ";
                    // SET entries sync as SET to ResetGroup, and ADD entries sync as REMOVE of the
                    // VIP group. This matches the local change made above.
                    sql += "'" + (result.getInt("setType") == VIPSetType.SET.getTypeID() ? "SET" : "REMOVE") + "');";

                    PlayerVIPConfiguration.db.query(sql);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();

            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));

                PlayerVIPConfiguration.logger.writeToFile();

                PlayerVIPConfiguration.logger.uploadErrorReport();
            }
        }
    }
}
