// Stand-in for Paper's API.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    /**
     * A wrong type throws ClassCastException here, not Paper's IllegalArgumentException.
     */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) { return type.getComplexType().cast(values.get(key)); }
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }
}
