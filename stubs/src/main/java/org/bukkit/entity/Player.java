// Stand-in for the Bukkit server API (stubs/): only what the plug-in and the console server call.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, OfflinePlayer {
	String getName();
}
