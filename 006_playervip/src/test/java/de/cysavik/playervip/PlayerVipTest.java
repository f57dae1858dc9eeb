/*
 * Runs the tests inherited from LaterJobs for "1.5.3" and adds checks of the vip reconnect, status
 * and reload commands, each sent through part as Bob or Alice and judged by the replies and
 * database rows.
 */
package de.cysavik.playervip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.LaterJobs;
import standin.PartServer;

class PlayerVipTest extends LaterJobs {
    @Override
    protected String version() {
        return "1.5.3";
    }

    @ParameterizedTest
    @ValueSource(strings = {PartServer.SQLITE, PartServer.MYSQL})
    void reconnectOpensTheStoreAgain(String store) throws Exception {
        start(store);
        // Closing first means the success reply and isOpen() show that reconnect reopened the
        // store.
        part.database().close();
        assertEquals(List.of("[PlayerVIP] Reconnect successfully"), part.as("Bob", "vip reconnect"));
        assertTrue(part.database().isOpen());
        assertEquals(List.of("You do not have permission!"), part.as("Alice", "vip reconnect"));
    }

    @Test
    void statusOfAnOfflineNonVip() throws Exception {
        start(PartServer.SQLITE);
        assertEquals(List.of("[PlayerVIP] Player is not VIP"), part.as("Bob", "vip status Carol"));
        // Expire holds epoch seconds: now plus 2 * 86400 = 172800, two days ahead; the quote in
        // O'Neil tests name handling.
        part.sql("INSERT INTO VIP(Player, Expire, Code) VALUES(?, ?, 'SetByAdmin')", "O'Neil", System.currentTimeMillis() / 1000L + 2 * 86400);
        assertTrue(part.as("Bob", "vip status O'Neil").get(1).matches(LEFT));
    }

    @ParameterizedTest
    @ValueSource(strings = {PartServer.SQLITE, PartServer.MYSQL})
    void reloadReadsTheSettingsAgainAndReconnects(String store) throws Exception {
        start(store);
        // Changing the group from VIP to Gold shows, through setvip, that reload read the settings
        // again.
        part.config(part.config().replace("Set: VIP", "Set: Gold"));
        part.as("Bob", "vip reload");
        assertTrue(part.run("as Bob vip setvip Alice 1").contains("[Vault] Alice added to group Gold"));
        assertEquals(List.of(List.of("Alice")), part.rows("SELECT Player FROM VIP"));
        part.stop();
        start("");
        assertEquals(List.of("[PlayerVIP] Reconnect not required or supported!"), part.as("Bob", "vip reconnect"));
        part.config(PartServer.MYSQL);
        part.as("Bob", "vip reload");
        // Thirty days is 30 * 86400 = 2592000 seconds, read back from MySQL after reload switched
        // to it.
        assertEquals(List.of(List.of("2592000")), part.rows("SELECT duration FROM gencode WHERE code=?", generate("30")));
    }
}
