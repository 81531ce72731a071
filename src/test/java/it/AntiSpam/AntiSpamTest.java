/*
 * Each test can write a config.yml into a fresh temporary plugins folder, then start a Server
 * there, loading the plug-in through this class's loader, and feed it console lines. The tests
 * compare what those lines printed: "[broadcast] " lines, "[to name] " lines for a player, or bare
 * lines for the console. A config written before start is in place when the plug-in is enabled.
 * One written later only counts after a reload command, as reloadAppliesAChangedSetting and
 * joinAndQuitSetMessagesAndRunCommands show.
 */
package it.AntiSpam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in on the stand-in server, as its main does, and drives it with console lines. */
class AntiSpamTest {

	static final String HELP = "/antispam reload : Reloads the config";
	/**
	 * One hundred blank broadcasts, each printed as "[broadcast] " with nothing after it once
	 * colour codes are stripped, followed by the notice line.
	 */
	static final String CLEARED = "[broadcast] \n".repeat(100) + "[broadcast] [AntiSpam] The chat has been cleared.\n";
	static final String NO_PERMISSION = "[AntiSpam] You do not have permission.\n";

	/**
	 * A new folder for each test, so a config.yml saved by one test never reaches another.
	 */
	@TempDir
	File dir;
	/**
	 * Shared by the server's PrintStream, which flushes on each println, and by run, which reads
	 * and resets it.
	 */
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	Server server;

	File configFile() {
		return new File(dir, "plugins/AntiSpam/config.yml");
	}

	void config(String yaml) throws Exception {
		configFile().getParentFile().mkdirs();
		Files.writeString(configFile().toPath(), yaml);
	}

	void start(String... lines) throws Exception {
		// Server.load puts the data folder at plugins/<name from plugin.yml>, so configFile points
		// at the right file only while that name is AntiSpam.
		server = new Server(new File(dir, "plugins"), new PrintStream(bytes, true, StandardCharsets.UTF_8));
		// load reads plugin.yml and the main class through this loader, so both must be on the
		// test classpath.
		server.load(getClass().getClassLoader());
		run(lines);
	}

	/** Runs console lines and returns what they printed, without colour codes. */
	String run(String... lines) {
		// Drops whatever start or earlier calls printed, so the result holds only these lines'
		// output.
		bytes.reset();
		for (String line : lines) {
			server.console(line);
		}
		return ChatColor.stripColor(bytes.toString(StandardCharsets.UTF_8));
	}

	static void assertHas(String output, String... parts) {
		for (String part : parts) {
			// The whole output is the failure message, so a failed check shows what was printed.
			assertTrue(output.contains(part), output);
		}
	}

