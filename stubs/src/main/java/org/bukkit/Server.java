// Stand-in for a Bukkit game server, not the real one: it loads a plug-in jar as a server would and
// reads console lines, so a person can join players, chat and run commands against the plug-in.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	private final File pluginsFolder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender(this, "CONSOLE");
	private final Map<String, Command> commands = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final Set<String> ops = new HashSet<>();
	private JavaPlugin plugin;

	public Server(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
	}

	/** Usage: java -jar bukkit-stub.jar AntiSpam.jar, then console lines on standard input. */
	public static void main(String[] args) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader());
		Server server = new Server(new File("plugins"), new PrintStream(System.out, true, StandardCharsets.UTF_8));
		server.load(loader);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
			server.console(line);
		}
		server.disable();
	}

	/** Loads the plug-in whose plugin.yml the loader holds, registers its commands and enables it. */
	public void load(ClassLoader loader) throws Exception {
		PluginDescriptionFile description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new PluginDescriptionFile(in);
		}
		description.getCommands().forEach((name, entries) -> commands.put(name, new Command(name, String.valueOf(entries.get("usage")))));
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		Bukkit.setServer(this);
		plugin.onEnable();
	}

	public void disable() {
		plugin.onDisable();
	}

	/** Runs one console line: join, quit, op, NAME: TEXT, or else a console command; then the tasks it queued. */
	public void console(String line) {
		String[] words = line.split(" ", 2);
		String rest = words.length == 2 ? words[1] : null;
		if (rest != null && words[0].equals("op")) {
			ops.add(rest);
		} else if (rest != null && words[0].equals("join")) {
			Player player = new Player(this, rest);
			players.put(rest, player);
			PlayerJoinEvent event = new PlayerJoinEvent(player, rest + " joined the game");
			pluginManager.callEvent(event);
			broadcastUnlessNull(event.getJoinMessage());
		} else if (rest != null && words[0].equals("quit")) {
			Player player = online(rest);
			if (player != null) {
				players.remove(rest);
				PlayerQuitEvent event = new PlayerQuitEvent(player, rest + " left the game");
				pluginManager.callEvent(event);
				broadcastUnlessNull(event.getQuitMessage());
			}
		} else if (rest != null && words[0].endsWith(":")) {
			Player player = online(words[0].substring(0, words[0].length() - 1));
			if (player != null) {
				type(player, rest);
			}
		} else {
			dispatchCommand(console, line);
		}
		scheduler.runPending();
	}

	private Player online(String name) {
		Player player = players.get(name);
		if (player == null) {
			out.println(name + " is not online");
		}
		return player;
	}

	private void type(Player player, String text) {
		if (text.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				dispatchCommand(player, event.getMessage().substring(1));
			}
		} else {
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
			// Chat is handled off the main thread, as on a real server.
			CompletableFuture.runAsync(() -> pluginManager.callEvent(event)).join();
			if (!event.isCancelled()) {
				// The chat line is printed as "<name> message" no matter what, unlike Bukkit,
				// which formats it with the event's format and sends it only to the event's
				// recipients.
				broadcastMessage("<" + player.getName() + "> " + event.getMessage());
			}
		}
	}

	private void broadcastUnlessNull(String message) {
		if (message != null) {
			broadcastMessage(message);
		}
	}

	/** Runs a command line, without its /, as the sender; false when no such command is declared. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command: " + commandLine);
			return false;
		}
		if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
			// The raw usage is sent here, and a command with no usage sends "null", unlike Bukkit,
			// which replaces <command> with the label and sends nothing when the usage is empty.
			sender.sendMessage(command.getUsage());
		}
		return true;
	}

	public void broadcastMessage(String message) {
		out.println("[broadcast] " + message);
	}

	public void print(String message) {
		out.println(message);
	}

	public boolean isOp(String name) {
		return ops.contains(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		return console;
	}
}
