package com.ixvevel.np.recycler.adapters.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The list adapters cache their item count; every change they announce must drop the cache, and
 * an item limit caps the count.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {

    @Test
    public void countFollowsChangesAndLimit() {
        ListAdapter<String> adapter = new ListAdapter<>(1);
        assertEquals(0, adapter.getItemCount());

        adapter.replaceAll(Arrays.asList("a", "b", "c", "d"));
        assertEquals(4, adapter.getItemCount());

        adapter.setItemLimit(2);
        assertEquals(2, adapter.getItemCount());

        adapter.setItemLimit(-5);
        adapter.removeAt(0);
        assertEquals(3, adapter.getItemCount());

        adapter.replaceAll(Collections.<String>emptyList());
        assertEquals(0, adapter.getItemCount());
    }
}
