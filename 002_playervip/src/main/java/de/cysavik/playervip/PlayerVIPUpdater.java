/*
 * Migrates the plugin's configuration to the current layout one version step at a time.
 * checkUpdate reports whether the stored ConfigFileVersion is behind, and update picks the step
 * method for that version. Steps 1 and 2 edit config keys, save, reload and rebuild language
 * files, then reupdate raises the version by one and calls update again. A version-5 file
 * therefore passes through update1 and then update2. Version 4 rebuilds config and language files
 * without raising the version, and versions below 4 disable the plugin.
 */
package de.cysavik.playervip;

import de.cysavik.playervip.types.VIPSyncType;

import org.bukkit.Bukkit;

public class PlayerVIPUpdater {
	
	/**
	 * Check if an reconfiguration is necessary
	 * @return boolean if reconfiguration is necessary
	 */
	protected static boolean checkUpdate() {
		// Any ConfigFileVersion below the current layout makes update() necessary.
		return PlayerVIPConfiguration.ConfigFileVersion < PlayerVIPConfiguration.currentConfigVersion;
	}
	
	/**
	 * Reconfigure all config files
	 */
	protected static void update() {
		if(PlayerVIPConfiguration.ConfigFileVersion < 4) {
			PlayerVIPMain.log("Your PlayerVIP is to old to use this. Please Update to the latest 2.x Version before you use 3.x");
			Bukkit.getPluginManager().disablePlugin(PlayerVIPMain.getInstance());
		}
		if(PlayerVIPConfiguration.ConfigFileVersion == 4) { update0(); }
		if(PlayerVIPConfiguration.ConfigFileVersion == 5) { update1(); }
		if(PlayerVIPConfiguration.ConfigFileVersion == 6) { update2(); }
	}
	
	
	
	
	
	/*
	 * Internal Update-Mechanismus
	 */
	private static void reupdate() {
		if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger)
			PlayerVIPConfiguration.logger.addActivity("UPDATER_REUPDATE");
		// Each pass raises the stored version by exactly one, so every recursive update call
		// handles one step.
		PlayerVIPMain.getInstance().getConfig().set("ConfigFileVersion", (PlayerVIPConfiguration.ConfigFileVersion + 1));
		PlayerVIPMain.getInstance().saveConfig();
		PlayerVIPMain.getInstance().reloadConfig();
		// The configuration is re-read before recursing so that update tests the version just
		// written.
		PlayerVIPConfiguration.readConfiguration();
		update();
	}
	
	
	
	/*
	 * Recreate config and language files
	 */
	private static void update0() {
		if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger)
			PlayerVIPConfiguration.logger.addActivity("UPDATER_UPDATE0");
		PlayerVIPConfiguration.createConfigFile(true);
		PlayerVIPConfiguration.createLangFiles(true);
		PlayerVIPMain.getInstance().reloadConfig();
		PlayerVIPConfiguration.readConfiguration();
	}
	
	
	
	
	/*
	 * Disable VIPSync and recreate language files
	 */
	private static void update1() {
		
		if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger)
			PlayerVIPConfiguration.logger.addActivity("UPDATER_UPDATE1");
		
		PlayerVIPMain.getInstance().getConfig().set("EnableFeatures.VIPSync", false);
		PlayerVIPMain.getInstance().saveConfig();
		PlayerVIPMain.getInstance().reloadConfig();
		PlayerVIPConfiguration.createLangFiles(true);
		
		reupdate();
	}
	
	private static void update2() {
		
		if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger)
			PlayerVIPConfiguration.logger.addActivity("UPDATER_UPDATE2");
		
		// Stores JOIN_PLAYER's id, 2, as the sync type, which makes the join listener sync players
		// as they join.
		PlayerVIPMain.getInstance().getConfig().set("GlobalOptions.VIPSyncType", VIPSyncType.JOIN_PLAYER.getType());
		PlayerVIPMain.getInstance().saveConfig();
		PlayerVIPMain.getInstance().reloadConfig();
		PlayerVIPConfiguration.createLangFiles(true);
		
		reupdate();
	}
	
}
