// Stand-in for the Bukkit server API (stubs/): only what the plug-in and the console server call.
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;

public class RemoteServerCommandEvent extends ServerCommandEvent {
	public RemoteServerCommandEvent(CommandSender sender, String command) {
		super(sender, command);
	}
}
