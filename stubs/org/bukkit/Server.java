// Stand-in for Paper's API.
package org.bukkit;

import java.io.*;
import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** The host: worlds, players, events, ticks, commands, and the plug-in loaded from its plugin.yml. */
public class Server {
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, Player> players = new HashMap<>();
    private final Map<String, Map.Entry<JavaPlugin, Command>> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public List<World> getWorlds() { return List.copyOf(worlds); }
    public Player getPlayer(UUID id) { return players.get(id); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }

    /** Runs the command's plug-in; when it returns false, the sender gets the command's usage. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        Map.Entry<JavaPlugin, Command> target = commands.get(words[0]);
        if (target == null) return false;
        if (!target.getKey().onCommand(sender, target.getValue(), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(Component.text(target.getValue().getUsage().replace("<command>", words[0])));
        }
        return true;
    }

    /** Stand-in only: a new world. */
    public World addWorld() {
        World w = new World(this);
        worlds.add(w);
        return w;
    }

    /** Stand-in only: a player joins here; {@link Player#kick()} calls quit. */
    public Player join(Location at) {
        Player p = new Player(at.clone());
        at.getWorld().entities.add(p);
        players.put(p.getUniqueId(), p);
        return p;
    }

    public void quit(Player p) { players.remove(p.getUniqueId()); }

    /** Stand-in only: loads the plug-in as Paper does: plugin.yml from the class path, its main class, onEnable. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File dataFolder) throws IOException, ReflectiveOperationException {
        Map<String, Object> yml;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            yml = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
        plugin.init(this, dataFolder);
        ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of())).forEach((name, c) ->
                commands.put(name, Map.entry(plugin, new Command(name, String.valueOf(c.get("usage"))))));
        plugin.onEnable();
        return plugin;
    }

    /** Stand-in only: onDisable, then the plug-in's listeners, tasks and commands are dropped. */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
        pluginManager.unregister(plugin);
        scheduler.cancelTasks(plugin);
        commands.values().removeIf(c -> c.getKey() == plugin);
    }

    /** Stand-in only: runs this many server ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }
}
