/*
 * Turns player clicks and entity events into calls on the rope manager. Main-hand right-clicks on
 * a fence block, or on the lead knot hanging on one, both go to onFence, which picks the action
 * from the held item; when it acted, the event is cancelled so the server does not handle the
 * click as well. The plug-in's bats keep their leash against outside unleashing, rope deaths are
 * reported, and a quit drops the player's pending connection.
 */
package ch.lorenzo.lacci;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.LeashHitch;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.EquipmentSlot;

/** Hands players' clicks on fences, unleashes, deaths and quits to the rope manager. */
public final class RopeListener implements Listener {

    private final RopeManager ropes;

    public RopeListener(RopeManager ropes) {
        this.ropes = ropes;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        // The interact event can fire once for each hand, so checking HAND keeps one click from
        // acting twice.
        if (e.getHand() == EquipmentSlot.HAND && e.getAction() == Action.RIGHT_CLICK_BLOCK
                && ropes.isFence(e.getClickedBlock()) && onFence(e.getPlayer(), e.getClickedBlock())) {
            e.setCancelled(true);
        }
    }

    /** A click on the lead knot counts as a click on its fence. */
    @EventHandler
    public void onInteractEntity(PlayerInteractEntityEvent e) {
        if (e.getHand() == EquipmentSlot.HAND && e.getRightClicked() instanceof LeashHitch knot
                && onFence(e.getPlayer(), knot.getLocation().getBlock())) {
            e.setCancelled(true);
        }
    }

    /** Cuts with shears, starts, completes or cancels a rope with a lead; returns whether it acted. */
    private boolean onFence(Player p, Block fence) {
        Material held = p.getInventory().getItemInMainHand().getType();
        if (held == Material.SHEARS) {
            int n = ropes.cutAll(fence, ropes.consumes(p));
            if (n > 0) ropes.msg(p, "cut", "count", String.valueOf(n));
            return n > 0;
        }
        if (held != Material.LEAD) return false;
        RopeManager.Pending pe = ropes.pending(p);
        if (pe != null) {
            // Clicking the starting fence again cancels; any other fence tries to complete, and
            // onFence returns true even when complete refuses, so the click is still cancelled.
            if (pe.fence().equals(fence)) ropes.cancelPending(p, "cancelled");
            else ropes.complete(p, fence);
        } else if (ropes.hasLeashedMobs(p)) {
            return false; // the server ties the player's mobs to the fence
        } else {
            ropes.start(p, fence);
        }
        return true;
    }

    /** Our bats stay leashed unless the plug-in itself lets them go. */
    @EventHandler
    public void onUnleash(EntityUnleashEvent e) {
        if (ropes.isOurs(e.getEntity()) && !ropes.isSuppressed(e.getEntity())) {
            e.setCancelled(true);
            e.setDropLeash(false);
        }
    }

    @EventHandler
    public void onDeath(EntityDeathEvent e) {
        if (ropes.isRope(e.getEntity())) ropes.onRopeDied(e.getEntity());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        ropes.cancelPending(e.getPlayer(), null);
    }
}
