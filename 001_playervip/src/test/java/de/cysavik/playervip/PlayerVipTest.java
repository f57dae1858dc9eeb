/*
 * Exercises the 2.0 PlayerVIP part through PartServer and checks its chat replies, database rows,
 * config file and Vault groups. Each test starts the part with a YAML fragment through start or
 * PartServer.prepare, then issues commands as Alice, as Bob, or at the console, and compares the
 * lines that come back. Tests fed by ValueSource run once with SQLITE and once with MYSQL, so
 * those checks must hold for both stores. The NO_PERMISSION asserts show that Bob may run the
 * admin commands and Alice may not.
 */
package de.cysavik.playervip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.PartServer;
import standin.PartFixture;

class PlayerVipTest extends PartFixture {
    /**
     * Both fragments end inside the EnableFeatures block. A test that appends "  VIPEconomy:
     * true\n" or "  PlayerJoinCheck: true\n" therefore puts that key under EnableFeatures.
     */
    static final String SQLITE = "ConfigFileVersion: 4\nEnableFeatures:\n  SQLite: true\n";
    static final String MYSQL = "ConfigFileVersion: 4\nMySQL:\n  Host: 127.0.0.1\n  Port: 3306\n  Database: playervip\n"
            + "  Username: playervip\n  Password: playervip\nEnableFeatures:\n  MySQL: true\n";
    /**
     * Matches one reply line: the prefix, then four hyphen-separated groups of four letters or
     * digits.
     */
    static final String CODE = "\\[PlayerVIP\\] [A-Za-z0-9]{4}-[A-Za-z0-9]{4}-[A-Za-z0-9]{4}-[A-Za-z0-9]{4}";
    /**
     * Seconds since the epoch, the unit that the Expire values of this version are compared in.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Starting with an empty config makes the part write a version 4 file with VaultGroupManage
     * true. With neither store enabled, generate and status answer with the NoDatabase text, both
     * for a player and at the console.
     */
    @Test
    void aFreshStartWritesTheConfigOfVersion4AndNeedsADatabase() throws Exception {
        start("");
        assertTrue(part.await("CREATING NEW config.yml FOR PLAYERVIP"));
        assertTrue(part.await("Updater: no update server here"));
        assertTrue(part.await("Metrics: no statistics server here"));
        assertTrue(part.config().contains("ConfigFileVersion: 4"));
        assertTrue(part.config().contains("VaultGroupManage: true"));
        assertEquals(List.of("[PlayerVIP] This Command required MySQL or SQLite"), part.as("Bob", "vip generate VIP 30"));
        assertEquals(List.of("[PlayerVIP] This Command required MySQL or SQLite"), part.as("Bob", "vip status"));
        assertEquals(List.of("[PlayerVIP] This Command required MySQL or SQLite"), console("vip generate VIP 30"));
    }

    /**
     * In a version 2 store, GroupID held a number that indexes VIP.Group. After the upgrade the
     * player's '1' reads Gold (Group1) and the code's '2' reads Silver (Group2), and SubGroup 0
     * and ResetGroup Member are filled in. The custom Command, EConomy and Features sections must
     * survive the move to version 4.
     */
    @ParameterizedTest
    @ValueSource(strings = {SQLITE, MYSQL})
    void aStartUpgradesTheDatabaseAndTheConfigOfVersion2(String store) throws Exception {
        PartServer.prepare(store.replace("ConfigFileVersion: 4", "ConfigFileVersion: 2")
                + "VIP:\n  Group:\n    Group1: Gold\n    Group2: Silver\n  Features:\n  - Fly\n  Command:\n    Commands:\n    - give {PLAYER} diamond\n"
                + "  EConomy:\n    BuyPrice: 5.0\n");
        PartServer.sql("CREATE TABLE gencode(id INT, code VARCHAR(20), duration VARCHAR(50), GroupID VARCHAR(35))");
        PartServer.sql("CREATE TABLE VIP(id INT, Player VARCHAR(50), Expire VARCHAR(50), Code VARCHAR(25), GroupID VARCHAR(35))");
        PartServer.sql("INSERT INTO gencode VALUES(1, 'OLD-CODE', '3600', '2')");
        // Expires 60 seconds from now, so the row is still valid when the part upgrades it.
        PartServer.sql("INSERT INTO VIP VALUES(1, 'Carol', ?, 'SetByAdmin', '1')", now() + 60);
        // The part starts only after the old tables and rows exist, so the upgrade finds them.
        part = new PartServer();
        assertEquals(List.of(List.of("Gold", "0", "Member")), part.rows("SELECT GroupID, SubGroup, ResetGroup FROM VIP"));
        assertEquals(List.of(List.of("Silver")), part.rows("SELECT GroupID FROM gencode"));
        assertTrue(part.config().contains("ConfigFileVersion: 4"));
        assertTrue(part.config().contains("- give {PLAYER} diamond") && part.config().contains("BuyPrice: 5.0") && part.config().contains("- Fly"));
        part.run("join Alice");
        // The old 3600-second code still works after its group column has been rewritten to a
        // name.
        assertEquals(List.of("[PlayerVIP] Alice, you are now Silver."), part.as("Alice", "vip code OLD-CODE"));
    }

