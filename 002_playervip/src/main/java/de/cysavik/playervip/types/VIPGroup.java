package de.cysavik.playervip.types;

import de.cysavik.playervip.PlayerVIPMain;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Group reader class
 */
public class VIPGroup {
	
	private final String groupname;
	private final double price;
	private String type;
	
	/**
	 * Get all group information:
	 * <ul>
	 * <li>price</li>
	 * <li>type</li>
	 * </ul>
	 * @param groupname the group
	 */
	public VIPGroup(String groupname) {
		FileConfiguration cfg = PlayerVIPMain.getInstance().getConfig();
		this.groupname = groupname;
		// A missing price defaults to 100 and a missing type defaults to "ADD".
		price = cfg.getDouble("Economy.BuyGroups." + groupname + ".Price", 100);
		// Upper-casing accepts "set" or "Add". Any other value becomes "NO_TYPE".
		type = cfg.getString("Economy.BuyGroups." + groupname + ".Type", "ADD").toUpperCase();
		if(!type.equals("SET") && !type.equals("ADD")) 
			type = "NO_TYPE";
	}
	
	/**
	 * Get the group price
	 * @return price of this vip group
	 */
	public double getPrice() {
		return price;
	}
	
	/**
	 * get the type of buying: SET OR ADD
	 * @return type of buying
	 */
	public String getType() {
		return type;
	}
	
}
