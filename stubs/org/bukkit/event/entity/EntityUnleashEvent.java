// Stand-in for Paper's API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * No unleash reason here, unlike Bukkit.
 */
public class EntityUnleashEvent extends Event {
    private final Entity entity;
    private boolean dropLeash;

    public EntityUnleashEvent(Entity entity, boolean dropLeash) { this.entity = entity; this.dropLeash = dropLeash; }

    public Entity getEntity() { return entity; }
    public boolean isDropLeash() { return dropLeash; }
    public void setDropLeash(boolean dropLeash) { this.dropLeash = dropLeash; }
}
