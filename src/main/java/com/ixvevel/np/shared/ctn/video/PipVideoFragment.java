package com.ixvevel.np.shared.ctn.video;

import com.ixvevel.np.core.fragment.RecyclerFragment;

/**
 * Base of the video screens that can go on playing in picture-in-picture. Holds the request codes
 * of the play and pause actions that the picture-in-picture window shows.
 */
public abstract class PipVideoFragment<T extends RecyclerFragment.RecyclerHolder> extends RecyclerFragment<T> {

    public static final int playRequestCode = 101;
    public static final int pauseRequestCode = 102;
}
