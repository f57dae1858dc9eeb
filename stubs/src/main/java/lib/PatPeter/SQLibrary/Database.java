// Replacement for SQLibrary (lib.PatPeter.SQLibrary), which no registry serves: a JDBC connection
// with the members the parts call. Each query runs on a Statement of its own, so a caller can
// read one ResultSet while it runs further queries.
package lib.PatPeter.SQLibrary;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.sql.rowset.RowSetProvider;

public abstract class Database {
    private final Logger log;
    private final String prefix;
    private Connection connection;

    protected Database(Logger log, String prefix) {
        this.log = log;
        this.prefix = prefix;
    }

    protected abstract Connection connect() throws SQLException;

    protected Connection connect(String url, String user, String password) throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }

    public boolean open() {
        try {
            connection = connect();
            return true;
        } catch (SQLException e) {
            log.severe(prefix + " Could not open the database: " + e.getMessage());
            return false;
        }
    }

    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            log.severe(prefix + " Could not close the database: " + e.getMessage());
        }
    }

    public boolean isOpen() {
        try {
            return connection != null && connection.isValid(2);
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean isConnected() {
        return isOpen();
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean isTable(String table) {
        try (ResultSet tables = connection.getMetaData().getTables(connection.getCatalog(), null, table, null)) {
            return tables.next();
        } catch (SQLException e) {
            return false;
        }
    }

    /** Runs any statement: a SELECT gives its rows, any other statement an empty ResultSet. */
    public ResultSet query(String sql) throws SQLException {
        Statement statement = connection.createStatement();
        if (statement.execute(sql)) {
            statement.closeOnCompletion();
            return statement.getResultSet();
        }
        statement.close();
        return RowSetProvider.newFactory().createCachedRowSet();
    }
}
