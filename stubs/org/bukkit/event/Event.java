// Stand-in for Paper's API.
package org.bukkit.event;

/** The stand-in keeps the cancellable events' state here. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
