/*
 * Enables the plug-in: ensures config.yml exists, publishes the loaded configuration in the static
 * cfg, registers two event listeners and hands the whitelist command to MultipleWhitelists.
 */
package me.alrenex.multiplewhitelists;

import me.alrenex.multiplewhitelists.cmds.MultipleWhitelists;
import me.alrenex.multiplewhitelists.events.ENVT_PlayerJoin;
import me.alrenex.multiplewhitelists.events.EVNT_CommandPreProccess;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	public static FileConfiguration cfg;

	@Override
	public void onEnable() {
		saveDefaultConfig();
		cfg = getConfig();
		Bukkit.getPluginManager().registerEvents(new ENVT_PlayerJoin(), this);
		Bukkit.getPluginManager().registerEvents(new EVNT_CommandPreProccess(), this);
		getCommand("whitelist").setExecutor(new MultipleWhitelists());
	}

	/**
	 * Re-reads config.yml from disk and points cfg at the new object, so later reads of Main.cfg
	 * see the edited values.
	 */
	public void configReload() {
		reloadConfig();
		cfg = getConfig();
	}
}
