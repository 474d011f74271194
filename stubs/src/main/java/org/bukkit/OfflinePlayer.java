// Stand-in for the Bukkit server API (stubs/): only what the plug-in and the console server call.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	UUID getUniqueId();
}
