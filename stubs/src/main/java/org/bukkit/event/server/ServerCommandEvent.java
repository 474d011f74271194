// Stand-in for the Bukkit server API (stubs/): only what the plug-in and the console server call.
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;

public class ServerCommandEvent {
	private final CommandSender sender;
	private final String command;
	private boolean cancelled;

	public ServerCommandEvent(CommandSender sender, String command) {
		this.sender = sender;
		this.command = command;
	}

	public CommandSender getSender() {
		return sender;
	}

	public String getCommand() {
		return command;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
