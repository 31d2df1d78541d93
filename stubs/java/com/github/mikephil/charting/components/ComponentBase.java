package com.github.mikephil.charting.components;

/**
 * A stand-in for MPAndroidChart, which is not served here: what a chart's parts share, being switched on or off.
 */
public abstract class ComponentBase {

    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
