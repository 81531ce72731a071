/*
 * Holds the plugin's chat-filter settings and per-player cooldown maps, loads them from the config
 * when enabled, and handles the antispam, globalmute and clearchat commands. onEnable reads the
 * config and registers a PlayerListener, which reads these public fields on every chat or command
 * event. When a command reloads or edits the fields, the listener sees the new values without
 * being registered again. The reload steps are repeated for player and console senders and must
 * set the same four fields as onEnable. Add and remove change the word list in memory, copy it
 * back into the config and save it to disk.
 */
package it.AntiSpam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class AntiSpam extends JavaPlugin {

	//SETTINGS
	public int maxCapsPercentage;
	/**
	 * Messages shorter than minLength skip the caps check, and longer ones whose uppercase share
	 * is above maxCapsPercentage are lowercased.
	 */
	public int minLength;
	/**
	 * Toggled by /globalmute and read by the lowest-priority chat handler; players holding
	 * antispam.globalmute can still chat while it is on.
	 */
	public boolean globalmute = false;
	
	/**
	 * The word list is a CopyOnWriteArrayList because chat handlers iterate it off the main thread
	 * while add and remove change it, and each iteration works on its own snapshot.
	 */
	public List<String> blacklistedWords;
	public List<String> blacklistedCommands;

	/**
	 * Both maps hold a player name against the millisecond time of that player's last chat message
	 * or command; the chat map is concurrent because asynchronous chat events write to it.
	 */
	public Map<String, Long> chatCooldowns = new ConcurrentHashMap<String, Long>();
	public HashMap<String, Long> commandCooldowns = new HashMap<String, Long>();

	public Logger logger = Logger.getLogger("Minecraft");
	public PlayerListener listener;

	@SuppressWarnings("unchecked")
	public void onEnable() {
		// copyDefaults fills keys missing from the saved config with the bundled defaults, and
		// saveDefaultConfig writes the bundled file only when none exists yet.
		this.getConfig().options().copyDefaults(true);
		this.saveDefaultConfig();
		
		// The listener keeps this instance and reads its fields at event time, so registering it
		// before the settings below are loaded is fine.
		this.listener = new PlayerListener(this);
		this.getServer().getPluginManager().registerEvents(listener, this);
		
		this.maxCapsPercentage = this.getConfig().getInt("max-caps-percentage");
		this.minLength = this.getConfig().getInt("min-message-length");

		this.blacklistedWords = new CopyOnWriteArrayList<String>((List<String>) this.getConfig().getList("WordBlacklist"));
		this.blacklistedCommands = (List<String>) this.getConfig().getList("CommandBlacklist");

		PluginDescriptionFile pdfFile = this.getDescription() ;
		logger.info(pdfFile.getName() + " has been enabled.");
	}

	public void onDisable() {
		PluginDescriptionFile pdfFile = this.getDescription() ;
		logger.info(pdfFile.getName() + " has been disabled.");
	}

	/**
	 * Dispatches on the command name: antispam, globalmute and clearchat; it returns false only
	 * for other names, which lets Bukkit print the usage line. Players go through a permission
	 * check per subcommand, while console senders skip them.
	 */
	@SuppressWarnings("unchecked")
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		//ANTISPAM COMMAND
		if(cmd.getName().equalsIgnoreCase("antispam")) {
			//IF SENDER IS A PUBLIC USER
			if(sender instanceof Player) {
				Player p = (Player)sender;
				//HELP
				if(args.length == 0) {
					showHelp(p);
				}
				else if(args.length > 0) {
					//RELOAD
					if(args[0].equalsIgnoreCase("reload")) {
						//IF SENDER HAS RELOAD PERMISSION
						if(p.hasPermission("antispam.reload")) {
							// reloadConfig rereads the file, but the cached fields keep their old
							// values until reassigned, so all four must be set here, in step with
							// onEnable and the console branch.
							reloadConfig();

							//REDEFINE SETTINGS VALUES

							this.maxCapsPercentage = this.getConfig().getInt("max-caps-percentage");
							this.minLength = this.getConfig().getInt("min-message-length");

							this.blacklistedWords = new CopyOnWriteArrayList<String>((List<String>) this.getConfig().getList("WordBlacklist"));
							this.blacklistedCommands = (List<String>) this.getConfig().getList("CommandBlacklist");

							// Reply texts come from config keys with & colour codes translated,
							// behind the hard-coded [AntiSpam] prefix.
							p.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("configReloaded")));
						}
						//IF SENDER HAS NOT RELOAD PERMISSION
						else {
							p.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("nopermissionmsg")));
						}
					}
					//CLEARCHAT
					else if(args[0].equalsIgnoreCase("clearchat")) {
						//IF SENDER HAS CLEARCHAT PERMISSION
						if(p.hasPermission("antispam.clearchat")) {
							// A hundred blank broadcasts push earlier lines out of each client's
							// visible chat; no stored messages are removed.
							for(int i = 0; i < 100; i++) {
								Bukkit.broadcastMessage("");
							}
							Bukkit.broadcastMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("chatCleaned")));
							return true;
						}
						//IF SENDER HAS NOT CLEARCHAT PERMISSION
						else {
							p.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("nopermissionmsg")));
						}
					}
					else if(args[0].equalsIgnoreCase("add")) {
						if(p.hasPermission("antispam.add")) {
							if(args.length > 1) {
								// The word is lowercased before the check and the add, so adding
								// Foo and then foo stores one entry, and the second add reports
								// that it is already present.
								if(!this.blacklistedWords.contains(args[1].toLowerCase())) {
									this.blacklistedWords.add(args[1].toLowerCase());
									// Written back under WordBlacklist and saved so the change
									// survives a reload; %word in the reply becomes the lowercased
									// word.
									this.getConfig().set("WordBlacklist", this.blacklistedWords);
									p.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("wordAdded").replace("%word", args[1].toLowerCase())));
									saveConfig();
								}
								else {
									p.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("wordAlreadyInBlacklist")));
								}
							}
							else {
								showHelp(p);
							}
						}
						else {
							p.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("nopermissionmsg")));
						}
					}
					else if(args[0].equalsIgnoreCase("remove")) {
						if(p.hasPermission("antispam.remove")) {
							if(args.length > 1) {
								// Only the lowercased form is looked up, so an entry typed with
								// capitals directly in the config file cannot be removed with this
								// command.
								if(this.blacklistedWords.contains(args[1].toLowerCase())) {
									this.blacklistedWords.remove(args[1].toLowerCase());
									this.getConfig().set("WordBlacklist", this.blacklistedWords);
									p.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("wordRemoved").replace("%word", args[1].toLowerCase())));
									saveConfig();
								}
								else {
									p.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("wordNotInBlacklist")));
								}
							}
							else {
								showHelp(p);
							}
						}
						else {
							p.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("nopermissionmsg")));
						}
					}
					else {
						showHelp(p);
					}
				}
				else {
					showHelp(p);
				}
			}
			//IF SENDER IS A CONSOLE
			else {
				//HELP
				if(args.length == 0) {
					// Console sender: no permission checks, and a first argument other than reload
					// or clearchat gets no reply while the command still returns true.
					showHelp(sender);
				}
				//RELOAD
				else if(args[0].equalsIgnoreCase("reload")) {
					reloadConfig();
					this.maxCapsPercentage = this.getConfig().getInt("max-caps-percentage");
					this.minLength = this.getConfig().getInt("min-message-length");
					this.blacklistedWords = new CopyOnWriteArrayList<String>((List<String>) this.getConfig().getList("WordBlacklist"));
					this.blacklistedCommands = (List<String>) this.getConfig().getList("CommandBlacklist");
					sender.sendMessage("[AntiSpam] "+ ChatColor.stripColor(this.getConfig().getString("configReloaded")));
				}
				//CLEARCHAT
				else if(args[0].equalsIgnoreCase("clearchat")) {
					for(int i = 0; i < 100; i++) {
						Bukkit.broadcastMessage("");
					}
					Bukkit.broadcastMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("chatCleaned")));
					return true;
				}
			}
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("globalmute")) {
			if(sender instanceof Player) {
				Player p = (Player)sender;
				if(args.length > 0) {
					// Only on and off are accepted, and anything else or no argument shows the
					// help; each change of the mute state is broadcast to every online player.
					if(args[0].equalsIgnoreCase("on")) {
						if(p.hasPermission("antispam.globalmute")) {
							this.globalmute = true;
							this.getServer().broadcastMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("globalmuteOn")));
						}
						else {
							p.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("nopermissionmsg")));
						}
					}
					else if(args[0].equalsIgnoreCase("off")) {
						if(p.hasPermission("antispam.globalmute")) {
							this.globalmute = false;
							this.getServer().broadcastMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("globalmuteOff")));
						}
						else {
							p.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("nopermissionmsg")));
						}
					}
					else {
						showHelp(p);
					}
				}
				else {
					showHelp(p);
				}
			}
			else {
				if(args.length > 0) {
					if(args[0].equalsIgnoreCase("on")) {
						this.globalmute = true;
						this.getServer().broadcastMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("globalmuteOn")));
					}
					else if(args[0].equalsIgnoreCase("off")) {
						this.globalmute = false;
						this.getServer().broadcastMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("globalmuteOff")));
					}
					else {
						showHelp(sender);
					}
				}
				else {
					showHelp(sender);
				}
			}
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("clearchat")) {
			// Runs /antispam clearchat, with its permission check for players.
			return this.getServer().dispatchCommand(sender, "antispam clearchat");
		}
		return false;
	}

	/**
	 * Takes a CommandSender so the same help text serves players and the console; it lists every
	 * command whatever the sender's permissions.
	 */
	public void showHelp(CommandSender p) {
		//SEND HELP MESSAGE
		p.sendMessage("");
		p.sendMessage(ChatColor.GRAY+"      ========= "+ChatColor.RED+"Commands"+ChatColor.GRAY+" =========");
		p.sendMessage(ChatColor.AQUA+"/antispam reload : Reloads the config");
		p.sendMessage(ChatColor.AQUA+"/antispam clearchat : Clear the chat");
		p.sendMessage(ChatColor.AQUA+"/antispam add <word> : Add a word to the blacklist");
		p.sendMessage(ChatColor.AQUA+"/antispam remove <word> : Remove a word from the blacklist");
		p.sendMessage(ChatColor.AQUA+"/globalmute <on/off> : Enable/Disable global mute");
	}
}
