/*
 * Tests the CommandLimiter plugin end to end by running it inside StandInServer and checking what
 * players and the console were told. Each test starts from an empty plugins folder. It writes the
 * default properties through FileManager and appends its own lines, then enables the server and
 * plays joins, money, permissions, player commands and console commands. Output printed to
 * System.out is caught in a buffer and read back in slices by said(). Messages sent to the
 * "Minecraft" logger go to a separate builder. Restarts and reloads are simulated by stopping the
 * server, building a new one or sending "cl reload" on the same plugins folder.
 */
package net.synomex.CommandLimiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

/** Drives the plugin through the stand-in server, as a server loads it and hands it logins and commands. */
public class CommandLimiterTest {
    /**
     * The real standard output, kept so restoreConsole can put it back; without it every later
     * test class would print into this test's buffer.
     */
    private final PrintStream console = System.out;
    /**
     * Collects everything StandInServer prints: player messages prefixed with "[name] ", console
     * messages bare, and "issued server command" lines.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Messages the plugin logs, one per line, for the enable message that does not go to
     * System.out.
     */
    private final StringBuilder log = new StringBuilder();
    private final Handler logHandler = new Handler() {
        public void publish(LogRecord record) {
            log.append(record.getMessage()).append('\n');
        }

        public void flush() {
        }

        public void close() {
        }
    };
    /**
     * Set by start() or directly by a test; a restart replaces it with a new server over the same
     * files.
     */
    private StandInServer server;

    /**
     * Runs before each test, so no CL.data or properties file from an earlier test can change its
     * counts.
     */
    @Before
    public void freshPluginFolder() throws Exception {
        delete(new File("plugins"));
        new File("plugins").mkdir();
        // Autoflush and UTF-8 match the decoding in said(), so the section-sign colour codes come
        // back unchanged.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        // The matching removeHandler in restoreConsole matters, because otherwise each test's
        // handler would keep appending to an old builder.
        Logger.getLogger("Minecraft").addHandler(logHandler);
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
        Logger.getLogger("Minecraft").removeHandler(logHandler);
    }

    /**
     * Deletes children first because File.delete cannot remove a non-empty directory; listFiles
     * gives null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Writes the default properties with these lines after them (a later key wins), then starts the server. */
    private void start(boolean vault, String... properties) throws Exception {
        // Must come before addProperties: APPEND without CREATE throws NoSuchFileException when
        // the file does not yet exist.
        FileManager.createFiles();
        addProperties(properties);
        // With vault false the server has neither Vault nor an economy; see the last test.
        server = new StandInServer(vault);
        server.enable();
    }

    private void addProperties(String... lines) throws Exception {
        // Lines appended after the plugin has started only take effect after "cl reload" or a
        // restart, as the tests below rely on.
        Files.write(FileManager.propertiesFile.toPath(), Arrays.asList(lines), StandardOpenOption.APPEND);
    }

    /** What the console and players were told since the last call. */
    private String said() throws Exception {
        // Reading and then resetting gives each assertion only the output produced since the
        // previous check.
        String said = out.toString("UTF-8");
        out.reset();
        return said;
    }

    /**
     * Checks that every text occurs somewhere in the same slice of output, in any order, and
     * consumes that slice.
     */
    private void assertSaid(String... texts) throws Exception {
        String said = said();
        for (String text : texts) {
            assertTrue("expected \"" + text + "\" in:\n" + said, said.contains(text));
        }
    }

    /**
     * Also consumes the output, so a following assertSaid cannot see anything printed before this
     * call.
     */
    private void assertNotSaid(String text) throws Exception {
        String said = said();
        assertFalse(said, said.contains(text));
    }

