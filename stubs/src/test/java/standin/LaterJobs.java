// The tests of the jobs that 005 and 006 add to those of 003 (status, buy, import, update, commands,
// the join check, pay and commands on redeem, the command templates, Metrics); the test classes of
// 005 and 006 extend this one, so they run through that part's own code.
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

public abstract class LaterJobs extends CommonJobs {
    private static final String BUY = "VIP:\n  Economy:\n    Buy:\n      Enable: true\n      Price: 100\n";
    private static final String JOIN_CHECK = "Listener:\n  PlayerJoinCheck:\n    Enable: true\n";

    private long expireOf(String player) throws Exception {
        return Long.parseLong(part.rows("SELECT Expire FROM VIP WHERE Player=?", player).get(0).get(0));
    }

    {
        prefix = "[PlayerVIP] ";
    }

    @ParameterizedTest
    @ValueSource(strings = {PartServer.SQLITE, PartServer.MYSQL})
    void statusShowsTheExpiryOfOwnAndAnotherPlayer(String store) throws Exception {
        start(store);
        part.run("perm Alice playervip.status");
        part.as("Bob", "vip setvip Alice 2");
        List<String> own = part.as("Alice", "vip status");
        assertTrue(own.get(0).matches("\\[PlayerVIP\\] Expiredate: .+ GMT\\+0"), own.get(0));
        assertTrue(own.get(1).matches(LEFT), own.get(1));
        assertTrue(part.as("Bob", "vip status Alice").get(1).matches(LEFT));
    }

    @Test
    void statusOfANonVipALifetimeVipAndItsRefusals() throws Exception {
        start(PartServer.SQLITE);
        assertEquals(List.of("[PlayerVIP] Player is not VIP"), part.as("Bob", "vip status"));
        part.vault().playerAddGroup(part.player("Bob"), "VIP");
        assertEquals(List.of("[PlayerVIP] Player has Lifetime VIP"), part.as("Bob", "vip status"));
        assertEquals(List.of("You do not have permission!"), part.as("Alice", "vip status"));
        part.stop();
        start("");
        assertEquals(List.of("[PlayerVIP] This Command required MySQL or SQLite!"), part.as("Bob", "vip status"));
    }

