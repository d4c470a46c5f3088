/*
 * Joins several FragmentStatePagerAdapters into one run of pages, mapping a position to its child
 * adapter by a running total of counts. Each fragment it returns gets a fresh argument bundle that
 * merges the shared arguments with the fragment's own. The total is cached and cleared in
 * notifyDataSetChanged, which the observer triggers whenever a child adapter reports a change.
 */
package com.ixvevel.np.core.pager.adapter;

import android.database.DataSetObserver;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CompositePagerAdapter extends FragmentStatePagerAdapter {

    private List<FragmentStatePagerAdapter> adapters = new ArrayList<>();
    private Bundle arguments;
    private int cachedCount;

    public CompositePagerAdapter(FragmentManager fm, Bundle arguments) {
        // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the current page is
        // resumed.
        super(fm, 1);
        this.arguments = arguments;
    }

    /**
     * The target gets this same list object, not a copy, so adapters added later show in both;
     * cachedCount is not copied.
     */
    protected void copyTo(CompositePagerAdapter adapter) {
        adapter.adapters = adapters;
        adapter.arguments = arguments;
    }

    @Override
    public int getCount() {
        // Zero also means not yet counted, so an empty composite recounts on every call.
        if (cachedCount == 0) {
            int count = 0;
            for (FragmentStatePagerAdapter adapter : adapters) {
                count += adapter.getCount();
            }
            cachedCount = count;
        }
        return cachedCount;
    }

    @Override
    public void notifyDataSetChanged() {
        cachedCount = 0;
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        int c = 0;
        // For child counts 3 and 2, position 4 passes the first adapter (3 <= 4, so c becomes 3)
        // and maps to item 1 of the second; positions of 5 or more return null.
        for (FragmentStatePagerAdapter adapter : adapters) {
            int ac = c + adapter.getCount();
            if (ac <= position) {
                c = ac;
            } else {
                Fragment f = adapter.getItem(position - c);
                Bundle sArgs = f.getArguments();
                Bundle args = new Bundle();
                if (arguments != null) {
                    // Shared arguments go in first, so on a clashing key the fragment's own value
                    // wins.
                    args.putAll(arguments);
                }
                if (sArgs != null) {
                    args.putAll(sArgs);
                }
                f.setArguments(args);
                return f;
            }
        }
        return null;
    }

    public void addAdapter(FragmentStatePagerAdapter adapter) {
        adapters.add(adapter);
        adapter.registerDataSetObserver(observer);
    }

    public FragmentStatePagerAdapter getAdapter(int position) {
        return adapters.get(position);
    }

    public int getAdapterCount() {
        return adapters.size();
    }

    private final DataSetObserver observer = new AdapterObserver();

    private class AdapterObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            CompositePagerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }

}
