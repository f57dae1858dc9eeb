package de.cysavik.playervip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.CommonJobs;
import standin.PartServer;

class PlayerVipTest extends CommonJobs {
    @Override
    protected String version() {
        return "1.3.1";
    }

    @Test
    void setvipNeedsTheTargetOnline() throws Exception {
        start(PartServer.SQLITE);
        assertEquals(List.of("[PlayerVIP] Player Carol is not online!"), part.as("Bob", "vip setvip Carol 1"));
        assertEquals(List.of(), part.rows("SELECT * FROM VIP"));
    }
}
