// Stand-in for Paper's API.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
    private final Material type;
    private int amount;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    /** An emptied stack is air, as on the server. */
    public Material getType() { return amount > 0 ? type : Material.AIR; }
    public int getAmount() { return amount; }
    public ItemStack subtract(int n) { amount = Math.max(0, amount - n); return this; }
}
