/*
 * Filters chat and commands for the plugin and sets up join and leave handling, reading settings
 * from the AntiSpam instance at each event. Chat handlers run in priority order: global mute at
 * LOWEST, then caps, chat cooldown and word blacklist at LOW, then advert censoring and the
 * 7-prefix handler at default priority. Each chat handler returns early on a cancelled event, so
 * once one cancels, the later ones do nothing. Command preprocess handlers apply a cooldown and a
 * command blacklist. Join and quit handlers run configured commands and set or clear the join and
 * quit messages.
 */
package it.AntiSpam;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

	//PLUGIN INSTANCE
	AntiSpam plugin;
	
	//PLAYER LISTENER CONSTRUCTOR
	public PlayerListener(AntiSpam plugin) {
		this.plugin = plugin;
	}

	//GLOBAL MUTE
	@EventHandler(priority = EventPriority.LOWEST)
	public void checkGlobalMute(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) return;
		if(this.plugin.globalmute && !event.getPlayer().hasPermission("antispam.globalmute")) {
			event.getPlayer().sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("globalmuteError")));
			event.setCancelled(true);
		}
	}

	//CHECK CAPS SPAM
	@EventHandler(priority=EventPriority.LOW)
	public void checkCaps(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) return;
		if(!event.getPlayer().hasPermission("antispam.caps")) {
			// Length counts every character, spaces included.
			if(event.getMessage().length() >= this.plugin.minLength) {
				// Example: HELLO wo has 5 uppercase letters in 8 characters, which is 62.5, so
				// with a limit of 50 the whole message is lowercased; the test is strict, so
				// exactly 50 is left as it is.
				if(Utils.getUppercasePercentage(event.getMessage()) > this.plugin.maxCapsPercentage) {
					event.setMessage(event.getMessage().toLowerCase());
				}
			}	
		}
	}

	//CHECK CHAT SPAM
	@EventHandler(priority=EventPriority.LOW)
	public void checkChatSpam(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) return;
		Player player = event.getPlayer();
		if (player.hasPermission("antispam.spam")) {
			return;
		}
		Long time = System.currentTimeMillis();
		Long lastUse = this.plugin.chatCooldowns.get(player.getName());
		if(lastUse == null) lastUse = 0L;
		// Example: with the last message at 5000 ms and a new one at 5800 ms, 6000 > 5800, so it
		// is cancelled. A player with no entry gets 0, which always passes.
		if(lastUse+1000 > time) {
			player.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&',this.plugin.getConfig().getString("spammsg")));
			event.setCancelled(true);
		}
		// The time is stored even when the message was cancelled, so a player who keeps sending
		// less than a second apart stays blocked until they pause for a full second.
		this.plugin.chatCooldowns.remove(player.getName());
		this.plugin.chatCooldowns.put(player.getName(), time);
	}

	//CHECK AD
	@EventHandler
	public void checkAd(AsyncPlayerChatEvent event) { //Censors IP addresses and domain names in public chat
		if (event.isCancelled()) return;
		if (event.getPlayer().hasPermission("antispam.blacklist")) {
			return;
		}
		// The first pattern replaces dotted quads whose four parts are each 0 to 255 with the
		// configured censoredtag. The second replaces a name followed by a separator (dot, the
		// word dot, (dot), hyphen, semicolon, colon or comma, with optional spaces) and one of the
		// listed endings.
		event.setMessage(event.getMessage().replaceAll("(?s)([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\b", ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("censoredtag"))));
		event.setMessage(event.getMessage().replaceAll("[a-zA-Z0-9\\-\\.]+\\s?(\\.|dot|\\(dot\\)|-|;|:|,)\\s?(com|org|net|mil|cz|co|uk|sk|cc|ws|ca|biz|mobi|xxx|tv|eu|it|info)\\b", ChatColor.translateAlternateColorCodes('&',this.plugin.getConfig().getString("censoredtag"))));
	}

	//ANTI 7
	@EventHandler
	public void anti7(AsyncPlayerChatEvent event) {
		if(event.isCancelled()) return;
		Player sender = event.getPlayer();
		String message = event.getMessage();	

		// A leading 7 is taken as a mistyped slash: the player is shown the command, it runs on
		// the next server tick, and the chat line itself is cancelled so it is never shown.
		if(message.startsWith("7")){
			String sendmessage = ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("anti7msg"));
			sendmessage = sendmessage.replace("%chat", message);
			// %cmd shows the rest of the message lowercased behind a slash, while the command that
			// actually runs keeps its original case.
			sendmessage = sendmessage.replace("%cmd", "/" + message.substring(1).toLowerCase());
			sender.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + sendmessage);
			// The preprocess event is fired first so command listeners, including the cooldown
			// here, can cancel it before it runs. Both run on the main thread, as chat arrives off it.
			this.plugin.getServer().getScheduler().runTask(this.plugin, () -> {
				PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(sender, "/" + message.substring(1));
				this.plugin.getServer().getPluginManager().callEvent(e);
				if(!e.isCancelled()) {
					sender.performCommand(message.substring(1));
				}
			});
			event.setCancelled(true);
		}
	}

	//CHECK BLACKLISTED WORDS
	@EventHandler(priority=EventPriority.LOW)
	public void checkBlacklistedWords(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) return;
		Player player = event.getPlayer();
		if (player.hasPermission("antispam.blacklist")) {
			return;
		}
		// Words are split on single spaces and matched whole, so a blacklisted word followed by
		// punctuation or joined to other text does not match.
		List<String> msg = Arrays.asList(event.getMessage().toLowerCase().split(" "));

		for(String cens : plugin.blacklistedWords) {
			if(msg.contains(cens.toLowerCase())) {
				player.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&',this.plugin.getConfig().getString("blackwordmsg")));
				event.setCancelled(true);
			}
		}
	}

	//CHECK COMMAND SPAM
	@EventHandler(priority=EventPriority.LOW)
	public void checkCommandSpam(PlayerCommandPreprocessEvent event) {
		// This handler does not skip events that are already cancelled, and the event built for
		// 7-prefixed chat passes through it too, sharing the same one-second window.
		Player player = event.getPlayer();
		if (player.hasPermission("antispam.spam")) {
			return;
		}
		Long time = System.currentTimeMillis();
		Long lastUse = this.plugin.commandCooldowns.get(player.getName());
		if(lastUse == null) lastUse = 0L;
		if(lastUse+1000 > time)	{
			player.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&',this.plugin.getConfig().getString("cmdspammsg")));
			event.setCancelled(true);
		}
		this.plugin.commandCooldowns.remove(player.getName());
		this.plugin.commandCooldowns.put(player.getName(), time);
	}

	//CHECK BLACKLISTED COMMANDS
	@EventHandler(priority=EventPriority.LOW)
	public void checkBlacklistedCommands(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		for (String command : plugin.blacklistedCommands) {
			// Matching is by prefix on the lowercased text, so entries must be lowercase, and an
			// entry pl also matches /plugins; players with antispam.blacklist skip every entry.
			if (event.getMessage().toLowerCase().startsWith("/" + command)) {
				if (player.hasPermission("antispam.blacklist")) {
					continue;
				}
				event.setCancelled(true);
				player.sendMessage("§0["+ChatColor.GOLD+"AntiSpam"+"§0] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes('&',this.plugin.getConfig().getString("blackcmdmsg")));
			}
		}
	}

	//ON JOIN COMMAND
	@EventHandler
	public void onJoinCommand(PlayerJoinEvent e) {
		// JoinCommands run as the joining player, with that player's permissions;
		// ConsoleJoinCommands run as the console after %player is replaced with the player's name.
		for(String s : this.plugin.getConfig().getStringList("JoinCommands")) {
			e.getPlayer().performCommand(s);
		}
		for(String s : this.plugin.getConfig().getStringList("ConsoleJoinCommands")) {
			this.plugin.getServer().dispatchCommand(this.plugin.getServer().getConsoleSender(), s.replace("%player", e.getPlayer().getName()));
		}
	}

	//ON LEAVE COMMAND
	@EventHandler
	public void onLeaveCommand(PlayerQuitEvent e) {
		// Same split as on join, for the player who is leaving.
		for(String s : this.plugin.getConfig().getStringList("LeaveCommands")) {
			e.getPlayer().performCommand(s);
		}
		for(String s : this.plugin.getConfig().getStringList("ConsoleLeaveCommands")) {
			this.plugin.getServer().dispatchCommand(this.plugin.getServer().getConsoleSender(), s.replace("%player", e.getPlayer().getName()));
		}
	}

	//JOIN MESSAGES
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onPlayerJoinDisableMessage(PlayerJoinEvent event) {
		// HIGHEST runs after the HIGH handler that sets the custom message, so when
		// DisableJoinMessage is true the message ends up null and nothing is shown.
		if(this.plugin.getConfig().getBoolean("DisableJoinMessage")) {
			event.setJoinMessage(null);
		}
	}
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onPlayerQuitDisableMessage(PlayerQuitEvent event) {
		if(this.plugin.getConfig().getBoolean("DisableLeaveMessage")) {
			event.setQuitMessage(null);
		}
	}

	@EventHandler(priority=EventPriority.HIGH)
	public void onPlayerJoinMessage(PlayerJoinEvent event) {
		// Set on every join, with %player replaced before colour codes are translated.
		event.setJoinMessage(ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("CustomJoinMessage").replace("%player", event.getPlayer().getName())));
	}
	@EventHandler(priority=EventPriority.HIGH)
	public void onPlayerQuitMessage(PlayerQuitEvent event) {
		event.setQuitMessage(ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("CustomLeaveMessage").replace("%player", event.getPlayer().getName())));
	}

}
