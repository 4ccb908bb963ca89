package com.widget.recycler.adapter.base;

/**
 * Receives the on or off state of each index that ViewStateController applies.
 */
public interface StateApplier {
    void apply(int index, boolean on);
}
