// Replacement for LordLib's MySQL (lib.lordsill.sql), which no registry serves: the SQLibrary
// replacement's MySQL under the constructor that part 001 calls, with checklib.
package lib.lordsill.sql;

import org.bukkit.Bukkit;

public class MySQL extends lib.PatPeter.SQLibrary.MySQL {
    public MySQL(String host, int port, String database, String user, String password) {
        super(Bukkit.getLogger(), "[LordLib]", host, port, database, user, password);
    }

    /** Whether the JDBC driver is there. */
    public boolean checklib() {
        try {
            Class.forName("org.mariadb.jdbc.Driver");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
