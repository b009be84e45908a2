// Stand-in for Paper's API.
package org.bukkit.util;

/**
 * An immutable record here, while Bukkit's Vector is a mutable class.
 */
public record Vector(double x, double y, double z) {
}
