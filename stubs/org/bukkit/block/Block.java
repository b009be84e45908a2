// Stand-in for Paper's API.
package org.bukkit.block;

import org.bukkit.*;

/** A position in a world; its type is kept by the world. */
public record Block(World getWorld, int getX, int getY, int getZ) {
    public Material getType() { return getWorld.types.getOrDefault(this, Material.AIR); }
    public void setType(Material type) { getWorld.types.put(this, type); }
    public Location getLocation() { return new Location(getWorld, getX, getY, getZ); }
    public Chunk getChunk() { return new Chunk(getWorld, getX >> 4, getZ >> 4); }
}
