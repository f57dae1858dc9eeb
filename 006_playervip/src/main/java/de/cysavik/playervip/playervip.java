/*
 * Grants players a VIP permission group for a limited time and takes it back when the time runs
 * out, keeping expiry times as Unix seconds in a VIP table and redeemable codes with durations in
 * a gencode table. A player gets VIP by redeeming a code, by an admin's setvip or by buying it
 * with economy money. Expiry is checked on a repeating timer and, optionally, when a player joins.
 * MySQL is used when enabled and connected, otherwise SQLite, and with neither the same checks are
 * sent as HTTP requests to a configured web server. onEnable must write config defaults, load
 * settings into the shared static fields and open MySQL before SQLite, since SQLite is switched
 * off whenever MySQL is active. Group changes go through the Vault Permission service or a console
 * command template, depending on Vault.Enable and Vault.Method.
 */
package de.cysavik.playervip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

import lib.PatPeter.SQLibrary.MySQL;
import lib.PatPeter.SQLibrary.SQLite;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main plugin class. It is also its own Bukkit listener: onEnable registers it so that
 * onPlayerJoin receives join events.
 */
public class playervip extends JavaPlugin implements Listener {

    /**
     * The server's shared logger. It is also handed to the MySQL and SQLite wrappers as their
     * logger.
     */
    static final Logger log = Bukkit.getLogger();
    /**
     * Vault permission service, set by setupPermissions and left null when no provider is
     * registered. The CheckVIP_* loops read null as "check every online player" rather than only
     * members of VIPgrp.
     */
    public static Permission permission;
    /**
     * Vault economy service from setupEconomy, stays null without a provider. It is used by /vip
     * buy and by the optional payout after a code is redeemed.
     */
    public static Economy economy = null;
    /**
     * Printed in the /vip banner and compared, ignoring case, with the first line returned by
     * checkUpdates.
     */
    private String versionPlugin = "1.5.3";
    /**
     * Group granted on VIP (config VIP.Group.Set, fallback "VIP"). On expiry it is removed again,
     * or passed to the reset command.
     */
    private String VIPgrp = null;
    /**
     * Group given back when VIP expires (config VIP.Group.Reset, fallback "Member"). When VIP is
     * granted, setGroup removes it.
     */
    private String MEMBERgrp = null;
    /**
     * Handle of the repeating expiry check started in ShedulerFunc. onDisable cancels it if it is
     * still queued.
     */
    private BukkitTask task;
    private boolean enableLog, enableJoinCheck, enableUpdater;
    /**
     * Read from MySQL.use in loadSettings. mySQLConnection sets it back to false when the
     * connection cannot be opened, so every later branch falls through to SQLite or the web
     * server.
     */
    private static boolean useMySQL;
    private String MYSQLhost = null;
    private String MYSQLusername = null;
    private String MYSQLpassword = null;
    private String MYSQLdatabase = null;
    private static int MYSQLport;
    /**
     * Decided only in sqliteConnection, which forces it to false while useMySQL is true. The two
     * flags are therefore never both true after setup.
     */
    private static boolean useSQLITE;
    /**
     * True: grants and revocations go through setGroup and the Vault Permission service. False: a
     * console command built from VaultCommand or VaultCommandsSet/Reset is dispatched, chosen by
     * VaultMethod.
     */
    private static boolean useVault;
    /**
     * Template for method 1. The same string serves both for granting (with {GROUP} set to VIPgrp)
     * and for revoking (with {GROUP} set to MEMBERgrp). {PLAYER} is replaced by the player's name.
     */
    private static String VaultCommand = null;
    /**
     * Method 2 templates: the Set string runs when VIP is granted, with {GROUP} = VIPgrp. The
     * Reset string below runs on expiry, with {GROUP} = MEMBERgrp.
     */
    private static String VaultCommandsSet = null;
    private static String VaultCommandsReset = null;
    /**
     * 1 selects the single VaultCommand template, 2 the Set/Reset pair. Any other value makes each
     * grant path log an error and return false, and makes each expiry path only log.
     */
    private static int VaultMethod;
    /**
     * Buy: enables /vip buy. Receive: pays EconomyReceiveMoney after a code is redeemed
     * successfully.
     */
    private static boolean enableEconomyBuy, enableEconomyReceive;
    /**
     * EconomyBuyPrice is charged per day bought. For example, 30 days at 100.0 costs 3000.0.
     */
    private static double EconomyBuyPrice, EconomyReceiveMoney;
    /**
     * Created by mySQLConnection only when useMySQL is true, and replaced with a fresh instance on
     * /vip reload.
     */
    private MySQL mysql;
    /**
     * Created by sqliteConnection only when SQLite is enabled and MySQL is not in use.
     */
    private SQLite sqlite;

    @Override
    public void onEnable() {
        // Writes any missing default keys to config.yml first, so that loadSettings below finds
        // every key it reads.
        loadconfig();
        // Both Vault lookups must run before any command or check, because many paths read the
        // static permission and economy fields.
        setupPermissions();
        setupEconomy();
        loadSettings();
        // MySQL is opened before SQLite: sqliteConnection disables SQLite while useMySQL is true,
        // and if MySQL fails here useMySQL is already false by the time SQLite is considered.
        mySQLConnection();
        sqliteConnection();
        // Runs synchronously, so enable waits for the update request to finish or fail. It is
        // false without any request when Updater.Enable is off.
        if (checkUpdates()) {
            log.info("[PlayerVIP] New Version is available!");
        }
        getServer().getPluginManager().registerEvents(this, this);
        // Metrics is started only when EnableMetrics is true (default true). An IOException from
        // it is only printed and does not stop the enable.
        if (getConfig().getBoolean("EnableMetrics", true)) {
            try {
                Metrics metrics = new Metrics(this);
                metrics.start();
            } catch (IOException e) {
                System.out.println("[PlayerVIP] Connection to Metrics failed!");
            }
        }
        // Started last, once the database flags are final, because the first check reads them.
        ShedulerFunc();
    }

