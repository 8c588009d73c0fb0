// Stand-in for the Bukkit API, for building and trying ModularRooms here.
package org.bukkit.event;

public interface Listener {
}
