package ch.lorenzo.lacci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Bat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    Path dir;

    @Test
    void enableWritesConfigAndSchedulesUpkeep() throws Exception {
        Server server = new Server();
        World world = server.addWorld();
        LacciPlugin plugin = (LacciPlugin) server.loadPlugin(dir.toFile());
        assertTrue(new File(dir.toFile(), "config.yml").isFile());
        assertEquals(10, plugin.maxLength());

        Bat orphan = world.spawn(new Location(world, 0, 64, 0), Bat.class);
        orphan.addScoreboardTag(RopeManager.TAG_PREVIEW);
        server.tick(99);
        assertTrue(orphan.isValid());
        server.tick(1);
        assertFalse(orphan.isValid(), "validateAll runs every 100 ticks");
    }
}
