// Base of the parts' test classes: the part under test started with Bob (every permission) and
// Alice (none) online, and stopped after each test.
package standin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;

public abstract class PartFixture {
    protected static final String NO_PERMISSION = "[PlayerVIP] You do not have permission!";
    protected static final String LEFT = "\\[PlayerVIP\\] Expire in: (1 Days, 23 Hours, 59 Minutes, \\d+|2 Days, 0 Hours, 0 Minutes, 0) Seconds\\.";
    protected PartServer part;

    protected PartServer start(String config, Class<?>... absent) throws Exception {
        PartServer.prepare(config);
        part = new PartServer(absent);
        part.run("join Bob");
        part.run("perm Bob *");
        part.run("join Alice");
        return part;
    }

    @AfterEach
    void stopPart() {
        if (part != null) {
            part.stop();
        }
    }

    protected String generate(String args) {
        return part.as("Bob", "vip generate " + args).get(0).replace("[PlayerVIP] ", "");
    }

    protected List<String> console(String command) {
        return part.run(command).stream().filter(l -> l.startsWith("[INFO] ")).map(l -> l.substring(7)).toList();
    }

    /** Within five seconds (002's times are in milliseconds). */
    protected static void near(long expected, Object actual) {
        assertTrue(Math.abs(expected - Long.parseLong(String.valueOf(actual))) < (expected > 1e11 ? 5000 : 5), expected + " ~ " + actual);
    }
}
