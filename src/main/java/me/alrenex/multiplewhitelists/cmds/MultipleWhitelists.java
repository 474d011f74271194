/*
 * Sends the same fixed red help listing of every whitelist subcommand to any sender, whatever
 * arguments were given.
 */
package me.alrenex.multiplewhitelists.cmds;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class MultipleWhitelists implements CommandExecutor{
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
			sender.sendMessage("§c]===========================[");
			sender.sendMessage("§c/whitelist create <listname>");
			sender.sendMessage("§c/whitelist add <listname> <playername>");
			sender.sendMessage("§c/whitelist remove <listname> <playername>");
			sender.sendMessage("§c/whitelist delete <listname>");
			sender.sendMessage("§c/whitelist list <listname>");
			sender.sendMessage("§c/whitelist on <listname>");
			sender.sendMessage("§c/whitelist off");
			sender.sendMessage("§c/whitelist reload");
			sender.sendMessage("§c/whitelists");
			sender.sendMessage("§c]===========================[");
	
		// Returning false makes Bukkit treat the call as misused and also send the usage text
		// registered for this command.
		return false;
	}

}
