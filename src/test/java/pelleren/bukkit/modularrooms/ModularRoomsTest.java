/*
 * Runs the plug-in end to end: each test packs target/classes into plugins/ModularRooms.jar inside
 * a fresh temporary folder, starts standin.StandInServer there as a separate Java process, and
 * types scripted lines on its standard input. Once the input is closed, or after a "console stop"
 * line, the server disables the plug-ins and exits. The test then checks the captured output, and
 * the YAML files left under plugins/ModularRooms. The helper to picks out the lines one receiver
 * was sent by their "to <name>: " prefix.
 */
package pelleren.bukkit.modularrooms;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.spi.ToolProvider;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

public class ModularRoomsTest {
	/**
	 * A new folder for each test, so every server run starts with no room or back data from an
	 * earlier test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Starts the stand-in server as the README does, with the plug-in's jar in plugins/, and types the lines. */
	private String run(String... lines) throws Exception {
		// newFolder throws if plugins already exists, so run can be called only once per test.
		File plugins = folder.newFolder("plugins");
		// Packs everything compiled under target/classes, which therefore must be built before the
		// test and must hold the plugin.yml the server reads for the main class and commands.
		ToolProvider.findFirst("jar").get().run(System.out, System.err, "cf", new File(plugins, "ModularRooms.jar").getPath(), "-C", "target/classes", ".");
		// Only the code locations of the Bukkit classes and of SnakeYAML go on the child's
		// classpath, so the plug-in's own classes reach the server only through the jar.
		String classpath = Stream.of(Bukkit.class, Yaml.class).map(c -> c.getProtectionDomain().getCodeSource().getLocation().getPath()).collect(Collectors.joining(File.pathSeparator));
		// The working folder is the temporary root, so the server's relative plugins folder
		// resolves there; stderr is merged so errors show up in the checked output.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath, "standin.StandInServer").directory(folder.getRoot()).redirectErrorStream(true).start();
		try (OutputStream in = server.getOutputStream()) {
			// Lines are joined without a trailing newline; closing the stream at the end of the
			// try gives end of input, so the server still reads the last line and then stops.
			in.write(String.join("\n", lines).getBytes(UTF_8));
		}
		// Reads until the process closes its output, so this returns only after the server has
		// exited and the plug-in has been disabled.
		return new String(server.getInputStream().readAllBytes(), UTF_8);
	}

	/** The lines that one receiver was sent. */
	private static String to(String receiver, String output) {
		// For example "to alice: Type /mr teleport" is kept for receiver alice, while "[Server]
		// alice is now at ..." is dropped.
		return Stream.of(output.split("\n")).filter(line -> line.startsWith("to " + receiver + ": ")).collect(Collectors.joining("\n"));
	}

	private String file(String name) throws Exception {
		// Read after run returns, so this sees what the plug-in wrote up to and including its
		// disable.
		return new String(Files.readAllBytes(folder.getRoot().toPath().resolve("plugins/ModularRooms/" + name)), UTF_8);
	}

	@Test
	public void loadMakesTheFilesAndEnableRegistersUntilDisable() throws Exception {
		// The stop line ends input at once, and disable must then unregister the listener that
		// enable registered.
		String output = run("console stop");
		assertTrue(new File(folder.getRoot(), "plugins/ModularRooms/rooms.yml").isFile());
		assertTrue(new File(folder.getRoot(), "plugins/ModularRooms/back.yml").isFile());
		assertThat(output, containsString("Registered listener ModularRooms"));
		assertThat(output, containsString("Metrics: no statistics are sent"));
		assertThat(output, containsString("Unregistered listener ModularRooms"));
	}

	@Test
	public void helpNamesThePlayerCommandOnlyWithItsPermission() throws Exception {
		// alice joins as a non-op on her own line, while bob is made op before his; both mr and
		// modularrooms must reach the same command.
		String output = run("alice mr", "console op bob", "bob modularrooms");
		assertThat(to("alice", output), containsString("Type /mr teleport"));
		assertThat(to("alice", output), not(containsString("Type /mr player")));
		assertThat(to("bob", output), containsString("Type /mr player"));
	}

