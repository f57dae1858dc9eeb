package de.cysavik.playervip;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import lib.lordsill.sql.MySQL;
import lib.lordsill.sql.SQLite;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Every lookup and update goes to exactly one backend, chosen once in the constructor by usemysql,
 * and the settings read from VariablesManager are copied here only once.
 */
public class VIPAPI {
	private MySQL mysql;
	private SQLite sqlite;
	private boolean usemysql;
	private Logger log;
	private FileConfiguration fc;
	private String prefix;
	private boolean useVault;
	private String VaultCommandsSet;
	private String VaultCommandsReset;
	private boolean loadGM;
	
	private VariablesManager vm = new VariablesManager();
	
	/**
	 * Create a new API Object to allow plugins to access PlayerVIP.
	 * @param log The Logger
	 * @param prefix The Plugin Prefix (for logging outputs)
	 */
	public VIPAPI(Logger log, String prefix){
		this.log = log;
		this.fc = vm.fc;
		this.prefix = prefix;
		this.useVault = vm.useVault;
		this.VaultCommandsSet = vm.VaultCommandsSet;
		this.VaultCommandsReset = vm.VaultCommandsReset;
		this.usemysql = vm.useMySQL;
		// The GroupManager check runs only at construction. setVIP sends its subgroup command only
		// if this was true then, but removeVIP sends its subgroup command without checking it.
		loadGM = (Bukkit.getServer().getPluginManager().isPluginEnabled("GroupManager")) ? true:false;
		if(usemysql){
			setupMySQL();
		}else{
			setupSQLite();
		}
	}	
	/**
	 * Start connection to MySQL
	 */
	private void setupMySQL(){
		mysql = new MySQL(fc.getString("MySQL.Host", "localhost"), 
                fc.getInt("MySQL.Port", 3306), 
                fc.getString("MySQL.Database", ""), 
                fc.getString("MySQL.Username", "root"), 
                fc.getString("MySQL.Password", ""));
		if(mysql.checklib()){
			mysql.open();
			if(mysql.isOpen()){
				log.info("["+prefix+"] Connection to MYSQL-Database: SUCCESS!");
			}else{
				log.info("["+prefix+"] Connection to MYSQL-Database: FAILED!");
			}
		}else{
			log.info("["+prefix+"] Library not found!");
		}
	}
	/**
	 * Start connection to the Local SQLite Database
	 */
	private void setupSQLite(){
		sqlite = new SQLite("./plugins/PlayerVIP", "VIPData");
		if (sqlite.checklib()){
			sqlite.open();
			if (sqlite.isOpen()){
				log.info("["+prefix+"] Connection to SQLITE-Database: SUCCESS");
			} else {
				log.info("["+prefix+"] Connection to SQLITE-Database: FAILED");
			}
		} else {
			log.info("["+prefix+"] Library not found!");
		}
	}	
	/**
	 * Escapes a value for use inside a quoted MySQL string literal.
	 */
	private static String escapeMySQL(String value){
		// Backslashes are doubled as well as quotes, because MySQL treats a backslash inside a
		// literal as an escape. For example, O'Neil becomes O''Neil and a\b becomes a\\b. A null
		// name stays null, so string concatenation puts the text null into the query.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
	/**
	 * Escapes a value for use inside a quoted SQLite string literal.
	 */
	private static String escapeSQLite(String value){
		// SQLite reads backslashes literally, so only the single quote is doubled.
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Function to set the playergroup using Vault
	 * @param playername Name of the Player
	 * @param oldGroup The Group to remove
	 * @param newGroup The Group Name
	 */
    private void setGroup(String playername, String oldGroup, String newGroup){
    	// By name, so that offline players are reached too. The old group is removed before the
    	// new one is added.
    	vm.permission.playerRemoveGroup((String) null, playername, oldGroup);
    	vm.permission.playerAddGroup((String) null, playername, newGroup);
    }
    
/**
 *==================== GETTER ====================
 */	
	/**
	 * Returns, if a Player is a VIP or not.
	 * @param player The Player-Object
	 * @return true, if Player is VIP, false, if Player is not VIP
	 */
	public boolean isVIP(Player player){
		return isVIP(player.getName());
	}
	/**	 
	 * Returns, if a Player is a VIP or not.
	 * @param playername The Player's Name
	 * @return true, if Player is VIP, false, if Player is not VIP
	 */
	public boolean isVIP(String playername){
		if(usemysql){
			try{
				ResultSet result = mysql.query("SELECT * FROM VIP WHERE Player='"+escapeMySQL(playername)+"'");
				// A row whose Expire is 0 counts as not VIP. removeTime can clamp a row to 0 while
				// keeping it, so such a row is still registered but not VIP here.
				if(result.next()){
					int exp = 0;
					exp = result.getInt("Expire");
					if(exp !=0){
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}catch(SQLException ex){
				ex.printStackTrace();
				return false;
			}
		}else{
			try{
				ResultSet result = sqlite.query("SELECT * FROM VIP WHERE Player='"+escapeSQLite(playername)+"';");
				if(result.next()){
					int exp = 0;
					exp = result.getInt("Expire");
					if(exp !=0){
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}catch(SQLException ex){
				ex.printStackTrace();
				return false;
			}
		}		
	}
	/**
	 * Returns the Timestamp, of when the VIP-Time ends
	 * @param player The Player-Object
	 * @return Unix timestamp (in sec), when the VIP-Time ends for the Player, 0 if the Player is not registered
	 */
	public long getExpire(Player player){
		return getExpire(player.getName());
	}
	/**
	 * Returns the Timestamp, of when the VIP-Time ends
	 * @param playername The Player's Name
	 * @return Unix timestamp (in sec), when the VIP-Time ends for the Player, 0 if the Player is not registered
	 */
	public long getExpire(String playername){
		if(usemysql){
			try{
				ResultSet result = mysql.query("SELECT * FROM VIP WHERE Player='"+escapeMySQL(playername)+"'");
				if(result.next()){
					// A NULL Expire column also reads as 0, the same as an unregistered player.
					return result.getLong("Expire");
				}else{
					return 0;
				}
			}catch(SQLException ex){
				ex.printStackTrace();
				return 0;
			}
		}else{
			try{
				ResultSet result = sqlite.query("SELECT * FROM VIP WHERE Player='"+escapeSQLite(playername)+"';");
				if(result.next()){
					return result.getLong("Expire");
				}else{
					return 0;
				}
			}catch(SQLException ex){
				ex.printStackTrace();
				return 0;
			}
		}		
	}
	/**
	 * Returns the VIP time left (in sec) for a Player. 
	 * Note: Use this ONLY, if the player is VIP! For a Nonvip the result is negative.
	 * @param player The Player-Object
	 * @return Time left until VIP expires
	 */
	public long timeLeft(Player player){
		return timeLeft(player.getName());
	}
	/**
	 * Returns the VIP time left (in sec) for a Player. 
	 * Note: Use this ONLY, if the player is VIP! For a Nonvip the result is negative.
	 * @param playername The Player's Name
	 * @return Time left until VIP expires
	 */
	public long timeLeft(String playername){
		// Both values are in seconds. With an expire of 1000 and a current time of 400, the result
		// is 600. An unregistered player has an expire of 0, so the result is minus the current
		// time.
		long currenttime = System.currentTimeMillis()/1000;
		long expire = getExpire(playername);
		return expire-currenttime;
	}
	
	/**
	 * Get a list of all registered VIP Players (Are they Online or Offline)
	 * @return A List of all VIP Players (Online and Offline)
	 */
	public ArrayList<String> getVIPList(){
		ArrayList<String> viplist = new ArrayList<String>();
		if(usemysql){
			try{
				ResultSet result = mysql.query("SELECT Player FROM VIP");
				while (result.next()){
					String pname = result.getString("Player");
					viplist.add(pname);
				}
				// If an SQLException occurs, the names read before the failure are still returned,
				// so the list can be partial.
				return viplist;
			}catch(SQLException ex){
				ex.printStackTrace();
			}
		}else{
			try{
				ResultSet result = sqlite.query("SELECT Player FROM VIP;");
				while (result.next()){
					String pname = result.getString("Player");
					viplist.add(pname);
				}
				return viplist;
			}catch(SQLException ex){
				ex.printStackTrace();
			}
		}
		return viplist;
	}
	/**
	 * Get the expire timestamps of all registered VIP Players (Are they Online or Offline)
	 * @return A Map of all VIP Players (Online and Offline) to their expire timestamp
	 */
	public HashMap<String, Long> getAllData(){
		HashMap<String, Long> vipdata = new HashMap<String, Long>();
		ArrayList<String> viplist = new ArrayList<String>();
		// Each name triggers its own query. If a row is removed between the two steps, that name
		// maps to 0.
		viplist=getVIPList();
		for (String pname:viplist){
			long expire;
			expire = getExpire(pname);
			vipdata.put(pname, expire);
		}
		return vipdata;
	}
/**
 * ===================== SETTER =====================	
 */	
	/**	 
	 * Adds an amount of time to the vip expire until date.
	 * Note: You can subruct too (negative Time). Only registered VIPs are changed; if you want to set a player as VIP, use setVIP instead! 
	 * @param player The Player-Object
	 * @param Time The time to add/subruct (in sec)
	 */
	public void addTime(Player player, int Time){
		addTime(player.getName(), Time);
	}
	/**
	 * Adds an amount of time to the vip expire until date.
	 * Note: You can subruct too (negative Time). Only registered VIPs are changed; if you want to set a player as VIP, use setVIP instead! 
	 * @param playername The Player's Name
	 * @param Time The time to add/subruct (in sec)
	 */
	public void addTime(String playername, int Time){
		if(usemysql){
			try{
				ResultSet result = mysql.query("SELECT * FROM VIP WHERE Player='"+escapeMySQL(playername)+"'");
				if(result.next()){
					long timeleft = result.getLong("Expire");
					// An int cannot overflow the long sum. A negative Time shortens the expiry
					// without the clamp to 0 that removeTime applies, so the result can go below
					// 0.
					long newtime = timeleft+Time;
					// Players without a row are left untouched, and the new value is written as a
					// quoted literal.
					mysql.query("UPDATE VIP SET Expire='"+newtime+"' WHERE Player='"+escapeMySQL(playername)+"'");
				}
			}catch(SQLException ex){
				ex.printStackTrace();
			}
		}else{
			try{
				ResultSet result = sqlite.query("SELECT * FROM VIP WHERE Player='" + escapeSQLite(playername) + "';");
				if (result.next()){
					long timeleft = result.getLong("Expire"); 
					long newTime = timeleft + Time;
					sqlite.query("UPDATE VIP SET Expire='" + newTime + "' WHERE Player='" + escapeSQLite(playername) + "';");
				}
			}catch(SQLException ex){
				ex.printStackTrace();
			}
		}
	}	
	/**
	 * Removes an amount of time to the vip expire until date.
	 * Note: It wont remove VIP from the Player, if it get 0!
	 * @param player The Player-Object
	 * @param Time The time to remove (in sec)
	 */
	public void removeTime(Player player, int Time){
		removeTime(player.getName(), Time);
	}
	/**
	 * Removes an amount of time to the vip expire until date.
	 * Note: It wont remove VIP from the Player, if it get 0!
	 * @param playername The Player's Name
	 * @param Time The time to remove (in sec)
	 */
	public void removeTime(String playername, int Time){
		if(usemysql){
			try{
				ResultSet result = mysql.query("SELECT * FROM VIP WHERE Player='"+escapeMySQL(playername)+"'");
				if(result.next()){
					long expiredate = result.getLong("Expire");
					long newTime = expiredate-Time;
					// The expiry never goes below 0. For example, an expire of 100 minus a Time of
					// 250 gives -150, which is stored as 0. The row is kept, and isVIP then
					// returns false.
					if(newTime<0){
						newTime=0;
					}
					mysql.query("UPDATE VIP SET Expire='"+newTime+"' WHERE Player='"+escapeMySQL(playername)+"'");
				}
			}catch(SQLException ex){
				ex.printStackTrace();
			}
		}else{
			try{
				ResultSet result = sqlite.query("SELECT * FROM VIP WHERE Player='" + escapeSQLite(playername) + "';");
				if (result.next()){
					long expiredate = result.getLong("Expire");
					long newTime = expiredate - Time;
					if (newTime < 0){
						newTime = 0; 
					}
					sqlite.query("UPDATE VIP SET Expire='" + newTime + "' WHERE Player='" + escapeSQLite(playername) + "';");
				}						
			}catch(SQLException ex){
				ex.printStackTrace();
			}
		}
	}	
	/**
	 * Set a Player as VIP (if it is already a VIP, it will extend the time!)
	 * @param player The Player-Object
	 * @param Time The Time to set (in sec)
	 * @param GroupID The GroupID to set (Group has to be in Config.yml!)
	 * @param SubGroup If it should set the GroupID as single-group(false) or as subgroup (true)
	 */
	public void setVIP(Player player, int Time, int GroupID, boolean SubGroup){
		setVIP(player.getName(), Time, GroupID, SubGroup);
	}
	/**
	 * Set a Player as VIP (if it is already a VIP, it will extend the time!)
	 * @param playername The Player's Name
	 * @param Time The Time to set (in sec)
	 * @param GroupID The GroupID to set (Group has to be in Config.yml!)
	 * @param SubGroup If it should set the GroupID as single-group(false) or as subgroup (true)
	 */
	public void setVIP(String playername, int Time, int GroupID, boolean SubGroup){
		if (usemysql){
			try{
				ResultSet result = mysql.query("SELECT * FROM VIP WHERE Player='"+escapeMySQL(playername)+"'");
				if(result.next()){
					// For an existing VIP only the time is extended. The stored GroupID and
					// Subgroup are kept, and no group command is sent.
					addTime(playername, Time);
				}else{
					// A new entry counts from now, not from an earlier expiry. For example, a
					// current time of 1000 plus a Time of 3600 gives 4600.
					long Expire = System.currentTimeMillis()/1000+Time;
					int sgid = 0;
					if(SubGroup){
						sgid=1;
					}
					// The group name comes from the config key VIP.Group.Group<GroupID>. For
					// example, GroupID 2 reads VIP.Group.Group2 and falls back to VIP if it is not
					// set.
					String newGroup = fc.getString("VIP.Group.Group"+GroupID, "VIP");
					mysql.query("INSERT INTO VIP(Player, Expire, Code, GroupID, Subgroup) VALUES('"+escapeMySQL(playername)+"', '"+Expire+"', 'SetByAPI', '"+escapeMySQL(newGroup)+"', '"+sgid+"')");
					String oldGroup = fc.getString("VIP.Group.Reset", "Member");
					if (!SubGroup){
						if(useVault){
							setGroup(playername, oldGroup, newGroup);
						}else{
							// When Vault is off, the configured set-command template has its
							// {GROUP} and {PLAYER} placeholders filled in and is run as the
							// console.
							String command = VaultCommandsSet.replace("{GROUP}", newGroup).replace("{PLAYER}", playername);
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
						}
					}else{
						// Without GroupManager, a subgroup VIP gets only the database row and no
						// group change.
						if(loadGM){
							String command = "manuaddsub {PLAYER} {GROUP}".replace("{PLAYER}", playername).replace("{GROUP}", newGroup);
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
						}
					}					
				}
			}catch(SQLException ex){
				ex.printStackTrace();
			}
		}else{
			try{
				ResultSet result = sqlite.query("SELECT * FROM VIP WHERE Player='" + escapeSQLite(playername) + "';");
				if(result.next()){
					addTime(playername, Time);
				}else{
					long Expire = System.currentTimeMillis() / 1000 + Time;
					int sgid = 0;
					if (SubGroup){
						sgid = 1; 
					}
					String newGroup = fc.getString("VIP.Group.Group"+GroupID, "VIP");
					sqlite.query("INSERT INTO VIP(Player, Expire, Code, GroupID, Subgroup) VALUES('" + escapeSQLite(playername) + "', '" + Expire 
							+ "', 'SetByAPI', '" + escapeSQLite(newGroup) + "', '" + sgid + "');");							
					String oldGroup = fc.getString("VIP.Group.Reset", "Member");
					if (!SubGroup){
						if(useVault){
							setGroup(playername, oldGroup, newGroup);
						}else{
							String command = VaultCommandsSet.replace("{GROUP}", newGroup).replace("{PLAYER}", playername);
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
						}
					}else{
						if(loadGM){
							String command = "manuaddsub {PLAYER} {GROUP}".replace("{PLAYER}", playername).replace("{GROUP}", newGroup);
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
						}
					}
				}
			}catch (SQLException ex){
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Remove VIP from given Player and reset the group to the configured Reset-Group (or remove the VIP-Subgroup).
	 * @param player The Player-Object
	 */
	public void removeVIP(Player player){
		removeVIP(player.getName());
	}
	/**
	 * Remove VIP from given Player and reset the group to the configured Reset-Group (or remove the VIP-Subgroup).
	 * @param playername The Player's Name
	 */
	public void removeVIP(String playername){
		if (usemysql){
			try{
				ResultSet result = mysql.query("SELECT * FROM VIP WHERE Player='" + escapeMySQL(playername) + "'");
				if (result.next()){
					// The groups are resolved from the stored row before it is deleted, because
					// after the DELETE nothing records which group or mode was assigned.
					int SubGroup = result.getInt("SubGroup");
					String oldGroup = result.getString("GroupID");
					String newGroup = fc.getString("VIP.Group.Reset", "Member");
					// The row is gone before any group command runs, so if a command fails the
					// player stays in the group while no longer being listed as VIP.
					mysql.query("DELETE FROM VIP WHERE Player='"+escapeMySQL(playername)+"'");
					if (SubGroup == 0){
						if(useVault){
							setGroup(playername, oldGroup, newGroup);
						}else{
							String command = VaultCommandsReset.replace("{GROUP}", newGroup).replace("{PLAYER}", playername);
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
						}
					}else{
						// The subgroup removed is the group stored for the player, not the reset
						// group.
						String command = "manudelsub {PLAYER} {GROUP}".replace("{PLAYER}", playername).replace("{GROUP}", oldGroup);
						Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
					}
				}
			}catch (SQLException ex){
				ex.printStackTrace();
			}
		}else{
			try{
				ResultSet result = sqlite.query("SELECT * FROM VIP WHERE Player='" + escapeSQLite(playername) + "';"); 
				if (result.next()){
					int SubGroup = result.getInt("SubGroup");
					String oldGroup = result.getString("GroupID");
					String newGroup = fc.getString("VIP.Group.Reset", "Member");
					sqlite.query("DELETE FROM VIP WHERE Player='" + escapeSQLite(playername) + "';");
					if (SubGroup == 0){
						if(useVault){
							setGroup(playername, oldGroup, newGroup);
						}else{
							String command = VaultCommandsReset.replace("{GROUP}", newGroup).replace("{PLAYER}", playername);
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
						}
					}else{
						String command = "manudelsub {PLAYER} {GROUP}".replace("{PLAYER}", playername).replace("{GROUP}", oldGroup);
						Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
					}
				}
			}catch (SQLException ex){
				ex.printStackTrace();
			}
		}
	}	
/**
 * ===================== SETTER [END] =====================
 */
}
