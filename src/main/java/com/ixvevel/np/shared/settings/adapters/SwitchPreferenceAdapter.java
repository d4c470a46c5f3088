/*
 * Shows a switch row with a title and subtitle from the CubeExitConfig and stores its state as a
 * boolean under the given key in PrefsHelper's preferences. Each bind reads the stored value,
 * defaulting to true, and sets the switch while the listener is detached. User toggles then save
 * immediately and record "On" or "Off". trackTap sends that recorded label to analytics, so it
 * reports nothing unless a toggle has happened.
 */
package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.SwitchCompat;

import com.ixvevel.np.data.model.config.CubeExitConfig;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;

public class SwitchPreferenceAdapter extends SingleItemAdapter implements CompoundButton.OnCheckedChangeListener {

    private final String key;
    private final String title;
    private final String subtitle;
    private final int language;
    /**
     * Null until the first user toggle after construction; it holds only the latest state, not a
     * history.
     */
    private String lastStateLabel;

    /**
     * An inner class, so it can read language when applying it to both text views.
     */
    private class SwitchPreferenceViewHolder extends ItemHolder {

        private final SwitchCompat swithView;
        private final LanguageFontTextView titleView;
        private final LanguageFontTextView subtitleView;

        SwitchPreferenceViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            this.swithView = (SwitchCompat) findView(R.id.switch_preference);
            this.titleView = (LanguageFontTextView) findView(R.id.titleText);
            this.subtitleView = (LanguageFontTextView) findView(R.id.subTitleText);
            this.titleView.setLanguage(language);
            this.subtitleView.setLanguage(language);
        }
    }

    public SwitchPreferenceAdapter(@LayoutRes int layoutId, String key, CubeExitConfig info, PublicationId publicationId) {
        super(layoutId);
        this.key = key;
        this.title = info.getTitle();
        this.subtitle = info.getSubTitle();
        this.language = publicationId.languageId;
    }

    private void bindSwitch(Context context, SwitchPreferenceViewHolder view) {
        view.titleView.setText(title);
        view.subtitleView.setText(subtitle);
        // Without detaching, setChecked on a reused holder would call onCheckedChanged, overwrite
        // the preference and set lastStateLabel as if the user had tapped.
        view.swithView.setOnCheckedChangeListener(null);
        SharedPreferences preferences = PrefsHelper.getPreferences(context);
        // A missing key shows the switch as on.
        boolean checked = preferences.getBoolean(key, true);
        view.swithView.setChecked(checked);
        view.swithView.setOnCheckedChangeListener(this);
    }

    /**
     * Uses apply(), so the in-memory value changes at once and the disk write happens in the
     * background.
     */
    private void saveSwitchState(Context context, boolean isOn) {
        final SharedPreferences preferences = PrefsHelper.getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit().putBoolean(key, isOn);
        editor.apply();
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        bindSwitch(holder.getContext2(), (SwitchPreferenceViewHolder) holder);
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        return new SwitchPreferenceViewHolder(viewType, context, parent);
    }


    /**
     * Several toggles between calls report only the final state, and nothing is sent before the
     * first toggle.
     */
    public void trackTap(Context context) {
        if (!TextUtils.isEmpty(lastStateLabel)) {
            AnalyticsTracker.trackEventWithCategory(context, "CubeSetting", "Tap", lastStateLabel);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.lastStateLabel = isChecked ? "On" : "Off";
        saveSwitchState(buttonView.getContext(), isChecked);
    }


}
