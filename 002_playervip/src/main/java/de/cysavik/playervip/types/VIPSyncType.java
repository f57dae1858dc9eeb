package de.cysavik.playervip.types;

/**
 * VIP SYNC-Types for Synchronization
 */
public enum VIPSyncType {
	/**
	 * These ids are compared with the GlobalOptions.VIPSyncType config value. The updater writes 2
	 * (JOIN_PLAYER).
	 */
	ALL_PLAYERS(1),			// Check ALL players
	JOIN_PLAYER(2),			// Check JOINed player
	COMMAND_PLAYER(3);		// Check only called player (recive on command /vip sync)
	
	int type;
	private VIPSyncType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
}
