// The tests of the jobs that the parts 003 to 006 all have (start, banner, help, info, reload,
// generate, code, setvip, the repeating check); each part's test class extends this one, so they
// run through that part's own code.
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import net.milkbowl.vault.permission.Permission;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

public abstract class CommonJobs extends PartFixture {
    protected static final String CODE = "[A-Za-z0-9]{4}-[A-Za-z0-9]{4}-[A-Za-z0-9]{4}-[A-Za-z0-9]{4}";
    private HttpServer shop;

    protected abstract String version();

    protected String prefix = "";

    /** The web shop replacement with the given "code days" lines; returns config.yml's WebUrl line. */
    protected String shop(String codes) throws Exception {
        File file = File.createTempFile("codes", ".txt");
        Files.writeString(file.toPath(), codes);
        shop = new WebShop(file).start(0);
        return "WebUrl: http://127.0.0.1:" + shop.getAddress().getPort() + "/\n";
    }

    @AfterEach
    void stopShop() {
        if (shop != null) {
            shop.stop(0);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {PartServer.SQLITE, PartServer.MYSQL})
    void startWritesTheDefaultsAndCreatesTheTables(String store) throws Exception {
        start(store);
        assertTrue(part.config().contains("Interval: 60"));
        assertTrue(part.config().contains("Reset: Member"));
        assertEquals(List.of(), part.rows("SELECT * FROM gencode"));
        assertEquals(List.of(), part.rows("SELECT * FROM VIP"));
        part.stop();
        assertFalse(part.database().isOpen());
        assertFalse(String.join("\n", part.server.lines).contains("Error occurred while disabling"));
    }

    @Test
    void bannerShowsTheVersionAlsoForAnUnknownSubcommand() throws Exception {
        start("");
        assertTrue(part.as("Alice", "vip").contains("########## Version: " + version() + " ##########"));
        assertTrue(part.as("Alice", "vip nonsense").contains("########## Version: " + version() + " ##########"));
        assertEquals(List.of("[PlayerVIP] This command can only be used by a player!"), part.run("vip help"));
    }

    @Test
    void helpShowsTheWebUrl() throws Exception {
        start("WebUrl: http://shop.example/\n");
        assertTrue(part.as("Alice", "vip help").contains("http://shop.example/"));
    }

    @Test
    void infoShowsTheFeaturesWithColours() throws Exception {
        start("VIP:\n  Features:\n  - '&aFly'\n  - '&cKits'\n");
        assertEquals(List.of("Fly", "Kits"), part.as("Alice", "vip info"));
    }

    @Test
    void reloadPicksUpAnEditOfTheConfigAndNeedsItsPermission() throws Exception {
        start(PartServer.SQLITE);
        part.config(part.config().replace("localhost/buyvip/", "http://new.example/"));
        assertEquals(List.of("You do not have permission!"), part.as("Alice", "vip reload"));
        assertTrue(part.as("Bob", "vip reload").contains("Configuration reloaded!"));
        assertTrue(part.as("Bob", "vip help").contains("http://new.example/"));
        assertTrue(part.config().contains("http://new.example/"));
    }

    @ParameterizedTest
    @ValueSource(strings = {PartServer.SQLITE, PartServer.MYSQL})
    void generateStoresTheCodes(String store) throws Exception {
        start(store);
        List<String> said = part.as("Bob", "vip generate 30 2");
        assertEquals(2, said.size());
        for (String line : said) {
            String code = line.replace("[PlayerVIP] ", "");
            assertTrue(code.matches(CODE), code);
            assertEquals(List.of(List.of("2592000")), part.rows("SELECT duration FROM gencode WHERE code=?", code));
        }
    }

    @Test
    void generateRefusals() throws Exception {
        start(PartServer.SQLITE);
        assertEquals(List.of("You do not have permission!"), part.as("Alice", "vip generate 30"));
        assertEquals(List.of("[PlayerVIP] Please use a number. /vip generate <TIME> <NUMBER>"), part.as("Bob", "vip generate 30 x"));
        assertEquals(List.of("[PlayerVIP] Please use '/vip generate <TIME>' or '/vip generate <TIME> <NUMBER>'"),
                part.as("Bob", "vip generate 30 2 1"));
        assertEquals(List.of(), part.rows("SELECT * FROM gencode"));
        part.stop();
        start("");
        assertTrue(part.as("Bob", "vip generate 30").get(0).startsWith("[PlayerVIP] This Command required MySQL or SQLite"));
    }

    @Test
    void codesUseEverySymbolOfTheAlphabet() throws Exception {
        start(PartServer.SQLITE);
        String codes = String.join("", part.as("Bob", "vip generate 1 60"));
        assertTrue(codes.contains("a"), "the first symbol never came up in 60 codes");
    }

    @ParameterizedTest
    @ValueSource(strings = {PartServer.SQLITE, PartServer.MYSQL})
    void codeRedeemsAStoredCode(String store) throws Exception {
        start(store);
        String code = generate("30");
        assertTrue(part.as("Alice", "vip code " + code).get(0).contains("You are now VIP"));
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "VIP"));
        assertEquals(List.of(List.of(code)), part.rows("SELECT Code FROM VIP WHERE Player='Alice'"));
        assertEquals(List.of(), part.rows("SELECT * FROM gencode"));
        assertEquals(List.of("This code is invalid: " + code + "!"), part.as("Bob", "vip code " + code));
    }

    @Test
    void codeThroughTheWebShop() throws Exception {
        start(shop("SHOP-CODE 30\n"));
        assertEquals(List.of("This code is invalid: NOPE!"), part.as("Alice", "vip code NOPE"));
        assertTrue(part.as("Alice", "vip code SHOP-CODE").get(0).contains("You are now VIP"));
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "VIP"));
        assertEquals(List.of("This code is invalid: SHOP-CODE!"), part.as("Bob", "vip code SHOP-CODE"));
    }

    @ParameterizedTest
    @ValueSource(strings = {PartServer.SQLITE, PartServer.MYSQL})
    void setvipStoresARowAndSetsTheGroup(String store) throws Exception {
        start(store);
        long now = System.currentTimeMillis() / 1000L;
        assertTrue(part.as("Bob", "vip setvip Alice 10").get(0).contains("Alice is VIP now"));
        List<List<String>> rows = part.rows("SELECT Expire, Code FROM VIP WHERE Player='Alice'");
        assertEquals("SetByAdmin", rows.get(0).get(1));
        assertTrue(Math.abs(Long.parseLong(rows.get(0).get(0)) - now - 10 * 86400) < 5);
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "VIP"));
    }

    @Test
    void setvipRefusals() throws Exception {
        start(PartServer.SQLITE);
        assertEquals(List.of("You do not have permission!"), part.as("Alice", "vip setvip Alice 10"));
        assertTrue(part.as("Bob", "vip setvip Alice").get(0).startsWith("[PlayerVIP] Please use /vip setvip <Player> <Time>"));
        assertEquals(List.of(), part.rows("SELECT * FROM VIP"));
        part.stop();
        start("");
        assertEquals(List.of("[PlayerVIP] This Command required MySQL or SQLite"), part.as("Bob", "vip setvip Alice 10"));
    }

    @Test
    void setvipOfAnOfflinePlayer() throws Exception {
        start(PartServer.SQLITE);
        assertEquals(List.of("[PlayerVIP] Player Carol is not online!"), part.as("Bob", "vip setvip Carol 1"));
        assertEquals(List.of(), part.rows("SELECT * FROM VIP"));
    }

    @Test
    void checkResetsAnExpiredVipThroughVault() throws Exception {
        start(PartServer.SQLITE + "Interval: 1\n");
        part.as("Bob", "vip setvip Bob 0");
        part.as("Bob", "vip setvip Bob 10");
        part.as("Bob", "vip setvip Alice 0");
        assertTrue(part.await("[to Alice] " + prefix + "Your VIP expired."));
        assertTrue(part.await("[Vault] Alice removed from group VIP"));
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "Member"));
        assertTrue(part.vault().playerInGroup(part.player("Bob"), "VIP"));
        assertEquals(List.of(List.of("Bob")), part.rows("SELECT DISTINCT Player FROM VIP"));
    }

    @Test
    void checkResetsThroughTheConsoleCommandWithoutVault() throws Exception {
        start(PartServer.MYSQL + "Interval: 1\nVault:\n  Enable: false\n  Command: manuadd {PLAYER} {GROUP}\n");
        part.as("Bob", "vip setvip Alice 0");
        assertTrue(part.await("[Server] command: manuadd Alice VIP"));
        assertTrue(part.await("[Server] command: manuadd Alice Member"));
        assertEquals(List.of(), part.rows("SELECT * FROM VIP"));
        part.stop();
        start(PartServer.SQLITE + "Interval: 1\nVault:\n  Enable: false\n  Command: manuadd {PLAYER} {GROUP}\n", Permission.class);
        part.as("Bob", "vip setvip Alice 0");
        assertTrue(part.await("[Server] command: manuadd Alice Member"));
        assertEquals(List.of(), part.rows("SELECT * FROM VIP"));
    }

    @Test
    void checkAsksTheWebShop() throws Exception {
        start(shop("LONG 30\nSHORT 0\n") + "Interval: 1\n");
        part.as("Bob", "vip code LONG");
        part.as("Alice", "vip code SHORT");
        assertTrue(part.await("[Vault] Alice removed from group VIP"));
        assertTrue(part.vault().playerInGroup(part.player("Alice"), "Member"));
        assertTrue(part.vault().playerInGroup(part.player("Bob"), "VIP"));
        assertFalse(part.vault().playerInGroup(part.player("Bob"), "Member"));
    }
}
