package ch.lorenzo.lacci;

import java.io.File;
import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in: settings, messages, rope counts and the rope manager's scheduled upkeep. */
public final class LacciPlugin extends JavaPlugin {

    private Messages messages;
    private RopeCounts counts;
    private RopeManager ropes;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        messages = new Messages(this);
        counts = new RopeCounts(new File(getDataFolder(), "counts.yml"));
        counts.load();
        ropes = new RopeManager(this);
        getServer().getScheduler().runTaskTimer(this, ropes::tickPending, 20, 20);
        getServer().getScheduler().runTaskTimer(this, ropes::validateAll, 100, 100);
    }

    @Override
    public void onDisable() {
        if (ropes != null) ropes.cancelAllPending();
        if (counts == null) return;
        try {
            counts.save();
        } catch (IOException e) {
            getLogger().warning("Could not save counts.yml: " + e.getMessage());
        }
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
