// Stand-in for Paper's API.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private YamlConfiguration config;

    /** Stand-in only. */
    public final void init(Server server, File dataFolder) { this.server = server; this.dataFolder = dataFolder; }

    public void onEnable() { }
    public void onDisable() { }
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    /**
     * Bukkit's logger is named after the plug-in, not its class.
     */
    public Logger getLogger() { return Logger.getLogger(getClass().getSimpleName()); }

    public YamlConfiguration getConfig() {
        // Unlike Bukkit, the bundled config.yml is not set as defaults.
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
