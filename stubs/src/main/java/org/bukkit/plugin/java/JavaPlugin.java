// Stand-in for the Bukkit server API (stubs/): only what the plug-in and the console server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	private static final Map<Class<?>, JavaPlugin> plugins = new HashMap<>();
	private File dataFolder;
	private ClassLoader loader;
	private Map<String, PluginCommand> commands;
	private FileConfiguration config;

	/** Called by the server that loaded the plug-in, before onEnable. */
	public void init(File dataFolder, ClassLoader loader, Map<String, PluginCommand> commands) {
		this.dataFolder = dataFolder;
		this.loader = loader;
		this.commands = commands;
		plugins.put(getClass(), this);
	}

	public void onEnable() {
	}

	public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
		return clazz.cast(plugins.get(clazz));
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	/** Copies config.yml out of the plug-in's jar when the data folder has none. */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (!file.exists()) {
			dataFolder.mkdirs();
			try (InputStream in = loader.getResourceAsStream("config.yml")) {
				Files.copy(in, file.toPath());
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}
	}

	public void reloadConfig() {
		try {
			// Unlike Bukkit, this sets no defaults from the jar and throws on a missing file.
			config = new FileConfiguration(new File(dataFolder, "config.yml"));
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}
}
