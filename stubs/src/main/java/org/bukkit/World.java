// Stand-in for the Bukkit API, for building and trying ModularRooms here.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
	String getName();

	Block getBlockAt(int x, int y, int z);
}