	@Test
	public void playerTakesAnOpToAnotherPlayersRoom() throws Exception {
		// Traced for bob: before op he is refused; "mr player" with no name gets the usage; nobody
		// never joined, so the look-up finds no one; carol joined but never teleported, so she has
		// no room; alice got her room on the first line.
		String output = run("alice mr teleport", "bob mr player alice", "console op bob", "bob mr player", "bob mr player nobody", "carol mr", "bob mr player carol", "bob mr player alice");
		String bob = to("bob", output);
		assertThat(bob, containsString("You do not have the permission to use this command"));
		assertThat(bob, containsString("Usage: /mr player [username]"));
		assertThat(bob, containsString("Player is not online"));
		assertThat(bob, containsString("Player carol does not have a room"));
		assertThat(bob, containsString("Welcome to alice's room"));
		assertThat(output, containsString("bob is now at world 10000.5 70.5 10000.5"));
	}

	@Test
	public void teleportMakesTheRoomOnceAndKeepsTheReturnPointNearIt() throws Exception {
		// The console's mr teleport at the end checks the player-only refusal; the two block
		// queries run after alice's room exists.
		String output = run("alice mr teleport", "alice mr teleport", "console block world 10000 70 10000", "console block world 10004 76 10004", "console mr teleport");
		assertThat(to("alice", output), containsString("Your room has been created"));
		assertThat(output, containsString("alice is now at world 10000.5 70.5 10000.5"));
		// Type ids the plug-in must have set at those spots; a block never set reads 0.
		assertThat(output, containsString("Block world 10000 70 10000 is 70"));
		assertThat(output, containsString("Block world 10004 76 10004 is 89"));
		assertThat(file("rooms.yml"), containsString("LastRoomX: 10001.0"));
		// 0.5 is alice's join spawn x, so the second teleport, made from inside her room, did not
		// replace the saved return point.
		assertThat(file("back.yml"), containsString("x: 0.5"));
		assertThat(output, containsString("[ModularRooms] This command can only be used by players"));
	}

	@Test
	public void roomsAreBuiltAndLitWhereTheirPlayersAreStoredAcrossARowWrap() throws Exception {
		// Six players get rooms, then p1 teleports again and must reuse his room; p6's room sits
		// 55 blocks along x from p1's, and nothing may be set at x 9999, z 10011.
		String output = run("p1 mr teleport", "p2 mr teleport", "p3 mr teleport", "p4 mr teleport", "p5 mr teleport", "p6 mr teleport", "p1 mr teleport",
				"console block world 10055 68 10000", "console block world 10055 76 10000", "console block world 9999 76 10011", "console block world 9999 70 10011");
		assertThat(output, containsString("p6 is now at world 10055.5 70.5 10000.5"));
		assertThat(output, containsString("Block world 10055 68 10000 is 55"));
		assertThat(output, containsString("Block world 10055 76 10000 is 89"));
		assertThat(output, containsString("Block world 9999 76 10011 is 0"));
		assertThat(output, containsString("Block world 9999 70 10011 is 0"));
	}

	@Test
	public void backReturnsToTheSavedSpotOnceAlsoNearXZero() throws Exception {
		// Each tp sets the spot that the next teleport saves; the second back in a row must find
		// nothing saved, and the one from x 0.7 checks a spot near x zero.
		String output = run("console tp alice world_nether -10.3 64 5.7", "alice mr teleport", "alice mr back", "alice mr back",
				"console tp alice world 0.7 65 -0.4", "alice mr teleport", "alice mr back", "console mr back");
		// The saved spot comes back half a block higher: tp gave y 64, back gives 64.5.
		assertThat(output, containsString("alice is now at world_nether -10.3 64.5 5.7"));
		assertThat(to("alice", output), containsString("You do not have a saved location yet"));
		assertThat(output, containsString("alice is now at world 0.7 65.5 -0.4"));
		// Both backs cleared their entries, so the file holds an empty map.
		assertThat(file("back.yml").trim(), equalTo("{}"));
		assertThat(output, containsString("[ModularRooms] This command can only be used by players"));
	}
}
