// Stand-in for the Bukkit API's Player: a player on the stand-in server, holding every permission when op.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

	public Player(Server server, String name) {
		super(server, name);
	}

	public void sendMessage(String message) {
		server.print("[to " + getName() + "] " + message);
	}

	public boolean hasPermission(String permission) {
		return server.isOp(getName());
	}

	public boolean performCommand(String commandLine) {
		return server.dispatchCommand(this, commandLine);
	}
}
