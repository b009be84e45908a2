// Stand-in for Paper's API.
package org.bukkit;

/**
 * Any strings pass here, unlike Bukkit's NamespacedKey, which rejects characters outside its
 * allowed set.
 */
public record NamespacedKey(String namespace, String key) {
}
