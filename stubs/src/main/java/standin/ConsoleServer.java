// Stand-in for a Bukkit server (stubs/): a tiny console program that loads plugins/*.jar the way a real
// server does and turns console lines into the events and commands that its plug-ins receive.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.server.RemoteServerCommandEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer {
	private final File pluginsFolder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<String, Sender> players = new HashMap<>();
	private final Sender console;
	private final Sender rcon;

	public ConsoleServer(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		console = new Sender("CONSOLE", "", true);
		rcon = new Sender("Rcon", "[Rcon] ", true);
		Bukkit.setPluginManager(pluginManager);
	}

	/** Loads the plug-in whose plugin.yml the class loader holds, gives it its data folder and commands, then enables it. */
	@SuppressWarnings("unchecked")
	public void load(ClassLoader loader) throws Exception {
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		String name = (String) description.get("name");
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		Map<String, PluginCommand> own = new HashMap<>();
		if (declared != null) {
			for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
				Object usage = entry.getValue() == null ? null : entry.getValue().get("usage");
				// Only usage is read from plugin.yml. Unlike Bukkit, a declared permission is not
				// checked before the executor runs, and aliases are not registered.
				PluginCommand command = new PluginCommand(usage == null ? null : usage.toString());
				own.put(entry.getKey(), command);
				commands.put(entry.getKey(), command);
				commands.put(name.toLowerCase() + ":" + entry.getKey(), command);
			}
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(new File(pluginsFolder, name), loader, own);
		plugin.onEnable();
	}

	/** Handles one console line: the stand-in's own words, or else a console command. */
	public void line(String line) {
		String[] words = line.split(" ", 3);
		if (words[0].equals("join") && words.length > 1) {
			PlayerLoginEvent event = new PlayerLoginEvent(player(words[1]));
			pluginManager.callEvent(event);
			out.println(event.getResult() == PlayerLoginEvent.Result.ALLOWED ? words[1] + " joined"
					: words[1] + " was kicked: " + event.getKickMessage());
		} else if (words[0].equals("op") && words.length > 1) {
			player(words[1]).op = true;
			out.println("Made " + words[1] + " a server operator");
		} else if (words[0].equals("chat") && words.length > 2 && words[2].startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player(words[1]), words[2]);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				command(event.getPlayer(), words[2].substring(1));
			}
		} else if (words[0].equals("rcon") && words.length > 1) {
			serverCommand(new RemoteServerCommandEvent(rcon, line.substring(5)));
		} else {
			serverCommand(new ServerCommandEvent(console, line));
		}
	}

	private void serverCommand(ServerCommandEvent event) {
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			command(event.getSender(), event.getCommand());
		}
	}

	private void command(CommandSender sender, String line) {
		String[] words = line.split(" ");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command != null) {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	private Sender player(String name) {
		return players.computeIfAbsent(name, key -> new Sender(key, "[" + key + "] ", false));
	}

	/** The console, the remote console or a player; only an operator holds permissions. */
	private class Sender implements Player {
		private final String name;
		private final String prefix;
		private boolean op;

		Sender(String name, String prefix, boolean op) {
			this.name = name;
			this.prefix = prefix;
			this.op = op;
		}

		public void sendMessage(String message) {
			out.println(prefix + message);
		}

		public boolean isOp() {
			return op;
		}

		/**
		 * The permission name is ignored and only op counts, whereas Bukkit also grants a
		 * non-operator any permission whose default is true.
		 */
		public boolean hasPermission(String permission) {
			return op;
		}

		public String getName() {
			return name;
		}

		public UUID getUniqueId() {
			return Bukkit.getOfflinePlayer(name).getUniqueId();
		}
	}

	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		File pluginsFolder = new File("plugins");
		ConsoleServer server = new ConsoleServer(pluginsFolder, out);
		File[] jars = pluginsFolder.listFiles((folder, file) -> file.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, ConsoleServer.class.getClassLoader()));
			out.println("Loaded " + jar.getName());
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// stop only ends this loop; unlike a server shutdown, no plug-in is disabled.
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
			server.line(line);
		}
	}
}
