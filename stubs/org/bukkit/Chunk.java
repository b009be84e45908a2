// Stand-in for Paper's API.
package org.bukkit;

import org.bukkit.entity.Entity;

/**
 * Paper's Chunk is an interface.
 */
public record Chunk(World getWorld, int getX, int getZ) {
    public boolean isLoaded() { return getWorld.isChunkLoaded(getX, getZ); }

    public Entity[] getEntities() {
        return getWorld.loaded().filter(e -> e.getLocation().getBlock().getChunk().equals(this)).toArray(Entity[]::new);
    }
}
