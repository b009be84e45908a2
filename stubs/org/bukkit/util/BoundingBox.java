// Stand-in for Paper's API.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class BoundingBox {
    private double minX, minY, minZ, maxX, maxY, maxZ;

    /**
     * Corners are taken as given here, while Bukkit sorts each axis into min and max.
     */
    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = x1; minY = y1; minZ = z1; maxX = x2; maxY = y2; maxZ = z2;
    }

    public static BoundingBox of(Block b) { return new BoundingBox(b.getX(), b.getY(), b.getZ(), b.getX() + 1, b.getY() + 1, b.getZ() + 1); }
    public static BoundingBox of(Location c, double x, double y, double z) {
        return new BoundingBox(c.getX() - x, c.getY() - y, c.getZ() - z, c.getX() + x, c.getY() + y, c.getZ() + z);
    }

    public BoundingBox expand(double d) { minX -= d; minY -= d; minZ -= d; maxX += d; maxY += d; maxZ += d; return this; }
    public boolean contains(Vector v) {
        return v.x() >= minX && v.x() < maxX && v.y() >= minY && v.y() < maxY && v.z() >= minZ && v.z() < maxZ;
    }
}
