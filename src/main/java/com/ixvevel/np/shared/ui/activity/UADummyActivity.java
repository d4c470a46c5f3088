/*
 * Finishes itself as soon as it is created, so starting it shows nothing and returns immediately.
 */
package com.ixvevel.np.shared.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class UADummyActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