    /**
     * Starts without start(), so only the plugin's own defaults apply: /pl has limit 5, cost 1 and
     * cooldown 10, and Alice's first use leaves 5 - 1 = 4.
     */
    @Test
    public void enableWritesDefaultFilesAndReadsCommands() throws Exception {
        server = new StandInServer(true);
        server.enable();
        assertTrue(new File("plugins/CommandLimiter/CL.data").exists());
        assertTrue(new String(Files.readAllBytes(FileManager.propertiesFile.toPath()), "UTF-8").contains("/pl=5,1,10"));
        assertTrue(log.toString(), log.toString().contains("[CMDLimiter] CommandLimiter version 1.0 is now enabled."));
        server.join("Alice");
        assertTrue(server.chat("Alice", "/pl"));
        assertSaid("[Alice] \u00A7a[CMDLimiter] You have used /pl successfully. You have 4 uses left.", "Alice issued server command: /pl");
    }

    /**
     * The limit is set to 7 and then the server is disabled. The new server loads the plugin into
     * a fresh class loader, so its statics start empty. The 6 uses left (7 - 1) can therefore only
     * come from data saved by onDisable.
     */
    @Test
    public void disableSavesDataThatARestartKeeps() throws Exception {
        start(true);
        server.join("Alice");
        server.console("cl setlimit Alice /pl 7");
        server.stop();
        server = new StandInServer(true);
        server.enable();
        server.join("Alice");
        server.chat("Alice", "/pl");
        assertSaid("You have 6 uses left.");
    }

    /**
     * Alice pays 1 of her 5 and uses /pl once, leaving a limit of 4. Logging in again must keep
     * the 4 rather than restore 5 from the properties. It must also not add a second entry, which
     * the size check of 1 confirms.
     */
    @Test
    public void loginCreatesEntryFromPropertiesAndKnownPlayerKeepsHis() throws Exception {
        start(true, "use-cost=true", "use-cooldown=true");
        server.join("Alice");
        server.console("cl info Alice");
        assertSaid("/pl | 5 | 1 | 10");
        server.money("Alice", 5);
        server.chat("Alice", "/pl");
        server.join("Alice");
        server.console("cl info Alice");
        assertSaid("/pl | 4 | 1 | 10");
        assertEquals(1, FileManager.loadData().size());
    }

    /**
     * With /pl=2 the counts go 1, then 0, then the third use is refused. The stored "0" is read
     * without stopping the server, so a use is saved at once.
     */
    @Test
    public void limitCountsDownThenCancelsAndIsSaved() throws Exception {
        start(true, "/pl=2");
        server.join("Alice");
        assertTrue(server.chat("Alice", "/pl"));
        assertTrue(server.chat("Alice", "/pl"));
        assertSaid("You have 1 uses left.", "You have 0 uses left.");
        assertFalse(server.chat("Alice", "/pl"));
        assertSaid("[Alice] \u00A74 [CMDLimiter] Sorry, you cannot use /pl again because you have 0 left.");
        assertEquals("0", FileManager.loadData().get(0).get("/pl")[0]);
    }

    /**
     * With 4 money and a cost of 3, the first use leaves 1.0 and the second is refused because 1 <
     * 3. The limit shows 4, so the refused use was not counted. The cooldown shows 0 because
     * /pl=5,3 gives no third value. In the second part Bob is refused for lack of money, and he
     * may still use /pl once paid, so a refusal does not start the 60-second cooldown.
     */
    @Test
    public void costIsTakenAndShortFundsCancelAndGiveTheUseBack() throws Exception {
        start(true, "use-cost=true", "/pl=5,3");
        server.join("Alice");
        server.money("Alice", 4);
        assertTrue(server.chat("Alice", "/pl"));
        assertSaid("[Alice] \u00A7a[CMDLimiter] /pl has cost you 3.0. You have 1.0 left in your bank account.");
        assertFalse(server.chat("Alice", "/pl"));
        assertSaid("[Alice] \u00A74[CMDLimiter] You do not have enough money to use /pl.");
        server.console("cl info Alice");
        assertSaid("/pl | 4 | 3 | 0");
        addProperties("use-cooldown=true", "/pl=5,3,60");
        server.console("cl reload");
        server.join("Bob");
        assertFalse(server.chat("Bob", "/pl"));
        server.money("Bob", 3);
        assertTrue("a refused use starts no cooldown", server.chat("Bob", "/pl"));
    }

