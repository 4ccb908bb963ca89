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

    private void applyPrimary(StateApplier applier, boolean on) {

        applier.apply(getPrimaryIndex(), on);
    }

    private void applySecondary(StateApplier applier, boolean on) {

        applier.apply(getSecondaryIndex(), on);
    }

    private void applyTertiary(StateApplier applier, boolean on) {

        int i = getTertiaryIndex();
        // A tertiary index of 0 means there is none, so it is never passed to the applier.
        if (i != 0) applier.apply(i, on);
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

    public void applyState(StateApplier applier) {

        // States 1 to 4 are handled; any other value leaves the applier untouched.
        switch (state) {
        case 1:
            applyPrimary(applier, false);
            applySecondary(applier, false);
            applyTertiary(applier, false);
            break;

        case 2:
            applyPrimary(applier, true);
            applySecondary(applier, false);
            applyTertiary(applier, false);
            break;

        case 3:
            applyPrimary(applier, false);
            applySecondary(applier, true);
            applyTertiary(applier, false);
            break;

        case 4:
            applyPrimary(applier, false);
            applySecondary(applier, false);
            applyTertiary(applier, true);
            break;
        }
    }

    public final boolean isFlagEnabled() {

        // With no tertiary index, this reports true whatever the flag holds.
        if (getTertiaryIndex() == 0) return true;
        else return flagEnabled;
    }
}
