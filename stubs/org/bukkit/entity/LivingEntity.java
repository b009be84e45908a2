// Stand-in for Paper's API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDeathEvent;

public class LivingEntity extends Entity {
    private final double baseEyeHeight;
    private final AttributeInstance scale = new AttributeInstance();

    public LivingEntity(Location location, double baseEyeHeight) {
        super(location);
        this.baseEyeHeight = baseEyeHeight;
    }

    public AttributeInstance getAttribute(Attribute attribute) { return scale; }
    /** Follows the scale attribute. */
    public double getEyeHeight() { return baseEyeHeight * scale.getBaseValue(); }
    // The stand-in simulates no AI, collisions or despawning: these change nothing.
    public void setAI(boolean ai) { }
    public void setCollidable(boolean collidable) { }
    public void setRemoveWhenFarAway(boolean remove) { }

    /** A health of 0 kills: the death event is fired, then the entity removed. */
    public void setHealth(double health) {
        if (health > 0) return;
        getServer().getPluginManager().callEvent(new EntityDeathEvent(this));
        remove();
    }
}
