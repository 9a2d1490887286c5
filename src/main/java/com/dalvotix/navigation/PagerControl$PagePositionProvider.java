/*
 * Shared with PageAdapter, which rebuilds the page at this position on a refresh; -1 matches no
 * page index, so it means none.
 */
package com.dalvotix.navigation;

/**
 * The position of the item whose content changed, while its page is being refreshed; -1 otherwise.
 */
class PagerControl$PagePositionProvider {
    private int mChangedPagePosition = -1;

    void setChangedPagePosition(int position) {
        mChangedPagePosition = position;
    }

    int getChangedPagePosition() {
        return mChangedPagePosition;
    }

    void reset() {
        mChangedPagePosition = -1;
    }
}
