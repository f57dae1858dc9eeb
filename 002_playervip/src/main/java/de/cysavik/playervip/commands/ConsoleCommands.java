/*
 * Runs the console side of the /vip command: each protected method handles one subcommand, reading
 * its parameters from the shared args array given at construction. Most methods first record an
 * activity line when the error logger feature is on. They then check the argument count, resolve
 * player names to UUIDs and group names to their case-sensitive form, and then act through the
 * manager class or build SQL strings sent straight to the configured database. Results and errors
 * are written to the console through the main class's log method. Commands that need a player
 * in-game only print a refusal.
 */
package de.cysavik.playervip.commands;

import de.cysavik.playervip.PlayerVIPConfiguration;
import de.cysavik.playervip.PlayerVIPMain;
import de.cysavik.playervip.PlayerVIPManager;
import de.cysavik.playervip.types.VIPSetType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lib.lordsill.time.TimeMgr;
import lib.lordsill.util.UUIDManager;
import lib.lordsill.util.UtilManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Each instance serves one console invocation, since the arguments are fixed in the constructor;
 * every handler below reads the same array and none changes it.
 */
public class ConsoleCommands {

    /**
     * Holds the arguments that follow the subcommand name, so args[0] is the first parameter (a
     * player, group, file or mode), never the subcommand itself.
     */
    private final String[] args;

    /**
     * Protected, so only code in this package or a subclass creates it; the array is stored as
     * passed, not copied.
     */
    protected ConsoleCommands(String[] arguments) {
        this.args = arguments;
    }

    /**
     * Escapes a value for use inside a quoted SQL string literal.
     */
    private static String escape(String value) {
        // String.valueOf turns a null value into the text "null", so a missing column value is
        // written as that word rather than failing.
        String s = String.valueOf(value);
        // Only for MySQL are backslashes doubled, because MySQL treats a backslash inside a quoted
        // literal as an escape by default; SQLite does not, so doubling there would store two
        // backslashes.
        if (PlayerVIPConfiguration.db.MYSQL) s = s.replace("\\", "\\\\");
        // Single quotes are doubled for both databases, e.g. O'Neil becomes O''Neil, so the value
        // stays inside the surrounding quotes.
        return s.replace("'", "''");
    }

    /**
     * Displays the plugin info text to the console.
     */
    protected void info() {
        // The info text comes from the string manager as a list, and each entry is logged as its
        // own console line.
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: INFO");
        List<String> list = PlayerVIPConfiguration.stringManager.readList("VIP_INFO");
        for(String s : list) PlayerVIPMain.log(s);
    }

    /**
     * Displays a list of features to the console
     */
    protected void features() {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: FEATURES");
        List<String> list = PlayerVIPConfiguration.stringManager.readList("VIP_FEATURES");
        for(String s : list) PlayerVIPMain.log(s);
    }

