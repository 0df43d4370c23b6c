/*
 * Runs a Bukkit plugin that limits, charges for or delays slash commands per player, keeping its
 * settings and per-player records in shared static fields. On enable and on reload, the properties
 * file is read and every key starting with '/' becomes a tracked command. The use-limit, use-cost
 * and use-cooldown switches are also parsed, and the saved records are loaded and rebuilt by
 * refreshHashMaps so that each record has an entry for every tracked command. The /cl command
 * reads and edits these records through purge, info and setLimit, and onDisable writes them back
 * through FileManager.
 */
package net.synomex.CommandLimiter;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit calls onEnable, onDisable and onCommand on the instance. The state lives in static
 * fields, so the static helpers below can read it without an instance.
 */
public class CommandLimiter extends JavaPlugin {
    //set up instances for logger, listener, economy, data, etc.
    public static Logger log = Logger.getLogger("Minecraft");
    /**
     * Registered with the plugin manager at the end of onEnable.
     */
    private final CLPlayerListener playerlistener = new CLPlayerListener();
    /**
     * Set only in onEnable from Vault's service registration. reload checks it for null to decide
     * whether cost may stay on.
     */
    public static Economy economy;
    /**
     * One HashMap per player. The key "Name" holds a one-element array with the player name, and
     * each tracked command key holds {limit, cost, cooldown, cooldownTime} as strings, in the
     * order updateStringArray reads them. onEnable and reload replace the list rather than edit
     * it, so a reference taken before those calls goes stale.
     */
    static ArrayList<HashMap<String, String[]>> data = new ArrayList<HashMap<String, String[]>>();
    /**
     * A new object is created on every enable and reload. The messages in purge, info and setLimit
     * read its "tag" key.
     */
    static Properties pro;
    /**
     * Command names, each beginning with '/'. They double as the keys into every player record.
     */
    static ArrayList<String> commands = new ArrayList<String>();
    /**
     * These three switches decide how a properties value such as "5,100" is split into limit, cost
     * and cooldown. A missing key parses as false.
     */
    static boolean useLimiter;
    static boolean useCost;
    static boolean useCooldown;
    /**
     * Set true in onEnable when use-cost was requested and pay-once-use-forever is true, even if
     * cost is then turned off for lack of Vault. Nothing in this class sets it back to false.
     */
    static boolean payOnce = false;

    // Load enable and disablers!
    @Override
    public void onEnable() {
        //Copy any default files
        FileManager.createFiles();
        //Initialize the properties
        pro = new Properties();
        // If the file cannot be read, pro stays empty, so all three switches below parse as false
        // and no commands are added from this load.
        try {
            //Attempt to read the properties file
            pro.load(new FileInputStream(FileManager.propertiesFile));
            // Properties keys come back in hash order, so the command list, and with it the info
            // output, does not follow the order of the file.
            Enumeration e = pro.keys();
            while (e.hasMoreElements()) {
                String cmd = (String) e.nextElement();
                //If the command starts with '/' it is a command=value and needs to be added to the command list
                if (cmd.charAt(0) == '/') {
                    // Keys without a leading '/' are settings such as use-limit or tag and are
                    // left out of the list.
                    commands.add(cmd);
                }
            }
        } catch (Exception e) {
            System.out.println("[CMDLimiter] Error loading properties file!");
        }

        //Set up boolean variables for values set in the properties
        useLimiter = Boolean.parseBoolean(pro.getProperty("use-limit"));
        useCost = Boolean.parseBoolean(pro.getProperty("use-cost"));
        useCooldown = Boolean.parseBoolean(pro.getProperty("use-cooldown"));
        //Load the data file
        data = FileManager.loadData();
        //Make sure all the data is up to date with the current commands, removes the need to purge each time you add a command.
        data = refreshHashMaps(data);

        //If you use economy, attempt to load it from Vault
        if (useCost) {
            // Cost stays on only if Vault is installed and an economy plugin has registered an
            // Economy service. Either gap turns cost off for this run.
            if (getServer().getPluginManager().getPlugin("Vault") != null) {
                RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
                if (rsp != null) {
                    // reload never asks Vault again, so an economy that registers later is only
                    // picked up the next time the plugin is enabled.
                    economy = rsp.getProvider();
                } else {
                    System.out.println("[CMDLimiter] Could not find an economy plugin for Vault! Not using economy!");
                    useCost = false;
                }

            } else {
                System.out.println("[CMDLimiter] Could not find vault.jar! Not using economy!");
                //If no vault.jar is available then cost is disabled.
                useCost = false;
            }
            //Check if it should only pay once or not
            if (Boolean.parseBoolean(pro.getProperty("pay-once-use-forever"))) {
                payOnce = true;
            }
        }

        //Finish loading the plugin and notify console when it is finished
        PluginManager pm = getServer().getPluginManager();
        // Events are registered only after the settings and player data above are loaded.
        pm.registerEvents(playerlistener, this);
        log.info("[CMDLimiter] " + this.getDescription().getName() + " version " + this.getDescription().getVersion() + " is now enabled.");
        log.info("[CMDLimiter] Plugin coded and maintained by Devworks.");
    }

