/*
 * Lets a pager adapter report which fragment shows the current page.
 */
package com.ixvevel.np.core.pager.adapter;

public interface CurrentFragmentProvider {
    Object getCurrentFragment();
}
