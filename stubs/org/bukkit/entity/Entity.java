// Stand-in for Paper's API.
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {
    private final UUID id = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private boolean invisible;

    public Entity(Location location) { this.location = location; }

    public UUID getUniqueId() { return id; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public Server getServer() { return getWorld().getServer(); }
    /**
     * True even when the entity's chunk is unloaded, unlike Paper, where isValid is then false.
     */
    public boolean isValid() { return getWorld().entities.contains(this); }
    public Set<String> getScoreboardTags() { return tags; }
    public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    // No sound, damage, physics or saving here.
    public void setSilent(boolean silent) { }
    public void setInvulnerable(boolean invulnerable) { }
    public void setGravity(boolean gravity) { }
    public void setPersistent(boolean persistent) { }

    public boolean teleport(Location to) {
        if (to.getWorld() != getWorld()) {
            getWorld().entities.remove(this);
            to.getWorld().entities.add(this);
        }
        location = to.clone();
        return true;
    }

    /** Removes the entity; whatever it held on a leash is let go. */
    public void remove() {
        if (!getWorld().entities.remove(this)) return;
        for (Entity e : List.copyOf(getWorld().entities)) {
            if (e instanceof Bat b && b.holder == this) b.unleash(true);
        }
    }
}
