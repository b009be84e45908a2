// Stand-in for Paper's API.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Also Paper's FileConfiguration: values under dotted paths, in nested maps. */
public class YamlConfiguration {
    private final Map<String, Object> root = new LinkedHashMap<>();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> data = new Yaml().load(in);
            if (data != null) c.root.putAll(data);
        } catch (IOException e) {
            // a missing or unreadable file gives an empty configuration
        }
        return c;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }

    private Object get(String path) {
        Object at = root;
        for (String part : path.split("\\.")) at = at instanceof Map<?, ?> m ? m.get(part) : null;
        return at;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> at = root;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) at = (Map<String, Object>) at.computeIfAbsent(parts[i], k -> new LinkedHashMap<>());
        // A null value is stored as null here, unlike Bukkit, where setting null removes the
        // entry.
        at.put(parts[parts.length - 1], value);
    }

    /**
     * Ignores deep and always lists top-level keys, unlike Bukkit, where true also lists nested
     * paths.
     */
    public Set<String> getKeys(boolean deep) { return root.keySet(); }
    public String getString(String path, String def) { return Objects.toString(get(path), def); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
}
