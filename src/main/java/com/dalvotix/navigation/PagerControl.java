/*
 * A FrameLayout that wraps one ViewPager. The pager's PageAdapter reads the ITabControlAdapter set
 * here, together with the reset flag and changed-page position this class owns.
 */
package com.dalvotix.navigation;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvotix.navigation.tabcontrol.ITabControlAdapter;

/**
 * Shows the content view of each item of an ITabControlAdapter as a page of a ViewPager, and keeps
 * the pages in step with the adapter's items.
 */
public class PagerControl extends FrameLayout {
    final ViewPager mPager;
    /**
     * Built in a field initializer, which runs before the constructor body, so it already exists
     * when mPager.setAdapter is called below.
     */
    final PagerAdapter mAdapter = new PagerControl$PageAdapter(this);
    final PagerControl$PagePositionProvider mPagePositionProvider = new PagerControl$PagePositionProvider();
    final PagerControl$ResetFlag mResetFlag = new PagerControl$ResetFlag();
    ITabControlAdapter mTabAdapter;

    public PagerControl(Context context) {
        this(context, null);
    }

    public PagerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(mAdapter);
    }

    public void setAdapter(ITabControlAdapter adapter) {
        mTabAdapter = adapter;
        adapter.setItemsChangedListener(new PagerControl$ItemSetChangedListener(this));
        // Runs after mTabAdapter is set, so the refresh counts the new items. Views from a
        // previous adapter are not found in the new one, so getItemPosition drops their pages.
        mAdapter.notifyDataSetChanged();
    }
}
