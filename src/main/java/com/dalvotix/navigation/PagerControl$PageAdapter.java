/*
 * Backs PagerControl's ViewPager with the content views of its ITabControlAdapter. Each view is
 * its own page object, so pages are matched by identity. getItemPosition reads the reset flag and
 * the changed position that PagerControl shares, and from them tells the ViewPager which pages to
 * rebuild on a refresh.
 */
package com.dalvotix.navigation;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages over the content views of the PagerControl's ITabControlAdapter; each page's object is its
 * content view.
 */
class PagerControl$PageAdapter extends PagerAdapter {
    final PagerControl pagerControl;

    PagerControl$PageAdapter(PagerControl pagerControl) {
        this.pagerControl = pagerControl;
    }

    @Override
    public int getCount() {
        // Zero while no adapter is set, which also keeps the ViewPager from calling
        // instantiateItem before setAdapter().
        return pagerControl.mTabAdapter == null ? 0 : pagerControl.mTabAdapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pagerControl.mTabAdapter.getContentView(position);
        // The view must not have a parent yet, because addView throws otherwise; removeView in
        // destroyItem frees it for a later rebuild.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * While the reset flag is raised every page is rebuilt, as is the page at the changed page
     * position; any other page keeps or moves to its current index, and one no longer in the
     * adapter is dropped.
     */
    @Override
    public int getItemPosition(Object object) {
        if (pagerControl.mResetFlag.isReset()) {
            return POSITION_NONE;
        }
        for (int i = 0; i < getCount(); i++) {
            if (pagerControl.mTabAdapter.getContentView(i) == object) {
                // Example: with items a, b and changed position 1, a gives 0 and b gives
                // POSITION_NONE. At -1 no index matches, so a page can only keep or change its
                // place.
                return i == pagerControl.mPagePositionProvider.getChangedPagePosition() ? POSITION_NONE : i;
            }
        }
        return POSITION_NONE;
    }

    /**
     * Lowers the reset flag once the refresh it asked for is done.
     */
    @Override
    public void notifyDataSetChanged() {
        // The ViewPager's refresh runs inside super's call and reads the flag there, so the flag
        // is lowered only afterwards; lowering it first would let every page keep its place.
        super.notifyDataSetChanged();
        pagerControl.mResetFlag.setReset(false);
    }
}
