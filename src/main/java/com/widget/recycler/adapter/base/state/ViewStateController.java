package com.widget.recycler.adapter.base.state;

import com.widget.recycler.adapter.base.StateApplier;

/**
 * Maps a state number to which of up to three indexes is applied as on; all the others are applied
 * as off.
 */
public abstract class ViewStateController {

    private int    state;

    private boolean flagEnabled;

    public ViewStateController() {

        // Starts in state 1, where every index is applied as off.
        state = 1;
        flagEnabled = false;
    }

    private void applyPrimary(StateApplier statelistapplier, boolean flag) {

        statelistapplier.apply(getPrimaryIndex(), flag);
    }

    private void applySecondary(StateApplier statelistapplier, boolean flag) {

        statelistapplier.apply(getSecondaryIndex(), flag);
    }

    private void applyTertiary(StateApplier statelistapplier, boolean flag) {

        int i = getTertiaryIndex();
        // A tertiary index of 0 means there is none, so it is never passed to the applier.
        if (i != 0) statelistapplier.apply(i, flag);
    }

    public int getState() {

        return state;
    }

    public abstract int getLayoutType();

    protected abstract int getPrimaryIndex();

    protected abstract int getSecondaryIndex();

    protected abstract int getTertiaryIndex();

    public void setState(int i) {

        state = i;
    }

    public void applyState(StateApplier statelistapplier) {

        // States 1 to 4 are handled; any other value leaves the applier untouched.
        switch (state) {
        case 1:
            applyPrimary(statelistapplier, false);
            applySecondary(statelistapplier, false);
            applyTertiary(statelistapplier, false);
            break;

        case 2:
            applyPrimary(statelistapplier, true);
            applySecondary(statelistapplier, false);
            applyTertiary(statelistapplier, false);
            break;

        case 3:
            applyPrimary(statelistapplier, false);
            applySecondary(statelistapplier, true);
            applyTertiary(statelistapplier, false);
            break;

        case 4:
            applyPrimary(statelistapplier, false);
            applySecondary(statelistapplier, false);
            applyTertiary(statelistapplier, true);
            break;
        }
    }

    public final boolean isFlagEnabled() {

        // With no tertiary index, this reports true whatever the flag holds.
        if (getTertiaryIndex() == 0) return true;
        else return flagEnabled;
    }
}
