/*
 * Checks that PagerControl's pages follow an ITabControlAdapter backed by a plain list. The
 * adapter hands its listener to the test, which edits the list and then fires the matching event,
 * as a real adapter would. assertPages then idles the main looper and compares the ViewPager's
 * children. The second test calls PageAdapter.getItemPosition directly to pin down its rules.
 */
package com.dalvotix.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.dalvotix.navigation.tabcontrol.ITabControlAdapter;
import com.dalvotix.navigation.tabcontrol.ITabControlAdapter$ItemsChangedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagerControlTest {
    private final List<View> items = new ArrayList<View>();
    private ITabControlAdapter$ItemsChangedListener listener;
    private final ITabControlAdapter adapter = new ITabControlAdapter() {
        public int getCount() {
            return items.size();
        }

        public View getContentView(int position) {
            return items.get(position);
        }

        public void setItemsChangedListener(ITabControlAdapter$ItemsChangedListener itemsChangedListener) {
            // Captured so the test can fire change events after it edits items.
            listener = itemsChangedListener;
        }
    };
    private Activity activity;
    private PagerControl control;
    private View a, b, c;

    @Before
    public void attach() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        control = new PagerControl(activity);
        activity.setContentView(control);
        // Set while items is still empty, so every page after this comes from a listener event.
        control.setAdapter(adapter);
        a = new View(activity);
        b = new View(activity);
        c = new View(activity);
    }

    /**
     * Children are compared in the order they were added, not by page index, so a rebuilt page
     * shows up at the end.
     */
    private void assertPages(View... expected) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> shown = new ArrayList<View>();
        for (int i = 0; i < control.mPager.getChildCount(); i++) {
            shown.add(control.mPager.getChildAt(i));
        }
        assertEquals(Arrays.asList(expected), shown);
    }

    @Test
    public void pagesFollowTheAdaptersItems() {
        items.add(a);
        listener.onAddItem(0);
        assertPages(a);
        items.add(b);
        listener.onAddItem(1);
        assertPages(a, b);
        items.set(1, c);
        listener.onSetItem(1);
        assertPages(a, c);
        // The expected c, a means page 0 is rebuilt: a is removed and then added again after c.
        listener.onContentChanged(0);
        assertPages(c, a);
        items.remove(0);
        listener.onRemoveItem(0);
        assertPages(c);
        items.add(b);
        // b was added without onAddItem, so this event alone has to bring in its page.
        listener.onContentTemplateChanged();
        assertPages(c, b);
        items.clear();
        listener.onClearItems();
        assertPages();
    }

    @Test
    public void getItemPositionRebuildsOnResetAndAtTheChangedPosition() {
        // The list is filled without any event, which is enough here because getItemPosition reads
        // the list directly.
        items.addAll(Arrays.asList(a, b));
        PagerAdapter pages = control.mAdapter;
        assertEquals(1, pages.getItemPosition(b));
        assertEquals(PagerAdapter.POSITION_NONE, pages.getItemPosition(c));
        control.mPagePositionProvider.setChangedPagePosition(1);
        assertEquals(0, pages.getItemPosition(a));
        assertEquals(PagerAdapter.POSITION_NONE, pages.getItemPosition(b));
        control.mPagePositionProvider.reset();
        control.mResetFlag.setReset(true);
        assertEquals(PagerAdapter.POSITION_NONE, pages.getItemPosition(a));
        // Lowers the reset flag, so a is found at index 0 again.
        pages.notifyDataSetChanged();
        assertEquals(0, pages.getItemPosition(a));
    }
}
