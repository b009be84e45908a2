// Stand-in for Paper's API.
package org.bukkit;

public enum Sound { ITEM_LEAD_TIED, ITEM_SHEARS_SNIP }
