/*
 * Holds each player's rope count in memory by UUID; load adds the entries of counts.yml to the map
 * and save rewrites the whole file from it, so counts persist only when save is called.
 */
package ch.lorenzo.lacci;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/** Each player's rope count, kept in counts.yml as {@code <uuid>: <count>}. */
public final class RopeCounts {

    private final File file;
    private final Map<UUID, Integer> counts = new HashMap<>();

    public RopeCounts(File file) {
        this.file = file;
    }

    public void load() {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        // A key that is not a UUID makes UUID.fromString throw, ending the load.
        for (String key : yaml.getKeys(false)) counts.put(UUID.fromString(key), yaml.getInt(key, 0));
    }

    public void save() throws IOException {
        YamlConfiguration yaml = new YamlConfiguration();
        counts.forEach((id, n) -> yaml.set(id.toString(), n));
        yaml.save(file);
    }

    public int get(UUID player) {
        return counts.getOrDefault(player, 0);
    }

    public void add(UUID player, int n) {
        counts.merge(player, n, Integer::sum);
    }
}
