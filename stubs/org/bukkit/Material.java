// Stand-in for Paper's API.
package org.bukkit;

public enum Material { AIR, OAK_FENCE, NETHER_BRICK_FENCE, STONE, LEAD, SHEARS }
