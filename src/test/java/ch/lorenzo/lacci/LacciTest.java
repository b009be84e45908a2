/*
 * Plays player and admin sessions against the plug-in on an in-process Server where time moves
 * only through server.tick. Each test gets a fresh world, oak fences a at (0, 64, 0), b at (4, 64,
 * 0) and c at (0, 64, 4), the plug-in loaded into a new temporary data folder, and a player p at
 * (2, 64, 2) holding five leads. Helpers connect fences with two clicks, find bats by scoreboard
 * tag, count dropped leads and read the newest action bar or chat line.
 */
package ch.lorenzo.lacci;

import static ch.lorenzo.lacci.RopeManager.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.EntityUnleashEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** What players and admins do, run through the stand-in host with the plug-in loaded from plugin.yml. */
class LacciTest {
    static final String FAR = "Too far: a rope reaches at most 10 blocks.", CANCELLED = "Rope cancelled.";

    @TempDir
    Path dir;
    final Server server = new Server();
    final World world = new World(server);
    final Block a = fence(world, 0, 0), b = fence(world, 4, 0), c = fence(world, 0, 4);
    LacciPlugin plugin;
    Player p;

    @BeforeEach
    void enable() throws Exception {
        plugin = (LacciPlugin) server.loadPlugin(dir.toFile());
        p = join(world);
    }

    static Block fence(World w, int x, int z) {
        Block f = w.getBlockAt(x, 64, z);
        f.setType(Material.OAK_FENCE);
        return f;
    }

    Player join(World w) {
        Player player = server.join(new Location(w, 2, 64, 2));
        player.getInventory().setItemInMainHand(new ItemStack(Material.LEAD, 5));
        return player;
    }

    Bat connect(Block from, Block to) {
        p.rightClick(from);
        p.rightClick(to);
        // The rope bat stands at the second fence, so the bat on that block is returned, or null
        // when no rope was made.
        return tagged(TAG_ROPE).stream().filter(r -> r.getLocation().getBlock().equals(to)).findFirst().orElse(null);
    }

    List<Bat> tagged(String tag) {
        return world.getEntitiesByClass(Bat.class).stream().filter(r -> r.getScoreboardTags().contains(tag)).toList();
    }

    long leads() {
        return world.getEntitiesByClass(Item.class).stream().filter(i -> i.getItemStack().getType() == Material.LEAD).count();
    }

    LeashHitch knot(Block fence) {
        return world.getEntitiesByClass(LeashHitch.class).stream().filter(k -> k.getLocation().getBlock().equals(fence)).findFirst().orElse(null);
    }

    String bar() {
        return p.actionBars.get(p.actionBars.size() - 1);
    }

    String reply(String command) {
        server.dispatchCommand(p, command);
        return p.messages.get(p.messages.size() - 1);
    }

    void set(String path, int value) {
        // Takes effect at the next click without a reload, which the limit tests rely on.
        plugin.getConfig().set(path, value);
    }

    @Test
    void startWritesConfigAndSchedulesUpkeep() {
        assertTrue(Files.isRegularFile(dir.resolve("config.yml")));
        Bat orphan = world.spawn(new Location(world, 0, 64, 0), Bat.class);
        orphan.addScoreboardTag(TAG_PREVIEW);
        // validateAll first runs at tick 100, so a preview bat with no pending connection outlives
        // 99 ticks only.
        server.tick(99);
        assertTrue(orphan.isValid());
        server.tick(1);
        assertFalse(orphan.isValid());
    }

    @Test
    void connectTakesOneLeadInSurvivalOnly() {
        assertTrue(p.rightClick(a));
        assertEquals("Rope started: right-click another fence with a lead.", bar());
        assertTrue(p.rightClick(b));
        assertEquals("Rope connected.", bar());
        Bat rope = tagged(TAG_ROPE).get(0);
        assertEquals(knot(a), rope.getLeashHolder());
        assertNotNull(knot(b));
        assertEquals(64.575, rope.getLocation().getY() + rope.getEyeHeight(), 1e-9);
        p.setGameMode(GameMode.CREATIVE);
        assertNotNull(connect(a, c));
        // Five leads less one for the survival connection and none for the creative one, while
        // both raise the count.
        assertEquals(4, p.getInventory().getItemInMainHand().getAmount());
        assertEquals(2, plugin.counts().get(p.getUniqueId()));
    }

    @Test
    void refusalsKeepTheConnectionPending() {
        // The fence at x 11 lies 11 blocks from a, past the default 10; a stays pending, so
        // clicking b completes a to b.
        connect(a, fence(world, 11, 0));
        assertEquals(FAR, bar());
        p.rightClick(b);
        connect(b, a);
        assertEquals("These fences are already connected.", bar());
        set("max-per-chunk", 1);
        // All three fences lie in chunk (0, 0), which already holds a to b, so c is refused.
        p.rightClick(c);
        assertEquals("This chunk already holds 1 ropes.", bar());
        set("max-per-chunk", 0);
        set("max-per-player", 1);
        // With max-per-chunk 0 the chunk limit no longer blocks, as the final connection shows.
        p.rightClick(c);
        assertEquals("You already have 1 ropes.", bar());
        set("max-per-player", 2);
        p.rightClick(c);
        assertEquals("Rope connected.", bar());
    }

