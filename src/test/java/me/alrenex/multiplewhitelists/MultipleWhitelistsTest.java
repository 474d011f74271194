/*
 * Checks the whitelist plug-in end to end through console lines. Each test gets a fresh temporary
 * plugins folder and a new ConsoleServer that loads the plug-in and prints into one byte buffer.
 * The run helper clears that buffer first, so it returns only the text its own lines produced.
 * Tests then inspect the JSON and YAML files under the plug-in's MultipleWhitelists data folder.
 * Each new server installs its own PluginManager into the static Bukkit holder, so listeners from
 * an earlier test are not called.
 */
package me.alrenex.multiplewhitelists;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/** Loads the plug-in from plugin.yml on the stand-in server, types console lines and reads what comes back. */
class MultipleWhitelistsTest {
	/**
	 * JUnit makes a new empty folder for each test, so lists written by one test never appear in
	 * the next.
	 */
	@TempDir
	File plugins;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private ConsoleServer server;

	@BeforeEach
	void load() throws Exception {
		// UTF-8 on both sides keeps the § colour codes intact through the byte buffer and
		// toString.
		server = new ConsoleServer(plugins, new PrintStream(output, true, StandardCharsets.UTF_8));
		// Reads plugin.yml from the test class path and calls onEnable, which copies config.yml
		// into plugins/MultipleWhitelists.
		server.load(getClass().getClassLoader());
	}

	private String run(String... lines) {
		// Setup lines sent in an earlier run call therefore never leak into the text being
		// asserted.
		output.reset();
		for (String line : lines) {
			server.line(line);
		}
		return output.toString(StandardCharsets.UTF_8);
	}

	private Path file(String name) {
		return new File(plugins, "MultipleWhitelists/" + name).toPath();
	}

	private String read(String name) throws IOException {
		return Files.readString(file(name));
	}

	/**
	 * This is the same name-based UUID the server gives a player of that name, so the expected
	 * values match what the plug-in writes.
	 */
	private static String uuid(String name) {
		return Bukkit.getOfflinePlayer(name).getUniqueId().toString();
	}

	@Test
	void createWritesAnEmptyList() throws IOException {
		assertTrue(run("whitelist create vip").contains("Successfully created"));
		// A new list is exactly the text [], with no trailing newline.
		assertEquals("[]", read("whitelists/vip.json"));
		assertTrue(run("whitelist create vip").contains("This whitelist already exists!"));
	}

	@Test
	void addWritesNameAndOfflineUuid() throws IOException {
		run("whitelist create vip", "whitelist add vip Alice");
		String list = read("whitelists/vip.json");
		assertTrue(list.contains("\"name\":\"Alice\"") && list.contains("\"uuid\":\"" + uuid("Alice") + "\""), list);
		assertTrue(run("whitelist add vip Alice").contains("§eAlice§a already exists in §evip"));
		assertTrue(run("whitelist add nope Alice").contains("§enope§a does not exist."));
	}

	@Test
	void removeDropsThePlayer() throws IOException {
		run("whitelist create vip", "whitelist add vip Alice", "whitelist add vip Bob", "whitelist remove vip Bob");
		assertFalse(read("whitelists/vip.json").contains("Bob"));
		assertTrue(run("whitelist remove vip Carol").contains("§eCarol§a was not on §evip"));
	}

	@Test
	void deleteRemovesTheFile() {
		run("whitelist create vip", "whitelist delete vip");
		assertFalse(Files.exists(file("whitelists/vip.json")));
	}

	@Test
	void listShowsTheNames() {
		run("whitelist create vip", "whitelist add vip Alice", "whitelist add vip Bob");
		// Names appear in the order they were added, joined by a comma and a space, on one line.
		assertEquals("§aPlayers in §evip§a: §eAlice, Bob\n", run("whitelist list vip"));
	}

