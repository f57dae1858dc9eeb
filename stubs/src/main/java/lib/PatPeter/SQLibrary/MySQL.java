// Replacement for SQLibrary's MySQL (lib.PatPeter.SQLibrary), which no registry serves:
// connects to MySQL or MariaDB through the MariaDB JDBC driver.
package lib.PatPeter.SQLibrary;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

public class MySQL extends Database {
    private final String url;
    private final String user;
    private final String password;

    public MySQL(Logger log, String prefix, String host, int port, String database, String user, String password) {
        super(log, prefix);
        this.url = "jdbc:mariadb://" + host + ":" + port + "/" + database;
        this.user = user;
        this.password = password;
    }

    @Override
    protected Connection connect() throws SQLException {
        return connect(url, user, password);
    }
}
