/*
 * Activity that shows one screen fragment, picked by name from the intent, inside the layout from
 * getLayoutResId. onCreate sets the layout after the base class has applied the theme.
 * setupContent needs contentView to exist; it builds the fragment through ScreenFragmentFactory on
 * a fresh start and reports the screen name. Back presses let the current fragment keep the screen
 * while shouldRetry is true.
 */
package com.ixvevel.np.shared.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixvevel.np.core.activity.ActivityLifecycleListener;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ads.fragment.ScreenFragmentFactory;
import com.ixvevel.np.shared.web.FragmentHelper;
import com.ixvevel.np.shared.ui.PrefsHelper;

/**
 * Screen Holder Activity for NP.
 */
public class BaseFragmentActivity extends BaseDeeplinkActivity {

	protected void setupContent(Bundle savedInstanceState) {
		findViewById(R.id.contentView).setVisibility(View.VISIBLE);
		// Skipped on restore, when the fragment manager brings back the existing fragment, and
		// also when there are no extras or no fragmentName.
		if (savedInstanceState == null && getIntent() != null
				&& getIntent().getExtras() != null) {
			Bundle args = getIntent().getExtras();
			String fragname = args.getString("fragmentName");

			if (!TextUtils.isEmpty(fragname)) {
				BaseFragment<?> fragment = ScreenFragmentFactory.fromContext(this)
						.create(fragname, args);
				FragmentHelper.addFragment(getSupportFragmentManager(), fragment);
			}
		}

		updateScreenName(false);
	}

	@Override
	public final void onBackPressed() {
		try {
			BaseFragment<?> fragment = getCurrentFragment();
			// If the fragment wants to retry, back is consumed here and the activity stays; the
			// exit animation below still applies whenever EnableAnimation is set.
			if (fragment == null || !fragment.shouldRetry()) {
				if (fragment != null) {
					fragment.markDetaching();
				}

				super.onBackPressed();
			}
			if (getIntent() != null
					&& getIntent().getBooleanExtra("EnableAnimation", false)) {
				overridePendingTransition(0, R.anim.translate_right_left_exit);
			}
		} catch (Exception e) {
			AppLogger.printException(e);
		}
	}

	protected int getLayoutResId() {
		return R.layout.activity_fragment;
	}

	@Override
	public void onPause() {
		try {
			super.onPause();
		} catch (Exception e) {
			AppLogger.printException(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set after super.onCreate, so it is inflated with the theme chosen there.
		setContentView(getLayoutResId());
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		PrefsHelper.putFlag(this, "avoid_video_pause", true);

		BaseFragment<?> fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.onRetry();
		}
	}

	@Override
	protected ActivityLifecycleListener createActivityCallbacks() {
		return this;
	}
}