    @Test
    void pendingConnectionsAreCancelled() throws Exception {
        connect(a, a);
        assertEquals(CANCELLED, bar());
        p.rightClick(a);
        p.kick();
        assertTrue(tagged(TAG_PREVIEW).isEmpty());
        p = join(world);
        p.rightClick(a);
        p.teleport(new Location(new World(server), 0, 64, 0));
        server.tick(20);
        assertEquals(CANCELLED, bar());
        p.rightClick(a);
        // (19, 64, 0) is 19 blocks from a, too far.
        p.teleport(new Location(world, 19, 64, 0));
        server.tick(20);
        assertEquals(FAR, bar());
        p.teleport(p.getLocation().add(-17, 0, 0));
        set("connect-timeout-seconds", 1);
        p.rightClick(a);
        // Real time must pass the one-second timeout before the upkeep tick.
        Thread.sleep(1100);
        server.tick(20);
        assertEquals("Rope timed out.", bar());
        assertTrue(tagged(TAG_PREVIEW).isEmpty());
    }

    @Test
    void playerWithLeashedMobStartsNoRope() {
        world.spawn(new Location(world, 3, 64, 3), Bat.class).setLeashHolder(p);
        assertFalse(p.rightClick(a));
        assertTrue(tagged(TAG_PREVIEW).isEmpty());
    }

    @Test
    void cutDropsLeadsInSurvivalAndKeepsUsedKnots() {
        connect(a, b);
        connect(b, c);
        p.getInventory().setItemInMainHand(new ItemStack(Material.SHEARS));
        // Only a to b touches a: one rope cut, one lead dropped, knot a removed and knot b kept
        // for b to c.
        assertTrue(p.rightClick(a));
        assertEquals("Cut 1 rope(s).", bar());
        assertEquals(1, leads());
        assertNull(knot(a));
        assertNotNull(knot(b));
        p.setGameMode(GameMode.CREATIVE);
        assertTrue(p.rightClick(knot(b)));
        assertEquals(1, leads());
        assertTrue(tagged(TAG_ROPE).isEmpty());
        assertNull(knot(c));
        assertEquals(0, plugin.counts().get(p.getUniqueId()));
    }

    @Test
    void upkeepRepairsRopesAndRemovesThoseWithoutFence() {
        Bat rope = connect(a, b);
        Location home = rope.getLocation();
        rope.teleport(home.clone().add(1, 2, 0));
        knot(a).remove();
        server.tick(100);
        assertEquals(0, rope.getLocation().distance(home), 1e-9);
        assertEquals(knot(a), rope.getLeashHolder());
        Block far = fence(world, -3, 0);
        Bat other = connect(far, c);
        // -3 >> 4 is -1, so far lies in unloaded chunk (-1, 0) and its rope survives though far is
        // air; a to b, with b turned to stone, goes and drops a lead.
        world.unloadChunk(-1, 0);
        far.setType(Material.AIR);
        b.setType(Material.STONE);
        server.tick(100);
        assertTrue(other.isValid());
        assertFalse(rope.isValid());
        assertEquals(1, leads());
        assertNull(knot(a));
    }

    @Test
    void onlyThePluginUnleashesItsBats() {
        List<Boolean> cancelled = new ArrayList<>();
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(EntityUnleashEvent e) {
                cancelled.add(e.isCancelled());
            }
        }, plugin);
        Bat rope = connect(a, b);
        // The one unleash event during connecting went through uncancelled.
        assertEquals(List.of(false), cancelled);
        // An outside unleash is cancelled, so the bat stays leashed.
        assertFalse(rope.setLeashHolder(null));
        assertTrue(rope.isLeashed());
    }

    @Test
    void deathLowersTheOwnersCount() {
        connect(a, b).setHealth(0);
        assertEquals(0, plugin.counts().get(p.getUniqueId()));
    }

    @Test
    void countsSurviveARestart() throws Exception {
        connect(a, b);
        server.disablePlugin();
        // Disabling saved counts.yml into the same folder, so the one rope is still counted.
        plugin = (LacciPlugin) server.loadPlugin(dir.toFile());
        set("max-per-player", 1);
        connect(b, c);
        assertEquals("You already have 1 ropes.", bar());
    }

    @Test
    void statsCountsRopesAndPending() {
        connect(a, b);
        p.rightClick(c);
        assertEquals("Ropes loaded: 1, pending connections: 1", reply("lacci stats"));
    }

    @Test
    void purgeInABoxThenTheWorldThenAllWorlds() {
        connect(a, b);
        connect(fence(world, 40, 0), fence(world, 44, 0));
        World other = new World(server);
        Player owner = p;
        p = join(other);
        connect(fence(other, 0, 0), fence(other, 4, 0));
        p = owner;
        // The radius-10 box around (2, 64, 2) spans x and z from -8 to 12, so only the rope at (4,
        // 64, 0) is purged.
        assertEquals("Purged 1 rope(s).", reply("lacci purge 10"));
        p.rightClick(c);
        // Without a radius the player's whole world is purged and the pending start at c is
        // cancelled.
        assertEquals("Purged 1 rope(s).", reply("lacci purge"));
        assertEquals(CANCELLED, bar());
        assertEquals(0, leads());
        server.dispatchCommand(server.getConsoleSender(), "lacci purge");
        assertTrue(other.getEntitiesByClass(Bat.class).isEmpty());
    }

    @Test
    void badArgumentsGetTheUsage() {
        connect(a, b);
        for (String args : List.of("purge ten", "cut", "")) assertEquals("/lacci stats | purge [radius]", reply("lacci " + args));
        // The console has no position for a radius, so it gets the usage and nothing is purged.
        server.dispatchCommand(server.getConsoleSender(), "lacci purge 10");
        assertEquals(1, tagged(TAG_ROPE).size());
    }
}
