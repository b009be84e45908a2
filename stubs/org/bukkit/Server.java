// Stand-in for Paper's API.
package org.bukkit;

import java.io.*;
import java.util.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** The host, running one plug-in. */
public class Server {
    final List<World> worlds = new ArrayList<>();
    private final Map<UUID, Player> players = new HashMap<>();
    private JavaPlugin plugin;
    private Map<String, Map<String, String>> commands = Map.of();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(Component message) { System.out.println(PlainTextComponentSerializer.plainText().serialize(message)); }
    };

    public List<World> getWorlds() { return List.copyOf(worlds); }
    public Player getPlayer(UUID id) { return players.get(id); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }

    /** When the plug-in returns false, the sender gets the usage. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        // An unknown command returns false silently here, whereas a Paper server tells the sender
        // the command is unknown.
        if (plugin == null || !commands.containsKey(words[0])) return false;
        Command command = new Command(commands.get(words[0]).get("usage"));
        if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(Component.text(command.getUsage().replace("<command>", words[0])));
        }
        return true;
    }

    /** Stand-in only. */
    public Player join(Location at) {
        Player p = new Player(at.clone());
        at.getWorld().entities.add(p);
        players.put(p.getUniqueId(), p);
        return p;
    }

    public void quit(Player p) { players.remove(p.getUniqueId()); }

    /** Stand-in only: plugin.yml from the class path, its main class, onEnable. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File dataFolder) throws IOException, ReflectiveOperationException {
        Map<String, Object> yml;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            yml = new Yaml().load(in);
        }
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
        plugin.init(this, dataFolder);
        commands = (Map<String, Map<String, String>>) yml.getOrDefault("commands", Map.of());
        plugin.onEnable();
        return plugin;
    }

    /** Stand-in only: onDisable, then its listeners and tasks go. */
    public void disablePlugin() {
        plugin.onDisable();
        pluginManager.unregisterAll();
        scheduler.cancelTasks(plugin);
        plugin = null;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }
}
