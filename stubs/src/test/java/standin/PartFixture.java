// Base of the parts' test classes: the part under test started with Bob (every permission) and
// Alice (none) online, and stopped after each test.
package standin;

import org.junit.jupiter.api.AfterEach;

public abstract class PartFixture {
    protected PartServer part;

    protected PartServer start(String config) throws Exception {
        part = PartServer.start(config);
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
}
