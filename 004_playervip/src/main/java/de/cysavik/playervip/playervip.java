/*
 * Grants and expires VIP status on a Bukkit server through the /vip command, one-time codes and a
 * repeating check task. onEnable reads the config, hooks the Vault permission service, opens MySQL
 * or SQLite, then starts the timer, and the static flags it sets pick which branch each later call
 * takes: MySQL first, then SQLite, otherwise a remote web endpoint. Generated codes are stored
 * with a duration in seconds; redeeming one deletes it and adds a VIP row whose expiry is a Unix
 * time in seconds. The timer compares that expiry with the current time and moves expired online
 * players back to the member group, either through Vault or through a console command template.
 */
package de.cysavik.playervip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Logger;

import lib.PatPeter.SQLibrary.MySQL;
import lib.PatPeter.SQLibrary.SQLite;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class playervip extends JavaPlugin
{
	/**
	 * Server logger shared with the SQLite and MySQL wrappers, which receive it in their
	 * constructors.
	 */
	static final Logger log = Bukkit.getLogger();
	
	// Initialize Vault
	Permission permission;
	
	/**
	 * Printed in the banner shown for /vip with no argument or an unknown one.
	 */
	private String versionPlugin = "1.3";
	// VIP-Confi vars
	private String VIPgrp = null;
	/**
	 * Group removed when VIP is granted and given back when it expires; VIPgrp is the reverse.
	 */
	private String MEMBERgrp = null;
	
	// MySQL
	private static boolean useMySQL;
	/**
	 * MySQL settings are filled in by mySQLConnection and only used to build the connection there.
	 */
	private String MYSQLhost = null;
	private String MYSQLusername = null;
	private String MYSQLpassword = null;
	private String MYSQLdatabase = null;
	private static int MYSQLport;
	
	// SQLite
	private static boolean useSQLITE;
	
	// Static Command
	private static boolean useVault;
	/**
	 * Console command template used instead of Vault when Vault.Enable is false; {PLAYER} and
	 * {GROUP} are replaced before dispatch.
	 */
	private String VaultCommand = null;
	
	// Connect mySQL
	private MySQL mysql;
	/**
	 * Created only when SQLite is enabled and MySQL is not, so it stays null otherwise and is only
	 * touched behind the useSQLITE flag.
	 */
	private SQLite sqlite;
	
	// random source for generated VIP codes
	private final SecureRandom codeRandom = new SecureRandom();
	
	/**
	 * The order matters: defaults must be added before values are read, and mySQLConnection must
	 * run before sqliteConnection because the latter turns SQLite off when MySQL is on.
	 */
	@Override
	public void onEnable()
	{
		// add config file and default
		loadconfig();
		// Vault hooks
		setupPermissions();
		// get configuration
		VIPgrp = getConfig().getString("VIP.Group.Set", "VIP");
		MEMBERgrp = getConfig().getString("VIP.Group.Reset", "Member");
		useVault = getConfig().getBoolean("Vault.Enable", true);
		VaultCommand = getConfig().getString("Vault.Command");
		// connect to mySQL
		mySQLConnection();
		// connect to SQLite
		sqliteConnection();
		// start scheduler
		ShedulerFunc();
		
	}
	
	@Override
	public void onDisable()
	{
		// The flag is tested first because mysql is null when MySQL is off, and && stops before
		// isConnected is called; the SQLite check works the same way.
		if(useMySQL && mysql.isConnected())
		{
			mysql.close();
		}
		if(useSQLITE && sqlite.isConnected())
		{
			sqlite.close();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandlabel, String[] args)
	{
		// Any other label returns false at the end, which lets Bukkit report the command as
		// unhandled.
		if(commandlabel.equalsIgnoreCase("vip"))
		{
			// Every subcommand replies to or acts on a Player, so the console is turned away.
			if(!(sender instanceof Player))
			{
				sender.sendMessage("[PlayerVIP] This command can only be used by a player!");
				return true;
			}
			Player player = (Player) sender;
			// With no arguments control skips this block and reaches the banner at the end.
			if(args.length >= 1)
			{
				// show help
				if(args[0].equalsIgnoreCase("help"))
				{
					player.sendMessage("########### VIP ###########");
					player.sendMessage("VIP gives you more fun on this server");
					player.sendMessage("and you support the server team!");
					player.sendMessage("To see the VIP-Features, use " + ChatColor.DARK_GREEN + "/vip info");
					player.sendMessage("VIP can you buy on:");
					String weburl = getConfig().getString("WebUrl");
					player.sendMessage(weburl);
					player.sendMessage("############################");
					return true;
				}
				// show VIP-Features
				else if(args[0].equalsIgnoreCase("info"))
				{
					// Each configured line is sent separately after & colour codes are turned into
					// chat colours.
					List<String> VIPFeatures = getConfig().getStringList("VIP.Features");
					for (String message : VIPFeatures) {
						String ColoredMessage = ChatColor.translateAlternateColorCodes('&', message);
						player.sendMessage(ColoredMessage);
					}					
					return true;
				}
				// reload configuration
				else if(args[0].equalsIgnoreCase("reload"))
				{
					if (player.hasPermission("playervip.reload"))
					{
						// Only values read through getConfig at call time (WebUrl, features,
						// Interval of a new timer) see the reloaded file; the group names, Vault
						// flag and database connection cached in onEnable keep their old values.
						this.reloadConfig();
						this.saveConfig();
						player.sendMessage("Configuration reloaded!");
					}
					else
				    {
				        NoPermission(player);
				    }
					return true;
				}
				// enter VIP-Code
				else if(args[0].equalsIgnoreCase("code"))
				{
					String playername = player.getName();
					// Exactly two arguments are accepted: the word code and the code itself.
					if(args.length == 2)
					{
						String code = args[1];
						
						String weburl = this.getConfig().getString("WebUrl");
						// check if the vip-code is correct
						try
						{
							// VerifyVIPCode also performs the group change and database writes, so
							// this branch only reports the outcome.
							boolean answer = VerifyVIPCode(playername, code, weburl);
							if(answer)
							{
								// set VIP if the code is correct and save in database
								player.sendMessage("You are now VIP");
							}
							else
							{
								player.sendMessage("This code is invalid: " + code + "!");
							}
						}
						catch(IOException e1)
						{
							System.out.println("Error: Cant connect to Server!");
							player.sendMessage(ChatColor.RED + "[PlayerVIP] Error: Cant connect to Server!");
						}
						return true;
					}
					else
					{
						player.sendMessage("Please enter your code after /vip code!");
						// Returning false makes Bukkit print the usage text for the command.
						return false;
					}
				}
				// generate code
				else if(args[0].equalsIgnoreCase("generate"))
				{
					if(player.hasPermission("playervip.generate"))
					{
						// Generate Code require SQLOnly the moment
						if(!useMySQL && !useSQLITE)
						{
							player.sendMessage(ChatColor.RED + "[PlayerVIP] This Command required MySQL or SQLite");
							return true;
						}
						
						String generatedCode = "";
						String time;
						// With three arguments the second is days and the third a count; /vip
						// generate 30 5 gives 30*24*60*60 = 2592000 seconds and five codes, each
						// stored with duration 2592000.
						if(args.length == 3)
						{
							try
							{
								// Both numbers are parsed before any code is made, so a bad value
								// in either produces only the error message and no codes.
								int gencodetime = Integer.parseInt(args[2]);
								long timeLong = Long.parseLong(args[1]) * 24 * 60 * 60;
								for (int i = 0; i < gencodetime; i++)
								{
									time = String.valueOf(timeLong);
									generatedCode = GenerateVIP(time);
									player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + generatedCode);
								}
								return true;
							}
							catch(NumberFormatException e)
							{
								player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use a number. /vip generate <TIME> <NUMBER>");
								return true;
							}
						}
						else if(args.length == 2)
						{
							try
							{
								// Days are turned into seconds, for example 7 becomes 604800,
								// which is the unit the redeem code adds to the current time.
								long timeLong = Long.parseLong(args[1]) * 24 * 60 * 60;
								time = String.valueOf(timeLong);
								generatedCode = GenerateVIP(time);
								player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + generatedCode);
							}
							catch(NumberFormatException e)
							{
								player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use a number. /vip generate <Time>");
							}
							return true;
						}
						else
						{
							player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use '/vip generate <TIME>' or '/vip generate <TIME> <NUMBER>'");
							return true;
						}
					}
					else
					{
						NoPermission(player);
						return true;
					}
				}
				// Set VIP 
				else if(args[0].equalsIgnoreCase("setvip"))
				{
					if(player.hasPermission("playervip.setvip"))
					{
						if(!useMySQL && !useSQLITE)
						{
							player.sendMessage(ChatColor.RED + "[PlayerVIP] This Command required MySQL or SQLite");
							return true;
						}
						if(args.length == 3)
						{
							// Only online players are found, so granting VIP to an offline name is
							// refused.
							Player target = Bukkit.getServer().getPlayer(args[1]);
							if(target == null)
							{
								player.sendMessage(ChatColor.RED + "[PlayerVIP] Player " + ChatColor.WHITE + args[1] + ChatColor.RED + " is not online!");
								return true;
							}
							long timeadd;
							try
							{
								// Same day-to-second conversion as in generate; the result is
								// added to the current time below.
								timeadd = Long.parseLong(args[2]) * 24 * 60 * 60;
							}
							catch(NumberFormatException e)
							{
								player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use " + ChatColor.GREEN + "/vip setvip <Player> <Time> " + ChatColor.RED + "(Time specified in days)");
								return true;
							}
							// Expiry is the current Unix time in seconds plus the grant; with now
							// = 1000000 and 1 day it is 1086400, stored as text in the Expire
							// column.
							long timenow = System.currentTimeMillis() / 1000;
							long expireLong = timeadd + timenow;
							String expire = String.valueOf(expireLong);
							try
							{
								// using MySQL to store VIP
								if(useMySQL)
								{
									// The fixed Code value marks rows written by an admin rather
									// than by a redeemed code.
									mysql.query("INSERT INTO VIP(Player, Expire, Code) VALUES('" + target.getName() + "', '" + expire + "', 'SetByAdmin')");
								}
								else
								{
									sqlite.query("INSERT INTO VIP(Player, Expire, Code) VALUES('" + target.getName() + "', '" + expire + "', 'SetByAdmin')");
								}
								// These messages and the group change run only after the insert
								// succeeds; a SQLException skips all of them and only prints the
								// stack trace.
								target.sendMessage("You are now VIP");
								player.sendMessage(target.getName() + " is VIP now");
								// set player to new group
								if(useVault)
								{
									setGroup(target, VIPgrp, MEMBERgrp);
								}
								else
								{
									// With Vault.Command set to "setgroup {PLAYER} {GROUP}",
									// target player1 and VIPgrp VIP, the console runs "setgroup
									// player1 VIP".
									Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", target.getName()).replace("{GROUP}", VIPgrp));
								}
							}
							catch(SQLException e)
							{
								e.printStackTrace();
							}
							return true;
						}
						else
						{
							player.sendMessage(ChatColor.RED + "[PlayerVIP] Please use " + ChatColor.GREEN + "/vip setvip <Player> <Time> " + ChatColor.RED + "(Time specified in days)");
							return false;
						}
					}
					else
					{
						NoPermission(player);
						return true;
					}
				}
				else
				{
					// show Author
					player.sendMessage(ChatColor.GREEN + "########## PlayerVIP ###########");
					player.sendMessage(ChatColor.GREEN + "##### by pluginmaker at DevBukkit #####");
					player.sendMessage(ChatColor.GREEN + "########## Version: " + versionPlugin + " ##########");
					player.sendMessage(ChatColor.GREEN + "###############################");
					return true;
				}
			}
			// show Author
			player.sendMessage(ChatColor.GREEN + "########## PlayerVIP ###########");
			player.sendMessage(ChatColor.GREEN + "##### by pluginmaker at DevBukkit #####");
			player.sendMessage(ChatColor.GREEN + "########## Version: " + versionPlugin + " ##########");
			player.sendMessage(ChatColor.GREEN + "###############################");
			return true;
		}
		return false;
	}
	
	// generate Code
	private String GenerateVIP(String duration)
	{
		// 62 possible characters per random position.
		String symbols = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
		String addSymbol = "";
		String code = "";
		// 19 positions with dashes at 4, 9 and 14 give four groups of four random characters, such
		// as aB3d-9XyZ-01qW-rT7u, which fits the VARCHAR(20) code column in MySQL.
		for (int count = 0; count < 19; count++)
		{
			if((count != 4) && (count != 9) && (count != 14))
			{
				// SecureRandom.nextInt(62) returns 0 to 61, always a valid index into symbols.
				int random = codeRandom.nextInt(symbols.length());
				
				addSymbol = String.valueOf(symbols.charAt(random));
			}
			else
			{
				addSymbol = "-";
			}
			code =  code + addSymbol;
			
		}		
		
		try
		{
			// Save Code in MySQL
			if(useMySQL)
			{
				// The duration is the day count already converted to seconds by the caller; it is
				// added to the redeem time later.
				mysql.query("INSERT INTO gencode(Code, duration) VALUES('" + code + "', '" + duration + "')");
			}
			else
			{
				sqlite.query("INSERT INTO gencode(Code, duration) VALUES('" + code + "', '" + duration + "')");
			}
			return code;
		}
		catch (SQLException e)
		{
			// On a database error this text is returned in place of a code, and the caller shows
			// it in the same message it uses for real codes.
			return "Code can't generated...";
		}
	}
	
	// add config file and default
	private void loadconfig()
	{
		// Interval is in seconds and converted to server ticks in ShedulerFunc.
		getConfig().addDefault("Interval", 60);
		// get WebURL
		getConfig().addDefault("WebUrl", "localhost/buyvip/");
		//default value
		getConfig().addDefault("VIP.Group.Set", "VIP");
		getConfig().addDefault("VIP.Group.Reset", "Member");
		getConfig().addDefault("VIP.Features", "");
		// default value MySQL
		getConfig().addDefault("MySQL.use", false);
		getConfig().addDefault("MySQL.Host", "");
		getConfig().addDefault("MySQL.Username", "");
		getConfig().addDefault("MySQL.Password", "");
		getConfig().addDefault("MySQL.Database", "");
		getConfig().addDefault("MySQL.Port", 3306);
		// default value SQLite
		getConfig().addDefault("SQLite.Enable", false);
		// static commands
		getConfig().addDefault("Vault.Enable", true);
		getConfig().addDefault("Vault.Command", "");
		// copy defaults
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
	
	// start scheduler func
	public void ShedulerFunc()
	{
		int intervaltmp;
		int interval;
		// Bukkit counts in ticks at 20 per second, so the default 60 seconds becomes 1200 ticks;
		// the same value is used as the first delay, so the first check runs one interval after
		// enable.
		intervaltmp = this.getConfig().getInt("Interval", 60);
		interval = intervaltmp * 20;
		// The task runs on the main server thread, once per interval.
		getServer().getScheduler().runTaskTimer(this, new Runnable()
			{
				public void run()
				{
					CheckVIP();
					System.out.println("VIP-Check finished!");
				}
			}, interval, interval);
	}
	
	// check all online VIPs
	private void CheckVIP()
	{
		// check if vip database is activate and which one
		if(useMySQL)
		{
			// Only one backend is checked per run, with MySQL taking precedence over SQLite and
			// the web endpoint used when neither is enabled.
			CheckVIP_MYSQL();
		}
		else if(useSQLITE)
		{
			CheckVIP_SQLITE();
		}
		else
		{
			CheckVIP_PHP();
		}
	}
	
	// function verify entert code
	private boolean VerifyVIPCode(String playername, String code, String weburl) throws IOException
	{
		// check if vip database is activate and which one
		if(useMySQL)
		{
			// Same backend choice as CheckVIP, so a code is always checked against the store that
			// generate wrote it to, or the web endpoint when no database is on.
			return VerifyVIPCode_MYSQL(playername, code);
		}
		else if(useSQLITE)
		{
			return VerifyVIPCode_SQLITE(playername, code);
		}
		else
		{
			return VerifyVIPCode_PHP(playername, code, weburl);
		}
	}
	
	// Verify Code PHP
	private boolean VerifyVIPCode_PHP(String playername, String code, String weburl) throws IOException
	{
		// WebUrl is joined by plain concatenation, so it must end with a slash and carry a scheme
		// to parse; a MalformedURLException is an IOException and reaches the caller as the
		// connection error message.
		URL url = new URL(weburl + "include/check.php?playername=" + URLEncoder.encode(playername, "UTF-8") + "&code=" + URLEncoder.encode(code, "UTF-8"));
		URLConnection connect = url.openConnection();
						
		// The response is read with the platform default charset and compared line by line.
		InputStreamReader lineReader = new InputStreamReader(connect.getInputStream());
		BufferedReader buffer = new BufferedReader(lineReader);
		String zeile = null;
		boolean isvip = false;
		// Every response line is logged, and each line equal to the confirmation text triggers the
		// group change again.
		while((zeile = buffer.readLine()) != null)
		{
			System.out.println("VerifyVIPCode: " + zeile);
			if(zeile.equals("Code ist korrekt"))
			{
				// Give VIP-Status in Vault
				if(useVault)
				{
					// The name comes from the command sender, so the lookup finds the player who
					// is online running the command.
					setGroup(Bukkit.getServer().getPlayer(playername), VIPgrp, MEMBERgrp);
				}
				else
				{
					// Give VIP-Status with static cmd
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", VIPgrp));
				}
				isvip = true;
			}
		}
		// Streams are closed only on the normal path; an exception while reading leaves them to
		// the caller's catch.
		buffer.close();
		lineReader.close();
		return isvip;
	}
	
	//Verify Code MySQL
	private boolean VerifyVIPCode_MYSQL(String playername, String code)
	{
		try
		{
			// codes only consist of letters, digits and dashes
			if (!code.matches("[A-Za-z0-9-]+")) return false;
			ResultSet res2 = mysql.query("SELECT * FROM gencode WHERE code='" + code + "'");
			// A null result means the wrapper returned nothing, which counts as an invalid code.
			if (res2 == null) return false;
			// The result of next() is not tested here; with no matching row the following
			// getString throws a SQLException, which is caught below and yields false after the
			// error line is printed.
			res2.next();
			// The stored duration is in seconds, so a code made with 30 days and redeemed at time
			// T expires at T + 2592000.
			long duration = Long.parseLong(res2.getString("duration"));
			long timestamp = System.currentTimeMillis() / 1000;
			long expireDate = duration + timestamp;
			// The stored code must equal the entered one ignoring case before the code is deleted,
			// the VIP row written and the group changed, in that order.
			if (res2.getString("Code").equalsIgnoreCase(code))
			{
				// delete entered code from database
				mysql.query("DELETE FROM gencode WHERE code='" + code + "'");
				// insert code in VIP
				mysql.query("INSERT INTO VIP(Player, Expire, Code) VALUES('" + playername + "','" + expireDate + "','" + code + "')");
				// Give VIP-Status in Vault
				if(useVault)
				{
					setGroup(Bukkit.getServer().getPlayer(playername), VIPgrp, MEMBERgrp);
				}
				else
				{
					// Give VIP-Status with static cmd
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", VIPgrp));
				}
				return true;
			}
		}
		catch(SQLException e)
		{
			System.out.println("[PlayerVIP] MySQL ERROR");
		}
		return false;
	}
	
	//Verify Code SQLite
	private boolean VerifyVIPCode_SQLITE(String playername, String code)
	{
		try
		{
			// codes only consist of letters, digits and dashes
			if (!code.matches("[A-Za-z0-9-]+")) return false;
			ResultSet res2 = sqlite.query("SELECT * FROM gencode WHERE code='" + code + "'");
			if (res2 == null) return false;
			// Unlike the MySQL variant, an empty result is treated as an invalid code before any
			// column is read.
			if (!res2.next()) return false;
			long duration = Long.parseLong(res2.getString("duration"));
			long timestamp = System.currentTimeMillis() / 1000;
			long expireDate = duration + timestamp;
			// Same sequence as the MySQL path: delete the code so it cannot be used twice, insert
			// the VIP row, then change the group.
			if (res2.getString("Code").equalsIgnoreCase(code))
			{
				// delete entered code from database
				sqlite.query("DELETE FROM gencode WHERE code='" + code + "'");
				// insert code in VIP
				sqlite.query("INSERT INTO VIP(Player, Expire, Code) VALUES('" + playername + "','" + expireDate + "','" + code + "')");
				// Give VIP-Status in Vault
				if(useVault)
				{
					setGroup(Bukkit.getServer().getPlayer(playername), VIPgrp, MEMBERgrp);
				}
				else
				{
					// Give VIP-Status with static cmd
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", VIPgrp));
				}
				return true;
			}
		}
		catch(SQLException e)
		{
			System.out.println("[PlayerVIP] SQLite ERROR");
		}
		return false;
	}
	
	// PHP Version to check VIPs
	private void CheckVIP_PHP()
	{
		Player[] onlineplayers = getServer().getOnlinePlayers();
		// With nobody online this is -1 and the loop body never runs.
		int maxMember = onlineplayers.length - 1;
		String weburl = this.getConfig().getString("WebUrl");
		// check every online VIP
		for(int count = 0; count <= maxMember; count++)
		{
		
			// Only online players currently in the VIP group (all online players when no permission
			// plug-in is there) are checked. An offline VIP is demoted at the first check after rejoining.
			if(permission == null || permission.playerInGroup(onlineplayers[count], VIPgrp))
			{
				String playername = onlineplayers[count].getName();
				try
				{
					// One HTTP request is made per online VIP on every run of the timer.
					URL checkserv = new URL(weburl + "include/expire.php?player=" + URLEncoder.encode(playername, "UTF-8"));
					URLConnection conn = checkserv.openConnection();
					InputStreamReader inputstream = new InputStreamReader(conn.getInputStream());
					BufferedReader output = new BufferedReader(inputstream);
					String line = null;
					while((line = output.readLine()) != null)
					{
						System.out.println("CheckVIP: "+line);
				 	
						// setGroup takes the new group first, so this adds the member group and
						// removes the VIP group.
						if (line.equals("VIP abgelaufen"))
						{
							if(useVault)
							{
								setGroup(onlineplayers[count], MEMBERgrp, VIPgrp);
							}
							else
							{
								Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", MEMBERgrp));
							}
							// The web endpoint keeps its own record, so nothing is deleted locally
							// here.
							onlineplayers[count].sendMessage("Your VIP expired.");
						}
						 
					}
					// Close all connection
					output.close();
					inputstream.close();
				}
				catch(IOException e)
				{
					// A failed request only skips this player; the loop goes on with the next one.
					System.out.println("Cant connect to Webserver!");
				}
			}
		}
	}
	
	// MySQL Version to check VIPs
	private void CheckVIP_MYSQL()
	{
		Player[] onlineplayers = getServer().getOnlinePlayers();
		int maxMember = onlineplayers.length - 1;
		// The current time is taken once, so every player in this run is compared with the same
		// instant.
		long timestamp = System.currentTimeMillis() / 1000;
		for(int count = 0; count <= maxMember; count++)
		{
			if(permission == null || permission.playerInGroup(onlineplayers[count], VIPgrp))
			{
				String playername = onlineplayers[count].getName();
				try
				{
					// Expire is stored as text, so Expire+0 forces a numeric sort; as strings 999
					// would sort above 1000, but numerically 1000 comes first and the first row is
					// the latest expiry.
					ResultSet res1 = mysql.query("SELECT * FROM VIP WHERE Player='" + playername + "' ORDER BY Expire+0 DESC");
					if(res1 != null && res1.next())
					{
						long expire = res1.getLong("Expire");
						// The comparison is strict, so a VIP whose expiry equals the current
						// second stays VIP until the next run.
						if(expire < timestamp)
						{
							// The latest grant has expired, so every VIP row of this player is removed.
							mysql.query("DELETE FROM VIP WHERE Player='" + playername + "'");
							if(useVault)
							{
								setGroup(onlineplayers[count], MEMBERgrp, VIPgrp);
							}
							else
							{
								Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", MEMBERgrp));
							}
							onlineplayers[count].sendMessage("Your VIP expired.");
						}
						// The result set is closed only when a row was read.
						res1.close();
					}
				}
				catch(SQLException e)
				{
					System.out.println("[PlayerVIP] MySQL ERROR");
				}
			}
		}
	}
	
	// SQLite Verson to check VIPs
	private void CheckVIP_SQLITE()
	{
		Player[] onlineplayers = getServer().getOnlinePlayers();
		int maxMember = onlineplayers.length - 1;
		long timestamp = System.currentTimeMillis() / 1000;
		for(int count = 0; count <= maxMember; count++)
		{
			if(permission == null || permission.playerInGroup(onlineplayers[count], VIPgrp))
			{
				String playername = onlineplayers[count].getName();
				try
				{
					// Same logic as CheckVIP_MYSQL; SQLite also turns the text Expire into a
					// number for the +0 sort.
					ResultSet res1 = sqlite.query("SELECT * FROM VIP WHERE Player='" + playername + "' ORDER BY Expire+0 DESC");
					if(res1 != null && res1.next())
					{
						long expire = res1.getLong("Expire");
						if(expire < timestamp)
						{
							sqlite.query("DELETE FROM VIP WHERE Player='" + playername + "'");
							if(useVault)
							{
								setGroup(onlineplayers[count], MEMBERgrp, VIPgrp);
							}
							else
							{
								Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), VaultCommand.replace("{PLAYER}", playername).replace("{GROUP}", MEMBERgrp));
							}
							onlineplayers[count].sendMessage("Your VIP expired.");
						}
						res1.close();
					}
				}
				catch(SQLException e)
				{
					System.out.println("[PlayerVIP] SQLite ERROR");
				}
			}
		}
	}
	
	// connect to Database
	private void mySQLConnection()
	{
		// check if plugin connect to MySQL
		useMySQL = getConfig().getBoolean("MySQL.use", false);
		// All MySQL values are read even when MySQL is off, but are only used when useMySQL is
		// true.
		MYSQLhost = getConfig().getString("MySQL.Host", "");
		MYSQLusername = getConfig().getString("MySQL.Username", "");
		MYSQLpassword = getConfig().getString("MySQL.Password", "");
		MYSQLdatabase = getConfig().getString("MySQL.Database", "");
		MYSQLport = getConfig().getInt("MySQL.Port", 3306);
		// check if MySQL is active
		if(useMySQL)
		{
			// connect to database
			System.out.println("[PlayerVIP] Connect to Database...");
			// The string argument is the prefix the wrapper puts on its log lines.
			mysql = new MySQL(log, "[PlayerVIP]", MYSQLhost, MYSQLport, MYSQLdatabase, MYSQLusername, MYSQLpassword);
			mysql.open();
			if(mysql.isConnected()) {
				// Each table is created only when isTable reports it missing, and IF NOT EXISTS
				// keeps the statement harmless if it already exists.
				if (!mysql.isTable("gencode"))
				{
					try
					{
						mysql.query("CREATE TABLE IF NOT EXISTS gencode(id INT(10) NOT NULL auto_increment,code VARCHAR(20) NOT NULL,duration VARCHAR(50) NOT NULL,PRIMARY KEY(id))");
						System.out.println("[PlayerVIP] Table gencode created successfully");
					}
					catch (SQLException e)
					{
						e.printStackTrace();
					}
				}
				if (!mysql.isTable("VIP"))
				{
					try
					{
						mysql.query("CREATE TABLE IF NOT EXISTS VIP(id INT(5) NOT NULL auto_increment,Player VARCHAR(50) NOT NULL,Expire VARCHAR(50) NOT NULL,Code VARCHAR(25) NOT NULL,PRIMARY KEY(id))");
						System.out.println("[PlayerVIP] Table VIP created successfully");
					}
					catch (SQLException e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				// useMySQL stays true after a failed connection, so later commands and checks
				// still take the MySQL branch.
				System.out.println("[PlayerVIP] MySQL-Connection failed!");
			}
		}
	}
	
	private void sqliteConnection()
	{
		// check if plugin use sqlite
		useSQLITE = getConfig().getBoolean("SQLite.Enable", false);
		// MySQL takes precedence; with both enabled only MySQL is opened and used.
		if(useMySQL)
		{
			useSQLITE = false;
		}
		if(useSQLITE)
		{
			System.out.println("[PlayerVIP] Connecting to SQLite-Database...");
			// The database is named VIPData and lives in the plugin's data folder.
			sqlite = new SQLite(log, "PlayerVIP", getDataFolder().getAbsolutePath(), "VIPData");
			sqlite.open();
			if(sqlite.isConnected())
			{
				try
				{
					// Both tables are created with IF NOT EXISTS on each enable, so existing data
					// is kept.
					sqlite.query("CREATE TABLE IF NOT EXISTS gencode(id INTEGER PRIMARY KEY AUTOINCREMENT,code VARCHAR(50) NOT NULL,duration VARCHAR(50) NOT NULL);");
					sqlite.query("CREATE TABLE IF NOT EXISTS VIP(id INTEGER PRIMARY KEY AUTOINCREMENT,Player VARCHAR(50) NOT NULL,Expire VARCHAR(50) NOT NULL,Code VARCHAR(25) NOT NULL);");
					log.info("SQLite Database is ready to use");
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// As with MySQL, useSQLITE stays true after a failed connection.
				System.out.println("[PlayerVIP] SQLite-Connection failed!");
			}
		}		
	}
	
	/**
	 * Shared reply for every subcommand that fails its permission check.
	 */
	public void NoPermission(Player player)
    {
        player.sendMessage(ChatColor.RED + "You do not have permission!");
    }
	
	// function set permission
	private void setGroup(Player p, String newGroup, String oldGroup)
	{
        // The new group is added before the old one is removed; permission is whatever
        // setupPermissions found and stays null when no provider is registered.
        permission.playerAddGroup(p, newGroup);
        permission.playerRemoveGroup(p, oldGroup);
    }
	
	// check if Vault is there
	private boolean setupPermissions()
    {
        // Looks up the Permission service registered with the server's services manager, which
        // Vault provides when it and a permission plugin are present.
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        // onEnable ignores this result; callers instead test permission for null where it matters.
        return (permission != null);
    }
}
