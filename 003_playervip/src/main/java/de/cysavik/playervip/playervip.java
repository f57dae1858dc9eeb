/*
 * Runs a Bukkit plugin that grants time-limited membership in a VIP permission group through
 * redeemable codes. On enable it reads the config, looks up a Vault Permission provider, opens
 * MySQL or SQLite (MySQL wins when both are enabled), and starts a repeating timer. The /vip
 * subcommands show help and features, reload the config, redeem a code, generate codes, or grant
 * VIP directly; codes live in the gencode table and grants in the VIP table, and a web endpoint
 * under WebUrl handles redemption and expiry when neither database is active. Each timer run moves
 * online VIP players whose latest grant has passed back to the member group. The static useMySQL
 * and useSQLITE flags, settled during enable, choose the backend for every later call.
 */
package de.cysavik.playervip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Logger;

import lib.PatPeter.SQLibrary.MySQL;
import lib.PatPeter.SQLibrary.SQLite;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class playervip extends JavaPlugin {
    /**
     * Server logger, passed to the SQLibrary MySQL and SQLite wrappers as their log target.
     */
    final static Logger log = Bukkit.getLogger();

    // Source of randomness for generated VIP codes
    private static final SecureRandom codeRandom = new SecureRandom();

    /**
     * Vault permission provider, or null when no provider is registered; the expiry checks treat
     * null as "check every online player" instead of filtering by group.
     */
    Permission permission = null;

    private String versionPlugin = "1.3.1";
    /**
     * Group given when VIP is granted; on expiry it becomes the group removed. Like most settings
     * here, it is read only in onEnable, so /vip reload does not change it.
     */
    private String VIPgrp = null;
    /**
     * Group removed when VIP is granted and given back on expiry.
     */
    private String MEMBERgrp = null;

    /**
     * Handle of the repeating expiry timer created in ShedulerFunc and cancelled in onDisable.
     */
    private BukkitTask task;

    private boolean enableLog = false;

    /**
     * True only after a MySQL connection has actually opened, because mySQLConnection resets it to
     * false on failure.
     */
    private static boolean useMySQL;
    private String MYSQLhost = null;
    private String MYSQLusername = null;
    private String MYSQLpassword = null;
    private String MYSQLdatabase = null;
    private static int MYSQLport;

    /**
     * Forced to false while MySQL is active, so at most one database backend is in use at a time.
     */
    private static boolean useSQLITE;

    /**
     * When false, group changes run VaultCommand as the console, with {PLAYER} and {GROUP}
     * replaced by the player name and the target group.
     */
    private static boolean useVault;
    private String VaultCommand = null;

    private MySQL mysql;

    private SQLite sqlite;

    @Override
    public void onEnable() {
        // Runs first so the defaults it writes exist before the reads below; mySQLConnection must
        // run before sqliteConnection, which checks useMySQL, and the scheduler starts last so its
        // first run sees the settled backend flags.
        loadconfig();

        //Permission-System
        setupPermissions();

        // Define Groups
        VIPgrp = getConfig().getString("VIP.Group.Set", "VIP");
        MEMBERgrp = getConfig().getString("VIP.Group.Reset", "Member");

        //Vault
        useVault = getConfig().getBoolean("Vault.Enable", true);
        VaultCommand = getConfig().getString("Vault.Command");

        //Enable Log
        enableLog = getConfig().getBoolean("EnableLog", true);

        // MySQL
        mySQLConnection();

        // SQLite
        sqliteConnection();

        // Start Sheduler
        ShedulerFunc();
    }

    @Override
    public void onDisable() {
        // mysql is only touched when the flag is set, and the flag is only set where mysql was
        // constructed.
        if(useMySQL) {
            if(mysql.isConnected())
                mysql.close();
        }

        if(useSQLITE) {
            if(sqlite.isConnected())
                sqlite.close();
        }
        // Cancels the expiry timer only if it is still queued with the scheduler.
        if(getServer().getScheduler().isQueued(task.getTaskId())) {
            task.cancel();
        }
    }

    /**
     * Returns true when the command was handled and false for a different label, a missing code
     * argument or bad setvip usage, which lets Bukkit show the command's usage text.
     */
    public boolean onCommand(final CommandSender sender, Command cmd, String commandlabel, String[] args) {

        //Command
        if(commandlabel.equalsIgnoreCase("vip")) {
            // Every subcommand works on a Player, so console senders are rejected up front.
            if(!(sender instanceof Player)) {
                sender.sendMessage("[PlayerVIP] This command can only be used by a player!");
                return true;
            }
            Player player = (Player) sender;

            if(args.length >= 1) {

                //Help
                if(args[0].equalsIgnoreCase("help")) {
                    player.sendMessage("########### VIP ###########");
                    player.sendMessage("VIP gives you more fun on this server");
                    player.sendMessage("and you support the server team!");
                    player.sendMessage("To see the VIP-Features, use " + ChatColor.DARK_GREEN +"/vip info");
                    player.sendMessage("VIP can you buy on:");
                    // WebUrl is read fresh on each call, so a /vip reload takes effect here
                    // immediately.
                    String weburl = getConfig().getString("WebUrl");
                    player.sendMessage(weburl);
                    player.sendMessage("############################");
                    return true;
                }

                //Features
                if(args[0].equalsIgnoreCase("info")) {
                    List<String> VIPFeatures = getConfig().getStringList("VIP.Features");
                    for(String message: VIPFeatures) {
                        // Turns '&' colour codes into chat colours; for example "&aFly" is shown
                        // as green "Fly".
                        String ColoredMessage = ChatColor.translateAlternateColorCodes('&', message);
                        player.sendMessage(ColoredMessage);
                    }
                    return true;
                }

                //Reload
                if(args[0].equalsIgnoreCase("reload")) {
                    if(player.hasPermission("playervip.reload")) {
                        // Re-reads config.yml from disk and writes it back. Only values read per
                        // command, such as WebUrl and VIP.Features, pick up the change; groups,
                        // backend, Vault mode and interval stay as they were at enable.
                        reloadConfig();
                        saveConfig();
                        player.sendMessage("Configuration reloaded!");
                    } else {
                        NoPermission(player);
                    }
                    return true;
                }

                // Code
                if(args[0].equalsIgnoreCase("code")) {
                    String playername = player.getName();

                    // Needs exactly the code as the second argument; any other count falls to the
                    // usage message and returns false.
                    if(args.length == 2) {

                        String code = args[1];
                        String weburl = getConfig().getString("WebUrl");
                        boolean answer;

                        // Variant of Code-Check
                        try {
                            // VerifyVIPCode chooses MySQL, SQLite or the web check in that order
                            // of precedence; only the web variant can throw IOException.
                            answer = VerifyVIPCode(playername, code, weburl);
                            if(answer) {
                                player.sendMessage("You are now VIP");
                            }
                            else {
                                player.sendMessage("This code is invalid: " + code + "!");
                            }
                        } catch (IOException e) {
                            System.out.println("Error: Cant connect to Server!");
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] Error: Cant connect to Server!");
                        }
                    }

                    else {
                        player.sendMessage("Please enter your code after /vip code!");
                        return false;
                    }

                    return true;
                }

                // Generate Code
                if(args[0].equalsIgnoreCase("generate")) {
                    if(player.hasPermission("playervip.generate")) {
                        // Requires a backend that is both enabled and connected, because generated
                        // codes are only stored in the gencode table.
                        if((useMySQL && mysql.isConnected()) || (useSQLITE && sqlite.isConnected())) {

                            //Variant generate multiple Code
                            if(args.length == 3) {
                                try {
                                    // Form /vip generate <days> <count>; a count of zero or less
                                    // produces no codes. A non-numeric value in either argument is
                                    // caught below.
                                    int gencodetime = Integer.parseInt(args[2]);
                                    // Days become seconds by multiplying by 86400; for example 30
                                    // days gives 2592000. Each code stores this duration, not an
                                    // end date.
                                    long timeLong = (Long.parseLong(args[1]))*24*60*60;
                                    
                                    for(int i = 0; i < gencodetime; i++) {
                                        String time = String.valueOf(timeLong);
                                        String generatedCode = GenerateVIP(time);
                                        player.sendMessage(ChatColor.RED +"[PlayerVIP] " + ChatColor.GREEN + generatedCode);
                                    }
                                }
                                catch(NumberFormatException e) {
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use a number. /vip generate <TIME> <NUMBER>");
                                    return true;
                                }
                            }

                            // Variant generate only one Code
                            else if(args.length == 2) {
                                try {
                                    // Single-code form /vip generate <days>, using the same
                                    // days-to-seconds conversion.
                                    long timeLong = (Long.parseLong(args[1]))*24*60*60;
                                    String time = String.valueOf(timeLong);

                                    String generatedCode = GenerateVIP(time);
                                    player.sendMessage(ChatColor.RED +"[PlayerVIP] " + ChatColor.GREEN + generatedCode);
                                }
                                catch(NumberFormatException e) {
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use a number. /vip generate <Time>");
                                    return true;
                                }
                            }

                            else {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use '/vip generate <TIME>' or '/vip generate <TIME> <NUMBER>'");
                                return true;
                            }
                        }
                        else {
                            player.sendMessage(ChatColor.RED +"[PlayerVIP] This Command required MySQL or SQLite");
                        }
                    }
                    else {
                        NoPermission(player);
                        return true;
                    }
                    return true;
                }

                //Set a Player VIP
                if(args[0].equalsIgnoreCase("setvip")) {
                    if(player.hasPermission("playervip.setvip")) {
                        // Checks only the backend flags; these are already false when a connection
                        // failed during enable.
                        if(!useMySQL && !useSQLITE) {
                            player.sendMessage(ChatColor.RED +"[PlayerVIP] This Command required MySQL or SQLite");
                            return true;
                        }
                        if(args.length == 3) {
                            Player target = Bukkit.getServer().getPlayer(args[1]);

                            // Only online players can be granted VIP, since the group change needs
                            // a Player.
                            if(target == null) {
                                player.sendMessage(ChatColor.RED +"[PlayerVIP] Player " + ChatColor.WHITE + args[1] + ChatColor.RED+ " is not online!");
                                return true;
                            }
                            else {

                                long timeadd;
                                try {
                                    // Days to seconds, as in generate; for example 7 gives 604800.
                                    timeadd = (Long.parseLong(args[2]))*24*60*60;
                                }
                                catch(NumberFormatException e) {
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use " + ChatColor.GREEN + "/vip setvip <Player> <Time> "+ ChatColor.RED + "(Time specified in days)");
                                    return true;
                                }

                                // Current Unix time in seconds; the expiry is now plus the granted
                                // seconds, so at 1000000 with 7 days it becomes 1604800. It is
                                // stored as text, matching the VARCHAR Expire column.
                                long timenow = System.currentTimeMillis() / 1000L;

                                long expireLong = timeadd + timenow;
                                String expire = String.valueOf(expireLong);

                                try {
                                    if(useMySQL) {
                                        // The literal 'SetByAdmin' fills the Code column in place
                                        // of a redeemed code.
                                        ResultSet result = mysql.query("INSERT INTO VIP(Player, Expire, Code) VALUES('" + target.getName() + "', '" + expire + "', 'SetByAdmin')");
                                        result.close();
                                    }
                                    else {
                                        ResultSet result = sqlite.query("INSERT INTO VIP(Player, Expire, Code) VALUES('" + target.getName() + "', '" + expire + "', 'SetByAdmin')");
                                        result.close();
                                    }
                                    target.sendMessage("You are now VIP");
                                    player.sendMessage(target.getName() + " is VIP now");
                                    // Adds the VIP group, then removes the member group.
                                    if(useVault) {
                                        setGroup(target, VIPgrp, MEMBERgrp);
                                    }
                                    else {
                                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", target.getName()).replace("{GROUP}", VIPgrp));
                                    }

                                } catch (SQLException e) {

                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }
                        else {
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use " + ChatColor.GREEN + "/vip setvip <Player> <Time> "+ ChatColor.RED + "(Time specified in days)");
                        }

                    } else {
                        NoPermission(player);
                        return true;
                    }
                    // Reached only after the usage message for a wrong argument count.
                    return false;
                }

                // Any unknown subcommand falls through to the version banner.
                player.sendMessage(ChatColor.GREEN + "########## PlayerVIP ###########");
                player.sendMessage(ChatColor.GREEN + "##### by examplemaker at DevBukkit #####");
                player.sendMessage(ChatColor.GREEN + "########## Version: " + versionPlugin +" ##########");
                player.sendMessage(ChatColor.GREEN + "###############################");
                return true;
            }

            // /vip with no arguments shows the same banner.
            player.sendMessage(ChatColor.GREEN + "########## PlayerVIP ###########");
            player.sendMessage(ChatColor.GREEN + "##### by examplemaker at DevBukkit #####");
            player.sendMessage(ChatColor.GREEN + "########## Version: " + versionPlugin +" ##########");
            player.sendMessage(ChatColor.GREEN + "###############################");
            return true;
        }
        return false;
    }

    //Generate a Code
    private String GenerateVIP(String duration) {
        // Alphabet of 62 letters and digits; each code character is picked uniformly from it by
        // index.
        String symbols = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        String addSymbol = null;
        String code = "";

        // Builds a 19-character code in which positions 4, 9 and 14 are dashes, giving four groups
        // of four random characters, such as xxxx-xxxx-xxxx-xxxx, which fits the gencode code
        // column.
        for(int count = 0; count <19; count++) {
            if(count == 4 || count == 9 || count == 14) {
                addSymbol = "-";
            }
            else {
                int random = codeRandom.nextInt(symbols.length());
                addSymbol = String.valueOf(symbols.charAt(random));
            }
            code += addSymbol;
        }

        // Stores the code with its duration in seconds; redemption later adds that duration to the
        // redemption time. On SQLException the error text is returned and shown to the player in
        // place of a code.
        try {
            if(useMySQL) {
                ResultSet result = mysql.query("INSERT INTO gencode(Code, duration) VALUES('" + code + "', '" + duration + "')");
                result.close();
            }
            else {
                ResultSet result = sqlite.query("INSERT INTO gencode(Code, duration) VALUES('" + code + "', '" + duration + "')");
                result.close();
            }
            
            return code;
        } catch (SQLException e) {
            e.printStackTrace();
            return "Code can't generated...";
        }
    }

    //Load Config method
    private void loadconfig() {
        // addDefault together with copyDefaults(true) and saveConfig writes any missing keys to
        // config.yml without overwriting values the file already has.
        getConfig().addDefault("ConfigFileVersion", 1);
        getConfig().addDefault("Interval", 60);
        getConfig().addDefault("WebUrl", "localhost/buyvip/");
        getConfig().addDefault("VIP.Group.Set", "VIP");
        getConfig().addDefault("VIP.Group.Reset", "Member");
        getConfig().addDefault("VIP.Features",  "");
        getConfig().addDefault("MySQL.use", false);
        getConfig().addDefault("MySQL.Host", "");
        getConfig().addDefault("MySQL.Username", "");
        getConfig().addDefault("MySQL.Password", "");
        getConfig().addDefault("MySQL.Database", "");
        getConfig().addDefault("MySQL.Port", 3306);
        getConfig().addDefault("SQLite.Enable", false);
        getConfig().addDefault("Vault.Enable", true);
        getConfig().addDefault("Vault.Command", "");
        getConfig().addDefault("EnableLog", true);
        getConfig().options().copyDefaults(true);
        this.saveConfig();
    }

    //Sheduler-method
    public void ShedulerFunc() {
        // Interval is in seconds and the scheduler counts ticks at 20 per second, so the default
        // 60 becomes 1200 ticks, used both as the first delay and as the period.
        long intervaltmp = getConfig().getLong("Interval", 60);
        long interval = (intervaltmp*20);

        // runTaskTimer runs the check on the main server thread, so database and web calls inside
        // CheckVIP run there too.
        task = this.getServer().getScheduler().runTaskTimer(this, new Runnable() {
            public void run() {
                CheckVIP();
                if(enableLog) {
                    System.out.println("VIP-Check finished!");
                }
            }

        }, interval, interval);
    }

    //Check VIP
    private void CheckVIP() {
        // Same backend precedence as VerifyVIPCode: MySQL, then SQLite, then the web endpoint.
        if(useMySQL) {
            CheckVIP_MYSQL();
        }
        else if(useSQLITE) {
            CheckVIP_SQLITE();
        }
        else {
            CheckVIP_PHP();
        }
    }

    //Verify Code
    private boolean VerifyVIPCode(String playername, String code, String weburl) throws IOException {
        if(useMySQL) {
            return VerifyVIPCode_MYSQL(playername, code);
        }
        else if(useSQLITE) {
            return VerifyVIPCode_SQLITE(playername, code);
        }
        else {
            return VerifyVIPCode_PHP(playername, code, weburl);
        }
    }

    //Verify Code PHP
    private boolean VerifyVIPCode_PHP(String playername, String code, String weburl) throws IOException {
        // The path is appended straight to WebUrl, so WebUrl is expected to end with a slash; only
        // the code is URL-encoded.
        URL url = new URL(weburl + "include/check.php?playername=" + playername + "&code=" + URLEncoder.encode(code, "UTF-8"));
        URLConnection connect = url.openConnection();
        InputStreamReader lineReader = new InputStreamReader(connect.getInputStream());
        BufferedReader buffer = new BufferedReader(lineReader);
        String zeile = null;
        boolean isvip = false;
        // Logs every response line; any line exactly equal to "Code ist korrekt" applies the VIP
        // group and marks the result true, and the reader is drained to the end either way.
        while((zeile = buffer.readLine()) != null) {
            System.out.println("VerifyVIPCode: " + zeile);
            if(zeile.equals("Code ist korrekt")) {
                if(useVault)
                    setGroup(Bukkit.getServer().getPlayer(playername), VIPgrp, MEMBERgrp);
                else {
                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", VIPgrp));
                }
                isvip = true;
            }
        }
        buffer.close();
        lineReader.close();
        return isvip;
    }

    //Verify Code MySQL
    private boolean VerifyVIPCode_MYSQL(String playername, String code) {
        try {
            // Looks the code up with a bound parameter.
            PreparedStatement select = mysql.getConnection().prepareStatement("SELECT * FROM gencode WHERE code=?");
            select.setString(1, code);
            ResultSet res2 = select.executeQuery();

            if(res2 == null) {
                return false;
            }

            // Moves to the first matching row, whose duration column holds seconds, for example
            // 2592000 for 30 days.
            res2.next();

            long duration = Long.parseLong(res2.getString("duration"));
            long timestamp = System.currentTimeMillis() / 1000L;
            long expireDate = duration + timestamp;

            // Compares without regard to case. The gencode row is deleted before the VIP row is
            // inserted, so a code can be redeemed once.
            if(res2.getString("Code").equalsIgnoreCase(code)) {
                PreparedStatement delete = mysql.getConnection().prepareStatement("DELETE FROM gencode WHERE code=?");
                delete.setString(1, code);
                delete.executeUpdate();
                delete.close();

                // Expire is stored as text Unix seconds, the same form setvip uses, so the expiry
                // checks can compare them numerically.
                PreparedStatement insert = mysql.getConnection().prepareStatement("INSERT INTO VIP(Player, Expire, Code) VALUES(?,?,?)");
                insert.setString(1, playername);
                insert.setString(2, String.valueOf(expireDate));
                insert.setString(3, code);
                insert.executeUpdate();
                insert.close();

                if(useVault) {
                    setGroup(Bukkit.getServer().getPlayer(playername), VIPgrp, MEMBERgrp);
                }
                else {
                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", VIPgrp));
                }

                select.close();
                return true;
            }

            else {
                return false;
            }
        } catch (SQLException e) {
            System.out.println("[PlayerVIP] MySQL ERROR");
            e.printStackTrace();
        }
        return false;
    }

    //Verify Code SQLite
    private boolean VerifyVIPCode_SQLITE(String playername, String code) {
        try {
            PreparedStatement select = sqlite.getConnection().prepareStatement("SELECT * FROM gencode WHERE code=?");
            select.setString(1, code);
            ResultSet res2 = select.executeQuery();

            if(res2 == null) {
                return false;
            }
            else {
                // No matching gencode row means an unknown code, which returns false.
                if(!res2.next()) return false;

                long duration = Long.parseLong(res2.getString("duration"));

                long timestamp = System.currentTimeMillis() / 1000L;

                long expireDate = duration + timestamp;

                if(res2.getString("Code").equalsIgnoreCase(code)) {
                    PreparedStatement delete = sqlite.getConnection().prepareStatement("DELETE FROM gencode WHERE code=?");
                    delete.setString(1, code);
                    delete.executeUpdate();
                    delete.close();

                    PreparedStatement insert = sqlite.getConnection().prepareStatement("INSERT INTO VIP(Player, Expire, Code) VALUES(?,?,?)");
                    insert.setString(1, playername);
                    insert.setString(2, String.valueOf(expireDate));
                    insert.setString(3, code);
                    insert.executeUpdate();
                    insert.close();

                    if(useVault)
                        setGroup(Bukkit.getServer().getPlayer(playername), VIPgrp, MEMBERgrp);
                    else {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", VIPgrp));
                    }

                    select.close();
                    return true;
                }
            }

            // Reached when the stored code does not match the entered one.
            res2.close();
        }
        catch (SQLException e) {
            System.out.println("[PlayerVIP] SQLite ERROR");
            e.printStackTrace();
        }
        return false;
    }

    //Verify VIP via PHP
    private void CheckVIP_PHP() {
        // Works on the snapshot array of online players returned by this Bukkit API.
        Player[] onlineplayers = getServer().getOnlinePlayers();
        int maxMember = onlineplayers.length -1;
        String weburl = getConfig().getString("WebUrl");
        for(int count = 0; count <= maxMember; count++) {
            // Checks only players in the VIP group, or every online player when no permission
            // provider was found.
            if(permission == null || permission.playerInGroup(onlineplayers[count], VIPgrp)) { 
                String playername = onlineplayers[count].getName();

                try {
                    // The web side decides expiry; a response line exactly equal to "VIP
                    // abgelaufen" triggers the return to the member group.
                    URL checkserv = new URL(weburl + "include/expire.php?player="+ playername);
                    URLConnection conn = checkserv.openConnection();
                    InputStreamReader inputstream = new InputStreamReader(conn.getInputStream());
                    BufferedReader output = new BufferedReader(inputstream);

                    String line = null;

                    while((line =output.readLine()) != null) {
                        System.out.println("CheckVIP: " + line);

                        if(line.equals("VIP abgelaufen")) {
                            if(useVault)
                                setGroup(onlineplayers[count], MEMBERgrp, VIPgrp);
                            else {
                                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", MEMBERgrp));
                            }
                            onlineplayers[count].sendMessage("Your VIP expired.");
                        }
                    }

                    output.close();
                    inputstream.close();

                } catch (IOException e) {
                    // A failed request for one player is logged and the loop goes on to the next
                    // player.
                    System.out.println("Cant connect to Webserver!");
                }
            }
        }
    }

    //Verify VIP via MySQL
    private void CheckVIP_MYSQL() {
        Player[] onlineplayers = getServer().getOnlinePlayers();
        int maxMember = onlineplayers.length -1;

        // One timestamp is taken for the whole pass, so every player is measured against the same
        // moment.
        long timestamp = System.currentTimeMillis() / 1000L;

        for(int count = 0; count <= maxMember; count++) {
            if(permission == null || permission.playerInGroup(onlineplayers[count], VIPgrp)) {                     
                String playername = onlineplayers[count].getName();

                try {
                    // Expire+0 makes the text column sort as a number, newest first; only the
                    // first row is read, so a player stays VIP while any grant is still running.
                    // With rows 1000 and 5000 at time 3000, row 5000 comes first and nothing
                    // expires.
                    ResultSet res1 = mysql.query("SELECT * FROM VIP WHERE Player='" + playername + "' ORDER BY Expire+0 DESC");

                    if(res1 != null && res1.next()) {

                        long expire = res1.getLong("Expire");

                        // Expiry is strict: a grant whose Expire equals the current second is
                        // still valid.
                        if(expire < timestamp) {
                            // Removes every VIP row for the player, so older expired grants are
                            // cleared too.
                            ResultSet result = mysql.query("DELETE FROM VIP WHERE Player='" + playername + "'");
                            result.close();

                            if(useVault) {
                                setGroup(onlineplayers[count], MEMBERgrp, VIPgrp);
                            }
                            else {
                                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", MEMBERgrp));
                            }

                            onlineplayers[count].sendMessage("Your VIP expired.");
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

    //Verify VIP via SQLite
    private void CheckVIP_SQLITE() {
        Player[] onlineplayers = getServer().getOnlinePlayers();
        int maxMember = onlineplayers.length -1;

        long timestamp = System.currentTimeMillis() / 1000L;

        for(int count = 0; count <= maxMember; count++) {
            if(permission == null || permission.playerInGroup(onlineplayers[count], VIPgrp)) {                     
                String playername = onlineplayers[count].getName();

                try {
                    // Same expiry rule as the MySQL check, run against the SQLite database.
                    ResultSet res1 = sqlite.query("SELECT * FROM VIP WHERE Player='" + playername + "' ORDER BY Expire+0 DESC");

                    if(res1 != null && res1.next()) {

                        long expire = res1.getLong("Expire");

                        if(expire < timestamp) {
                            ResultSet result = sqlite.query("DELETE FROM VIP WHERE Player='" + playername + "'");
                            result.close();

                            if(useVault)
                                setGroup(onlineplayers[count], MEMBERgrp, VIPgrp);
                            else {
                                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", MEMBERgrp));
                            }

                            onlineplayers[count].sendMessage("Your VIP expired.");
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

    //MySQL-Connection
    private void mySQLConnection() {
        // Reads every MySQL setting, with port 3306 when none is given.
        useMySQL = getConfig().getBoolean("MySQL.use", false);
        MYSQLhost = getConfig().getString("MySQL.Host", "");
        MYSQLusername = getConfig().getString("MySQL.Username", "");
        MYSQLpassword = getConfig().getString("MySQL.Password", "");
        MYSQLdatabase = getConfig().getString("MySQL.Database", "");
        MYSQLport = getConfig().getInt("MySQL.Port", 3306);

        if(useMySQL) {
            System.out.println("[PlayerVIP] Connect to Database...");
            mysql = new MySQL(log, "[PlayerVIP]", MYSQLhost, MYSQLport, MYSQLdatabase, MYSQLusername, MYSQLpassword);

            // After a failed open, useMySQL is cleared, which lets sqliteConnection use SQLite if
            // it is enabled, or leaves the web endpoint in charge.
            mysql.open();
            if(mysql.isConnected()) {
                System.out.println("[PlayerVIP] Connected to Database");

                // Tables are only created when missing; the 20-character code column holds the
                // 19-character generated codes.
                if(!mysql.isTable("gencode")) {
                    try {
                        ResultSet result1 = mysql.query("CREATE TABLE IF NOT EXISTS gencode(id INT(10) NOT NULL auto_increment,code VARCHAR(20) NOT NULL,duration VARCHAR(50) NOT NULL,PRIMARY KEY(id))");
                        result1.close();
                        System.out.println("[PlayerVIP] Table gencode created successfully");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                if(!mysql.isTable("VIP")) {
                    try {
                        ResultSet result2 = mysql.query("CREATE TABLE IF NOT EXISTS VIP(id INT(5) NOT NULL auto_increment,Player VARCHAR(50) NOT NULL,Expire VARCHAR(50) NOT NULL,Code VARCHAR(25) NOT NULL,PRIMARY KEY(id))");
                        result2.close();
                        System.out.println("[PlayerVIP] Table VIP created successfully");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                System.out.println("[PlayerVIP] MySQL-Connection failed!");
                useMySQL = false;
            }
        }
    }

    //SQLite-Connection
    private void sqliteConnection() {
        // SQLite is used only when enabled and MySQL is not already active.
        useSQLITE = getConfig().getBoolean("SQLite.Enable", false);
        if(useMySQL)
            useSQLITE = false;

        if(useSQLITE) {
            System.out.println("[PlayerVIP] Connecting to SQLite-Database...");
            // Opens a database named VIPData in the plugin's data folder.
            sqlite = new SQLite(log, "PlayerVIP", getDataFolder().getAbsolutePath(), "VIPData");
            sqlite.open();
            if(sqlite.isConnected()) {
                System.out.println("[PlayerVIP] Connected to Database!");
                try {
                    // IF NOT EXISTS makes table creation harmless on every start.
                    ResultSet result1 = sqlite.query("CREATE TABLE IF NOT EXISTS gencode(id INTEGER PRIMARY KEY AUTOINCREMENT,code VARCHAR(50) NOT NULL,duration VARCHAR(50) NOT NULL);");
                    result1.close();

                    ResultSet result2 = sqlite.query("CREATE TABLE IF NOT EXISTS VIP(id INTEGER PRIMARY KEY AUTOINCREMENT,Player VARCHAR(50) NOT NULL,Expire VARCHAR(50) NOT NULL,Code VARCHAR(25) NOT NULL);");
                    result2.close();

                    log.info("SQLite Database is ready to use");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            else {
                System.out.println("[PlayerVIP] SQLite-Connection failed!");
                useSQLITE = false;
            }
        }
    }

    //Method for no permission
    public void NoPermission(Player player) {
        player.sendMessage(ChatColor.RED + "You do not have permission!");
    }

    //Method set group
    private void setGroup(Player p, String newGroup, String oldGroup) {
        // Adds the new group before removing the old one, for a grant and for an expiry alike.
        permission.playerAddGroup(p, newGroup);
        permission.playerRemoveGroup(p, oldGroup);
    }

    //this method will set up the permissions provider
    private boolean setupPermissions() {
        // Looks up the Permission service registered with Bukkit's services manager by Vault;
        // onEnable ignores the returned flag, and permission stays null when nothing is
        // registered.
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
        if (permissionProvider != null) { 
            permission = permissionProvider.getProvider();
        }
        if ((permission != null)) {
            return true;
        } else {
            return false;
        }
    }
}
