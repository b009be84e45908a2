// Stand-in for Paper's API.
package org.bukkit.entity;

import org.bukkit.Location;

public class LeashHitch extends Entity {
    public LeashHitch(Location location) { super(location); }
}
