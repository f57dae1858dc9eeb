// Replacement for LordLib's TimeMgr (lib.lordsill.time), which no registry serves.
package lib.lordsill.time;

public class TimeMgr {
    /** A number of seconds as days, hours, minutes and seconds. */
    public static String getTimeString(long seconds) {
        return seconds / 86400 + " days, " + seconds % 86400 / 3600 + " hours, " + seconds % 3600 / 60 + " minutes, "
                + seconds % 60 + " seconds";
    }
}
