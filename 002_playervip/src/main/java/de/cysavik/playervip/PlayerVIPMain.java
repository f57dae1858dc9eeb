/*
 * Plugin entry class that Bukkit enables and disables. onEnable runs a fixed sequence: it checks
 * the library build, registers /vip, writes default files, reads the config, builds services and
 * group maps, creates tables, starts the repeating VIP check and registers the join listener. The
 * order matters because each step reads static state that an earlier step left in
 * PlayerVIPConfiguration. getCaseSensitiveGroup serves the configuration readers and
 * executeCheatProtection. executeCheatProtection undoes stored VIP rows that no longer match a
 * player's group. onDisable releases the database and the timer only when the scheduler was
 * actually started.
 */
package de.cysavik.playervip;

import de.cysavik.playervip.commands.VIPCommandExecuter;
import de.cysavik.playervip.listener.joinListener;
import de.cysavik.playervip.types.VIPSetType;
import de.cysavik.playervip.types.VIPSyncType;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import lib.lordsill.util.UUIDManager;
import lib.lordsill.util.UtilManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class PlayerVIPMain extends JavaPlugin{
	
	// Require this build or above to run this program
	private final int REQ_LORDLIB_BUILD = 21;
	
	// Scheduler to check VIPStatus
	private BukkitTask	scheduler;

	@Override
	public void onEnable() {
		// On failure checkLordLib disables the plugin, and isEnabled then reports false. A version
		// string without "b" makes the parse throw out of onEnable instead.
		checkLordLib();		
		if(!isEnabled()){
			return;
		}
		
		getCommand("vip").setExecutor(new VIPCommandExecuter(this));
		
		// Create config.yml if he not exists
		// Dont override the config.yml
		PlayerVIPConfiguration.createConfigFile(false);
		// Runs after createConfigFile, which has already created the plugins/PlayerVIP folder this
		// file goes into.
		PlayerVIPConfiguration.createRewardFile(false);
		PlayerVIPConfiguration.createLangFiles(false);

		// Must precede loadLibrary, because that method builds services from these values.
		PlayerVIPConfiguration.readConfiguration();
		
		if(PlayerVIPUpdater.checkUpdate()){
			PlayerVIPUpdater.update();
		}
		
		// loadLibrary must come before the two readers. getCaseSensitiveGroup uses the hook it
		// creates whenever the permission hook option is on.
		PlayerVIPConfiguration.loadLibrary();
		PlayerVIPConfiguration.readBuyGroups();
		PlayerVIPConfiguration.readRewards();
		
		// Needs the database opened by loadLibrary.
		createTables();
		
		// Reads the interval set by readConfiguration.
		initScheduler();
		
		getServer().getPluginManager().registerEvents(new joinListener(), this);
		
		// A failed metrics start is only logged and does not stop enabling.
		if(PlayerVIPConfiguration.EnableFeatures_Metrics){
			try {
				Metrics metrics = new Metrics(this);
				metrics.start();
			} catch (IOException e) {
				PlayerVIPMain.log("Can not connect to Metrics Server");
			}
		}
	}

	@Override
	public void onDisable() {
		// Nothing was started when the LordLib check disabled the plugin.
		if(scheduler == null){
			return;
		}
		// The connection is closed before the repeating check is cancelled.
		PlayerVIPManager.closeDatabaseConnection();
		getServer().getScheduler().cancelTask(scheduler.getTaskId());
	}
	
	/**
	 * 
	 * @return this pluginclass instance
	 */
	public static PlayerVIPMain	getInstance(){
		// Looks the plugin up by name and casts it. The result is null if no plugin named
		// PlayerVIP is loaded.
		return (PlayerVIPMain) Bukkit.getPluginManager().getPlugin("PlayerVIP");
	}
	
	/**
	 * Returns false without checking when the updater feature is off. Otherwise it parses the
	 * project id from a maven property, where a non-numeric value throws NumberFormatException. It
	 * then reports true only when the checker's result is UPDATE_AVAILABLE.
	 */
	public boolean	checkPluginUpdate(){
		if(PlayerVIPConfiguration.EnableFeatures_Updater){
			PluginUpdater updater = new PluginUpdater(this, Integer.parseInt(UtilManager.getMavenProperty(this, UtilManager.MAVENSECTION.BUKKIT_ID)), this.getFile(), PluginUpdater.UpdateType.NO_DOWNLOAD, false);
			return (updater.getResult() == PluginUpdater.UpdateResult.UPDATE_AVAILABLE);
		}
		
		return false;
	}
	
	/**
	 * 	add a message to the consol
	 * @param message: the message
	 */
	public static void log(String message){
		// Colour codes are stripped so the console gets plain text behind the fixed prefix.
		Bukkit.getLogger().log(Level.INFO, "[PlayerVIP] " + ChatColor.stripColor(message));
	}
	
	/**
	 *  CREATE THE PLAYER VIP TABLE IF IT NOT EXISTS
	 */
	public void createTables(){
		if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger){
			PlayerVIPConfiguration.logger.addActivity("MAIN_CREATETABLE: " + PlayerVIPConfiguration.GlobalOptions_SaveType);
			}
	
		try {
			// Chooses the SQL dialect. The MySQL branch uses auto_increment with a separate
			// PRIMARY KEY, while the other branch uses INTEGER PRIMARY KEY AUTOINCREMENT. Group is
			// backtick-quoted in both branches.
			if(PlayerVIPConfiguration.db.MYSQL){
				String		table1 = "CREATE TABLE IF NOT EXISTS PlayerVIP(";
				table1 += "id INT(7) NOT NULL auto_increment, ";
				// Holds the value from UUIDManager.getUUIDByPlayername, which is what
				// executeCheatProtection queries by.
				table1 += "Player VARCHAR(40) NOT NULL, ";
				table1 += "Expire BIGINT(12) NOT NULL, ";
				table1 += "Code VARCHAR(25) NOT NULL, ";
				table1 += "`Group` VARCHAR(25) NOT NULL, ";
				table1 += "ResetGroup VARCHAR(25) NOT NULL, ";
				table1 += "setType TINYINT(1) NOT NULL, ";
				table1 += "PRIMARY KEY(id));";
				
				String		table2 = "CREATE TABLE IF NOT EXISTS PlayerVIP_Codes(";
				table2 += "id INT(7) NOT NULL auto_increment, ";
				table2 += "Code VARCHAR(25) NOT NULL, ";
				table2 += "Duration BIGINT(10) NOT NULL, ";
				table2 += "`Group` VARCHAR(25) NOT NULL, ";
				table2 += "setType TINYINT(1) NOT NULL, ";
				table2 += "PRIMARY KEY(id));";
				
				PlayerVIPConfiguration.db.query(table1);
				PlayerVIPConfiguration.db.query(table2);
				
				// The sync table is created only in the MySQL branch and only when VIPSync is on.
				if(PlayerVIPConfiguration.EnableFeatures_VIPSync){
					if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger){
						PlayerVIPConfiguration.logger.addActivity("MAIN_CREATETABLE-SYNC: " + PlayerVIPConfiguration.GlobalOptions_SaveType);
						}
				
					String		table3 = "CREATE TABLE IF NOT EXISTS PlayerVIP_Sync(";
					table3 += "id INT(10) NOT NULL auto_increment, ";
					table3 += "player VARCHAR(40) NOT NULL, ";
					table3 += "`group` VARCHAR(25) NOT NULL, ";
					table3 += "action VARCHAR(6) NOT NULL, ";
					table3 += "PRIMARY KEY(id));";
					
					PlayerVIPConfiguration.db.query(table3);
				}
			}else{
				String		table1 = "CREATE TABLE IF NOT EXISTS PlayerVIP(";
				table1 += "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ";
				table1 += "Player VARCHAR(40) NOT NULL, ";
				table1 += "Expire BIGINT(12) NOT NULL, ";
				table1 += "Code VARCHAR(25) NOT NULL, ";
				table1 += "`Group` VARCHAR(25) NOT NULL, ";
				table1 += "ResetGroup VARCHAR(25) NOT NULL, ";
				table1 += "setType TINYINT(1) NOT NULL);";
				
				String		table2 = "CREATE TABLE IF NOT EXISTS PlayerVIP_Codes(";
				table2 += "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ";
				table2 += "Code VARCHAR(25) NOT NULL, ";
				table2 += "Duration BIGINT(10) NOT NULL, ";
				table2 += "`Group` VARCHAR(25) NOT NULL, ";
				table2 += "setType TINYINT(1) NOT NULL);";
				
				PlayerVIPConfiguration.db.query(table1);
				PlayerVIPConfiguration.db.query(table2);
			}
					
		} catch (SQLException e) {e.printStackTrace();
 			if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger){
 				PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
 				PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(this, UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(this, UtilManager.MAVENSECTION.BUILD_NUMBER));
 				PlayerVIPConfiguration.logger.writeToFile();
 				PlayerVIPConfiguration.logger.uploadErrorReport();}
		}
	}
	
	/**
	 * 	EXECUTE COMMANDS OR HOOKS TO REMOVE THE PLAYERS VIP ENTRIES THAT DO NOT MATCH THE GIVEN GROUP
	 * @param playername: the players name
	 * @param groupname: the group the player has
	 */
	public static void executeCheatProtection(String playername, String groupname){
		// For each stored row of the player whose Group differs from groupname, ignoring case, the
		// method undoes that grant and deletes the row. For example, with rows "VIP" and "Gold"
		// and groupname "vip", only the Gold row is handled.
		if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger){
			PlayerVIPConfiguration.logger.addActivity("MAIN_EXECUTECHEATPROTECTION: " + playername + ", " + groupname);
			}
	
		try {
			// The player is looked up by UUID because rows are stored under it.
			ResultSet	result = PlayerVIPConfiguration.db.query("SELECT * FROM PlayerVIP WHERE Player='" + UUIDManager.getUUIDByPlayername(playername) + "';");
			
			while(result.next()){
				// Both names are compared without regard to case after the given name is
				// normalised through the hook.
				if(!result.getString("Group").equalsIgnoreCase(getCaseSensitiveGroup(groupname))){
					if(PlayerVIPConfiguration.Hook_UsePermissionEconomyHook){
						// Rows of type SET restore ResetGroup. Any other type removes only the
						// stored Group.
						if(result.getInt("setType") == VIPSetType.SET.getTypeID()){
							if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger){
								PlayerVIPConfiguration.logger.addActivity("MAIN_EXECUTECHEATPROTECTION_SETGROUP: HOOK");
								}
							
							PlayerVIPConfiguration.hook.setGroup(UUIDManager.getUUIDByPlayername(playername), result.getString("ResetGroup"));	
						}else{
							if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger){
								PlayerVIPConfiguration.logger.addActivity("MAIN_EXECUTECHEATPROTECTION_REMOVEGROUP: HOOK");
								}
							
							PlayerVIPConfiguration.hook.removeGroup(UUIDManager.getUUIDByPlayername(playername), result.getString("Group"));
						}
						
					}else{
						if(result.getInt("setType") == VIPSetType.SET.getTypeID()){
							if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger){
								PlayerVIPConfiguration.logger.addActivity("MAIN_EXECUTECHEATPROTECTION_SETGROUP: COMMAND - " + PlayerVIPConfiguration.Commands_SetGroup_Set);
								}
							
							// With the template "setgroup <player> <group>", ResetGroup "default"
							// and player "someplayer", this dispatches "setgroup someplayer
							// default".
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlayerVIPConfiguration.Commands_SetGroup_Set.replace("<group>", result.getString("ResetGroup")).replace("<player>", playername));
						}else{
							if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger){
								PlayerVIPConfiguration.logger.addActivity("MAIN_EXECUTECHEATPROTECTION_REMOVEGROUP: COMMAND - " + PlayerVIPConfiguration.Commands_AddGroup_Remove);
								}
							
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlayerVIPConfiguration.Commands_AddGroup_Remove.replace("<group>", result.getString("Group")).replace("<player>", playername));
						}
					}
					
					// Each handled row is removed by its id, so the same grant is not undone again
					// on a later check.
					PlayerVIPConfiguration.db.query("DELETE FROM PlayerVIP WHERE id=" + result.getInt("id") + ";");
				}
			}
			
		} catch (SQLException e) {e.printStackTrace();
 			if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger){
 				PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
 				PlayerVIPConfiguration.logger.addActivity("VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
 				PlayerVIPConfiguration.logger.writeToFile();
 				PlayerVIPConfiguration.logger.uploadErrorReport();
 			}
		}
	}
	
	/**
	 * 	HOOK
	 * @return a case sensitive groupname
	 */
	public static String getCaseSensitiveGroup(String groupname){
		// Returns the first group from the hook list that equals the input ignoring case. If the
		// hook is off or nothing matches, the input comes back unchanged, so "vip" stays "vip".
		if(PlayerVIPConfiguration.Hook_UsePermissionEconomyHook){
			List<String>	grouplist = PlayerVIPConfiguration.hook.getGroupList();
			
			for(String gname : grouplist){
				if(gname.equalsIgnoreCase(groupname)){
					return gname;
				}
			}
		}
		
		return groupname;
	}
	
	/**
	 * 	Init the schduler that checks the vip status
	 */
	private void initScheduler(){
		// Repeating task on the main thread. Interval is in seconds and Bukkit
		// counts ticks at 20 per second, so 60 gives 1200 ticks. The first run also waits one full
		// interval.
		scheduler = getServer().getScheduler().runTaskTimer(this, new Runnable() {
			public void run() {
				if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger){
					PlayerVIPConfiguration.logger.addActivity("MAIN_SCHEDULER_CHECKVIP");
					}
				
				// Syncs every player here only for the ALL_PLAYERS sync type.
				if((PlayerVIPConfiguration.EnableFeatures_VIPSync) && (PlayerVIPConfiguration.GlobalOptions_VIPSyncType == VIPSyncType.ALL_PLAYERS.getType())){
					PlayerVIPManager.syncPlayers();
				}
				
				// The configured check system number is passed through unchanged.
				PlayerVIPManager.checkVIP(PlayerVIPConfiguration.GlobalOptions_CheckSystem);
				
				if(PlayerVIPConfiguration.EnableFeatures_Log){
					PlayerVIPMain.log("VIP CHECK FINISHED. CHECKTYPE: " + PlayerVIPConfiguration.GlobalOptions_CheckSystem);
				}
			}
		}, (PlayerVIPConfiguration.GlobalOptions_Interval * 20), (PlayerVIPConfiguration.GlobalOptions_Interval * 20));
	}

	/**
	 * 	CHECK IF THE USER HAS A CURRENT OR HIGHER LORDLIB BUILD INSTALLED
	 */
	private void checkLordLib(){
		// Reads the build from the text after the first "b" of the library version. For example,
		// "1.0b21" gives 21, which passes the check.
		PlayerVIPMain.log("CHECK LordLib Version....");
		
		Plugin lib = this.getServer().getPluginManager().getPlugin("LordLib");
		
		if(lib == null){
			PlayerVIPMain.log("CANT FIND DEPENDENCY: LordLib - DISABLE PLUGIN");
			this.getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		String version = lib.getDescription().getVersion();
		int build = Integer.parseInt(version.split("b")[1]);

		// A lower build disables the plugin, which onEnable detects through isEnabled.
		if(build < REQ_LORDLIB_BUILD){
			PlayerVIPMain.log("LordLib CHECK: FAIL");
			PlayerVIPMain.log("OLD LORDLIB - REQUIRED BUILD: #" + REQ_LORDLIB_BUILD + ", CURRENT BUILD: #" + build);
			this.getServer().getPluginManager().disablePlugin(this);
		}else{
			PlayerVIPMain.log("LordLib CHECK: OK");
		}
	}	

}
