/* Stand-in for Bukkit's AttributeInstance: a base value with no modifiers. */
package org.bukkit.attribute;

public class AttributeInstance {
    private double base;

    public AttributeInstance(double base) { this.base = base; }

    public double getBaseValue() { return base; }

    public void setBaseValue(double base) { this.base = base; }

    public double getValue() { return base; }
}
