/*
 * Holds the plugin's settings and shared services as static fields that the main plugin class
 * fills while enabling. readConfiguration copies values from config.yml into the public fields.
 * loadLibrary then builds the error logger, hook manager, database and string manager from those
 * values. readBuyGroups and readRewards rebuild the two group maps, with names normalised through
 * the hook. The create methods extract bundled default files so that the readers have something to
 * load. Every logger call is gated on EnableFeatures_LordLibErrorLogger, which stays false until
 * readConfiguration sets it, so calls made earlier skip the logger.
 */
package de.cysavik.playervip;

import de.cysavik.playervip.types.VIPGroup;
import de.cysavik.playervip.types.VIPReward;
import de.cysavik.playervip.types.VIPSyncType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;

import lib.lordsill.sql.Database;
import lib.lordsill.util.ErrorLogger;
import lib.lordsill.util.HookManager;
import lib.lordsill.util.StringManager;
import lib.lordsill.util.UtilManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PlayerVIPConfiguration {
	
	// String Manager to get Strings like Messages
	// The Strings are saved in a .yml File
	public static StringManager stringManager;

	// A simple Error Logger to debug strange errors
	public static ErrorLogger logger;
	
	// Hooks into the permission and economy plugins
	public static HookManager	hook;
	
	// We save the VIP-Status of each player in a simple table
	public static Database	db;
	
	// This prefix is a shortcut to prefix messages to users to inform they that 
	// we send the message, e.g. after they enter a command
	public static final String prefix = ChatColor.RED + "[PlayerVIP] " + ChatColor.RESET;
	
	// Available language codes mapped to their translators
	private static final HashMap<String, String> languages = new HashMap<>();
	
	// We check, if the Configuration Version of the plugin is the currently used version
	public static final short currentConfigVersion = 7;

	// CONFIG VALUES
	
	// Current ConfigurationFileVersion
	public static int ConfigFileVersion;
	
	// Global Options
	public static int GlobalOptions_Interval;
	/**
	 * Language code, default "en". loadLibrary uses it to select the file under lang/ and to look
	 * up the credit string in languages.
	 */
	public static String GlobalOptions_Language;
	public static int GlobalOptions_CheckSystem;
	/**
	 * Holds a VIPSyncType id. The scheduler in the main class syncs all players only when this
	 * equals ALL_PLAYERS.
	 */
	public static int GlobalOptions_VIPSyncType;
	/**
	 * Passed unchanged to the Database constructor, default "mysql". createTables also writes it
	 * into its log activity.
	 */
	public static String GlobalOptions_SaveType;
	
	// Enable Features
	public static boolean EnableFeatures_Log;
	public static boolean EnableFeatures_Metrics;
	public static boolean EnableFeatures_PlayerJoinCheck;
	public static boolean EnableFeatures_Updater;
	public static boolean EnableFeatures_Economy;
	/**
	 * Gates every use of logger. The logger object is created only if this was true when
	 * loadLibrary ran.
	 */
	public static boolean EnableFeatures_LordLibErrorLogger;
	public static boolean EnableFeatures_VIPSync;
	
	// Hooks
	public static boolean Hook_UsePermissionEconomyHook;
	public static boolean Hook_ForceVault;
	
	// Commands
	public static String Commands_AddGroup_Add;
	/**
	 * These command fields default to null when the key is absent. executeCheatProtection replaces
	 * their <group> and <player> placeholders before dispatching them as console commands.
	 */
	public static String Commands_AddGroup_Remove;
	public static String Commands_SetGroup_Set;
	
	// Economy
	public static HashMap<String, VIPGroup> Economy_BuyGroups = new HashMap<>();
	public static double Economy_ReceiveVIP;
	
	// Code Format
	public static String CodeFormat;
	
	//REWARD
	public static HashMap<String, VIPReward>	rewards = new HashMap<>();
	
	/**
	 * Read Configvalues
	 */
	public static void		readConfiguration(){
		try{
			FileConfiguration	cfg = PlayerVIPMain.getInstance().getConfig();
			// A missing key falls back to the current version, so a config without the key passes
			// the check below.
			ConfigFileVersion = cfg.getInt("ConfigFileVersion", PlayerVIPConfiguration.currentConfigVersion);
			
			// On a mismatch the method returns before reading any other key, so the other fields
			// keep their earlier values. On a first load those are the Java defaults: 0, false or
			// null.
			if(ConfigFileVersion != PlayerVIPConfiguration.currentConfigVersion){
				PlayerVIPMain.log("#### WARNING - OLD CONFIG");
				PlayerVIPMain.log("You use an old Version of the configuration File.");
				PlayerVIPMain.log("The ConfigFile will not be loaded completly until its on the newest version");
				PlayerVIPMain.log("It should update automatically to the newest Version. If not: Please delete the old config.yml");
				PlayerVIPMain.log("#############");
				return;
			}
			
			// Seconds between scheduled checks. initScheduler multiplies this by 20 to get ticks.
			GlobalOptions_Interval = cfg.getInt("GlobalOptions.Interval", 60);
			GlobalOptions_Language = cfg.getString("GlobalOptions.Language", "en");
			GlobalOptions_CheckSystem = cfg.getInt("GlobalOptions.CheckSystem", 1);
			GlobalOptions_VIPSyncType = cfg.getInt("GlobalOptions.VIPSyncType", VIPSyncType.JOIN_PLAYER.getType());
			GlobalOptions_SaveType	= cfg.getString("GlobalOptions.SaveType", "mysql");
			
			EnableFeatures_Log = cfg.getBoolean("EnableFeatures.Log", true);
			EnableFeatures_Metrics = cfg.getBoolean("EnableFeatures.Metrics", true);
			EnableFeatures_PlayerJoinCheck = cfg.getBoolean("EnableFeatures.PlayerJoinCheck", false);
			EnableFeatures_Updater = cfg.getBoolean("EnableFeatures.Updater", true);
			EnableFeatures_Economy = cfg.getBoolean("EnableFeatures.Economy", false);
			EnableFeatures_LordLibErrorLogger = cfg.getBoolean("EnableFeatures.LordLibErrorLogger", true);
			EnableFeatures_VIPSync = cfg.getBoolean("EnableFeatures.VIPSync", false);

			Hook_UsePermissionEconomyHook = cfg.getBoolean("Hook.UsePermissionEconomyHook", true);
			Hook_ForceVault = cfg.getBoolean("Hook.ForceVault", false);
			
			Commands_AddGroup_Add = cfg.getString("Commands.AddGroup.Add", null);
			Commands_AddGroup_Remove = cfg.getString("Commands.AddGroup.Remove", null);
			Commands_SetGroup_Set = cfg.getString("Commands.SetGroup.Set", null);
			
			Economy_ReceiveVIP = cfg.getDouble("Economy.ReceiveVIP", 0);
			
			// Default pattern used when the key is absent.
			CodeFormat = cfg.getString("CodeFormat", "XXXX-XXXX-XXXX-XXXX");
			
			
		}catch(Exception e){e.printStackTrace();
	 			// If the exception happens before the logger flag is read, the flag is still false
	 			// and only the stack trace is printed.
	 			if(EnableFeatures_LordLibErrorLogger){
	 				logger.addActivity(UtilManager.printStackTraceToString(e));
	 				logger.writeToFile();
	 				logger.uploadErrorReport();}
		}
	}

	/**
	 * Read the buy groups from the config
	 */
	public static void		readBuyGroups(){
		try{
			FileConfiguration	cfg = PlayerVIPMain.getInstance().getConfig();
			// Clearing first means a reload drops groups that were removed from the config.
			if(!Economy_BuyGroups.isEmpty()){
				Economy_BuyGroups.clear();
			}
			
			// Bukkit returns null for an absent section, so a missing Economy.BuyGroups makes
			// getKeys throw. The catch then handles it and the map stays empty.
			ConfigurationSection	sec = cfg.getConfigurationSection("Economy.BuyGroups");
			Set<String>	groups = sec.getKeys(false);
			
			for(String group : groups){
				// Keys are matched to the permission plugin's casing. For example, "vip" becomes
				// "VIP" if the hook lists "VIP". The VIPGroup is built from that normalised name.
				String	vgroup = PlayerVIPMain.getCaseSensitiveGroup(group);
				Economy_BuyGroups.put(vgroup, new VIPGroup(vgroup));
			}
		}catch(Exception e){e.printStackTrace();
	 			if(EnableFeatures_LordLibErrorLogger){
	 				logger.addActivity(UtilManager.printStackTraceToString(e));
	 				logger.writeToFile();
	 				logger.uploadErrorReport();}
		}
	}
	
	/**
	 * Rebuilds rewards with one entry per top-level key of reward.yml. It has no try/catch, so an
	 * exception here leaves this method and reaches the caller. The map key is normalised, but
	 * VIPReward receives the raw key.
	 */
	public static void	readRewards(){
		if(rewards.size() > 0){
			rewards.clear();
		}
		
		// The path is relative to the process working directory, not to getDataFolder.
		File			f = new File("plugins/PlayerVIP/reward.yml");
		FileConfiguration	rew = YamlConfiguration.loadConfiguration(f);
		// The empty path selects the root section, so its keys are the top-level entries.
		ConfigurationSection	cfgsec = rew.getConfigurationSection("");
		
		for(String g : cfgsec.getKeys(false)){
			rewards.put(PlayerVIPMain.getCaseSensitiveGroup(g), new VIPReward(g));
		}
	}
	
	/**
	 * Must run after readConfiguration, because each service it builds reads those values. The
	 * logger comes first so that later steps can record their activity. Then come the hook,
	 * optional Vault forcing, the database and the strings.
	 */
	public static void		loadLibrary(){
		try{
			if(EnableFeatures_LordLibErrorLogger){
				logger = new ErrorLogger(PlayerVIPMain.getInstance());
				// The logger keeps the last 25 recorded activities.
				logger.setSavedLastActivityAmount(25);
			}
			
			hook = new HookManager(PlayerVIPMain.getInstance(), true, false);
			
			if(EnableFeatures_LordLibErrorLogger){
				logger.addActivity("LOAD: HOOKMANAGER");
				}
			
			if(Hook_ForceVault){
				hook.forceVault();
				
				if(EnableFeatures_LordLibErrorLogger){
					logger.addActivity("LOAD: HOOKMANAGER_VAULT");
					}
			}
			
			db = new Database(PlayerVIPMain.getInstance(), GlobalOptions_SaveType);
			// readData is called before open, and the table creation in the main class needs the
			// database opened here.
			db.readData();
			db.open();
			
			if(EnableFeatures_LordLibErrorLogger){
				logger.addActivity("LOAD: DATABASE CONNECTED " + GlobalOptions_SaveType);
				}
			
			stringManager = new StringManager(PlayerVIPMain.getInstance());
			// Points the string manager at the file for the configured language inside the lang
			// folder.
			stringManager.changeFile("lang", GlobalOptions_Language);
			
			if(EnableFeatures_LordLibErrorLogger){
				logger.addActivity("LOAD: STRINGMANAGER " + GlobalOptions_Language);
				}
			
			// Codes not present in languages are logged as UNKNOWN. languages is filled by
			// createLangFiles, which onEnable calls before this method.
			PlayerVIPMain.log("Using Language: " + GlobalOptions_Language + " by " + (languages.containsKey(GlobalOptions_Language) ? languages.get(GlobalOptions_Language): "UNKNOWN"));
		}catch(Exception e){e.printStackTrace();
			if(EnableFeatures_LordLibErrorLogger){
				logger.addActivity(UtilManager.printStackTraceToString(e));
				logger.writeToFile();
				logger.uploadErrorReport();}
		}
	}
	
	/**
	 * 	CREATE default language files
	 */
	public static void createLangFiles(boolean force){
		// Fills languages before anything reads it. Both the loop below and the lookup in
		// loadLibrary depend on it.
		loadAvailableLanguages();
		
		try{
			//CREATE lang directory
			File lang = new File(PlayerVIPMain.getInstance().getDataFolder().getAbsolutePath() + File.separator + "lang" + File.separator);
			if(!lang.exists()){
				// mkdir creates only the last directory, so the data folder itself must already
				// exist.
				lang.mkdir();
				
				if(EnableFeatures_LordLibErrorLogger){
					logger.addActivity("CREATE LANG DIR");
					}
			}
			
			for(String l : languages.keySet()){
				File langfile = new File(lang.getAbsolutePath(), l + ".yml");
				// An existing file is kept unless force is true. In that case it is extracted
				// again and force is passed on to extractFile.
				if(!langfile.exists() || force){
					try {
						if(EnableFeatures_LordLibErrorLogger){
							logger.addActivity("EXTRACT FILE: " + l + ".yml");
							}
						
		       			// Copies the bundled resource from the plugin jar into the lang/ folder.
		       			UtilManager.extractFile(PlayerVIPMain.getInstance(), "/de/cysavik/playervip/files/", l + ".yml", "lang/", force);
		    			Bukkit.getLogger().log(Level.INFO, "Language File created: lang/" + l + ".yml");
					} catch (IOException e) {e.printStackTrace();
				 			if(EnableFeatures_LordLibErrorLogger){
				 				logger.addActivity(UtilManager.printStackTraceToString(e));
				 				logger.writeToFile();
				 				logger.uploadErrorReport();}
					}
				}
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * 	CREATE default config.yml
	 */
	public static void createConfigFile(boolean force){
		try {
			// Creates only the final directory level before config.yml is extracted into it.
			File	d = new File("plugins/PlayerVIP/");
			
			if(!d.exists()){
				d.mkdir();
			}
			
			if(EnableFeatures_LordLibErrorLogger){
				logger.addActivity("CREATE CONFIG FILE");
				}
			
			UtilManager.extractFile(PlayerVIPMain.getInstance(), "/de/cysavik/playervip/files/", "config.yml", force);
		} catch (IOException e) {e.printStackTrace();
	 			if(EnableFeatures_LordLibErrorLogger){
	 				logger.addActivity(UtilManager.printStackTraceToString(e));
	 				logger.writeToFile();
	 				logger.uploadErrorReport();}
		}
	}

	/**
	 * Extracts the bundled reward.yml. It creates no directory, so onEnable calls createConfigFile
	 * first.
	 */
	public static void createRewardFile(boolean force){
		try{
			if(EnableFeatures_LordLibErrorLogger){
				logger.addActivity("CREATE REWARD FILE");
				}
			
			UtilManager.extractFile(PlayerVIPMain.getInstance(), "/de/cysavik/playervip/files/", "reward.yml", force);
		} catch (IOException e) {e.printStackTrace();
	 			if(EnableFeatures_LordLibErrorLogger){
	 				logger.addActivity(UtilManager.printStackTraceToString(e));
	 				logger.writeToFile();
	 				logger.uploadErrorReport();}
		}
	}
	
	/**
	 * Registers the three bundled language codes with their credit strings. put replaces existing
	 * values, so repeated calls still leave three entries.
	 */
	private static void loadAvailableLanguages(){
		languages.put("de", "vipdev");
		languages.put("en", "vipdev");
		languages.put("es", "langhelper");
	}
}
