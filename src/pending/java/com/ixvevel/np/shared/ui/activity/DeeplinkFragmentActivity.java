package com.ixvevel.np.shared.ui.activity;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvevel.np.core.activity.ActivityCallbackDispatch;
import com.ixvevel.np.core.activity.ActivityLifecycleListener;
import com.ixvevel.np.core.activity.BaseActivity;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.utils.DeeplinkUrls;

public class DeeplinkFragmentActivity extends BaseActivity implements ActivityLifecycleListener {

    private String deepLink;

    private String title;

    private String sectionName;
    private String screenViewParam;


    private void handleIntent() {
        readIntentExtras();
        openDeeplink();
    }


    /**
     * An empty intent or missing extras leave earlier values in place; the "deepLink" extra
     * overrides the data URI when both are present.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data != null) {
            this.deepLink = data.toString();
        }


        Bundle b = getIntent().getExtras();
        if (b == null) {
            return;
        }
        // keep the data uri when the extras carry no deep link
        this.deepLink = b.getString("deepLink", this.deepLink);
        this.title = b.getString("title");
        this.sectionName = b.getString("sectionname");
        this.screenViewParam = b.getString("extra_screen_view_param");
    }

    /**
     * With no link there is nothing to route to, so this transparent screen closes itself.
     */
    private void openDeeplink() {

        if (TextUtils.isEmpty(deepLink)) {
            finish();
            return;
        }
        PublicationId publicationId = PublicationId.fromContext(this);
        DeeplinkUrls.launchDeeplink(this.deepLink, this, this.sectionName, publicationId, this.title, false, false);
    }


    @Override
    protected boolean isPortraitLocked() {
        // Portrait is locked on every SDK level except O.
        return (Build.VERSION.SDK_INT != Build.VERSION_CODES.O);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_transparent);
        handleIntent();
    }

    @Override
    protected ActivityLifecycleListener createActivityCallbacks() {

        return this;
    }

    @Override
    public void onPreCreate(BaseActivity activity, Bundle activityOptions) {

    }

    /**
     * Only the ready stage forwards to the shared dispatcher; all the other lifecycle hooks do
     * nothing.
     */
    @Override
    public void onStateReady(BaseActivity activity, Bundle activityOptions) {
        ActivityCallbackDispatch.dispatchCreated(
                this,
                activity,
                activityOptions
        );
    }

    @Override
    public void onCreated(BaseActivity activity, Bundle activityOptions) {
    }

    @Override
    public void onPostCreated(BaseActivity activity, Bundle activityOptions) {

    }

    @Override
    public void onResumed(BaseActivity activity) {

    }

    @Override
    public void onStarted(BaseActivity activity) {

    }

    @Override
    public void onStopped(BaseActivity activity) {

    }

    @Override
    public void onPaused(BaseActivity activity) {

    }

    @Override
    public void onSaveState(BaseActivity activity, Bundle state) {

    }

    @Override
    public void onRestoreState(BaseActivity activity, Bundle state) {

    }

    @Override
    public void onNewIntent2(BaseActivity activity, Intent intent) {

    }

    @Override
    public void onDestroyed(BaseActivity activity) {

    }

    @Override
    public void onNetworkChanged(NetworkInfo info, boolean isConnected) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
