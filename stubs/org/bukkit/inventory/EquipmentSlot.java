// Stand-in for Paper's API.
package org.bukkit.inventory;

/**
 * Only the main hand exists here.
 */
public enum EquipmentSlot { HAND }
