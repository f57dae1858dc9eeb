/*
 * Runs the in-game /vip subcommands for one player. Each instance holds the sending player and the
 * argument array it was given. Each command method reads those arguments, checks a VIPPermission
 * through VIPCommandExecuter where the command needs one, and replies in chat with texts read from
 * PlayerVIPConfiguration.stringManager. Grants, key storage, purges, syncs and reconnects go to
 * static PlayerVIPManager calls. The code lookup, status, import and upgrade commands build SQL
 * strings themselves and pass them to PlayerVIPConfiguration.db.query. Apart from the two final
 * fields, all state used here is static configuration in PlayerVIPConfiguration, so a reload
 * changes what every later command sees.
 */
package de.cysavik.playervip.commands;

import de.cysavik.playervip.PlayerVIPConfiguration;
import de.cysavik.playervip.PlayerVIPMain;
import de.cysavik.playervip.PlayerVIPManager;
import de.cysavik.playervip.types.VIPGroup;
import de.cysavik.playervip.types.VIPPermission;
import de.cysavik.playervip.types.VIPSetType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lib.lordsill.time.TimeMgr;
import lib.lordsill.util.UUIDManager;
import lib.lordsill.util.UtilManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * The Class PlayerCommands. Class contains all functions for commands when
 * player sends them as bukkit command.
 *
 */
public class PlayerCommands {

	// *********************************************************************************************************
	//
	// FIELDS AND CONSTRUCTOR
	//
	// *********************************************************************************************************

	/** The player which sends the command */
	private final Player exec;
	/** Start arguments from bukkit */
	private final String[] args;

	/**
	 * Creates a new PlayerCommands handler.
	 *
	 * @param exec
	 *            Player which send the command
	 * @param arguments
	 *            Arguments from bukkit
	 */
	protected PlayerCommands(final Player exec, final String[] arguments) {
		// The two fields are the only instance state; every command method reads the sender and
		// arguments from here and keeps nothing else between calls.
		this.exec = exec;
		this.args = arguments;
	}

	// *********************************************************************************************************
	//
	// COMMAND: INFO
	//
	// *********************************************************************************************************

	/**
	 * Print VIP information.
	 */
	protected void info() {
		// The activity is recorded only while the error logger feature flag is on, so the logger
		// object is not touched when that feature is disabled.
		if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
			PlayerVIPConfiguration.logger.addActivity("PCOMMAND: INFO");
		}

		// Page defaults to 1; a non-numeric first argument also falls back to 1 instead of
		// replying with an error.
		int page = 1;
		final List<String> list = PlayerVIPConfiguration.stringManager.readList("VIP_INFO");
		// Declared as double so that list.size() / maxEntriesPerPage is floating-point division;
		// with ints, 15 / 7 would give 2 and Math.ceil could never round up to 3.
		final double maxEntriesPerPage = 7;

		if (this.args.length >= 1) {
			try {
				page = Integer.parseInt(this.args[0]);
			} catch (NumberFormatException e) {
				page = 1;
			}
		}

		// Example: 15 entries give ceil(15 / 7.0) = ceil(2.14) = 3 pages. An empty list gives 0
		// pages.
		final int maxpage = (int) Math.ceil(list.size() / maxEntriesPerPage);

		// The upper clamp must run before the lower one. With an empty list (maxpage 0), page
		// first drops to 0 and is then raised back to 1, which keeps startEntry at 0 rather than
		// -7.
		if (page > maxpage) {
			page = maxpage;
		}
		if (page < 1) {
			page = 1;
		}

		// For page 3 of 15 entries, startEntry = 2 * 7 = 14 and stopEntry = 3 * 7 - 1 = 20. The
		// next check trims stopEntry to the last index 14, so one line is shown.
		final int startEntry = (int) ((page - 1) * maxEntriesPerPage);
		int stopEntry = (int) ((page * maxEntriesPerPage) - 1);

		// With an empty list, stopEntry becomes -1, the loop below never runs, and the header
		// reads (1/0).
		if (stopEntry >= list.size()) {
			stopEntry = list.size() - 1;
		}

		this.exec.sendMessage(PlayerVIPConfiguration.prefix + ChatColor.RED + "### VIP INFO (" + page + "/" + maxpage + ") ###");

		// The list entries hold color names, which are turned into chat colors only when sent.
		for (int i = startEntry; i <= stopEntry; i++) {
			this.exec.sendMessage(UtilManager.convertColornameToChatColor(list.get(i)));
		}

