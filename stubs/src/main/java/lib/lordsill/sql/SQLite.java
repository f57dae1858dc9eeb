// Replacement for LordLib's SQLite (lib.lordsill.sql), which no registry serves: the SQLibrary
// replacement's SQLite (<directory>/<name>.db) under the constructor that part 001 calls, with checklib.
package lib.lordsill.sql;

import org.bukkit.Bukkit;

public class SQLite extends lib.PatPeter.SQLibrary.SQLite {
    public SQLite(String directory, String name) {
        super(Bukkit.getLogger(), "[LordLib]", directory, name);
    }

    /** Whether the JDBC driver is there. */
    public boolean checklib() {
        try {
            Class.forName("org.sqlite.JDBC");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
