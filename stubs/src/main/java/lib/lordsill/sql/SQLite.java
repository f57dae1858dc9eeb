// Replacement for LordLib's SQLite (lib.lordsill.sql), which no registry serves: the SQLibrary
// replacement's SQLite (<directory>/<name>.db) under the constructor that part 001 calls, with checklib.
// A query hands back the rows read at once, so that no open cursor locks the file for 001's VIPAPI,
// which opens the same file.
package lib.lordsill.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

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

    @Override
    public ResultSet query(String sql) throws SQLException {
        ResultSet rows = super.query(sql);
        if (rows instanceof CachedRowSet) {
            return rows;
        }
        try (rows) {
            CachedRowSet read = RowSetProvider.newFactory().createCachedRowSet();
            read.populate(rows);
            return read;
        }
    }
}
