// Stand-in for Paper's API.
package org.bukkit.persistence;

/**
 * Lacks Paper's conversion methods.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<int[], int[]> INTEGER_ARRAY = () -> int[].class;
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
