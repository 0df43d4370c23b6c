/*
 * Stand-in for a Minecraft server running Bukkit, which is not rebuilt here. It does the server's part for
 * CommandLimiter: reads plugin.yml, loads and enables the plugin, hands it logins, player commands and console
 * commands typed on standard input, and disables it on "stop". Vault's economy is kept here in memory.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ServicesManager, Economy {
    private final Plugin vault;
    private final boolean economy;
    private final List<Listener> listeners = new ArrayList<Listener>();
    private final Map<String, Player> players = new HashMap<String, Player>();
    private final Set<String> permissions = new HashSet<String>();
    private final Map<String, Double> balances = new HashMap<String, Double>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            System.out.println(message);
        }
    };
    private Map<String, Object> pluginYml;
    private JavaPlugin plugin;

    /** A server with or without Vault (and so its economy) installed. */
    public StandInServer(boolean withVault) {
        this(withVault, withVault);
    }

    /** A server with or without Vault, and with or without an economy registered through it. */
    public StandInServer(boolean withVault, boolean withEconomy) {
        vault = withVault ? new Plugin() {} : null;
        economy = withVault && withEconomy;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(true);
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.handle(line.trim());
        }
        server.stop();
    }

    /** Creates plugins/, loads the class that plugin.yml names and enables it. */
    public JavaPlugin enable() throws Exception {
        new File("plugins").mkdir();
        ClassLoader parent = getClass().getClassLoader();
        pluginYml = new Yaml().load(parent.getResourceAsStream("plugin.yml"));
        String main = (String) pluginYml.get("main");
        String path = main.replace('.', '/') + ".class";
        String url = parent.getResource(path).toString();
        final String pkg = main.substring(0, main.lastIndexOf('.') + 1);
        // Each load gets a fresh class loader, as on a server: the plugin's classes and static fields start anew.
        ClassLoader loader = new URLClassLoader(new URL[] {new URL(url.substring(0, url.length() - path.length()))}, parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith(pkg)) {
                    return super.loadClass(name, resolve);
                }
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        };
        plugin = (JavaPlugin) loader.loadClass(main).newInstance();
        plugin.init(this, new PluginDescriptionFile(String.valueOf(pluginYml.get("name")), String.valueOf(pluginYml.get("version"))));
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    /** One line typed at the server's console. */
    public void handle(String line) {
        String[] words = line.split(" ", 3);
        if (words[0].equals("join") && words.length == 2) {
            join(words[1]);
        } else if (words[0].equals("perm") && words.length == 3) {
            perm(words[1], words[2]);
        } else if (words[0].equals("money") && words.length == 3) {
            money(words[1], Double.parseDouble(words[2]));
        } else if (words[0].equals("chat") && words.length == 3) {
            chat(words[1], words[2]);
        } else {
            console(line);
        }
    }

    public void join(String name) {
        fire(new PlayerLoginEvent(player(name)));
    }

    public void perm(String name, String permission) {
        permissions.add(name + " " + permission);
    }

    public void money(String name, double amount) {
        balances.put(name, amount);
    }

    /** The player types a command; answers whether it went through. */
    public boolean chat(String name, String message) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player(name), message);
        fire(event);
        if (event.isCancelled()) {
            return false;
        }
        System.out.println(name + " issued server command: " + message);
        dispatch(player(name), message.substring(1));
        return true;
    }

    public void console(String line) {
        if (!dispatch(console, line)) {
            System.out.println("Unknown command");
        }
    }

    private boolean dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        // Only the command names in plugin.yml are checked here; a Bukkit server also tests a
        // permission that plugin.yml sets for the command before calling onCommand.
        if (!((Map<?, ?>) pluginYml.get("commands")).containsKey(words[0])) {
            return false;
        }
        // The result of onCommand is dropped; on Bukkit a false result makes the server send the
        // command's usage text from plugin.yml.
        plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    private Player player(final String name) {
        if (!players.containsKey(name)) {
            players.put(name, new Player() {
                public String getName() {
                    return name;
                }

                public boolean hasPermission(String permission) {
                    return permissions.contains(name + " " + permission);
                }

                public void sendMessage(String message) {
                    System.out.println("[" + name + "] " + message);
                }
            });
        }
        return players.get(name);
    }

    /** Hands the event to each @EventHandler method that takes it, LOWEST priority first. */
    private void fire(Object event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    EventHandler handler = method.getAnnotation(EventHandler.class);
                    if (handler != null && handler.priority() == priority && method.getParameterTypes().length == 1
                            && method.getParameterTypes()[0].isInstance(event)) {
                        try {
                            method.invoke(listener, event);
                        } catch (Exception e) {
                            // An exception from a handler ends this call and reaches the caller;
                            // Bukkit instead logs it and goes on to the remaining handlers.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public ServicesManager getServicesManager() {
        return this;
    }

    public Plugin getPlugin(String name) {
        // Only the name Vault finds a plugin here, so even CommandLimiter's own name gives null,
        // unlike Bukkit, which returns any loaded plugin by its name.
        return name.equals("Vault") ? vault : null;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return economy && service == Economy.class ? new RegisteredServiceProvider<T>(service.cast(this)) : null;
    }

    public boolean has(String playerName, double amount) {
        return balance(playerName) >= amount;
    }

    public EconomyResponse withdrawPlayer(String playerName, double amount) {
        if (!has(playerName, amount)) {
            return new EconomyResponse(balance(playerName), false, "Insufficient funds");
        }
        balances.put(playerName, balance(playerName) - amount);
        return new EconomyResponse(balance(playerName), true, null);
    }

    public EconomyResponse bankBalance(String name) {
        return new EconomyResponse(balance(name), true, null);
    }

    private double balance(String name) {
        Double balance = balances.get(name);
        return balance == null ? 0 : balance;
    }
}
