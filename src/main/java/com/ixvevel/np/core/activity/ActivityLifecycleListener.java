/*
 * Receives BaseActivity lifecycle events; BaseActivity forwards its Android callbacks to the
 * matching method only when ServiceLocator yields an instance. onPreCreate fires before
 * super.onCreate and onCreated after it, while onSaveState runs before the superclass saves the
 * bundle.
 */
package com.ixvevel.np.core.activity;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityLifecycleListener {


    void onPreCreate(BaseActivity activity, Bundle savedInstanceState);

    void onPostCreated(BaseActivity activity, Bundle savedInstanceState);

    void onStateReady(BaseActivity activity, Bundle savedInstanceState);

    void onStarted(BaseActivity activity);

    void onResumed(BaseActivity activity);

    void onPaused(BaseActivity activity);

    void onStopped(BaseActivity activity);

    void onDestroyed(BaseActivity activity);

    void onRestoreState(BaseActivity baseActivity, Bundle savedInstanceState);

    void onSaveState(BaseActivity baseActivity, Bundle savedInstanceState);

    void onNewIntent2(BaseActivity baseActivity, Intent intent);

    void onCreated(BaseActivity activity, Bundle savedInstanceState);
}
