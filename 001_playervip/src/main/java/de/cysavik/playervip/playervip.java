/*
 * Runs a server plugin that grants time-limited group memberships, tracked in either a MySQL or a
 * SQLite database. onEnable builds the shared VariablesManager `vm`, reconciles and loads the
 * configuration, and hooks Vault. It then opens the database, migrates old schemas and starts a
 * repeating expiry check. The `/vip` subcommands in onCommand, both player and console variants,
 * read and write two tables: gencode holds unused codes (code, duration in seconds, GroupID), and
 * VIP holds one row per member (Player, Expire as epoch seconds stored as text, Code, GroupID,
 * SubGroup flag, ResetGroup). CheckVIP on the timer and onPlayerJoin on login delete rows whose
 * Expire has passed and move the player back to ResetGroup, through Vault or a configured console
 * command. Every method depends on the static `vm` and on the `mysql`/`sqlite` fields set up in
 * onEnable, and a MySQL setting takes precedence over SQLite.
 */
package de.cysavik.playervip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

import lib.lordsill.sql.MySQL;
import lib.lordsill.sql.SQLite;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class playervip extends JavaPlugin implements Listener
{
    /**
     * Server logger used for console replies and migration messages; console branches of onCommand
     * report through it instead of sending chat.
     */
    private static final Logger log = Bukkit.getLogger();
    /**
     * One shared SecureRandom, created once with the class, supplies every random character of
     * generated VIP codes in GenerateVIP.
     */
    private static final SecureRandom codeRandom = new SecureRandom();
    /**
     * Static holder for configuration values, Vault permission and economy hooks, message texts
     * and the scheduler task; assigned in onEnable, so every other method assumes onEnable has
     * already run.
     */
    private static VariablesManager vm;
    /**
     * MySQL connection wrapper; created only by mySQLConnection when vm.useMySQL is set, and
     * replaced with a fresh instance on every reload, so callers must not keep their own
     * reference.
     */
    private MySQL mysql;
    /**
     * SQLite connection wrapper; created only when SQLite is still enabled after sqliteConnection
     * has given MySQL priority, otherwise it stays null and must not be touched.
     */
    private SQLite sqlite;

    /**
     * Startup sequence whose order matters: configuration first, then Vault hooks and the values
     * read into vm, then connections, then schema migration, then listener, metrics and timer.
     */
    @Override
    public void onEnable()
    {
        // Load Configuration and Vault Integration
        vm = new VariablesManager(this);
        // The config object is stored in vm before configUpdate and loadconfig change it, because
        // the vm reading methods called below work from this same instance.
        vm.fc = getConfig();
        // configUpdate must run before loadconfig: it records the file's own ConfigFileVersion in
        // vm.confversion before loadconfig adds the default value 4, which would otherwise hide an
        // old file and make upgradeDatabase skip its migrations.
        configUpdate();
        loadconfig();
        // Permission and economy hooks are set up before readConfiguration and before any command
        // can run, because setvip, buy and code redemption call vm.permission and vm.economy
        // directly.
        vm.setupPermissions();
        vm.setupEconomy();
        vm.readConfiguration();
        // mySQLConnection may turn vm.useMySQL off when the connection fails, so it has to run
        // before sqliteConnection, which only lets SQLite stay enabled when MySQL is off.
        mySQLConnection();
        sqliteConnection();
        // Migration runs last because it needs an open connection and compares the vm.confversion
        // captured by configUpdate.
        upgradeDatabase();

        // checkUpdates returns false without contacting anything when the updater feature is
        // disabled, so this only logs when updates are both enabled and reported.
        if (checkUpdates())
        {
            log.info("[PlayerVIP] " + vm.Loading_NewVersion);
        }

        // Create Events
        getServer().getPluginManager().registerEvents(this, this);

        // Start Metrics Stats
        if (getConfig().getBoolean("EnableFeatures.Metrics", true))
        {
            // A Metrics startup failure is only printed; the plugin keeps running without
            // statistics.
            try
            {
                Metrics metrics = new Metrics(this);
                metrics.start();
            }
            catch (IOException e)
            {
                System.out.println("[PlayerVIP] " + vm.Loading_MetricsConnectionFailed);
            }
        }

        // TIMER
        ShedulerFunc();
    }

    /**
     * Shutdown releases connections and the timer; useMySQL is tested first because mysql is null
     * when MySQL was never configured.
     */
    @Override
    public void onDisable()
    {
        if (vm.useMySQL && mysql.isOpen())
        {
            mysql.close();
        }
        if (vm.useSQLITE)
        {
            sqlite.close();
        }
        // vm.task is the repeating check created by ShedulerFunc; it is cancelled only while the
        // scheduler still has it queued.
        if (getServer().getScheduler().isQueued(vm.task.getTaskId()))
        {
            vm.task.cancel();
        }
    }

    /**
     * Dispatches `/vip` subcommands by sender type: players get permission-checked handlers with
     * configurable, colour-translated messages, while any other sender (the console) gets a
     * smaller set without permission checks and with fixed English log lines. Returning false
     * makes the server print the command's usage, which happens in a few player branches and
     * whenever no handler matches.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandlabel, String[] args)
    {
        if (sender instanceof Player)
        {
            Player player = (Player) sender;
            // The label is the alias the sender typed, so only the literal `vip` (in any case) is
            // handled; any other label falls through to the final return false.
            if (commandlabel.equalsIgnoreCase("vip"))
            {
                // A bare `/vip` shows the version banner built from vm.versionPlugin.
                if (args.length < 1)
                {
                    player.sendMessage(ChatColor.GREEN + "########## PlayerVIP ###########");
                    player.sendMessage(ChatColor.GREEN + "##### by exampledev at DevBukkit #####");
                    player.sendMessage(ChatColor.GREEN + "########## Version: " + vm.versionPlugin + " ##########");
                    player.sendMessage(ChatColor.GREEN + "###############################");
                    return true;
                }

                if (args[0].equalsIgnoreCase("help"))
                {
                    player.sendMessage(translateMessage(vm.PlayerMessage_Command_Help_Line1));
                    player.sendMessage(translateMessage(vm.PlayerMessage_Command_Help_Line2));
                    player.sendMessage(translateMessage(vm.PlayerMessage_Command_Help_Line3));
                    player.sendMessage(translateMessage(vm.PlayerMessage_Command_Help_Line4));
                    player.sendMessage(translateMessage(vm.PlayerMessage_Command_Help_Line5));
                    // The sixth help line is the configured web URL, sent as-is without
                    // colour-code translation.
                    player.sendMessage(vm.webURL);
                    player.sendMessage(translateMessage(vm.PlayerMessage_Command_Help_Line7));
                    return true;
                }

                if (args[0].equalsIgnoreCase("info"))
                {
                    // Each configured feature line is colour-translated and sent; an empty or
                    // absent list sends nothing but still succeeds.
                    List<String> VIPFeatures = getConfig().getStringList("VIP.Features");
                    for (String message : VIPFeatures)
                    {
                        String ColoredMessage = ChatColor.translateAlternateColorCodes('&', message);
                        player.sendMessage(ColoredMessage);
                    }
                    return true;
                }

                // ###################
                // # Import Textfile #
                // ###################
                if (args[0].equalsIgnoreCase("import"))
                {
                    // Import reads a text file of pre-made codes into gencode; unlike most
                    // branches, a missing permission here returns false.
                    if (player.hasPermission("playervip.import"))
                    {
                        if (args.length != 2)
                        {
                            player.sendMessage(translateMessage(vm.PlayerMessage_Command_Import_WrongUsage));
                            return true;
                        }

                        // The extension is added by the code, so the argument must be the bare
                        // name: `codes` reads ./plugins/PlayerVIP/codes.txt, while `codes.txt` is
                        // rejected with the usage message.
                        if (args[1].contains(".txt"))
                        {
                            player.sendMessage(translateMessage(vm.PlayerMessage_Command_Import_WrongUsage));
                            return true;
                        }

                        // Check if file exists
                        File fname = new File("./plugins/PlayerVIP/" + args[1] + ".txt");
                        // The path is relative to the server's working directory, and importTXT
                        // rebuilds the same path from the same argument.
                        if (!fname.exists())
                        {
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Import_FileNotFound));
                            return true;
                        }

                        // import codes
                        boolean success = importTXT(args[1]);
                        if (success)
                        {
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Import_Success));
                        }
                        else
                        {
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Import_Fail));
                        }
                    }
                    else
                    {
                        NoPermission(player);
                        return false;
                    }
                    return true;
                }

                // # Reload Command #
                if (args[0].equalsIgnoreCase("reload"))
                {
                    // Reload re-reads the file into vm and rebuilds the MySQL connection so new
                    // credentials take effect; the SQLite connection and the timer interval are
                    // left as they were.
                    if (player.hasPermission("playervip.reload"))
                    {
                        reloadConfig();
                        vm.readConfiguration();
                        if (vm.useMySQL)
                        {
                            if (mysql.isOpen())
                            {
                                mysql.close();
                            }
                            // The old instance is dropped before mySQLConnection creates a new one
                            // from the freshly read vm.MYSQL* values.
                            mysql = null;
                            mySQLConnection();
                        }
                        player.sendMessage(vm.PlayerMessage_Command_Reload_Message);
                    }
                    else
                    {
                        NoPermission(player);
                    }
                    return true;
                }

                // Code redemption has no permission check; any player may try a code, and the
                // result depends only on the database lookup in VerifyVIPCode.
                if (args[0].equalsIgnoreCase("code"))
                {
                    String playername = player.getName();
                    // Exactly one argument after `code` is accepted; anything else shows the usage
                    // text and returns false.
                    if (args.length == 2)
                    {
                        String code = args[1];
                        try
                        {
                            boolean answer = VerifyVIPCode(playername, code);
                            if (answer)
                            {
                                // The group name shown is read back from the VIP row that
                                // VerifyVIPCode has just written with this code, falling back to
                                // `VIP`.
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_VIP_getVIP, playername, getGroupIDbyCode(code)));
                                // The economy bonus is paid only after a successful redemption and
                                // only when the economy feature is on.
                                if (vm.enableEconomy)
                                {
                                    vm.economy.depositPlayer(playername, vm.EconomyReceiveMoney);
                                }
                            }
                            else
                            {
                                // The rejected code is appended before colour translation, so any
                                // `&` sequences typed in it are translated too.
                                player.sendMessage(translateMessage(vm.PlayerMessage_VIP_InvalidCode + code));
                            }
                        }
                        catch (IOException e)
                        {
                            System.out.println("Error: Cant connect to Server!");
                        }
                    }
                    else
                    {
                        player.sendMessage(translateMessage(vm.PlayerMessage_Command_Code_WrongUsage));
                        return false;
                    }
                    return true;
                }

            // ####################
            // # Generate Command #
            // ####################
            if (args[0].equalsIgnoreCase("generate"))
            {
                // `generate <group> <days> [count]` stores new codes in gencode and shows each one
                // to the player.
                if (player.hasPermission("playervip.generate"))
                {
                    // MySQL must already be open to pass this gate, while SQLite is accepted
                    // without a check; reconnectdb(false) then reopens MySQL only if it has closed
                    // since.
                    if ((vm.useMySQL && mysql.isOpen()) || vm.useSQLITE)
                    {
                        reconnectdb(false);
                        // Four arguments mean a batch; the count and the days are both parsed
                        // inside the try, so any non-numeric value ends in the NotANumber message
                        // with no code written.
                        if (args.length == 4) // Generate Multiple codes at once
                        {
                            try
                            {
                                int gencodetime = Integer.parseInt(args[3]);
                                String GroupID = args[1];
                                // Days become seconds, the unit that VerifyVIPCode adds to the
                                // expiry: 30 days gives 30 * 86400 = 2592000, stored as the text
                                // "2592000".
                                long timeLong = (Long.parseLong(args[2]) * 24 * 60 * 60);
                                // Each pass calls GenerateVIP, which inserts a separate row; a
                                // count of 0 or less generates nothing but still returns true.
                                for (int i = 0; i < gencodetime; i++)
                                {
                                    String time = String.valueOf(timeLong);
                                    String generatedCode = GenerateVIP(time, GroupID);
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + generatedCode);
                                }
                                return true;
                            }
                            catch (NumberFormatException e)
                            {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Generate_NotANumber));
                                return true;
                            }
                        }

                        if (args.length == 3) // Generate Code
                        {
                            try
                            {
                                long timeLong = (Long.parseLong(args[2]) * 24 * 60 * 60);
                                String GroupID = args[1];
                                String time = String.valueOf(timeLong);
                                String generatedCode = GenerateVIP(time, GroupID);
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + generatedCode);
                                return true;
                            }
                            catch (NumberFormatException e)
                            {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Generate_NotANumber));
                                return true;
                            }
                        }
                        // Argument counts other than three or four reach this usage message.
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Generate_WrongUsage));
                        return true;
                    }
                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_NoDatabase));
                    return true;
                }
                NoPermission(player);
                return true;
            }

            // #################
            // # Set VIP Group #
            // #################
            if (args[0].equalsIgnoreCase("setvip"))
            {
                // `setvip <player> <group> <days>` grants or extends membership directly, and
                // records `SetByAdmin` as the code.
                if (player.hasPermission("playervip.setvip"))
                {
                    if (vm.useMySQL || vm.useSQLITE)
                    {
                        if (args.length == 4)
                        {
                            reconnectdb(false);
                            // The online lookup decides whether the target is told directly, while
                            // the offline handle supplies the name used in every query and group
                            // change.
                            Player target = Bukkit.getServer().getPlayer(args[1]);
                            OfflinePlayer targetoffline = Bukkit.getOfflinePlayer(args[1]);
                            boolean PlayerOnline = true;

                            if (target == null)
                            {
                                PlayerOnline = false;
                                if (targetoffline == null)
                                {
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_PlayerNotFound, args[1]));
                                    return true;
                                }
                            }

                            // Example: 30 days adds 2592000 seconds; a new row gets Expire = now +
                            // 2592000.
                            long timeadd = (Long.parseLong(args[3]) * 24 * 60 * 60);
                            String GroupID = args[2];
                            long timenow = System.currentTimeMillis() / 1000;
                            long expireLong = timeadd + timenow;
                            String expire = String.valueOf(expireLong);

                            // inDB records whether an existing row was updated; the permission
                            // change further down is made only when it stays false.
                            boolean inDB = false;
                            try
                            {
                                if (vm.useMySQL)
                                {
                                    ResultSet result1 = mysql.query("SELECT * FROM VIP WHERE Player='" + targetoffline.getName() + "'");
                                    // An existing row is extended from its stored expiry, not from
                                    // now: an Expire of 1000 plus 2592000 gives 2593000, even if
                                    // 1000 already lies in the past.
                                    if (result1.next())
                                    {
                                        // User is already in Database, get old expiredate and add the new one
                                        long oldExpire = Long.parseLong(result1.getString("Expire"));
                                        long expireDate = oldExpire + timeadd;
                                        ResultSet res1 = mysql.query("UPDATE VIP SET Expire='" + expireDate + "', Code='SetByAdmin', GroupID='" + GroupID + "', SubGroup='0' WHERE Player='" + targetoffline.getName() + "'");
                                        res1.close();
                                        inDB = true;
                                    }

                                    if (!inDB)
                                    {
                                        // The player's current primary group is saved as
                                        // ResetGroup before any group change, so the expiry check
                                        // can later move the player back to it.
                                        String currentGroup = vm.permission.getPrimaryGroup((String) null, targetoffline.getName());
                                        ResultSet result = mysql.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES('" + targetoffline.getName() + "', '" + expire + "', 'SetByAdmin', '" + GroupID + "', '0', '" + currentGroup + "')");
                                        result.close();
                                    }
                                }
                                else
                                {
                                    ResultSet result1 = sqlite.query("SELECT * FROM VIP WHERE Player='" + targetoffline.getName() + "'");
                                    if (result1.next())
                                    {
                                        // User is already in Database, get old expiredate and add the new one
                                        long oldExpire = Long.parseLong(result1.getString("Expire"));
                                        long expireDate = oldExpire + timeadd;
                                        ResultSet res1 = sqlite.query("UPDATE VIP SET Expire='" + expireDate + "', Code='SetByAdmin', GroupID='" + GroupID + "', SubGroup='0' WHERE Player='" + targetoffline.getName() + "'");
                                        res1.close();
                                        inDB = true;
                                    }

                                    if (!inDB)
                                    {
                                        // User is not in Database, insert to Database
                                        String currentGroup = vm.permission.getPrimaryGroup((String) null, targetoffline.getName());
                                        ResultSet result = sqlite.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES('" + targetoffline.getName() + "', '" + expire + "', 'SetByAdmin', '" + GroupID + "', '0', '" + currentGroup + "')");
                                        result.close();
                                    }
                                }
                                // Send information to player who executes this command and the player to receive the new membership
                                if (PlayerOnline)
                                {
                                    // The target hears about it only while online; the issuing
                                    // player is always answered below.
                                    target.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_VIP_getVIP, target.getName(), GroupID));
                                }
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_SetVIP_AdminMessage, targetoffline.getName(), GroupID));

                                // Only a newly inserted row changes the player's group; an
                                // existing row gets its new GroupID and Expire in the database
                                // while the permission group is left as is.
                                if (vm.useVault)
                                {
                                    if (!inDB)
                                    {
                                        // The primary group is read again here and passed as the
                                        // group to drop, so setGroup adds the new group and
                                        // removes the previous one unless the two names match.
                                        String currentGroupNEW = vm.permission.getPrimaryGroup((String) null, targetoffline.getName());
                                        setGroup(targetoffline.getName(), GroupID, currentGroupNEW);
                                    }
                                }
                                else
                                {
                                    if (!inDB)
                                    {
                                        // Without Vault group management, the configured set
                                        // command is run by the console with {PLAYER} and {GROUP}
                                        // filled in.
                                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsSet.replace("{PLAYER}", targetoffline.getName()).replace("{GROUP}", GroupID));
                                    }
                                }
                            }
                            catch (SQLException e)
                            {
                                e.printStackTrace();
                            }
                            return true;
                        }
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_SetVIP_WrongUsage));
                        return true;
                    }
                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_NoDatabase));
                    return false;
                }
                NoPermission(player);
                return true;
            }

            // ##################
            // # Set Subgroup   #
            // ##################
            if (args[0].equalsIgnoreCase("setsub"))
            {
                // setsub uses the same permission and argument layout as setvip but adds the group
                // as a GroupManager subgroup and marks the row with SubGroup 1.
                if (player.hasPermission("playervip.setvip"))
                {
                    if (vm.useMySQL || vm.useSQLITE)
                    {
                        if (args.length == 4)
                        {
                            // The subgroup is added by a GroupManager console command, so the
                            // command refuses to run when that plugin is not enabled.
                            if (!getServer().getPluginManager().isPluginEnabled("GroupManager"))
                            {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_SetSub_NoPluginFound));
                                return true;
                            }

                            reconnectdb(false);
                            Player target = Bukkit.getServer().getPlayer(args[1]);
                            OfflinePlayer targetoffline = Bukkit.getOfflinePlayer(args[1]);
                            boolean PlayerOnline = true;

                            if (target == null)
                            {
                                PlayerOnline = false;
                                if (targetoffline == null)
                                {
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_PlayerNotFound, args[1]));
                                    return true;
                                }
                            }

                            long timeadd = (Long.parseLong(args[3]) * 24 * 60 * 60);
                            String GroupID = args[2];
                            long timenow = System.currentTimeMillis() / 1000;
                            long expireLong = timeadd + timenow;
                            String expire = String.valueOf(expireLong);

                            try
                            {
                                if (vm.useMySQL)
                                {
                                    boolean inDB = false;
                                    ResultSet result1 = mysql.query("SELECT * FROM VIP WHERE Player='" + targetoffline.getName() + "'");
                                    if (result1.next())
                                    {
                                        // User is already in Database, get old expiredate and add the new one
                                        long oldExpire = Long.parseLong(result1.getString("Expire"));
                                        long expireDate = oldExpire + timeadd;
                                        // SubGroup '1' tells the expiry check to run `manudelsub`
                                        // for this row instead of restoring ResetGroup.
                                        ResultSet res1 = mysql.query("UPDATE VIP SET Expire='" + expireDate + "', Code='SetByAdmin', GroupID='" + GroupID + "', SubGroup='1' WHERE Player='" + targetoffline.getName() + "'");
                                        res1.close();
                                        inDB = true;
                                    }

                                    if (!inDB)
                                    {
                                        String currentGroup = vm.permission.getPrimaryGroup((String) null, targetoffline.getName());
                                        ResultSet result = mysql.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES('" + targetoffline.getName() + "', '" + expire + "', 'SetByAdmin', '" + GroupID + "', '1', '" + currentGroup + "')");
                                        result.close();
                                    }
                                }
                                else
                                {
                                    boolean inDB = false;
                                    ResultSet result1 = sqlite.query("SELECT * FROM VIP WHERE Player='" + targetoffline.getName() + "'");
                                    if (result1.next())
                                    {
                                        // User is already in Database, get old expiredate and add the new one
                                        long oldExpire = Long.parseLong(result1.getString("Expire"));
                                        long expireDate = oldExpire + timeadd;
                                        ResultSet res1 = sqlite.query("UPDATE VIP SET Expire='" + expireDate + "', Code='SetByAdmin', GroupID='" + GroupID + "', SubGroup='1' WHERE Player='" + targetoffline.getName() + "'");
                                        res1.close();
                                        inDB = true;
                                    }

                                    if (!inDB)
                                    {
                                        // User is not in Database, insert to Database
                                        String currentGroup = vm.permission.getPrimaryGroup((String) null, targetoffline.getName());
                                        ResultSet result = sqlite.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES('" + targetoffline.getName() + "', '" + expire + "', 'SetByAdmin', '" + GroupID + "', '1', '" + currentGroup + "')");
                                        result.close();
                                    }
                                }
                                // Send information to player who executes this command and the player to receive the new membership
                                if (PlayerOnline)
                                {
                                    // This notice is fixed English text, unlike the configurable
                                    // message setvip sends.
                                    target.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "You are now " + GroupID + ".");
                                }
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_SetVIP_AdminMessage, targetoffline.getName(), GroupID));
                                // The subgroup command runs for both new and extended rows, unlike
                                // setvip, which changes groups only for new rows.
                                String setCommand = "manuaddsub {PLAYER} {GROUP}";
                                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), setCommand.replace("{PLAYER}", targetoffline.getName()).replace("{GROUP}", GroupID));
                            }
                            catch (SQLException e)
                            {
                                e.printStackTrace();
                            }
                            return true;
                        }
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_SetSub_WrongUsage));
                        return true;
                    }
                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_NoDatabase));
                    return false;
                }
                NoPermission(player);
                return true;
            }

            // ##########
            // # Status #
            // ##########
            if (args[0].equalsIgnoreCase("status"))
            {
                // `status [player]` prints the expiry date and remaining time; checking another
                // player needs no extra permission.
                if (player.hasPermission("playervip.status"))
                {
                    if (vm.useMySQL || vm.useSQLITE)
                    {
                        reconnectdb(false);

                        String playername = "";
                        if (args.length == 1)
                        {
                            playername = player.getName();
                        }
                        else
                        {
                            OfflinePlayer target = getServer().getOfflinePlayer(args[1]);
                            // The target name comes from the offline-player handle, so the query
                            // uses the name as that handle reports it.
                            if (target == null)
                            {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_PlayerNotFound, args[1]));
                                return true;
                            }
                            playername = target.getName();
                        }

                        long timestamp = System.currentTimeMillis() / 1000;
                        // 0 doubles as "no row found" and as a purged row, since purge sets Expire
                        // to 0; both cases print the NoVIP message.
                        long expire = 0;

                        if (vm.useMySQL)
                        {
                            try
                            {
                                ResultSet result = mysql.query("SELECT * FROM VIP WHERE Player='" + playername + "'");
                                if (result.next())
                                {
                                    // Expire is a text column; getLong relies on the driver
                                    // converting the stored digits.
                                    expire = result.getLong("Expire");
                                    result.close();
                                }
                            }
                            catch (SQLException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            try
                            {
                                ResultSet result = sqlite.query("SELECT * FROM VIP WHERE Player='" + playername + "'");
                                if (result.next())
                                {
                                    expire = result.getLong("Expire");
                                    result.close();
                                }
                            }
                            catch (SQLException e)
                            {
                                e.printStackTrace();
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] An Error occured while executing this command.");
                                return true;
                            }
                        }

                        if (expire == 0)
                        {
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Status_NoVIP, playername));
                            return true;
                        }

                        // Remaining seconds go through getTime; for a row that expired but has not
                        // yet been checked, the difference is negative, and getTime then reports
                        // zero days, hours and minutes with negative seconds, for example -100.
                        String remainingTime = getTime(expire - timestamp);
                        // Epoch seconds are multiplied by 1000 for Date, then shown in the JVM's
                        // default date pattern but forced to GMT, which the message labels GMT+0.
                        Date date = new Date(expire * 1000);
                        SimpleDateFormat sdf = new SimpleDateFormat();
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String dateString = sdf.format(date);
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Status_ExpireDate) + dateString + " GMT+0");
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Status_ExpireIn) + remainingTime);
                        return true;
                    }
                    else
                    {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_NoDatabase));
                        return true;
                    }
                }
                NoPermission(player);
                return true;
            }

            // ###################
            // # Buy VIP-Command #
            // ###################
            if (args[0].equalsIgnoreCase("buy"))
            {
                // `buy <days>` charges days * vm.EconomyBuyPrice and always grants the group
                // `VIP`; it needs both the economy feature and a database.
                if (player.hasPermission("playervip.buyvip"))
                {
                    if (vm.enableEconomy && (vm.useMySQL || vm.useSQLITE))
                    {
                        if (args.length != 2)
                        {
                            player.sendMessage(translateMessage(vm.PlayerMessage_Command_Buy_InvalidArguments));
                            return true;
                        }

                        long timestamp = System.currentTimeMillis() / 1000;
                        int days = 0;

                        try
                        {
                            days = Integer.parseInt(args[1]);
                        }
                        catch (NumberFormatException e)
                        {
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + args[1] + " is not a valid Number!");
                            return true;
                        }
                        // Zero or negative day counts are refused with the same message as
                        // non-numeric input.
                        if (days < 1)
                        {
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + args[1] + " is not a valid Number!");
                            return true;
                        }

                        // Example: 7 days at the default price of 100.00 costs 700.0.
                        double dayPrice = days * vm.EconomyBuyPrice;
                        double PlayerMoney = vm.economy.getBalance(player.getName());

                        // The balance is checked before any database write, and money is taken
                        // only after the write succeeds; a SQL error returns before the
                        // withdrawal.
                        if (PlayerMoney >= dayPrice)
                        {
                            if (vm.useMySQL)
                            {
                                reconnectdb(false);
                                try
                                {
                                    ResultSet result1 = mysql.query("SELECT * FROM VIP WHERE Player='" + player.getName() + "'");
                                    boolean NotInDB = true;
                                    if (result1.next())
                                    {
                                        long ExpireDate = Long.parseLong(result1.getString("Expire"));
                                        // Adding the remaining duration to now + days makes the
                                        // result equal to old Expire + days * 86400: with an
                                        // Expire one hour away and 2 days bought, the new Expire
                                        // is now + 3600 + 172800.
                                        long restDuration = ExpireDate - timestamp;
                                        // The 24L literal makes the multiplication long, so a
                                        // large day count does not overflow int seconds.
                                        long setExpire = timestamp + (days * 24L * 60 * 60) + restDuration;
                                        // An existing row keeps its GroupID and Code here, even
                                        // though the permission change below always uses `VIP`.
                                        ResultSet result2 = mysql.query("UPDATE VIP SET Expire='" + setExpire + "', SubGroup='0' WHERE Player='" + player.getName() + "'");
                                        result2.close();
                                        NotInDB = false;
                                    }

                                    if (NotInDB)
                                    {
                                        // User is not in Database, insert to Database
                                        long setExpire = timestamp + (days * 24L * 60 * 60);
                                        String currentGroup = vm.permission.getPrimaryGroup((String) null, player.getName());
                                        // New buyers are stored with code `BuyCommand`, group
                                        // `VIP` and their current primary group as ResetGroup.
                                        ResultSet result2 = mysql.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES('" + player.getName() + "', '" + setExpire + "', " + "'BuyCommand', 'VIP', '0', '" + currentGroup + "')");
                                        result2.close();
                                    }
                                }
                                catch (SQLException e)
                                {
                                    e.printStackTrace();
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] An Error occured while executing this command.");
                                    return true;
                                }

                            }
                            else
                            {
                                // SQLITE
                                reconnectdb(false);
                                try
                                {
                                    ResultSet result1 = sqlite.query("SELECT * FROM VIP WHERE Player='" + player.getName() + "'");
                                    boolean NotInDB = true;
                                    if (result1.next())
                                    {
                                        long ExpireDate = Long.parseLong(result1.getString("Expire"));
                                        long restDuration = ExpireDate - timestamp;
                                        long setExpire = timestamp + (days * 24L * 60 * 60) + restDuration;
                                        ResultSet result2 = sqlite.query("UPDATE VIP SET Expire='" + setExpire + "', SubGroup='0' WHERE Player='" + player.getName() + "'");
                                        result2.close();
                                        NotInDB = false;
                                    }

                                    if (NotInDB)
                                    {
                                        long setExpire = timestamp + (days * 24L * 60 * 60);
                                        String currentGroup = vm.permission.getPrimaryGroup((String) null, player.getName());
                                        ResultSet result2 = sqlite.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES('" + player.getName() + "', '" + setExpire + "', " + "'BuyCommand', 'VIP', '0', '" + currentGroup + "')");
                                        result2.close();
                                    }
                                }
                                catch (SQLException e)
                                {
                                    e.printStackTrace();
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] An Error occured while executing this command.");
                                    return true;
                                }
                            }

                            // Remove money from player
                            vm.economy.withdrawPlayer(player.getName(), dayPrice);
                            // Unlike setvip, the group is set for new and extended rows alike.
                            if (vm.useVault)
                            {
                                String currentGroupNEW = vm.permission.getPrimaryGroup((String) null, player.getName());
                                setGroup(player.getName(), "VIP", currentGroupNEW);
                            }
                            else
                            {
                                Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), vm.VaultCommandsSet.replace("{PLAYER}", player.getName()).replace("{GROUP}", "VIP"));
                            }

                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_VIP_getVIP, player.getName(), "VIP"));
                            return true;
                        }
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Buy_NoMoney));
                        return true;
                    }
                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Buy_Disabled));
                    return false;
                }
                NoPermission(player);
                return true;
            }

            if (args[0].equalsIgnoreCase("update"))
            {
                // On-demand update check, subject to the same updater setting as the check at
                // startup.
                if (player.hasPermission("playervip.update"))
                {
                    if (checkUpdates())
                    {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Update_NewVersion));
                    }
                    else
                    {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Update_NoNewVersion));
                    }
                    return true;
                }
                NoPermission(player);
                return true;
            }

            // Show *all* commands
            if (args[0].equalsIgnoreCase("commands") || args[0].equalsIgnoreCase("command"))
            {
                // Static help listing; its entries are colour-translated one by one, with a header
                // and footer line around them.
                if (player.hasPermission("playervip.showcommands"))
                {
                    String[] messages = new String[]{"&2/vip help &4- Information about VIP",
                            "&2/vip info &4- Features of VIP on your Server",
                            "&2/vip reload &4- Reload Configurationfile",
                            "&2/vip generate <GroupName> <Time> [Number] &4- Generate VIP-Code(s)",
                            "&2/vip setvip <Player> <GroupName> <Time> &4- Set Member to VIP directly",
                            "&2/vip status [Player] &4- Check VIP Status (For remaining Time of VIP)",
                            "&2/vip buy <Time> &4- Buy VIP through Economy",
                            "&2/vip import <File> &4- Import a Textfile of Codes into PlayerVIP",
                            "&2/vip update &4- Check for Updates",
                            "&2/vip reconnect &4- Force a reconnect to Database manually",
                            "&2/vip setsub <Player> <GroupName> &4- Set VIP as SubGroup (GroupManager only)",
                            "&2/vip purge <Player> &4- Purge VIP",
                            "&2/vip list <Page> &4- List all VIPs"};

                    player.sendMessage(ChatColor.GREEN + "#####" + ChatColor.RED + " PlayerVIP Commands " + ChatColor.GREEN + "#####");
                    for (String message : messages)
                    {
                        String coloredMessage = ChatColor.translateAlternateColorCodes('&', message);
                        player.sendMessage(coloredMessage);
                    }

                    player.sendMessage(ChatColor.GREEN + "############################");
                    return true;
                }
                NoPermission(player);
                return true;
            }

            // Reconnect to Database
            if (args[0].equalsIgnoreCase("reconnect"))
            {
                if (player.hasPermission("playervip.reconnect"))
                {
                    // reconnectdb(true) always closes and reopens MySQL; 1 means open or SQLite in
                    // use, 2 means MySQL failed to reopen, 3 means no database is enabled.
                    int retvalue = reconnectdb(true);
                    if (retvalue == 1)
                    {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Reconnect_Success));
                    }
                    else if (retvalue == 2)
                    {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Reconnect_Failed));
                    }
                    else
                    {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Reconnect_NotAvailable));
                    }
                    return true;
                }
                NoPermission(player);
                return true;
            }

            // Purge VIP (Set Expire to "0")
            if (args[0].equalsIgnoreCase("purge"))
            {
                // Purge does not delete the row; it sets Expire to 0, so the next timer check or
                // join check finds 0 < now, deletes the row and restores ResetGroup.
                if (player.hasPermission("playervip.purge"))
                {
                    if (args.length != 2)
                    {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Purge_WrongUsage));
                    }
                    else
                    {
                        OfflinePlayer targetoffline = Bukkit.getOfflinePlayer(args[1]);
                        if (targetoffline == null)
                        {
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_PlayerNotFound, args[1]));
                            return true;
                        }

                        // The MySQL and SQLite blocks are separate ifs, but sqliteConnection turns
                        // SQLite off whenever MySQL is on, so at most one runs.
                        if (vm.useMySQL)
                        {
                            try
                            {
                                ResultSet result1 = mysql.query("SELECT id FROM VIP WHERE Player='" + targetoffline.getName() + "'");
                                if (result1.next())
                                {
                                    mysql.query("UPDATE VIP SET Expire='0' WHERE Player='" + targetoffline.getName() + "'");
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Purge_Success, targetoffline.getName()));
                                }
                                else
                                {
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Status_NoVIP, targetoffline.getName()));
                                }
                            }
                            catch (SQLException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        if (vm.useSQLITE)
                        {
                            try
                            {
                                ResultSet result1 = sqlite.query("SELECT id FROM VIP WHERE Player='" + targetoffline.getName() + "';");
                                if (result1.next())
                                {
                                    sqlite.query("UPDATE VIP SET Expire='0' WHERE Player='" + targetoffline.getName() + "';");
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Purge_Success, targetoffline.getName()));
                                }
                                else
                                {
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Status_NoVIP, targetoffline.getName()));
                                }
                            }
                            catch (SQLException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                }
                NoPermission(player);
                return true;
            }

            // Fetch a list
            if (args[0].equalsIgnoreCase("list"))
            {
                // Builds a `name:expire` string for every VIP row, then shows ten per page.
                if (player.hasPermission("playervip.list"))
                {
                    List<String> viplist = new ArrayList<String>();
                    String playername = "";
                    int expire = 0;

                    // With no database, the handler returns false, so the server prints the usage
                    // text.
                    if (vm.useMySQL)
                    {
                        try
                        {
                            ResultSet result = mysql.query("SELECT * FROM VIP");
                            while (result.next())
                            {
                                playername = result.getString("Player");
                                expire = result.getInt("Expire");
                                viplist.add(playername + ":" + expire);
                            }
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (vm.useSQLITE)
                    {
                        try
                        {
                            ResultSet result = sqlite.query("SELECT * FROM VIP");
                            while (result.next())
                            {
                                playername = result.getString("Player");
                                expire = result.getInt("Expire");
                                viplist.add(playername + ":" + expire);
                            }
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        return false;
                    }

                    // Without a page argument page 1 is shown; the argument is parsed without a
                    // NumberFormatException catch.
                    int page = 1;
                    int entries_per_page = 10; // Entries per page

                    if (args.length == 2)
                    {
                        page = Integer.parseInt(args[1]);
                    }
                    // Entries are numbered from 1: page 2 gives start 11 and end 20; with 15 rows
                    // max_page is ceil(1.5) = 2 and end is clamped to 15.
                    int entry_start = (page - 1) * entries_per_page + 1;
                    int entry_end = entry_start + (entries_per_page - 1);
                    int max_page = (int) Math.ceil(viplist.size() / (double) entries_per_page);

                    // sanity checks
                    if (entry_start > viplist.size())
                    {
                        entry_start = viplist.size() - entries_per_page + 1;
                    }
                    // With fewer than ten rows the previous step can go below 1; with zero rows
                    // start becomes 1 and end 0, so the loop prints nothing.
                    if (entry_start < 1)
                    {
                        entry_start = 1;
                    }
                    if (entry_end > viplist.size())
                    {
                        entry_end = viplist.size();
                    }

                    player.sendMessage(ChatColor.GREEN + "=================== VIP LIST " + page + "/" + max_page);
                    // Run loop and get the entries to display
                    for (int c = entry_start; c <= entry_end; c++)
                    {
                        // The list is 0-based while the entry numbers are 1-based, hence c - 1;
                        // each entry is split back into name and expiry.
                        String value = viplist.get(c - 1);
                        String[] data = value.split(":");
                        String pname = data[0];
                        int exp = Integer.parseInt(data[1]);

                        // The long literal keeps the seconds-to-milliseconds multiplication from
                        // overflowing int.
                        Date date = new Date(exp * 1000L);
                        SimpleDateFormat sdf = new SimpleDateFormat();
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String dateString = sdf.format(date);
                        String expdate = getTime(exp - (int) (System.currentTimeMillis() / 1000));
                        player.sendMessage(pname + ": " + "Expire Date: " + dateString + " - " + "Expire in: " + expdate);
                    }
                    player.sendMessage(ChatColor.GREEN + "===============================");
                    return true;
                }
                NoPermission(player);
                return true;
            }
            // Unknown player subcommands show the banner and still return true, so no usage text
            // appears.
            player.sendMessage(ChatColor.GREEN + "########## PlayerVIP ###########");
            player.sendMessage(ChatColor.GREEN + "##### by exampledev at DevBukkit #####");
            player.sendMessage(ChatColor.GREEN + "########## Version: " + vm.versionPlugin + " ##########");
            player.sendMessage(ChatColor.GREEN + "###############################");
            return true;
        }
    }
    else
    {
        // ###############################################
        // # Override commands with console (from here) #
        // ###############################################
        // vip
        if (commandlabel.equalsIgnoreCase("vip"))
        {
            // Console path: the same subcommand names, but no permission checks and fixed English
            // log output.
            if (args.length == 0)
            {
                log.info("########## PlayerVIP ###########");
                log.info("##### by exampledev at DevBukkit #####");
                log.info("########## Version: " + vm.versionPlugin + " ##########");
                log.info("###############################");
                return true;
            }

            // vip reload
            if (args[0].equalsIgnoreCase("reload"))
            {
                reloadConfig();
                // Unlike the player reload, the console version writes the reloaded config back to
                // disk before refreshing vm.
                saveConfig();
                vm.readConfiguration();
                if (vm.useMySQL)
                {
                    if (mysql.isOpen())
                    {
                        mysql.close();
                    }
                    mysql = null;
                    mySQLConnection();
                }
                log.info("Configuration reloaded!");
                return true;
            }

            // ####################
            // # Generate Command #
            // ####################
            if (args[0].equalsIgnoreCase("generate"))
            {
                // Same gate, argument layout and seconds conversion as the player generate; the
                // codes are written to the log instead of chat.
                if ((vm.useMySQL && mysql.isOpen()) || vm.useSQLITE)
                {
                    reconnectdb(false);
                    if (args.length == 4)
                    {
                        try
                        {
                            int gencodetime = Integer.parseInt(args[3]);
                            String GroupID = args[1];
                            long timeLong = (Long.parseLong(args[2]) * 24 * 60 * 60);
                            for (int i = 0; i < gencodetime; i++)
                            {
                                String time = String.valueOf(timeLong);
                                String generatedCode = GenerateVIP(time, GroupID);
                                log.info("[PlayerVIP] " + generatedCode);
                            }
                            return true;
                        }
                        catch (NumberFormatException e)
                        {
                            log.info("[PlayerVIP] Please use a number. vip generate <TIME> <GroupID> <NUMBER>");
                            return true;
                        }
                    }
                    if (args.length == 3)
                    {
                        try
                        {
                            long timeLong = (Long.parseLong(args[2]) * 24 * 60 * 60);
                            String GroupID = args[1];
                            String time = String.valueOf(timeLong);
                            String generatedCode = GenerateVIP(time, GroupID);
                            log.info("[PlayerVIP] " + generatedCode);
                            return true;
                        }
                        catch (NumberFormatException e)
                        {
                            log.info("[PlayerVIP] Please use a number. vip generate <Time> <GroupID>");
                            return true;
                        }
                    }
                    log.info("[PlayerVIP] Please use 'vip generate <GroupID|GroupName> <TIME>' or 'vip generate <GroupID|GroupName> <TIME> <NUMBER>'");
                    return true;
                }
                log.info("[PlayerVIP] This Command required MySQL or SQLite");
                return true;
            }

            // #################
            // # Set VIP Group #
            // #################
            if (args[0].equalsIgnoreCase("setvip"))
            {
                // Console setvip mirrors the player version: extend from the old Expire if a row
                // exists, otherwise insert with the current group as ResetGroup and change the
                // group.
                if (vm.useMySQL || vm.useSQLITE)
                {
                    if (args.length == 4)
                    {
                        reconnectdb(false);
                        Player target = Bukkit.getServer().getPlayer(args[1]);
                        OfflinePlayer targetoffline = Bukkit.getOfflinePlayer(args[1]);
                        boolean PlayerOnline = true;

                        if (target == null)
                        {
                            PlayerOnline = false;
                            if (targetoffline == null)
                            {
                                log.info("[PlayerVIP] Player " + args[1] + " does not exist!");
                                return true;
                            }
                        }

                        long timeadd = (Long.parseLong(args[3]) * 24 * 60 * 60);
                        String GroupID = args[2];
                        long timenow = System.currentTimeMillis() / 1000;
                        long expireLong = timeadd + timenow;
                        String expire = String.valueOf(expireLong);

                        boolean inDB = false;
                        try
                        {
                            if (vm.useMySQL)
                            {
                                ResultSet result1 = mysql.query("SELECT * FROM VIP WHERE Player='" + targetoffline.getName() + "'");
                                if (result1.next())
                                {
                                    // User is already in Database, get old expiredate and add the new one
                                    long oldExpire = Long.parseLong(result1.getString("Expire"));
                                    long expireDate = oldExpire + timeadd;
                                    ResultSet res1 = mysql.query("UPDATE VIP SET Expire='" + expireDate + "', Code='SetByAdmin', GroupID='" + GroupID + "', SubGroup='0' WHERE Player='" + targetoffline.getName() + "'");
                                    res1.close();
                                    inDB = true;
                                }

                                if (!inDB)
                                {
                                    String currentGroup = vm.permission.getPrimaryGroup((String) null, targetoffline.getName());
                                    ResultSet result = mysql.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES('" + targetoffline.getName() + "', '" + expire + "', 'SetByAdmin', '" + GroupID + "', '0', '" + currentGroup + "')");
                                    result.close();
                                }
                            }
                            else
                            {
                                ResultSet result1 = sqlite.query("SELECT * FROM VIP WHERE Player='" + targetoffline.getName() + "'");
                                if (result1.next())
                                {
                                    // User is already in Database, get old expiredate and add the new one
                                    long oldExpire = Long.parseLong(result1.getString("Expire"));
                                    long expireDate = oldExpire + timeadd;
                                    ResultSet res1 = sqlite.query("UPDATE VIP SET Expire='" + expireDate + "', Code='SetByAdmin', GroupID='" + GroupID + "', SubGroup='0' WHERE Player='" + targetoffline.getName() + "'");
                                    res1.close();
                                    inDB = true;
                                }

                                if (!inDB)
                                {
                                    // User is not in Database, insert to Database
                                    String currentGroup = vm.permission.getPrimaryGroup((String) null, targetoffline.getName());
                                    ResultSet result = sqlite.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES('" + targetoffline.getName() + "', '" + expire + "', 'SetByAdmin', '" + GroupID + "', '0', '" + currentGroup + "')");
                                    result.close();
                                }
                            }
                            // Send information to player who executes this command and the player to receive the new membership
                            if (PlayerOnline)
                            {
                                target.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "You are now " + GroupID + ".");
                            }

                            log.info("[PlayerVIP] " + targetoffline.getName() + " is " + GroupID + " now");
                            // As in the player branch, the permission group changes only for a new
                            // row.
                            if (vm.useVault)
                            {
                                if (!inDB)
                                {
                                    String currentGroupNEW = vm.permission.getPrimaryGroup((String) null, targetoffline.getName());
                                    setGroup(targetoffline.getName(), GroupID, currentGroupNEW);
                                }
                            }
                            else
                            {
                                if (!inDB)
                                {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsSet.replace("{PLAYER}", targetoffline.getName()).replace("{GROUP}", GroupID));
                                }
                            }
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    log.info("[PlayerVIP] Please use vip setvip <Player> <GroupID|GroupName> <Time> (Time specified in days)");
                    return true;
                }
                log.info("[PlayerVIP] MySQL or SQLite is required for this command!");
                return true;
            }

            // ##################
            // # Set Subgroup   #
            // ##################
            if (args[0].equalsIgnoreCase("setsub"))
            {
                if (vm.useMySQL || vm.useSQLITE)
                {
                    if (args.length == 4)
                    {
                        // GroupManager must be enabled, because the subgroup is added by its
                        // `manuaddsub` console command.
                        if (!getServer().getPluginManager().isPluginEnabled("GroupManager"))
                        {
                            log.info("GroupManager required!");
                            return true;
                        }

                        reconnectdb(false);
                        Player target = Bukkit.getServer().getPlayer(args[1]);
                        OfflinePlayer targetoffline = Bukkit.getOfflinePlayer(args[1]);

                        boolean PlayerOnline = true;

                        if (target == null)
                        {
                            PlayerOnline = false;
                            if (targetoffline == null)
                            {
                                log.info("[PlayerVIP] Player " + args[1] + " does not exist!");
                                return true;
                            }
                        }

                        long timeadd = (Long.parseLong(args[3]) * 24 * 60 * 60);
                        String GroupID = args[2];
                        long timenow = System.currentTimeMillis() / 1000;
                        long expireLong = timeadd + timenow;
                        String expire = String.valueOf(expireLong);

                        try
                        {
                            if (vm.useMySQL)
                            {
                                // MySQL
                                boolean inDB = false;

                                ResultSet result1 = mysql.query("SELECT * FROM VIP WHERE Player='" + targetoffline.getName() + "'");
                                if (result1.next())
                                {
                                    // User is already in Database, get old expiredate and add the new one
                                    long oldExpire = Long.parseLong(result1.getString("Expire"));
                                    long expireDate = oldExpire + timeadd;
                                    ResultSet res1 = mysql.query("UPDATE VIP SET Expire='" + expireDate + "', Code='SetByAdmin', GroupID='" + GroupID + "', SubGroup='1' WHERE Player='" + targetoffline.getName() + "'");
                                    res1.close();
                                    inDB = true;
                                }

                                if (!inDB)
                                {
                                    // User is not in Database, insert to Database
                                    String currentGroup = vm.permission.getPrimaryGroup((String) null, targetoffline.getName());
                                    ResultSet result = mysql.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES('" + targetoffline.getName() + "', '" + expire + "', 'SetByAdmin', '" + GroupID + "', '1', '" + currentGroup + "')");
                                    result.close();
                                }
                            }
                            else
                            {
                                // SQLite
                                boolean inDB = false;

                                ResultSet result1 = sqlite.query("SELECT * FROM VIP WHERE Player='" + targetoffline.getName() + "'");
                                if (result1.next())
                                {
                                    // User is already in Database, get old expiredate and add the new one
                                    long oldExpire = Long.parseLong(result1.getString("Expire"));
                                    long expireDate = oldExpire + timeadd;
                                    ResultSet res1 = sqlite.query("UPDATE VIP SET Expire='" + expireDate + "', Code='SetByAdmin', GroupID='" + GroupID + "', SubGroup='1' WHERE Player='" + targetoffline.getName() + "'");
                                    res1.close();
                                    inDB = true;
                                }

                                if (!inDB)
                                {
                                    // User is not in Database, insert to Database
                                    String currentGroup = vm.permission.getPrimaryGroup((String) null, targetoffline.getName());
                                    ResultSet result = sqlite.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES('" + targetoffline.getName() + "', '" + expire + "', 'SetByAdmin', '" + GroupID + "', '1', '" + currentGroup + "')");
                                    result.close();
                                }

                            }
                            // Send information to player who executes this command and the player to receive the new membership
                            if (PlayerOnline)
                            {
                                target.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "You are now " + GroupID + ".");
                            }

                            log.info("[PlayerVIP] " + targetoffline.getName() + " is " + GroupID + " now");
                            // As in the player setsub, the subgroup command runs whether the row
                            // was new or extended.
                            String setCommand = "manuaddsub {PLAYER} {GROUP}";
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), setCommand.replace("{PLAYER}", targetoffline.getName()).replace("{GROUP}", GroupID));
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    log.info("[PlayerVIP] Please use vip setsub <Player> <GroupID|GroupName> <Time> (Time specified in days)");
                    return true;
                }
                log.info("[PlayerVIP] MySQL or SQLite is required for this command!");
                return true;
            }

            // vip status
            if (args[0].equalsIgnoreCase("status"))
            {
                // The console has no own status, so a player name is required.
                if (vm.useMySQL || vm.useSQLITE)
                {
                    reconnectdb(false);
                    String playername = "";
                    if (args.length < 2)
                    {
                        log.info("[PlayerVIP] Please use vip status <Player>");
                        return true;
                    }
                    OfflinePlayer target = getServer().getOfflinePlayer(args[1]);
                    if (target == null)
                    {
                        log.info("[PlayerVIP] The Player " + args[1] + " does not exist!");
                        return true;
                    }
                    playername = target.getName();

                    // Get current timestamp and expiredate
                    long timestamp = System.currentTimeMillis() / 1000;
                    long expire = 0;

                    if (vm.useMySQL)
                    {
                        try
                        {
                            ResultSet result = mysql.query("SELECT * FROM VIP WHERE Player='" + playername + "'");
                            if (result.next())
                            {
                                expire = result.getLong("Expire");
                                result.close();
                            }
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                        }

                    }
                    else
                    {
                        // SQLite
                        try
                        {
                            ResultSet result = sqlite.query("SELECT * FROM VIP WHERE Player='" + playername + "'");
                            if (result.next())
                            {
                                expire = result.getLong("Expire");
                                result.close();
                            }
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                            return true;
                        }
                    }

                    // Expire 0 covers both "no row" and a purged row.
                    if (expire == 0)
                    {
                        log.info("[PlayerVIP] Player is not in a VIP-Group");
                        return true;
                    }

                    // Convert the information
                    String remainingTime = getTime(expire - timestamp);
                    Date date = new Date(expire * 1000);
                    SimpleDateFormat sdf = new SimpleDateFormat();
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String dateString = sdf.format(date);
                    log.info("[PlayerVIP] Expiredate: " + dateString + " GMT+0");
                    log.info("[PlayerVIP] Expire in: " + remainingTime);
                    return true;
                }
                log.info("[PlayerVIP] This Command required MySQL or SQLite!");
                return true;
            }

            // vip import textfile
            if (args[0].equalsIgnoreCase("import"))
            {
                if (args.length == 2)
                {
                    // Same rule as the player import: pass the bare name, and `.txt` is appended.
                    if (args[1].contains(".txt"))
                    {
                        log.info("Correct Usage: /vip import TEXTFILE. TEXTFILE must be a .txt File. Only enter Filename without Extension!");
                        return true;
                    }

                    // Check if file exists
                    File fname = new File("./plugins/PlayerVIP/" + args[1] + ".txt");
                    if (!fname.exists())
                    {
                        log.info("[PlayerVIP] File not found!");
                        return true;
                    }

                    // import codes
                    boolean success = importTXT(args[1]);
                    if (success)
                    {
                        log.info("[PlayerVIP] Codes imported successfully");
                    }
                    else
                    {
                        log.info("[PlayerVIP] Codes import failed");
                    }
                    return true;
                }
                log.info("Correct Usage: /vip import TEXTFILE. TEXTFILE must be a .txt File. Only enter Filename without Extension!");
                return true;
            }

            // vip update
            if (args[0].equalsIgnoreCase("update"))
            {
                if (checkUpdates())
                {
                    log.info("[PlayerVIP] New Version is available");
                }
                else
                {
                    log.info("[PlayerVIP] No new Version found!");
                }
                return true;
            }

            // vip reconnect
            if (args[0].equalsIgnoreCase("reconnect"))
            {
                // Same return codes as the player reconnect: 1 success, 2 failure, 3 nothing to
                // reconnect.
                int retvalue = reconnectdb(true);
                if (retvalue == 1)
                {
                    log.info(ChatColor.RED + "[PlayerVIP] Reconnect successfully");
                }
                else if (retvalue == 2)
                {
                    log.info(ChatColor.RED + "[PlayerVIP] Reconnect failed");
                }
                else
                {
                    log.info(ChatColor.RED + "[PlayerVIP] Reconnect not required or supported!");
                }
                return true;
            }

            // vip purge
            if (args[0].equalsIgnoreCase("purge"))
            {
                // Console purge: it sets Expire to 0 and leaves the removal to the next check.
                if (args.length != 2)
                {
                    log.info(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Correct Usage: /vip purge <Player>");
                }
                else
                {
                    OfflinePlayer targetoffline = Bukkit.getOfflinePlayer(args[1]);
                    if (targetoffline == null)
                    {
                        log.info(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Player not Found: " + args[1]);
                        return true;
                    }

                    if (vm.useMySQL)
                    {
                        try
                        {
                            ResultSet result1 = mysql.query("SELECT id FROM VIP WHERE Player='" + targetoffline.getName() + "'");
                            if (result1.next())
                            {
                                mysql.query("UPDATE VIP SET Expire='0' WHERE Player='" + targetoffline.getName() + "'");
                                log.info(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Purged VIP for Player " + targetoffline.getName() + ". Please wait for next VIP-Check");
                            }
                            else
                            {
                                log.info(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Player is not in a VIP-Group");
                            }
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (vm.useSQLITE)
                    {
                        try
                        {
                            ResultSet result1 = sqlite.query("SELECT id FROM VIP WHERE Player='" + targetoffline.getName() + "';");
                            if (result1.next())
                            {
                                sqlite.query("UPDATE VIP SET Expire='0' WHERE Player='" + targetoffline.getName() + "';");
                                log.info(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Purged VIP for Player " + targetoffline.getName() + ". Please wait for next VIP-Check");
                            }
                            else
                            {
                                log.info(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Player is not in a VIP-Group");
                            }
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }
        }
    }
    // Reached when the label is not `vip`, or when a console subcommand matched no branch; false
    // makes the server show the usage text.
    return false;
}

    // #############################
    // # Reconnect to MySQL Server #
    // #############################
    private int reconnectdb(boolean force)
    {
        // Makes sure the active database is usable and reports the outcome: 1 open or SQLite, 2
        // MySQL could not be opened, 3 otherwise. In non-forced mode an already open MySQL also
        // yields 3, because the SQLite branch is an else-if. Only the reconnect command reads the
        // result; every other caller uses it purely for the side effect.
        if (force)
        {
            if (vm.useMySQL)
            {
                // Forced mode closes even a healthy connection before reopening it, so an admin
                // can recover from a connection that reports open but is stale.
                mysql.close();
                mysql.open();

                if (mysql.isOpen())
                {
                    return 1;
                }
                return 2;
            }
            if (vm.useSQLITE)
            {
                // SQLite needs no reconnection, so it always counts as success.
                return 1;
            }
            return 3;
        }
        if (vm.useMySQL)
        {
            // The non-forced path touches MySQL only when it reports closed, so a connection that
            // is open is left alone.
            if (!mysql.isOpen())
            {
                mysql.close();
                mysql.open();
                if (mysql.isOpen())
                {
                    return 1;
                }
                else
                {
                    return 2;
                }
            }
        }
        else if (vm.useSQLITE)
        {
            return 1;
        }
        return 3;
    }

    // ##################
    // # Generate a VIP #
    // ##################
    private String GenerateVIP(String duration, String GroupID)
    {
        // 62 possible characters; 19 positions, with dashes at indexes 4, 9 and 14, give the
        // pattern XXXX-XXXX-XXXX-XXXX of 16 random characters.
        String symbols = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        String code = "";
        for (int count = 0; count < 19; ++count)
        {
        // Get a Random Symbol
            String addSymbol;
            if (count == 4 || count == 9 || count == 14)
            {
                addSymbol = "-";
            }
            else
            {
                // nextInt(62) picks an index from 0 to 61, so each non-dash position is any letter
                // of either case or any digit with equal chance.
                int random = codeRandom.nextInt(symbols.length());
                addSymbol = String.valueOf(symbols.charAt(random));
            }
            code = code + addSymbol;
        }
        // Send the new Code to the Database
        try
        {
            // The new code is not checked against existing gencode rows before the insert.
            if (vm.useMySQL)
            {
                reconnectdb(false);
                ResultSet result = mysql.query("INSERT INTO gencode(Code, duration, GroupID) VALUES('" + code + "', '" + duration + "', '" + GroupID + "')");
                result.close();
            }
            else
            {
                // Any caller that gets here without MySQL is assumed to have SQLite; both generate
                // branches check for a database first.
                reconnectdb(false);
                ResultSet result = sqlite.query("INSERT INTO gencode(Code, duration, GroupID) VALUES('" + code + "', '" + duration + "', '" + GroupID + "');");
                result.close();
            }
            // return the new code
            return code;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            // On a SQL error this text is returned in place of a code, and callers show it as if
            // it were one.
            return "Code can't generated...";
        }
    }

    // #################
    // # Load Config   #
    // #################
    private void loadconfig()
    {
        // CONFIG FILE HANDLE
        getConfig().addDefault("ConfigFileVersion", 4);
        // Registers a default for every key; copyDefaults then fills in only missing keys, and
        // saveConfig writes the result, so existing settings are kept while new keys appear in the
        // file.
        getConfig().addDefault("GlobalOptions.Interval", 60); // Set the Time between the VIP-Checks
        getConfig().addDefault("GlobalOptions.WebURL", "localhost/buyvip/"); // Set the WebURL
        getConfig().addDefault("GlobalOptions.Language", "en"); // Set the language

        getConfig().addDefault("EnableFeatures.MySQL", false); // Enable or Disable MySQLDatabase
        getConfig().addDefault("EnableFeatures.SQLite", false); // Enable or Disable SQLiteDatabase
        getConfig().addDefault("EnableFeatures.Log", true); // Enable or Disable Logging
        getConfig().addDefault("EnableFeatures.Metrics", true); // Enable or Disable PayloadStats
        getConfig().addDefault("EnableFeatures.PlayerJoinCheck", false); // Enable or Disable VIP-Checks if players are joining
        getConfig().addDefault("EnableFeatures.Updater", true); // Enable or Disable if plugin checks for updates
        getConfig().addDefault("EnableFeatures.VIPEconomy", false); // Enable or Disable Economy for VIP-Codes

        getConfig().addDefault("VIP.Command.Enable", false);
        // Both list settings default to an empty string; callers read them with getStringList, so
        // they yield no entries until the admin writes a real list.
        getConfig().addDefault("VIP.Command.Commands", ""); // Configure Commands while a player receiving or enter a Code. For example you can give them groups in other plugins.
        getConfig().addDefault("VIP.EConomy.BuyPrice", 100.00); // This are the Econony-Settings
        getConfig().addDefault("VIP.EConomy.ReceiveMoney", 100.00);

        getConfig().addDefault("VIP.Features", "");

        getConfig().addDefault("MySQL.Host", "localhost");
        getConfig().addDefault("MySQL.Username", "");
        getConfig().addDefault("MySQL.Password", "");
        getConfig().addDefault("MySQL.Database", "");
        getConfig().addDefault("MySQL.Port", 3306);

        // When VaultGroupManage is false, the Vault.Command.Set and Reset templates are dispatched
        // as console commands instead of calling Vault.
        getConfig().addDefault("Vault.VaultGroupManage", true);
        getConfig().addDefault("Vault.Command.Set", "");
        getConfig().addDefault("Vault.Command.Reset", "");
        // Set default values and create it
        getConfig().options().copyDefaults(true);
        // Writing at this point makes the file on disk match the defaults-completed config in
        // memory.
        saveConfig();
        // CONFIG FILE HANDLE END
    }

    private void configUpdate()
    {
        // The stored version is captured first; a file without the key counts as version 1, so
        // upgradeDatabase runs every migration.
        vm.confversion = getConfig().getInt("ConfigFileVersion", 1);

        // Without a default, getInt returns 0 when the key is missing, so both version 1 files and
        // files lacking the key are deleted and rebuilt here.
        if (getConfig().getInt("ConfigFileVersion") < 2)
        {
            // DELETE OLD CONFIGFILE
            File configfile = new File("./plugins/PlayerVIP/config.yml");
            configfile.delete();

            // Recreate with new config file
            loadconfig();
            // After loadconfig writes the file, reloadConfig reads it back; the version is then
            // set to 2 and saved below.
            reloadConfig();
            System.out.println("[PlayerVIP] IMPORTANT!!! Through a config-Update you must reconfigure this Plugin!");
            getConfig().set("ConfigFileVersion", 2);
        }
        // CONFIG UPDATE END
        saveConfig();
        // The final save and reload keep the in-memory config in step with the file before
        // loadconfig runs.
        reloadConfig();
    }

    // ###############
    // # Func Timer  #
    // ###############
    public void ShedulerFunc()
    {
        // Set Time and start a repeating task that checks Membership of Players.
        long intervaltmp = getConfig().getLong("GlobalOptions.Interval", 60);
        // The interval setting is in seconds and the scheduler counts ticks, 20 per second: the
        // default 60 becomes 1200 ticks.
        final long interval = intervaltmp * 20;
        // The first check runs one interval after startup and then repeats every interval on the
        // main server thread, so the database queries inside CheckVIP run in step with the game.
        vm.task = getServer().getScheduler().runTaskTimer(this, new Runnable()
        {
            @Override
            public void run()
            {
                CheckVIP();
                if (vm.enableLog)
                {
                    System.out.println("VIP-Check finished!");
                }
            }
        }, interval, interval);
    }

    // ########################
    // # Check For VIP Groups #
    // ########################
    public void CheckVIP()
    {
        // Only the active database is checked; with neither enabled the timer does nothing.
        if (vm.useMySQL)
        {
            reconnectdb(false);
            CheckVIP_MYSQL();
        }
        else if (vm.useSQLITE)
        {
            reconnectdb(false);
            CheckVIP_SQLITE();
        }
    }

    // ###############
    // # VIP Command #
    // ###############
    private boolean VerifyVIPCode(String playername, String code) throws IOException
    {
        // A quote or backslash would end the SQL string literal the code is placed in
        if (code.contains("'") || code.contains("\\"))
        {
            return false;
        }
        // Routes to the active database after a non-forced reconnect; with neither database
        // enabled every code is rejected.
        if (vm.useMySQL)
        {
            reconnectdb(false);
            return VerifyVIPCode_MYSQL(playername, code);
        }
        else if (vm.useSQLITE)
        {
            reconnectdb(false);
            return VerifyVIPCode_SQLITE(playername, code);
        }
        return false;
    }

    /**
     * Redeems a code against MySQL. It loads the gencode row, adds its duration to what remains of
     * any current membership, deletes the code and writes or updates the player's VIP row. It then
     * changes the group and runs the configured reward commands. It returns true only on that full
     * path; an unknown code or a SQL error gives false.
     */
    private boolean VerifyVIPCode_MYSQL(String playername, String code)
    {
        try
        {
            ResultSet res2 = mysql.query("SELECT * FROM gencode WHERE code='" + code + "'");
            if (res2.next())
            {
                // duration is stored in seconds: 2592000 on a row with 86400 s left gives Expire =
                // now + 2678400.
                long duration = Long.parseLong(res2.getString("duration"));
                String GroupID = res2.getString("GroupID");

                long timestamp = System.currentTimeMillis() / 1000;
                long restDuration = 0;
                boolean isVIP = false;

                // Read ResultSet
                ResultSet res3 = mysql.query("SELECT * FROM VIP WHERE Player='" + playername + "'");
                // An existing row makes isVIP true, and its remaining time (negative if already
                // expired) is folded into the new expiry.
                if (res3.next())
                {
                    long expireDate = Long.parseLong(res3.getString("Expire"));
                    restDuration = expireDate - timestamp;
                    isVIP = true;
                }
                res3.close();

                // The lookup result is then compared to the typed code with case-sensitive equals,
                // so only an exact match continues, whatever the query's own matching.
                long expireDate = duration + timestamp + restDuration;
                // Check if Code is valid
                if (res2.getString("Code").equals(code))
                {
                    // VIP Code is valid
                    // Delete Code from Database
                    ResultSet result1 = mysql.query("DELETE FROM gencode WHERE code='" + code + "'");
                    // The code row is removed before the VIP row is written, so the same code
                    // cannot add time a second time.
                    result1.close();

                    // Add Player to VIP Database
                    if (isVIP)
                    {
                        // For a current member the Code, GroupID and expiry are replaced and
                        // SubGroup is reset to 0, so an earlier subgroup grant is treated as a
                        // primary group from now on.
                        mysql.query("UPDATE VIP SET Expire='" + expireDate + "', Code='" + code + "', GroupID='" + GroupID + "', SubGroup='0' WHERE Player='" + playername + "'");
                    }
                    else
                    {
                        // A new member's current primary group becomes ResetGroup, the group
                        // restored on expiry.
                        String currentGroup = vm.permission.getPrimaryGroup((String) null, playername);
                        mysql.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup)" + " VALUES('" + playername + "','" + expireDate + "','" + code + "', '" + GroupID + "', '0', '" + currentGroup + "')");
                    }

                    if (vm.useVault)
                    {
                        String currentGroupNEW = vm.permission.getPrimaryGroup((String) null, playername);
                        // Here the group is set for new and existing members alike, unlike setvip.
                        setGroup(playername, GroupID, currentGroupNEW);
                    }
                    else
                    {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsSet.replace("{PLAYER}", playername).replace("{GROUP}", GroupID));
                    }

                    if (vm.enableCommands)
                    {
                        // The redeeming player is online, since this path starts from a player
                        // command, so getPlayer returns the player the commands are run for.
                        ExecuteVIPCommands(getServer().getPlayer(playername));
                    }

                    res2.close();
                    return true;
                }
                // Reached when the stored code differs from the typed one; the gencode row is left
                // in place.
                return false;
            }
            return false;
        }
        catch (SQLException e)
        {
            System.out.println("[PlayerVIP] MySQL ERROR");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The SQLite version of the redemption, with the same steps, expiry arithmetic and return
     * values as VerifyVIPCode_MYSQL; the Vault call takes the name from the online player object.
     */
    private boolean VerifyVIPCode_SQLITE(String playername, String code)
    {
        try
        {
            ResultSet res2 = sqlite.query("SELECT * FROM gencode WHERE code='" + code + "'");
            if (res2.next())
            {
                long duration = Long.parseLong(res2.getString("duration"));
                String GroupID = res2.getString("GroupID");

                long timestamp = System.currentTimeMillis() / 1000;
                long restDuration = 0;
                boolean isVIP = false;

                // Read ResultSet
                ResultSet res3 = sqlite.query("SELECT * FROM VIP WHERE Player='" + playername + "'");
                if (res3.next())
                {
                    long expireDate = Long.parseLong(res3.getString("Expire"));
                    restDuration = expireDate - timestamp;
                    isVIP = true;
                }
                res3.close();

                // Same arithmetic: old Expire + duration for a member, now + duration otherwise.
                long expireDate = duration + timestamp + restDuration;
                // Check if Code is valid
                if (res2.getString("Code").equals(code))
                {
                    // VIP Code is valid
                    // Delete Code from Database
                    ResultSet result1 = sqlite.query("DELETE FROM gencode WHERE code='" + code + "'");
                    result1.close();

                    // Add Player to VIP Database
                    if (isVIP)
                    {
                        sqlite.query("UPDATE VIP SET Expire='" + expireDate + "', Code='" + code + "', GroupID='" + GroupID + "', SubGroup='0' WHERE Player='" + playername + "'");
                    }
                    else
                    {
                        String currentGroup = vm.permission.getPrimaryGroup((String) null, playername);
                        sqlite.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup)" + " VALUES('" + playername + "','" + expireDate + "','" + code + "', '" + GroupID + "', '0', '" + currentGroup + "')");
                    }

                    if (vm.useVault)
                    {
                        String currentGroupNEW = vm.permission.getPrimaryGroup((String) null, playername);
                        // The name comes from the online Player object; a redeemer who is offline
                        // here would make getPlayer return null.
                        setGroup(Bukkit.getServer().getPlayer(playername).getName(), GroupID, currentGroupNEW);
                    }
                    else
                    {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsSet.replace("{PLAYER}", playername).replace("{GROUP}", GroupID));
                    }

                    if (vm.enableCommands)
                    {
                        ExecuteVIPCommands(getServer().getPlayer(playername));
                    }

                    res2.close();
                    return true;
                }
            }
            // Reached when no gencode row matched; the result set is closed before returning
            // false.
            res2.close();
            return false;
        }
        catch (SQLException e)
        {
            System.out.println("[PlayerVIP] SQLite ERROR");
            e.printStackTrace();
            return false;
        }
    }

    // ##################
    // # MySQL QUERIES  #
    // ##################
    private void CheckVIP_MYSQL()
    {
        // Only online players are checked; an expired row of an offline player stays until that
        // player is online for a check or a join check.
        Player[] onlineplayers = getServer().getOnlinePlayers();
        long timestamp = System.currentTimeMillis() / 1000;
        // For each online player, fetch the VIP row; if Expire is in the past, delete it and undo
        // the grant, then tell the player.
        for (Player op : onlineplayers)
        {
            String playername = op.getName();
            try
            {
                ResultSet res1 = mysql.query("SELECT * FROM VIP WHERE Player='" + playername + "';");
                if (res1.next())
                {
                    long expire = res1.getLong("Expire");
                    // SubGroup is a text column read as an int; 1 means the grant came from
                    // setsub.
                    int SubGroup = res1.getInt("SubGroup");
                    String gid = res1.getString("GroupID");
                    String resetgroup = res1.getString("ResetGroup");
                    // Strictly less than: a row with Expire equal to the current second survives
                    // until the next run; a purged row (Expire 0) always expires.
                    if (expire < timestamp)
                    {
                        // VIP has expired. Remove him from VIP and reset his group
                        // Delete it from MySQLDatabase
                        ResultSet res2 = mysql.query("DELETE FROM VIP WHERE Player='" + playername + "';");
                        // The row is deleted before the group is reverted, so a failure in the
                        // revert does not leave the row to be processed again.
                        res2.close();
                        if (SubGroup == 1)
                        {
                            // Subgroup grants are removed with GroupManager's `manudelsub`, and
                            // the primary group is left untouched.
                            String setCommand = "manudelsub {PLAYER} {GROUP}";
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), setCommand.replace("{PLAYER}", playername).replace("{GROUP}", gid));
                        }
                        else
                        {
                            if (vm.useVault)
                            {
                                // The arguments are the reverse of the grant: ResetGroup is added
                                // and the VIP group is removed when the names differ.
                                setGroup(op.getName(), resetgroup, gid);
                            }
                            else
                            {
                                // Without Vault, the reset template receives ResetGroup for
                                // {GROUP}, not the expired group.
                                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsReset.replace("{PLAYER}", playername).replace("{GROUP}", resetgroup));
                            }
                        }
                        op.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_VIP_Expire, op.getName(), gid));
                    }
                }
                // Closed in each pass whether or not a row was found.
                res1.close();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
    }

    // ################
    // # SQLite QUERIES  #
    // ################
    private void CheckVIP_SQLITE()
    {
        // Same per-player expiry pass as CheckVIP_MYSQL against SQLite, including the subgroup
        // branch and the same ordering of delete, revert and notice.
        Player[] onlineplayers = getServer().getOnlinePlayers();
        long timestamp = System.currentTimeMillis() / 1000;
        for (Player op : onlineplayers)
        {
            String playername = op.getName();
            try
            {
                ResultSet res1 = sqlite.query("SELECT * FROM VIP WHERE Player='" + playername + "';");
                if (res1.next())
                {
                    long expire = res1.getLong("Expire");
                    int SubGroup = res1.getInt("SubGroup");
                    String gid = res1.getString("GroupID");
                    String resetgroup = res1.getString("ResetGroup");
                    if (expire < timestamp)
                    {
                        // VIP has expired. Remove him from VIP and reset his group
                        // Delete it from SQLiteDatabase
                        ResultSet res2 = sqlite.query("DELETE FROM VIP WHERE Player='" + playername + "';");
                        res2.close();
                        if (SubGroup == 1)
                        {
                            String setCommand = "manudelsub {PLAYER} {GROUP}";
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), setCommand.replace("{PLAYER}", playername).replace("{GROUP}", gid));
                        }
                        else
                        {
                            if (vm.useVault)
                            {
                                setGroup(op.getName(), resetgroup, gid);
                            }
                            else
                            {
                                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsReset.replace("{PLAYER}", playername).replace("{GROUP}", resetgroup));
                            }
                        }
                        op.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_VIP_Expire, op.getName(), gid));
                    }
                }
                res1.close();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
    }

    // ##############################
    // # MySQL CONNECT INFORMATIONS #
    // ##############################
    private void mySQLConnection()
    {
        // Creates the connection wrapper from the vm credentials, opens it and creates both tables
        // if missing; when the connection fails to open, useMySQL is cleared so every later method
        // skips MySQL and sqliteConnection may take over.
        if (vm.useMySQL)
        {
            System.out.println("[PlayerVIP] Connect to Database...");
            mysql = new MySQL(vm.MYSQLhost, vm.MYSQLport, vm.MYSQLdatabase, vm.MYSQLusername, vm.MYSQLpassword);
            if (mysql.checklib())
            {
                mysql.open();
                if (mysql.isOpen())
                {
                    System.out.println("[PlayerVIP] Connected to Database");
                    // Create table GENCODE if not exists
                    try
                    {
                        // The code column allows 20 characters, one more than the 19-character
                        // generated codes.
                        ResultSet result1 = mysql.query("CREATE TABLE IF NOT EXISTS gencode(" +
                                "id INT(10) NOT NULL auto_increment," +
                                "code VARCHAR(20) NOT NULL," +
                                "duration VARCHAR(50) NOT NULL," +
                                "GroupID VARCHAR(35) NOT NULL,PRIMARY KEY(id))");
                        result1.close();
                        System.out.println("[PlayerVIP] Table gencode created successfully");
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }

                    // Create table VIP if not exists
                    try
                    {
                        // Expire is text holding epoch seconds; SubGroup defaults to 0 and
                        // ResetGroup to 'Member' for rows written without them.
                        ResultSet result2 = mysql.query("CREATE TABLE IF NOT EXISTS VIP(" +
                                "id INT(5) NOT NULL auto_increment," +
                                "Player VARCHAR(50) NOT NULL," +
                                "Expire VARCHAR(50) NOT NULL," +
                                "Code VARCHAR(25) NOT NULL," +
                                "GroupID VARCHAR(35) NOT NULL," +
                                "SubGroup VARCHAR(1) NOT NULL DEFAULT 0, " +
                                "ResetGroup VARCHAR(50) NOT NULL DEFAULT 'Member'," +
                                "PRIMARY KEY(id))");
                        result2.close();
                        System.out.println("[PlayerVIP] Table VIP created successfully");
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    System.out.println("[PlayerVIP] MySQL-Connection failed!");
                    // Clearing the flag here lets SQLite start on the same run if it is also
                    // configured.
                    vm.useMySQL = false;
                }
            }
            else
            {
                log.warning("[PlayerVIP] Lib not found!");
            }
        }
    }

    // ###################################
    // # SQLite CONNECT INFORMATIONS #
    // ###################################
    private void sqliteConnection()
    {
        // MySQL wins when both are enabled: SQLite is switched off, so the rest of the code never
        // sees both flags set.
        if (vm.useMySQL)
        {
            vm.useSQLITE = false;
        }

        if (vm.useSQLITE)
        {
            System.out.println("[PlayerVIP] Connecting to SQLite-Database...");
            // The database file is named VIPData and kept in the plugin's data folder.
            sqlite = new SQLite(this.getDataFolder().getAbsolutePath(), "VIPData");
            sqlite.open();
            System.out.println("[PlayerVIP] Connected to Database!");

            // Create table GENCODE if not exists
            try
            {
                // Same two tables as in MySQL, with SQLite's autoincrement key and a longer code
                // column.
                ResultSet result1 = sqlite.query("CREATE TABLE IF NOT EXISTS gencode(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "code VARCHAR(50) NOT NULL," +
                        "duration VARCHAR(50) NOT NULL," +
                        "GroupID VARCHAR(35) NOT NULL);");
                result1.close();

                ResultSet result2 = sqlite.query("CREATE TABLE IF NOT EXISTS VIP(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "Player VARCHAR(50) NOT NULL," +
                        "Expire VARCHAR(50) NOT NULL," +
                        "Code VARCHAR(25) NOT NULL," +
                        "GroupID VARCHAR(35) NOT NULL," +
                        "SubGroup VARCHAR(1) NOT NULL DEFAULT 0, " +
                        "ResetGroup VARCHAR(50) NOT NULL DEFAULT 'Member');");
                result2.close();

                log.info("SQLite Database is ready to use");
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the configured no-permission message; the callers decide the return value themselves.
     */
    public void NoPermission(Player player)
    {
        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_NoPermission));
    }

    /**
     * Swaps a player between groups through Vault: the new group is added first, and the old one
     * is removed only when its name differs ignoring case. Example: setGroup(name, "VIP",
     * "Member") adds VIP and removes Member; setGroup(name, "VIP", "vip") only adds, so the player
     * keeps the group. The null world argument is passed to both Vault calls.
     */
    private void setGroup(String pname, String newGroup, String oldGroup)
    {
        vm.permission.playerAddGroup((String) null, pname, newGroup);
        if (!newGroup.equalsIgnoreCase(oldGroup))
        {
            vm.permission.playerRemoveGroup((String) null, pname, oldGroup);
        }
    }

    // ###########################
    // # PlayerJoinEvent Handler #
    // ###########################
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event)
    {
        Player p = event.getPlayer();
        // The join check repeats the timer's expiry logic for one player, so a lapsed membership
        // ends at login instead of at the next timer run.
        if (vm.enableJoinCheck)
        {
            // Get the expiredate of the player
            long timestamp = System.currentTimeMillis() / 1000;
            if (vm.useMySQL)
            {
                reconnectdb(false);
                try
                {
                    // CHECK IF PLAYER IS IN VIP DATABASE
                    ResultSet result1 = mysql.query("SELECT * FROM VIP WHERE Player='" + p.getName() + "'");
                    // Expire is parsed from its text form; the row is removed only when that time
                    // has passed.
                    if (result1.next())
                    {
                        String GroupID = result1.getString("GroupID");
                        long expire = Long.parseLong(result1.getString("Expire"));
                        String resetgroup = result1.getString("ResetGroup");
                        // Check if expiredate has reached
                        if (expire < timestamp)
                        {
                            // VIP has expired. Remove him from VIP and reset his group
                            // Delete it from MySQL-Database
                            ResultSet result2 = mysql.query("DELETE FROM VIP WHERE Player='" + p.getName() + "'");
                            result2.close();

                            if (vm.useVault)
                            {
                                // This path has no SubGroup branch: a setsub row that expires at
                                // login is reverted by moving the player to ResetGroup, as for a
                                // primary grant.
                                setGroup(p.getName(), resetgroup, GroupID);
                            }
                            else
                            {
                                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsReset.replace("{PLAYER}", p.getName()).replace("{GROUP}", resetgroup));
                            }
                            p.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_VIP_Expire, p.getName(), GroupID));
                        }
                        // The result set is closed only when a row was found.
                        result1.close();
                    }
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
            else if (vm.useSQLITE)
            {
                reconnectdb(false);
                try
                {
                    // CHECK IF PLAYER IS IN VIP DATABASE
                    ResultSet result1 = sqlite.query("SELECT * FROM VIP WHERE Player='" + p.getName() + "'");
                    if (result1.next())
                    {
                        String GroupID = result1.getString("GroupID");
                        long expire = Long.parseLong(result1.getString("Expire"));

                        String resetgroup = result1.getString("ResetGroup");
                        // Check if expiredate has reached
                        if (expire < timestamp)
                        {
                            ResultSet result2 = sqlite.query("DELETE FROM VIP WHERE Player='" + p.getName() + "'");
                            result2.close();

                            if (vm.useVault)
                            {
                                setGroup(p.getName(), resetgroup, GroupID);
                            }
                            else
                            {
                                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsReset.replace("{PLAYER}", p.getName()).replace("{GROUP}", resetgroup));
                            }
                            p.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_VIP_Expire, p.getName(), GroupID));
                        }
                        result1.close();
                    }
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Players allowed to update are told about a new version on every join, which runs
        // checkUpdates once per such join.
        if (vm.enableUpdater)
        {
            if (p.hasPermission("playervip.update"))
            {
                if (checkUpdates())
                {
                    p.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Update_NewVersion));
                }
            }
        }
    }

    // #################################
    // # Create a readable Date Format #
    // #################################
    private String getTime(long time)
    {
        // Splits a second count into days, hours, minutes and seconds by repeated subtraction:
        // 90061 gives 1 day (86400), 1 hour (3600), 1 minute (60) and 1 second.
        int day, hour, minute, seconds;

        day = 0;
        hour = 0;
        minute = 0;
        seconds = 0;

        // For a negative input all three loops are skipped, so the whole negative value lands in
        // the seconds field.
        while (time >= 86400)
        {
            day++;
            time -= 86400;
        }
        while (time >= 3600)
        {
            hour++;
            time -= 3600;
        }
        while (time >= 60)
        {
            minute++;
            time -= 60;
        }
        // After the loops a non-negative remainder is below 60, so the int cast keeps its value.
        seconds = (int) time;

        return day + " Days, " + hour + " Hours, " + minute + " Minutes, " + seconds + " Seconds.";
    }

    /**
     * Runs every configured reward command as the console, with {PLAYER} replaced by the player's
     * name; an empty list runs nothing, and the player must not be null.
     */
    private void ExecuteVIPCommands(Player p)
    {
        List<String> CommandList = getConfig().getStringList("VIP.Command.Commands");
        for (String Command : CommandList)
        {
            String CommandExecute = Command.replace("{PLAYER}", p.getName());
            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), CommandExecute);
        }
    }

    /**
     * Bulk-loads codes from the plugin folder's text file into gencode, one `code:duration:group`
     * line per row, for whichever database is active. The duration field is inserted unquoted and
     * is later added to Expire as seconds, so a line meant to last 30 days needs 2592000 rather
     * than 30. Any exception, such as a line with fewer than three fields, a missing file or a SQL
     * error, returns false, but rows inserted before the failure stay in the table.
     */
    private boolean importTXT(String fname)
    {
        // Is it using MySQLDatabase?
        if (vm.useMySQL)
        {
            reconnectdb(false);

            // Read Textfile
            try (BufferedReader reader = new BufferedReader(new FileReader("./plugins/PlayerVIP/" + fname + ".txt")))
            {
                String line = null;
                // Every line, blank ones included, is split and inserted; a line without two
                // colons stops the import.
                while ((line = reader.readLine()) != null)
                {
                    // Split at ':'. Example: ABCD123...:30:1
                    String[] splitter = line.split(":");
                    // Write informations to MySQLDatabase
                    ResultSet writeQuery = mysql.query("INSERT INTO gencode(Code, Duration, GroupID) VALUES('" + splitter[0] + "', " + splitter[1] + ", '" + splitter[2] + "')");
                    // Each insert's result is closed before the next line is read; the
                    // try-with-resources header closes the file reader when the loop ends or
                    // throws.
                    writeQuery.close();
                }
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }
        // Is it using SQLiteDatabase?
        if (vm.useSQLITE)
        {
            // SQLite path, used when MySQL is off; it does the same parsing and inserting as the
            // MySQL path above.
            reconnectdb(false);

            // Read Textfile
            try (BufferedReader reader = new BufferedReader(new FileReader("./plugins/PlayerVIP/" + fname + ".txt")))
            {
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    // Split at ':'. Example: ABCD123...:30:1
                    String[] splitter = line.split(":");
                    // Write informations to SQLiteDatabase
                    ResultSet writeQuery = sqlite.query("INSERT INTO gencode(Code, Duration, GroupID) VALUES('" + splitter[0] + "', " + splitter[1] + ", '" + splitter[2] + "')");
                    writeQuery.close();
                }
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }
        // No database system in use
        return false;
    }

    // ###########################
    // # Check for Plugin updates#
    // ###########################
    private boolean checkUpdates()
    {
        // Check for updates if its enabled
        if (vm.enableUpdater)
        {
            // Builds an Updater in no-download mode each time it is called, and reports true only
            // when its result is UPDATE_AVAILABLE; with the updater disabled, false is returned
            // without building one.
            Updater updater = new Updater(this, "playervip", this.getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
            if (updater.getResult() == Updater.UpdateResult.UPDATE_AVAILABLE)
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Applies the schema migrations for the config version captured at startup, to whichever
     * database is active. The checks are cumulative (<=), so a version-1 file runs all three steps
     * in order: add GroupID, add SubGroup, then convert numeric GroupIDs to group names and add
     * ResetGroup. A failed ALTER or UPDATE inside a step is printed and reported as FAILED, and
     * later steps still run. Step three ends by rewriting config.yml at version 4, so the
     * migrations do not run again on the next start.
     */
    private void upgradeDatabase()
    {
        if (vm.confversion <= 1)
        {
            log.info("Upgrade Database...");
            String query1 = "ALTER TABLE gencode ADD GroupID VARCHAR(35) NOT NULL;"; // GroupID Column Generate
            String query2 = "ALTER TABLE VIP ADD GroupID VARCHAR(35) NOT NULL;"; // GroupID Column VIP
            // Every existing row and unused code gets group number 1, which step three later maps
            // to a group name.
            String query3 = "UPDATE gencode SET GroupID='1';"; // Set All to Group 1 (VIP)
            String query4 = "UPDATE VIP SET GroupID='1';"; // Set All to Group 1 (VIP)

            if (vm.useMySQL)
            {
                reconnectdb(false);
                try
                {
                    mysql.query(query1);
                    mysql.query(query2);
                    mysql.query(query3);
                    mysql.query(query4);
                    log.info("[PlayerVIP] Database upgrade: SUCCESS!");
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    log.info("[PlayerVIP] Database upgrade: FAILED!");
                }

            }

            if (vm.useSQLITE)
            {
                reconnectdb(false);
                try
                {
                    sqlite.query(query1);
                    sqlite.query(query2);
                    sqlite.query(query3);
                    sqlite.query(query4);
                    log.info("[PlayerVIP] Database upgrade: SUCCESS!");
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    log.info("[PlayerVIP] Database upgrade: FAILED!");
                }
            }
        }

        if (vm.confversion <= 2)
        {
            log.info("Upgrade Database...");
            // SubGroup defaults to 0, so migrated rows are treated as primary-group grants by the
            // expiry check.
            String query1 = "ALTER TABLE VIP ADD SubGroup VARCHAR(1) NOT NULL DEFAULT 0;"; // SubGroup Datatype
            String query2 = "UPDATE VIP SET SubGroup='0';"; // Set All SubGroup-Datatype to 0

            if (vm.useMySQL)
            {
                reconnectdb(false);

                try
                {
                    mysql.query(query1);
                    mysql.query(query2);
                    log.info("[PlayerVIP] Database upgrade: SUCCESS!");
                }
                catch (SQLException ex)
                {
                    ex.printStackTrace();
                    log.info("[PlayerVIP] Database upgrade: FAILED!");
                }
            }

            if (vm.useSQLITE)
            {
                reconnectdb(false);

                try
                {
                    sqlite.query(query1);
                    sqlite.query(query2);
                    log.info("[PlayerVIP] Database upgrade: SUCCESS!");
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    log.info("[PlayerVIP] Database upgrade: FAILED!");
                }
            }
        }

        // PLAYERVIP 2.x support
        if (vm.confversion <= 3)
        {
            log.info("Upgrade Database to PlayerVIP 2.x");
            if (vm.useMySQL)
            {
                try
                {
                    ResultSet result = mysql.query("SELECT * FROM VIP;");
                    while (result.next())
                    {
                        // Each stored number is looked up as VIP.Group.Group<n> in the config:
                        // GroupID "2" becomes the value of VIP.Group.Group2, or `VIP` if that key
                        // is absent.
                        int gid = Integer.parseInt(result.getString("GroupID"));
                        int id = result.getInt("id");
                        String gname = getConfig().getString("VIP.Group.Group" + gid, "VIP");

                        mysql.query("UPDATE VIP SET GroupID='" + gname + "' WHERE id=" + id + ";");

                    }
                    log.info("Database Patched (1 of 3)");
                    result = mysql.query("SELECT * FROM gencode;");
                    while (result.next())
                    {
                        int gid = Integer.parseInt(result.getString("GroupID"));
                        int id = result.getInt("id");
                        String gname = getConfig().getString("VIP.Group.Group" + gid, "VIP");
                        mysql.query("UPDATE gencode SET GroupID='" + gname + "' WHERE id=" + id + ";");
                    }
                    log.info("Database Patched (2 of 3)");
                    // ResetGroup is added with vm.MEMBERgrp as its column default, so memberships
                    // migrated from before this column revert to that group on expiry.
                    mysql.query("ALTER TABLE VIP ADD ResetGroup VARCHAR(50) NOT NULL DEFAULT '" + vm.MEMBERgrp + "';");
                    log.info("Database Patched (3 of 3)");
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }

            if (vm.useSQLITE)
            {
                try
                {
                    ResultSet result = sqlite.query("SELECT * FROM VIP;");
                    while (result.next())
                    {
                        int gid = Integer.parseInt(result.getString("GroupID"));
                        int id = result.getInt("id");
                        String gname = getConfig().getString("VIP.Group.Group" + gid, "VIP");

                        sqlite.query("UPDATE VIP SET GroupID='" + gname + "' WHERE id=" + id + ";");

                    }
                    log.info("Database Patched (1 of 3)");
                    result = sqlite.query("SELECT * FROM gencode;");
                    while (result.next())
                    {
                        int gid = Integer.parseInt(result.getString("GroupID"));
                        int id = result.getInt("id");
                        String gname = getConfig().getString("VIP.Group.Group" + gid, "VIP");
                        sqlite.query("UPDATE gencode SET GroupID='" + gname + "' WHERE id=" + id + ";");
                    }
                    log.info("Database Patched (2 of 3)");
                    sqlite.query("ALTER TABLE VIP ADD ResetGroup VARCHAR(50) NOT NULL DEFAULT '" + vm.MEMBERgrp + "';");
                    log.info("Database Patched (3 of 3)");
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }

            // The config is rebuilt only after step three, which is what moves the stored version
            // to 4.
            configUpdateVersion2();
        }
    }

    // Recreate config.yml from the current settings
    private void configUpdateVersion2()
    {
        // Writes a fresh config.yml at version 4 from the values currently held in vm and the
        // lists still in the plugin's loaded config, then refreshes vm; the plugin's getConfig()
        // object is not reloaded here.
        log.info("CREATING NEW config.yml FOR PLAYERVIP");
        // The old file is deleted first, so the configuration loaded from this path below starts
        // empty and every key comes from the defaults set next.
        File cfgfile = new File(getDataFolder() + File.separator  + "config.yml");
        cfgfile.delete();

        FileConfiguration cfg = YamlConfiguration.loadConfiguration(cfgfile);

        cfg.addDefault("ConfigFileVersion", 4);
        cfg.addDefault("GlobalOptions.Interval", vm.CheckInterval); // Set the Time between the VIP-Checks
        cfg.addDefault("GlobalOptions.WebURL", vm.webURL); // Set the WebURL
        cfg.addDefault("GlobalOptions.Language", vm.language); // Set the language

        cfg.addDefault("EnableFeatures.MySQL", vm.useMySQL); // Enable or Disable MySQLDatabase
        cfg.addDefault("EnableFeatures.SQLite", vm.useSQLITE); // Enable or Disable SQLiteDatabase
        cfg.addDefault("EnableFeatures.Log", vm.enableLog); // Enable or Disable Logging
        cfg.addDefault("EnableFeatures.Metrics", vm.useMetrics); // Enable or Disable PayloadStats
        cfg.addDefault("EnableFeatures.PlayerJoinCheck", vm.enableJoinCheck); // Enable or Disable VIP-Checks if players are joining
        cfg.addDefault("EnableFeatures.Updater", vm.enableUpdater); // Enable or Disable if plugin checks for updates
        cfg.addDefault("EnableFeatures.VIPEconomy", vm.enableEconomy); // Enable or Disable Economy for VIP-Codes

        cfg.addDefault("VIP.Command.Enable", vm.enableCommands);
        // The list settings are taken from the plugin's in-memory config, which still holds the
        // values read before the file was deleted.
        cfg.addDefault("VIP.Command.Commands", getConfig().getStringList("VIP.Command.Commands")); // Configure Commands while a player receiving or enter a Code. For example you can give them groups in other plugins.
        cfg.addDefault("VIP.EConomy.BuyPrice", vm.EconomyBuyPrice); // This are the Econony-Settings
        cfg.addDefault("VIP.EConomy.ReceiveMoney", vm.EconomyReceiveMoney);

        cfg.addDefault("VIP.Features", getConfig().getStringList("VIP.Features"));

        cfg.addDefault("MySQL.Host", vm.MYSQLhost);
        cfg.addDefault("MySQL.Username", vm.MYSQLusername);
        cfg.addDefault("MySQL.Password", vm.MYSQLpassword);
        cfg.addDefault("MySQL.Database", vm.MYSQLdatabase);
        cfg.addDefault("MySQL.Port", vm.MYSQLport);

        cfg.addDefault("Vault.VaultGroupManage", vm.useVault);
        cfg.addDefault("Vault.Command.Set", vm.VaultCommandsSet);
        cfg.addDefault("Vault.Command.Reset", vm.VaultCommandsReset);

        // copyDefaults turns the defaults into real values, so save writes every key to the file.
        cfg.options().copyDefaults(true);

        try
        {
            cfg.save(cfgfile);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // vm is refreshed once the new file has been written.
        vm.readConfiguration();
    }

    /**
     * Finds the group of the VIP row whose Code equals the given code, which after a redemption is
     * the row just written; any miss, SQL error or absence of a database yields `VIP`. MySQL is
     * reconnected only when it reports closed, and SQLite is queried as is.
     */
    private String getGroupIDbyCode(String code)
    {
        if (vm.useMySQL)
        {
            if (!mysql.isOpen())
            {
                this.reconnectdb(false);
            }
            try
            {
                ResultSet result = mysql.query("SELECT GroupID FROM VIP WHERE code='" + code + "'");
                if (!result.next())
                {
                    return "VIP";
                }
                return result.getString("GroupID");

            }
            catch (SQLException e)
            {
                e.printStackTrace();
                return "VIP";
            }

        }
        if (vm.useSQLITE)
        {
            try
            {
                ResultSet result = sqlite.query("SELECT GroupID FROM VIP WHERE code='" + code + "';");
                if (!result.next())
                {
                    return "VIP";
                }
                return result.getString("GroupID");

            }
            catch (SQLException e)
            {
                e.printStackTrace();
                return "VIP";
            }

        }
        else
        {
            return "VIP";
        }
    }

    /**
     * Turns `&` colour codes into chat colours; the overloads below first fill in placeholders.
     */
    private String translateMessage(String Message)
    {
        return ChatColor.translateAlternateColorCodes('&', Message);
    }

    /**
     * {PLAYER} is replaced before colour translation, so a name containing `&` sequences is
     * translated as well.
     */
    private String translateMessage(String Message, String PlayerName)
    {
        String MessageEnd = Message.replace("{PLAYER}", PlayerName);
        MessageEnd = ChatColor.translateAlternateColorCodes('&', MessageEnd);
        return MessageEnd;
    }

    /**
     * Fills {PLAYER} and {GROUP} before colour translation: "&a{PLAYER} is now {GROUP}" with a
     * player name and `VIP` becomes green text naming both.
     */
    private String translateMessage(String Message, String PlayerName, String GroupID)
    {
        Message = Message.replace("{PLAYER}", PlayerName);
        Message = Message.replace("{GROUP}", GroupID);
        return ChatColor.translateAlternateColorCodes('&', Message);
    }

}
