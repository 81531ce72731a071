// Stand-in for the Bukkit API's ChatColor: the colours the plug-in uses, as § and their code.
package org.bukkit;

public enum ChatColor {
	GOLD('6'), RESET('r'), GRAY('7'), RED('c'), AQUA('b');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "§" + code;
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orA-FK-OR])", "§");
	}

	public static String stripColor(String text) {
		return text.replaceAll("§[0-9a-fk-orA-FK-OR]", "");
	}
}