    /**
     * Alice pays 3 of her 3, leaving 0.0, yet her second use still goes through with no charge
     * message.
     */
    @Test
    public void payOnceChargesOnlyTheFirstUse() throws Exception {
        start(true, "use-cost=true", "pay-once-use-forever=true", "/pl=5,3");
        server.join("Alice");
        server.money("Alice", 3);
        server.chat("Alice", "/pl");
        assertSaid("You have 0.0 left");
        assertTrue(server.chat("Alice", "/pl"));
        assertNotSaid("cost you");
    }

    /**
     * With the limit off, the single value in /pl=1 is the cooldown of 1 second. Sleeping 1100 ms
     * lets it pass.
     */
    @Test
    public void cooldownCancelsUntilItHasPassed() throws Exception {
        start(true, "use-limit=false", "use-cooldown=true", "/pl=1");
        server.join("Alice");
        assertTrue(server.chat("Alice", "/pl"));
        assertFalse(server.chat("Alice", "/pl"));
        assertSaid("[Alice] \u00A74[CMDLimiter] You have used /pl recently. Please wait ");
        Thread.sleep(1100);
        assertTrue(server.chat("Alice", "/pl"));
    }

    /**
     * Without cl.ignore, the cost of 5 against no money would refuse the first use, and the limit
     * of 1 would refuse the second.
     */
    @Test
    public void ignorePermissionBypassesLimitCostAndCooldown() throws Exception {
        start(true, "use-cost=true", "use-cooldown=true", "/pl=1,5,60");
        server.join("Alice");
        server.perm("Alice", "cl.ignore");
        assertTrue(server.chat("Alice", "/pl"));
        assertTrue(server.chat("Alice", "/pl"));
        assertNotSaid("[CMDLimiter]");
    }

    /**
     * /home appears for a player who joined before the reload, with 2 - 1 = 1 use left. A player
     * needs cl.reload to run the reload. The final step shows that a limit set by hand (7, so 6
     * left) survives a reload.
     */
    @Test
    public void reloadFromConsoleOrPlayerBringsNewCommandsToKnownPlayers() throws Exception {
        start(true);
        server.join("Alice");
        addProperties("/home=2");
        server.console("cl reload");
        server.chat("Alice", "/home");
        assertSaid("Reloading CommandLimiter...", "You have used /home successfully. You have 1 uses left.");
        addProperties("/warp=3");
        server.perm("Alice", "cl.reload");
        server.chat("Alice", "/cl reload");
        server.chat("Alice", "/warp");
        assertSaid("[Alice] \u00A7aReloaded CommandLimiter version 1.0", "You have used /warp successfully. You have 2 uses left.");
        server.console("cl setlimit Alice /pl 7");
        server.console("cl reload");
        server.chat("Alice", "/pl");
        assertSaid("You have 6 uses left.");
    }

    /**
     * After one use Alice has 4 left; purging restores the 5 from the properties. An unknown name
     * and a missing name each get their own answer.
     */
    @Test
    public void purgeResetsEntryAndAnswersUnknownOrMissingName() throws Exception {
        start(true);
        server.join("Alice");
        server.chat("Alice", "/pl");
        server.perm("Alice", "cl.purge");
        server.chat("Alice", "/cl purge Alice");
        server.console("cl info Alice");
        assertSaid("[Alice] \u00A7a[CMDLimiter] Alice was purged from the data.", "/pl | 5 | 1 | 10");
        server.console("cl purge Zed");
        server.console("cl purge");
        assertSaid("[CMDLimiter] Could not find player to purge!", "Incorrect syntax. This command requires a player to purge.");
    }

