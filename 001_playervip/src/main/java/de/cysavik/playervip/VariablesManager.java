/*
 * Holds the plug-in's settings and texts in static fields that other code reads directly. The
 * one-argument constructor records the plug-in instance and its version. With that instance,
 * setupPermissions and setupEconomy look up the Vault permission and economy services, and
 * readConfiguration copies each setting from the plug-in's configuration into its field. Because
 * plugin is static, any method that uses it needs the one-argument constructor to have run at
 * least once; a no-argument instance only reaches the shared values.
 */
package de.cysavik.playervip;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.scheduler.BukkitTask;

/**
 * The settings and texts of PlayerVIP. The values are static, so that every VariablesManager, also
 * the one a VIPAPI makes, reads what the plug-in read from its configuration.
 */
public class VariablesManager
{
    /**
     * Set only by the one-argument constructor and shared by all instances. setupPermissions,
     * setupEconomy and readConfiguration dereference it, so they need that constructor to have run
     * first.
     */
    private static playervip plugin;

    /**
     * Replaced on each readConfiguration call, so it always refers to the configuration object
     * read last.
     */
    public static FileConfiguration fc;
    /**
     * Written only by setupPermissions and stays null until a Vault Permission provider has been
     * found.
     */
    public static Permission permission;
    /**
     * Written only by setupEconomy and stays null until a Vault Economy provider has been found.
     */
    public static Economy economy;
    public static BukkitTask task;
    /**
     * Comes from the plug-in description in the one-argument constructor, not from config.yml.
     */
    public static String versionPlugin;
    public static int confversion;

    // GlobalOptions
    public static long CheckInterval;
    public static String webURL;
    public static String language;
    /**
     * Read from VIP.Group.Reset, not from GlobalOptions, and falls back to "Member".
     */
    public static String MEMBERgrp;

    // EnableFeatures
    public static boolean useMySQL;
    /**
     * useMySQL and useSQLITE are read independently and both default to false, so a configuration
     * may enable both or neither; nothing in this class chooses between them.
     */
    public static boolean useSQLITE;
    public static boolean enableLog;
    public static boolean useMetrics;
    public static boolean enableJoinCheck;
    public static boolean enableUpdater;
    public static boolean enableEconomy;

    // VIP.Command, VIP.EConomy
    public static boolean enableCommands;
    /**
     * Both amounts default to 100.00 when their keys under VIP.EConomy are absent.
     */
    public static double EconomyBuyPrice;
    public static double EconomyReceiveMoney;

    // MySQL
    public static String MYSQLhost;
    /**
     * Defaults to 3306, the usual MySQL port.
     */
    public static int MYSQLport;
    public static String MYSQLdatabase;
    public static String MYSQLusername;
    public static String MYSQLpassword;

    // Vault
    public static boolean useVault;
    /**
     * The Set and Reset templates default to empty strings when their keys under Vault.Command are
     * absent.
     */
    public static String VaultCommandsSet;
    public static String VaultCommandsReset;

    // Texts, with & colours; {PLAYER} and {GROUP} are filled in by the callers
    public static String Loading_NewVersion = "New Version is available!";
    public static String Loading_MetricsConnectionFailed = "Connection to Metrics failed!";
    public static String PlayerMessage_NoPermission = "You do not have permission!";
    public static String PlayerMessage_NoDatabase = "This Command required MySQL or SQLite";
    public static String PlayerMessage_PlayerNotFound = "Player {PLAYER} does not exist!";
    public static String PlayerMessage_VIP_getVIP = "{PLAYER}, you are now {GROUP}.";
    public static String PlayerMessage_VIP_Expire = "{PLAYER}, your {GROUP} expired.";
    /**
     * Ends in ": ", so the entered code can be appended straight after it.
     */
    public static String PlayerMessage_VIP_InvalidCode = "This code is invalid: ";
    public static String PlayerMessage_Command_Help_Line1 = "########### VIP ###########";
    public static String PlayerMessage_Command_Help_Line2 = "VIP gives you more fun on this server";
    public static String PlayerMessage_Command_Help_Line3 = "and you support the server team!";
    public static String PlayerMessage_Command_Help_Line4 = "To see the VIP-Features, use &2/vip info";
    public static String PlayerMessage_Command_Help_Line5 = "VIP can you buy on:";
    public static String PlayerMessage_Command_Help_Line7 = "############################";
    public static String PlayerMessage_Command_Import_WrongUsage = "Correct Usage: /vip import TEXTFILE. TEXTFILE must be a .txt File. Only enter Filename without Extension!";
    public static String PlayerMessage_Command_Import_FileNotFound = "File not found!";
    public static String PlayerMessage_Command_Import_Success = "Codes imported successfully";
    public static String PlayerMessage_Command_Import_Fail = "Codes import failed";
    public static String PlayerMessage_Command_Reload_Message = "Configuration reloaded!";
    public static String PlayerMessage_Command_Code_WrongUsage = "Please enter your code after /vip code!";
    public static String PlayerMessage_Command_Generate_NotANumber = "Please use a number. /vip generate <GroupName> <Time> [Number]";
    public static String PlayerMessage_Command_Generate_WrongUsage = "Please use '/vip generate <GroupID|GroupName> <TIME>' or '/vip generate <GroupID|GroupName> <TIME> <NUMBER>'";
    public static String PlayerMessage_Command_SetVIP_AdminMessage = "{PLAYER} is {GROUP} now";
    public static String PlayerMessage_Command_SetVIP_WrongUsage = "Please use /vip setvip <Player> <GroupID|GroupName> <Time> (Time specified in days)";
    public static String PlayerMessage_Command_SetSub_NoPluginFound = "GroupManager required!";
    public static String PlayerMessage_Command_SetSub_WrongUsage = "Please use /vip setsub <Player> <GroupID|GroupName> <Time> (Time specified in days)";
    public static String PlayerMessage_Command_Status_NoVIP = "Player {PLAYER} is not in a VIP-Group";
    public static String PlayerMessage_Command_Status_ExpireDate = "Expiredate: ";
    public static String PlayerMessage_Command_Status_ExpireIn = "Expire in: ";
    public static String PlayerMessage_Command_Buy_InvalidArguments = "Too many or few Arguments!";
    public static String PlayerMessage_Command_Buy_NoMoney = "Not enough Money.";
    public static String PlayerMessage_Command_Buy_Disabled = "This Feature is disabled!";
    public static String PlayerMessage_Command_Update_NewVersion = "New Version is available";
    public static String PlayerMessage_Command_Update_NoNewVersion = "No new Version found!";
    public static String PlayerMessage_Command_Reconnect_Success = "Reconnect successfully";
    public static String PlayerMessage_Command_Reconnect_Failed = "Reconnect failed";
    public static String PlayerMessage_Command_Reconnect_NotAvailable = "Reconnect not required or supported!";
    public static String PlayerMessage_Command_Purge_WrongUsage = "Correct Usage: /vip purge <Player>";
    public static String PlayerMessage_Command_Purge_Success = "Purged VIP for Player {PLAYER}. Please wait for next VIP-Check";

