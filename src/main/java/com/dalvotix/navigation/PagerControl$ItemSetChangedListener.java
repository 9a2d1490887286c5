/*
 * Forwards item-change events from a tab control adapter to the owning PagerControl. Most events
 * trigger its adapter's notifyDataSetChanged. An added item also requests a new pager layout.
 * Clearing items or changing the content template sets the reset flag before notifying. Header
 * events do nothing.
 */
package com.dalvotix.navigation;

import com.dalvotix.navigation.tabcontrol.ITabControlAdapter$ItemsChangedListener;

class PagerControl$ItemSetChangedListener implements ITabControlAdapter$ItemsChangedListener {
    final PagerControl pagerControl;

    PagerControl$ItemSetChangedListener(PagerControl pagerControl) {
        this.pagerControl = pagerControl;
    }

    public void onSetItem(int position) {
        pagerControl.mAdapter.notifyDataSetChanged();
    }

    public void onAddItem(int position) {
        pagerControl.mAdapter.notifyDataSetChanged();
        pagerControl.mPager.requestLayout();
    }

    public void onRemoveItem(int position) {
        pagerControl.mAdapter.notifyDataSetChanged();
    }

    public void onHeaderTemplateChanged() {
    }

    public void onHeaderContentChanged(int position) {
    }

    public void onContentChanged(int position) {
        // The changed position is set before the notification and reset right after it, so it is
        // recorded only for that one notifyDataSetChanged pass.
        pagerControl.mPagePositionProvider.setChangedPagePosition(position);
        pagerControl.mAdapter.notifyDataSetChanged();
        pagerControl.mPagePositionProvider.reset();
    }

    public void onClearItems() {
        pagerControl.mResetFlag.setReset(true);
        pagerControl.mAdapter.notifyDataSetChanged();
    }

    public void onContentTemplateChanged() {
        pagerControl.mResetFlag.setReset(true);
        pagerControl.mAdapter.notifyDataSetChanged();
    }
}
