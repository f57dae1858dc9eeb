/*
 * Checks the 3.0 PlayerVIP part, which keys its PlayerVIP rows by player UUID and stores expiry
 * times in milliseconds. config() reads the bundled config.yml and applies replacement pairs,
 * mysql() prepends the pairs that switch it to a MySQL store, and stores() feeds both variants to
 * the MethodSource tests. Each test starts the part with such a config, drives commands as Alice,
 * Bob or the console, and checks replies, rows of PlayerVIP, PlayerVIP_Codes and PlayerVIP_Sync,
 * Vault groups and server command lines. uuid() and groups() translate player names into what the
 * tables and Vault hold.
 */
package de.cysavik.playervip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

import de.cysavik.playervip.types.VIPSetType;
import standin.PartServer;
import standin.PartFixture;
import standin.StandInServer;

class PlayerVipTest extends PartFixture {
    /** The config.yml that the part extracts, with the given texts replaced pairwise. */
    static String config(String... replace) throws Exception {
        try (InputStream in = PlayerVIPMain.class.getResourceAsStream("/de/cysavik/playervip/files/config.yml")) {
            String config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (int i = 0; i < replace.length; i += 2) {
                config = config.replace(replace[i], replace[i + 1]);
            }
            return config;
        }
    }

    /**
     * The MySQL pairs come before the caller's, so a caller's pair sees the already switched text.
     * For example, mysql("VIPSync: false", "VIPSync: true") yields a MySQL config with sync on.
     */
    static String mysql(String... replace) throws Exception {
        return config(Stream.concat(Stream.of("SaveType: sqlite", "SaveType: mysql", "Host: localhost", "Host: 127.0.0.1", "Database: minecraft",
                "Database: playervip", "Username: root", "Username: playervip", "Password: ''", "Password: playervip"), Stream.of(replace))
                .toArray(String[]::new));
    }

    static Stream<String> stores() throws Exception {
        return Stream.of(config(), mysql());
    }

    /**
     * The UUID string that the Player columns and the command templates carry in this version.
     */
    private String uuid(String name) {
        return part.server.getOfflinePlayer(name).getUniqueId().toString();
    }

    /**
     * Looks the groups up by name with a null world, so the result reflects the groups that are
     * not tied to a world.
     */
    private List<String> groups(String player) {
        return List.of(part.vault().getPlayerGroups(null, player));
    }

    /**
     * Deleting config.yml after prepare makes the part extract its own file, whose SaveType is
     * sqlite. The MySQL case writes its text straight back so that the part still opens MySQL.
     */
    @ParameterizedTest
    @MethodSource("stores")
    void startExtractsTheFilesAndCreatesTheTables(String store) throws Exception {
        PartServer.prepare(store);
        new File("plugins/PlayerVIP/config.yml").delete();
        if (store.contains("SaveType: mysql")) {
            Files.writeString(PartServer.CONFIG.toPath(), store);
        }
        part = new PartServer();
        for (String file : List.of("config.yml", "reward.yml", "lang/en.yml", "lang/de.yml", "lang/es.yml")) {
            assertTrue(new File(PartServer.FOLDER, file).exists(), file);
        }
        assertTrue(part.await("LordLib CHECK: OK"));
        assertTrue(part.await("Using Language: en by vipdev"));
        assertTrue(part.await("Metrics: no statistics server here"));
        assertEquals(List.of(), part.rows("SELECT * FROM PlayerVIP"));
        assertEquals(List.of(), part.rows("SELECT * FROM PlayerVIP_Codes"));
    }

