/*
 * A plain boolean, false at first, shared with PageAdapter, which lowers it after every refresh.
 */
package com.dalvotix.navigation;

/**
 * Raised when every page must be rebuilt on the next refresh.
 */
class PagerControl$ResetFlag {
    private boolean mReset;

    void setReset(boolean reset) {
        mReset = reset;
    }

    boolean isReset() {
        return mReset;
    }
}
