/*
 * Gates logins with the whitelist named in the shared config while WHITELIST.ENABLE is true. The
 * list is a JSON array of objects with "name" and "uuid", kept as a file in the plugin's
 * whitelists folder, the same folder the whitelist commands write to. A player is let in when
 * their UUID matches an entry. Missing uuids are filled in and a renamed player's stored name is
 * updated, and the file is rewritten only if something changed. If the file is missing, or reading
 * or parsing it fails, the login goes ahead.
 */
package me.alrenex.multiplewhitelists.events;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import me.alrenex.multiplewhitelists.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ENVT_PlayerJoin implements Listener {
	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent e) {
		if(Main.cfg.getBoolean("WHITELIST.ENABLE")) {
			// Same folder as the command listener uses; the active list is WHITELIST.NAME plus
			// ".json", so the name "vip" reads whitelists/vip.json.
			final String path = Main.getPlugin(Main.class).getDataFolder().getAbsolutePath() + "//whitelists//";
			final Player p = e.getPlayer();
			File file = new File(path + Main.cfg.getString("WHITELIST.NAME") + ".json");
			File filePath = new File(path);
			filePath.mkdirs();
			JSONParser parser = new JSONParser();
			try {
				if (file.exists()) {
					JSONArray arr;
					try (FileReader reader = new FileReader(file)) {
						arr = (JSONArray) parser.parse(reader);
					}
					String playerUUID = p.getUniqueId().toString();
					boolean allowed = false;
					boolean update = false;
					for (int i = 0; i < arr.size(); i++) {
						JSONObject obj = (JSONObject) arr.get(i);
						if(!obj.containsKey("uuid")) {
							// The UUID is resolved from the stored name. Because the loop stops at
							// the first match, only entries before the matching one are filled in
							// on this login.
							obj.put("uuid", Bukkit.getOfflinePlayer(obj.get("name").toString()).getUniqueId().toString());
							update = true;
						}
						// Matching is by UUID, so a player who renamed still gets in; the stored
						// name is refreshed and saved.
						if (obj.get("uuid").equals(playerUUID)) {
							if(!obj.get("name").toString().equalsIgnoreCase(p.getName())) {
								obj.replace("name", p.getName());
								update = true;
							}
							allowed = true;
							break;
						}
					}
					// The whole array is written back, replacing the file's contents, so added
					// uuids and new names persist.
					if(update) {
						try {
							FileWriter fileWriter = new FileWriter(file);
							fileWriter.write(arr.toJSONString());
							fileWriter.close();
						} catch (Exception ex) {
							System.out.println("§cERROR: Couldn't update player in whitelist!");
						}
					}
					if (!allowed) {
						// Every "&" in the configured message becomes "§", so "&cNot listed" is
						// shown with Minecraft colour code "§c".
						e.disallow(PlayerLoginEvent.Result.KICK_WHITELIST, Main.cfg.getString("WHITELIST.KICK-MESSAGE").replaceAll("&", "§"));
					}
				}
			} catch (IOException|ParseException e1) {
				// Failures are only printed; the event is left as it was, so the player still
				// joins.
				e1.printStackTrace();
			}
		}
	}
}
