/*
 * Loads one group's rewards from plugins/PlayerVIP/reward.yml at construction: XP and levels from
 * a coded string, money, and item amounts keyed by Material. The raw group name is the YAML key,
 * while getGroup returns the name after getCaseSensitiveGroup. If the XP string fails isValidXP,
 * nothing is read and every reward stays zero or empty.
 */
package de.cysavik.playervip.types;

import de.cysavik.playervip.PlayerVIPMain;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class VIPReward {

	private final String groupname_edited;
	private final String groupname_original;
	private long xp = 0;
	private long level = 0;
	private double money = 0;
	private final HashMap<Material, Integer> items = new HashMap<>();

	public VIPReward(String groupname) {
		groupname_original = groupname;
		groupname_edited = PlayerVIPMain.getCaseSensitiveGroup(groupname);
		init();
	}

	private void init() {
		FileConfiguration cfg = YamlConfiguration.loadConfiguration(new File("plugins/PlayerVIP/reward.yml"));
		String xpValue = cfg.getString(groupname_original + ".XP", "0X");
		// Digits accumulate until a letter: X stores them as xp and L stores them as level. For
		// example, "50L200X" gives level 50 and xp 200, and the trailing digits in "30" become xp.
		if(isValidXP(xpValue)) {
			String cache = "";
			for(char c : xpValue.toCharArray()) {
				if(c != 'X' && c != 'x' && c != 'L' && c != 'l')
					cache += c;
				else {
					if(c != 'L' && c != 'l') {
						xp = Integer.parseInt(cache);
						cache = "";
					} else {
						level = Integer.parseInt(cache);
						cache = "";
					}
				}
			}
			if(!cache.equals(""))
				xp = Integer.parseInt(cache);
			money = cfg.getDouble(groupname_original + ".Money", 0D);
			List<String> l = cfg.getStringList(groupname_original + ".Items");
			for(String s : l) {
				// Each entry is an id or id:amount, with the amount defaulting to 1. For example,
				// "1:64" maps id 1 to 64.
				String[] split = s.split(":");
				int itemid = Integer.parseInt(split[0]);
				int amount = 1;
				if(split.length == 2)
					amount = Integer.parseInt(split[1]);
				// A repeated material replaces the earlier amount.
				items.put(Material.getMaterial(itemid), amount);
			}
		}
	}

	/**
	 * Rejects an empty string or any character outside the digits and X/L in either case. Letter
	 * order is not checked.
	 */
	private boolean isValidXP(String value) {
		// allowed characters: digits 0-9, 'L', 'X', 'l', 'x'
		int[] allow = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 76, 88 , 108, 120};
		if(value.length() == 0) return false;
		for(char c : value.toCharArray()) {
			boolean allowed = false;
			for(int a : allow)
				if(c == a) {
					allowed = true;
					break;
				}
			if(!allowed)
				return false;
		}
		return true;
	}

	public String getGroup() {
		return groupname_edited;
	}

	public long getLevel() {
		return level;
	}

	public long getXP() {
		return xp;
	}

	public double getMoney() {
		return money;
	}

	public HashMap<Material, Integer> getItems() {
		return items;
	}

}
