// Stand-in for Paper's API.
package org.bukkit.entity;

import io.papermc.paper.entity.Leashable;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.entity.EntityUnleashEvent;
import org.bukkit.inventory.ItemStack;

public class Bat extends LivingEntity implements Leashable {
    Entity holder;

    public Bat(Location location) { super(location, 0.45); }

    /**
     * Does nothing here, unlike Bukkit, where it switches the bat between hanging asleep and
     * flying.
     */
    public void setAwake(boolean awake) { }
    @Override public boolean isLeashed() { return holder != null; }

    @Override
    public Entity getLeashHolder() {
        if (holder == null) throw new IllegalStateException("not leashed");
        return holder;
    }

    @Override
    public boolean setLeashHolder(Entity holder) {
        if (holder == null) return this.holder != null && unleash(false);
        this.holder = holder;
        return true;
    }

    /** Fires the unleash event; a cancelled one keeps the leash unless the holder is gone. */
    boolean unleash(boolean holderGone) {
        EntityUnleashEvent event = new EntityUnleashEvent(this, holderGone);
        getServer().getPluginManager().callEvent(event);
        if (event.isCancelled() && !holderGone) return false;
        holder = null;
        if (event.isDropLeash()) getWorld().dropItemNaturally(getLocation(), new ItemStack(Material.LEAD));
        return true;
    }
}
