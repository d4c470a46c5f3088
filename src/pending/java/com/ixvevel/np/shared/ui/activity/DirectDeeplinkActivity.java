package com.ixvevel.np.shared.ui.activity;

import android.os.Bundle;

/**
 * Same routing as its parent, under a separate activity class.
 */
public class DirectDeeplinkActivity extends DeeplinkTransitionActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
