/*
 * Runs the tests inherited from LaterJobs, with version() giving "1.5.1".
 */
package de.cysavik.playervip;

import standin.LaterJobs;

class PlayerVipTest extends LaterJobs {
    @Override
    protected String version() {
        return "1.5.1";
    }
}
