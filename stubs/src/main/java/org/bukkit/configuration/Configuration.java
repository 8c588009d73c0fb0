// Stand-in for the Bukkit API, for building and trying ModularRooms here.
package org.bukkit.configuration;

public interface Configuration {
	Object get(String path);
}
