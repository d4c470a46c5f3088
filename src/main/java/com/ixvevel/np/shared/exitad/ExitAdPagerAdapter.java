/*
 * Fragment-state pager adapter that remembers the fragment the pager last made primary and returns
 * it as the current fragment; subclasses supply the pages.
 */
package com.ixvevel.np.shared.exitad;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixvevel.np.core.pager.adapter.CurrentFragmentProvider;

public abstract class ExitAdPagerAdapter extends FragmentStatePagerAdapter implements CurrentFragmentProvider {
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private Fragment primaryFragment = null;

    public ExitAdPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Object getCurrentFragment() {
        return primaryFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Refreshed on each primary-item change, after the base class has handled it.
        primaryFragment = (Fragment) object;
    }
}
