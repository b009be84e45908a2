// Stand-in for Paper's API.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;
    private FileConfiguration config;

    /** Stand-in only: what the host hands a plug-in it has created. */
    public final void init(Server server, File dataFolder) { this.server = server; this.dataFolder = dataFolder; }

    public void onEnable() { }
    public void onDisable() { }
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return Logger.getLogger(getClass().getSimpleName()); }

    /** The data folder's config.yml, read on first use. */
    public FileConfiguration getConfig() {
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    /** Copies config.yml from the plug-in's class path to the data folder, unless it is there. */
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
