/*
 * Tests CachePagerAdapter through a PageProvider stub that counts the views it creates and reuses,
 * adding each one to the container. Page keys come from the varargs array indexed by position, and
 * the page count is that array's length. The test destroys a page and then instantiates pages of
 * another key and of the same key. It checks that only the same key receives the cached view, and
 * that a page with an empty key is not handed back.
 */
package com.ixvevel.np.shared.ui.fragment.home.cube.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cube widget's pages: a destroyed card is handed back for the next page of the same type, and
 * a page without a type key is never reused.
 */
@RunWith(RobolectricTestRunner.class)
public class CachePagerAdapterTest {
    /**
     * Instance fields start at zero for each test, because JUnit builds a new test instance per
     * test method.
     */
    private int created;
    private int reused;

    private CachePagerAdapter adapter(String... keys) {
        return new CachePagerAdapter(new PageProvider() {
            @Override
            public Object createView(ViewGroup parent, int position) {
                created++;
                View view = new View(parent.getContext());
                parent.addView(view);
                return view;
            }

            @Override
            public Object reuseView(ViewGroup parent, View pageView, int position) {
                reused++;
                // addView throws if the view still has a parent, so reuse here only works if
                // destroyItem removed the page from the container.
                parent.addView(pageView);
                return pageView;
            }

            @Override
            public String getPageKey(int position) {
                return keys[position];
            }

            @Override
            public int getCount() {
                return keys.length;
            }
        });
    }

    @Test
    public void reusesDestroyedPageOfSameKeyOnly() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        // Positions 0 and 2 share the key NEWS, position 1 differs, and position 3 has the empty
        // key.
        CachePagerAdapter adapter = adapter("NEWS", "CRICKET", "NEWS", "");

        Object first = adapter.instantiateItem(container, 0);
        adapter.destroyItem(container, 0, first);
        Object cricket = adapter.instantiateItem(container, 1);
        Object third = adapter.instantiateItem(container, 2);

        assertNotSame(first, cricket);
        assertSame(first, third);
        // Positions 0 and 1 are created (2) and position 2 takes position 0's destroyed view
        // (reused 1).
        assertEquals(2, created);
        assertEquals(1, reused);

        // The page at position 3, with the empty key, is created and destroyed; the next
        // instantiate of position 3 must create a new view, so reused stays 1.
        adapter.destroyItem(container, 3, adapter.instantiateItem(container, 3));
        assertNotSame(adapter.instantiateItem(container, 3), third);
        assertEquals(1, reused);
        // The cricket view, the reused NEWS view and the second position-3 view remain; both
        // destroyed views left the container.
        assertEquals(3, container.getChildCount());
    }
}
