// Stand-in for the Bukkit server API (stubs/): only what the plug-in and the console server call.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean isOp();

	boolean hasPermission(String name);
}
