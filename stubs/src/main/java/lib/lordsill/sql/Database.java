// Replacement for LordLib's Database (lib.lordsill.sql), which no registry serves: MySQL (MariaDB)
// with the MySQL.* settings of the plug-in's config, or SQLite in <data folder>/VIPData.db (the file
// of PlayerVIP's earlier versions, so that /vip upgrade database finds their tables), on the
// SQLibrary replacement's connection and query.
package lib.lordsill.sql;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Database extends lib.PatPeter.SQLibrary.Database {
    public final boolean MYSQL;
    private final JavaPlugin plugin;
    private String url;
    private String user;
    private String password;

    public Database(JavaPlugin plugin, String saveType) {
        super(Bukkit.getLogger(), "[LordLib]");
        this.plugin = plugin;
        this.MYSQL = "mysql".equalsIgnoreCase(saveType);
    }

    /** Reads the connection settings. */
    public void readData() {
        FileConfiguration config = plugin.getConfig();
        File file = new File(plugin.getDataFolder(), "VIPData.db");
        url = MYSQL ? "jdbc:mariadb://" + config.getString("MySQL.Host", "localhost") + ":" + config.getInt("MySQL.Port", 3306) + "/"
                + config.getString("MySQL.Database", "") : "jdbc:sqlite:" + file.getPath();
        user = config.getString("MySQL.Username", "");
        password = config.getString("MySQL.Password", "");
    }

    @Override
    protected Connection connect() throws SQLException {
        plugin.getDataFolder().mkdirs();
        return MYSQL ? connect(url, user, password) : connect(url, null, null);
    }
}
