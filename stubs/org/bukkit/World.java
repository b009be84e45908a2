// Stand-in for Paper's API.
package org.bukkit;

import java.util.*;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

/** Every chunk is loaded until unloadChunk. */
public class World {
    private final Server server;
    private final Set<List<Integer>> unloaded = new HashSet<>();
    /** Stand-in only: block types; all entities, in loaded chunks or not. */
    public final Map<Block, Material> types = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();

    public World(Server server) { this.server = server; server.worlds.add(this); }

    public Server getServer() { return server; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public boolean isChunkLoaded(int x, int z) { return !unloaded.contains(List.of(x, z)); }
    public boolean unloadChunk(int x, int z) { return unloaded.add(List.of(x, z)); }
    /**
     * Plays nothing here, unlike Bukkit, which sends the sound to nearby players.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) { }

    public Stream<Entity> loaded() {
        return List.copyOf(entities).stream().filter(e -> e.getLocation().getBlock().getChunk().isLoaded());
    }

    public Collection<Entity> getNearbyEntities(BoundingBox box, Predicate<? super Entity> filter) {
        return loaded().filter(e -> box.contains(e.getLocation().toVector()) && filter.test(e)).toList();
    }

    public Collection<Entity> getNearbyEntities(Location at, double x, double y, double z) {
        return getNearbyEntities(BoundingBox.of(at, x, y, z), e -> true);
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        return loaded().filter(type::isInstance).map(type::cast).toList();
    }

    public <T extends Entity> T spawn(Location at, Class<T> type) { return spawn(at, type, e -> { }); }

    /** The callback runs before the entity is added. */
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> function) {
        T e;
        try {
            e = type.getConstructor(Location.class).newInstance(at.clone());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException(ex);
        }
        function.accept(e);
        entities.add(e);
        return e;
    }

    public Item dropItemNaturally(Location at, ItemStack item) {
        // The item lands exactly at the given point here, unlike Bukkit's dropItemNaturally, which
        // adds a small random offset.
        Item drop = new Item(at.clone(), item);
        entities.add(drop);
        return drop;
    }
}
