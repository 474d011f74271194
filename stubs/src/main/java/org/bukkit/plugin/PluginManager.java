// Stand-in for the Bukkit server API (stubs/): only what the plug-in and the console server call.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Listener> listeners = new ArrayList<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	/** Hands the event to each @EventHandler whose parameter is exactly the event's class: one handler list per class. */
	public void callEvent(Object event) {
		// Handlers run in registration order; Bukkit orders them by EventPriority.
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0] == event.getClass()) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}
}
