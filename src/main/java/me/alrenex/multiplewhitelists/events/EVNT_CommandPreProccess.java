/*
 * Handles whitelist commands from players, the console and the remote console by reading the raw
 * command text before normal command handling. The text is split on single spaces: "whitelist"
 * with arguments goes to doWhitelist, a bare "whitelist" prints the help listing, and "whitelists"
 * lists the files in the plugin's whitelists folder. doWhitelist keeps each list as a JSON array
 * of {"name","uuid"} objects in that folder and switches the login check on or off through
 * WHITELIST.ENABLE and WHITELIST.NAME in the shared config. Every subcommand except the help
 * listing checks op or its own mwl.* permission first. The three handlers repeat the same parsing,
 * and only the "whitelist" label cancels the event.
 */
package me.alrenex.multiplewhitelists.events;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import me.alrenex.multiplewhitelists.Main;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.RemoteServerCommandEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class EVNT_CommandPreProccess implements Listener {
	@EventHandler
	public void onPlayerPreProccess(PlayerCommandPreprocessEvent e) {
		// Player messages keep their leading slash, hence the "/whitelist" test. "/whitelist add
		// vip Bob" splits into four tokens, giving args ["add","vip","Bob"]. A doubled space
		// yields an empty token in between.
		String[] cmd = e.getMessage().split(" ");
		String label = cmd[0];
		// split always returns at least one element, so the array length is zero or more.
		String[] args = new String[cmd.length - 1];
		final String path = Main.getPlugin(Main.class).getDataFolder().getAbsolutePath() + "//whitelists//";
		if (label.equalsIgnoreCase("whitelist") || label.equalsIgnoreCase("/whitelist")) {
			if (cmd.length > 1) {
				for(int i = 0; i < cmd.length-1; i++) {
					args[i] = cmd[i+1];
				}
				doWhitelist(e.getPlayer(), label, args, path);
			}else {
				e.getPlayer().sendMessage("§c]===========================[");
				e.getPlayer().sendMessage("§c/whitelist create <listname>");
				e.getPlayer().sendMessage("§c/whitelist add <listname> <playername>");
				e.getPlayer().sendMessage("§c/whitelist remove <listname> <playername>");
				e.getPlayer().sendMessage("§c/whitelist delete <listname>");
				e.getPlayer().sendMessage("§c/whitelist list <listname>");
				e.getPlayer().sendMessage("§c/whitelist on <listname>");
				e.getPlayer().sendMessage("§c/whitelist off");
				e.getPlayer().sendMessage("§c/whitelist reload");
				e.getPlayer().sendMessage("§c/whitelists");
				e.getPlayer().sendMessage("§c]===========================[");
			}
			// Cancelling stops the server from also running the command text as a normal command
			// once this handler has answered.
			e.setCancelled(true);
		}else if(label.equalsIgnoreCase("whitelists") || label.equalsIgnoreCase("/whitelists")) {
			// This branch does not cancel the event, so the command text continues to normal
			// handling after the listing is sent.
			if (e.getPlayer().isOp() || e.getPlayer().hasPermission("mwl.whitelists")) {
				File folder = new File(path);
				File[] listOfFiles = folder.listFiles();
				// the folder does not exist until a whitelist was created
				if (listOfFiles == null) listOfFiles = new File[0];
				String msg = "§aExisting whitelists: §e";
				for (int i = 0; i < listOfFiles.length; i++) {
					if (listOfFiles[i].isFile()) {
						// Every regular file is listed, not only JSON files, and each ".json"
						// occurrence in the name is removed.
						msg += (listOfFiles[i].getName().replace(".json","")) + ", ";
					}
				}
				// Cuts the trailing ", ": "…§evip, staff, " becomes "…§evip, staff". With no
				// files, the two characters removed are the header's closing "§e".
				msg = msg.substring(0, msg.length()-2);
				e.getPlayer().sendMessage(msg);
			}else {
				e.getPlayer().sendMessage("§cYou don't have permission to use this command!");
			}
		}
	}
	/**
	 * Console variant of the player handler with the same flow. Here only "whitelists" without a
	 * slash reaches the listing branch.
	 */
	@EventHandler
	public void onPreProccess(ServerCommandEvent e) {
		String[] cmd = e.getCommand().split(" ");
		String label = cmd[0];
		String[] args = new String[cmd.length - 1];
		final String path = Main.getPlugin(Main.class).getDataFolder().getAbsolutePath() + "//whitelists//";
		if (label.equalsIgnoreCase("whitelist") || label.equalsIgnoreCase("/whitelist")) {
			if (cmd.length > 1) {
				for(int i = 0; i < cmd.length-1; i++) {
					args[i] = cmd[i+1];
				}
				doWhitelist(e.getSender(), label, args, path);
			}else {
				e.getSender().sendMessage("§c]===========================[");
				e.getSender().sendMessage("§c/whitelist create <listname>");
				e.getSender().sendMessage("§c/whitelist add <listname> <playername>");
				e.getSender().sendMessage("§c/whitelist remove <listname> <playername>");
				e.getSender().sendMessage("§c/whitelist delete <listname>");
				e.getSender().sendMessage("§c/whitelist list <listname>");
				e.getSender().sendMessage("§c/whitelist on <listname>");
				e.getSender().sendMessage("§c/whitelist off");
				e.getSender().sendMessage("§c/whitelist reload");
				e.getSender().sendMessage("§c/whitelists");
				e.getSender().sendMessage("§c]===========================[");
			}
			e.setCancelled(true);
		}else if(label.equalsIgnoreCase("whitelists")) {
			if (e.getSender().isOp() || e.getSender().hasPermission("mwl.whitelists")) {
				File folder = new File(path);
				File[] listOfFiles = folder.listFiles();
				// the folder does not exist until a whitelist was created
				if (listOfFiles == null) listOfFiles = new File[0];
				String msg = "§aExisting whitelists: §e";
				for (int i = 0; i < listOfFiles.length; i++) {
					if (listOfFiles[i].isFile()) {
						msg += (listOfFiles[i].getName().replace(".json","")) + ", ";
					}
				}
				// Same trimming as in the player handler: one trailing ", " per listed file is
				// removed, or the header's "§e" when none were found.
				msg = msg.substring(0, msg.length()-2);
				e.getSender().sendMessage(msg);
			}else {
				e.getSender().sendMessage("§cYou don't have permission to use this command!");
			}
		}
	}
	/**
	 * Remote console variant with the same flow and label rules as the console handler.
	 */
	@EventHandler
	public void onPreProccess(RemoteServerCommandEvent e) {
		String[] cmd = e.getCommand().split(" ");
		String label = cmd[0];
		String[] args = new String[cmd.length - 1];
		final String path = Main.getPlugin(Main.class).getDataFolder().getAbsolutePath() + "//whitelists//";
		if (label.equalsIgnoreCase("whitelist") || label.equalsIgnoreCase("/whitelist")) {
			if (cmd.length > 1) {
				for(int i = 0; i < cmd.length-1; i++) {
					args[i] = cmd[i+1];
				}
				doWhitelist(e.getSender(), label, args, path);
			}else {
				e.getSender().sendMessage("§c]===========================[");
				e.getSender().sendMessage("§c/whitelist create <listname>");
				e.getSender().sendMessage("§c/whitelist add <listname> <playername>");
				e.getSender().sendMessage("§c/whitelist remove <listname> <playername>");
				e.getSender().sendMessage("§c/whitelist delete <listname>");
				e.getSender().sendMessage("§c/whitelist list <listname>");
				e.getSender().sendMessage("§c/whitelist on <listname>");
				e.getSender().sendMessage("§c/whitelist off");
				e.getSender().sendMessage("§c/whitelist reload");
				e.getSender().sendMessage("§c/whitelists");
				e.getSender().sendMessage("§c]===========================[");
			}
			// Cancelled for the same reason as in the player handler.
			e.setCancelled(true);
		}else if(label.equalsIgnoreCase("whitelists")) {
			if (e.getSender().isOp() || e.getSender().hasPermission("mwl.whitelists")) {
				File folder = new File(path);
				File[] listOfFiles = folder.listFiles();
				// the folder does not exist until a whitelist was created
				if (listOfFiles == null) listOfFiles = new File[0];
				String msg = "§aExisting whitelists: §e";
				for (int i = 0; i < listOfFiles.length; i++) {
					if (listOfFiles[i].isFile()) {
						msg += (listOfFiles[i].getName().replace(".json","")) + ", ";
					}
				}
				msg = msg.substring(0, msg.length()-2);
				e.getSender().sendMessage(msg);
			}else {
				e.getSender().sendMessage("§cYou don't have permission to use this command!");
			}
		}
	}
	/**
	 * Resolves both paths canonically, which removes ".." segments. A file counts as inside only
	 * if its path starts with the folder path plus a separator, so "../config" resolves outside
	 * the folder and is rejected. If resolving a path throws, the file is treated as outside.
	 */
	private boolean isInFolder(File folder, File file) {
		try {
			// The separator keeps a sibling folder such as "whitelists2" from matching the
			// "whitelists" prefix.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException ex) {
			return false;
		}
	}
	/**
	 * args[0] is the subcommand, args[1] the list name and args[2] a player name. file is set only
	 * when a list name is given, and every case that uses file first checks args.length > 1, so it
	 * is never null there.
	 */
	private void doWhitelist(CommandSender p, String label, String[] args, String path) {
		File file = null;
		File filePath = null;
		if(args.length > 1) {
			file = new File(path + args[1] + ".json");
			filePath = new File(path);
			if (!isInFolder(filePath, file)) {
				p.sendMessage("§cInvalid whitelist name!");
				return;
			}
			// The folder is created only after the name has passed the containment check.
			filePath.mkdirs();
		}
		JSONParser parser = new JSONParser();
		// The match is case-sensitive, so "ADD" falls through to the help listing.
		switch (args[0]) {
		case "add":
			if(p.isOp() || p.hasPermission("mwl.add")) {
				if(args.length > 2) {
					if (file.exists()) {
						try (FileReader reader = new FileReader(file)) {
							JSONArray arr = (JSONArray) parser.parse(reader);
							JSONObject padd = new JSONObject();
							padd.put("name", args[2]);
							// The new entry stores the typed name and the UUID Bukkit resolves for
							// that name.
							padd.put("uuid", Bukkit.getOfflinePlayer(args[2]).getUniqueId().toString());
							// JSONObject equality compares the whole map, so an entry counts as
							// existing only if both name and uuid match. "bob" and "Bob" count as
							// different entries.
							if(!arr.contains(padd)){
								arr.add(padd);
								try {
									// FileWriter truncates the file, so the whole updated array
									// replaces the old contents.
									FileWriter fileWriter = new FileWriter(file);
									fileWriter.write(arr.toJSONString());
									fileWriter.close();
									p.sendMessage("§aSuccessfully added §e" + args[2] + "§a to §e" + args[1] + "§a.");
								} catch (Exception ex) {
									p.sendMessage("§cERROR: Couldn't add player to whitelist!");
								}
							}else {
								p.sendMessage("§e" + args[2] + "§a already exists in §e" + args[1] + "§a.");
							}
						} catch (ParseException | IOException e1) {
							p.sendMessage("§cERROR: JSONParser failed.");
							e1.printStackTrace();
						}
					}else {
						p.sendMessage("§e" + args[1] + "§a does not exist.");
					}
				}else {
					p.sendMessage("§cUsage: /whitelist add <whitelist name> <player name>");
				}
			}else {
				p.sendMessage("§cYou don't have permission to use this command!");
			}
			break;
		case "remove":
			if(p.isOp() || p.hasPermission("mwl.remove")) {
			if(args.length > 2) {
					if (file.exists()) {
						try (FileReader reader = new FileReader(file)) {
							JSONArray arr = (JSONArray) parser.parse(reader);
							boolean removed = false;
							for (int i = 0; i < arr.size(); i++) {
								JSONObject obj = (JSONObject) arr.get(i);
								// Only the first entry whose stored name equals args[2] exactly,
								// including case, is removed. The login listener rewrites stored
								// names to current ones, so the current name must be used.
								if (obj.get("name").equals(args[2])) {
									arr.remove(i);
									removed = true;
									break;
								}
							}
							if (removed) {
								try {
									FileWriter fileWriter = new FileWriter(file);
									fileWriter.write(arr.toJSONString());
									fileWriter.close();
									p.sendMessage("§aSuccessfully removed §e" + args[2] + "§a from §e" + args[1] + "§a.");
								} catch (Exception ex) {
									p.sendMessage("§cERROR: Couldn't add player to whitelist!");
								}
							}else {
								p.sendMessage("§e" + args[2] + "§a was not on §e" + args[1] + "§a.");
							}
						} catch (IOException|ParseException e1) {
							p.sendMessage("§cERROR: JSONParser failed.");
							e1.printStackTrace();
						}
					}else {
						p.sendMessage("§e" + args[1] + "§a does not exist.");
					}
				}else {
					p.sendMessage("§cUsage: /whitelist remove <whitelist name> <player name>");
				}	
			}else {
				p.sendMessage("§cYou don't have permission to use this command!");
			}
			break;
		case "create":
			if(p.isOp() || p.hasPermission("mwl.create")) {
				if(args.length > 1) {
					try {
						// The file gets "[]" right away, because an empty file would not parse as
						// a JSONArray in later commands or at login.
						if (!file.exists()) {
							file.createNewFile();
							JSONArray arr = new JSONArray();
							FileWriter fileWriter = new FileWriter(file);
							fileWriter.write(arr.toJSONString());
							fileWriter.close();
							p.sendMessage("§aSuccessfully created §a" + args[1] + ".json§a.");
						}else {
							p.sendMessage("§cThis whitelist already exists!");
						}					
					}catch(Exception ex) {
						p.sendMessage("§cERROR: Couldn't create whitelist!");
					}
				}else {
					p.sendMessage("§cUsage: /whitelist create <whitelist name>");
				}
			}else {
				p.sendMessage("§cYou don't have permission to use this command!");
			}
			break;
		case "delete":
			if(p.isOp() || p.hasPermission("mwl.delete")) {
				if(args.length > 1) {
					// Deleting the list named in WHITELIST.NAME leaves the login listener with no
					// file, and it then admits every player.
					if (file.exists()) {
						if (file.delete()) {
							p.sendMessage("§aSuccessfully deleted §e" + args[1] + "§a.");
						}else {
							p.sendMessage("§cERROR: Couldn't delete whitelist!");
						}
					}else {
						p.sendMessage("§e" + args[1] +"§a does not exist.");
					}
				}else {
					p.sendMessage("§cUsage: /whitelist delete <whitelist name>");
				}
			}
			break;
		case "list":
			if(p.isOp() || p.hasPermission("mwl.list")) {
				if(args.length > 1) {
					if (file.exists()) {
						try (FileReader reader = new FileReader(file)) {
							JSONArray arr = (JSONArray) parser.parse(reader);
							String msg = "§aPlayers in §e" + args[1] + "§a: §e";
							for(int i = 0; i < arr.size(); i++) {
								JSONObject obj = (JSONObject) arr.get(i);
								// Entries are read only for their name; a missing name appears as
								// "null".
								msg += obj.get("name") + ", ";
							}
							// Drops the last ", "; for an empty list the removed characters are
							// the header's closing "§e".
							msg = msg.substring(0, msg.length()-2);
							p.sendMessage(msg);
						}catch(IOException | ParseException e) {
							p.sendMessage("§cERROR: JSONParser failed.");
							e.printStackTrace();
						}
					}else {
						p.sendMessage("§e" + args[1] + "§a does not exist.");
					}
				}else {
					p.sendMessage("§cUsage: /whitelist list <whitelist name>");
				}
			}else {
				p.sendMessage("§cYou don't have permission to use this command!");
			}
			break;
		case "on":
			if(p.isOp() || p.hasPermission("mwl.on")) {
				if(args.length > 1) {
					if(file.exists()) {
						if(!Main.cfg.getBoolean("WHITELIST.ENABLE")) {
							// Sets the in-memory config that the login listener reads, so the
							// switch applies to the next login even before saving.
							Main.cfg.set("WHITELIST.ENABLE", true);
						}
						// Only a list whose file exists can become active; the name is stored
						// without the ".json" suffix.
						Main.cfg.set("WHITELIST.NAME", args[1]);
						try {
							// Persists the changed config to config.yml in the data folder; if
							// saving fails, the in-memory change stays in effect.
							Main.cfg.save(Main.getPlugin(Main.class).getDataFolder() + "//config.yml");
							p.sendMessage("§aSuccessfully enabled §e" + args[1] + "§a.");
						} catch (IOException e) {
							p.sendMessage("§cERROR: Couldn't save config.");
							e.printStackTrace();
						}
					}else {
						p.sendMessage("§e" + args[1] +"§a does not exist.");
					}
				}else {
					p.sendMessage("§cUsage: /whitelist on <whitelist name>");
				}
			}else {
				p.sendMessage("§cYou don't have permission to use this command!");
			}
			break;
		case "off":
			if(p.isOp() || p.hasPermission("mwl.off")) {
				// Only ENABLE is cleared; WHITELIST.NAME is kept, so the login listener ignores it
				// until "on" is used again.
				if(Main.cfg.getBoolean("WHITELIST.ENABLE")) {
					Main.cfg.set("WHITELIST.ENABLE", false);
					try {
						Main.cfg.save(Main.getPlugin(Main.class).getDataFolder() + "//config.yml");
						p.sendMessage("§aSuccessfully disabled the whitelist.");
					} catch (IOException e) {
						p.sendMessage("§cERROR: Couldn't save config.");
						e.printStackTrace();
					}
				}else {
					p.sendMessage("§aWhitelist is already turned off.");
				}
			}else {
				p.sendMessage("§cYou don't have permission to use this command!");
			}
			break;
		case "reload":
			if(p.isOp() || p.hasPermission("mwl.reload")) {
				// Hands reloading to the plugin's configReload and then reports success without
				// checking any result.
				Main.getPlugin(Main.class).configReload();
				p.sendMessage("§cSuccessfully reloaded your config.yml!");
			}else {
				p.sendMessage("§cYou don't have permission to use this command!");
			}
			break;
		// Any other subcommand prints the help listing without a permission check.
		default:
			p.sendMessage("§c]===========================[");
			p.sendMessage("§c/whitelist create <listname>");
			p.sendMessage("§c/whitelist add <listname> <playername>");
			p.sendMessage("§c/whitelist remove <listname> <playername>");
			p.sendMessage("§c/whitelist delete <listname>");
			p.sendMessage("§c/whitelist list <listname>");
			p.sendMessage("§c/whitelist on <listname>");
			p.sendMessage("§c/whitelist off");
			p.sendMessage("§c/whitelist reload");
			p.sendMessage("§c/whitelists");
			p.sendMessage("§c]===========================[");
			break;
		}
	}
}
