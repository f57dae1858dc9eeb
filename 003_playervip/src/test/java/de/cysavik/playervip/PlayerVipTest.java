/*
 * Runs the tests inherited from CommonJobs, with version() giving "1.3.1".
 */
package de.cysavik.playervip;

import standin.CommonJobs;

class PlayerVipTest extends CommonJobs {
    @Override
    protected String version() {
        return "1.3.1";
    }
}
