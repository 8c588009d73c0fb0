// Stand-in for the Bukkit API, for building and trying ModularRooms here.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String name);
}
