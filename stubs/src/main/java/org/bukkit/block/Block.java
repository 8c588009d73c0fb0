// Stand-in for the Bukkit API, for building and trying ModularRooms here.
package org.bukkit.block;

public interface Block {
	boolean setTypeId(int type);
}
