// Stand-in for the Bukkit API's static entry point: it hands on to the one running stand-in Server.
package org.bukkit;

public final class Bukkit {

	private static Server server;

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}
}
