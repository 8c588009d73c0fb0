package pelleren.bukkit.modularrooms;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the McStats metrics class: the statistics service can't be reached from here, so
 * nothing is sent.
 */
public class Metrics {
	private final JavaPlugin plugin;
	public Metrics(JavaPlugin plugin) throws IOException{
		this.plugin = plugin;
	}
	public void start(){
		plugin.getLogger().info("Metrics: no statistics are sent");
	}
}
