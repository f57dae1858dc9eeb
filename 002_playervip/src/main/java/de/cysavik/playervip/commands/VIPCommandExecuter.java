package de.cysavik.playervip.commands;

import de.cysavik.playervip.PlayerVIPConfiguration;
import de.cysavik.playervip.PlayerVIPMain;
import de.cysavik.playervip.types.VIPPermission;

import lib.lordsill.util.UtilManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * This handle all VIP commands and redirect them to the correct usage of PlayerCommands and ConsoleCommands
 */
public class VIPCommandExecuter implements CommandExecutor {
	
	private final PlayerVIPMain vip;
	private PlayerCommands pc;
	private ConsoleCommands cc;
	
	/**
	 * Initializer for VIP Command Executer
	 * @param vip instance of Main class
	 */
	public VIPCommandExecuter(PlayerVIPMain vip) {
		this.vip = vip;
	}
	
	/**
	 * This is the start point for a vip command.<br>
	 * If the command is not for this plugin -> return.<br>
	 * Remove the first entry from the command and let PlayerCommands/ConsoleCommands handle the rest of the command
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String cmdlabel, String[] args) {
		// Any exception from a subcommand ends here. The stack trace is printed, and if the error
		// logger is enabled it is also written to file and uploaded.
		try {
			boolean isPlayer = (sender instanceof Player);
			String subcommand;
			String[] subargs;
			
			// /vip
			if(cmd.getName().equalsIgnoreCase("vip")) {
				
				// Get all arguments
				if(args.length > 0) {
					
					// read sub command
					subcommand = args[0];
					
					// read sub command arguments
					subargs = new String[(args.length - 1)];
					// This drops the subcommand from the arguments. For example, "/vip status
					// Steve" gives subcommand "status" and subargs ["Steve"].
					for(int i=1; i<args.length; i++)
						subargs[i-1] = args[i];
					
					// Prepare class
					if(isPlayer) pc = new PlayerCommands((Player)sender, subargs);
					cc = new ConsoleCommands(subargs);
					
					if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger)
						PlayerVIPConfiguration.logger.addActivity("COMMAND: " + (isPlayer?"PLAYER":"CONSOLE") + " - " + subcommand);
					
					// Start with addvip
					if(subcommand.equalsIgnoreCase("addvip")) {
						if(isPlayer) pc.addvip();
						else cc.addvip();
					} else if(subcommand.equalsIgnoreCase("buy")) {
						if(isPlayer) pc.buy();
						else cc.buy();
					} else if(subcommand.equalsIgnoreCase("code")) {
						if(isPlayer) pc.code();
						else cc.code();
					} else if(subcommand.equalsIgnoreCase("command") || subcommand.equalsIgnoreCase("commands")) {
						if(isPlayer) pc.commands();
						else cc.commands();
					} else if(subcommand.equalsIgnoreCase("features")) {
						if(isPlayer) pc.features();
						else cc.features();
					} else if(subcommand.equalsIgnoreCase("generate")) {
						if(isPlayer) pc.generate();
						else cc.generate();
					} else if(subcommand.equalsIgnoreCase("import")) {
						if(isPlayer) pc.importFile();
						else cc.importFile();
					} else if(subcommand.equalsIgnoreCase("info")) {
						if(isPlayer) pc.info();
						else cc.info();
					} else if(subcommand.equalsIgnoreCase("list")) {
						if(isPlayer) pc.list();
						else cc.list();
					} else if(subcommand.equalsIgnoreCase("purge")) {
						if(isPlayer) pc.purge();
						else cc.purge();
					} else if(subcommand.equalsIgnoreCase("reconnect")) {
						if(isPlayer) pc.reconnect();
						else cc.reconnect();
					} else if(subcommand.equalsIgnoreCase("reload")) {
						if(isPlayer) pc.reload();
						else cc.reload();
					} else if(subcommand.equalsIgnoreCase("setvip")) {
						if(isPlayer) pc.setvip();
						else cc.setvip();
					} else if(subcommand.equalsIgnoreCase("status")) {
						if(isPlayer) pc.status();
						else cc.status();
					} else if(subcommand.equalsIgnoreCase("sync")) {
						if(isPlayer) pc.sync();
						else cc.sync();
					} else if(subcommand.equalsIgnoreCase("update")) {
						if(isPlayer) pc.update();
						else cc.update();
					} else if(subcommand.equalsIgnoreCase("upgrade")) {
						if(isPlayer) pc.upgrade();
						else cc.upgrade();
					} else if(subcommand.equalsIgnoreCase("version")) {
						if(isPlayer) pc.version();
						else cc.version();
					} else {
						if(isPlayer) pc.commands();
						else cc.commands();
					}
				} else {
					// With no arguments, the empty args array is passed on and the command list is
					// shown.
					if(isPlayer) new PlayerCommands((Player) sender, args).commands();
					else new ConsoleCommands(args).commands();
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
			if(PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
				PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
				PlayerVIPConfiguration.logger.writeToFile();
				PlayerVIPConfiguration.logger.uploadErrorReport();
			}
		}
		// This always returns true, even after an exception, so Bukkit never prints the plugin.yml
		// usage text.
		return true;
	}
	
	/**
	 * Send the user a message about the correct usage of the command.
	 * @param usage usage of the problem command
	 */
	protected static void correctUsage(String usage) {
		// The console version strips color codes. The player version converts color names into
		// chat colors instead.
		PlayerVIPMain.log(PlayerVIPConfiguration.prefix + ChatColor.stripColor(PlayerVIPConfiguration.stringManager.readColor("CORRECT_USAGE", '&')).replace("<usage>", usage));
	}
	
	/**
	 * Send the player a message about the correct usage of the command.
	 * @param player the player
	 * @param usage the usage of the problem command
	 */
	protected static void correctUsage(Player player, String usage) {
		player.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("CORRECT_USAGE", '&').replace("<usage>", usage)));
	}
	
	/**
	 * Send a message to the player that he have no permission
	 * @param player the player
	 */
	protected static void NoPermission(Player player){
		player.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("NO_PERMISSION", '&')));
	}

	/**
	 * Check if the player has the permission
	 * @param player the player
	 * @param perm the Permission
	 * @return true when he have permission
	 */
	public static boolean hasPermission(Player player, VIPPermission perm) {
		// The check uses the node string held by the enum constant, for example "vip.update".
		return player.hasPermission(perm.getPermissionString());
	}
	
}
