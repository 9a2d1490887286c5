/*
 * Supplies a tab control's item count and each item's content view, and takes the listener to tell
 * of item changes.
 */
package com.dalvotix.navigation.tabcontrol;

import android.view.View;

/**
 * The items of a tab control, handed in by its caller, which tells the listener of every change.
 */
public interface ITabControlAdapter {
    int getCount();

    View getContentView(int position);

    void setItemsChangedListener(ITabControlAdapter$ItemsChangedListener listener);
}
