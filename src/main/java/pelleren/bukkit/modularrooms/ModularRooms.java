/*
 * Bukkit plugin that gives each player a bedrock-walled room in the world named world, laid out on
 * a grid, and moves players between their own room, other players' rooms and a saved return point.
 * Room positions live in rooms.yml under each player's UUID, next to two grid counters, and return
 * points live in back.yml under the same UUID keys. The mr/modularrooms command picks a branch
 * from its first argument. teleport builds and registers a room through addToRoomRegister on first
 * use and then teleports. player looks up another online player's room the same way, and back
 * restores the saved point and deletes it. Each helper loads its YAML file from disk through
 * loadConfig instead of sharing a cached copy.
 */
package pelleren.bukkit.modularrooms;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class ModularRooms extends JavaPlugin implements Listener{
	final String version = "1.1.1";
	@Override
	public void onEnable(){
		super.onEnable();
		getServer().getPluginManager().registerEvents(this, this);
		getLogger().info("Modularrooms version " + (version) + "enabled!");
		//metrics
		try {
		    // If creating or starting Metrics throws IOException, the plugin still enables and the
		    // failure is only logged.
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} catch (IOException e) {
		    getLogger().info("McStats failed to send data");
		}
	}
	//register file
	@Override
	public void onLoad(){
		super.onLoad();
		// These paths are relative to the server's working directory, while the command handler
		// builds its paths from getDataFolder(). mkdir creates only this last level, and its
		// result is ignored. If the parent is missing, createNewFile below throws and the
		// IOException is only logged.
		File dir = new File("plugins/ModularRooms");
		dir.mkdir();
		File file = new File("plugins/ModularRooms/rooms.yml");
		File backfile = new File("plugins/ModularRooms/back.yml");
		if(!(file.exists())){
			try{
				getLogger().info("Creating " + file.getAbsolutePath());
				boolean created = file.createNewFile();
				getLogger().info("Created? " + created);
			}catch(IOException ioe){
				getLogger().info(""+ioe);
			}
		}else{
			getLogger().info("rooms.yml already exists, continuing");
		}
		if(!(backfile.exists())){
			try{
				getLogger().info("Creating " + backfile.getAbsolutePath());
				boolean created = backfile.createNewFile();
				getLogger().info("Created? " + created);
			}catch(IOException ioe){
				getLogger().info(""+ioe);
			}
		}else{
			getLogger().info("back.yml already exists, continuing");
		}
	}
	@Override
	public void onDisable(){
		super.onDisable();
		// Removes every listener this plugin registered, including the one added in onEnable.
		HandlerList.unregisterAll(this);
	}
	/**
	 * Always returns true, so Bukkit never prints the command's usage text and all feedback comes
	 * from the messages below. The subcommand branches are separate ifs, but args[0] can match at
	 * most one of them, and an unknown word does nothing.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		Location roomlocation;
		Location oldlocation;
		if(cmd.getName().equalsIgnoreCase("modularrooms")||cmd.getName().equalsIgnoreCase("mr")){
			if(args.length<1){
				helpMenu(sender);
			}
			if(args.length>0){
				File file = new File(this.getDataFolder(), "rooms.yml");
				File backfile = new File(this.getDataFolder(), "back.yml");
				// player is null for console senders. The teleport and back branches test sender
				// instanceof Player before using it, and the player branch checks for null
				// explicitly.
				Player player = sender instanceof Player ? (Player) sender : null;
				// back.yml is loaded once here and used only by the back branch. Loglocation loads
				// its own copy.
				FileConfiguration fileConfiguration = loadConfig(backfile);
				//teleport the player to their room, creating it first if needed
				if(args[0].equalsIgnoreCase("teleport")){
					if(sender instanceof Player){
						try {
							// On a first teleport the room is registered and built, then the same
							// call goes on to teleport the player into it.
							if(!(inRoomRegister(file, player.getUniqueId(), player))){
								addToRoomRegister(player, file);
								sender.sendMessage(ChatColor.GREEN + "Your room has been created");
								sender.sendMessage(ChatColor.GREEN + "Type /modularrooms teleport again to light it up");
							}
						
							String RoomX = UUID_getX(file, player) + "";
							String RoomZ = UUID_getZ(file, player) + "";
							// Each read reloads rooms.yml, so it sees the coordinates
							// addToRoomRegister just saved. Example: the first room ever
							// registered reads back x 10000, y 70, z 10000.
							Integer x = loadConfig(file).getInt(player.getUniqueId()+".x");
							Integer y = loadConfig(file).getInt(player.getUniqueId()+".y");
							Integer z = loadConfig(file).getInt(player.getUniqueId()+".z");
							roomlocation = new Location(getServer().getWorld("world"), x, y, z);
							
							// In the world named world, the return point is saved only when the
							// player is more than 50 blocks from the room, so rerunning teleport
							// inside the room keeps the earlier back point. From any other world
							// it is always saved. The world-name test comes first because
							// Location.distance throws when the two locations are in different
							// worlds.
							if(player.getWorld().getName().equals("world")){
								if(player.getLocation().distance(roomlocation) > 50){
									Loglocation(player, backfile);
								}
							}else{
								Loglocation(player, backfile);
							}
							// The +0.5 centers the player on the block; for y 70 they land at
							// height 70.5, the level of the pressure plate at the room's center.
							player.teleport(new Location(getServer().getWorld("world"), x+0.5, y+0.5, z+0.5));
							
							// After the greeting, the nine glowstone ceiling blocks at y 76 and
							// the center plate are placed again, matching the layout
							// addToRoomRegister builds.
							sender.sendMessage(ChatColor.AQUA + "Welcome to your room " + player.getDisplayName());
							//the command to lighup the room		
							getServer().getWorld("world").getBlockAt(x+4, 76, z).setTypeId(89);
							getServer().getWorld("world").getBlockAt(x+4, 76, z+4).setTypeId(89);
							getServer().getWorld("world").getBlockAt(x, 76, z+4).setTypeId(89);
							getServer().getWorld("world").getBlockAt(x-4, 76, z+4).setTypeId(89);
							getServer().getWorld("world").getBlockAt(x-4, 76, z).setTypeId(89);
							getServer().getWorld("world").getBlockAt(x-4, 76, z-4).setTypeId(89);
							getServer().getWorld("world").getBlockAt(x, 76, z-4).setTypeId(89);
							getServer().getWorld("world").getBlockAt(x+4, 76, z-4).setTypeId(89);
							getServer().getWorld("world").getBlockAt(x, 76, z).setTypeId(89);
							// The plate sits on the bedrock block at y 69 placed during room
							// creation.
							getServer().getWorld("world").getBlockAt(x, 70, z).setTypeId(70);
						} catch (IOException ioe) {
							getLogger().info("error " + ioe);
						}
						
					}else{
						getLogger().info("This command can only be used by players");
					}
				}
				if(args[0].equalsIgnoreCase("back")){
					if(sender instanceof Player){
						// The world is looked up by the name Loglocation saved. The Location is
						// built before the null check below, which decides whether it is used.
						World world = getServer().getWorld("" + fileConfiguration.get(player.getUniqueId().toString() + ".world"));
						// x and z come back as saved. y is read as a whole block and gets +0.5.
						oldlocation = new Location(world, fileConfiguration.getDouble(player.getUniqueId().toString() + ".x"), fileConfiguration.getInt(player.getUniqueId().toString() + ".y") + 0.5, fileConfiguration.getDouble(player.getUniqueId().toString() + ".z"));
						// Only a player with no saved entry takes the "no saved location" branch.
						if(!(fileConfiguration.get(player.getUniqueId().toString() + ".x") == null)){
							player.teleport(oldlocation);
							//remove registration
							fileConfiguration.set(player.getUniqueId() + ".world", null);
							fileConfiguration.set(player.getUniqueId() + ".x", null);
							fileConfiguration.set(player.getUniqueId() + ".y", null);
							fileConfiguration.set(player.getUniqueId() + ".z", null);
							// Clearing the parent key also drops the emptied UUID section, so
							// another back without a new teleport reports no saved location.
							fileConfiguration.set(player.getUniqueId() + "", null);
							try {
								// On a failed save only a log line is written; the player has
								// already moved and the file still holds the old point.
								fileConfiguration.save(backfile);
							} catch (IOException e) {
								getLogger().info("An error occured, does the file /plugins/ModularRooms/back.yml exist?");
							}
							player.sendMessage(ChatColor.GOLD + "Welcome back to your old location " + player.getDisplayName());
						}else{
							player.sendMessage("You do not have a saved location yet");
						}
					}else{
						getLogger().info("This command can only be used by players");
					}
				}
				//teleport to another player's room
				if(args[0].equalsIgnoreCase("player")){
					// Permission is checked before the arguments, so a sender without
					// modularrooms.other gets the denial even for a bare /mr player.
					if(sender.hasPermission("modularrooms.other")){
						if(args.length>1){
							try{
								try{
									List<String> names = Arrays.asList(args[1]);
									NameFetcher fetcher = new NameFetcher(names);
									Map<String,UUID> response = null;
									// getPlayer gives null when nobody online matches. The
									// isOnline call then throws, and the RuntimeException handler
									// reports "not online".
									Player target = Bukkit.getServer().getPlayer(args[1]);
									if(target.isOnline()){
										// The console check comes after this room lookup, so a
										// console sender sees the console message only for targets
										// who have a room.
										if(inRoomRegister(file, target.getUniqueId(), target)){
											if(player == null){
												getLogger().info("This command can only be used by players");
												return true;
											}
											Integer x = loadConfig(file).getInt(target.getUniqueId()+".x");
											Integer y = loadConfig(file).getInt(target.getUniqueId()+".y");
											Integer z = loadConfig(file).getInt(target.getUniqueId()+".z");
											roomlocation = new Location(getServer().getWorld("world"), x, y, z);
											// Same return-point rule as the teleport branch; it is
											// the sender's own position that gets saved, not the
											// target's.
											if(player.getWorld().getName().equals("world")){
												if(player.getLocation().distance(roomlocation) > 50){
													Loglocation(player, backfile);
												}
											}else{
												Loglocation(player, backfile);
											}
											player.teleport(new Location(getServer().getWorld("world"), x+0.5, y+0.5, z+0.5));
											sender.sendMessage(ChatColor.AQUA + "Welcome to " + target.getDisplayName() + "'s room");
										}else{
											sender.sendMessage(ChatColor.AQUA + "Player " + target.getDisplayName() + " does not have a room");
										}
									}
								}catch(RuntimeException e){
									sender.sendMessage(ChatColor.RED + "Player is not online");
								}
							}
							catch (IOException e){
								
							}
						}else{
							sender.sendMessage("Usage: /mr player [username]");
						}
					}else{
						sender.sendMessage(ChatColor.RED + "You do not have the permission to use this command");
					}
				}
			}
		}
		return true;
	}
	/**
	 * Any non-null value under the UUID's .x key in rooms.yml counts as registered. The key is
	 * built from player.getUniqueId().
	 */
	private boolean inRoomRegister(File file, UUID uniqueId, Player player) throws IOException {
		FileConfiguration fileConfiguration = loadConfig(file);
		if(!(fileConfiguration.getString(player.getUniqueId().toString() + ".x") == null)){
			return true;
		}
		return false;
	}

	/**
	 * LastRoomX and LastRoomZ start at 9990 and 10000. Each room takes x = LastRoomX + 10, z =
	 * LastRoomZ and y 70, then LastRoomX grows by 11. Trace: rooms land at x 10000, 10011, 10022,
	 * 10033, 10044 and 10055. After the sixth, LastRoomX is 10056, above 10046, so LastRoomZ
	 * becomes 10011 and LastRoomX becomes 10000, which puts the seventh room at x 10010, z 10011.
	 * The values come from getDouble, so they are stored as decimals.
	 */
	private void addToRoomRegister(Player player, File file) throws IOException {
		FileConfiguration fileConfiguration = loadConfig(file);
		if(fileConfiguration.get("LastRoomX") == null){
			fileConfiguration.set("LastRoomX", 9990);
			fileConfiguration.set("LastRoomZ", 10000); 
		}
		fileConfiguration.set(player.getUniqueId().toString() + ".x", fileConfiguration.getDouble("LastRoomX")+10); 
		fileConfiguration.set(player.getUniqueId().toString() + ".y", 70);
		fileConfiguration.set(player.getUniqueId().toString() + ".z", fileConfiguration.getDouble("LastRoomZ"));
		fileConfiguration.set("LastRoomX", fileConfiguration.getDouble("LastRoomX")+11); 
		if(fileConfiguration.getDouble("LastRoomX")>10046){
			fileConfiguration.set("LastRoomZ", fileConfiguration.getDouble("LastRoomZ")+11); 
			fileConfiguration.set("LastRoomX", 10000); 
		}
		// The room is built around the x/z just stored for this player.
		Integer locXcmd = fileConfiguration.getInt(player.getUniqueId().toString() + ".x");
		Integer locZ = fileConfiguration.getInt(player.getUniqueId().toString() + ".z");
		// z+4 and z+2 are where the third and second command blocks go, in a row along z at y 67.
		Integer locZcmdair = locZ+4;
		Integer locZcmdairroom = locZ+2;
		// The registration and counters are saved before any block is touched.
		fileConfiguration.save(file);
		getLogger().info("Making a room for " + player);
		//the commands to make a room
		//*****modularrooms room setup*****
		//clear the spots for the command blocks
		getServer().getWorld("world").getBlockAt(locXcmd, 67, locZ).setTypeId(0);
		getServer().getWorld("world").getBlockAt(locXcmd, 67, locZcmdairroom).setTypeId(0);
		getServer().getWorld("world").getBlockAt(locXcmd, 67, locZcmdair).setTypeId(0);
				
		// Each setblock runs as the console and places a command block whose fill uses ~ offsets
		// from that block. The fills run only when the command blocks are powered, not here. For a
		// room at (10000, 70, 10000): the first fill covers x 9995–10005, y 69–76, z 9995–10005
		// with bedrock. The second, from z 10002, clears x 9996–10004, y 70–75, z 9996–10004. The
		// third, from z 10004, clears x 10000, y 67–68, z 10000–10004. Rooms 11 apart therefore
		// have touching shells.
		Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), 
				("setblock " + locXcmd + " 67 " + locZ +" command_block 0 replace ")+("{Command: fill ~5 ~2 ~5 ~-5 ~9 ~-5 bedrock}"));//make the bedrock shell
		Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), 
				("setblock " + locXcmd + " 67 " + locZcmdairroom +" command_block 0 replace ")+("{Command: fill ~4 ~3 ~2 ~-4 ~8 ~-6 air}"));//hollow out the room
		Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), 
				("setblock " + locXcmd + " 67 " + locZcmdair +" command_block 0 replace ")+("{Command: fill ~ ~ ~ ~ ~1 ~-4 air}"));//make a doorway
				
		//Row of redstone wire
		getServer().getWorld("world").getBlockAt(locXcmd, 68, locZ).setTypeId(55);
		// Legacy block ids used here: 55 redstone wire, 7 bedrock, 93 repeater, 89 glowstone, 70
		// stone pressure plate. Wires sit on the three command blocks, and repeaters sit on
		// bedrock between them.
		getServer().getWorld("world").getBlockAt(locXcmd, 68, locZ+2).setTypeId(55);
		getServer().getWorld("world").getBlockAt(locXcmd, 68, locZ+4).setTypeId(55);
		//bedrock with repeaters on top between the wires
		getServer().getWorld("world").getBlockAt(locXcmd, 67, locZ+1).setTypeId(7);
		getServer().getWorld("world").getBlockAt(locXcmd, 67, locZ+3).setTypeId(7);
		getServer().getWorld("world").getBlockAt(locXcmd, 68, locZ+1).setTypeId(93);//repeater
		getServer().getWorld("world").getBlockAt(locXcmd, 68, locZ+3).setTypeId(93);//repeater
		//bedrock under the pressure plate
		getServer().getWorld("world").getBlockAt(locXcmd, 69, locZ).setTypeId(7);
		//All the glowstone
		getServer().getWorld("world").getBlockAt(locXcmd+4, 76, locZ).setTypeId(89);
		// Glowstone fills the shell's top layer at y 76 at x and z offsets of -4, 0 and +4, and
		// bedrock at y 77 caps each glowstone block.
		getServer().getWorld("world").getBlockAt(locXcmd+4, 76, locZ+4).setTypeId(89);
		getServer().getWorld("world").getBlockAt(locXcmd, 76, locZ+4).setTypeId(89);
		getServer().getWorld("world").getBlockAt(locXcmd-4, 76, locZ+4).setTypeId(89);
		getServer().getWorld("world").getBlockAt(locXcmd-4, 76, locZ).setTypeId(89);
		getServer().getWorld("world").getBlockAt(locXcmd-4, 76, locZ-4).setTypeId(89);
		getServer().getWorld("world").getBlockAt(locXcmd, 76, locZ-4).setTypeId(89);
		getServer().getWorld("world").getBlockAt(locXcmd+4, 76, locZ-4).setTypeId(89);
		getServer().getWorld("world").getBlockAt(locXcmd, 76, locZ).setTypeId(89);
		//bedrock above the glowstone
		getServer().getWorld("world").getBlockAt(locXcmd+4, 77, locZ).setTypeId(7);
		getServer().getWorld("world").getBlockAt(locXcmd+4, 77, locZ+4).setTypeId(7);
		getServer().getWorld("world").getBlockAt(locXcmd, 77, locZ+4).setTypeId(7);
		getServer().getWorld("world").getBlockAt(locXcmd-4, 77, locZ+4).setTypeId(7);
		getServer().getWorld("world").getBlockAt(locXcmd-4, 77, locZ).setTypeId(7);
		getServer().getWorld("world").getBlockAt(locXcmd-4, 77, locZ-4).setTypeId(7);
		getServer().getWorld("world").getBlockAt(locXcmd, 77, locZ-4).setTypeId(7);
		getServer().getWorld("world").getBlockAt(locXcmd+4, 77, locZ-4).setTypeId(7);
		getServer().getWorld("world").getBlockAt(locXcmd, 77, locZ).setTypeId(7);		
		//stone pressure plate
		getServer().getWorld("world").getBlockAt(locXcmd, 70, locZ).setTypeId(70);
		
	}
	
	/**
	 * Writes the player's exact world name and coordinates to back.yml. Only one point is kept per
	 * player, so each call replaces the previous one.
	 */
	private void Loglocation(Player player, File backfile) throws IOException {
		FileConfiguration fileConfiguration = loadConfig(backfile);
		Double playerX = player.getLocation().getX();
		Double playerY = player.getLocation().getY();
		Double playerZ = player.getLocation().getZ();
		fileConfiguration.set(player.getUniqueId() + ".world", player.getWorld().getName());
		fileConfiguration.set(player.getUniqueId() + ".x", playerX);
		fileConfiguration.set(player.getUniqueId() + ".y", playerY);
		fileConfiguration.set(player.getUniqueId() + ".z", playerZ);
		fileConfiguration.save(backfile);
	}

	/**
	 * Builds a Path from the text "<uuid>.X" and returns it. Neither the file nor any
	 * configuration is read.
	 */
	@SuppressWarnings("unused")
	public Path UUID_getX(File file, Player player) {
		String UUID_PATH = player.getUniqueId() + "";
		String UUID_PATH_X = player.getUniqueId() + ".X";
		String UUID_PATH_Z = player.getUniqueId() + ".Z";
		Path UUID_X = Paths.get(UUID_PATH_X);
		Path UUID_Z = Paths.get(UUID_PATH_Z);
		return UUID_X;
	}
	
	/**
	 * Same as UUID_getX, but returns the Path for "<uuid>.Z".
	 */
	public Path UUID_getZ(File file, Player player) {
		String UUID_PATH = player.getUniqueId() + "";
		String UUID_PATH_X = player.getUniqueId() + ".X";
		String UUID_PATH_Z = player.getUniqueId() + ".Z";
		Path UUID_X = Paths.get(UUID_PATH_X);
		Path UUID_Z = Paths.get(UUID_PATH_Z);
		return UUID_Z;
	}

	/**
	 * Reads the file from disk on every call, so each caller gets a fresh copy and sees only what
	 * has been saved. If the plugin jar holds a resource with the same file name, it becomes the
	 * defaults, which getters fall back to for keys absent from the file.
	 */
	public FileConfiguration loadConfig(File file){
		
		FileConfiguration fileConfiguration = YamlConfiguration.loadConfiguration(file);
		InputStream defConfigStream = getResource(file.getName());
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			fileConfiguration.setDefaults(defConfig);
		}
		return fileConfiguration;
	}
	/**
	 * The player line appears only for senders with modularrooms.other, the same permission the
	 * player subcommand checks.
	 */
	private void helpMenu(CommandSender sender) {
		sender.sendMessage(ChatColor.GREEN + "Modular Rooms:");
		sender.sendMessage(ChatColor.BLUE + "Type /mr teleport to make/go to your room");
		sender.sendMessage(ChatColor.BLUE + "Type /mr back to teleport back to your last location");
		if(sender.hasPermission("modularrooms.other")){
			sender.sendMessage(ChatColor.BLUE + "Type /mr player [name] to go to their room");
		}
	}
}
