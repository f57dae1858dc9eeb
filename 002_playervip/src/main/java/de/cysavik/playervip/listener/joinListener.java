/*
 * Runs per-join work for each player who joins. It does an optional VIP check by UUID, an optional
 * VIP sync, and an update notice. Each of the three steps has its own config flag and runs
 * independently of the others.
 */
package de.cysavik.playervip.listener;

import de.cysavik.playervip.PlayerVIPConfiguration;
import de.cysavik.playervip.PlayerVIPMain;
import de.cysavik.playervip.PlayerVIPManager;
import de.cysavik.playervip.commands.VIPCommandExecuter;
import de.cysavik.playervip.types.VIPPermission;
import de.cysavik.playervip.types.VIPSyncType;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class joinListener implements Listener {
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerJoin(PlayerJoinEvent event) {
		if(PlayerVIPConfiguration.EnableFeatures_PlayerJoinCheck) {
			if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger)
				PlayerVIPConfiguration.logger.addActivity("JOINPLAYER CHECK:" + event.getPlayer().getName());
			PlayerVIPManager.checkVIP(event.getPlayer().getUniqueId());
			if(PlayerVIPConfiguration.EnableFeatures_Log)
				PlayerVIPMain.log("JOINED PLAYER VIP CHECK FINISHED. PLAYER: " + event.getPlayer().getName());
		}
		// Sync runs only when the feature is on and the stored sync type id equals 2, which is
		// JOIN_PLAYER.
		if(PlayerVIPConfiguration.EnableFeatures_VIPSync)
			if(PlayerVIPConfiguration.GlobalOptions_VIPSyncType == VIPSyncType.JOIN_PLAYER.getType())
				PlayerVIPManager.syncPlayer(event.getPlayer().getUniqueId());
		// The notice goes only to players holding vip.update, and only when checkPluginUpdate
		// returns true.
		if(PlayerVIPConfiguration.EnableFeatures_Updater)
			if(VIPCommandExecuter.hasPermission(event.getPlayer(), VIPPermission.UPDATE))
				if(PlayerVIPMain.getInstance().checkPluginUpdate())
					event.getPlayer().sendMessage(PlayerVIPConfiguration.prefix + PlayerVIPConfiguration.stringManager.readColor("UPDATE_YES", '&'));
	}
	
}
