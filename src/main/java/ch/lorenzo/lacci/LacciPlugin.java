/*
 * Wires the rope feature into the server: on enable it writes the default config, loads per-player
 * counts from counts.yml, builds the rope manager, registers the listener that feeds it events,
 * and schedules two repeating upkeep tasks; on disable it cancels pending connections and saves
 * the counts. The /lacci command is parsed here and handed to the manager, with replies rendered
 * by Messages from the config.
 */
package ch.lorenzo.lacci;

import java.io.File;
import java.io.IOException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.BoundingBox;

/** The plug-in: settings, messages, rope counts, the listener, the rope upkeep and /lacci. */
public final class LacciPlugin extends JavaPlugin {

    private Messages messages;
    private RopeCounts counts;
    private RopeManager ropes;

    @Override
    public void onEnable() {
        // An existing config.yml is left untouched, so settings an admin edited survive restarts.
        saveDefaultConfig();
        messages = new Messages(this);
        counts = new RopeCounts(new File(getDataFolder(), "counts.yml"));
        counts.load();
        ropes = new RopeManager(this);
        getServer().getPluginManager().registerEvents(new RopeListener(ropes), this);
        // At 20 ticks a second, tickPending runs once a second and validateAll, below, every five
        // seconds, each first after one full period.
        getServer().getScheduler().runTaskTimer(this, ropes::tickPending, 20, 20);
        getServer().getScheduler().runTaskTimer(this, ropes::validateAll, 100, 100);
    }

    @Override
    public void onDisable() {
        ropes.cancelAllPending();
        try {
            counts.save();
        } catch (IOException e) {
            getLogger().warning("Could not save counts.yml: " + e.getMessage());
        }
    }

    /** /lacci stats, /lacci purge [radius]; false makes the server show the usage. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1 && args[0].equalsIgnoreCase("stats")) {
            messages.reply(sender, "stats", "ropes", String.valueOf(ropes.loadedRopeCount()),
                    "pending", String.valueOf(ropes.pendingCount()));
            return true;
        }
        // stats with extra words, and anything but purge with at most one argument, return false,
        // so the sender sees the usage.
        if (args.length == 0 || args.length > 2 || !args[0].equalsIgnoreCase("purge")) return false;
        Player p = sender instanceof Player player ? player : null;
        BoundingBox box = null;
        if (args.length == 2) {
            if (p == null) return false;
            double r;
            try {
                r = Double.parseDouble(args[1]);
            } catch (NumberFormatException e) {
                return false;
            }
            // The box reaches r blocks each way from the player: r = 10 at (2, 64, 2) spans x and
            // z from -8 to 12 and y from 54 to 74.
            box = BoundingBox.of(p.getLocation(), r, r, r);
        }
        int n = ropes.purge(p == null ? null : p.getWorld(), box);
        messages.reply(sender, "purged", "count", String.valueOf(n));
        return true;
    }

    /** Longest rope in blocks. */
    public int maxLength() {
        return getConfig().getInt("max-length", 10);
    }

    public Messages messages() {
        return messages;
    }

    public RopeCounts counts() {
        return counts;
    }
}
