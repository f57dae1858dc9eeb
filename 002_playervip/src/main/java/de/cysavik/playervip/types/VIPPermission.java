/*
 * Maps each permission-checked action to its Bukkit permission node.
 * VIPCommandExecuter.hasPermission passes getPermissionString to Player.hasPermission, and status
 * is split into own and other players.
 */
package de.cysavik.playervip.types;

/**
 * Here are all necessary permission documented
 */
public enum VIPPermission {
	ADDVIP("vip.addvip"),
	ADMIN("vip.admin"),
	BUY("vip.buy"),
	GENERATE("vip.generate"),
	IMPORT("vip.import"),
	LIST("vip.list"),
	PURGE("vip.purge"),
	RECONNECT("vip.reconnect"),
	RELOAD("vip.reload"),
	SETVIP("vip.setvip"),
	STATUS_ME("vip.status.me"),
	STATUS_OTHER("vip.status.other"),
	SYNC("vip.sync"),
	UPDATE("vip.update"),
	UPGRADE("vip.upgrade");
	
	String perm;
	private VIPPermission(String perm) {
		this.perm = perm;
	}
	
	public String getPermissionString() {
		return this.perm;
	}
	
}