	@Test
	void onAndOffSaveTheConfig() throws IOException {
		run("whitelist create vip", "whitelist on vip");
		// Both the flag and the chosen list are on disk right after the command, without a reload
		// or shutdown.
		assertTrue(read("config.yml").contains("ENABLE: true") && read("config.yml").contains("NAME: vip"));
		run("whitelist off");
		assertTrue(read("config.yml").contains("ENABLE: false"));
	}

	@Test
	void reloadReadsTheConfigFromDisk() throws IOException {
		run("whitelist create vip");
		// The file is changed behind the plug-in's back, and only the reload makes the new kick
		// message apply; &4 arrives as §4.
		Files.writeString(file("config.yml"), "WHITELIST:\n  ENABLE: true\n  NAME: vip\n  KICK-MESSAGE: '&4Go away'\n");
		run("whitelist reload");
		assertEquals("Carol was kicked: §4Go away\n", run("join Carol"));
	}

	// "nojson" once lost its name to a regex that stripped any character before "json".
	@Test
	void whitelistsNamesEveryList() {
		run("whitelist create vip", "whitelist create nojson");
		// The listing order is not fixed, so the names are compared as a set; Set.of throws on a
		// duplicate, so a name listed twice also fails.
		String names = run("whitelists").trim().replace("§aExisting whitelists: §e", "");
		assertEquals(Set.of("vip", "nojson"), Set.of(names.split(", ")));
	}

	@Test
	void usageForABareOrUnknownCommandAndFromTheExecutor() {
		String usage = run("whitelist");
		assertTrue(usage.contains("§c/whitelist add <listname> <playername>"), usage);
		assertEquals(usage, run("whitelist foo"));
		// Both labels reach the same executor, but with the namespaced label it prints its usage
		// and also returns false, so plugin.yml's usage line follows.
		assertEquals(usage + "/whitelist <create|add|remove|delete|list|on|off|reload> [list] [player]\n",
				run("multiplewhitelists:whitelist"));
	}

	@Test
	void loginKicksUnlistedPlayersOnlyWhileOn() {
		run("whitelist create vip", "whitelist add vip Alice", "whitelist on vip");
		assertEquals("Alice joined\nCarol was kicked: §cYou are not on the whitelist of this server!\n",
				run("join Alice", "join Carol"));
		run("whitelist off");
		// The same unlisted player now gets in, so the check follows the enable flag and not the
		// list contents.
		assertEquals("Carol joined\n", run("join Carol"));
	}

	@Test
	void loginWritesBackUuidsAndRenames() throws IOException {
		run("whitelist create vip", "whitelist on vip");
		// OldName carries Dave's UUID, and Bob has no UUID, so both ways of matching a joining
		// player are exercised.
		Files.writeString(file("whitelists/vip.json"), "[{\"name\":\"OldName\",\"uuid\":\"" + uuid("Dave") + "\"},{\"name\":\"Bob\"}]");
		assertEquals("Bob joined\nDave joined\n", run("join Bob", "join Dave"));
		String list = read("whitelists/vip.json");
		assertTrue(list.contains(uuid("Bob")) && list.contains("\"Dave\"") && !list.contains("OldName"), list);
	}

	@Test
	void playerNeedsOpOrPermission() {
		// Carol starts as a non-operator, and on this server only operators hold permissions.
		assertEquals("[Carol] §cYou don't have permission to use this command!\n", run("chat Carol /whitelist create x"));
		run("op Carol");
		assertTrue(run("chat Carol /whitelist create x").contains("[Carol] §aSuccessfully created"));
	}

	@Test
	void nameOutsideTheFolderIsRefused() {
		// The name resolves to the data folder's config.yml; the plug-in refuses it and the file
		// stays.
		assertEquals("§cInvalid whitelist name!\n", run("whitelist delete ../config"));
		assertTrue(Files.exists(file("config.yml")));
	}

	@Test
	void remoteConsoleCommandIsAnsweredOnce() {
		run("whitelist create vip", "whitelist add vip Alice");
		// The whole output must equal one prefixed line, so answering the remote line twice would
		// fail.
		assertEquals("[Rcon] §aPlayers in §evip§a: §eAlice\n", run("rcon whitelist list vip"));
	}
}
