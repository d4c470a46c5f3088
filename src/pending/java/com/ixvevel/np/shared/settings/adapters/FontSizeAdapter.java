package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.LayoutRes;

import com.ixvevel.np.data.model.config.SettingsResponse;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ui.widget.LanguageFontRadioButton;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;

/**
 * Three-way font size radio group. Values stored as ints: 0 small, 1 normal, 2 large.
 */
public class FontSizeAdapter extends SingleItemAdapter implements RadioGroup.OnCheckedChangeListener {

    private final SharedPreferences preferences;
    private final String key;
    private final int language;
    private final SettingsResponse fontModel;
    /**
     * Set on each selection. trackFontChange sends nothing until one has happened.
     */
    private String selectedLabel;

    public FontSizeAdapter(int languageId, SettingsResponse dataModels, SharedPreferences preference, @LayoutRes int layoutId, String key) {
        super(layoutId);
        this.preferences = preference;
        this.key = key;
        this.language = languageId;
        this.fontModel = dataModels;
    }


    private static class FontSizeViewHolder extends ItemHolder {

        private final RadioGroup radioGroup ;
        private final LanguageFontRadioButton smallRadio;
        private final LanguageFontRadioButton normalRadio;
        private final LanguageFontRadioButton largeRadio;
        private final LanguageFontTextView titleView;

        protected FontSizeViewHolder(int layoutId, Context context, ViewGroup parent, int language) {
            super(layoutId, context, parent);
            this.radioGroup = (RadioGroup) findView(R.id.fontSizeRadioGroup);
            this.smallRadio = (LanguageFontRadioButton) findView(R.id.fontSizeRadioSmall);
            this.normalRadio = (LanguageFontRadioButton) findView(R.id.fontSizeRadioNormal);
            this.largeRadio = (LanguageFontRadioButton) findView(R.id.fontSizeRadioLarge);
            this.titleView = (LanguageFontTextView) findView(R.id.title_font);
            smallRadio.setLanguage(language);
            normalRadio.setLanguage(language);
            largeRadio.setLanguage(language);
            titleView.setLanguage(language);
        }
    }


    private int getSavedFontSizeId() {
        // Missing or unknown stored values fall back to normal (1).
        int id = preferences.getInt(key, 1);

        switch (id) {
            case 0:
                return R.id.fontSizeRadioSmall;
            case 1:
                return R.id.fontSizeRadioNormal;
            case 2:
                return R.id.fontSizeRadioLarge;
        }
        return R.id.fontSizeRadioNormal;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        FontSizeViewHolder view = (FontSizeViewHolder) holder;
        // The title text comes from the master feed state label, not from the settings response.
        view.titleView.setText(MasterFeedManager.getFeedState(view.getContext2()).getLabel());
        view.titleView.append(" ");

        view.smallRadio.setText(fontModel.getTextSizeSmall());
        view.smallRadio.append(" ");

        view.normalRadio.setText(fontModel.getTextSizeNormal());
        view.normalRadio.append(" ");

        view.largeRadio.setText(fontModel.getTextSizeLarge());
        view.largeRadio.append(" ");

        // The listener is detached around check() so binding does not rewrite the preference or
        // selectedLabel.
        view.radioGroup.setOnCheckedChangeListener(null);
        view.radioGroup.check(getSavedFontSizeId());
        view.radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        return new FontSizeViewHolder(viewType, context, parent,language);
    }

    public void trackFontChange(Context context) {
        if (!TextUtils.isEmpty(selectedLabel)) {
            AnalyticsTracker.trackEventWithCategory(context, "FontSizeChange", "FontSelect", selectedLabel);
            AnalyticsTracker.trackDmpEvent(context, "ua", "FontSize:" + selectedLabel);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Preset to normal, so an unrecognised id stores 1 and the label "Normal".
        selectedLabel = FontSizeLabels.labels[1];
        int sizeId = 1;
        if (checkedId == R.id.fontSizeRadioSmall) {
            sizeId = 0;
            selectedLabel = FontSizeLabels.labels[0];
        } else if (checkedId == R.id.fontSizeRadioNormal) {
            sizeId = 1;
            selectedLabel = FontSizeLabels.labels[1];
        } else if (checkedId == R.id.fontSizeRadioLarge) {
            sizeId = 2;
            selectedLabel = FontSizeLabels.labels[2];


        }
        preferences.edit().putInt(key, sizeId).apply();

    }
}
