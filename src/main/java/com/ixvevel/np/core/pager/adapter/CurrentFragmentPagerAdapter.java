/*
 * Fragment pager adapter that remembers the object the pager last made primary and reports it as
 * the current fragment; it is null until the first setPrimaryItem call.
 */
package com.ixvevel.np.core.pager.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class CurrentFragmentPagerAdapter
        extends FragmentStatePagerAdapter
        implements CurrentFragmentProvider {

    public CurrentFragmentPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    private Fragment currentFragment;

    @Override
    public Object getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The page object is cast to Fragment, so instantiateItem must return fragments.
        currentFragment = (Fragment) object;
    }
}
