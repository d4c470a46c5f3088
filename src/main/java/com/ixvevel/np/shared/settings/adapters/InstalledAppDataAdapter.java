/*
 * Shows one switch that turns installed-app data sharing on or off and stores it as a boolean
 * under the given key. Binding reads the stored value, defaulting to whether the terms have been
 * accepted. It attaches a click listener rather than a checked-change listener, so only taps lead
 * to changes. Turning the switch on goes through the terms dialog. Whatever the outcome, setDMPOn
 * saves it, tracks it and passes it to the opt-out manager.
 */
package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.SwitchCompat;

import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.data.model.config.SettingsResponse;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AppComponent;
import com.ixvevel.np.shared.adcontrol.DmpOptOutManager;
import com.ixvevel.np.shared.adcontrol.TermsDialogHelper;
import com.ixvevel.np.shared.dialogs.PermissionDialogs;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;

public class InstalledAppDataAdapter extends SingleItemAdapter implements View.OnClickListener {

    private final int language;
    private final SharedPreferences preferences;
    private final String title;
    private final String key;

    public InstalledAppDataAdapter(int languageId, SettingsResponse config, SharedPreferences preferences
            , @LayoutRes int layoutId, String key) {
        super(layoutId);
        this.preferences = preferences;
        this.key = key;
        this.language = languageId;
        this.title = config.getDataSharing();
    }

    private static class InstalledAppDataViewHolder extends ItemHolder {


        private final LanguageFontTextView titleView;
        private final SwitchCompat switchView;
        private final View separatorView;

        /**
         * Looks up the title, switch and separator once and applies the language id to the title.
         */
        protected InstalledAppDataViewHolder(int layoutId, Context context, ViewGroup parent, int langId) {
            super(layoutId, context, parent);
            this.titleView = (LanguageFontTextView) findView(R.id.title_news);
            this.switchView = (SwitchCompat) findView(R.id.switch_preference);
            this.separatorView = findView(R.id.separatorView);
            titleView.setLanguage(langId);
        }
    }

    private void bindInstalledApp(Context context, InstalledAppDataViewHolder view) {
        view.titleView.setText(title);
        // The separator is always hidden in this row.
        view.separatorView.setVisibility(View.GONE);
        // Clears any checked-change listener the recycled switch may carry, so the setChecked
        // below triggers none.
        view.switchView.setOnCheckedChangeListener(null);
        boolean isCheck = preferences.getBoolean(key, TermsDialogHelper.isEulaAccepted(context));
        view.switchView.setChecked(isCheck);
        view.switchView.setOnClickListener(this);
    }

    /**
     * Saves the new state, logs "On" or "Off", then tells the opt-out manager from the service
     * locator to enable or disable the persona. Enabling also records the terms as accepted.
     * updateEmptyState runs after every change, whichever branch is taken.
     */
    private void setDMPOn(Context context, boolean onClick) {
        preferences.edit().putBoolean(key, onClick).apply();
        String labelDmpStatus = onClick ? "On" : "Off";
        AnalyticsTracker.trackEventWithCategory(context, "Installed app data", "Tap", labelDmpStatus);
        // The instance returned by the service locator must be an AppComponent, or this cast
        // throws ClassCastException.
        AppComponent component = (AppComponent) ServiceLocator.getInstance(context);
        DmpOptOutManager typedComponent = component.getDmpComponentManager();
        if (onClick) {
            TermsDialogHelper.setEulaAccepted(context, true);
            typedComponent.enablePersona(context);
        } else {
            typedComponent.disablePersona(context);

        }
        updateEmptyState();
    }

    // Turning the switch on first asks the user to accept the terms dialog
    private void onSwitchClicked(final Context context, boolean onClick) {
        if (onClick)
            TermsDialogHelper.showEulaDialog(context, new PermissionDialogs.PermissionCallback() {
                @Override
                public void onNegative() {
                    // Declining the terms saves and reports the switch as off, even though the
                    // user had just turned it on.
                    setDMPOn(context, false);
                }

                @Override
                public void onPositive() {
                    setDMPOn(context, true);
                }
            });
        else
            setDMPOn(context, onClick);
    }


    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        bindInstalledApp(holder.getContext2(), (InstalledAppDataViewHolder) holder);
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        return new InstalledAppDataViewHolder(viewType, context, parent, language);
    }

    @Override
    public void onClick(View v) {
        // A switch has already toggled when its click listener runs, so isChecked is the new
        // state; any other view counts as off.
        boolean isChecked = v instanceof SwitchCompat && ((SwitchCompat) v).isChecked();
        onSwitchClicked(v.getContext(), isChecked);
    }


}
