// Stand-in for the Bukkit server API (stubs/): only what the plug-in and the console server call.
package org.bukkit.command;

public class PluginCommand extends Command {
	private final String usage;
	private CommandExecutor executor;

	public PluginCommand(String usage) {
		this.usage = usage;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** Runs the executor; a false return prints the usage from plugin.yml, as the server does. */
	public void execute(CommandSender sender, String label, String[] args) {
		// Unlike Bukkit, this skips the permission check.
		if (executor != null && !executor.onCommand(sender, this, label, args) && usage != null) {
			sender.sendMessage(usage);
		}
	}
}