    @ParameterizedTest
    @ValueSource(strings = {PartServer.SQLITE, PartServer.MYSQL})
    void buyWithdrawsThePriceAndAddsTheDays(String store) throws Exception {
        start(store + BUY);
        part.run("perm Alice playervip.buyvip");
        part.run("money Alice 500");
        long now = System.currentTimeMillis() / 1000L;
        assertEquals(List.of("[PlayerVIP] You are VIP now!"), part.as("Alice", "vip buy 3"));
        assertEquals(200.0, part.economy().getBalance("Alice"));
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "VIP"));
        near(now + 3 * 86400, expireOf("Alice"));
        assertEquals(List.of(List.of("BuyCommand")), part.rows("SELECT Code FROM VIP WHERE Player='Alice'"));
        part.as("Alice", "vip buy 1");
        near(now + 4 * 86400, expireOf("Alice"));
        assertEquals(List.of("[PlayerVIP] Not enough Money."), part.as("Alice", "vip buy 2"));
        assertEquals(100.0, part.economy().getBalance("Alice"));
    }

    @Test
    void buyRefusals() throws Exception {
        start(PartServer.SQLITE + BUY);
        assertEquals(List.of("You do not have permission!"), part.as("Alice", "vip buy 1"));
        assertEquals(List.of("[PlayerVIP] x is not a valid Number!"), part.as("Bob", "vip buy x"));
        assertEquals(List.of("Too many or few Arguments!"), part.as("Bob", "vip buy"));
        assertEquals(List.of("[PlayerVIP] 0 is not a valid Number!"), part.as("Bob", "vip buy 0"));
        part.run("money Bob 500");
        part.sql("DROP TABLE VIP");
        assertEquals(List.of("[PlayerVIP] An Error occured while executing this command."), part.as("Bob", "vip buy 1"));
        assertEquals(500.0, part.economy().getBalance("Bob"));
        part.stop();
        start(PartServer.SQLITE);
        assertEquals("[PlayerVIP] This Feature is disabled!", part.as("Bob", "vip buy 1").get(0));
        assertEquals(List.of(), part.rows("SELECT * FROM VIP"));
    }

    @ParameterizedTest
    @ValueSource(strings = {PartServer.SQLITE, PartServer.MYSQL})
    void importReadsCodeSecondsLines(String store) throws Exception {
        start(store);
        Files.writeString(PartServer.FOLDER.toPath().resolve("codes.txt"), "IMPORTED-1:3600\nIMPORTED-2:7200\n");
        assertEquals(List.of("[PlayerVIP] Codes imported successfully"), part.as("Bob", "vip import codes"));
        assertEquals(List.of(List.of("IMPORTED-1", "3600"), List.of("IMPORTED-2", "7200")),
                part.rows("SELECT code, duration FROM gencode ORDER BY code"));
        long now = System.currentTimeMillis() / 1000L;
        assertTrue(part.as("Alice", "vip code IMPORTED-1").get(0).contains("You are now VIP"));
        near(now + 3600, expireOf("Alice"));
    }

    @Test
    void importRefusals() throws Exception {
        start(PartServer.SQLITE);
        assertEquals(List.of("[PlayerVIP] File not found!"), part.as("Bob", "vip import missing"));
        assertTrue(part.as("Bob", "vip import codes.txt").get(0).startsWith("Correct Usage: /vip import TEXTFILE."));
        assertEquals("You do not have permission!", part.as("Alice", "vip import codes").get(0));
    }

    @Test
    void updateAnswersThatNoNewVersionIsFoundWhenTheUpdateServerCannotBeReached() throws Exception {
        start("");
        assertEquals(List.of("[PlayerVIP] No new Version found!"), part.as("Bob", "vip update"));
        assertEquals(List.of("You do not have permission!"), part.as("Alice", "vip update"));
    }

    @Test
    void commandsListsTheCommands() throws Exception {
        start("");
        List<String> said = part.as("Bob", "vip commands");
        assertEquals("##### PlayerVIP Commands #####", said.get(0));
        assertTrue(said.contains("/vip buy <Time> - Buy VIP through Economy"));
        assertEquals(List.of("You do not have permission!"), part.as("Alice", "vip commands"));
    }

    @Test
    @Override
    void setvipOfAnOfflinePlayer() throws Exception {
        start(PartServer.SQLITE);
        List<String> said = part.as("Bob", "vip setvip Carol 1");
        assertTrue(said.contains("[PlayerVIP] Carol is VIP now"));
        assertTrue(said.contains("[PlayerVIP] Offline Players cant be set by using Vault!"));
        assertEquals(List.of(List.of("SetByAdmin")), part.rows("SELECT Code FROM VIP WHERE Player='Carol'"));
    }

    @ParameterizedTest
    @ValueSource(strings = {PartServer.SQLITE, PartServer.MYSQL})
    void joinCheckResetsAnExpiredVip(String store) throws Exception {
        start(store + JOIN_CHECK);
        part.as("Bob", "vip setvip Alice 0");
        part.as("Bob", "vip setvip Bob 1");
        Thread.sleep(1100);
        part.run("quit Alice");
        assertTrue(part.run("join Alice").contains("[to Alice] [PlayerVIP] VIP expired!"));
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "Member"));
        part.run("quit Bob");
        assertFalse(part.run("join Bob").contains("[to Bob] [PlayerVIP] VIP expired!"));
        assertEquals(List.of(List.of("Bob")), part.rows("SELECT Player FROM VIP"));
    }

    @Test
    void joinCheckAsksTheWebShop() throws Exception {
        start(shop("SHORT 0\n") + JOIN_CHECK);
        part.as("Alice", "vip code SHORT");
        Thread.sleep(1100);
        part.run("quit Alice");
        assertTrue(part.run("join Alice").contains("[to Alice] [PlayerVIP] Your VIP expired."));
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "Member"));
    }

    @Test
    void redeemPaysTheMoneyAndRunsTheVipCommands() throws Exception {
        start(PartServer.SQLITE + "VIP:\n  Economy:\n    Receive:\n      Enable: true\n      Money: 50\n"
                + "  Command:\n    Commands:\n    - give {PLAYER} diamond\n");
        List<String> lines = part.run("as Alice vip code " + generate("30"));
        assertTrue(lines.contains("[Server] command: give Alice diamond"));
        assertEquals(50.0, part.economy().getBalance("Alice"));
    }

    @Test
    void commandTemplatesOfVaultMethodTwo() throws Exception {
        start(PartServer.SQLITE + "Interval: 1\nVault:\n  Enable: false\n  Method: 2\n  Commands:\n"
                + "    Set: pex user {PLAYER} group set {GROUP}\n    Reset: pex user {PLAYER} group reset {GROUP}\n");
        assertTrue(part.run("as Bob vip setvip Alice 0").contains("[Server] command: pex user Alice group set VIP"));
        part.vault().playerAddGroup(part.player("Alice"), "VIP");
        assertTrue(part.await("[Server] command: pex user Alice group reset Member"));
    }

    @Test
    void metricsStartUnlessSwitchedOff() throws Exception {
        start("");
        assertTrue(part.await("Metrics: no statistics server here"));
        part.stop();
        start("EnableMetrics: false\n");
        assertFalse(part.server.lines.stream().anyMatch(l -> l.contains("Metrics")));
    }
}
