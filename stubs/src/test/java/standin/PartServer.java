// Test helper for the parts' tests: the part under test (its target/classes) started in-process on
// the stand-in server, in a fresh plugins/ folder under the test's working directory.
package standin;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lib.PatPeter.SQLibrary.Database;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PartServer {
    public static final String SQLITE = "SQLite:\n  Enable: true\n";
    /** MariaDB as .ci/run sets it up. */
    public static final String MYSQL = "MySQL:\n  use: true\n  Host: 127.0.0.1\n  Port: 3306\n  Database: playervip\n"
            + "  Username: playervip\n  Password: playervip\n";
    public static final File FOLDER = new File("plugins/PlayerVIP");
    public static final File CONFIG = new File(FOLDER, "config.yml");

    public final StandInServer server = new StandInServer();
    private final JavaPlugin plugin;

    /** Loads and enables the part on a new stand-in server without the absent services, keeping plugins/ as it is. */
    public PartServer(Class<?>... absent) throws Exception {
        for (Class<?> service : absent) {
            server.services.remove(service);
        }
        plugin = server.load(new File("../classes").getAbsoluteFile());
        // The part's class is shared by the tests; a server that starts it afresh has no such service in its statics.
        for (Field field : plugin.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && List.of(absent).contains(field.getType())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** Empties plugins/ and the MariaDB database and writes config.yml. */
    public static void prepare(String config) throws Exception {
        clean();
        try (Connection db = mariadb(); Statement st = db.createStatement()) {
            for (List<String> table : rows(db, "SHOW TABLES")) {
                st.execute("DROP TABLE `" + table.get(0) + "`");
            }
        }
        FOLDER.mkdirs();
        Files.writeString(CONFIG.toPath(), config, StandardCharsets.UTF_8);
    }

    public static void clean() throws Exception {
        if (new File("plugins").exists()) {
            try (var walk = Files.walk(new File("plugins").toPath())) {
                walk.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
            }
        }
    }

    public List<String> run(String line) {
        return server.run(line);
    }

    /** The messages that player gets while typing /command. */
    public List<String> as(String player, String command) {
        String to = "[to " + player + "] ";
        return run("as " + player + " " + command).stream().filter(l -> l.startsWith(to))
                .map(l -> l.substring(to.length())).collect(Collectors.toList());
    }

    /** Waits up to ten seconds for a console line (from the start) that contains text. */
    public boolean await(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (server.lines) {
                if (server.lines.stream().anyMatch(l -> l.contains(text))) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    public String config() throws Exception {
        return Files.readString(CONFIG.toPath(), StandardCharsets.UTF_8);
    }

    public void config(String yaml) throws Exception {
        Files.writeString(CONFIG.toPath(), yaml, StandardCharsets.UTF_8);
    }

    public Permission vault() {
        return server.getRegistration(Permission.class).getProvider();
    }

    public Economy economy() {
        return server.getRegistration(Economy.class).getProvider();
    }

    public Player player(String name) {
        return server.getPlayerExact(name);
    }

    public void stop() {
        server.stop();
    }

    /** The part's store: its field mysql, or sqlite. */
    public Database database() throws Exception {
        Field field = plugin.getClass().getDeclaredField(config().contains("use: true") ? "mysql" : "sqlite");
        field.setAccessible(true);
        return (Database) field.get(plugin);
    }

    /** The rows a query gives on the store that config.yml names (MariaDB, else plugins/PlayerVIP/VIPData.db). */
    public static List<List<String>> rows(String sql, Object... args) throws Exception {
        try (Connection db = store()) {
            return rows(db, sql, args);
        }
    }

    public static void sql(String sql, Object... args) throws Exception {
        try (Connection db = store(); PreparedStatement st = prepare(db, sql, args)) {
            st.execute();
        }
    }

    private static Connection store() throws Exception {
        String config = Files.readString(CONFIG.toPath(), StandardCharsets.UTF_8);
        return config.contains("use: true") || config.contains("MySQL: true") || config.contains("SaveType: mysql") ? mariadb()
                : DriverManager.getConnection("jdbc:sqlite:" + new File(FOLDER, "VIPData.db").getPath());
    }

    public static Connection mariadb() throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/playervip", "playervip", "playervip");
    }

    private static PreparedStatement prepare(Connection db, String sql, Object... args) throws SQLException {
        PreparedStatement st = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            st.setObject(i + 1, args[i]);
        }
        return st;
    }

    private static List<List<String>> rows(Connection db, String sql, Object... args) throws SQLException {
        List<List<String>> rows = new ArrayList<>();
        try (PreparedStatement st = prepare(db, sql, args); ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