    /**
     * extended-info is on by default and prints the header lines before the table row; turning it
     * off drops the "Player:" line.
     */
    @Test
    public void infoShowsTableUnderExtendedHeaderWhenOn() throws Exception {
        start(true);
        server.join("Alice");
        server.perm("Alice", "cl.info");
        server.chat("Alice", "/cl info Alice");
        assertSaid("[Alice] \u00A7cPlayer: Alice", "[Alice] \u00A7aLimiter: on", "[Alice] \u00A7aCost: off", "[Alice] \u00A7aCooldown: off",
                "[Alice] \u00A7e==Command  |  Limit  |  Cost  |  Cooldown==", "[Alice] \u00A7f/pl | 5 | 1 | 10");
        addProperties("extended-info=false");
        server.console("cl reload");
        server.console("cl info Alice");
        assertNotSaid("Player: Alice");
        server.console("cl info Zed");
        assertSaid("Could not find player!");
    }

    /**
     * A limit of 9 leaves 8 after one use. The leading "\n" picks out the console's copy of the
     * parse error, since the player's copy begins with "[Alice] " and a colour code.
     */
    @Test
    public void setLimitSetsAndAnswersEachWrongInput() throws Exception {
        start(true);
        server.join("Alice");
        server.perm("Alice", "cl.setlimit");
        server.chat("Alice", "/cl setlimit Alice /pl 9");
        server.chat("Alice", "/pl");
        assertSaid("[Alice] \u00A7a[CMDLimiter] Set /pl to 9 for player Alice!", "You have 8 uses left.");
        server.chat("Alice", "/cl setlimit Alice /pl x");
        server.console("cl setlimit Alice /pl x");
        server.console("cl setlimit Alice /nope 3");
        server.console("cl setlimit Zed /pl 3");
        server.console("cl setlimit Alice /pl");
        assertSaid("[Alice] \u00A74Could not parse the number provided.", "\nCould not parse the number provided.",
                "Could not find command /nope.", "Unable to find player Zed.", "Incorrect syntax. Command should be: /cl set [name] [/cmd] [#]");
    }

    @Test
    public void clAloneOrWithUnknownWordShowsHelp() throws Exception {
        start(true);
        server.console("cl");
        assertSaid("\u00A7e===Commands===", "/cl setlimit [name] [/command] [limit]");
        server.console("cl foo");
        assertSaid("\u00A7e===Commands===", "/cl purge [name] - Resets the player's data to defaults.");
    }

    /**
     * Each colour name becomes its code in the order 0 to f. %USES% is filled with 5 - 1 = 4, and
     * the trailing "\n" shows that nothing follows the template. The cost line reads 2.0 of 7 - 2
     * = 5.0.
     */
    @Test
    public void messageTemplatesTurnColourNamesIntoCodesAndFillValues() throws Exception {
        start(true, "use-cost=true", "/pl=5,2",
                "used-once=%BLACK%%DARKBLUE%%DARKGREEN%%TEAL%%DARKRED%%PURPLE%%GOLD%%GRAY%%DARKGRAY%%BLUE%%GREEN%%AQUA%%RED%%PINK%%YELLOW%%WHITE%%COMMAND%=%USES%",
                "money-taken=%COST% of %BALANCE%");
        server.join("Alice");
        server.money("Alice", 7);
        server.chat("Alice", "/pl");
        assertSaid("[Alice] \u00A70\u00A71\u00A72\u00A73\u00A74\u00A75\u00A76\u00A77\u00A78\u00A79\u00A7a\u00A7b\u00A7c\u00A7d\u00A7e\u00A7f/pl=4\n",
                "[Alice] 2.0 of 5.0\n");
    }

