/*
 * Settings row with three radio options for video autoplay, stored as an int under preferenceKey
 * in the preferences returned by PrefsHelper: 0 for never, 1 for Wi-Fi only, 2 for Wi-Fi and
 * mobile data. Binding fills the texts from the settings model and checks the stored option. A
 * user change writes the new int at once and records a readable label in selectedOption.
 * saveAutoplaySetting sends that label as two analytics events, and does nothing when the user
 * made no change.
 */
package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ixvevel.np.data.model.config.SettingsResponse;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.binding.VideoPreferenceBinding;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.utils.AnalyticsTracker;

import java.util.List;

public class VideoAutoplayItem extends SingleItemAdapter implements RadioGroup.OnCheckedChangeListener {

	private final SettingsResponse model;
	private final String preferenceKey;
	private final int language;

	/**
	 * Null until the user picks an option, which keeps saveAutoplaySetting silent otherwise.
	 */
	private String selectedOption;

	public VideoAutoplayItem(int language, SettingsResponse model, String preferenceKey) {
		super(R.layout.item_preference_video);
		this.model = model;
		this.preferenceKey = preferenceKey;
		this.language = language;
	}

	@Override
	public void onBindItem(BaseViewHolder holder, int position) {
		super.onBindItem(holder, position);
		VideoAutoplayViewHolder vh = (VideoAutoplayViewHolder) holder;
		bindViewHolder(vh.getVideoBinding());
	}

	@Override
	public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int id) {
		return new VideoAutoplayViewHolder(VideoPreferenceBinding.inflate(LayoutInflater.from(context), parent, false), language);
	}

	private static class VideoAutoplayViewHolder extends SingleTypeAdapter.ItemHolder {


		protected VideoAutoplayViewHolder(VideoPreferenceBinding binding, int language) {
			super(binding);
			binding.fontSizeRadioSmall.setLanguage(language);
			binding.fontSizeRadioNormal.setLanguage(language);
			binding.fontSizeRadioLarge.setLanguage(language);
			binding.titleFont.setLanguage(language);
			binding.text2.setLanguage(language);
		}

		public VideoPreferenceBinding getVideoBinding() {
			return (VideoPreferenceBinding) super.getBinding();
		}
	}

	private void bindViewHolder(VideoPreferenceBinding binding) {

		// autoplayList needs at least three entries, one per radio, in the order never, Wi-Fi, and
		// Wi-Fi and mobile data.
		List<String> autoplayList = model.getAutoplayList();
		binding.titleFont.setText(model.getAutoplay());
		binding.text2.setText(model.getAutoplaySubText());
		binding.fontSizeRadioSmall.setText(autoplayList.get(0));
		binding.fontSizeRadioNormal.setText(autoplayList.get(1));
		binding.fontSizeRadioLarge.setText(autoplayList.get(2));
		// RadioGroup.check would call onCheckedChanged, so the listener is detached to keep a
		// rebind from writing the preference and setting selectedOption.
		binding.fontSizeRadioGroup.setOnCheckedChangeListener(null);
		binding.fontSizeRadioGroup.check(getSavedVideoOption(binding.fontSizeRadioGroup.getContext()));
		binding.fontSizeRadioGroup.setOnCheckedChangeListener(this);
	}

	private int getSavedVideoOption(Context c) {
		// A missing key reads as 1, and any value other than 0 or 2 also maps to the Wi-Fi radio
		// through the default branch.
		int value = PrefsHelper.getPreferences(c).getInt(preferenceKey, 1);
		switch (value) {
			default:
			case 1:
				return R.id.fontSizeRadioNormal;  //Default WIFI Only
			case 0:
				return R.id.fontSizeRadioSmall; //Never
			case 2:
				return R.id.fontSizeRadioLarge; //Always
		}
	}

	public void saveAutoplaySetting(Context c) {
		if (TextUtils.isEmpty(selectedOption)) return;
		AnalyticsTracker.trackEventWithCategory(c, "VideoAutoplayChange", "VideoAutoPlaySelect", selectedOption);
		// The second event carries the same label with a "VideoAutoplay:" prefix, for example
		// "VideoAutoplay:Never".
		AnalyticsTracker.trackDmpEvent(c, "ua", "VideoAutoplay:" + selectedOption);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id that matches none of the three buttons keeps these initial values, 1 and "WIFI".
		int value = 1;
		selectedOption = "WIFI";
		if (checkedId == R.id.fontSizeRadioSmall) {
			value = 0;
			selectedOption = "Never";
		} else if (checkedId == R.id.fontSizeRadioNormal) {
			value = 1;
			selectedOption = "WIFI";
		} else if (checkedId == R.id.fontSizeRadioLarge) {
			value = 2;
			selectedOption = "WIFI & Mobile Data";
		}
		PrefsHelper.getPreferences(group.getContext()).edit().putInt(preferenceKey, value).apply();
	}
}
