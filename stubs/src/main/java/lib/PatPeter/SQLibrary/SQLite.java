// Replacement for SQLibrary's SQLite (lib.PatPeter.SQLibrary), which no registry serves:
// keeps the database in <directory>/<name>.db through the SQLite JDBC driver.
package lib.PatPeter.SQLibrary;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

public class SQLite extends Database {
    private final File file;

    public SQLite(Logger log, String prefix, String directory, String name) {
        super(log, prefix);
        this.file = new File(directory, name + ".db");
    }

    @Override
    protected Connection connect() throws SQLException {
        file.getParentFile().mkdirs();
        return connect("jdbc:sqlite:" + file.getPath(), null, null);
    }
}
