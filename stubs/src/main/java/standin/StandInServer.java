// Stand-in for a Bukkit server, for starting and trying ModularRooms here: it loads plugins/*.jar
// from its working folder, keeps the block type ids set in its worlds, and runs no vanilla command.
// Each line typed is "<sender> <command> [args...]", the sender "console" or a player's name.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ConsoleCommandSender {
	private final Map<String, StandInWorld> worlds = new HashMap<String, StandInWorld>();
	private final Map<String, StandInPlayer> players = new HashMap<String, StandInPlayer>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	/** Each plug-in command by its name and aliases: its plug-in, the Command and its usage. */
	private final Map<String, Object[]> commands = new HashMap<String, Object[]>();
	/** Each permission's default from the plug-ins' plugin.yml. */
	private final Map<String, String> permissionDefaults = new HashMap<String, String>();

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer();
		Bukkit.setServer(server);
		server.worlds.put("world", server.new StandInWorld("world"));
		server.worlds.put("world_nether", server.new StandInWorld("world_nether"));
		server.loadPlugins();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("console stop");) {
			String[] words = line.trim().split("\\s+");
			if (words.length > 1) {
				try {
					server.run(words[0].equals("console") ? server : server.getOrJoin(words[0]), words[1].replaceFirst("^/", ""), Arrays.copyOfRange(words, 2, words.length));
				} catch (RuntimeException e) {
					System.out.println("[Server] Error: " + e);
				}
			}
		}
		// Disables in load order, where Bukkit disables plug-ins last-loaded first.
		for (JavaPlugin plugin : server.plugins) {
			plugin.onDisable();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadPlugins() throws Exception {
		new File("plugins").mkdir();
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		// Loads plug-ins in file-name order, ignoring depend and softdepend, which Bukkit uses to
		// order loading.
		Arrays.sort(jars);
		for (File jar : jars) {
			URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
			Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
			Map<String, Map<String, Object>> pluginCommands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Collections.emptyMap());
			for (Map.Entry<String, Map<String, Object>> entry : pluginCommands.entrySet()) {
				Object[] command = {plugin, new Command(entry.getKey()) {}, entry.getValue().get("usage")};
				commands.put(entry.getKey().toLowerCase(), command);
				for (String alias : (List<String>) entry.getValue().getOrDefault("aliases", Collections.emptyList())) {
					commands.put(alias.toLowerCase(), command);
				}
			}
			Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Collections.emptyMap());
			for (Map.Entry<String, Map<String, Object>> entry : permissions.entrySet()) {
				permissionDefaults.put(entry.getKey(), String.valueOf(entry.getValue().get("default")));
			}
			plugins.add(plugin);
			plugin.onLoad();
		}
		for (JavaPlugin plugin : plugins) {
			plugin.onEnable();
		}
	}

	private void run(CommandSender sender, String label, String[] args) {
		Object[] command = commands.get(label.toLowerCase());
		if (sender == this && label.equals("op")) {
			getOrJoin(args[0]).op = true;
		} else if (sender == this && label.equals("tp")) {
			getOrJoin(args[0]).teleport(new Location(getWorld(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]), Double.parseDouble(args[4])));
		} else if (sender == this && label.equals("block")) {
			System.out.println("[Server] Block " + String.join(" ", args) + " is " + worlds.get(args[0]).types.getOrDefault(Arrays.asList(args).subList(1, 4).toString(), 0));
		} else if (command == null) {
			sender.sendMessage("Unknown command: " + label);
		} else if (!((JavaPlugin) command[0]).onCommand(sender, (Command) command[1], label, args) && command[2] != null) {
			sender.sendMessage(command[2].toString().replace("<command>", label));
		}
	}

	/** A new name joins as an online, non-op player with its offline-mode UUID, at the spawn of world. */
	private StandInPlayer getOrJoin(String name) {
		StandInPlayer player = players.get(name);
		if (player == null) {
			player = new StandInPlayer(name);
			players.put(name, player);
			System.out.println("[Server] " + name + " joined at " + player.location);
		}
		return player;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only keeps the listener in one set and never calls its handlers, whereas Bukkit delivers
		// events to them.
		HandlerList.registered.add(listener);
		System.out.println("[Server] Registered listener " + listener.getClass().getSimpleName());
	}

	@Override
	public World getWorld(String name) {
		return worlds.get(name);
	}

	@Override
	public Player getPlayer(String name) {
		// Exact, case-sensitive look-up; Bukkit's getPlayer also matches a unique name prefix,
		// ignoring case.
		return players.get(name);
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return this;
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		// Only prints the line and returns true, running no command, where Bukkit executes it.
		System.out.println("[Server] " + (sender == this ? "console" : sender) + " ran: " + commandLine);
		return true;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("to console: " + message);
	}

	@Override
	public boolean hasPermission(String name) {
		return true;
	}

	class StandInWorld implements World {
		private final String name;
		/** The type id of each block set, by its "[x, y, z]"; an unset block is air, 0. */
		private final Map<String, Integer> types = new HashMap<String, Integer>();

		StandInWorld(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Block getBlockAt(int x, int y, int z) {
			return type -> {
				types.put(Arrays.asList(x, y, z).toString(), type);
				return true;
			};
		}
	}

	class StandInPlayer implements Player {
		private final String name;
		private final UUID uuid;
		private Location location = new Location(worlds.get("world"), 0.5, 64, 0.5);
		private boolean op;

		StandInPlayer(String name) {
			this.name = name;
			this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public void sendMessage(String message) {
			System.out.println("to " + name + ": " + message);
		}

		@Override
		public boolean hasPermission(String permission) {
			String value = permissionDefaults.getOrDefault(permission, "op");
			return value.equals("true") || value.equals("op") && op || value.equals("not op") && !op;
		}

		@Override
		public UUID getUniqueId() {
			return uuid;
		}

		@Override
		public World getWorld() {
			return location.getWorld();
		}

		@Override
		public Location getLocation() {
			return location;
		}

		@Override
		public boolean teleport(Location location) {
			this.location = location;
			System.out.println("[Server] " + name + " is now at " + location);
			return true;
		}

		@Override
		public String getDisplayName() {
			return name;
		}

		@Override
		public boolean isOnline() {
			// Always true here, since players never leave.
			return true;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
