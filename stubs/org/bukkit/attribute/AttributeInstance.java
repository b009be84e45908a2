// Stand-in for Paper's API.
package org.bukkit.attribute;

/**
 * Paper's version is an interface.
 */
public class AttributeInstance {
    private double base = 1;

    public double getBaseValue() { return base; }
    public void setBaseValue(double value) { base = value; }
}