		this.exec.sendMessage(PlayerVIPConfiguration.prefix + ChatColor.RED + "###############");
	}

	// *********************************************************************************************************
	//
	// COMMAND: FEATURES
	//
	// *********************************************************************************************************

	/**
	 * Print all VIP features.
	 */
	protected void features() {
		// Uses the same seven-per-page paging as info, applied to the VIP_FEATURES list; no
		// permission is checked.
		if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
			PlayerVIPConfiguration.logger.addActivity("PCOMMAND: FEATURES");
		}

		int page = 1;
		final List<String> list = PlayerVIPConfiguration.stringManager.readList("VIP_FEATURES");
		final double maxEntriesPerPage = 7;

		if (this.args.length >= 1) {
			try {
				page = Integer.parseInt(this.args[0]);
			} catch (NumberFormatException e) {
				page = 1;
			}
		}

		// Example: 8 feature lines give ceil(8 / 7.0) = 2 pages, and page 2 shows index 7 only.
		final int maxpage = (int) Math.ceil(list.size() / maxEntriesPerPage);
		if (page > maxpage) {
			page = maxpage;
		}
		if (page < 1) {
			page = 1;
		}

		final int startEntry = (int) ((page - 1) * maxEntriesPerPage);
		int stopEntry = (int) ((page * maxEntriesPerPage) - 1);
		// A page number larger than maxpage was already lowered, so only the last page can be
		// partly filled and need this trim.
		if (stopEntry >= list.size()) {
			stopEntry = list.size() - 1;
		}

		this.exec.sendMessage(PlayerVIPConfiguration.prefix + ChatColor.RED + "### VIP FEATURES (" + page + "/" + maxpage + ") ###");
		for (int i = startEntry; i <= stopEntry; i++) {
			this.exec.sendMessage(UtilManager.convertColornameToChatColor(list.get(i)));
		}
		this.exec.sendMessage(PlayerVIPConfiguration.prefix + ChatColor.RED + "###############");
	}

	// *********************************************************************************************************
	//
	// COMMAND: RELOAD
	//
	// *********************************************************************************************************

	/**
	 * Reload.
	 */
	protected void reload() {
		// Without the RELOAD permission, only the no-permission reply is sent and nothing is
		// closed or re-read.
		if (VIPCommandExecuter.hasPermission(this.exec, VIPPermission.RELOAD)) {

			if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
				PlayerVIPConfiguration.logger.addActivity("PCOMMAND: RELOAD");
			}

			// The order matters. The connection is closed first, then the plugin's config file is
			// reloaded from disk and parsed into the static fields, and only then does loadLibrary
			// run, so it works on the newly read settings.
			PlayerVIPManager.closeDatabaseConnection();
			PlayerVIPMain.getInstance().reloadConfig();
			PlayerVIPConfiguration.readConfiguration();
			PlayerVIPConfiguration.loadLibrary();
			this.exec.sendMessage(UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("RELOAD", '&')));
		} else {
			VIPCommandExecuter.NoPermission(this.exec);
		}
	}

	// *********************************************************************************************************
	//
	// COMMAND: CODE
	//
	// *********************************************************************************************************

	/**
	 * Sets the new VIP status if player sets a valid code.
	 */
	protected void code() {
		// No permission is checked, so any player may redeem a code. With no argument, only the
		// usage text is shown.
		if (this.args.length == 0) {
			VIPCommandExecuter.correctUsage(this.exec, "/vip code <CODE>");
			return;
		}

		// An argument that contains any of these words, in any letter case, ends the command
		// silently with no reply to the player.
		if (this.args[0].toLowerCase().contains("database")) {
			return;
		}
		if (this.args[0].toLowerCase().contains("insert")) {
			return;
		}
		if (this.args[0].toLowerCase().contains("update")) {
			return;
		}
		if (this.args[0].toLowerCase().contains("delete")) {
			return;
		}
		if (this.args[0].toLowerCase().contains("select")) {
			return;
		}
		if (this.args[0].toLowerCase().contains("drop")) {
			return;
		}
		// the code is placed inside a quoted SQL literal, so quotes and backslashes are rejected
		if (this.args[0].contains("'") || this.args[0].contains("\\")) {
			return;
		}

		try {
			if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
				PlayerVIPConfiguration.logger.addActivity("PCOMMAND: CODE - ARGS: " + this.args[0]);
			}
			// Only the first matching row is read. When no row matches, the player receives
			// INVALID_CODE and nothing else changes.
			final ResultSet result = PlayerVIPConfiguration.db.query("SELECT * FROM PlayerVIP_Codes WHERE Code='" + this.args[0] + "';");

			if (result.next()) {
				// A row whose setType equals the SET type id replaces the player's status and
				// first passes through executeCheatProtection with the player's name. Every other
				// setType value is handled as ADD and skips that step.
				if (result.getInt("setType") == VIPSetType.SET.getTypeID()) {
					PlayerVIPMain.executeCheatProtection(this.exec.getName(), result.getString("Group"));
					// This branch passes the UUID as a string to setVIP, while the ADD branch
					// passes the UUID object. Duration is handed on exactly as stored, and
					// generate stores it already in seconds.
					PlayerVIPManager.setVIP(this.exec.getUniqueId().toString(), result.getString("Group"), result.getInt("Duration"), result.getString("Code"), VIPSetType.SET);
					this.exec.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(
						PlayerVIPConfiguration.stringManager.readColor("GETVIP", '&').replace("<group>", result.getString("Group"))));
					// The code is handed to deleteKey only after setVIP and the chat reply, in
					// both branches.
					PlayerVIPManager.deleteKey(result.getString("Code"));
				} else {
					PlayerVIPManager.setVIP(this.exec.getUniqueId(), result.getString("Group"), result.getInt("Duration"), result.getString("Code"), VIPSetType.ADD);
					this.exec.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(
						PlayerVIPConfiguration.stringManager.readColor("GETVIP", '&').replace("<group>", result.getString("Group"))));
					PlayerVIPManager.deleteKey(result.getString("Code"));
				}
			} else {
				this.exec.sendMessage(PlayerVIPConfiguration.prefix
					+ UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("INVALID_CODE", '&')));
			}
		} catch (final SQLException e) {
			// Each SQL failure is printed to the console. With the logger enabled, the stack trace
			// plus version and build number are recorded, written to file and passed to
			// uploadErrorReport. The same handling appears in status, importFile and upgrade.
			e.printStackTrace();
			if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
				PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
				PlayerVIPConfiguration.logger.addActivity("Version: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #"
					+ UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
				PlayerVIPConfiguration.logger.writeToFile();
				PlayerVIPConfiguration.logger.uploadErrorReport();
			}
		}
	}

	// *********************************************************************************************************
	//
	// COMMAND: GENERATE
	//
	// *********************************************************************************************************

	/**
	 * Generate new keys and print them into chat.
	 */
	protected void generate() {
		// Needs the GENERATE permission and at least three arguments: group, days, and add or set.
		// An optional fourth argument gives how many keys to create.
		if (VIPCommandExecuter.hasPermission(this.exec, VIPPermission.GENERATE)) {
			if (this.args.length >= 3) {

				try {
					if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
						PlayerVIPConfiguration.logger.addActivity("PCOMMAND: GENERATE - ARGS: " + this.args[0] + ";" + this.args[1] + ";" + this.args[2]);
					}

					// The typed group name is passed through getCaseSensitiveGroup before storing;
					// no check is made here that it matches a configured group.
					final String groupname = PlayerVIPMain.getCaseSensitiveGroup(this.args[0]);
					// A non-numeric day count jumps to the NumberFormatException handler, which
					// replies NO_NUMBER before any key is saved.
					int time = Integer.parseInt(this.args[1]);
					// Days become seconds: 30 days give 30 * 86400 = 2,592,000. The product is an
					// int, so it stays in range only up to 24855 days.
					time = time * 86400;
					final String type = this.args[2].toLowerCase();

					// The type was lower-cased, so ADD, Set and similar spellings are accepted.
					// Any other word gets the usage text and creates no key.
					if (type.equals("add") || type.equals("set")) {
						int amount = 1;

						if (this.args.length >= 4) {
							// A non-numeric fourth argument also ends in NO_NUMBER. An amount of 0
							// or less makes the loop create no keys and send nothing.
							amount = Integer.parseInt(this.args[3]);
						}

						for (int i = 0; i < amount; i++) {
							// Keys are made from the configured CodeFormat and saved one at a time
							// inside the loop, each with the same group, seconds and set type.
							// Each one is echoed to the sender on its own line.
							final String code = PlayerVIPManager.generateKey(PlayerVIPConfiguration.CodeFormat);
							PlayerVIPManager.saveKey(code, groupname, time, type.equals("set") ? VIPSetType.SET : VIPSetType.ADD);
							this.exec.sendMessage(PlayerVIPConfiguration.prefix + code);
						}
					} else {
						VIPCommandExecuter.correctUsage(this.exec, "/vip generate <Groupname> <Time> (add|set) [Number]");
					}
				} catch (final NumberFormatException e) {
					this.exec.sendMessage(
						PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("NO_NUMBER", '&')));
				}
			} else {
				VIPCommandExecuter.correctUsage(this.exec, "/vip generate <Groupname> <Time> (add|set) [Number]");
			}

		} else {
			VIPCommandExecuter.NoPermission(this.exec);
		}
	}

	// *********************************************************************************************************
	//
	// COMMAND: SETVIP
	//
	// *********************************************************************************************************

	/**
	 * Sets VIP status of an player.
	 */
	protected void setvip() {
		// Needs the SETVIP permission and exactly three arguments: player name, group and days.
		if (VIPCommandExecuter.hasPermission(this.exec, VIPPermission.SETVIP)) {
			if (this.args.length == 3) {
				try {
					if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
						PlayerVIPConfiguration.logger.addActivity("PCOMMAND: SETVIP - ARGS: " + this.args[0] + ";" + this.args[1] + ";" + this.args[2]);
					}

					// A null UUID from the name lookup leads to PLAYER_NOT_FOUND, and no grant is
					// made.
					final String uuid = UUIDManager.getUUIDByPlayername(this.args[0]);

					if (uuid != null) {

						// Bukkit.getPlayer returns null when the target is not online. The grant
						// still happens, and only the target's own notice is skipped.
						final Player targetPlayer = Bukkit.getPlayer(UUID.fromString(uuid));
						final String groupname = PlayerVIPMain.getCaseSensitiveGroup(this.args[1]);
						// Parsed as a long: 7 days give 7 * 86400 = 604,800 seconds. A non-numeric
						// value ends in NO_NUMBER before any change is made.
						long time = Long.parseLong(this.args[2]);
						time = time * 86400;
						// The order is executeCheatProtection (with the typed name and resolved
						// group), then setVIP as SET with the literal code SETBYADMIN, then
						// rewardPlayer for the same UUID and group.
						PlayerVIPMain.executeCheatProtection(this.args[0], groupname);
						PlayerVIPManager.setVIP(uuid, groupname, time, "SETBYADMIN", VIPSetType.SET);
						PlayerVIPManager.rewardPlayer(uuid, groupname);
						// The sender's reply fills <player> with the name exactly as typed, not
						// the name stored for the UUID.
						this.exec.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(
							PlayerVIPConfiguration.stringManager.readColor("SETVIP", '&').replace("<player>", this.args[0]).replace("<group>", groupname)));

						if (targetPlayer != null) {
							targetPlayer.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(
								PlayerVIPConfiguration.stringManager.readColor("GETVIP", '&').replace("<player>", this.args[0]).replace("<group>", groupname)));
						}

					} else {
						this.exec.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(
							PlayerVIPConfiguration.stringManager.readColor("PLAYER_NOT_FOUND", '&').replace("<player>", this.args[0])));
					}
				} catch (final NumberFormatException e) {
					this.exec.sendMessage(
						PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("NO_NUMBER", '&')));
				}

			} else {
				VIPCommandExecuter.correctUsage(this.exec, "/vip setvip <Player> <Group> <Time>");
			}
		} else {
			VIPCommandExecuter.NoPermission(this.exec);
		}
	}

	// *********************************************************************************************************
	//
	// COMMAND: ADDVIP
	//
	// *********************************************************************************************************

	/**
	 * Adds VIP status of an player.
	 */
	protected void addvip() {
		// Follows the same argument rules, lookup and replies as setvip. The grant is stored as
		// ADD with the code ADDBYADMIN, and executeCheatProtection is not called.
		if (VIPCommandExecuter.hasPermission(this.exec, VIPPermission.ADDVIP)) {
			if (this.args.length == 3) {
				try {
					if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
						PlayerVIPConfiguration.logger.addActivity("PCOMMAND: ADDVIP - ARGS: " + this.args[0] + ";" + this.args[1] + ";" + this.args[2]);
					}

					final String uuid = UUIDManager.getUUIDByPlayername(this.args[0]);

					if (uuid != null) {

						final Player targetPlayer = Bukkit.getPlayer(UUID.fromString(uuid));
						final String groupname = PlayerVIPMain.getCaseSensitiveGroup(this.args[1]);
						long time = Long.parseLong(this.args[2]);
						time = time * 86400;
						// setVIP runs before rewardPlayer, the same order as in setvip.
						PlayerVIPManager.setVIP(uuid, groupname, time, "ADDBYADMIN", VIPSetType.ADD);
						PlayerVIPManager.rewardPlayer(uuid, groupname);
						// The sender's confirmation reuses the SETVIP text, so set and add give
						// the same reply.
						this.exec.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(
							PlayerVIPConfiguration.stringManager.readColor("SETVIP", '&').replace("<player>", this.args[0]).replace("<group>", groupname)));

						if (targetPlayer != null) {
							targetPlayer.sendMessage(PlayerVIPConfiguration.prefix + PlayerVIPConfiguration.stringManager.readColor("GETVIP", '&')
								.replace("<player>", this.args[0]).replace("<group>", groupname));
						}

					} else {
						this.exec.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(
							PlayerVIPConfiguration.stringManager.readColor("PLAYER_NOT_FOUND", '&').replace("<player>", this.args[0])));
					}

				} catch (final NumberFormatException e) {
					this.exec.sendMessage(
						PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("NO_NUMBER", '&')));
				}

			} else {
				VIPCommandExecuter.correctUsage(this.exec, "/vip addvip <Player> <Group> <Time>");
			}
		} else {
			VIPCommandExecuter.NoPermission(this.exec);
		}
	}

	// *********************************************************************************************************
	//
	// COMMAND: STATUS
	//
	// *********************************************************************************************************

	/**
	 * Prints status of a player. Status contains group information.
	 */
	protected void status() {
		// Without arguments, the sender's own groups are shown under STATUS_ME. With a name, that
		// player's groups are shown under STATUS_OTHER, so the two uses need different
		// permissions.
		if (this.args.length == 0) {
			if (VIPCommandExecuter.hasPermission(this.exec, VIPPermission.STATUS_ME)) {
				if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
					PlayerVIPConfiguration.logger.addActivity("PCOMMAND: STATUS");
				}
				// An empty group list gives the NOVIP reply and runs no Expire query.
				final List<String> groups = PlayerVIPManager.getVIPGroups(this.exec.getUniqueId());

				if (groups.isEmpty()) {
					this.exec.sendMessage(PlayerVIPConfiguration.prefix
						+ UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("NOVIP", '&').replace("<player>", this.exec.getName())));
				} else {
					try {
						this.exec.sendMessage(PlayerVIPConfiguration.prefix + ChatColor.GREEN + "### STATUS ###");

						// One Expire query runs per group. A group with no matching row is left
						// out of the output without notice.
						for (final String group : groups) {
							final ResultSet result = PlayerVIPConfiguration.db
								.query("SELECT Expire FROM PlayerVIP WHERE Player='" + this.exec.getUniqueId().toString() + "' AND `Group`='" + group + "';");

							if (result.next()) {
								// Expire is compared with System.currentTimeMillis, so it holds
								// epoch milliseconds, and dividing by 1000 gives seconds. Example:
								// an expiry 90,000 ms ahead gives 90 seconds. An entry already
								// past its expiry gives a negative value.
								final String outputTime = TimeMgr.getTimeString((result.getLong("Expire") - System.currentTimeMillis()) / 1000);
								this.exec.sendMessage(ChatColor.RED + "Group: " + group);
								this.exec.sendMessage(ChatColor.RED + "Expire: " + outputTime);
							}

						}
						this.exec.sendMessage(PlayerVIPConfiguration.prefix + ChatColor.GREEN + "#######");

					} catch (final SQLException e) {
						e.printStackTrace();
						if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
							PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
							PlayerVIPConfiguration.logger.addActivity(
								"Version: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #"
									+ UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
							PlayerVIPConfiguration.logger.writeToFile();
							PlayerVIPConfiguration.logger.uploadErrorReport();
						}
					}
				}
			} else {
				VIPCommandExecuter.NoPermission(this.exec);
			}
		} else if (VIPCommandExecuter.hasPermission(this.exec, VIPPermission.STATUS_OTHER)) {

			if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
				PlayerVIPConfiguration.logger.addActivity("PCOMMAND: STATUS - ARGS: " + this.args[0]);
			}

			// The named player is resolved to a UUID string first. Unknown names get
			// PLAYER_NOT_FOUND, and any arguments after the first are ignored.
			final String uuid = UUIDManager.getUUIDByPlayername(this.args[0]);

			if (uuid != null) {
				// Here getVIPGroups receives the UUID string, while the self branch passes the
				// UUID object.
				final List<String> groups = PlayerVIPManager.getVIPGroups(uuid);

				if (groups.isEmpty()) {
					this.exec.sendMessage(PlayerVIPConfiguration.prefix
						+ UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("NOVIP", '&').replace("<player>", this.args[0])));
				} else {
					try {
						this.exec.sendMessage(PlayerVIPConfiguration.prefix + ChatColor.GREEN + "### STATUS ###");

						for (final String group : groups) {
							// This query is built the same way as in the self branch, but with the
							// resolved UUID string in place of the sender's.
							final ResultSet result = PlayerVIPConfiguration.db
								.query("SELECT Expire FROM PlayerVIP WHERE Player='" + uuid + "' AND `Group`='" + group + "';");

							if (result.next()) {
								final String outputTime = TimeMgr.getTimeString((result.getLong("Expire") - System.currentTimeMillis()) / 1000);
								this.exec.sendMessage(ChatColor.RED + "Group: " + group);
								this.exec.sendMessage(ChatColor.RED + "Expire: " + outputTime);
							}
						}
						this.exec.sendMessage(PlayerVIPConfiguration.prefix + ChatColor.GREEN + "#######");

					} catch (final SQLException e) {
						e.printStackTrace();
						if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
							PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
							PlayerVIPConfiguration.logger.addActivity(
								"Version: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #"
									+ UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
							PlayerVIPConfiguration.logger.writeToFile();
							PlayerVIPConfiguration.logger.uploadErrorReport();
						}
					}
				}
			} else {
				this.exec.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(
					PlayerVIPConfiguration.stringManager.readColor("PLAYER_NOT_FOUND", '&').replace("<player>", this.args[0])));
			}

		} else {
			VIPCommandExecuter.NoPermission(this.exec);
		}
	}

	// *********************************************************************************************************
	//
	// COMMAND: BUY
	//
	// *********************************************************************************************************

	/**
	 * Set VIP status of the player if he has enough points/money.
	 */
	protected void buy() {
		// Checks run in order: BUY permission, economy feature enabled, then exactly two arguments
		// (group and days). Each failed check sends its own reply and stops.
		if (VIPCommandExecuter.hasPermission(this.exec, VIPPermission.BUY)) {
			if (PlayerVIPConfiguration.EnableFeatures_Economy) {
				if (this.args.length == 2) {
					try {
						final String groupname = PlayerVIPMain.getCaseSensitiveGroup(this.args[0]);

						// Days below 1 are rejected with NO_NUMBER before any price is computed.
						// Non-numeric text throws NumberFormatException, which is caught below
						// with the same message.
						if (Integer.parseInt(this.args[1]) < 1) {
							this.exec.sendMessage(PlayerVIPConfiguration.prefix
								+ UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("NO_NUMBER", '&')));
							return;
						}

						// Only groups present in Economy_BuyGroups under the case-corrected name
						// can be bought; any other name gets NOT_BUYABLE.
						if (PlayerVIPConfiguration.Economy_BuyGroups.containsKey(groupname)) {
							final VIPGroup vipgroup = PlayerVIPConfiguration.Economy_BuyGroups.get(groupname);
							// The price scales with the days: 10 days at a group price of 2.5 cost
							// 10 * 2.5 = 25.0.
							final double price = Integer.parseInt(this.args[1]) * vipgroup.getPrice();

							// A NO_TYPE group cannot be bought. The type SET maps to
							// VIPSetType.SET, and every other type string maps to ADD.
							if (!vipgroup.getType().equals("NO_TYPE")) {
								final VIPSetType type = vipgroup.getType().equals("SET") ? VIPSetType.SET : VIPSetType.ADD;

								// Without the permission economy hook flag, the purchase stops
								// with NO_HOOK before any balance is read.
								if (PlayerVIPConfiguration.Hook_UsePermissionEconomyHook) {
									if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
										PlayerVIPConfiguration.logger.addActivity("PCOMMAND: BUY - ARGS: " + this.args[0] + ";" + this.args[1] + " - CONFIG: "
											+ vipgroup.getPrice() + ";" + vipgroup.getType());
									}

									// The balance is checked before money is taken, and the VIP
									// status is set only after removeMoney. The duration is days *
									// 86400 seconds as an int, and the recorded code is BUY.
									if (PlayerVIPConfiguration.hook.hasMoney(this.exec.getName(), price)) {
										PlayerVIPConfiguration.hook.removeMoney(this.exec.getName(), price);
										PlayerVIPManager.setVIP(this.exec.getUniqueId(), groupname, Integer.parseInt(this.args[1]) * 86400, "BUY", type);
										// The price is inserted with the default double-to-string
										// conversion, so 25 shows as 25.0.
										this.exec.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(
											PlayerVIPConfiguration.stringManager.readColor("BUY_GROUP", '&').replace("<group>", groupname).replace("<price>", price + "")));
									} else {
										this.exec.sendMessage(PlayerVIPConfiguration.prefix
											+ UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("NO_MONEY", '&')));
									}
								} else {
									this.exec.sendMessage(PlayerVIPConfiguration.prefix
										+ UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("NO_HOOK", '&')));
								}
							} else {
								this.exec.sendMessage(PlayerVIPConfiguration.prefix
									+ UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("UNKNOWN_TYPE", '&')));
							}
						} else {
							this.exec.sendMessage(PlayerVIPConfiguration.prefix
								+ UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("NOT_BUYABLE", '&')));
						}
					} catch (final NumberFormatException e) {
						this.exec.sendMessage(PlayerVIPConfiguration.prefix
							+ UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("NO_NUMBER", '&')));
					}
				} else {
					VIPCommandExecuter.correctUsage(this.exec, "/vip buy <Group> <Time>");
				}
			} else {
				this.exec.sendMessage(PlayerVIPConfiguration.prefix
					+ UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("FEATURE_DISABLED", '&')));
			}
		} else {
			VIPCommandExecuter.NoPermission(this.exec);
		}
	}

	// *********************************************************************************************************
	//
	// COMMAND: IMPORT
	//
	// *********************************************************************************************************

	/**
	 * Import keys from a file.
	 */
	protected void importFile() {
		// Needs the IMPORT permission and exactly one argument naming a file in plugins/PlayerVIP.
		if (VIPCommandExecuter.hasPermission(this.exec, VIPPermission.IMPORT)) {
			if (this.args.length == 1) {
				if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
					PlayerVIPConfiguration.logger.addActivity("PCOMMAND: IMPORT - ARGS: " + this.args[0]);
				}
				// Every .txt in the argument is removed and a single one is appended, so both
				// codes and codes.txt open plugins/PlayerVIP/codes.txt. The path is relative to
				// the server's working directory.
				final File f = new File("plugins/PlayerVIP", this.args[0].replace(".txt", "") + ".txt");
				if (!f.exists()) {
					this.exec
						.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("NO_FILE", '&')));
				} else {
					String line;
					// try-with-resources closes the reader whether reading finishes or throws.
					try (BufferedReader br = new BufferedReader(new FileReader(f))) {
						int count = 0;

						while ((line = br.readLine()) != null) {
							// Each line must read group:code:duration:setType. A line that does
							// not split into exactly four fields is skipped without notice.
							final String[] splitter = line.split(":");

							if (splitter.length == 4) {
								try {
									final String group = PlayerVIPMain.getCaseSensitiveGroup(splitter[0]);
									final String code = splitter[1];
									// Duration and setType are stored as written in the file, with
									// no day-to-second conversion as in generate. A line whose
									// duration or setType is not a number is skipped by the empty
									// handler below.
									final long duration = Long.parseLong(splitter[2]);
									final int setType = Integer.parseInt(splitter[3]);

									String sql = "INSERT INTO PlayerVIP_Codes(`Code`, Duration, `Group`, setType) VALUES(";
									sql += "'" + code + "', ";
									sql += "" + duration + ", ";
									sql += "'" + group + "', ";
									sql += "" + setType + ");";

									PlayerVIPConfiguration.db.query(sql);
									// count rises only after the insert returns without an
									// SQLException, so FILE_IMPORT reports the stored lines, not
									// the lines read.
									count++;

								} catch (final NumberFormatException e) {
									// do nothing because data format is
									// wrong
								} catch (final SQLException e) {
									// An SQL failure on one line is logged and the loop carries on
									// with the next line.
									e.printStackTrace();
									if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
										PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
										PlayerVIPConfiguration.logger.addActivity(
											"Version: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #"
												+ UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
										PlayerVIPConfiguration.logger.writeToFile();
										PlayerVIPConfiguration.logger.uploadErrorReport();
									}
								}
							}
						}
						// The count is sent once, after the whole file has been read.
						this.exec.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(
							PlayerVIPConfiguration.stringManager.readColor("FILE_IMPORT", '&').replace("<count>", count + "")));

					} catch (final IOException e) {
						// An IOException ends the import. Lines already inserted stay stored, and
						// FILE_IMPORT is not sent.
						e.printStackTrace();
						if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
							PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
							PlayerVIPConfiguration.logger.addActivity(
								"Version: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #"
									+ UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
							PlayerVIPConfiguration.logger.writeToFile();
							PlayerVIPConfiguration.logger.uploadErrorReport();
						}
					}
				}
			} else {
				VIPCommandExecuter.correctUsage(this.exec, "/vip import <File>");
			}
		} else {
			VIPCommandExecuter.NoPermission(this.exec);
		}
	}

	// *********************************************************************************************************
	//
	// COMMAND: UPDATE
	//
	// *********************************************************************************************************

	/**
	 * Checks for a plugin update.
	 */
	protected void update() {
		// Needs the UPDATE permission; the check result is only reported in chat.
		if (VIPCommandExecuter.hasPermission(this.exec, VIPPermission.UPDATE)) {
			if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
				PlayerVIPConfiguration.logger.addActivity("PCOMMAND: UPDATE");
			}
			// When the updater feature is off, UPDATE_NO is sent without calling
			// checkPluginUpdate.
			if (PlayerVIPConfiguration.EnableFeatures_Updater) {
				// The boolean returned by checkPluginUpdate selects the UPDATE_YES or UPDATE_NO
				// text.
				final String message = PlayerVIPConfiguration.stringManager
					.readColor(PlayerVIPMain.getInstance().checkPluginUpdate() ? "UPDATE_YES" : "UPDATE_NO", '&');
				this.exec.sendMessage(PlayerVIPConfiguration.prefix + message);
			} else {
				this.exec.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("UPDATE_NO", '&')));
			}

		} else {
			VIPCommandExecuter.NoPermission(this.exec);
		}
	}

	// *********************************************************************************************************
	//
	// COMMAND: COMMANDS
	//
	// *********************************************************************************************************

	/**
	 * This function simply prints help information to a player.
	 */
	protected void commands() {
		// Shows the help texts of all commands; no permission is required, so every player sees
		// them all.
		if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
			PlayerVIPConfiguration.logger.addActivity("PCOMMAND: COMMAND");
		}

		// The keys are read fresh on each call and kept in alphabetical order. A new command needs
		// its help key added here for it to appear.
		final List<String> commandData = new ArrayList<>();
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_ADDVIP", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_BUY", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_CODE", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_COMMANDS", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_FEATURES", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_GENERATE", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_IMPORT", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_INFO", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_LIST", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_PURGE", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_RECONNECT", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_RELOAD", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_SETVIP", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_STATUS", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_SYNC", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_UPDATE", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_UPGRADE", '&'));
		commandData.add(PlayerVIPConfiguration.stringManager.readColor("CMD_VERSION", '&'));

		int page = 1;
		final double maxEntriesPerPage = 7.0;

		if (this.args.length >= 1) {
			try {
				page = Integer.parseInt(this.args[0]);
			} catch (final NumberFormatException e) {
				page = 1;
			}
		}

		// 18 entries at 7 per page give ceil(18 / 7.0) = ceil(2.57) = 3 pages, holding indexes
		// 0-6, 7-13 and 14-17.
		final int maxpage = (int) Math.ceil(commandData.size() / maxEntriesPerPage);

		if (page > maxpage) {
			page = maxpage;
		}
		if (page < 1) {
			page = 1;
		}

		final int startEntry = (int) ((page - 1) * maxEntriesPerPage);
		int stopEntry = (int) ((page * maxEntriesPerPage) - 1);

		// On page 3, stopEntry is computed as 20 and trimmed to 17.
		if (stopEntry >= commandData.size()) {
			stopEntry = commandData.size() - 1;
		}

		this.exec.sendMessage(PlayerVIPConfiguration.prefix + ChatColor.RED + "## COMMANDS (" + page + "/" + maxpage + ") ##");

		for (int i = startEntry; i <= stopEntry; i++) {
			this.exec.sendMessage(UtilManager.convertColornameToChatColor(commandData.get(i)));
		}
		this.exec.sendMessage(PlayerVIPConfiguration.prefix + ChatColor.RED + "###############");
	}

	// *********************************************************************************************************
	//
	// COMMAND: RECONNECT
	//
	// *********************************************************************************************************

	/**
	 * Reconnects to the database.
	 */
	protected void reconnect() {
		// Needs the RECONNECT permission; arguments are ignored.
		if (VIPCommandExecuter.hasPermission(this.exec, VIPPermission.RECONNECT)) {
			if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
				PlayerVIPConfiguration.logger.addActivity("PCOMMAND: RECONNECT");
			}
			// The reply is sent once reconnectDatabase returns, and no success check happens here.
			// <database> is filled with the configured GlobalOptions_SaveType.
			PlayerVIPManager.reconnectDatabase();
			this.exec.sendMessage(PlayerVIPConfiguration.prefix
				+ UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("RECONNECT", '&').replace("<database>", PlayerVIPConfiguration.GlobalOptions_SaveType)));

		} else {
			VIPCommandExecuter.NoPermission(this.exec);
		}
	}

	// *********************************************************************************************************
	//
	// COMMAND: PURGE
	//
	// *********************************************************************************************************

	/**
	 * Purge a VIP group of a player.
	 */
	protected void purge() {
		// Needs the PURGE permission and exactly two arguments: the player name and either all or
		// a group name.
		if (VIPCommandExecuter.hasPermission(this.exec, VIPPermission.PURGE)) {
			if (this.args.length == 2) {
				if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
					PlayerVIPConfiguration.logger.addActivity("PCOMMAND: PURGE - ARGS: " + this.args[0] + ";" + this.args[1]);
				}

				final String uuid = UUIDManager.getUUIDByPlayername(this.args[0]);

				if (uuid != null) {

					// The word all, in any case, removes every group through purgeAll. Any other
					// word is case-corrected, and only that group is purged.
					if (this.args[1].equalsIgnoreCase("all")) {
						PlayerVIPManager.purgeAll(uuid);
					} else {
						final String gname = PlayerVIPMain.getCaseSensitiveGroup(this.args[1]);
						PlayerVIPManager.purge(uuid, gname);
					}
					// The same PURGE reply follows both paths; it does not depend on what the
					// purge removed.
					this.exec.sendMessage(PlayerVIPConfiguration.prefix
						+ UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("PURGE", '&').replace("<player>", this.args[0])));

				} else {
					this.exec.sendMessage(PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(
						PlayerVIPConfiguration.stringManager.readColor("PLAYER_NOT_FOUND", '&').replace("<player>", this.args[0])));
				}
			} else {
				VIPCommandExecuter.correctUsage(this.exec, "/vip purge <Player> [all|group]");
			}
		} else {
			VIPCommandExecuter.NoPermission(this.exec);
		}

	}

	// *********************************************************************************************************
	//
	// COMMAND: LIST
	//
	// *********************************************************************************************************

	/**
	 * List all players with VIP status.
	 */
	protected void list() {
		// Needs the LIST permission; the names come from getAllVIPPlayer and are sent as returned.
		if (VIPCommandExecuter.hasPermission(this.exec, VIPPermission.LIST)) {
			if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
				PlayerVIPConfiguration.logger.addActivity("PCOMMAND: LIST");
			}
			final List<String> vips = PlayerVIPManager.getAllVIPPlayer();
			int page = 1;
			// Unlike info, features and commands, the page number is read only when exactly one
			// argument is given; with two or more, page 1 is shown.
			if (this.args.length == 1) {
				try {
					page = Integer.parseInt(this.args[0]);
				} catch (final NumberFormatException e) {
					page = 1;
				}
			}
			// Four names per page: 9 VIPs give ceil(9 / 4.0) = 3 pages, and the last page holds
			// index 8 only.
			final double maxEntriesPerPage = 4;
			final int maxpage = (int) Math.ceil(vips.size() / maxEntriesPerPage);
			if (page > maxpage) {
				page = maxpage;
			}
			if (page < 1) {
				page = 1;
			}
			final int startEntry = (int) ((page - 1) * maxEntriesPerPage);
			int stopEntry = (int) ((page * maxEntriesPerPage) - 1);
			if (stopEntry >= vips.size()) {
				stopEntry = vips.size() - 1;
			}
			this.exec.sendMessage(PlayerVIPConfiguration.prefix + ChatColor.RED + "## LIST (" + page + "/" + maxpage + ") ##");
			for (int i = startEntry; i <= stopEntry; i++) {
				this.exec.sendMessage(ChatColor.RED + vips.get(i));
			}
			this.exec.sendMessage(PlayerVIPConfiguration.prefix + ChatColor.RED + "##########");
		} else {
			VIPCommandExecuter.NoPermission(this.exec);
		}
	}

	// *********************************************************************************************************
	//
	// COMMAND: VERSION
	//
	// *********************************************************************************************************

	/**
	 * Prints current version, build, build time and URL.
	 */
	protected void version() {
		// Prints four Maven properties of the plugin; no permission is checked.
		if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
			PlayerVIPConfiguration.logger.addActivity("PCOMMAND: VERSION");
		}
		this.exec.sendMessage(PlayerVIPConfiguration.prefix + "## VERSION ##");
		this.exec.sendMessage(ChatColor.RED + "VERSION: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION));
		this.exec.sendMessage(ChatColor.RED + "BUILD: #" + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
		this.exec.sendMessage(ChatColor.RED + "BUILDTIME: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_TIME));
		this.exec.sendMessage(ChatColor.RED + "URL: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUKKIT_URL));
		this.exec.sendMessage(PlayerVIPConfiguration.prefix + "############");
	}

	// *********************************************************************************************************
	//
	// COMMAND: SYNC
	//
	// *********************************************************************************************************

	/**
	 * Sync a single player with database information.
	 */
	protected void sync() {
		// Only the sender's own data is synced; any arguments are ignored.
		if (VIPCommandExecuter.hasPermission(this.exec, VIPPermission.SYNC)) {
			if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
				PlayerVIPConfiguration.logger.addActivity("PCOMMAND: SYNC");
			}
			PlayerVIPManager.syncPlayer(this.exec.getUniqueId());
			this.exec.sendMessage(PlayerVIPConfiguration.prefix + PlayerVIPConfiguration.stringManager.readColor("SYNC", '&'));
		} else {
			VIPCommandExecuter.NoPermission(this.exec);
		}
	}

	// *********************************************************************************************************
	//
	// COMMAND: UPGRADE
	//
	// *********************************************************************************************************

	/**
	 * Upgrade functions between different PlayerVIP versions.
	 */
	protected void upgrade() {
		// Needs the UPGRADE permission. The first argument picks the mode: database copies the VIP
		// and gencode tables into the current tables, and uuid swaps stored player names for
		// UUIDs.
		if (VIPCommandExecuter.hasPermission(this.exec, VIPPermission.UPGRADE)) {
			if (this.args.length >= 1) {
				if (this.args[0].equalsIgnoreCase("database")) {
					if (this.args.length == 2) {
						int setType = 0;

						if (this.args[1].equalsIgnoreCase("set") || this.args[1].equalsIgnoreCase("add")) {
							// Every row imported in this run gets the same setType: 0 for set, 1
							// for add.
							setType = this.args[1].equalsIgnoreCase("set") ? 0 : 1;

							if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
								PlayerVIPConfiguration.logger.addActivity("PCOMMAND: UPGRADE - ARGS: " + this.args[0] + ";" + this.args[1]);
							}

							this.exec.sendMessage(
								PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("UPGRADE_START", '&')));
							/*
							 * Import data from the old VIP and gencode tables,
							 * then drop them.
							 */
							try {
								// Each row is copied with its own INSERT, so rows copied before a
								// failure stay in the new table.
								ResultSet result = PlayerVIPConfiguration.db.query("SELECT * FROM VIP;");

								while (result.next()) {
									String sql = "INSERT INTO PlayerVIP(Player, Expire, `Code`, `Group`, ResetGroup, setType) VALUES(";
									sql += "'" + result.getString("Player") + "', ";
									// Old Expire values are multiplied by 1000 when copied, to
									// match the millisecond comparison in status; 1,600,000,000
									// becomes 1,600,000,000,000. A non-numeric value throws
									// NumberFormatException, which this method does not catch.
									sql += "" + Long.parseLong(result.getString("Expire")) * 1000 + ", ";
									sql += "'" + result.getString("code") + "', ";
									sql += "'" + PlayerVIPMain.getCaseSensitiveGroup(result.getString("GroupID")) + "', ";
									sql += "'" + PlayerVIPMain.getCaseSensitiveGroup(result.getString("ResetGroup")) + "', ";
									sql += "" + setType + ");";

									PlayerVIPConfiguration.db.query(sql);
								}

								result = PlayerVIPConfiguration.db.query("SELECT * FROM gencode;");

								while (result.next()) {
									String sql = "INSERT INTO PlayerVIP_Codes(`Code`, Duration, `Group`, setType) VALUES(";
									sql += "'" + result.getString("code") + "', ";
									// Code durations from gencode are copied without scaling, and
									// both group columns go through getCaseSensitiveGroup.
									sql += "" + Long.parseLong(result.getString("duration")) + ", ";
									sql += "'" + PlayerVIPMain.getCaseSensitiveGroup(result.getString("GroupID")) + "', ";
									sql += "" + setType + ");";
									PlayerVIPConfiguration.db.query(sql);
								}

								// The old tables are dropped only after both copy loops finish. An
								// SQLException earlier skips the drops and leaves VIP and gencode
								// in place.
								PlayerVIPConfiguration.db.query("DROP TABLE IF EXISTS VIP;");
								PlayerVIPConfiguration.db.query("DROP TABLE IF EXISTS gencode;");
							} catch (final SQLException e) {
								e.printStackTrace();
								if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
									PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
									PlayerVIPConfiguration.logger.addActivity(
										"Version: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #"
											+ UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
									PlayerVIPConfiguration.logger.writeToFile();
									PlayerVIPConfiguration.logger.uploadErrorReport();
								}
							}
							// UPGRADE_END is sent even after an SQLException has been caught and
							// logged.
							this.exec.sendMessage(
								PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("UPGRADE_END", '&')));
						} else {
							VIPCommandExecuter.correctUsage(this.exec, "/vip upgrade <set|add>");
						}
					} else {
						VIPCommandExecuter.correctUsage(this.exec, "/vip upgrade database <set|add>");
					}
				} else if (this.args[0].equalsIgnoreCase("uuid")) {
					try {
						this.exec.sendMessage(
							PlayerVIPConfiguration.prefix + UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("UPGRADE_START", '&')));
						if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
							PlayerVIPConfiguration.logger.addActivity("PCOMMAND: upgrade - ARGS: uuid");
						}
						// counterMax counts every row examined, and counterPatched counts only
						// rows whose name resolved to a UUID. Both are reported as PATCHED: x of
						// y.
						int counterMax = 0;
						int counterPatched = 0;

						if (PlayerVIPConfiguration.db.MYSQL) {
							// The Player column is widened to 40 characters first so that a
							// 36-character UUID string fits. Rows are then updated in place by id.
							PlayerVIPConfiguration.db.query("ALTER TABLE PlayerVIP MODIFY Player VARCHAR(40);");
							final ResultSet result = PlayerVIPConfiguration.db.query("SELECT id, Player FROM PlayerVIP;");

							while (result.next()) {
								counterMax++;
								final String playername = result.getString("Player");
								final int id = result.getInt("id");
								// Rows whose name cannot be resolved are left unchanged and are
								// counted only in counterMax.
								final String playeruuid = UUIDManager.getUUIDByPlayername(playername);

								if (playeruuid != null) {
									PlayerVIPConfiguration.db.query("UPDATE PlayerVIP SET Player='" + playeruuid + "' WHERE id=" + id + ";");
									counterPatched++;
								}
							}
						} else {

							// This branch rebuilds the table instead of altering the column:
							// rename it to PlayerVIP_backup, create a new PlayerVIP with Player
							// VARCHAR(40), copy every row, then drop the backup.
							PlayerVIPConfiguration.db.query("ALTER TABLE PlayerVIP RENAME TO PlayerVIP_backup;");

							String sql = "CREATE TABLE IF NOT EXISTS PlayerVIP(";
							sql += "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ";
							sql += "Player VARCHAR(40) NOT NULL, ";
							sql += "Expire BIGINT(12) NOT NULL, ";
							sql += "Code VARCHAR(25) NOT NULL, ";
							sql += "`Group` VARCHAR(25) NOT NULL, ";
							sql += "ResetGroup VARCHAR(25) NOT NULL, ";
							sql += "setType TINYINT(1) NOT NULL);";
							PlayerVIPConfiguration.db.query(sql);

							// The id column is not copied, so AUTOINCREMENT assigns fresh ids to
							// the copied rows.
							ResultSet result = PlayerVIPConfiguration.db.query("SELECT * FROM PlayerVIP_backup");
							while (result.next()) {
								counterMax++;
								final String uuid = UUIDManager.getUUIDByPlayername(result.getString("Player"));

								// Rows whose name resolves get the UUID; others are copied with
								// their old name. Every row is therefore carried over, but only
								// resolved rows raise counterPatched.
								if (uuid != null) {
									String query = "INSERT INTO PlayerVIP(Player, Expire, Code, `Group`, ResetGroup, setType) VALUES(";
									query += "'" + uuid + "', ";
									query += "" + result.getLong("Expire") + ", ";
									query += "'" + result.getString("Code") + "', ";
									query += "'" + result.getString("Group") + "', ";
									query += "'" + result.getString("ResetGroup") + "', ";
									query += "" + result.getInt("setType") + ");";
									PlayerVIPConfiguration.db.query(query);
									counterPatched++;
								} else {
									String query = "INSERT INTO PlayerVIP(Player, Expire, Code, `Group`, ResetGroup, setType) VALUES(";
									query += "'" + result.getString("Player") + "', ";
									query += "" + result.getLong("Expire") + ", ";
									query += "'" + result.getString("Code") + "', ";
									query += "'" + result.getString("Group") + "', ";
									query += "'" + result.getString("ResetGroup") + "', ";
									query += "" + result.getInt("setType") + ");";
									PlayerVIPConfiguration.db.query(query);
								}
							}

							// The backup is dropped only when every copy succeeded. An
							// SQLException before this point leaves PlayerVIP_backup in place next
							// to the partly filled new table.
							PlayerVIPConfiguration.db.query("DROP TABLE IF EXISTS PlayerVIP_backup");
						}

						this.exec.sendMessage(PlayerVIPConfiguration.prefix
							+ UtilManager.convertColornameToChatColor(PlayerVIPConfiguration.stringManager.readColor("UPGRADE_END", '&')) + " PATCHED: "
							+ counterPatched + " of " + counterMax);
					} catch (final SQLException e) {
						e.printStackTrace();
						if (PlayerVIPConfiguration.EnableFeatures_LordLibErrorLogger) {
							PlayerVIPConfiguration.logger.addActivity(UtilManager.printStackTraceToString(e));
							PlayerVIPConfiguration.logger.addActivity(
								"Version: " + UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.VERSION) + " BUILD: #"
									+ UtilManager.getMavenProperty(PlayerVIPMain.getInstance(), UtilManager.MAVENSECTION.BUILD_NUMBER));
							PlayerVIPConfiguration.logger.writeToFile();
							PlayerVIPConfiguration.logger.uploadErrorReport();
						}
					}
				} else {
					VIPCommandExecuter.correctUsage(this.exec, "/vip upgrade <database|uuid>");
				}
			} else {
				VIPCommandExecuter.correctUsage(this.exec, "/vip upgrade <database|uuid>");
			}
		} else {
			VIPCommandExecuter.NoPermission(this.exec);
		}
	}

}
