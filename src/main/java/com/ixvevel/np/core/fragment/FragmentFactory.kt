package com.ixvevel.np.core.fragment

import android.os.Bundle

/**
 * Interface to create an instance of Fragment based on the provided arguments.
 */
interface FragmentFactory {

    /**
     * Creates and returns an instance of Fragment.
     *
     * @param name The name identifying the fragment to be created.
     * @param bundle The arguments passed to the fragment.
     */
    fun create(name: String, bundle: Bundle): BaseFragment<*>?
}
