package com.ixvevel.np.shared.exitad;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.n;
import androidx.fragment.app.w;

import com.ixvevel.np.core.pager.adapter.CurrentFragmentProvider;

/**
 * Pager adapter that remembers the fragment last made primary, so callers can ask for the page
 * currently shown.
 */
public abstract class ExitAdPagerAdapter extends w implements CurrentFragmentProvider {
    private Fragment primaryFragment = null;

    public ExitAdPagerAdapter(n fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Object getCurrentFragment() {
        return primaryFragment;
    }

    @Override
    public void r(ViewGroup container, int position, Object object) {
        super.r(container, position, object);
        // Stored after the superclass call; stays null until the first primary item is set.
        primaryFragment = (Fragment) object;
    }
}
