package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ixvevel.np.data.model.config.SettingsResponse;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontRadioButton;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;

/**
 * Theme choice row; despite the font size names, value 0 is the White theme and 1 is Black.
 */
public class FontSizeItem extends SingleItemAdapter implements RadioGroup.OnCheckedChangeListener {

	private final SharedPreferences preferences;
	private final String preferenceKey;
	private final int language;
	private final SettingsResponse model;

	private String selectedTheme;

	public FontSizeItem(int language, SettingsResponse model, SharedPreferences prefs, int layout, String preferenceKey) {
		super(layout);
		this.preferences = prefs;
		this.preferenceKey = preferenceKey;
		this.language = language;
		this.model = model;
	}

	private int getCheckedFontSizeId() {
		// Any stored value other than 1, including none, selects the first radio button.
		int value = preferences.getInt(preferenceKey, 0);
		switch (value) {
			default:
			case 0:
				return R.id.fontSizeRadioSmall;
			case 1:
				return R.id.fontSizeRadioNormal;
		}
	}

	@Override
	public void onBindItem(BaseViewHolder holder, int position) {
		super.onBindItem(holder, position);
		FontSizeViewHolder vh = (FontSizeViewHolder) holder;
		vh.titleText.setText(model.getTheme());
		vh.smallRadio.setText(model.getThemeWhite());
		vh.normalRadio.setText(model.getThemeBlack());
		// Detaching the listener keeps check() from writing the preference and setting
		// selectedTheme during bind.
		vh.fontSizeGroup.setOnCheckedChangeListener(null);
		vh.fontSizeGroup.check(getCheckedFontSizeId());
		vh.fontSizeGroup.setOnCheckedChangeListener(this);
	}

	private static class FontSizeViewHolder extends SingleTypeAdapter.ItemHolder {
		private final RadioGroup fontSizeGroup = findView(R.id.fontSizeRadioGroup);
		private final LanguageFontRadioButton smallRadio = findView(R.id.fontSizeRadioSmall);
		private final LanguageFontRadioButton normalRadio = findView(R.id.fontSizeRadioNormal);
		private final LanguageFontTextView titleText = findView(R.id.title_font);

		protected FontSizeViewHolder(int layoutId, Context context, ViewGroup parent, int language) {
			super(layoutId, context, parent);
			smallRadio.setLanguage(language);
			normalRadio.setLanguage(language);
			titleText.setLanguage(language);
		}
	}

	@Override
	public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int id) {
		return new FontSizeViewHolder(viewType, context, parent, language);
	}

	public void saveThemeSetting(Context c) {
		// Sends nothing unless the user picked a radio button after the item was created.
		if (!TextUtils.isEmpty(selectedTheme)) {
			AnalyticsTracker.trackEvent(c, "Theme", "Themeselect", selectedTheme);
		}
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every id other than the Normal button is saved as 0 and reported as "White".
		int value = 0;  //White
		selectedTheme = "White";
		if (checkedId == R.id.fontSizeRadioNormal) {
			value = 1;
			selectedTheme = "Black";
		}
		preferences.edit().putInt(preferenceKey, value).apply();
	}
}