    /**
     * Reloads the plugin and prints out when it has finished.
     */
    protected void reload() {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: RELOAD");
        // The database connection is closed before the configuration is reread, then the
        // configuration and library are loaded again in that order, and only after that is the
        // RELOAD message printed.
        PlayerVIPManager.closeDatabaseConnection();
        PlayerVIPMain.getInstance().reloadConfig();
        PlayerVIPConfiguration.readConfiguration();
        PlayerVIPConfiguration.loadLibrary();
        PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("RELOAD", '&'));
    }

    /**
     * Returns the cannot-be-used-as-console message to the console
     */
    protected void code() {
        PlayerVIPMain.log("You cant use this Command as Console");
    }

    /**
     * Generates codes with the given data.
     */
    protected void generate() {
        // At least three parameters are needed (group, days, add/set); a fourth optional one gives
        // how many codes to make, and any extra ones are ignored.
        if (args.length >= 3) {
            try {
                if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: GENERATE - ARGS: " + args[0] + ";" + args[1] + ";" + args[2]);
                String groupname = PlayerVIPMain.getCaseSensitiveGroup(args[0]);
                // Time is given in days and stored in seconds, e.g. 30 becomes 30 × 86400 =
                // 2592000; the arithmetic is done in int.
                int time = Integer.parseInt(args[1]);
                time = time * 60 * 60 * 24;
                String type = args[2].toLowerCase();

                // The mode is lowercased first, so "ADD" and "Set" are accepted; any other word
                // falls through to the usage message without generating anything.
                if (type.equals("add") || type.equals("set")) {
                    int amount = 1;
                    if (args.length >= 4) {
                        amount = Integer.parseInt(args[3]);
                    }

                    // An amount of zero or a negative amount runs the loop no times, so nothing is
                    // generated and nothing is printed.
                    for (int i = 0; i < amount; i++) {
                        // Each code is built from the configured format, saved with the same
                        // group, seconds and set type, and printed right away, so codes already
                        // printed stay saved even if a later one fails.
                        String code = PlayerVIPManager.generateKey(PlayerVIPConfiguration.CodeFormat);
                        PlayerVIPManager.saveKey(code, groupname, time, type.equals("set") ? VIPSetType.SET : VIPSetType.ADD);
                        PlayerVIPMain.log(code);
                    }
                } else {
                    VIPCommandExecuter.correctUsage("vip generate <Groupname> <Time> (add|set) [Number]");
                }
            } catch (NumberFormatException e) {
                // A non-numeric days or amount value lands here, and only the NO_NUMBER message is
                // shown, with no usage hint.
                PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("NO_NUMBER", '&'));
            }
        } else {
            VIPCommandExecuter.correctUsage("vip generate <Groupname> <Time> (add|set) [Number]");
        }

    }

    /**
     * Sets the player to the given group for a specific time.
     */
    protected void setvip() {
        // Exactly three parameters are required; one more or one fewer prints the usage line.
        if (args.length == 3) {
            try {
                if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: SETVIP - ARGS: " + args[0] + ";" + args[1] + ";" + args[2]);
                // The name is resolved to a UUID string first, and every database action below is
                // keyed by that UUID, not by the typed name.
                String uuid = UUIDManager.getUUIDByPlayername(args[0]);
                if (uuid != null) {
                    // Bukkit returns null when the player is offline, and in that case the grant
                    // still happens but no in-game message is sent.
                    Player targetPlayer = Bukkit.getPlayer(UUID.fromString(uuid));
                    final String groupname = PlayerVIPMain.getCaseSensitiveGroup(args[1]);
                    long time = Long.parseLong(args[2]);
                    time = time * 60 * 60 * 24;
                    // Unlike addvip, setvip runs the cheat protection on the typed name and group
                    // before the VIP is written.
                    PlayerVIPMain.executeCheatProtection(args[0], groupname);
                    // The SET type and the source tag "SETBYCONSOLE" go to the manager together
                    // with the seconds, e.g. 7 days gives 604800.
                    PlayerVIPManager.setVIP(uuid, groupname, time, "SETBYCONSOLE", VIPSetType.SET);
                    // The reward is given right after the VIP row is written, whether or not the
                    // player is online.
                    PlayerVIPManager.rewardPlayer(uuid, groupname);
                    PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("SETVIP", '&').replace("<player>", args[0]).replace("<group>", groupname));
                    if (targetPlayer != null) {
                        targetPlayer.sendMessage(
                                PlayerVIPConfiguration.stringManager.readColor("GETVIP", '&')
                                        .replace("<player>", targetPlayer.getName())
                                        .replace("<group>", groupname)
                        );
                    }
                } else {
                    PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("PLAYER_NOT_FOUND", '&').replace("<player>", args[0]));
                }
            } catch (NumberFormatException e) {
                PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("NO_NUMBER", '&'));
            }
        } else {
            VIPCommandExecuter.correctUsage("vip setvip <Player> <Group> <Time>");
        }
    }

    /**
     * Adds the player to the given group for a specific time.
     */
    protected void addvip() {
        // Follows the same steps as setvip, but passes the ADD type with the tag "ADDBYADMIN" and
        // skips cheat protection.
        if (args.length == 3) {
            try {
                if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: ADDVIP - ARGS: " + args[0] + ";" + args[1] + ";" + args[2]);
                String uuid = UUIDManager.getUUIDByPlayername(args[0]);
                if (uuid != null) {
                    Player targetPlayer = Bukkit.getPlayer(UUID.fromString(uuid));
                    final String groupname = PlayerVIPMain.getCaseSensitiveGroup(args[1]);
                    long time = Long.parseLong(args[2]);
                    time = time * 60 * 60 * 24;
                    PlayerVIPManager.setVIP(uuid, groupname, time, "ADDBYADMIN", VIPSetType.ADD);
                    PlayerVIPManager.rewardPlayer(uuid, groupname);
                    PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("SETVIP", '&').replace("<player>", args[0]).replace("<group>", groupname));
                    if (targetPlayer != null) {
                        // The player's message fills in the name as typed at the console rather
                        // than the name Bukkit reports.
                        targetPlayer.sendMessage(
                                PlayerVIPConfiguration.stringManager.readColor("GETVIP", '&')
                                        .replace("<player>", args[0])
                                        .replace("<group>", groupname)
                        );
                    }
                } else {
                    PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("PLAYER_NOT_FOUND", '&').replace("<player>", args[0]));
                }
            } catch (NumberFormatException e) {
                PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("NO_NUMBER", '&'));
            }
        } else {
            VIPCommandExecuter.correctUsage("vip addvip <Player> <Group> <Time>");
        }
    }

    /**
     * Queries the database and shows the players VIPs with the amount of time
     */
    protected void status() {
        if (args.length == 1) {
            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: STATUS - ARGS: " + args[0]);
            // Only one parameter is accepted, and the name must resolve to a UUID before any
            // groups are looked up.
            String uuid = UUIDManager.getUUIDByPlayername(args[0]);
            if (uuid != null) {
                // The manager supplies the group names, and each one is then queried on its own
                // for its expiry time.
                List<String> groups = PlayerVIPManager.getVIPGroups(uuid);
                if (groups.isEmpty()) {
                    PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("NOVIP", '&')
                            .replace("<player>", args[0]));
                } else {
                    try {
                        PlayerVIPMain.log("### STATUS ###");
                        for (String group : groups) {
                            // Both the UUID and the group pass through escape because they are
                            // placed inside quoted literals in the query string.
                            ResultSet result = PlayerVIPConfiguration.db.query("SELECT Expire FROM PlayerVIP WHERE Player='" + escape(uuid) + "' AND `Group`='" + escape(group) + "';");
                            if (result.next()) {
                                // Expire is stored in milliseconds, so the time left is (Expire −
                                // now) / 1000 seconds; e.g. an expiry 90,000 ms ahead gives 90
                                // seconds for TimeMgr to format.
                                String outputTime = TimeMgr.getTimeString(((result.getLong("Expire") - System.currentTimeMillis()) / 1000));
                                PlayerVIPMain.log(ChatColor.RED + "Group: " + group);
                                PlayerVIPMain.log(ChatColor.RED + "Expire: " + outputTime);
                            }
                            // Each result set is closed inside the loop, before the next group is
                            // queried.
                            result.close();
                        }
                        PlayerVIPMain.log("#######");
                    } catch (SQLException e) {
                        // Same error path as elsewhere in this class: the stack trace goes to the
                        // console, and when the logger feature is on, the trace and the
                        // version/build are recorded, written to file and uploaded.
                        e.printStackTrace();
                        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                            PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                            PlayerVIPConfiguration.logger.addActivity("Version: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
                            PlayerVIPConfiguration.logger.writeToFile();
                            PlayerVIPConfiguration.logger.uploadErrorReport();
                        }
                    }
                }
            } else {
                PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("PLAYER_NOT_FOUND", '&')
                        .replace("<player>", args[0]));
            }
        } else {
            VIPCommandExecuter.correctUsage("vip status <Player>");
        }
    }

    /**
     * Returns the cannot-be-used-as-console message to the console
     */
    protected void buy() {
        PlayerVIPMain.log("You cant use this Command as Console");
    }

    /**
     * Imports keys from a file
     */
    protected void importFile() {
        if (args.length == 1) {
            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: IMPORT - ARGS: " + args[0]);
            // Files are read from plugins/PlayerVIP, and ".txt" is removed and then appended, so
            // "codes" and "codes.txt" both open codes.txt; every ".txt" in the name is removed,
            // not just a trailing one.
            File f = new File("plugins/PlayerVIP", args[0].replace(".txt", "") + ".txt");
            if (!f.exists()) {
                PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("NO_FILE", '&'));
            } else {
                try (BufferedReader br = new BufferedReader(new FileReader(f))) {
                    int count = 0;
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Each line must have the form group:code:duration:setType, and a line
                        // with any other number of colon-separated fields is skipped silently.
                        String[] splitter = line.split(":");
                        if (splitter.length == 4) {
                            try {
                                String group = PlayerVIPMain.getCaseSensitiveGroup(splitter[0]);
                                String code = splitter[1];
                                long duration = Long.parseLong(splitter[2]);
                                // setType is stored as the raw number from the file and is not
                                // mapped to or checked against the VIPSetType values used by
                                // generate.
                                int setType = Integer.parseInt(splitter[3]);
                                String sql = "INSERT INTO PlayerVIP_Codes(`Code`, Duration, `Group`, setType) VALUES(";
                                sql += "'" + escape(code) + "', ";
                                sql += "" + duration + ", ";
                                sql += "'" + escape(group) + "', ";
                                sql += "" + setType + ");";
                                PlayerVIPConfiguration.db.query(sql);
                                // The count rises only after the insert succeeds, so lines that
                                // fail parsing or the database are left out of the FILE_IMPORT
                                // total.
                                count++;
                            } catch (NumberFormatException e) {
                                // A bad duration or setType number skips just that line, and the
                                // import goes on with the next one.
                                continue;
                            } catch (SQLException e) {
                                // A database error on one line is logged but does not stop the
                                // loop, so the remaining lines are still tried.
                                e.printStackTrace();
                                if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                                    PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                                    PlayerVIPConfiguration.logger.addActivity("Version: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
                                    PlayerVIPConfiguration.logger.writeToFile();
                                    PlayerVIPConfiguration.logger.uploadErrorReport();
                                }
                            }

                        }
                    }
                    // The total is reported only once the whole file has been read; an IOException
                    // jumps past this, so no count is shown.
                    PlayerVIPMain.log(
                            PlayerVIPConfiguration.stringManager.readColor("FILE_IMPORT", '&').replace("<count>", "" + count)
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                    if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                        PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                        PlayerVIPConfiguration.logger.addActivity("Version: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
                        PlayerVIPConfiguration.logger.writeToFile();
                        PlayerVIPConfiguration.logger.uploadErrorReport();
                    }
                }
            }
        } else {
            VIPCommandExecuter.correctUsage("vip import <File>");
        }
    }

    /**
     * Checks for plugin updates and notifies the console about it.
     */
    protected void update() {
        // When the updater feature is off, no check is made and UPDATE_NO is reported as though
        // the plugin were current.
        if (PlayerVIPConfiguration.EnableFeatures_Updater) {
            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: UPDATE");
            // The update check runs on the calling thread, and its boolean picks which message key
            // is shown.
            String message = PlayerVIPConfiguration.stringManager.readColor(PlayerVIPMain.getInstance().checkPluginUpdate() ? "UPDATE_YES" : "UPDATE_NO", '&');
            PlayerVIPMain.log(message);
        } else {
            PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("UPDATE_NO", '&'));
        }
    }

    /**
     * Displays a list of commands from PlayerVIP to the console.
     */
    protected void commands() {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: COMMANDS");
        List<String> commandData = new ArrayList<>();
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_ADDVIP", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_BUY", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_CODE", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_COMMANDS", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_FEATURES", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_GENERATE", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_IMPORT", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_INFO", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_LIST", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_PURGE", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_RECONNECT", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_RELOAD", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_SETVIP", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_STATUS", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_SYNC", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_UPDATE", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_UPGRADE", '&'));
        commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_VERSION", '&'));

        // Every slash is removed from each help line, so the commands read as console input
        // without the leading slash.
        for(String c : commandData) PlayerVIPMain.log(c.replace("/", ""));
    }

    /**
     * Reconnects the database and prints out when it has finished.
     */
    protected void reconnect() {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: RECONNECT");
        // The manager reconnects first, and only then is the RECONNECT message shown, naming the
        // configured save type.
        PlayerVIPManager.reconnectDatabase();
        PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("RECONNECT", '&').replace("<database>", PlayerVIPConfiguration.GlobalOptions_SaveType));
    }

    /**
     * Purges all groups or one specific group of the player.
     */
    protected void purge() {
        if (args.length == 2) {
            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: PURGE - ARGS: " + args[0] + ";" + args[1]);

            String playername = args[0];
            String uuid = UUIDManager.getUUIDByPlayername(playername);
            if (uuid != null) {
                // The word "all", in any case, removes every group of the player; any other word
                // is treated as a group name and resolved to its case-sensitive form.
                if (args[1].equalsIgnoreCase("all")) {
                    PlayerVIPManager.purgeAll(uuid);
                } else {
                    String gname = PlayerVIPMain.getCaseSensitiveGroup(args[1]);
                    PlayerVIPManager.purge(uuid, gname);
                }

                // The PURGE message is logged once the manager call returns, with no check here
                // that the player actually had the group.
                PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("PURGE", '&').replace("<player>", playername));
            } else {
                PlayerVIPMain.log(PlayerVIPConfiguration.stringManager.readColor("PLAYER_NOT_FOUND", '&').replace("<player>", args[0]));
            }
        } else {
            VIPCommandExecuter.correctUsage("vip purge <Player> [all|group]");
        }
    }

    /**
     * Displays a list of all VIPs to the console
     */
    protected void list() {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: LIST");
        List<String> vips = PlayerVIPManager.getAllVIPPlayer();
        for(String p : vips) PlayerVIPMain.log(p);
    }

    /**
     * Displays the version data of the plugin
     */
    protected void version() {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: VERSION");
        PlayerVIPMain.log("## VERSION ##");
        PlayerVIPMain.log("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION));
        PlayerVIPMain.log("BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
        PlayerVIPMain.log("BUILDTIME: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_TIME));
        PlayerVIPMain.log("URL: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUKKIT_URL));
        PlayerVIPMain.log("############");
    }

    /**
     * Only records the activity and prints a refusal; nothing is synchronized from the console.
     */
    protected void sync() {
        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: SYNC");
        PlayerVIPMain.log("You cant use sync as console");
    }

    /**
     * Migrates old tables into the current layout or replaces player names with UUIDs.
     */
    protected void upgrade() {
        // The first parameter picks the mode: "database" copies the old VIP and gencode tables
        // into the current tables, and "uuid" rewrites stored player names as UUIDs.
        if (args.length >= 1) {
            if (args[0].equalsIgnoreCase("database")) {
                if (args.length == 2) {
                    if (args[1].equalsIgnoreCase("set") || args[1].equalsIgnoreCase("add")) {
                        // "set" is written as 0 and "add" as 1, and that one value is applied to
                        // every migrated row and code.
                        int setType = args[1].equalsIgnoreCase("set") ? 0 : 1;
                        if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: UPGRADE - ARGS: " + args[0] + ";" + args[1]);
                        PlayerVIPMain.log("STARTING UPGRADE - THIS CAN TAKE SOME TIME!");
                        try {
                            // Rows are copied one INSERT at a time inside the loop, so a failure
                            // partway leaves the rows already copied in PlayerVIP.
                            ResultSet result = PlayerVIPConfiguration.db.query("SELECT * FROM VIP;");
                            while (result.next()) {
                                String sql = "INSERT INTO PlayerVIP(Player, Expire, `Code`, `Group`, ResetGroup, setType) VALUES(";
                                sql += "'" + escape(result.getString("Player")) + "', ";
                                // The old table keeps Expire in seconds while the new one uses
                                // milliseconds, so 1700000000 becomes 1700000000000.
                                sql += "" + (Long.parseLong(result.getString("Expire")) * 1000) + ", ";
                                sql += "'" + escape(result.getString("code")) + "', ";
                                sql += "'" + escape(PlayerVIPMain.getCaseSensitiveGroup(result.getString("GroupID"))) + "', ";
                                sql += "'" + escape(PlayerVIPMain.getCaseSensitiveGroup(result.getString("ResetGroup"))) + "', ";
                                sql += "" + setType + ");";
                                PlayerVIPConfiguration.db.query(sql);
                            }

                            // Generated codes are copied next; their durations go over unchanged,
                            // with no unit conversion.
                            result = PlayerVIPConfiguration.db.query("SELECT * FROM gencode;");
                            while (result.next()) {
                                String sql = "INSERT INTO PlayerVIP_Codes(`Code`, Duration, `Group`, setType) VALUES(";
                                sql += "'" + escape(result.getString("code")) + "', ";
                                sql += "" + (Long.parseLong(result.getString("duration"))) + ", ";
                                sql += "'" + escape(PlayerVIPMain.getCaseSensitiveGroup(result.getString("GroupID"))) + "', ";
                                sql += "" + setType + ");";
                                PlayerVIPConfiguration.db.query(sql);
                            }

                            // The old tables are dropped only after both copy loops finish; an
                            // SQLException skips the drops, so the source tables remain for
                            // another attempt.
                            PlayerVIPConfiguration.db.query("DROP TABLE IF EXISTS VIP;");
                            PlayerVIPConfiguration.db.query("DROP TABLE IF EXISTS gencode;");
                        } catch (SQLException e) {
                            e.printStackTrace();
                            if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                                PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                                PlayerVIPConfiguration.logger.addActivity("Version: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
                                PlayerVIPConfiguration.logger.writeToFile();
                                PlayerVIPConfiguration.logger.uploadErrorReport();
                            }
                        }
                        // This message is printed even when the catch block above has run.
                        PlayerVIPMain.log("FINISHED UPGRADE");
                    } else {
                        VIPCommandExecuter.correctUsage("vip upgrade <set|add>");
                    }
                } else {
                    VIPCommandExecuter.correctUsage("vip upgrade database <set|add>");
                }
            } else if (args[0].equalsIgnoreCase("uuid")) {
                try {
                    if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) PlayerVIPConfiguration.logger.addActivity("CCOMMAND: upgrade - ARGS: " + args[0]);
                    PlayerVIPMain.log("STARTING UPGRADE... THIS CAN TAKE SOME TIME");

                    int counterMax = 0;
                    int counterPatched = 0;

                    // MySQL can widen the Player column in place, to 40 characters, which fits a
                    // 36-character UUID string, and then update each row by its id.
                    if (PlayerVIPConfiguration.db.MYSQL) {
                        PlayerVIPConfiguration.db.query("ALTER TABLE PlayerVIP MODIFY Player VARCHAR(40);");
                        ResultSet result = PlayerVIPConfiguration.db.query("SELECT id, Player FROM PlayerVIP;");
                        while (result.next()) {
                            counterMax++;
                            String playername = result.getString("Player");
                            int id = result.getInt("id");

                            String playeruuid = UUIDManager.getUUIDByPlayername(playername);
                            if (playeruuid != null) {
                                // Rows whose names cannot be resolved keep the stored name, and
                                // only successful updates raise counterPatched.
                                PlayerVIPConfiguration.db.query("UPDATE PlayerVIP SET Player='" + escape(playeruuid) + "' WHERE id=" + id + ";");
                                counterPatched++;
                            }
                        }
                    } else {
                        // SQLite cannot modify a column, so the table is rebuilt from a backup copy
                        PlayerVIPConfiguration.db.query("ALTER TABLE PlayerVIP RENAME TO PlayerVIP_backup;");

                        // The new table matches the old layout except that Player is sized for
                        // UUIDs; it is created before the copy so the inserts below have a target.
                        String sql = "CREATE TABLE IF NOT EXISTS PlayerVIP(";
                        sql += "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ";
                        sql += "Player VARCHAR(40) NOT NULL, ";
                        sql += "Expire BIGINT(12) NOT NULL, ";
                        sql += "Code VARCHAR(25) NOT NULL, ";
                        sql += "`Group` VARCHAR(25) NOT NULL, ";
                        sql += "ResetGroup VARCHAR(25) NOT NULL, ";
                        sql += "setType TINYINT(1) NOT NULL);";
                        PlayerVIPConfiguration.db.query(sql);

                        // Rows are copied without their id, so AUTOINCREMENT gives them new ids in
                        // the rebuilt table.
                        ResultSet result = PlayerVIPConfiguration.db.query("SELECT * FROM PlayerVIP_backup");
                        while (result.next()) {
                            counterMax++;
                            // Whether or not the name resolves, the row is copied, so no VIP is
                            // lost; only the Player value differs between the two branches.
                            String uuid = UUIDManager.getUUIDByPlayername(result.getString("Player"));
                            if (uuid != null) {
                                String query = "INSERT INTO PlayerVIP(Player, Expire, Code, `Group`, ResetGroup, setType) VALUES(";
                                query += "'" + escape(uuid) + "', ";
                                query += "" + result.getLong("Expire") + ", ";
                                query += "'" + escape(result.getString("Code")) + "', ";
                                query += "'" + escape(result.getString("Group")) + "', ";
                                query += "'" + escape(result.getString("ResetGroup")) + "', ";
                                query += "" + result.getInt("setType") + ");";
                                PlayerVIPConfiguration.db.query(query);
                                counterPatched++;
                            } else {
                                // The unresolved row keeps its original name, and counterPatched
                                // is not raised for it.
                                String query = "INSERT INTO PlayerVIP(Player, Expire, Code, `Group`, ResetGroup, setType) VALUES(";
                                query += "'" + escape(result.getString("Player")) + "', ";
                                query += "" + result.getLong("Expire") + ", ";
                                query += "'" + escape(result.getString("Code")) + "', ";
                                query += "'" + escape(result.getString("Group")) + "', ";
                                query += "'" + escape(result.getString("ResetGroup")) + "', ";
                                query += "" + result.getInt("setType") + ");";
                                PlayerVIPConfiguration.db.query(query);
                            }
                        }

                        // The backup is dropped only after every row is copied; if the loop
                        // throws, PlayerVIP_backup remains.
                        PlayerVIPConfiguration.db.query("DROP TABLE IF EXISTS PlayerVIP_backup;");
                    }
                    // counterMax counts every row read and counterPatched only the resolved ones;
                    // e.g. 10 rows with 7 known names print "PATCHED: 7 of 10".
                    PlayerVIPMain.log("UPGRADE FINISHED! PATCHED: " + counterPatched + " of " + counterMax);
                } catch (SQLException e) {
                    e.printStackTrace();
                    if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
                        PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
                        PlayerVIPConfiguration.logger.addActivity("Version: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
                        PlayerVIPConfiguration.logger.writeToFile();
                        PlayerVIPConfiguration.logger.uploadErrorReport();
                    }
                }
            } else {
                VIPCommandExecuter.correctUsage("vip upgrade <database|uuid>");
            }
        } else {
            VIPCommandExecuter.correctUsage("vip upgrade <database|uuid>");
        }
    }

}
