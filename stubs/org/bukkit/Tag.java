// Stand-in for Paper's API.
package org.bukkit;

public interface Tag<T> {
    Tag<Material> FENCES = m -> m == Material.OAK_FENCE || m == Material.NETHER_BRICK_FENCE;

    boolean isTagged(T item);
}