    /**
     * Loads a LordLib that reports version 1.0b20 ahead of the part. The start must print a failed
     * check, log no error and extract no reward.yml. System.out is swapped for a buffer and
     * restored in finally, even if loading throws.
     */
    @Test
    void anOldLordLibStopsTheStart() throws Exception {
        PartServer.prepare("");
        File lib = Files.createTempDirectory("lordlib").toFile();
        Files.writeString(new File(lib, "plugin.yml").toPath(), "name: LordLib\nversion: 1.0b20\nmain: lib.lordsill.LordLib\n");
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            StandInServer server = new StandInServer();
            server.load(lib);
            server.load(new File("../classes").getAbsoluteFile());
            server.stop();
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("LordLib CHECK: FAIL"));
        assertFalse(printed.toString().contains("Error occurred"), printed.toString());
        assertFalse(new File(PartServer.FOLDER, "reward.yml").exists());
    }

    /**
     * A version 4 file is replaced by the version 7 one, and the part still generates codes in the
     * default XXXX-XXXX-XXXX-XXXX format afterwards.
     */
    @Test
    void aConfigOfVersion4IsReplacedAndThenRead() throws Exception {
        start("ConfigFileVersion: 4\nGlobalOptions:\n  Interval: 60\nEnableFeatures:\n  SQLite: true\n");
        assertTrue(part.config().contains("ConfigFileVersion: 7"));
        assertTrue(generate("VIP 30 set").matches("[A-Za-z0-9]{4}-[A-Za-z0-9]{4}-[A-Za-z0-9]{4}-[A-Za-z0-9]{4}"));
        assertEquals(List.of("[PlayerVIP] Bob is not VIP."), part.as("Bob", "vip status"));
    }

    /**
     * Version 5 is expected to end with VIPSync false and version 6 with VIPSync true. Both are
     * expected to end with VIPSyncType 2 and version 7.
     */
    @ParameterizedTest
    @ValueSource(ints = {5, 6})
    void configsOfVersion5And6AreUpdatedStepByStep(int version) throws Exception {
        start(config("ConfigFileVersion: 7", "ConfigFileVersion: " + version, "VIPSync: false", "VIPSync: true", "VIPSyncType: 2", "VIPSyncType: 3"));
        String updated = part.config();
        assertTrue(updated.contains("ConfigFileVersion: 7"));
        assertTrue(updated.contains("VIPSyncType: 2"));
        assertTrue(updated.contains(version == 5 ? "VIPSync: false" : "VIPSync: true"));
        assertEquals(List.of("[PlayerVIP] Bob is not VIP."), part.as("Bob", "vip status"));
    }

    /**
     * A version 3 file makes the part disable itself, so "vip" becomes an unknown command.
     */
    @Test
    void aConfigOlderThanVersion4DisablesThePart() throws Exception {
        start(config("ConfigFileVersion: 7", "ConfigFileVersion: 3"));
        assertTrue(part.await("Your PlayerVIP is to old to use this."));
        assertTrue(part.await("[PlayerVIP] Disabling PlayerVIP"));
        assertEquals(List.of("Unknown command. Type \"/help\" for help."), part.as("Bob", "vip"));
    }

    /**
     * addvip stores setType 1 with the code ADDBYADMIN and keeps "default" next to Gold. A later
     * setvip pays the rewards, leaves VIP as the only group and keeps a single row with setType 0.
     */
    @ParameterizedTest
    @MethodSource("stores")
    void addvipThenSetvipRewardsAndRollsBackTheOtherGroup(String store) throws Exception {
        start(store);
        List<String> lines = part.run("as Bob vip addvip Alice Gold 2");
        assertTrue(lines.contains("[to Bob] [PlayerVIP] Alice is now Gold."));
        assertTrue(lines.contains("[to Alice] [PlayerVIP] You are now Gold."));
        assertEquals(List.of(List.of("Gold", "1", "ADDBYADMIN")), part.rows("SELECT `Group`, setType, Code FROM PlayerVIP WHERE Player=?", uuid("Alice")));
        assertEquals(List.of("default", "Gold"), groups("Alice"));
        lines = part.run("as Bob vip setvip Alice VIP 2");
        assertTrue(lines.containsAll(List.of("[Server] Alice gets 3 levels", "[Server] Alice gets 50 xp", "[Server] Alice gets 3 DIAMOND", "[Vault] Alice has 100.0")));
        assertTrue(lines.contains("[to Alice] [PlayerVIP] You are now VIP."));
        assertEquals(List.of("VIP"), groups("Alice"));
        List<List<String>> rows = part.rows("SELECT `Group`, setType, ResetGroup, Expire FROM PlayerVIP WHERE Player=?", uuid("Alice"));
        assertEquals(List.of("VIP", "0", "default"), rows.get(0).subList(0, 3));
        // Milliseconds: 2 days is 2 × 86400000.
        near(System.currentTimeMillis() + 2 * 86400000L, rows.get(0).get(3));
        assertEquals(1, rows.size());
        assertEquals(List.of("[PlayerVIP] Alice is now Gold."), console("vip addvip Alice Gold 1"));
    }

    /**
     * With the hook off, both commands go out as templates carrying the UUID, and Vault groups
     * stay empty.
     */
    @Test
    void setvipThroughTheCommandTemplates() throws Exception {
        start(config("UsePermissionEconomyHook: true", "UsePermissionEconomyHook: false"));
        assertTrue(part.run("as Bob vip setvip Alice VIP 1").contains("[Server] command: manuadd " + uuid("Alice") + " VIP"));
        assertTrue(part.run("as Bob vip addvip Alice Gold 1").contains("[Server] command: manuaddsub " + uuid("Alice") + " Gold"));
        assertEquals(List.of(), groups("Alice"));
    }

    @Test
    void setvipRefusals() throws Exception {
        start(config());
        assertEquals(List.of("[PlayerVIP] Correct usage: /vip setvip <Player> <Group> <Time>"), part.as("Bob", "vip setvip Alice VIP"));
        assertEquals(List.of("[PlayerVIP] Player Carol not found!"), part.as("Bob", "vip setvip Carol VIP 1"));
        assertEquals(List.of("[PlayerVIP] Please use a number."), part.as("Bob", "vip setvip Alice VIP x"));
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip setvip Alice VIP 1"));
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip addvip Alice VIP 1"));
        assertEquals(List.of("[PlayerVIP] [PlayerVIP] Correct usage: vip setvip <Player> <Group> <Time>"), console("vip setvip Alice"));
        assertEquals(List.of(), part.rows("SELECT * FROM PlayerVIP"));
    }

    /**
     * At 100 a day, buying VIP for 2 days takes 200 of 500, leaving 300. Four days would cost 400,
     * so that purchase is refused. Gold is not for sale, and "x" and "-1" both get the number
     * reply. None of the refusals touches the balance.
     */
    @Test
    void buyChargesTheGroupPriceOfEachDay() throws Exception {
        start(config("Economy: false", "Economy: true"));
        part.run("perm Alice vip.buy");
        part.run("money Alice 500");
        assertEquals(List.of("[PlayerVIP] You bought VIP for 200.0."), part.as("Alice", "vip buy VIP 2"));
        assertEquals(300.0, part.economy().getBalance("Alice"));
        assertEquals(List.of("VIP"), groups("Alice"));
        assertEquals(List.of(List.of("BUY", "0")), part.rows("SELECT Code, setType FROM PlayerVIP"));
        assertEquals(List.of("[PlayerVIP] Not enough money."), part.as("Alice", "vip buy VIP 4"));
        assertEquals(List.of("[PlayerVIP] This group can not be bought."), part.as("Alice", "vip buy Gold 1"));
        assertEquals(List.of("[PlayerVIP] Please use a number."), part.as("Alice", "vip buy VIP x"));
        assertEquals(List.of("[PlayerVIP] Please use a number."), part.as("Alice", "vip buy VIP -1"));
        assertEquals(List.of("[PlayerVIP] Correct usage: /vip buy <Group> <Time>"), part.as("Alice", "vip buy VIP"));
        assertEquals(300.0, part.economy().getBalance("Alice"));
    }

    /**
     * Each restart tests a separate refusal: economy off, the hook off, and a group whose buy Type
     * is neither SET nor ADD.
     */
    @Test
    void buyRefusals() throws Exception {
        start(config());
        assertEquals(List.of("[PlayerVIP] This feature is disabled!"), part.as("Bob", "vip buy VIP 1"));
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip buy VIP 1"));
        assertEquals(List.of("[PlayerVIP] You cant use this Command as Console"), console("vip buy VIP 1"));
        part.stop();
        start(config("Economy: false", "Economy: true", "UsePermissionEconomyHook: true", "UsePermissionEconomyHook: false"));
        assertEquals(List.of("[PlayerVIP] Buying needs the permission and economy hook."), part.as("Bob", "vip buy VIP 1"));
        part.stop();
        start(config("Economy: false", "Economy: true", "Type: SET", "Type: SOME"));
        assertEquals(List.of("[PlayerVIP] This group has no buy type SET or ADD."), part.as("Bob", "vip buy VIP 1"));
    }

    /**
     * A set code gives setType 0 and an add code gives setType 1. Redeemed codes leave
     * PlayerVIP_Codes, so a second use is invalid, and the console may not redeem.
     */
    @ParameterizedTest
    @MethodSource("stores")
    void codeRedeemsSetAndAddCodes(String store) throws Exception {
        start(store);
        String set = generate("VIP 30 set");
        String add = generate("Gold 1 add");
        assertEquals(List.of("[PlayerVIP] You are now VIP."), part.as("Alice", "vip code " + set));
        assertEquals(List.of("[PlayerVIP] You are now Gold."), part.as("Alice", "vip code " + add));
        assertEquals(List.of("VIP", "Gold"), groups("Alice"));
        assertEquals(List.of(List.of("Gold", "1", add), List.of("VIP", "0", set)),
                part.rows("SELECT `Group`, setType, Code FROM PlayerVIP ORDER BY `Group`"));
        assertEquals(List.of(), part.rows("SELECT * FROM PlayerVIP_Codes"));
        assertEquals(List.of("[PlayerVIP] This code is invalid!"), part.as("Bob", "vip code " + set));
        assertEquals(List.of("[PlayerVIP] Correct usage: /vip code <CODE>"), part.as("Bob", "vip code"));
        assertEquals(List.of("[PlayerVIP] You cant use this Command as Console"), console("vip code " + add));
    }

    /**
     * N draws a digit and C a letter. Three days is stored as 259200 seconds and one day as 86400;
     * "add" stores setType 1 and "set" stores 0.
     */
    @Test
    void generateFollowsTheCodeFormat() throws Exception {
        start(config("CodeFormat: XXXX-XXXX-XXXX-XXXX", "CodeFormat: NNNN-CCCC"));
        List<String> said = part.as("Bob", "vip generate VIP 3 add 2");
        assertEquals(2, said.size());
        assertTrue(said.get(0).matches("\\[PlayerVIP\\] [0-9]{4}-[A-Za-z]{4}"), said.get(0));
        assertTrue(console("vip generate Gold 1 set").get(0).matches("\\[PlayerVIP\\] [0-9]{4}-[A-Za-z]{4}"));
        assertEquals(List.of(List.of("259200", "VIP", "1"), List.of("259200", "VIP", "1"), List.of("86400", "Gold", "0")),
                part.rows("SELECT Duration, `Group`, setType FROM PlayerVIP_Codes ORDER BY id"));
        assertEquals(List.of("[PlayerVIP] Correct usage: /vip generate <Groupname> <Time> (add|set) [Number]"), part.as("Bob", "vip generate VIP 3 swap"));
        assertEquals(List.of("[PlayerVIP] Please use a number."), part.as("Bob", "vip generate VIP x set"));
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip generate VIP 3 set"));
    }

    /**
     * Lines read group:code:duration:type, and a line without that shape is skipped, giving a
     * count of 2. At the console the name may include ".txt".
     */
    @ParameterizedTest
    @MethodSource("stores")
    void importReadsGroupCodeDurationTypeLines(String store) throws Exception {
        start(store);
        Files.writeString(PartServer.FOLDER.toPath().resolve("codes.txt"), "VIP:IMP-1:3600:0\nGold:IMP-2:60:1\nnot a code\n");
        assertEquals(List.of("[PlayerVIP] 2 codes imported."), part.as("Bob", "vip import codes"));
        assertEquals(List.of(List.of("IMP-1", "3600", "VIP", "0"), List.of("IMP-2", "60", "Gold", "1")),
                part.rows("SELECT Code, Duration, `Group`, setType FROM PlayerVIP_Codes ORDER BY id"));
        assertEquals(List.of("[PlayerVIP] You are now VIP."), part.as("Alice", "vip code IMP-1"));
        assertEquals(List.of("[PlayerVIP] 2 codes imported."), console("vip import codes.txt"));
        assertEquals(List.of("[PlayerVIP] File not found!"), part.as("Bob", "vip import missing"));
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip import codes"));
    }

    /**
     * Pages hold four VIPs, so 5 VIPs make 2 pages and page 2 shows only P5's UUID. Page 0 shows
     * page 1: a header, 4 entries and a footer, 6 lines in all.
     */
    @Test
    void listShowsFourAPageAlsoWithNoVipAndALowPage() throws Exception {
        start(config());
        assertEquals(List.of("[PlayerVIP] ## LIST (1/0) ##", "[PlayerVIP] ##########"), part.as("Bob", "vip list"));
        for (int i = 1; i <= 5; i++) {
            part.run("join P" + i);
            part.run("vip addvip P" + i + " Gold 1");
        }
        assertEquals(List.of("[PlayerVIP] ## LIST (2/2) ##", uuid("P5"), "[PlayerVIP] ##########"), part.as("Bob", "vip list 2"));
        List<String> low = part.as("Bob", "vip list 0");
        assertEquals("[PlayerVIP] ## LIST (1/2) ##", low.get(0));
        assertEquals(6, low.size());
        assertEquals(5, console("vip list").size());
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip list"));
    }

    /**
     * Purging a single group removes only Gold at the next check and keeps the VIP row. "all" ends
     * the rest, and without a group argument the usage text is shown.
     */
    @ParameterizedTest
    @MethodSource("stores")
    void purgeEndsOneGroupOrAllAtTheNextCheck(String store) throws Exception {
        start(store.replace("Interval: 60", "Interval: 1").replace("CheckSystem: 1", "CheckSystem: 2"));
        part.as("Bob", "vip setvip Alice VIP 30");
        part.as("Bob", "vip addvip Alice Gold 30");
        assertEquals(List.of("[PlayerVIP] The VIP of Alice ends at the next check."), part.as("Bob", "vip purge Alice Gold"));
        assertTrue(part.await("[Vault] Alice removed from group Gold"));
        assertEquals(List.of(List.of("VIP")), part.rows("SELECT `Group` FROM PlayerVIP"));
        assertEquals(List.of("[PlayerVIP] The VIP of Alice ends at the next check."), console("vip purge Alice all"));
        assertTrue(part.await("[to Alice] [PlayerVIP] Your VIP expired."));
        assertEquals(List.of("default"), groups("Alice"));
        assertEquals(List.of("[PlayerVIP] Correct usage: /vip purge <Player> [all|group]"), part.as("Bob", "vip purge Alice"));
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip purge Alice all"));
    }

    /**
     * Time passes between setvip and status, so the expiry may read just under 2 days or exactly 2
     * days.
     */
    @Test
    void statusOfOwnAnotherAndNoVip() throws Exception {
        start(config());
        part.as("Bob", "vip setvip Bob VIP 2");
        List<String> own = part.as("Bob", "vip status");
        assertEquals(List.of("[PlayerVIP] ### STATUS ###", "Group: VIP"), own.subList(0, 2));
        assertTrue(own.get(2).matches("Expire: (1 days, 23 hours, 59 minutes, \\d+|2 days, 0 hours, 0 minutes, 0) seconds"), own.get(2));
        assertEquals(List.of("[PlayerVIP] Alice is not VIP."), part.as("Bob", "vip status Alice"));
        assertEquals(List.of("[PlayerVIP] Player Nobody not found!"), part.as("Bob", "vip status Nobody"));
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip status"));
        assertTrue(console("vip status Bob").contains("[PlayerVIP] Group: VIP"));
    }

    /**
     * The commands list has 3 pages, and the last one holds 6 lines. With Language de, the replies
     * come from lang/de.yml.
     */
    @Test
    void commandsInfoFeaturesVersionAndTheLanguage() throws Exception {
        start(config());
        assertEquals("[PlayerVIP] ## COMMANDS (1/3) ##", part.as("Alice", "vip").get(0));
        List<String> last = part.as("Alice", "vip commands 3");
        assertEquals(List.of("[PlayerVIP] ## COMMANDS (3/3) ##", "/vip sync - synchronise your groups"), last.subList(0, 2));
        assertEquals(6, last.size());
        assertEquals("VIP gives you more fun on this server", part.as("Alice", "vip info").get(1));
        assertEquals("- A coloured name", part.as("Alice", "vip features").get(1));
        assertTrue(part.as("Alice", "vip version").contains("VERSION: 3.0"));
        assertTrue(console("vip version").contains("[PlayerVIP] VERSION: 3.0"));
        part.stop();
        start(config("Language: en", "Language: de"));
        assertEquals(List.of("[PlayerVIP] Alice ist kein VIP."), part.as("Bob", "vip status Alice"));
    }

    /**
     * After reload with Language es, the replies and refusals come in Spanish, and a generated
     * code still has 19 characters.
     */
    @Test
    void reloadReadsTheConfigAgainReconnectAndUpdate() throws Exception {
        start(config());
        part.config(part.config().replace("Language: en", "Language: es"));
        assertEquals(List.of("¡Configuración recargada!"), part.as("Bob", "vip reload"));
        assertEquals(List.of("[PlayerVIP] Reconectado a sqlite."), part.as("Bob", "vip reconnect"));
        assertTrue(generate("VIP 1 set").matches("[A-Za-z0-9-]{19}"));
        assertEquals(List.of("[PlayerVIP] No hay una nueva versión."), part.as("Bob", "vip update"));
        assertTrue(console("vip update").contains("[PlayerVIP] No hay una nueva versión."));
        for (String command : List.of("vip reload", "vip reconnect", "vip update")) {
            assertEquals(List.of("[PlayerVIP] ¡No tienes permiso!"), part.as("Alice", command));
        }
    }

    /**
     * With sync on, setvip writes a SET row. Rows inserted by hand are applied when a player joins
     * or uses /vip sync. After a restart with VIPSyncType 1 and Interval 1, the schedule applies
     * Dave's REMOVE. sync.save must still exist after the table is dropped.
     */
    @Test
    void syncOnJoinByCommandAndBySchedule() throws Exception {
        start(mysql("VIPSync: false", "VIPSync: true"));
        part.as("Bob", "vip setvip Alice VIP 1");
        assertEquals(List.of(List.of(uuid("Alice"), "VIP", "SET")), part.rows("SELECT player, `group`, action FROM PlayerVIP_Sync"));
        part.sql("INSERT INTO PlayerVIP_Sync(player, `group`, action) VALUES(?, 'Gold', 'ADD')", uuid("Carol"));
        part.run("join Carol");
        assertEquals(List.of("Gold"), groups("Carol"));
        part.sql("INSERT INTO PlayerVIP_Sync(player, `group`, action) VALUES(?, 'Helper', 'SET')", uuid("Bob"));
        assertEquals(List.of("[PlayerVIP] Your groups are synchronised."), part.as("Bob", "vip sync"));
        assertEquals(List.of("Helper"), groups("Bob"));
        part.stop();
        part.config(part.config().replace("VIPSyncType: 2", "VIPSyncType: 1").replace("Interval: 60", "Interval: 1"));
        part = new PartServer();
        part.sql("INSERT INTO PlayerVIP_Sync(player, `group`, action) VALUES(?, 'Silver', 'REMOVE')", uuid("Dave"));
        part.run("join Dave");
        part.vault().playerAddGroup(null, "Dave", "Silver");
        assertTrue(part.await("[Vault] Dave removed from group Silver"));
        assertTrue(new File("plugins/PlayerVIP/sync.save").exists());
        part.sql("DROP TABLE PlayerVIP_Sync");
        Thread.sleep(1500);
        assertTrue(new File("plugins/PlayerVIP/sync.save").exists());
    }

    /**
     * The 2.x tables are carried over: 2000000000 seconds becomes 2000000000000 milliseconds, and
     * "set" gives setType 0. Once Carol has joined, the uuid upgrade patches her one row.
     */
    @ParameterizedTest
    @MethodSource("stores")
    void upgradeTakesOverThe2xTablesAndThenUuids(String store) throws Exception {
        PartServer.prepare(store);
        PartServer.sql("CREATE TABLE VIP(id INT, Player VARCHAR(50), Expire VARCHAR(50), Code VARCHAR(25), GroupID VARCHAR(35), SubGroup VARCHAR(1), ResetGroup VARCHAR(50))");
        PartServer.sql("CREATE TABLE gencode(id INT, code VARCHAR(20), duration VARCHAR(50), GroupID VARCHAR(35))");
        PartServer.sql("INSERT INTO VIP VALUES(1, 'Carol', '2000000000', 'OLD-CODE', 'Gold', '0', 'Member')");
        PartServer.sql("INSERT INTO gencode VALUES(1, 'UNUSED-1', '3600', 'Gold')");
        part = new PartServer();
        part.run("join Bob");
        part.run("perm Bob *");
        assertEquals(List.of("[PlayerVIP] Upgrade started, this can take some time.", "[PlayerVIP] Upgrade finished."),
                part.as("Bob", "vip upgrade database set"));
        assertEquals(List.of(List.of("Carol", "2000000000000", "OLD-CODE", "Gold", "Member", "0")),
                part.rows("SELECT Player, Expire, Code, `Group`, ResetGroup, setType FROM PlayerVIP"));
        assertEquals(List.of(List.of("UNUSED-1", "3600", "Gold", "0")), part.rows("SELECT Code, Duration, `Group`, setType FROM PlayerVIP_Codes"));
        part.run("join Carol");
        assertEquals("[PlayerVIP] Upgrade finished. PATCHED: 1 of 1", part.as("Bob", "vip upgrade uuid").get(1));
        assertEquals(List.of(List.of(uuid("Carol"), "Gold")), part.rows("SELECT Player, `Group` FROM PlayerVIP"));
        assertEquals(List.of("[PlayerVIP] Correct usage: /vip upgrade database <set|add>"), part.as("Bob", "vip upgrade database"));
        assertEquals(List.of("[PlayerVIP] Correct usage: /vip upgrade <database|uuid>"), part.as("Bob", "vip upgrade"));
    }

    /**
     * CheckSystem 1 resets only online players: Alice is reset, and Bob loses his expired Gold but
     * keeps VIP. Offline Carol's expired row stays, next to Bob's.
     */
    @ParameterizedTest
    @MethodSource("stores")
    void checkSystem1ResetsExpiredOnlinePlayersThroughTheHook(String store) throws Exception {
        start(store.replace("Interval: 60", "Interval: 1"));
        part.run("join Carol");
        part.run("quit Carol");
        part.as("Bob", "vip setvip Carol VIP 0");
        part.as("Bob", "vip setvip Alice VIP 0");
        part.as("Bob", "vip setvip Bob VIP 30");
        part.as("Bob", "vip addvip Bob Gold 0");
        assertTrue(part.await("[to Alice] [PlayerVIP] Your VIP expired."));
        assertTrue(part.await("[Vault] Bob removed from group Gold"));
        assertEquals(List.of("default"), groups("Alice"));
        assertEquals(List.of("VIP"), groups("Bob"));
        assertEquals(List.of(List.of(uuid("Carol")), List.of(uuid("Bob"))), part.rows("SELECT Player FROM PlayerVIP ORDER BY Player"));
    }

    /**
     * CheckSystem 2 resets every expired row, including offline Carol's, through the templates,
     * and empties the table.
     */
    @Test
    void checkSystem2ResetsEveryExpiredRowThroughTheTemplates() throws Exception {
        start(config("Interval: 60", "Interval: 1", "CheckSystem: 1", "CheckSystem: 2", "UsePermissionEconomyHook: true", "UsePermissionEconomyHook: false"));
        part.run("join Carol");
        part.run("quit Carol");
        part.as("Bob", "vip setvip Carol VIP 0");
        part.as("Bob", "vip addvip Alice Gold 0");
        assertTrue(part.await("[Server] command: manuadd " + uuid("Carol") + " default"));
        assertTrue(part.await("[Server] command: manudelsub " + uuid("Alice") + " Gold"));
        assertEquals(List.of(), part.rows("SELECT * FROM PlayerVIP"));
    }

    /**
     * Expiry is in milliseconds here, so a 20 ms sleep is enough before Alice rejoins.
     */
    @Test
    void joinCheckResetsAnExpiredVipAndTheUpdateNoticeAsksForPermittedPlayers() throws Exception {
        start(config("PlayerJoinCheck: false", "PlayerJoinCheck: true"));
        part.as("Bob", "vip setvip Alice VIP 0");
        Thread.sleep(20);
        part.run("quit Alice");
        List<String> lines = part.run("join Alice");
        assertTrue(lines.contains("[to Alice] [PlayerVIP] Your VIP expired."));
        assertFalse(lines.stream().anyMatch(l -> l.contains("Updater")));
        assertEquals(List.of("default"), groups("Alice"));
        part.run("quit Bob");
        assertTrue(part.run("join Bob").stream().anyMatch(l -> l.contains("Updater: no update server here")));
    }

    /**
     * Exercises the static manager calls. A key set through the manager reads "UNKNOWN". In
     * "CCC-NNN", C draws a letter and N a digit. After purge with the lower-case name "vip", the
     * VIP expiry reads 0, and checkVIP then returns Alice to "default".
     */
    @ParameterizedTest
    @MethodSource("stores")
    void managerCallsForOtherPlugins(String store) throws Exception {
        start(store);
        UUID alice = UUID.fromString(uuid("Alice"));
        PlayerVIPManager.setVIP(alice, "VIP", 3600, VIPSetType.SET);
        assertTrue(PlayerVIPManager.isVIP(alice));
        assertFalse(PlayerVIPManager.isVIP(UUID.fromString(uuid("Bob"))));
        assertEquals(List.of("VIP"), PlayerVIPManager.getVIPGroups(alice));
        near(System.currentTimeMillis() + 3600000, PlayerVIPManager.getExpire(alice, "VIP"));
        assertEquals("default", PlayerVIPManager.getResetGroup(alice));
        assertEquals("UNKNOWN", PlayerVIPManager.getKey(alice, "VIP"));
        assertEquals(List.of(alice.toString()), PlayerVIPManager.getAllVIPPlayer());
        Map<String, Map<String, Long>> all = Map.copyOf(PlayerVIPManager.getAllVIPs());
        assertEquals(PlayerVIPManager.getAllGroupsByPlayer(alice), all.get(alice.toString()));
        String key = PlayerVIPManager.generateKey("CCC-NNN");
        assertTrue(key.matches("[A-Za-z]{3}-[0-9]{3}"));
        PlayerVIPManager.saveKey(key, "Gold", 60, VIPSetType.ADD);
        assertEquals(Map.of("Gold", 60L), PlayerVIPManager.getUnusedKeys().get(key));
        PlayerVIPManager.deleteKey(key);
        assertTrue(PlayerVIPManager.getUnusedKeys().isEmpty());
        PlayerVIPManager.purge(alice, "vip");
        assertEquals(0L, PlayerVIPManager.getExpire(alice, "VIP"));
        PlayerVIPManager.checkVIP(alice);
        assertFalse(PlayerVIPManager.isVIP(alice));
        assertEquals(List.of("default"), groups("Alice"));
    }
}
