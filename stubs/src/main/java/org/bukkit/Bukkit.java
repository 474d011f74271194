// Stand-in for the Bukkit server API (stubs/): only what the plug-in and the console server call.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	private static PluginManager pluginManager = new PluginManager();

	private Bukkit() {
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static void setPluginManager(PluginManager manager) {
		pluginManager = manager;
	}

	/** The UUID an offline-mode server gives the name: name-based, of "OfflinePlayer:" + name. */
	public static OfflinePlayer getOfflinePlayer(String name) {
		UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		return () -> uuid;
	}
}
