// Stand-in for the Bukkit API, for building and trying ModularRooms here.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