    @Override
    public void onDisable() {

        //MySQL
        if (useMySQL) {
            if (mysql.isOpen()) {
                mysql.close();
            }
        }
        //SQLite
        if (useSQLITE) {
            if (sqlite.isOpen()) {
                sqlite.close();
            }
        }

        // The task is cancelled only while the scheduler still has it queued.
        if (getServer().getScheduler().isQueued(task.getTaskId())) {
            task.cancel();
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandlabel, String[] args) {
        // Dispatches on the label the sender typed. Every subcommand below is chosen by args[0],
        // ignoring case, and any label other than "vip" reaches the final return false.
        if (commandlabel.equalsIgnoreCase("vip")) {
            // Every /vip subcommand needs a Player, because the code messages the sender as a
            // player and uses the sender's own name for code, buy and status.
            if (!(sender instanceof Player)) {
                sender.sendMessage("[PlayerVIP] This command can only be used by a player!");
                return true;
            }
            final Player player = (Player) sender;

            // A bare /vip shows the version banner, like the fallback for an unknown subcommand
            // further down.
            if (args.length < 1) {
                player.sendMessage(ChatColor.GREEN + "########## PlayerVIP ###########");
                player.sendMessage(ChatColor.GREEN + "##### by sampleauthor at DevBukkit #####");
                player.sendMessage(ChatColor.GREEN + "########## Version: " + versionPlugin + " ##########");
                player.sendMessage(ChatColor.GREEN + "###############################");
                return true;
            }

            // help needs no permission. It prints the configured WebUrl as the place to buy VIP.
            if (args[0].equalsIgnoreCase("help")) {
                player.sendMessage("########### VIP ###########");
                player.sendMessage("VIP gives you more fun on this server");
                player.sendMessage("and you support the server team!");
                player.sendMessage("To see the VIP-Features, use " + ChatColor.DARK_GREEN + "/vip info");
                player.sendMessage("VIP can you buy on:");
                String weburl = getConfig().getString("WebUrl");
                player.sendMessage(weburl);
                player.sendMessage("############################");
                return true;
            }

            //Show VIP features
            if (args[0].equalsIgnoreCase("info")) {
                // Each entry of the VIP.Features list is sent as one line, with '&' colour codes
                // turned into chat colours.
                List<String> VIPFeatures = getConfig().getStringList("VIP.Features");
                for (String message : VIPFeatures) {
                    String ColoredMessage = ChatColor.translateAlternateColorCodes('&', message);
                    player.sendMessage(ColoredMessage);
                }
                return true;
            }

            //Reload configuration
            if (args[0].equalsIgnoreCase("reload")) {
                // reload first rereads config.yml, then saves it back, then copies the values into
                // the static fields before reopening the database below.
                if (player.hasPermission("playervip.reload")) {
                    reloadConfig();
                    saveConfig();
                    loadSettings();

                    //Update MySQL
                    if (useMySQL) {
                        if (mysql != null && mysql.isOpen()) {
                            mysql.close();
                        }
                        mysql = null;
                        mySQLConnection();
                    }

                    //Update SQLite
                    if (useSQLITE) {
                        if (sqlite.isOpen()) {
                            sqlite.close();
                        }
                        sqlite = null;
                        sqliteConnection();
                    }

                    player.sendMessage("Configuration reloaded!");
                    return true;

                } else {
                    NoPermission(player);
                    return true;
                }
            }

            //VIP Verification (Starting)
            else if (args[0].equalsIgnoreCase("code")) {
                String playername = player.getName();
                // Only "/vip code <code>" with exactly one code is accepted. Any other argument
                // count returns false after the hint, so Bukkit also prints the command's usage.
                if (args.length == 2) {
                    final String code = args[1];
                    String weburl = getConfig().getString("WebUrl");
                    try {
                        // VerifyVIPCode picks MySQL, SQLite or the web server. Only the web path
                        // can throw IOException, including a MalformedURLException when WebUrl has
                        // no scheme, as with the default "localhost/buyvip/".
                        boolean answer = VerifyVIPCode(playername, code, weburl);
                        if (answer) {
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "You are now VIP.");
                            // The payout happens only on a true result. It is deposited by name
                            // through the Vault economy, on top of the group change already done
                            // inside the verify call.
                            if (enableEconomyReceive) {
                                economy.depositPlayer(playername, EconomyReceiveMoney);
                            }
                        } else {
                            player.sendMessage("This code is invalid: " + code + "!");
                        }
                    } catch (IOException e) {
                        System.out.println("Error: Cant connect to Server!");
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] Error: Cant connect to Server!");
                    }
                } else {
                    player.sendMessage("Please enter your code after /vip code!");
                    return false;
                }
                return true;
            }

            //Generate VIP Code
            else if (args[0].equalsIgnoreCase("generate")) {
                int gencodetime;
                if (player.hasPermission("playervip.generate")) {
                    // The && short-circuits, so the handle of a disabled backend (possibly null)
                    // is never touched. The command is refused unless the active database is open
                    // at this moment.
                    if ((useMySQL && mysql.isOpen()) || (useSQLITE && sqlite.isOpen())) {
                        reconnectdb(false);
                        // Form "/vip generate <days> <count>": args[1] is the duration in days and
                        // args[2] the number of codes to create, each saved separately by
                        // GenerateVIP.
                        if (args.length == 3) {
                            try {
                                gencodetime = Integer.parseInt(args[2]);
                                long timeLong = Long.parseLong(args[1]);
                                // Days are stored as seconds. For example, "/vip generate 30 5"
                                // gives 30 × 86400 = 2592000 and prints five codes, each of which
                                // adds 2592000 seconds when redeemed.
                                timeLong *= 24L * 60L * 60L;
                                for (int i = 0; i < gencodetime; i++) {
                                    String time = String.valueOf(timeLong);
                                    String generatedCode = GenerateVIP(time);
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + generatedCode);
                                }
                                return true;
                            } catch (NumberFormatException e) {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use a number. /vip generate <TIME> <NUMBER>");
                                return true;
                            }
                        } else if (args.length == 2) {
                            try {
                                long timeLong = Long.parseLong(args[1]);
                                timeLong *= 24L * 60L * 60L;
                                String time = String.valueOf(timeLong);
                                String generatedCode = GenerateVIP(time);
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + generatedCode);
                                return true;
                            } catch (NumberFormatException e) {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use a number. /vip generate <Time>");
                                return true;
                            }
                        } else {
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use '/vip generate <TIME>' or '/vip generate <TIME> <NUMBER>'");
                            return true;
                        }
                    } else {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] This Command required MySQL or SQLite");
                        return true;
                    }
                } else {
                    NoPermission(player);
                    return true;
                }
            }

            //Set VIP manually
            else if (args[0].equalsIgnoreCase("setvip")) {
                if (player.hasPermission("playervip.setvip")) {
                    if (!useMySQL && !useSQLITE) {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] This Command required MySQL or SQLite");
                        return true;
                    }
                    // Form "/vip setvip <player> <days>". Any other argument count only prints the
                    // usage text below.
                    if (args.length == 3) {
                        reconnectdb(false);
                        Player target = Bukkit.getServer().getPlayer(args[1]);
                        // Both lookups are made: the online Player is needed for messaging and
                        // Vault, the OfflinePlayer for the name written to the VIP table. The
                        // existence check runs only when the player is offline.
                        OfflinePlayer targetoffline = Bukkit.getOfflinePlayer(args[1]);
                        boolean PlayerOnline = true;
                        if (target == null) {
                            PlayerOnline = false;
                            if (targetoffline == null) {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] Player " + ChatColor.WHITE + args[1] + ChatColor.RED + " does not exist!");
                                return true;
                            }
                        }
                        long timeadd;
                        try {
                            timeadd = Long.parseLong(args[2]);
                        } catch (NumberFormatException e) {
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use " + ChatColor.GREEN + "/vip setvip <Player> <Time> " + ChatColor.RED
                                    + "(Time specified in days)");
                            return true;
                        }
                        // Worked example: 7 days → 7 × 86400 = 604800 seconds. A new row gets now
                        // + 604800.
                        timeadd = timeadd * 24L * 60L * 60L;
                        long timenow = System.currentTimeMillis() / 1000;
                        long expireLong = timeadd + timenow;
                        String expire = String.valueOf(expireLong);
                        try {
                            ResultSet result1;
                            if (useMySQL) {
                                boolean inDB = false;
                                PreparedStatement select = mysql.getConnection().prepareStatement("SELECT * FROM VIP WHERE Player=?");
                                select.setString(1, targetoffline.getName());
                                result1 = select.executeQuery();
                                if (result1.next()) {
                                    // An existing row is extended from its stored expiry, not from
                                    // now: a stored 1000000 plus 604800 becomes 1604800, even if
                                    // 1000000 is already in the past. The Code column is
                                    // overwritten with the marker SetByAdmin.
                                    long oldExpire = Long.parseLong(result1.getString("Expire"));
                                    long expireDate = oldExpire + timeadd;
                                    PreparedStatement update = mysql.getConnection().prepareStatement("UPDATE VIP SET Expire=?, Code='SetByAdmin' WHERE Player=?");
                                    update.setString(1, String.valueOf(expireDate));
                                    update.setString(2, targetoffline.getName());
                                    update.executeUpdate();
                                    update.close();
                                    inDB = true;
                                }
                                select.close();
                                // A row is inserted only when the SELECT found none, so a player
                                // never gets a second row from this command.
                                if (!inDB) {
                                    PreparedStatement insert = mysql.getConnection().prepareStatement("INSERT INTO VIP(Player, Expire, Code) VALUES(?, ?, 'SetByAdmin')");
                                    insert.setString(1, targetoffline.getName());
                                    insert.setString(2, expire);
                                    insert.executeUpdate();
                                    insert.close();
                                }
                            } else {
                                boolean inDB = false;
                                PreparedStatement select = sqlite.getConnection().prepareStatement("SELECT * FROM VIP WHERE Player=?");
                                select.setString(1, targetoffline.getName());
                                result1 = select.executeQuery();
                                if (result1.next()) {
                                    long oldExpire = Long.parseLong(result1.getString("Expire"));
                                    long expireDate = oldExpire + timeadd;
                                    PreparedStatement update = sqlite.getConnection().prepareStatement("UPDATE VIP SET Expire=?, Code='SetByAdmin' WHERE Player=?");
                                    update.setString(1, String.valueOf(expireDate));
                                    update.setString(2, targetoffline.getName());
                                    update.executeUpdate();
                                    update.close();
                                    inDB = true;
                                }
                                select.close();
                                if (!inDB) {
                                    PreparedStatement insert = sqlite.getConnection().prepareStatement("INSERT INTO VIP(Player, Expire, Code) VALUES(?, ?, 'SetByAdmin')");
                                    insert.setString(1, targetoffline.getName());
                                    insert.setString(2, expire);
                                    insert.executeUpdate();
                                    insert.close();
                                }
                            }
                            // The target is only told when online. The admin is told in every
                            // case, because the database row is already written at this point.
                            if (PlayerOnline) {
                                target.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "You are now VIP.");
                            }
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + targetoffline.getName() + " is VIP now");
                            // The Vault path needs an online Player object, so for an offline
                            // target only the database row changes. The console-command path below
                            // uses just the name and works offline too.
                            if (useVault) {
                                if (PlayerOnline) {
                                    setGroup(Bukkit.getServer().getPlayer(target.getName()), VIPgrp, MEMBERgrp);
                                    return true;
                                } else {
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] Offline Players cant be set by using Vault!");
                                    return true;
                                }
                            } else {
                                if (VaultMethod == 1) {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", targetoffline.getName()).replace("{GROUP}",
                                            VIPgrp));
                                    return true;
                                } else if (VaultMethod == 2) {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommandsSet.replace("{PLAYER}", targetoffline.getName()).replace("{GROUP}",
                                            VIPgrp));
                                    return true;
                                } else {
                                    // An unknown VaultMethod returns false after the VIP row has
                                    // been written, so the database time stands but no group
                                    // command ran.
                                    log.info("ERROR! Unknown Vault Method!");
                                    return false;
                                }
                            }

                        } catch (SQLException e) {
                            e.printStackTrace();
                            return true;
                        }
                    } else {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use " + ChatColor.GREEN + "/vip setvip <Player> <Time> " + ChatColor.RED
                                + "(Time specified in days)");
                        return true;
                    }
                } else {
                    NoPermission(player);
                    return true;
                }
            }

            //VIP Status check
            else if (args[0].equalsIgnoreCase("status")) {
                if (player.hasPermission("playervip.status")) {
                    if (!useMySQL && !useSQLITE) {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] This Command required MySQL or SQLite!");
                        return true;
                    } else {
                        reconnectdb(false);
                        String playername = "";
                        // Without a second argument the sender's own status is shown. With one,
                        // the named player is looked up as an OfflinePlayer and that name is
                        // queried.
                        if (args.length == 1) {
                            playername = player.getName();
                        } else {
                            OfflinePlayer target = this.getServer().getOfflinePlayer(args[1]);
                            if (target == null) {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] The Player " + ChatColor.WHITE + args[1] + ChatColor.RED + " does not exist!");
                                return true;
                            }
                            playername = target.getName();
                        }
                        long timestamp = System.currentTimeMillis() / 1000;
                        // 0 doubles as "no row found": getLong is only called when a row exists,
                        // and a missing row leaves this value at 0.
                        long expire = 0;
                        if (useMySQL) {
                            ResultSet result;
                            try {
                                PreparedStatement select = mysql.getConnection().prepareStatement("SELECT * FROM VIP WHERE Player=?");
                                select.setString(1, playername);
                                result = select.executeQuery();
                                if (result.next()) {
                                    expire = result.getLong("Expire");
                                }
                                select.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] An Error occured while executing this command.");
                                return true;
                            }
                        } else {
                            ResultSet result;
                            try {
                                PreparedStatement select = sqlite.getConnection().prepareStatement("SELECT * FROM VIP WHERE Player=?");
                                select.setString(1, playername);
                                result = select.executeQuery();
                                if (result.next()) {
                                    expire = result.getLong("Expire");
                                }
                                select.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] An Error occured while executing this command.");
                                return true;
                            }
                        }
                        // Without a row the player counts as lifetime VIP only if they are online
                        // and their primary permission group equals VIPgrp, ignoring case.
                        // Otherwise they are reported as not VIP.
                        if (expire == 0) {
                            if (this.getServer().getPlayerExact(playername) != null && permission.getPrimaryGroup(this.getServer().getPlayerExact(playername)).equalsIgnoreCase(VIPgrp)) {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + "Player has Lifetime " + VIPgrp);
                            } else {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + "Player is not " + VIPgrp);
                            }
                            return true;
                        }
                        // Remaining time is expiry minus now in seconds. For example, 90061
                        // becomes "1 Days, 1 Hours, 1 Minutes, 1 Seconds.". If the expiry has
                        // passed, the difference is negative and getTime shows all of it as
                        // seconds.
                        String remainingTime = getTime(expire - timestamp);
                        // The stored value is in seconds, so it is multiplied by 1000 for Date.
                        // The default SimpleDateFormat pattern is used, with the zone fixed to GMT
                        // to match the "GMT+0" label.
                        Date date = new Date(expire * 1000);
                        SimpleDateFormat sdf = new SimpleDateFormat();
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String dateString = sdf.format(date);
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + "Expiredate: " + dateString + " GMT+0");
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + "Expire in: " + remainingTime);
                    }
                    return true;
                } else {
                    NoPermission(player);
                    return true;
                }
            }

            //VIP Buy
            else if (args[0].equalsIgnoreCase("buy")) {
                if (player.hasPermission("playervip.buyvip")) {
                    // Buying needs both the economy switch and an active database. Without either,
                    // only the "disabled" message is sent.
                    if (enableEconomyBuy && (useMySQL || useSQLITE)) {
                        if (args.length == 2) {
                            long timestamp = System.currentTimeMillis() / 1000;
                            int days = 0;
                            try {
                                days = Integer.parseInt(args[1]);
                            } catch (NumberFormatException e) {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + args[1] + " is not a valid Number!");
                                return true;
                            }
                            // Zero and negative day counts are rejected like non-numbers, so the
                            // price below is always at least one day's price.
                            if (days < 1) {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + args[1] + " is not a valid Number!");
                                return true;
                            }
                            // The price scales linearly with days. The balance check must pass
                            // before any database change, and money is withdrawn only after the
                            // row is written.
                            double dayPrice = days * EconomyBuyPrice;
                            double PlayerMoney = economy.getBalance(player.getName());
                            if (PlayerMoney >= dayPrice) {
                                if (useMySQL) {
                                    reconnectdb(false);
                                    try {
                                        ResultSet result1 = mysql.query("SELECT * FROM VIP WHERE Player='" + player.getName() + "'");
                                        boolean NotInDB = true;
                                        if (result1.next()) {
                                            long ExpireDate = Long.parseLong(result1.getString("Expire"));
                                            long restDuration = (ExpireDate - timestamp);
                                            // restDuration plus now cancels out, so the new expiry
                                            // is stored expiry + days × 86400. For example, stored
                                            // 2000000 and 10 days gives 2864000, even when the
                                            // stored time is already past.
                                            long setExpire = (timestamp + (days * 24L * 60 * 60)) + restDuration;
                                            ResultSet result2 = mysql.query("UPDATE VIP SET Expire='" + setExpire + "' WHERE Player='" + player.getName() + "'");
                                            result2.close();
                                            NotInDB = false;
                                        }
                                        // A new buyer starts from now: now + days × 86400, with
                                        // the Code column set to the marker BuyCommand.
                                        if (NotInDB) {
                                            long setExpire = (timestamp + (days * 24L * 60 * 60));
                                            ResultSet result2 = mysql.query("INSERT INTO VIP(Player, Expire, Code) VALUES('" + player.getName() + "', '" + setExpire + "', 'BuyCommand')");
                                            result2.close();
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        player.sendMessage(ChatColor.RED + "[PlayerVIP] An Error occured while executing this command.");
                                        return true;
                                    }
                                } else {
                                    reconnectdb(false);
                                    try {
                                        ResultSet result1 = sqlite.query("SELECT * FROM VIP WHERE Player='" + player.getName() + "'");
                                        boolean NotInDB = true;
                                        if (result1.next()) {
                                            long ExpireDate = Long.parseLong(result1.getString("Expire"));
                                            long restDuration = (ExpireDate - timestamp);
                                            long setExpire = (timestamp + (days * 24L * 60 * 60)) + restDuration;
                                            ResultSet result2 = sqlite.query("UPDATE VIP SET Expire='" + setExpire + "' WHERE Player='" + player.getName() + "'");
                                            result2.close();
                                            NotInDB = false;
                                        }
                                        if (NotInDB) {
                                            long setExpire = (timestamp + (days * 24L * 60 * 60));
                                            ResultSet result2 = sqlite.query("INSERT INTO VIP(Player, Expire, Code) VALUES('" + player.getName() + "', '" + setExpire + "', 'BuyCommand')");
                                            result2.close();
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        player.sendMessage(ChatColor.RED + "[PlayerVIP] An Error occured while executing this command.");
                                        return true;
                                    }
                                }
                                // Withdrawal comes after the database write and before the group
                                // change. An unknown VaultMethod below returns false with the
                                // money already taken and the row written.
                                economy.withdrawPlayer(player.getName(), dayPrice);
                                if (useVault) {
                                    setGroup(Bukkit.getServer().getPlayer(player.getName()), VIPgrp, MEMBERgrp);
                                } else {
                                    if (VaultMethod == 1) {
                                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", player.getName()).replace("{GROUP}", VIPgrp));
                                    } else if (VaultMethod == 2) {
                                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommandsSet.replace("{PLAYER}", player.getName()).replace("{GROUP}", VIPgrp));
                                    } else {
                                        log.info("ERROR! Unknown Vault Method!");
                                        return false;
                                    }
                                }
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "You are VIP now!");
                                return true;
                            } else {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] Not enough Money.");
                                return true;
                            }
                        } else {
                            player.sendMessage("Too many or few Arguments!");
                            return true;
                        }
                    } else {
                        // No return here, so execution leaves the if-chain and reaches the final
                        // return false, which also makes Bukkit show the usage.
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + "This Feature is disabled!");
                    }
                } else {
                    NoPermission(player);
                    return true;
                }
            }

            //Import TXT File
            else if (args[0].equalsIgnoreCase("import")) {
                if (player.hasPermission("playervip.import")) {
                    // Exactly one argument is required: the bare file name. Any name containing
                    // ".txt" is refused because the extension is appended below.
                    if (args.length != 2) {
                        player.sendMessage(ChatColor.RED
                                + "Correct Usage: /vip import TEXTFILE. TEXTFILE must be a .txt File. Only enter Filename without Extension!");
                        return true;
                    }
                    if (args[1].contains(".txt")) {
                        player.sendMessage(ChatColor.RED
                                + "Correct Usage: /vip import TEXTFILE. TEXTFILE must be a .txt File. Only enter Filename without Extension!");
                        return true;
                    }
                    // Resolved against the server's working directory. The existence check gives a
                    // clear message before importTXT opens the same path.
                    File fname = new File("./plugins/PlayerVIP/" + args[1] + ".txt");
                    if (!fname.exists()) {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] File not found!");
                        return true;
                    }
                    boolean success = importTXT(args[1]);
                    if (success) {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + "Codes imported successfully");
                    } else {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + "Codes import failed");
                    }
                    return true;
                } else {
                    // As with the disabled buy branch, there is no return here, so the command
                    // ends in the final return false.
                    NoPermission(player);
                }
            }

            //Update - Check for new Updates
            else if (args[0].equalsIgnoreCase("update")) {
                if (player.hasPermission("playervip.update")) {
                    // Any difference from the fetched version line counts as "new", and a failed
                    // request reports "No new Version found!".
                    if (checkUpdates()) {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + "New Version is available");
                    } else {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + "No new Version found!");
                    }
                    return true;
                } else {
                    NoPermission(player);
                    return true;
                }
            }

            //Show command list
            else if (args[0].equalsIgnoreCase("commands") || args[0].equalsIgnoreCase("command")) {
                if (player.hasPermission("playervip.showcommands")) {
                    String[] messages = {
                            "&2/vip help &4- Information about VIP",
                            "&2/vip info &4- Features of VIP on your Server",
                            "&2/vip reload &4- Reload Configurationfile",
                            "&2/vip generate <Time> [Number] &4- Generate VIP-Code(s)",
                            "&2/vip setvip <Player> <Time> &4- Set Member to VIP directly",
                            "&2/vip status [Player] &4- Check VIP Status (For remaining Time of VIP)",
                            "&2/vip buy <Time> &4- Buy VIP through Economy",
                            "&2/vip import <File> &4- Import a Textfile of Codes into PlayerVIP",
                            "&2/vip update &4- Check for Updates",
                            "&2/vip reconnect &4- Force a reconnect to Database manually"};
                    player.sendMessage(ChatColor.GREEN + "#####" + ChatColor.RED + " PlayerVIP Commands " + ChatColor.GREEN + "#####");
                    for (String message : messages) {
                        String coloredMessage = ChatColor.translateAlternateColorCodes('&', message);
                        player.sendMessage(coloredMessage);
                    }
                    player.sendMessage(ChatColor.GREEN + "############################");
                    return true;
                } else {
                    NoPermission(player);
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("reconnect")) {
                if (player.hasPermission("playervip.reconnect")) {
                    // Forced reconnect: 1 = reopened, 2 = still closed afterwards, 3 = no database
                    // configured, which is reported as not required or supported.
                    int retvalue = reconnectdb(true);
                    if (retvalue == 1) {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + "Reconnect successfully");
                    } else if (retvalue == 2) {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + "Reconnect failed");
                    } else {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + "Reconnect not required or supported!");
                    }
                    return true;
                } else {
                    NoPermission(player);
                    return true;
                }
            } else {
                player.sendMessage(ChatColor.GREEN + "########## PlayerVIP ###########");
                player.sendMessage(ChatColor.GREEN + "##### by sampleauthor at DevBukkit #####");
                player.sendMessage(ChatColor.GREEN + "########## Version: " + versionPlugin + " ##########");
                player.sendMessage(ChatColor.GREEN + "###############################");
                return true;
            }
        }
        return false;
    }

    // Returns 1 if reconnected, 2 if the reconnect failed, 3 if nothing was done
    private int reconnectdb(boolean force) {
        // Forced mode always closes and reopens the active backend, with MySQL taking priority.
        // Non-forced mode below only reopens a connection that reports itself closed.
        if (force) {
            if (useMySQL) {
                mysql.close();
                mysql.open();
                if (mysql.isOpen()) {
                    return 1;
                } else {
                    return 2;
                }
            } else if (useSQLITE) {
                sqlite.close();
                sqlite.open();
                if (sqlite.isOpen()) {
                    return 1;
                } else {
                    return 2;
                }
            } else {
                return 3;
            }
        } else {
            // Non-forced mode is called before most database work. An already-open connection
            // falls through to the final return 3, so callers cannot tell "nothing needed" from
            // "no database".
            if (useMySQL) {
                if (!mysql.isOpen()) {
                    mysql.close();
                    mysql.open();
                    if (mysql.isOpen()) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            } else if (useSQLITE) {
                if (!sqlite.isOpen()) {
                    sqlite.close();
                    sqlite.open();
                    if (sqlite.isOpen()) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            } else { //No database connection
                return 3;
            }
        }
        return 3;
    }

    private String GenerateVIP(String duration) {
        // Pool of 62 letters and digits. Each of the 16 code characters is drawn independently
        // with SecureRandom.
        String symbols = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        SecureRandom secureRandom = new SecureRandom();
        String code = "";
        // 19 characters, with positions 4, 9 and 14 set to '-', give four groups of four, such as
        // the shape xxxx-xxxx-xxxx-xxxx. This fits the 20-character code column of the MySQL
        // gencode table.
        for (int count = 0; count < 19; count++) {
            String addSymbol;
            if (count != 4 && count != 9 && count != 14) {
                int random = secureRandom.nextInt(symbols.length());
                addSymbol = String.valueOf(symbols.charAt(random));
            } else {
                addSymbol = "-";
            }
            code += addSymbol;
        }
        try {
            // Only MySQL and SQLite are handled: any path without MySQL goes to sqlite, so callers
            // must make sure one database is active, as /vip generate does.
            if (useMySQL) {
                reconnectdb(false);
                ResultSet result = mysql.query("INSERT INTO gencode(Code, duration) VALUES('" + code + "', '" + duration + "')");
                result.close();
            } else {
                reconnectdb(false);
                ResultSet result = sqlite.query("INSERT INTO gencode(Code, duration) VALUES('" + code + "', '" + duration + "')");
                result.close();
            }
            return code;
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure this text is returned in place of a code, and the caller prints it
            // exactly like a generated code.
            return "Code can't generated...";
        }

    }

    private void loadconfig() {
        // Each addDefault registers a key. copyDefaults(true) followed by saveConfig writes every
        // missing key into config.yml, so the file ends up listing all options.
        getConfig().addDefault("ConfigFileVersion", 1);
        getConfig().addDefault("Interval", 60);
        getConfig().addDefault("WebUrl", "localhost/buyvip/");
        getConfig().addDefault("VIP.Group.Set", "VIP");
        getConfig().addDefault("VIP.Group.Reset", "Member");
        getConfig().addDefault("VIP.Command.Enable", false);
        getConfig().addDefault("VIP.Command.Commands", "");
        // Registered as an empty string, not a list. /vip info reads this key with getStringList.
        getConfig().addDefault("VIP.Features", "");
        getConfig().addDefault("VIP.Economy.Buy.Enable", false);
        getConfig().addDefault("VIP.Economy.Buy.Price", 100.0);
        getConfig().addDefault("VIP.Economy.Receive.Enable", false);
        getConfig().addDefault("VIP.Economy.Receive.Money", 100.0);
        getConfig().addDefault("MySQL.use", false);
        getConfig().addDefault("MySQL.Host", "");
        getConfig().addDefault("MySQL.Username", "");
        getConfig().addDefault("MySQL.Password", "");
        getConfig().addDefault("MySQL.Database", "");
        getConfig().addDefault("MySQL.Port", 3306);
        getConfig().addDefault("SQLite.Enable", false);
        getConfig().addDefault("Vault.Enable", true);
        getConfig().addDefault("Vault.Method", 1);
        getConfig().addDefault("Vault.Command", "");
        getConfig().addDefault("Vault.Commands.Set", "");
        getConfig().addDefault("Vault.Commands.Reset", "");
        getConfig().addDefault("EnableLog", true);
        getConfig().addDefault("EnableMetrics", true);
        getConfig().addDefault("Listener.PlayerJoinCheck.Enable", false);
        getConfig().addDefault("Updater.Enable", true);

        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    public void ShedulerFunc() {
        // Interval is in seconds and the scheduler counts in ticks, at 20 per second: the default
        // 60 gives 1200 ticks. The same value is used as the initial delay and as the period.
        long intervaltmp = getConfig().getLong("Interval", 60);
        long interval = intervaltmp * 20;
        // runTaskTimer runs the check on the main server thread, so its database queries and HTTP
        // requests run on that thread.
        task = getServer().getScheduler().runTaskTimer(this, new Runnable() {
            @Override
            public void run() {
                CheckVIP();
                if (enableLog) {
                    System.out.println("VIP-Check finished!");
                }
            }
        }, interval, interval);
    }

    public void CheckVIP() {
        // Same backend priority as everywhere else: MySQL, then SQLite, then the web server when
        // no database is active.
        if (useMySQL) { // MySQL
            reconnectdb(false);
            CheckVIP_MYSQL();
        } else if (useSQLITE) { //SQLite
            reconnectdb(false);
            CheckVIP_SQLITE();
        } else { // PHP
            CheckVIP_PHP();
        }
    }

    private boolean VerifyVIPCode(String playername, String code, String weburl) throws IOException {
        if (useMySQL) { //MySQL
            reconnectdb(false);
            return VerifyVIPCode_MYSQL(playername, code);
        } else if (useSQLITE) { //SQLite
            reconnectdb(false);
            return VerifyVIPCode_SQLITE(playername, code);
        } else { //PHP
            // Web path: only this one takes the configured WebUrl and can throw IOException.
            return VerifyVIPCode_PHP(playername, code, weburl);
        }
    }

    private boolean VerifyVIPCode_PHP(String playername, final String code, String weburl) throws IOException {
        // WebUrl is used as a prefix, so it must end with '/'. Only the code is URL-encoded; the
        // player name is appended as is.
        URL url = new URL(
                weburl
                        + "include/check.php?playername="
                        + playername
                        + "&code=" + URLEncoder.encode(code, "UTF-8"));
        URLConnection connect = url.openConnection();
        InputStreamReader lineReader = new InputStreamReader(connect.getInputStream());
        BufferedReader buffer = new BufferedReader(lineReader);
        String zeile = null;
        boolean isvip = false;
        // Each response line is echoed to the console. Only a line exactly equal to "Code ist
        // korrekt" grants VIP, and more than one such line repeats the grant.
        while ((zeile = buffer.readLine()) != null) {
            System.out.println("VerifyVIPCode: " + zeile);
            if (zeile.equals("Code ist korrekt")) {
                if (useVault) {
                    setGroup(Bukkit.getServer().getPlayer(playername), VIPgrp, MEMBERgrp);
                } else {
                    if (VaultMethod == 1) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", VIPgrp));
                    } else if (VaultMethod == 2) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommandsSet.replace("{PLAYER}", playername).replace("{GROUP}", VIPgrp));
                    } else {
                        log.info("ERROR! Unknown Vault Method!");
                        return false;
                    }
                }
                isvip = true;
                // Configured VIP commands run only after the group change, and they run again for
                // each matching line.
                ExecuteVIPCommands(getServer().getPlayer(playername));
            }
        }
        buffer.close();
        lineReader.close();
        return isvip;
    }

    private boolean VerifyVIPCode_MYSQL(String playername, String code) {
        // The code is typed by the player, so quotes and backslashes are escaped before it goes into SQL
        String escapedCode = code.replace("\\", "\\\\").replace("'", "''");
        try {
            // The lookup uses the escaped code. The Java equals check further down compares the
            // stored value with the raw input.
            ResultSet res2 = mysql.query("SELECT * FROM gencode WHERE code='" + escapedCode + "'");
            if (res2.next()) {
                long duration = Long.parseLong(res2.getString("duration"));
                long timestamp = System.currentTimeMillis() / 1000;
                long restDuration = 0;
                boolean isVIP = false;
                // An existing VIP row is extended: restDuration is stored expiry minus now, so the
                // result below equals stored expiry + duration. For example, 5000 + 2592000 =
                // 2597000.
                ResultSet res3 = mysql.query("SELECT * FROM VIP WHERE Player='" + playername + "'");
                if (res3.next()) {
                    long expireDate = Long.parseLong(res3.getString("Expire"));
                    restDuration = (expireDate - timestamp);
                    isVIP = true;
                }
                res3.close();
                // Without a VIP row restDuration stays 0, giving now + duration.
                long expireDate = (duration + timestamp) + restDuration;
                // Requires an exact, case-sensitive match with the stored code, so a row the
                // database matched loosely, for example under a case-insensitive collation, is
                // rejected with false.
                if (res2.getString("Code").equals(code)) {
                    // The code row is deleted before the VIP row is written, so each generated
                    // code can be redeemed only once.
                    ResultSet result1 = mysql.query("DELETE FROM gencode WHERE code='" + escapedCode + "'");
                    result1.close();
                    // isVIP comes from the SELECT above: existing rows are updated in place and
                    // new players get one inserted row, with the redeemed code recorded in both
                    // cases.
                    if (isVIP) {
                        mysql.query("UPDATE VIP SET Expire='" + expireDate + "', Code='" + escapedCode + "' WHERE Player='" + playername + "'").close();
                    } else {
                        mysql.query("INSERT INTO VIP(Player, Expire, Code) VALUES('" + playername + "','" + expireDate + "','"
                                + escapedCode + "')").close();
                    }
                    if (useVault) {
                        setGroup(Bukkit.getServer().getPlayer(playername), VIPgrp, MEMBERgrp);
                    } else {
                        if (VaultMethod == 1) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", VIPgrp));
                        } else if (VaultMethod == 2) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommandsSet.replace("{PLAYER}", playername).replace("{GROUP}", VIPgrp));
                        } else {
                            // Unknown VaultMethod: the code is already consumed and the VIP row
                            // written, but false is returned and the player is told the code is
                            // invalid.
                            log.info("ERROR! Unknown Vault Method!");
                            return false;
                        }
                    }
                    ExecuteVIPCommands(getServer().getPlayer(playername));
                    res2.close();
                    return true;
                }
            }
            res2.close();
            return false;
        } catch (SQLException e) {
            System.out.println("[PlayerVIP] MySQL ERROR");
            e.printStackTrace();
            return false;
        }
    }

    private boolean VerifyVIPCode_SQLITE(String playername, String code) {
        // The code is typed by the player, so quotes are escaped before it goes into SQL
        String escapedCode = code.replace("'", "''");
        try {
            ResultSet res2 = sqlite.query("SELECT * FROM gencode WHERE code='" + escapedCode + "'");
            // Same flow as the MySQL version: look up the code, extend or create the VIP row,
            // delete the code, change the group, then run the VIP commands.
            if (res2.next()) {
                long duration = Long.parseLong(res2.getString("duration"));
                long timestamp = System.currentTimeMillis() / 1000;
                long restDuration = 0;
                boolean isVIP = false;
                ResultSet res3 = sqlite.query("SELECT * FROM VIP WHERE Player='" + playername + "'");
                if (res3.next()) {
                    long expireDate = Long.parseLong(res3.getString("Expire"));
                    restDuration = (expireDate - timestamp);
                    isVIP = true;
                }
                res3.close();
                long expireDate = (duration + timestamp) + restDuration;
                // The exact Java comparison with the raw input decides whether the code is
                // accepted.
                if (res2.getString("Code").equals(code)) {
                    ResultSet result1 = sqlite.query("DELETE FROM gencode WHERE code='" + escapedCode + "'");
                    result1.close();
                    if (isVIP) {
                        sqlite.query("UPDATE VIP SET Expire='" + expireDate + "', Code='" + escapedCode + "' WHERE Player='" + playername + "'").close();
                    } else {
                        sqlite.query("INSERT INTO VIP(Player, Expire, Code) VALUES('" + playername + "','" + expireDate
                                + "','" + escapedCode + "')").close();
                    }
                    if (useVault) {
                        setGroup(Bukkit.getServer().getPlayer(playername), VIPgrp, MEMBERgrp);
                    } else {
                        if (VaultMethod == 1) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", VIPgrp));
                        } else if (VaultMethod == 2) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommandsSet.replace("{PLAYER}", playername).replace("{GROUP}", VIPgrp));
                        } else {
                            log.info("ERROR! Unknown Vault Method!");
                            return false;
                        }
                    }
                    ExecuteVIPCommands(getServer().getPlayer(playername));
                    res2.close();
                    return true;
                }
            }
            res2.close();
            return false;
        } catch (SQLException e) {
            System.out.println("[PlayerVIP] SQLite ERROR");
            e.printStackTrace();
            return false;
        }
    }

    private void CheckVIP_PHP() {
        // getOnlinePlayers returns an array here. With no players online maxMember is -1 and the
        // loop does not run.
        Player[] onlineplayers = getServer().getOnlinePlayers();
        int maxMember = onlineplayers.length - 1;
        String weburl = getConfig().getString("WebUrl");
        for (int count = 0; count <= maxMember; count++) {
            // With no Permission service every online player is checked. Otherwise only members of
            // VIPgrp are, so players who were never VIP cause no requests.
            if (permission == null || permission.playerInGroup(onlineplayers[count], VIPgrp)) {
                String playername = onlineplayers[count].getName();
                try {
                    // One HTTP request per checked player, sent synchronously on the scheduler
                    // thread. The player name is appended without URL encoding.
                    URL checkserv = new URL(weburl + "include/expire.php?player="
                            + playername);
                    URLConnection conn = checkserv.openConnection();
                    InputStreamReader inputstream = new InputStreamReader(conn.getInputStream());
                    BufferedReader output = new BufferedReader(inputstream);
                    String line = null;
                    while ((line = output.readLine()) != null) {
                        System.out.println("CheckVIP: " + line);
                        // Only the exact line "VIP abgelaufen" revokes VIP: MEMBERgrp is added and
                        // VIPgrp removed, or the reset command is run. The web server keeps its
                        // own records; nothing local is deleted.
                        if (line.equals("VIP abgelaufen")) {
                            if (useVault) {
                                setGroup(onlineplayers[count], MEMBERgrp, VIPgrp);
                            } else {
                                if (VaultMethod == 1) {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", MEMBERgrp));
                                } else if (VaultMethod == 2) {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommandsReset.replace("{PLAYER}", playername).replace("{GROUP}", MEMBERgrp));
                                } else {
                                    log.info("ERROR - Unknown Vault Method!");
                                }
                            }
                            onlineplayers[count].sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Your VIP expired.");
                        }
                    }
                    output.close();
                    inputstream.close();
                } catch (IOException e) {
                    System.out.println("Cant connect to Webserver!");
                }
            }
        }
    }

    private void CheckVIP_MYSQL() {
        Player[] onlineplayers = getServer().getOnlinePlayers();
        int maxMember = onlineplayers.length - 1;

        long timestamp = System.currentTimeMillis() / 1000;

        for (int count = 0; count <= maxMember; count++) {
            if (permission == null || permission.playerInGroup(onlineplayers[count], VIPgrp)) {
                String playername = onlineplayers[count].getName();
                try {
                    ResultSet res1 = mysql.query("SELECT * FROM VIP WHERE Player='" + playername + "'");
                    if (res1.next()) {
                        long expire = res1.getLong("Expire");
                        // Strictly less than now: an expiry equal to the current second is still
                        // valid. Players with no row are left alone, which is what the status
                        // command reports as lifetime VIP.
                        if (expire < timestamp) {
                            // The row is deleted before the group is reset, so a later check or
                            // join finds no row and does not revoke again.
                            ResultSet result = mysql.query("DELETE FROM VIP WHERE Player='" + playername + "'");
                            result.close();
                            if (useVault) {
                                setGroup(onlineplayers[count], MEMBERgrp, VIPgrp);
                            } else {
                                if (VaultMethod == 1) {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", MEMBERgrp));
                                } else if (VaultMethod == 2) {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommandsReset.replace("{PLAYER}", playername).replace("{GROUP}", MEMBERgrp));
                                } else {
                                    log.info("ERROR - Unknown Vault Method!");
                                }
                            }
                            onlineplayers[count].sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Your VIP expired.");
                        }
                        res1.close();
                    }
                } catch (SQLException e) {
                    System.out.println("[PlayerVIP] MySQL ERROR");
                    e.printStackTrace();
                }
            }
        }
    }

    private void CheckVIP_SQLITE() {
        Player[] onlineplayers = getServer().getOnlinePlayers();
        int maxMember = onlineplayers.length - 1;

        long timestamp = System.currentTimeMillis() / 1000;

        for (int count = 0; count <= maxMember; count++) {
            if (permission == null || permission.playerInGroup(onlineplayers[count], VIPgrp)) {
                String playername = onlineplayers[count].getName();
                try {
                    ResultSet res1 = sqlite.query("SELECT * FROM VIP WHERE Player='" + playername + "'");
                    // Same rules as CheckVIP_MYSQL: rows whose expiry is before now are deleted
                    // and the player's group is reset.
                    if (res1.next()) {
                        long expire = res1.getLong("Expire");
                        if (expire < timestamp) {
                            ResultSet result = sqlite.query("DELETE FROM VIP WHERE Player='" + playername + "'");
                            result.close();
                            if (useVault) {
                                setGroup(onlineplayers[count], MEMBERgrp, VIPgrp);
                            } else {
                                if (VaultMethod == 1) {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", MEMBERgrp));
                                } else if (VaultMethod == 2) {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommandsReset.replace("{PLAYER}", playername).replace("{GROUP}", MEMBERgrp));
                                } else {
                                    log.info("ERROR - Unknown Vault Method!");
                                }
                            }
                            onlineplayers[count].sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Your VIP expired.");
                        }
                        res1.close();
                    }
                } catch (SQLException e) {
                    System.out.println("[PlayerVIP] SQLite ERROR");
                    e.printStackTrace();
                }
            }
        }
    }

    private void mySQLConnection() {
        if (useMySQL) {
            System.out.println("[PlayerVIP] Connect to Database...");
            // Host, port, database and credentials come from the fields that loadSettings just
            // filled, so loadSettings must run first.
            mysql = new MySQL(log, "[PlayerVIP]", MYSQLhost, MYSQLport, MYSQLdatabase, MYSQLusername, MYSQLpassword);
            mysql.open();
            if (mysql.isOpen()) {
                System.out.println("[PlayerVIP] Connected to Database");
                //Check if Database Table exist and create
                if (!mysql.isTable("gencode")) {
                    try {
                        ResultSet result1 = mysql
                                .query("CREATE TABLE IF NOT EXISTS gencode(id INT(10) NOT NULL auto_increment,"
                                        + "code VARCHAR(20) NOT NULL,"
                                        + "duration VARCHAR(50) NOT NULL,"
                                        + "PRIMARY KEY(id))");
                        result1.close();
                        System.out.println("[PlayerVIP] Table gencode created successfully");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                if (!mysql.isTable("VIP")) {
                    try {
                        ResultSet result2 = mysql
                                .query("CREATE TABLE IF NOT EXISTS VIP(id INT(5) NOT NULL auto_increment,"
                                        + "Player VARCHAR(50) NOT NULL,"
                                        + "Expire VARCHAR(50) NOT NULL,"
                                        + "Code VARCHAR(25) NOT NULL,"
                                        + "PRIMARY KEY(id))");
                        result2.close();
                        System.out.println("[PlayerVIP] Table VIP created successfully");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                System.out.println("[PlayerVIP] MySQL-Connection failed!");
                // A failed connection switches MySQL off for this run. onEnable then calls
                // sqliteConnection, which can take over if SQLite is enabled; otherwise the
                // web-server paths are used.
                useMySQL = false;
            }
        }
    }

    private void sqliteConnection() {
        // useSQLITE is set only here, from the config, and is forced off while MySQL is active, so
        // MySQL wins when both are enabled.
        useSQLITE = getConfig().getBoolean("SQLite.Enable", false);
        if (useMySQL) {
            useSQLITE = false;
        }
        if (useSQLITE) {
            System.out.println("[PlayerVIP] Connecting to SQLite-Database...");
            // The database named VIPData lives in the plugin's data folder.
            sqlite = new SQLite(log, "PlayerVIP", this.getDataFolder().getAbsolutePath(), "VIPData");
            sqlite.open();
            if (sqlite.isOpen()) {
                System.out.println("[PlayerVIP] Connected to Database!");
                //Check if Database Tables exist and create
                try {
                    ResultSet result1 = sqlite
                            .query("CREATE TABLE IF NOT EXISTS gencode(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                    + "code VARCHAR(50) NOT NULL,"
                                    + "duration VARCHAR(50) NOT NULL);");
                    result1.close();
                    ResultSet result2 = sqlite
                            .query("CREATE TABLE IF NOT EXISTS VIP(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                    + "Player VARCHAR(50) NOT NULL,"
                                    + "Expire VARCHAR(50) NOT NULL,"
                                    + "Code VARCHAR(25) NOT NULL);");
                    result2.close();
                    log.info("SQLite Database is ready to use");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("[PlayerVIP] SQLite-Connection failed!");
                // A failed open disables SQLite, so later code uses the web-server paths.
                useSQLITE = false;
            }
        }
    }

    public void NoPermission(Player player) {
        player.sendMessage(ChatColor.RED + "You do not have permission!");
    }

    private void setGroup(Player p, String newGroup, String oldGroup) {
        // The new group is added before the old one is removed. Expiry swaps the arguments:
        // MEMBERgrp is added and VIPgrp removed.
        playervip.permission.playerAddGroup(p, newGroup);
        playervip.permission.playerRemoveGroup(p, oldGroup);
    }

    /**
     * Caches the Vault Permission provider in the static field and returns whether one was found.
     * Many grant, expiry and status paths read that field.
     */
    private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        return permission != null;
    }

    /**
     * Same lookup for the Vault Economy provider; economy stays null when none is registered.
     */
    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }

        return economy != null;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        final Player p = event.getPlayer();
        // Runs only when Listener.PlayerJoinCheck.Enable is true. Unlike the timer, it checks the
        // joining player whether or not they are in VIPgrp.
        if (enableJoinCheck) {
            long timestamp = System.currentTimeMillis() / 1000;
            if (useMySQL) {
                reconnectdb(false);
                try {
                    ResultSet result1 = mysql.query("SELECT * FROM VIP WHERE Player='" + p.getName() + "'");
                    if (result1.next()) {
                        long expire = Long.parseLong(result1.getString("Expire"));
                        // Same rule as the timer: expiry before now deletes the row and resets the
                        // group. The player gets a shorter "VIP expired!" message.
                        if (expire < timestamp) {
                            ResultSet result2 = mysql.query("DELETE FROM VIP WHERE Player='" + p.getName() + "'");
                            result2.close();
                            if (useVault) {
                                setGroup(p, MEMBERgrp, VIPgrp);
                            } else {
                                if (VaultMethod == 1) {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", p.getName()).replace("{GROUP}", MEMBERgrp));
                                } else if (VaultMethod == 2) {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommandsReset.replace("{PLAYER}", p.getName()).replace("{GROUP}", MEMBERgrp));
                                } else {
                                    log.info("ERROR - Unknown Vault Method!");
                                }
                            }
                            p.sendMessage(ChatColor.RED + "[PlayerVIP] VIP expired!");
                        }
                        result1.close();
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else if (useSQLITE) {
                reconnectdb(false);
                try {
                    ResultSet result1 = sqlite.query("SELECT * FROM VIP WHERE Player='" + p.getName() + "'");
                    if (result1.next()) {
                        long expire = Long.parseLong(result1.getString("Expire"));
                        if (expire < timestamp) {
                            ResultSet result2 = sqlite.query("DELETE FROM VIP WHERE Player='" + p.getName() + "'");
                            result2.close();
                            if (useVault) {
                                setGroup(p, MEMBERgrp, VIPgrp);
                            } else {
                                if (VaultMethod == 1) {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", p.getName()).replace("{GROUP}", MEMBERgrp));
                                } else if (VaultMethod == 2) {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommandsReset.replace("{PLAYER}", p.getName()).replace("{GROUP}", MEMBERgrp));
                                } else {
                                    log.info("ERROR - Unknown Vault Method!");
                                }
                            }
                            p.sendMessage(ChatColor.RED + "[PlayerVIP] VIP expired!");
                        }
                        result1.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                // Without a database, the join check asks the web server the same expire.php
                // question as CheckVIP_PHP, for this player only.
                String weburl = getConfig().getString("WebUrl");
                try {
                    URL checkserv = new URL(weburl + "include/expire.php?player="
                            + p.getName());
                    URLConnection conn = checkserv.openConnection();
                    InputStreamReader inputstream = new InputStreamReader(conn.getInputStream());
                    BufferedReader output = new BufferedReader(inputstream);
                    String line = null;
                    while ((line = output.readLine()) != null) {
                        System.out.println("CheckVIP: " + line);
                        if (line.equals("VIP abgelaufen")) {
                            if (useVault) {
                                setGroup(p, MEMBERgrp, VIPgrp);
                            } else {
                                if (VaultMethod == 1) {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", p.getName()).replace("{GROUP}", MEMBERgrp));
                                } else if (VaultMethod == 2) {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommandsReset.replace("{PLAYER}", p.getName()).replace("{GROUP}", MEMBERgrp));
                                } else {
                                    log.info("ERROR - Unknown Vault Method!");
                                }
                            }
                            p.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Your VIP expired.");
                        }
                    }
                    inputstream.close();
                    output.close();
                } catch (IOException e) {
                    System.out.println("[PlayerVIP] Can not connect to Webserver!");
                }
            }
        }

    }

    /**
     * Splits a number of seconds into days, hours, minutes and seconds by repeated subtraction.
     * For example, 90061 → 1 day (86400), 1 hour (3600), 1 minute (60), 1 second. A negative input
     * skips all loops and appears as negative seconds.
     */
    private String getTime(long time) {
        int day = 0;
        int hour = 0;
        int minute = 0;
        int seconds = 0;
        while (time >= 86400) {
            day++;
            time -= 86400;
        }
        while (time >= 3600) {
            hour++;
            time -= 3600;
        }
        while (time >= 60) {
            minute++;
            time -= 60;
        }
        seconds = (int) time;
        return day + " Days, " + hour + " Hours, " + minute + " Minutes, " + seconds + " Seconds.";
    }

    private void ExecuteVIPCommands(Player p) {
        // Each entry of VIP.Command.Commands runs as the console, with {PLAYER} replaced by the
        // player's name. It is called only after a successful code redemption.
        List<String> CommandList = getConfig().getStringList("VIP.Command.Commands");
        for (final String Command : CommandList) {
            String CommandExecute = Command.replace("{PLAYER}", p.getName());
            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), CommandExecute);
        }
    }

    /**
     * Each line of ./plugins/PlayerVIP/<fname>.txt must be "code:duration". The part before the
     * first ':' is quoted as the code, and the part after it is inserted unquoted as the duration.
     */
    private boolean importTXT(String fname) {
        if (useMySQL) {
            reconnectdb(false);
            try (BufferedReader reader = new BufferedReader(new FileReader("./plugins/PlayerVIP/" + fname + ".txt"))) {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    final String[] splitter;
                    // A line without ':' throws ArrayIndexOutOfBoundsException, which the catch
                    // below turns into false. Lines already inserted stay in the table.
                    splitter = line.split(":");
                    ResultSet writeQuery = mysql.query("INSERT INTO gencode(Code, Duration) VALUES('" + splitter[0] + "', " + splitter[1] + ")");
                    writeQuery.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else if (useSQLITE) {
            reconnectdb(false);
            try (BufferedReader reader = new BufferedReader(new FileReader("./plugins/PlayerVIP/" + fname + ".txt"))) {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    final String[] splitter;
                    splitter = line.split(":");
                    ResultSet writeQuery = sqlite.query("INSERT INTO gencode(Code, Duration) VALUES('" + splitter[0] + "', " + splitter[1] + ")");
                    writeQuery.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Without a database nothing is imported and false is returned.
            return false;
        }
    }

    private boolean checkUpdates() {
        if (enableUpdater) {
            try {
                URL updateserver = new URL("https://updates.example/playervip/version.html");
                URLConnection connect = updateserver.openConnection();
                InputStreamReader input = new InputStreamReader(connect.getInputStream());
                BufferedReader reader = new BufferedReader(input);
                // Only the first line of the response is read and compared with versionPlugin,
                // ignoring case. An empty response gives null, and the resulting exception is
                // caught below as false.
                String newestVersion = reader.readLine();
                reader.close();
                // Any mismatch counts as an update, including a remote version older than the
                // installed one.
                if (!newestVersion.equalsIgnoreCase(versionPlugin)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    private void loadSettings() {
        // Each value falls back to the second argument only when its key is missing from the
        // loaded config. loadconfig writes all these keys into config.yml, so the file values
        // normally apply.
        useMySQL = getConfig().getBoolean("MySQL.use", false);
        MYSQLhost = getConfig().getString("MySQL.Host", "");
        MYSQLusername = getConfig().getString("MySQL.Username", "");
        MYSQLpassword = getConfig().getString("MySQL.Password", "");
        MYSQLdatabase = getConfig().getString("MySQL.Database", "");
        MYSQLport = getConfig().getInt("MySQL.Port", 3306);
        VIPgrp = getConfig().getString("VIP.Group.Set", "VIP");
        MEMBERgrp = getConfig().getString("VIP.Group.Reset", "Member");
        useVault = getConfig().getBoolean("Vault.Enable", true);
        // Read without a fallback. If the key is missing the template is null, which matters only
        // when VaultMethod is 1.
        VaultCommand = getConfig().getString("Vault.Command");
        enableLog = getConfig().getBoolean("EnableLog", true);
        enableJoinCheck = getConfig().getBoolean("Listener.PlayerJoinCheck.Enable", false);
        enableEconomyBuy = getConfig().getBoolean("VIP.Economy.Buy.Enable", false);
        enableEconomyReceive = getConfig().getBoolean("VIP.Economy.Receive.Enable", true);
        EconomyBuyPrice = getConfig().getDouble("VIP.Economy.Buy.Price", 0);
        EconomyReceiveMoney = getConfig().getDouble("VIP.Economy.Receive.Money", 0);
        VaultCommandsSet = getConfig().getString("Vault.Commands.Set", "");
        VaultCommandsReset = getConfig().getString("Vault.Commands.Reset", "");
        // Read on every load and reload, so changing Vault.Method takes effect without a restart.
        VaultMethod = getConfig().getInt("Vault.Method", 1);
        enableUpdater = getConfig().getBoolean("Updater.Enable", true);
    }


}
