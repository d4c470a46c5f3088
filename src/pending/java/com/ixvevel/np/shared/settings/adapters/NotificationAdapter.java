package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.config.SettingsResponse;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Notification row listening to "notificationEnabled". After any change to that key, the subtitle
 * switches to the changed-settings text.
 */
public class NotificationAdapter extends PreferenceChangeAdapter {

    private final String title;
    private final String subtitle;
    private final String enabledSubtitle;
    private final int language;
    /**
     * Never resets to false, so the changed subtitle stays for the rest of this adapter's life.
     */
    private boolean changed;


    public NotificationAdapter(LocalizedStrings localizedStrings, SettingsResponse dataModels, int languageId, @LayoutRes int layoutId) {
        super(layoutId, "notificationEnabled");
        this.title = localizedStrings.getNotificationTitle();
        this.subtitle = dataModels.getNotifSub();
        this.enabledSubtitle = dataModels.getSettingChange();
        this.language = languageId;
        changed = false;
    }


    private static class NotificationViewHolder extends ItemHolder {

        private final LanguageFontTextView titleView;
        private final LanguageFontTextView subtitleView;

        protected NotificationViewHolder(int layoutId, Context context, ViewGroup parent, int language) {
            super(layoutId, context, parent);
            this.titleView = (LanguageFontTextView) findView(R.id.text1);
            this.subtitleView = (LanguageFontTextView) findView(R.id.text2);
            this.titleView.setLanguage(language);
            this.subtitleView.setLanguage(language);
        }
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        NotificationViewHolder view = (NotificationViewHolder) holder;
        view.titleView.setText(title);
        view.subtitleView.setText(changed ? enabledSubtitle : subtitle);
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        return new NotificationViewHolder(viewType, context, parent, language);
    }

    @Override
    public void onPreferenceKeyChanged(SharedPreferences sharedPreferences, String key) {
        // Only flags the change; the base class then calls updateEmptyState to refresh the row.
        changed = true;
    }
}
