/*
 * Hosts the settings screen as a child fragment and rebuilds it when the theme preference changes.
 * onCreate reads the publication from the arguments. onActivityCreated opens the settings once per
 * fragment instance and registers for preference changes, which resetState unregisters. A change
 * to "themeselection" reruns the SeldeLix setup and replaces the child fragment, so the new screen
 * is built after that setup.
 */
package com.ixvevel.np.shared.settings2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.fragment.util.FragmentUtils;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ads.fragment.ScreenFragmentFactory;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.BaseDeeplinkActivity;

public class SettingsParentFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private PublicationId publicationId;

    /**
     * Set the first time onActivityCreated runs, so later calls on the same instance do not add
     * another settings fragment.
     */
    private boolean settingsLoaded;

    /**
     * Builds the "settings" screen from the factory, with the publication in its arguments. The
     * replacement happens only while the view holder exists. The activity must be a
     * BaseDeeplinkActivity, and its header is turned off when the settings are shown.
     */
    private void openSettings() {
        Bundle args = BundleBuilder.putEdition(null, publicationId);
        BaseFragment fragment = ScreenFragmentFactory.fromContext(getActivity()).create("settings", args);
        if (getViewHolder() != null) {
            ((BaseDeeplinkActivity) getActivity()).setShowHeader(false);
            FragmentUtils.replaceFragment(getChildFragmentManager(), R.id.parent_settings_container, fragment);
        }
    }

    /**
     * Sets up SeldeLix again with the current activity before the settings screen is replaced.
     */
    private void onThemeChanged() {
        SeldeLixManager.setup(getActivity());
        openSettings();
    }

    @Override
    public void resetState() {
        PrefsHelper.getPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.resetState();
    }

    @Override
    protected ViewHolder createViewHolder(View root) {
        return new SettingsViewHolder(root);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!settingsLoaded) {
            settingsLoaded = true;
            openSettings();
        }
        PrefsHelper.getPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onActivityCreated, which uses publicationId through openSettings.
        publicationId = BundleBuilder.getEdition(getArguments());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored.
        if ("themeselection".equals(key)) {
            onThemeChanged();
        }
    }

    @Override
    public String getScreenName() {
        return "Settings";
    }


    public static class SettingsViewHolder extends ViewHolder {
        public SettingsViewHolder(View v) {
            super(v);
        }
    }

}
