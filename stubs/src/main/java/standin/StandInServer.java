// Stand-in for the Minecraft server that hosts the parts: the Minecraft server is not rebuilt.
// It loads a part's plugin.yml from its jar, enables its main class with the data folder
// plugins/<name>/ under the working directory, hands commands to it, keeps players, the Vault
// services and a timer thread for the scheduler, and prints to the console what a server would show.
// Like a server's main thread, one thing at a time holds the lock main: a console line, a plug-in's
// start or stop, or a run of a scheduled task.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import lib.lordsill.LordLib;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, ServicesManager, PluginManager, BukkitScheduler, ConsoleCommandSender {
    private static final Logger LOGGER = Logger.getLogger("Minecraft");

    final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    final Map<Class<?>, Object> services = new HashMap<>();
    private final Object main = new Object();
    private final Map<Integer, Task> tasks = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final VaultProvider vault = new VaultProvider(this);
    private int nextTaskId = 1;

    public StandInServer() {
        Bukkit.setServer(this);
        for (Handler handler : LOGGER.getHandlers()) {
            LOGGER.removeHandler(handler);
        }
        LOGGER.setUseParentHandlers(false);
        LOGGER.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                ((StandInServer) Bukkit.getServer()).print("[" + record.getLevel() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        services.put(net.milkbowl.vault.permission.Permission.class, vault);
        services.put(net.milkbowl.vault.economy.Economy.class, vault);
    }

    /** Prints a console line, colour codes stripped, and keeps it for run(). */
    public void print(String line) {
        String plain = ChatColor.stripColor(line);
        System.out.println(plain);
        lines.add(plain);
    }

    /** Loads the plug-in in a jar (or classes folder) from its plugin.yml and enables it; it sees the classes of the plug-ins it depends on. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File jar) throws IOException, ReflectiveOperationException {
        synchronized (main) {
            return loadPlugin(jar);
        }
    }

    private JavaPlugin loadPlugin(File jar) throws IOException, ReflectiveOperationException {
        List<ClassLoader> dependencies = new ArrayList<>();
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                try {
                    return super.findClass(name);
                } catch (ClassNotFoundException e) {
                    for (ClassLoader dependency : dependencies) {
                        try {
                            return dependency.loadClass(name);
                        } catch (ClassNotFoundException next) {
                        }
                    }
                    throw e;
                }
            }
        };
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        Object depend = description.get("depend");
        // Unlike Bukkit, which refuses a plug-in whose dependency has no jar of its own, a
        // declared LordLib dependency is met here by enabling the LordLib class from the host's
        // class path.
        if (depend instanceof List && ((List<?>) depend).contains("LordLib") && getPlugin("LordLib") == null) {
            enable(new LordLib(), new PluginDescriptionFile("LordLib", LordLib.VERSION), null, null);
        }
        for (Object dependency : depend instanceof List ? (List<?>) depend : List.of()) {
            Plugin plugin = getPlugin(String.valueOf(dependency));
            if (plugin != null) {
                dependencies.add(plugin.getClass().getClassLoader());
            }
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        return enable(plugin, new PluginDescriptionFile(name, String.valueOf(description.get("version"))), jar,
                (Map<String, Map<String, Object>>) description.get("commands"));
    }

    private JavaPlugin enable(JavaPlugin plugin, PluginDescriptionFile description, File jar, Map<String, Map<String, Object>> declared) {
        String name = description.getName();
        plugin.init(this, description, new File("plugins", name), jar);
        if (declared != null) {
            for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
                Object usage = command.getValue() == null ? null : command.getValue().get("usage");
                commands.put(command.getKey().toLowerCase(), new PluginCommand(command.getKey(), usage == null ? "" : usage.toString(), plugin));
            }
        }
        plugins.add(plugin);
        print("[" + name + "] Enabling " + name + " v" + description.getVersion());
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            print("Error occurred while enabling " + name + ": " + e);
            e.printStackTrace();
        }
        return plugin;
    }

    /** One console line: a host word (join, quit, as, perm, money, stop) or a console command. Returns what it printed. */
    public List<String> run(String line) {
        synchronized (main) {
            return runLine(line);
        }
    }

    private List<String> runLine(String line) {
        int start = lines.size();
        String[] words = line.trim().split("\\s+", 3);
        String word = words[0].toLowerCase();
        if (word.equals("join") && words.length > 1) {
            StandInPlayer player = player(words[1]);
            player.setOnline(true);
            print(player.getName() + " joined the game");
            callEvent(new PlayerJoinEvent(player));
        } else if (word.equals("quit") && words.length > 1) {
            player(words[1]).setOnline(false);
            print(player(words[1]).getName() + " left the game");
        } else if (word.equals("as") && words.length > 2) {
            StandInPlayer player = player(words[1]);
            if (player.isOnline()) {
                dispatchCommand(player, words[2]);
            } else {
                print(player.getName() + " is not online");
            }
        } else if (word.equals("perm") && words.length > 2) {
            player(words[1]).grant(words[2]);
            print(player(words[1]).getName() + " was granted " + words[2]);
        } else if (word.equals("money") && words.length > 2) {
            vault.setBalance(player(words[1]).getName(), Double.parseDouble(words[2]));
        } else if (word.equals("stop")) {
            stop();
        } else if (!word.isEmpty()) {
            dispatchCommand(this, line.trim());
        }
        synchronized (lines) {
            return new ArrayList<>(lines.subList(start, lines.size()));
        }
    }

    /** Disables the plug-ins and ends their tasks. */
    public void stop() {
        synchronized (main) {
            print("Stopping the server");
            for (int i = plugins.size() - 1; i >= 0; i--) {
                disablePlugin(plugins.get(i));
            }
            timer.shutdownNow();
        }
    }

    private StandInPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(this, name));
    }

    private void callEvent(Object event) {
        // Listeners run in registration order, and each @EventHandler method whose single
        // parameter accepts the event gets it; unlike Bukkit, event priorities are not applied.
        for (Listener listener : new ArrayList<>(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException | IllegalAccessException e) {
                        Throwable cause = e.getCause() != null ? e.getCause() : e;
                        print("Could not pass event " + event.getClass().getSimpleName() + ": " + cause);
                        cause.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        String label = words[0];
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) {
            // Unlike Bukkit, which sends an unknown-command message to any sender, the console
            // here only gets the line printed, and a three-word manuadd is carried out on the
            // in-memory groups.
            if (sender == this) {
                print("[Server] command: " + commandLine);
                if (label.equalsIgnoreCase("manuadd") && words.length == 3) {
                    vault.manuadd(words[1], words[2]);
                }
            } else {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
            }
            return false;
        }
        // Unlike Bukkit's dispatchCommand, which wraps an executor's exception in a
        // CommandException and throws it, here the exception is caught and reported, and the
        // method still returns true.
        try {
            if (!command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
                sender.sendMessage(command.getUsage().replace("<command>", label));
            }
        } catch (Throwable e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            print("Exception executing command '" + label + "': " + e);
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        Player found = null;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return player(name);
    }

    @Override
    public Player getPlayer(UUID id) {
        OfflinePlayer player = getOfflinePlayer(id);
        return player != null && player.isOnline() ? (Player) player : null;
    }

    /** A player the server knows by that UUID, or null. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        // Unlike Bukkit, which gives an OfflinePlayer for any UUID, only players the server has
        // met by name are found here.
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public Player[] getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toArray(Player[]::new);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = services.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>((T) provider);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        // Unlike Bukkit, disabling removes only the plug-in and its commands: its listeners stay
        // registered, and its scheduled tasks keep running until stop shuts the timer down.
        if (plugins.remove(plugin)) {
            print("[" + plugin.getName() + "] Disabling " + plugin.getName());
            commands.values().removeIf(command -> command.getPlugin() == plugin);
            try {
                ((JavaPlugin) plugin).onDisable();
            } catch (Throwable e) {
                print("Error occurred while disabling " + plugin.getName() + ": " + e);
            }
        }
    }

    /** The loaded plug-ins, Vault, and GroupManager as the permission plug-in behind Vault. */
    @Override
    public boolean isPluginEnabled(String name) {
        return name.equals("Vault") || name.equals("GroupManager") || getPlugin(name) != null;
    }

    @Override
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(nextTaskId++, plugin, runnable);
        tasks.put(task.id, task);
        // Ticks become milliseconds at 50 ms each; unlike Bukkit's tick loop, runs come from the
        // timer thread and wait for lock main, so a run can be held back while a console line is
        // handled.
        task.future = timer.scheduleAtFixedRate(task, delay * 50, Math.max(1, period) * 50, TimeUnit.MILLISECONDS);
        return task;
    }

    @Override
    public synchronized boolean isQueued(int taskId) {
        return tasks.containsKey(taskId);
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        Task task = tasks.remove(taskId);
        if (task != null) {
            task.future.cancel(false);
        }
    }

    @Override
    public void sendMessage(String message) {
        print(message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String node) {
        return true;
    }

    /** A repeating task on the timer thread, run while it holds the lock main; a cancelled task doesn't run. */
    private final class Task implements BukkitTask, Runnable {
        private final int id;
        private final Plugin plugin;
        private final Runnable runnable;
        private ScheduledFuture<?> future;

        private Task(int id, Plugin plugin, Runnable runnable) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            synchronized (main) {
                if (!isQueued(id)) {
                    return;
                }
                try {
                    runnable.run();
                } catch (Throwable e) {
                    print("Plugin " + plugin.getName() + " generated an exception while executing task " + id + ": " + e);
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }
}
