// Stand-in for Paper's API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.*;
import org.bukkit.event.entity.EntityDeathEvent;

public class LivingEntity extends Entity {
    private final double baseEyeHeight;
    private final AttributeInstance scale = new AttributeInstance();

    public LivingEntity(Location location, double baseEyeHeight) { super(location); this.baseEyeHeight = baseEyeHeight; }

    /**
     * Any attribute gives the one scale instance here, unlike Paper, which keeps one instance per
     * attribute.
     */
    public AttributeInstance getAttribute(Attribute attribute) { return scale; }
    public double getEyeHeight() { return baseEyeHeight * scale.getBaseValue(); }
    // No AI, collisions or despawning here.
    public void setAI(boolean ai) { }
    public void setCollidable(boolean collidable) { }
    public void setRemoveWhenFarAway(boolean remove) { }

    /** 0 kills: the death event, then removal. */
    public void setHealth(double health) {
        if (health > 0) return;
        getServer().getPluginManager().callEvent(new EntityDeathEvent(this));
        remove();
    }
}