    @Test
    void bannerHelpAndInfo() throws Exception {
        start("GlobalOptions:\n  WebURL: http://shop.example/\nVIP:\n  Features:\n  - '&aFly'\n");
        assertTrue(part.as("Alice", "vip").contains("########## Version: 2.0 ##########"));
        assertTrue(part.as("Alice", "vip nonsense").contains("########## Version: 2.0 ##########"));
        assertTrue(console("vip").contains("########## Version: 2.0 ##########"));
        List<String> help = part.as("Alice", "vip help");
        assertEquals("To see the VIP-Features, use /vip info", help.get(3));
        assertEquals("http://shop.example/", help.get(5));
        assertEquals(List.of("Fly"), part.as("Alice", "vip info"));
    }

    /**
     * Each import line reads code:duration:group, and the command takes the file name without
     * ".txt". The second import runs at the console, and its code then keeps Alice in Gold.
     */
    @ParameterizedTest
    @ValueSource(strings = {SQLITE, MYSQL})
    void importReadsCodeDurationGroupLines(String store) throws Exception {
        start(store);
        Files.writeString(PartServer.FOLDER.toPath().resolve("codes.txt"), "GOLD-1:3600:Gold\nSILVER-1:60:Silver\n");
        assertEquals(List.of("[PlayerVIP] Codes imported successfully"), part.as("Bob", "vip import codes"));
        assertEquals(List.of(List.of("GOLD-1", "3600", "Gold"), List.of("SILVER-1", "60", "Silver")),
                part.rows("SELECT code, duration, GroupID FROM gencode ORDER BY code"));
        assertEquals(List.of("[PlayerVIP] Alice, you are now Gold."), part.as("Alice", "vip code GOLD-1"));
        Files.writeString(PartServer.FOLDER.toPath().resolve("more.txt"), "GOLD-2:7200:Gold\n");
        assertEquals(List.of("[PlayerVIP] Codes imported successfully"), console("vip import more"));
        assertEquals(List.of(List.of("7200")), part.rows("SELECT duration FROM gencode WHERE code='GOLD-2'"));
        part.as("Alice", "vip code GOLD-2");
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "Gold"));
    }

    /**
     * A name with the ".txt" extension gets the usage text, which carries no prefix. A missing
     * file gets "File not found!" for Bob and at the console alike.
     */
    @Test
    void importRefusals() throws Exception {
        start(SQLITE);
        assertEquals(List.of("[PlayerVIP] File not found!"), part.as("Bob", "vip import missing"));
        assertTrue(part.as("Bob", "vip import codes.txt").get(0).startsWith("Correct Usage: /vip import TEXTFILE."));
        assertEquals(NO_PERMISSION, part.as("Alice", "vip import codes").get(0));
        assertEquals(List.of("[PlayerVIP] File not found!"), console("vip import missing"));
    }

    /**
     * The config on disk is edited and then reloaded. The edit must still be in the file
     * afterwards, so reloading must not write the old settings back.
     */
    @Test
    void reloadAsPlayerAndAtTheConsoleKeepsAnEditOfTheConfig() throws Exception {
        start(SQLITE);
        part.config(part.config().replace("localhost/buyvip/", "http://new.example/"));
        assertEquals(List.of("Configuration reloaded!"), console("vip reload"));
        assertTrue(part.as("Alice", "vip help").contains("http://new.example/"));
        assertTrue(part.config().contains("http://new.example/"));
        part.config(part.config().replace("http://new.example/", "http://other.example/"));
        // Alice's refused reload leaves the second edit unapplied until Bob reloads.
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip reload"));
        assertEquals(List.of("Configuration reloaded!"), part.as("Bob", "vip reload"));
        assertTrue(part.as("Alice", "vip help").contains("http://other.example/"));
    }

    /**
     * Redeeming a code runs the configured command with {PLAYER} filled in and, with VIPEconomy
     * on, pays the default 100.0. It stores the code, group, SubGroup 0 and reset group "default".
     * The same code then fails for Bob, and input containing a single quote gets the plain invalid
     * reply.
     */
    @ParameterizedTest
    @ValueSource(strings = {SQLITE, MYSQL})
    void codeGivesTheGroupOfTheCodeRunsTheCommandsAndPays(String store) throws Exception {
        start("VIP:\n  Command:\n    Enable: true\n    Commands:\n    - give {PLAYER} diamond\n" + store + "  VIPEconomy: true\n");
        String code = generate("Gold 30");
        List<String> lines = part.run("as Alice vip code " + code);
        assertTrue(lines.contains("[to Alice] [PlayerVIP] Alice, you are now Gold."));
        assertTrue(lines.contains("[Server] command: give Alice diamond"));
        assertEquals(100.0, part.economy().getBalance("Alice"));
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "Gold"));
        assertEquals(List.of(List.of(code, "Gold", "0", "default")), part.rows("SELECT Code, GroupID, SubGroup, ResetGroup FROM VIP"));
        assertEquals(List.of("This code is invalid: " + code), part.as("Bob", "vip code " + code));
        assertEquals(List.of("This code is invalid: x'"), part.as("Bob", "vip code x'"));
    }

    /**
     * Durations are stored in seconds: 30 days is 30 × 86400 = 2592000 and 2 days is 172800. The
     * optional third argument 2 yields two codes, and codes made at the console land in the same
     * table, in id order.
     */
    @ParameterizedTest
    @ValueSource(strings = {SQLITE, MYSQL})
    void generateAsPlayerAndAtTheConsole(String store) throws Exception {
        start(store);
        List<String> said = part.as("Bob", "vip generate Gold 30 2");
        assertEquals(2, said.size());
        assertTrue(said.get(0).matches(CODE), said.get(0));
        String code = console("vip generate Silver 2").get(0);
        assertTrue(code.matches(CODE), code);
        assertEquals(List.of(List.of("2592000", "Gold"), List.of("2592000", "Gold"), List.of("172800", "Silver")),
                part.rows("SELECT duration, GroupID FROM gencode ORDER BY id"));
    }

    /**
     * The console wording drops the slash and names Time before GroupID. Sixty generated codes,
     * with their prefixes removed, must include a lower-case "a", which shows that lower-case
     * letters are drawn.
     */
    @Test
    void generateRefusalsAndTheWholeAlphabet() throws Exception {
        start(SQLITE);
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip generate Gold 30"));
        assertEquals(List.of("[PlayerVIP] Please use a number. /vip generate <GroupName> <Time> [Number]"), part.as("Bob", "vip generate Gold x"));
        assertTrue(part.as("Bob", "vip generate Gold").get(0).startsWith("[PlayerVIP] Please use '/vip generate <GroupID|GroupName> <TIME>'"));
        assertEquals(List.of("[PlayerVIP] Please use a number. vip generate <Time> <GroupID>"), console("vip generate Gold x"));
        assertTrue(String.join("", part.as("Bob", "vip generate Gold 1 60")).replace("[PlayerVIP]", "").contains("a"));
    }

    /**
     * A second setvip adds to the running time instead of restarting it: 2 days and then 1 day
     * leave Expire near now + 3 × 86400. Carol, set at the console, gets the code SetByAdmin.
     */
    @ParameterizedTest
    @ValueSource(strings = {SQLITE, MYSQL})
    void setvipAsPlayerAndAtTheConsole(String store) throws Exception {
        start(store);
        List<String> lines = part.run("as Bob vip setvip Alice Gold 2");
        assertTrue(lines.contains("[to Alice] [PlayerVIP] Alice, you are now Gold."));
        assertTrue(lines.contains("[to Bob] [PlayerVIP] Alice is Gold now"));
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "Gold"));
        near(now() + 2 * 86400, part.rows("SELECT Expire FROM VIP WHERE Player='Alice'").get(0).get(0));
        part.as("Bob", "vip setvip Alice Gold 1");
        near(now() + 3 * 86400, part.rows("SELECT Expire FROM VIP WHERE Player='Alice'").get(0).get(0));
        assertEquals(List.of("[PlayerVIP] Carol is Silver now"), console("vip setvip Carol Silver 1"));
        assertEquals(List.of(List.of("Silver", "SetByAdmin")), part.rows("SELECT GroupID, Code FROM VIP WHERE Player='Carol'"));
    }

    /**
     * Each refusal must leave the VIP table empty.
     */
    @Test
    void setvipRefusals() throws Exception {
        start(SQLITE);
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip setvip Alice Gold 2"));
        assertEquals(List.of("[PlayerVIP] Please use /vip setvip <Player> <GroupID|GroupName> <Time> (Time specified in days)"),
                part.as("Bob", "vip setvip Alice 2"));
        assertEquals(List.of("[PlayerVIP] Please use vip setvip <Player> <GroupID|GroupName> <Time> (Time specified in days)"),
                console("vip setvip Alice 2"));
        assertEquals(List.of(), part.rows("SELECT * FROM VIP"));
    }

    /**
     * setsub stores SubGroup 1 and runs manuaddsub, whether Bob or the console issues it.
     */
    @Test
    void setsubStoresASubGroupRowAndAddsTheSubgroup() throws Exception {
        start(SQLITE);
        assertTrue(part.run("as Bob vip setsub Alice Helper 2").contains("[Server] command: manuaddsub Alice Helper"));
        assertEquals(List.of(List.of("Helper", "1")), part.rows("SELECT GroupID, SubGroup FROM VIP WHERE Player='Alice'"));
        assertTrue(part.run("vip setsub Carol Helper 2").contains("[Server] command: manuaddsub Carol Helper"));
        assertEquals(List.of("[PlayerVIP] Please use /vip setsub <Player> <GroupID|GroupName> <Time> (Time specified in days)"),
                part.as("Bob", "vip setsub Alice 2"));
    }

    /**
     * The expiry date is printed in GMT+0, and the second line matches LEFT. At the console, the
     * not-VIP reply omits the player's name.
     */
    @ParameterizedTest
    @ValueSource(strings = {SQLITE, MYSQL})
    void statusOfOwnAnotherAndANonVip(String store) throws Exception {
        start(store);
        part.as("Bob", "vip setvip Bob Gold 2");
        List<String> own = part.as("Bob", "vip status");
        assertTrue(own.get(0).matches("\\[PlayerVIP\\] Expiredate: .+ GMT\\+0"), own.get(0));
        assertTrue(own.get(1).matches(LEFT), own.get(1));
        assertTrue(console("vip status Bob").get(1).matches(LEFT));
        assertEquals(List.of("[PlayerVIP] Player Alice is not in a VIP-Group"), part.as("Bob", "vip status Alice"));
        assertEquals(List.of("[PlayerVIP] Player is not in a VIP-Group"), console("vip status Alice"));
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip status"));
    }

    /**
     * At the default price of 100 a day, buying 3 days from 450 leaves 150 and buying 1 more
     * leaves 50, so the next 1-day purchase is refused. The row records BuyCommand and the group
     * VIP. Missing arguments get an unprefixed reply.
     */
    @ParameterizedTest
    @ValueSource(strings = {SQLITE, MYSQL})
    void buyWithdrawsThePriceAndSetsVip(String store) throws Exception {
        start(store + "  VIPEconomy: true\n");
        part.run("perm Alice playervip.buyvip");
        part.run("money Alice 450");
        assertEquals(List.of("[PlayerVIP] Alice, you are now VIP."), part.as("Alice", "vip buy 3"));
        assertEquals(150.0, part.economy().getBalance("Alice"));
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "VIP"));
        List<String> row = part.rows("SELECT Expire, Code, GroupID FROM VIP WHERE Player='Alice'").get(0);
        near(now() + 3 * 86400, row.get(0));
        assertEquals(List.of("BuyCommand", "VIP"), row.subList(1, 3));
        part.as("Alice", "vip buy 1");
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "VIP"));
        assertEquals(List.of("[PlayerVIP] Not enough Money."), part.as("Alice", "vip buy 1"));
        assertEquals(List.of("Too many or few Arguments!"), part.as("Alice", "vip buy"));
    }

    /**
     * Bob is told the feature is disabled, while Alice gets NO_PERMISSION instead.
     */
    @Test
    void buyIsDisabledWithoutVipEconomy() throws Exception {
        start(SQLITE);
        assertEquals("[PlayerVIP] This Feature is disabled!", part.as("Bob", "vip buy 1").get(0));
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip buy 1"));
    }

    /**
     * Each of the three commands is refused for Alice. After a restart on MySQL, reconnect still
     * reports success.
     */
    @Test
    void updateCommandsAndReconnectAsPlayerAndAtTheConsole() throws Exception {
        start(SQLITE);
        assertEquals(List.of("[PlayerVIP] No new Version found!"), part.as("Bob", "vip update"));
        assertTrue(console("vip update").contains("[PlayerVIP] No new Version found!"));
        List<String> commands = part.as("Bob", "vip commands");
        assertEquals("##### PlayerVIP Commands #####", commands.get(0));
        assertTrue(commands.contains("/vip list <Page> - List all VIPs"));
        assertEquals(List.of("[PlayerVIP] Reconnect successfully"), part.as("Bob", "vip reconnect"));
        assertEquals(List.of("[PlayerVIP] Reconnect successfully"), console("vip reconnect"));
        for (String command : List.of("vip update", "vip commands", "vip reconnect")) {
            assertEquals(List.of(NO_PERMISSION), part.as("Alice", command));
        }
        part.stop();
        start(MYSQL);
        assertEquals(List.of("[PlayerVIP] Reconnect successfully"), part.as("Bob", "vip reconnect"));
    }

    /**
     * With Interval 1, a purged VIP ends at the next check: Alice is told her Gold expired, goes
     * back to "default" and loses her row. Carol's row reads Expire 0 right after her purge. A
     * player without a row gets the not-in-a-VIP-Group reply.
     */
    @ParameterizedTest
    @ValueSource(strings = {SQLITE, MYSQL})
    void purgeEndsTheVipAtTheNextCheck(String store) throws Exception {
        start("GlobalOptions:\n  Interval: 1\n" + store);
        part.as("Bob", "vip setvip Alice Gold 30");
        part.as("Bob", "vip setvip Bob Gold 30");
        part.as("Bob", "vip setvip Carol Gold 30");
        assertEquals(List.of("[PlayerVIP] Purged VIP for Player Alice. Please wait for next VIP-Check"), part.as("Bob", "vip purge Alice"));
        assertTrue(part.await("[to Alice] [PlayerVIP] Alice, your Gold expired."));
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "default"));
        assertEquals(List.of(), part.rows("SELECT * FROM VIP WHERE Player='Alice'"));
        assertEquals(List.of("[PlayerVIP] Purged VIP for Player Carol. Please wait for next VIP-Check"), console("vip purge Carol"));
        assertEquals(List.of(List.of("0")), part.rows("SELECT Expire FROM VIP WHERE Player='Carol'"));
        assertEquals(List.of("[PlayerVIP] Player Dave is not in a VIP-Group"), part.as("Bob", "vip purge Dave"));
        assertEquals(List.of("[PlayerVIP] Correct Usage: /vip purge <Player>"), part.as("Bob", "vip purge"));
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip purge Bob"));
    }

    /**
     * Pages hold ten VIPs in insertion order. With no rows, the header reads 1/0. With 12 rows,
     * page 1 has a header, 10 entries and a footer (12 lines, Player10 at index 10), and page 2
     * has 4 lines with Player12 at index 2.
     */
    @Test
    void listShowsTenVipsAPageUpToTheLast() throws Exception {
        start(SQLITE);
        assertEquals(List.of("=================== VIP LIST 1/0", "==============================="), part.as("Bob", "vip list"));
        for (int i = 1; i <= 12; i++) {
            part.run("vip setvip Player" + i + " Gold " + i);
        }
        List<String> first = part.as("Bob", "vip list");
        assertEquals("=================== VIP LIST 1/2", first.get(0));
        assertEquals(12, first.size());
        assertTrue(first.get(10).startsWith("Player10: Expire Date: "));
        List<String> second = part.as("Bob", "vip list 2");
        assertEquals(4, second.size());
        assertTrue(second.get(2).startsWith("Player12: Expire Date: "));
        assertEquals(List.of(NO_PERMISSION), part.as("Alice", "vip list"));
    }

    /**
     * A 0-day VIP expires at once. The 1100 ms sleep lets the seconds-based Expire pass before
     * Alice rejoins. Alice must not see the updater notice, and Bob must see it when he rejoins.
     */
    @ParameterizedTest
    @ValueSource(strings = {SQLITE, MYSQL})
    void joinCheckResetsAnExpiredVipAndTheUpdateNoticeAsksOnlyForPermittedPlayers(String store) throws Exception {
        start(store + "  PlayerJoinCheck: true\n");
        part.as("Bob", "vip setvip Alice Gold 0");
        Thread.sleep(1100);
        part.run("quit Alice");
        List<String> lines = part.run("join Alice");
        assertTrue(lines.contains("[to Alice] [PlayerVIP] Alice, your Gold expired."));
        assertFalse(lines.stream().anyMatch(l -> l.contains("Updater")));
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "default"));
        assertEquals(List.of(), part.rows("SELECT * FROM VIP"));
        part.run("quit Bob");
        assertTrue(part.run("join Bob").stream().anyMatch(l -> l.contains("Updater: no update server here")));
    }

    /**
     * The first start resets through Vault and removes Bob's subgroup with manudelsub. The second
     * start turns VaultGroupManage off, so both setting and resetting go through the Set and Reset
     * templates with {PLAYER} and {GROUP} filled in.
     */
    @ParameterizedTest
    @ValueSource(strings = {SQLITE, MYSQL})
    void checkResetsThroughVaultThroughTheResetCommandAndSubGroupRows(String store) throws Exception {
        start("GlobalOptions:\n  Interval: 1\n" + store);
        part.as("Bob", "vip setvip Alice Gold 0");
        part.as("Bob", "vip setsub Bob Helper 0");
        assertTrue(part.await("[Vault] Alice added to group default"));
        assertTrue(part.await("[Server] command: manudelsub Bob Helper"));
        assertFalse(part.vault().playerInGroup(part.player("Alice"), "Gold"));
        assertEquals(List.of(), part.rows("SELECT * FROM VIP"));
        part.stop();
        start("GlobalOptions:\n  Interval: 1\nVault:\n  VaultGroupManage: false\n  Command:\n    Set: manuadd {PLAYER} {GROUP}\n"
                + "    Reset: manuadd {PLAYER} {GROUP}\n" + store);
        assertTrue(part.run("as Bob vip setvip Alice Gold 0").contains("[Server] command: manuadd Alice Gold"));
        assertTrue(part.await("[Server] command: manuadd Alice default"));
    }

    /**
     * Group2 is Gold here, so group id 2 gives Gold. Alice's 3600 seconds grow by 100 to 3700 and
     * shrink by 200 to 3500. removeVIP puts Alice back in Member. Carol, who never joined, is
     * checked in Vault by name with a null world. At the end only Bob's row remains.
     */
    @ParameterizedTest
    @ValueSource(strings = {SQLITE, MYSQL})
    void vipApiForOtherPlugins(String store) throws Exception {
        start("GlobalOptions:\n  Interval: 1\n" + store + "VIP:\n  Group:\n    Group2: Gold\n");
        VIPAPI api = new VIPAPI(Logger.getLogger("Other"), "Other");
        api.setVIP("Alice", 3600, 2, false);
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "Gold"));
        assertTrue(api.isVIP("Alice"));
        assertFalse(api.isVIP("Bob"));
        near(now() + 3600, api.getExpire(part.player("Alice")));
        near(3600, api.timeLeft("Alice"));
        api.addTime("Alice", 100);
        near(now() + 3700, api.getExpire("Alice"));
        api.removeTime("Alice", 200);
        near(now() + 3500, api.getExpire("Alice"));
        api.setVIP(part.player("Bob"), 60, 1, true);
        assertEquals(List.of("Alice", "Bob"), api.getVIPList());
        Map<String, Long> all = api.getAllData();
        assertEquals(api.getExpire("Bob"), all.get("Bob"));
        api.removeVIP("Alice");
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "Member"));
        assertFalse(api.isVIP("Alice"));
        part.run("join Eve");
        api.setVIP("Eve", 0, 2, false);
        assertTrue(part.await("[Vault] Eve removed from group Gold"));
        api.setVIP("Carol", 60, 2, false);
        assertTrue(part.vault().playerInGroup((String) null, "Carol", "Gold"));
        part.as("Bob", "vip setvip Dave Platinum 2");
        api.removeVIP("Dave");
        api.removeVIP("Carol");
        assertTrue(part.await("[Vault] Dave removed from group Platinum"));
        assertFalse(part.vault().playerInGroup((String) null, "Carol", "Gold"));
        assertEquals(List.of(List.of("Bob")), part.rows("SELECT Player FROM VIP"));
    }
}
