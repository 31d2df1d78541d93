package com.github.aakira.expandablelayout;

/**
 * A stand-in for aakira's listener adapter of the expandable layout (not served here): told
 * before the layout opens and before it closes; both do nothing until overridden.
 */
public class ExpandableLayoutListenerAdapter {

    public void onPreOpen() {
    }

    public void onPreClose() {
    }
}
