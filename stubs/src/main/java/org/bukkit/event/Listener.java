// Stand-in for the Bukkit server API (stubs/): only what the plug-in and the console server call.
package org.bukkit.event;

public interface Listener {
}
