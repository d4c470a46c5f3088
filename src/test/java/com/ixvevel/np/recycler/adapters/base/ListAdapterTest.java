/*
 * Robolectric tests of the recycler list adapters. Each test builds adapters, changes their items
 * directly or through their own methods, and then checks getItemCount or the sequence of callbacks
 * that a registered RecyclerView observer receives. logTo turns those callbacks into short
 * strings, so a whole sequence of notifications can be compared as one list, and its output is
 * shared by several tests.
 */
package com.ixvevel.np.recycler.adapters.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

        // Four items with no limit set give a count of four.
        adapter.replaceAll(Arrays.asList("a", "b", "c", "d"));
        assertEquals(4, adapter.getItemCount());

        // A limit of 2 caps the four items at two rows.
        adapter.setItemLimit(2);
        assertEquals(2, adapter.getItemCount());

        // A negative limit is expected to remove the cap: after one of the four items is removed,
        // the count is 3 rather than a capped value.
        adapter.setItemLimit(-5);
        adapter.removeAt(0);
        assertEquals(3, adapter.getItemCount());

        // Replacing the items with an empty list must drop the cached count back to zero.
        adapter.replaceAll(Collections.<String>emptyList());
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void clearRightAfterAChangeRemovesEveryRow() {
        ListAdapter<String> adapter = new ListAdapter<>(1);
        int[] removed = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] = itemCount;
            }
        });
        adapter.replaceAll(Arrays.asList("a", "b", "c"));
        // Called right after replaceAll, the clear must report all 3 rows as removed, which means
        // the cached count must already reflect the replacement.
        adapter.clear();
        assertEquals(3, removed[0]);
    }

    @Test
    public void detailAdapterPlacesEachChildAfterTheOnesBeforeAndFollowsItsChanges() {
        BaseDetailAdapter detail = new BaseDetailAdapter();
        int[] inserted = {-1, -1};
        detail.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        ListAdapter<String> first = new ListAdapter<>(1);
        first.replaceAll(Arrays.asList("a", "b"));
        ListAdapter<String> second = new ListAdapter<>(1);
        second.replaceAll(Arrays.asList("c", "d", "e"));
        detail.addAdapter(first);
        detail.addAdapter(second);
        // The second child comes after the first child's 2 rows, so its 3 rows are announced as
        // inserted at position 2.
        assertArrayEquals(new int[]{2, 3}, inserted);

        assertEquals(5, detail.getItemCount());
        // Mutating the child's list directly and notifying a full change must still move the
        // parent's total from 5 to 6.
        second.getItems().add("f");
        second.notifyDataSetChanged();
        assertEquals(6, detail.getItemCount());
    }

    /** Logs inserts as "+start,count", removals as "-start,count" and full changes as "*". */
    private static RecyclerView.AdapterDataObserver logTo(List<String> events) {
        return new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                events.add("*");
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("+" + positionStart + "," + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("-" + positionStart + "," + itemCount);
            }
        };
    }

    @Test
    public void concatPlacesTheLeadingChildsChangesAtItsOwnRows() {
        ConcatAdapter concat = new ConcatAdapter();
        List<String> events = new ArrayList<>();
        concat.registerAdapterDataObserver(logTo(events));
        ListAdapter<String> leading = new ListAdapter<>(1);
        ListAdapter<String> trailing = new ListAdapter<>(1);
        // Removals start unmerged, so the leading child's single removal shows up at its own row
        // as "-2,1"; merging is switched on just before the final clear.
        concat.setMergeRemovals(false);
        concat.setLeadingAdapter(leading);
        concat.setTrailingAdapter(trailing);
        assertEquals(0, concat.getItemCount());
        // With the leading child empty, its three rows are inserted at 0; the trailing child's one
        // row is then placed after them, at 3.
        leading.replaceAll(Arrays.asList("a", "b", "c"));
        trailing.replaceAll(Arrays.asList("d"));
        leading.removeAt(2);
        trailing.notifyDataSetChanged();
        concat.setMergeRemovals(true);
        assertEquals(3, concat.getItemCount());
        leading.clear();
        // Once merging is on, clearing the two-row leading child is expected to be reported as a
        // single removal of three rows from row 0, which is the concatenation's whole count at
        // that point.
        assertEquals(Arrays.asList("*", "+0,3", "+3,1", "-2,1", "*", "-0,3"), events);

        // A swapped child is announced at its own rows; "~" logs a changed range.
        events.clear();
        RecyclerView.AdapterDataObserver log = logTo(events);
        concat.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                log.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                events.add("~" + positionStart + "," + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                log.onItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                log.onItemRangeRemoved(positionStart, itemCount);
            }
        });
        assertEquals(0, concat.getItemCount());
        leading.replaceAll(Arrays.asList("a", "b"));
        ListAdapter<String> three = new ListAdapter<>(1);
        three.replaceAll(Arrays.asList("x", "y", "z"));
        concat.setTrailingAdapter(three);
        ListAdapter<String> otherThree = new ListAdapter<>(1);
        otherThree.replaceAll(Arrays.asList("u", "v", "w"));
        concat.setTrailingAdapter(otherThree);
        // After one three-row trailing child is swapped for another, five rows are expected, the
        // same as with the first one.
        assertEquals(5, concat.getItemCount());
        ListAdapter<String> one = new ListAdapter<>(1);
        one.replaceAll(Arrays.asList("e"));
        concat.setLeadingAdapter(one);
        assertEquals(4, concat.getItemCount());
        concat.setTrailingAdapter(new ListAdapter<String>(1));
        assertEquals(0, concat.getItemCount());
        concat.setTrailingAdapter(three);
        // Only the second observer overrides the changed-range callback, so every "~" entry in the
        // expected log comes from it.
        assertEquals(Arrays.asList("+0,3", "+3,2", "~2,1", "~2,3", "*", "-0,4", "+0,4"), events);
    }

    @Test
    public void wrapperPassesOnChangesToEveryObserverWithinItsLimit() {
        ListAdapter<String> inner = new ListAdapter<>(1);
        int[] changed = {0};
        // This observer counts only full changes, which the wrapper passes on from the inner
        // adapter.
        ObserverWrapperAdapter wrapper = new ObserverWrapperAdapter(inner, new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0]++;
            }
        });
        assertEquals(0, wrapper.getItemCount());
        inner.getItems().add("a");
        // The item is added straight to the inner list, so only the full-change notification lets
        // the wrapper's count go from 0 to 1 and the counter go to 1.
        inner.notifyDataSetChanged();
        assertEquals(1, wrapper.getItemCount());
        assertEquals(1, changed[0]);

        List<String> events = new ArrayList<>();
        wrapper.registerAdapterDataObserver(logTo(events));
        wrapper.registerAdapterDataObserver(logTo(events));
        // Because two logging observers are registered, each expected event appears twice; going
        // from one item to three is announced as two rows inserted at row 1.
        inner.replaceAll(Arrays.asList("a", "b", "c"));
        inner.removeAt(1);
        wrapper.setItemLimit(2);
        // The removal left two rows and the limit is now 2, so this replacement is expected to
        // announce nothing, and the log ends after the removal.
        inner.replaceAll(Arrays.asList("a", "b", "c"));
        assertEquals(Arrays.asList("+1,2", "+1,2", "-1,1", "-1,1"), events);
    }
}
