// Stand-in for the Bukkit API, for building and trying ModularRooms here.
package org.bukkit.event;

import java.util.LinkedHashSet;
import java.util.Set;

public class HandlerList {
	/** The registered listeners: nothing here fires events, so one set serves them all. */
	public static final Set<Listener> registered = new LinkedHashSet<Listener>();

	public static void unregisterAll(Listener listener) {
		if (registered.remove(listener)) {
			System.out.println("[Server] Unregistered listener " + listener.getClass().getSimpleName());
		}
	}
}