	@Test
	void enableWritesTheBundledConfig() throws Exception {
		// With no saved file, enabling copies the bundled config.yml byte for byte.
		start();
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8),
				Files.readString(configFile().toPath()));
	}

	@Test
	void savedValuesWinOverTheBundledOnes() throws Exception {
		config("max-caps-percentage: 100\n");
		start("join ann");
		assertEquals("[broadcast] <ann> HELLO EVERYONE\n", run("ann: HELLO EVERYONE"));
		// The saved file keeps only its own line, and its value 100 lets an all-capitals line
		// through unchanged.
		assertEquals("max-caps-percentage: 100\n", Files.readString(configFile().toPath()));
	}

	@Test
	void antispamWithoutAKnownArgumentShowsTheHelp() throws Exception {
		start("op ann", "join ann");
		assertHas(run("ann: /antispam"), "[to ann] " + HELP);
		assertHas(run("ann: /antispam foo"), "[to ann] " + HELP);
		// Console output has no "[to" prefix, and the help line is not the first line printed.
		assertHas(run("antispam"), "\n" + HELP);
	}

	@Test
	void reloadAppliesAChangedSetting() throws Exception {
		start("op ann", "join ann", "join bob", "join cid");
		config("max-caps-percentage: 100\n");
		// ann is op, and a player's permission check in the stubs is op status, so the reload is
		// allowed.
		assertEquals("[to ann] [AntiSpam] Config reloaded.\n", run("ann: /antispam reload"));
		assertEquals("[broadcast] <bob> HELLO EVERYONE\n", run("bob: HELLO EVERYONE"));
		config("max-caps-percentage: 0\n");
		assertEquals("[AntiSpam] &aConfig reloaded.\n", run("antispam reload"));
		// With the setting at 0, a single capital is enough to lower the line: "Hello everyone"
		// becomes "hello everyone".
		assertEquals("[broadcast] <cid> hello everyone\n", run("cid: Hello everyone"));
		assertEquals("[to bob] " + NO_PERMISSION, run("bob: /antispam reload"));
	}

	@Test
	void clearchatBroadcastsBlankLinesThenTheNotice() throws Exception {
		start("op ann", "join ann", "join bob", "join cid");
		// The same clearing is reached three ways: as a subcommand, as its own command and from
		// the console.
		assertEquals(CLEARED, run("ann: /antispam clearchat"));
		assertEquals(CLEARED, run("ann: /clearchat"));
		assertEquals(CLEARED, run("clearchat"));
		// Neither bob nor cid is op, so both are refused, whichever route they use.
		assertEquals("[to bob] " + NO_PERMISSION, run("bob: /clearchat"));
		assertEquals("[to cid] " + NO_PERMISSION, run("cid: /antispam clearchat"));
	}

	@Test
	void addAndRemoveChangeTheSavedWordBlacklist() throws Exception {
		start("op ann", "join ann", "join bob", "join cid", "join dan");
		// The word is stored in lower case, so "Spam" is saved and reported as "spam".
		assertEquals("[to ann] [AntiSpam] spam was added to the blacklist.\n", run("ann: /antispam add Spam"));
		// Saving uses block style, so a one-word list is written as "- spam", and an empty one as
		// "[]" after the removal.
		assertHas(Files.readString(configFile().toPath()), "WordBlacklist:\n- spam\n");
		assertEquals("[to bob] [AntiSpam] That word is not allowed.\n", run("bob: buy spam now"));
		// "SPAM" matches the stored "spam" regardless of case, so it counts as already present.
		assertHas(run("ann: /antispam add SPAM"), "already in the blacklist");
		assertHas(run("ann: /antispam add"), HELP);
		assertEquals("[to ann] [AntiSpam] spam was removed from the blacklist.\n", run("ann: /antispam remove spam"));
		assertHas(Files.readString(configFile().toPath()), "WordBlacklist: []\n");
		assertEquals("[broadcast] <cid> buy spam now\n", run("cid: buy spam now"));
		assertHas(run("ann: /antispam remove spam"), "not in the blacklist");
		assertEquals("[to dan] " + NO_PERMISSION, run("dan: /antispam add spam"));
	}

	@Test
	void globalmuteHoldsBackChatOfPlayersWithoutThePermission() throws Exception {
		start("op ann", "join ann", "join bob", "join cid");
		assertEquals("[broadcast] [AntiSpam] The chat is now muted.\n", run("globalmute on"));
		assertEquals("[to bob] [AntiSpam] The chat is muted.\n", run("bob: hi"));
		// ann is op and so bypasses the mute, while bob is held back.
		assertEquals("[broadcast] <ann> hi\n", run("ann: hi"));
		assertEquals("[to cid] " + NO_PERMISSION, run("cid: /globalmute off"));
		assertEquals("[broadcast] [AntiSpam] The chat is no longer muted.\n", run("ann: /globalmute off"));
		assertEquals("[broadcast] <cid> hi\n", run("cid: hi"));
		assertHas(run("ann: /globalmute maybe"), HELP);
	}

	@Test
	void capsAreLoweredOnlyInLongEnoughMessages() throws Exception {
		start("join ann", "join bob");
		assertEquals("[broadcast] <ann> hello everyone\n", run("ann: HELLO EVERYONE"));
		// A three-letter line is below the length at which capitals are lowered, so it passes as
		// typed.
		assertEquals("[broadcast] <bob> HEY\n", run("bob: HEY"));
	}

	@Test
	void aSecondMessageOrCommandWithinASecondIsRefused() throws Exception {
		start("join ann", "ann: hello");
		// "hello" was sent during start just before, so this second line falls inside the
		// one-second wait.
		assertEquals("[to ann] [AntiSpam] Wait a second before chatting again.\n", run("ann: hello again"));
		assertHas(run("ann: /antispam"), HELP);
		// The first command after the refused chat line still ran, so commands have a wait of
		// their own, separate from chat.
		assertEquals("[to ann] [AntiSpam] Wait a second before using another command.\n", run("ann: /antispam"));
	}

	@Test
	void addressesAndDomainsAreCensored() throws Exception {
		start("join ann", "join bob", "join cid");
		assertEquals("[broadcast] <ann> join [censored] now\n", run("ann: join 1.2.3.4 now"));
		assertEquals("[broadcast] <bob> visit [censored]\n", run("bob: visit example.com"));
		// A domain spelled out with "dot" is censored as well as the dotted form.
		assertEquals("[broadcast] <cid> visit [censored]\n", run("cid: visit example dot com"));
	}

	@Test
	void aLeadingSevenRunsTheCommandInstead() throws Exception {
		start("join ann");
		String output = run("ann: 7antispam");
		assertHas(output, "[to ann] [AntiSpam] 7antispam was taken as /antispam.\n", "[to ann] " + HELP);
		// The line that starts with 7 is run as the command and never broadcast as chat.
		assertFalse(output.contains("<ann>"), output);
	}

	@Test
	void blacklistedWordsAndCommandsAreRefusedWithoutThePermission() throws Exception {
		config("WordBlacklist: [spam]\nCommandBlacklist: [pl]\n");
		start("op ann", "join ann", "join bob", "join cid", "join dan");
		assertEquals("[to bob] [AntiSpam] That word is not allowed.\n", run("bob: buy SPAM now"));
		assertEquals("[broadcast] <ann> buy spam now\n", run("ann: buy spam now"));
		assertEquals("[to cid] [AntiSpam] That command is not allowed.\n", run("cid: /pl"));
		// The 7 is turned into a slash first, and the resulting /pl is then refused by the command
		// blacklist.
		assertEquals("[to dan] [AntiSpam] 7pl was taken as /pl.\n[to dan] [AntiSpam] That command is not allowed.\n", run("dan: 7pl"));
		// ann's op status bypasses the blacklist, so the line reaches the server, which has no pl
		// command.
		assertEquals("[to ann] Unknown command: pl\n", run("ann: /pl"));
	}

	@Test
	void joinAndQuitSetMessagesAndRunCommands() throws Exception {
		config("CustomJoinMessage: '%player arrived'\nCustomLeaveMessage: '%player went'\nJoinCommands: [antispam]\n"
				+ "ConsoleJoinCommands: ['welcome %player']\nLeaveCommands: [antispam]\nConsoleLeaveCommands: ['farewell %player']\n");
		start();
		// "welcome ann" is run as the console and printed without a prefix because the server
		// knows no such command.
		assertHas(run("join ann"), "[to ann] " + HELP, "\nUnknown command: welcome ann\n[broadcast] ann arrived\n");
		assertHas(run("quit ann"), "[to ann] " + HELP, "\nUnknown command: farewell ann\n[broadcast] ann went\n");
		config("DisableJoinMessage: true\nDisableLeaveMessage: true\n");
		run("antispam reload");
		// With both messages disabled, bob's join and quit print nothing at all.
		assertEquals("", run("join bob", "quit bob"));
	}
}
