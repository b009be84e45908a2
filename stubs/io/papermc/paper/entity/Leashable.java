// Stand-in for Paper's API.
package io.papermc.paper.entity;

import org.bukkit.entity.Entity;

public interface Leashable {
    boolean isLeashed();
    Entity getLeashHolder();
    boolean setLeashHolder(Entity holder);
}