    @Override
    public void onDisable() {
        // Changes made by purge and setLimit reach the disk here or during reload.
        FileManager.writeData(data);
        log.info("[CMDLimiter] " + this.getDescription().getName() + " version " + this.getDescription().getVersion() + " is disabled.");
    }

    // Command Listener
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        Player player = null;
        // Any other command name returns false, which makes Bukkit show that command's usage text.
        // Every /cl path returns true.
        if (cmd.getName().equalsIgnoreCase("cl")) {
            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("reload")) {
                    // Players need the cl.reload permission, while the console skips permission
                    // checks. Any other kind of sender is refused.
                    if (sender instanceof Player) {
                        player = (Player) sender;
                        if (player.hasPermission("cl.reload")) {
                            reload();
                            player.sendMessage(ChatColor.GREEN + "Reloaded CommandLimiter version " + this.getDescription().getVersion());
                        } else {
                            player.sendMessage(ChatColor.DARK_RED + "Sorry you do not have permission to do that.");
                        }
                        return true;
                    } else {
                        if (sender instanceof ConsoleCommandSender) {
                            System.out.println("Reloading CommandLimiter...");
                            reload();
                            return true;
                        } else {
                            sender.sendMessage("This command is only for players and console.");
                            return true;
                        }
                    }
                } else if (args[0].equalsIgnoreCase("purge")) {
                    if (sender instanceof Player) {
                        player = (Player) sender;
                        if (player.hasPermission("cl.purge")) {
                            if (args.length == 2) {
                                // purge edits the shared list in place, so its return value is not
                                // needed here.
                                purge(data, args[1], sender);
                                return true;
                            } else {
                                player.sendMessage(ChatColor.DARK_RED + "Incorrect syntax. Command should be: /cl purge [name]");
                                return true;
                            }
                        } else {
                            player.sendMessage(ChatColor.DARK_RED + "Sorry you do not have permission to do that.");
                            return true;
                        }
                    } else if (sender instanceof ConsoleCommandSender) {
                        if (args.length == 2) {
                            // Success or failure messages from purge go to the console through
                            // sender, while the syntax error is printed with System.out.
                            purge(data, args[1], sender);
                        } else {
                            System.out.println("Incorrect syntax. This command requires a player to purge.");
                        }
                        return true;
                    } else {
                        sender.sendMessage("This command is only for players and console.");
                        return true;
                    }
                } else if (args[0].equalsIgnoreCase("info")) {
                    if (sender instanceof Player) {
                        player = (Player) sender;
                        if (player.hasPermission("cl.info")) {
                            if (args.length == 2) {
                                info(data, args[1], sender);
                                return true;
                            } else {
                                player.sendMessage(ChatColor.DARK_RED + "Incorrect syntax. Command should be: /cl info [name]");
                                return true;
                            }
                        } else {
                            player.sendMessage(ChatColor.DARK_RED + "Sorry you do not have permission to do that.");
                            return true;
                        }
                    } else if (sender instanceof ConsoleCommandSender) {
                        if (args.length == 2) {
                            info(data, args[1], sender);
                            return true;
                        } else {
                            System.out.println("Incorrect syntax. Command should be: /cl info [name]");
                            return true;
                        }
                    } else {
                        sender.sendMessage("This command is only for players and console.");
                        return true;
                    }
                } else if (args[0].equalsIgnoreCase("setlimit")) {
                    if (sender instanceof Player) {
                        player = (Player) sender;
                        if (player.hasPermission("cl.setlimit")) {
                            // Expects exactly: setlimit, name, command, number. The command
                            // argument must match a tracked key exactly, including its '/' and
                            // case, because the HashMap lookup is exact.
                            if (args.length == 4) {
                                int newLimit = -1;
                                try {
                                    // Math.abs turns a negative input into its positive value, so
                                    // "-5" stores a limit of 5. Text that is not an integer ends
                                    // the command here with a message.
                                    newLimit = Math.abs(Integer.parseInt(args[3]));
                                } catch (Exception e) {
                                    player.sendMessage(ChatColor.DARK_RED + "Could not parse the number provided.");
                                    return true;
                                }
                                // setLimit returns the same list it was given, so this
                                // reassignment keeps the same object.
                                data = setLimit(data, args[1], args[2], newLimit, sender);
                            } else {
                                player.sendMessage(ChatColor.DARK_RED + "Incorrect syntax. Command should be: /cl set [name] [/cmd] [#]");
                            }
                            return true;
                        } else {
                            player.sendMessage(ChatColor.DARK_RED + "Sorry you do not have permission to do that.");
                            return true;
                        }
                    } else {
                        if (sender instanceof ConsoleCommandSender) {
                            if (args.length == 4) {
                                int newLimit = -1;
                                try {
                                    newLimit = Math.abs(Integer.parseInt(args[3]));
                                } catch (Exception e) {
                                    System.out.println("Could not parse the number provided.");
                                    return true;
                                }
                                data = setLimit(data, args[1], args[2], newLimit, sender);
                                return true;
                            } else {
                                System.out.println(ChatColor.DARK_RED + "Incorrect syntax. Command should be: /cl set [name] [/cmd] [#]");
                                return true;
                            }
                        } else {
                            sender.sendMessage("This command is only for players and console.");
                            return true;
                        }
                    }
                } else {
                    // An unknown subcommand gets the same help text as a bare /cl.
                    sender.sendMessage(ChatColor.DARK_RED + "CommandLimiter " + ChatColor.GOLD + "made by Devworks.");
                    sender.sendMessage(ChatColor.DARK_RED + "Help Website: " + ChatColor.GOLD + "help.devworks.example");
                    sender.sendMessage(ChatColor.YELLOW + "===Commands===");
                    sender.sendMessage(ChatColor.YELLOW + "/cl reload - Reloads the plugin");
                    sender.sendMessage(ChatColor.YELLOW + "/cl purge [name] - Resets the player's data to defaults.");
                    sender.sendMessage(ChatColor.YELLOW + "/cl info [name] - Shows the number of uses player has for each command.");
                    sender.sendMessage(ChatColor.YELLOW + "/cl setlimit [name] [/command] [limit] - Sets a new limit on the command for the player specified.");
                    return true;
                }
            } else {
                sender.sendMessage(ChatColor.DARK_RED + "CommandLimiter " + ChatColor.GOLD + "made by Devworks.");
                sender.sendMessage(ChatColor.DARK_RED + "Help Website: " + ChatColor.GOLD + "help.devworks.example");
                sender.sendMessage(ChatColor.YELLOW + "===Commands===");
                sender.sendMessage(ChatColor.YELLOW + "/cl reload - Reloads the plugin");
                sender.sendMessage(ChatColor.YELLOW + "/cl purge [name] - Resets the player's data to defaults.");
                sender.sendMessage(ChatColor.YELLOW + "/cl info [name] - Shows the number of uses player has for each command.");
                sender.sendMessage(ChatColor.YELLOW + "/cl setlimit [name] [/command] [limit] - Sets a new limit on the command for the player specified.");
                return true;
            }
        } else {
            return false;
        }
    }

    //Reload Function
    public static void reload() {
        //Copy any default files
        FileManager.createFiles();
        //Initialize the properties
        pro = new Properties();
        // Cleared before reading so that commands removed from the file drop out of the list.
        commands.clear();
        //Load properties file
        try {
            System.out.println("[CMDLimiter] Loading properties file.");
            // As in onEnable, a read failure leaves pro empty, which turns all switches off and
            // leaves the command list empty.
            pro.load(new FileInputStream(FileManager.propertiesFile));
            Enumeration e = pro.keys();
            while (e.hasMoreElements()) {
                String cmd = (String) e.nextElement();
                // If the command starts with '/' it is a command=value and needs to be added to the command list
                if (cmd.charAt(0) == '/') {
                    commands.add(cmd);
                }
            }
        } catch (Exception e) {
            System.out.println("[CMDLimiter] Error loading properties file!");
        }

        //Set values for boolean variables for limiter/cost/cooldown options
        useLimiter = Boolean.parseBoolean(pro.getProperty("use-limit"));
        useCost = Boolean.parseBoolean(pro.getProperty("use-cost"));
        useCooldown = Boolean.parseBoolean(pro.getProperty("use-cooldown"));
        //Economy is only taken from Vault on enable, so cost stays off if it was not loaded then
        if (useCost && economy == null) {
            System.out.println("[CMDLimiter] Economy was not loaded on enable! Not using economy until a restart!");
            useCost = false;
        }
        log.info("[CMDLimiter] Loading data file.");
        //Save the data in memory first, then load data file
        FileManager.writeData(data);
        data = FileManager.loadData();
        //Refresh data file in case a new command was added, removes the need to purge the data file when adding commands
        data = refreshHashMaps(data);

    }

    //Purge Function
    public static ArrayList<HashMap<String, String[]>> purge(ArrayList<HashMap<String, String[]>> list, String player, CommandSender sender) {
        //Loop through all players looking for a match
        for (int i = 0; i < list.size(); i++) {
            // Matching ignores case and stops at the first hit. Because the method returns inside
            // the loop, removing element i never shifts an index still to be visited.
            if (list.get(i).get("Name")[0].equalsIgnoreCase(player)) {
                //Remove the player's entry
                list.remove(i);
                //Create a new replacement entry with only name entry
                HashMap replacement = new HashMap();
                // The new record stores the name exactly as typed in the command, so its casing
                // can differ from the stored one.
                String[] name = {player};
                replacement.put("Name", name);
                //Create basic entries for all commands
                for (int x = 0; x < commands.size(); x++) {
                    //Pull the command string to parse
                    String[] split = pro.getProperty(commands.get(x)).split(",");

                    //Set defaults for limit/cost/cooldown/cooldownTime
                    String limit = "0", cost = "0", cooldown = "0", cooldownTime = "0";
                    //Data from properties file comes as limit,cost,cooldown so the below code is to parse the information
                    //depending on which of limiter/cost/cooldown are enabled.
                    if (split.length == 1) {
                        // A single value goes to the first enabled option in the order limiter,
                        // cost, cooldown. With only use-cost on, "/home=50" sets cost 50 and
                        // leaves limit 0. With all three switches off, the value is ignored.
                        if (useLimiter) {
                            limit = split[0];
                        } else if (useCost) {
                            cost = split[0];
                        } else if (useCooldown) {
                            cooldown = split[0];
                        }
                    } else if (split.length == 2) {
                        // Two values fill the first matching pair in this order. With limiter and
                        // cooldown on, "/home=3,60" gives limit 3 and cooldown 60. If all three
                        // switches are on, the pair is read as limit and cost.
                        if (useLimiter && useCost) {
                            limit = split[0];
                            cost = split[1];
                        } else if (useLimiter && useCooldown) {
                            limit = split[0];
                            cooldown = split[1];
                        } else if (useCost && useCooldown) {
                            cost = split[0];
                            cooldown = split[1];
                        }
                    } else if (split.length == 3) {
                        // Three values are always taken as limit, cost and cooldown, whatever the
                        // switches say. Four or more values leave every field at "0".
                        limit = split[0];
                        cost = split[1];
                        cooldown = split[2];
                    }
                    //Create String[] with defaults for that command and place it into the replacement
                    String[] defaults = {limit, cost, cooldown, cooldownTime};
                    // Cooldown time always starts at "0" in a purged record.
                    replacement.put(commands.get(x), defaults);
                }
                //add the replacement to the list and return
                list.add(replacement);
                sender.sendMessage(ChatColor.GREEN + pro.getProperty("tag") + " " + player + " was purged from the data.");
                return list;
            }
        }
        // Reached only when no record's name matches. The list is returned unchanged.
        sender.sendMessage(ChatColor.DARK_RED + pro.getProperty("tag") + " Could not find player to purge!");
        return list;
    }

    public static void info(ArrayList<HashMap<String, String[]>> list, String player, CommandSender sender) {
        //Loop through all players looking for a match
        for (int i = 0; i < list.size(); i++) {
            // Same case-insensitive, first-match lookup as purge and setLimit.
            if (list.get(i).get("Name")[0].equalsIgnoreCase(player)) {
                //Xfer info to local HashMap
                HashMap<String, String[]> playerMap = list.get(i);
                //Now we check to see if extended info is turned on.
                if (Boolean.parseBoolean(pro.getProperty("extended-info"))) {
                    sender.sendMessage(ChatColor.YELLOW + "==CMDLimiter INFO==");
                    sender.sendMessage(ChatColor.RED + "Player: " + player);
                    sender.sendMessage(ChatColor.GREEN + "Limiter: " + (useLimiter ? "on" : "off"));
                    sender.sendMessage(ChatColor.GREEN + "Cost: " + (useCost ? "on" : "off"));
                    sender.sendMessage(ChatColor.GREEN + "Cooldown: " + (useCooldown ? "on" : "off"));

                }
                sender.sendMessage(ChatColor.YELLOW + "==Command  |  Limit  |  Cost  |  Cooldown==");
                //Loop through the commands, checking the HashMap for the matching command and outputting it
                for (int x = 0; x < commands.size(); x++) {
                    // Only limit, cost and cooldown are printed; the fourth element, cooldown
                    // time, is not. Each listed command needs an entry in the record, and
                    // refreshHashMaps adds one after every load.
                    sender.sendMessage(ChatColor.WHITE + commands.get(x) + " | " + playerMap.get(commands.get(x))[0] + " | "
                            + playerMap.get(commands.get(x))[1] + " | " + playerMap.get(commands.get(x))[2]);
                }
                return;
            }
        }
        //If the player was not found in the data inform the sender
        sender.sendMessage(ChatColor.DARK_RED + "Could not find player!");
    }

    /**
     * Changes only the limit element. updateStringArray copies cost, cooldown and cooldown time
     * into a new array that replaces the old one in the player's record.
     */
    public static ArrayList<HashMap<String, String[]>> setLimit(ArrayList<HashMap<String, String[]>> list, String player, String command, int newLimit, CommandSender sender) {
        //Loop through all players looking for a match
        for (int i = 0; i < list.size(); i++) {
            // Once the name matches, the method returns whether or not the command exists, so
            // later records with the same name are never touched.
            if (list.get(i).get("Name")[0].equalsIgnoreCase(player)) {
                //Transfer player info to HashMap
                HashMap<String, String[]> playerMap = list.get(i);
                // Check to see if the command exists
                if (playerMap.get(command) != null) {
                    // Build the values with the new limit
                    String[] insert = updateStringArray("limit", playerMap.get(command), Integer.toString(newLimit));
                    // Replace existing value in HashMap
                    playerMap.put(command, insert);
                    sender.sendMessage(ChatColor.GREEN + pro.getProperty("tag") + " Set " + command + " to " + newLimit + " for player " + player + "!");
                } else {
                    // The player was found but has no entry under that exact command key.
                    sender.sendMessage(ChatColor.DARK_RED + pro.getProperty("tag") + " Could not find command " + command + ".");
                }
                return list;
            }
        }

        sender.sendMessage(ChatColor.DARK_RED + pro.getProperty("tag") + " Unable to find player " + player + ".");
        return list;
    }

    /**
     * Returns true when no stored record's name matches the joining player's name, ignoring case.
     * It reads the static data list and does not change it.
     */
    public static boolean firstTime(PlayerLoginEvent e) {

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).get("Name")[0].equalsIgnoreCase(e.getPlayer().getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a chat message from a template whose placeholders and colour names sit between '%'
     * signs. Each piece that exactly equals USES, COMMAND, COST, BALANCE or TIMELEFT is swapped
     * for the matching argument, and a colour name becomes its ChatColor code. For example,
     * "%RED%Left: %USES%" splits into "", "RED", "Left: " and "USES", so with uses "4" the result
     * is the red code followed by "Left: 4".
     */
    public static String formatOutput(String output, String command, String uses, String cost, String balance, String timeLeft) {
        String string = "";
        String[] split = null;
        // split fails only when output is null, and then the whole result becomes the fixed error
        // text below.
        try {
            split = output.split("%");
        } catch (Exception e) {
            split = new String[1];
            split[0] = "Error processing output! Please notify Devworks @ support@devworks.example.";
            System.out.println("[CMDLimiter] Handled error: " + e.getMessage() + " from " + e.getCause());
        }
        // The '%' signs never reach the result, and text between two '%' signs that matches no
        // name is kept as plain text. Substitution runs before the colour check on the same piece.
        for (int i = 0; i < split.length; i++) {
            if (split[i].equals("USES")) {
                split[i] = uses;
            }
            if (split[i].equals("COMMAND")) {
                split[i] = command;
            }
            if (split[i].equals("COST")) {
                split[i] = cost;
            }
            if (split[i].equals("BALANCE")) {
                split[i] = balance;
            }
            if (split[i].equals("TIMELEFT")) {
                split[i] = timeLeft;
            }
            if (split[i].equals("DARKRED")) {
                string = string + ChatColor.DARK_RED;
            } else if (split[i].equals("BLACK")) {
                string = string + ChatColor.BLACK;
            } else if (split[i].equals("DARKBLUE")) {
                string = string + ChatColor.DARK_BLUE;
            } else if (split[i].equals("DARKGREEN")) {
                string = string + ChatColor.DARK_GREEN;
            } else if (split[i].equals("TEAL")) {
                // TEAL maps to DARK_AQUA and PINK to LIGHT_PURPLE. The other names match the
                // ChatColor constant of the same name without its underscore.
                string = string + ChatColor.DARK_AQUA;
            } else if (split[i].equals("PURPLE")) {
                string = string + ChatColor.DARK_PURPLE;
            } else if (split[i].equals("GOLD")) {
                string = string + ChatColor.GOLD;
            } else if (split[i].equals("GRAY")) {
                string = string + ChatColor.GRAY;
            } else if (split[i].equals("DARKGRAY")) {
                string = string + ChatColor.DARK_GRAY;
            } else if (split[i].equals("BLUE")) {
                string = string + ChatColor.BLUE;
            } else if (split[i].equals("GREEN")) {
                string = string + ChatColor.GREEN;
            } else if (split[i].equals("AQUA")) {
                string = string + ChatColor.AQUA;
            } else if (split[i].equals("RED")) {
                string = string + ChatColor.RED;
            } else if (split[i].equals("PINK")) {
                string = string + ChatColor.LIGHT_PURPLE;
            } else if (split[i].equals("YELLOW")) {
                string = string + ChatColor.YELLOW;
            } else if (split[i].equals("WHITE")) {
                string = string + ChatColor.WHITE;
            } else {
                // Plain text, including an empty piece from a leading '%', is appended as it is.
                string = string + split[i];
            }
        }
        return string;
    }

    /**
     * Rebuilds every record against the current command list. Commands no longer in the properties
     * are dropped and new ones get defaults parsed from the file. Existing ones keep their stored
     * limit and cooldown, but take the current cost and a cooldown time of "0". A non-empty input
     * yields a new list.
     */
    public static ArrayList<HashMap<String, String[]>> refreshHashMaps(ArrayList<HashMap<String, String[]>> loaded) {
        //If the loaded data was empty then there is nothing to refresh.
        if (loaded.isEmpty()) {
            return loaded;
        }
        ArrayList alReplacement = new ArrayList();
        for (int i = 0; i < loaded.size(); i++) {
            HashMap<String, String[]> original = loaded.get(i);

            //Create replacement HashMap
            HashMap replacement = new HashMap();
            //Transfer name entry
            replacement.put("Name", original.get("Name"));
            // Defaults are parsed just as in purge, from the switches as they stand, so callers
            // must set the switches before calling this.
            for (int x = 0; x < commands.size(); x++) {
                //Parse each arg properties
                String[] split = pro.getProperty(commands.get(x)).split(",");
                // These zeros are what a new command gets for any option the value does not fill.
                String limit = "0", cost = "0", cooldown = "0", cooldownTime = "0";
                //Determine values based upon size of args and settings
                if (split.length == 1) {
                    if (useLimiter) {
                        limit = split[0];
                    } else if (useCost) {
                        cost = split[0];
                    } else if (useCooldown) {
                        cooldown = split[0];
                    }
                } else if (split.length == 2) {
                    if (useLimiter && useCost) {
                        limit = split[0];
                        cost = split[1];
                    } else if (useLimiter && useCooldown) {
                        limit = split[0];
                        cooldown = split[1];
                    } else if (useCost && useCooldown) {
                        cost = split[0];
                        cooldown = split[1];
                    }
                } else if (split.length == 3) {
                    limit = split[0];
                    cost = split[1];
                    cooldown = split[2];
                }
                //Check to see if that command existed in original HashMap, If difference then new command and treat as such
                if (original.get(commands.get(x)) != null) {
                    String[] originalValues = original.get(commands.get(x));
                    String[] replacementValues = {originalValues[0], "0", originalValues[2], originalValues[3]};

                    //These are called to update for cost and cooldownTime
                    replacementValues = updateStringArray("cost", replacementValues, cost);
                    // The value passed is the local "0", so any stored cooldown time is cleared on
                    // every refresh.
                    replacementValues = updateStringArray("cooldowntime", replacementValues, cooldownTime);
                    //Place new values into HashMap
                    replacement.put(commands.get(x), replacementValues);
                } else {
                    //Insert defaults into HashMap
                    String[] defaultFromP = {limit, cost, cooldown, cooldownTime};
                    replacement.put(commands.get(x), defaultFromP);
                }
            }
            //Insert updated HashMap into Array List
            alReplacement.add(replacement);
        }
        // The list holds only the rebuilt records. The Name arrays are reused from the loaded
        // records rather than copied.
        return alReplacement;
    }

    /**
     * Returns a new four-element array copied from original with one slot replaced. "limit" sets
     * index 0, "cost" index 1, "cooldown" index 2 and "cooldowntime" index 3, matched ignoring
     * case. Any other name returns an unchanged copy. The original array is not modified and must
     * have at least four elements.
     */
    public static String[] updateStringArray(String function, String[] original, String value) {
        //Pull existing values
        String limit = original[0];
        String cost = original[1];
        String cooldown = original[2];
        String cooldownTime = original[3];

        //Check to see what needs to be updated
        if (function.equalsIgnoreCase("limit")) {
            limit = value;
        } else if (function.equalsIgnoreCase("cost")) {
            cost = value;
        } else if (function.equalsIgnoreCase("cooldown")) {
            cooldown = value;
        } else if (function.equalsIgnoreCase("cooldowntime")) {
            cooldownTime = value;
        }
        //Create the new string to return
        String[] returnString = {limit, cost, cooldown, cooldownTime};
        //Return the new string.
        return (returnString);
    }
}