    /**
     * Values in a /cmd line are taken in the order limit, cost, cooldown, skipping features that
     * are off; a switched-off limit shows N/A after a login and 0 after reload or purge. With
     * limit off, 4,9 becomes cost 4 and cooldown 9. With cost off, 3,7 becomes limit 3 and
     * cooldown 7. With only cost on, 6 is the cost.
     */
    @Test
    public void valuesFollowLimitCostCooldownOrderForTheFeaturesOn() throws Exception {
        start(true, "use-limit=false", "use-cost=true", "use-cooldown=true", "/pl=4,9");
        server.join("Alice");
        server.console("cl info Alice");
        addProperties("/home=2,5");
        server.console("cl reload");
        server.console("cl purge Alice");
        server.console("cl info Alice");
        assertSaid("/pl | N/A | 4 | 9", "/home | 0 | 2 | 5", "/pl | 0 | 4 | 9");
        addProperties("use-limit=true", "use-cost=false", "/pl=3,7");
        server.console("cl reload");
        server.join("Bob");
        server.console("cl info Bob");
        addProperties("use-limit=false", "use-cost=true", "use-cooldown=false", "/pl=6");
        server.console("cl reload");
        server.join("Carol");
        server.console("cl info Carol");
        assertSaid("/pl | 3 | 0 | 7", "/pl | N/A | 6 | 0");
    }

    /**
     * The command still goes through (chat returns true); the plugin reports the error instead of
     * refusing the use.
     */
    @Test
    public void nonNumberLimitIsAnsweredWithTheErrorMessage() throws Exception {
        start(true);
        server.join("Alice");
        assertTrue(server.chat("Alice", "/samplecommand"));
        assertSaid("[Alice] \u00A74[CMDLimiter] An error has occurred. Try reloading this plugin after changes to the properties file.");
    }

    /**
     * Splitting with limit -1 gives one more piece than there are matches, so 4 refusals give 5
     * pieces. Once the permissions are given, too few arguments get the syntax message for each
     * subcommand, from the console as well.
     */
    @Test
    public void clRefusesPlayersWithoutPermissionAndAnswersWrongSyntax() throws Exception {
        start(true);
        server.join("Alice");
        server.chat("Alice", "/cl reload");
        server.chat("Alice", "/cl purge Alice");
        server.chat("Alice", "/cl info Alice");
        server.chat("Alice", "/cl setlimit Alice /pl 3");
        String refused = said();
        assertEquals(refused, 4, refused.split("\\[Alice\\] \u00A74Sorry you do not have permission to do that.", -1).length - 1);
        server.perm("Alice", "cl.purge");
        server.perm("Alice", "cl.info");
        server.perm("Alice", "cl.setlimit");
        server.chat("Alice", "/cl purge");
        server.chat("Alice", "/cl info");
        server.chat("Alice", "/cl setlimit Alice");
        server.console("cl info");
        assertSaid("[Alice] \u00A74Incorrect syntax. Command should be: /cl purge [name]",
                "[Alice] \u00A74Incorrect syntax. Command should be: /cl info [name]",
                "[Alice] \u00A74Incorrect syntax. Command should be: /cl set [name] [/cmd] [#]",
                "\nIncorrect syntax. Command should be: /cl info [name]");
    }

    /**
     * Without Vault, use-cost=true is ignored and /pl needs no money. With Vault but no economy
     * registered, a different message appears, and a reload reports that economy stays off until a
     * restart.
     */
    @Test
    public void costIsTurnedOffWhenTheServerHasNoVaultOrNoEconomy() throws Exception {
        start(false, "use-cost=true");
        assertSaid("[CMDLimiter] Could not find vault.jar! Not using economy!");
        server.join("Alice");
        assertTrue(server.chat("Alice", "/pl"));
        server.console("cl info Alice");
        assertSaid("Cost: off");
        assertNotSaid("enough money");
        server.stop();
        server = new StandInServer(true, false);
        server.enable();
        assertSaid("[CMDLimiter] Could not find an economy plugin for Vault! Not using economy!");
        assertTrue(server.chat("Alice", "/pl"));
        server.console("cl reload");
        assertSaid("[CMDLimiter] Economy was not loaded on enable! Not using economy until a restart!");
        assertTrue(server.chat("Alice", "/pl"));
    }
}
