// Stand-in for Paper's API.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location {
    private final World world;
    private double x, y, z;
    private float yaw;

    public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public Block getBlock() { return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public Vector toVector() { return new Vector(x, y, z); }
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    public double distance(Location o) { return Math.sqrt(distanceSquared(o)); }

    /**
     * Worlds are ignored here, unlike Bukkit, which throws IllegalArgumentException when the two
     * locations lie in different worlds.
     */
    public double distanceSquared(Location o) {
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    @Override
    public Location clone() {
        Location copy = new Location(world, x, y, z);
        copy.yaw = yaw;
        return copy;
    }
}