    /**
     * Overwrites the shared plugin reference, so the instance passed last is the one that later
     * setup and read calls use.
     */
    public VariablesManager(playervip instance)
    {
        plugin = instance;
        // Also reads the version here, so versionPlugin is filled even before readConfiguration
        // runs.
        versionPlugin = instance.getDescription().getVersion();
    }

    /**
     * Leaves plugin and all settings untouched; such an instance sees whatever an earlier
     * one-argument construction and readConfiguration stored.
     */
    public VariablesManager()
    {
    }

    /**
     * Asks the Bukkit services manager for the registered Permission provider. When none is
     * registered, the field keeps its earlier value, so the result can still be true if a previous
     * call found a provider. The result tells whether permission now holds one.
     */
    public boolean setupPermissions()
    {
        RegisteredServiceProvider<Permission> provider = plugin.getServer().getServicesManager().getRegistration(Permission.class);
        if (provider != null)
        {
            permission = provider.getProvider();
        }
        return permission != null;
    }

    public boolean setupEconomy()
    {
        // Works like setupPermissions. With no registered Economy provider, economy keeps its
        // earlier value and the return value reflects that.
        RegisteredServiceProvider<Economy> provider = plugin.getServer().getServicesManager().getRegistration(Economy.class);
        if (provider != null)
        {
            economy = provider.getProvider();
        }
        return economy != null;
    }

    // Reads every setting from the plug-in's current configuration, so /vip reload takes effect
    public void readConfiguration()
    {
        // Takes the configuration object at call time. Each getter below returns its stated
        // default only when the key is missing or holds a value of another type.
        fc = plugin.getConfig();
        // Falls back to 60 when GlobalOptions.Interval is absent.
        CheckInterval = fc.getLong("GlobalOptions.Interval", 60);
        webURL = fc.getString("GlobalOptions.WebURL", "localhost/buyvip/");
        language = fc.getString("GlobalOptions.Language", "en");
        MEMBERgrp = fc.getString("VIP.Group.Reset", "Member");
        useMySQL = fc.getBoolean("EnableFeatures.MySQL", false);
        useSQLITE = fc.getBoolean("EnableFeatures.SQLite", false);
        enableLog = fc.getBoolean("EnableFeatures.Log", true);
        useMetrics = fc.getBoolean("EnableFeatures.Metrics", true);
        enableJoinCheck = fc.getBoolean("EnableFeatures.PlayerJoinCheck", false);
        enableUpdater = fc.getBoolean("EnableFeatures.Updater", true);
        enableEconomy = fc.getBoolean("EnableFeatures.VIPEconomy", false);
        // Command running after VIP stays off unless VIP.Command.Enable is set to true.
        enableCommands = fc.getBoolean("VIP.Command.Enable", false);
        EconomyBuyPrice = fc.getDouble("VIP.EConomy.BuyPrice", 100.00);
        EconomyReceiveMoney = fc.getDouble("VIP.EConomy.ReceiveMoney", 100.00);
        MYSQLhost = fc.getString("MySQL.Host", "localhost");
        MYSQLport = fc.getInt("MySQL.Port", 3306);
        MYSQLdatabase = fc.getString("MySQL.Database", "");
        MYSQLusername = fc.getString("MySQL.Username", "");
        MYSQLpassword = fc.getString("MySQL.Password", "");
        // Defaults to true. Most other feature switches default to false, although Log, Metrics
        // and Updater also default to true.
        useVault = fc.getBoolean("Vault.VaultGroupManage", true);
        VaultCommandsSet = fc.getString("Vault.Command.Set", "");
        VaultCommandsReset = fc.getString("Vault.Command.Reset", "");
    }
}
