package pelleren.bukkit.modularrooms;

import java.util.List;

/**
 * Stand-in for the Mojang name look-up, which can't be reached from here: it only keeps the names.
 */
public class NameFetcher {
	@SuppressWarnings("unused")
	private final List<String> names;
	public NameFetcher(List<String> names){
		this.names = names;
	}
}
