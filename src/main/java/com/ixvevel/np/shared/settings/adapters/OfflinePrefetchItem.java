/*
 * Settings row for choosing which network types allow stories to be prefetched. It builds on
 * MultiSelectAdapter's selected-value set and a data-binding layout. create seeds the set from
 * SharedPreferences, and bindViewHolder fills the labels and checkboxes. One shared listener maps
 * each checkbox to a value: "wifi", "3g" and "2g" go into the set through setSelected, while the
 * 2G-session box toggles a flag kept in ThemeUtils. Any user change sets the changed flag, and
 * saveOfflineSetting, called afterwards, reports the resulting selection to analytics only when
 * that flag is set.
 */
package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.config.SettingsResponse;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.binding.PrefetchPreferenceBinding;
import com.ixvevel.np.shared.ui.widget.LanguageFontCheckBox;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;

import java.util.List;
import java.util.Set;

public class OfflinePrefetchItem extends MultiSelectAdapter {

	private final int language;
	private final SettingsResponse model;
	/**
	 * Only decides whether the separator is visible in bindViewHolder.
	 */
	private final boolean showIcon;
	/**
	 * Set by a change to any checkbox after binding, including the session box, and never reset,
	 * so switching a box on and back off still counts as a change.
	 */
	private boolean changed;

	public OfflinePrefetchItem(int language, SettingsResponse model, SharedPreferences prefs, String preferenceKey, Set<String> currentValue, boolean showIcon) {
		super(prefs, R.layout.item_preference_prefetch, preferenceKey, currentValue);
		this.language = language;
		this.showIcon = showIcon;
		this.model = model;
	}

	public static OfflinePrefetchItem create(int language, SettingsResponse model, SharedPreferences prefs, String preferenceKey, boolean showIcon) {
		// Preferences not yet written fall back to ThemeUtils.prefetchNetworks.
		Set<String> currentValue = prefs.getStringSet(preferenceKey, ThemeUtils.prefetchNetworks);
		return new OfflinePrefetchItem(language, model, prefs, preferenceKey, currentValue, showIcon);
	}

	@Override
	public void onBindItem(BaseViewHolder holder, int position) {
		super.onBindItem(holder, position);
		OfflinePrefetchViewHolder opvh = (OfflinePrefetchViewHolder) holder;
		PrefetchPreferenceBinding b = opvh.getPrefetchBinding();
		bindViewHolder(opvh, b);
	}

	@Override
	public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int id) {
		PrefetchPreferenceBinding b = PrefetchPreferenceBinding.inflate(LayoutInflater.from(context), parent, false);
		return new OfflinePrefetchViewHolder(b, language);
	}

	private static class OfflinePrefetchViewHolder extends MultiSelectViewHolder {
		protected OfflinePrefetchViewHolder(PrefetchPreferenceBinding binding, int language) {
			super(binding);
			// The rows look up their views in the inflated binding root, so they are assigned here
			// after super(binding) rather than at declaration.
			wifiCheckbox = new CheckBoxRowHolder(binding.getRoot(), R.id.parentWifi, R.id.checkboxWifi);
			threeGCheckbox = new CheckBoxRowHolder(binding.getRoot(), R.id.parent3g, R.id.checkbox3g);
			twoGCheckbox = new CheckBoxRowHolder(binding.getRoot(), R.id.parent2g, R.id.checkbox2g);
			twoGSessionCheckbox = new CheckBoxRowHolder(binding.getRoot(), R.id.parent2gSession, R.id.checkbox2gSession);
			applyLanguageToCheckbox(wifiCheckbox, language);
			applyLanguageToCheckbox(threeGCheckbox, language);
			applyLanguageToCheckbox(twoGCheckbox, language);
			applyLanguageToCheckbox(twoGSessionCheckbox, language);
			binding.titleDownload.setLanguage(language);
			binding.text2.setLanguage(language);
			binding.textWifi.setLanguage(language);
			binding.text3g.setLanguage(language);
			binding.always2g.setLanguage(language);
			binding.session2g.setLanguage(language);
		}

		private void applyLanguageToCheckbox(CheckBoxRowHolder holder, int language) {
			// Only a LanguageFontCheckBox takes a language; other checkbox types are left
			// unchanged.
			if (holder.getCheckBox() instanceof LanguageFontCheckBox) {
				((LanguageFontCheckBox) holder.getCheckBox()).setLanguage(language);
			}
		}

		public PrefetchPreferenceBinding getPrefetchBinding() {
			return (PrefetchPreferenceBinding) super.getBinding();
		}
		final CheckBoxRowHolder wifiCheckbox;
		final CheckBoxRowHolder threeGCheckbox;
		final CheckBoxRowHolder twoGCheckbox;
		final CheckBoxRowHolder twoGSessionCheckbox;
	}

	private void bindViewHolder(OfflinePrefetchViewHolder vh, PrefetchPreferenceBinding binding) {

		// The localized strings supply the subtitle, and the title when the notification prompt is
		// enabled.
		LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(binding.getRoot().getContext());
		if(showIcon){
			binding.seperatorSettings.setVisibility(View.VISIBLE);
		}else{
			binding.seperatorSettings.setVisibility(View.GONE);
		}

		// With the notification prompt disabled, the title comes from the settings model instead
		// of the localized strings.
		if (!AppUtils.isNotificationPromptEnabled(binding.getRoot().getContext())) {
			binding.titleDownload.setText(model.getPrefetchStory());
		} else {
			binding.titleDownload.setText(localizedStrings.getLanguageOfflineDownloadStories());
		}
		binding.text2.setText(localizedStrings.getLanguageOfflineDownloadStoriesSubText());
		// networkTypes must hold at least four entries, read in the order Wi-Fi, 3G, always-2G and
		// 2G-session; fewer would throw IndexOutOfBoundsException.
		List<String> networkTypes = model.getNetworkTypes();
		binding.textWifi.setText(networkTypes.get(0));
		binding.text3g.setText(networkTypes.get(1));
		binding.always2g.setText(networkTypes.get(2));
		binding.session2g.setText(networkTypes.get(3));

		// Listeners are detached before the checked states are restored, because setChecked fires
		// the listener, which would set changed and rewrite the selection during a plain rebind.
		vh.wifiCheckbox.checkBox.setOnCheckedChangeListener(null);
		vh.twoGCheckbox.checkBox.setOnCheckedChangeListener(null);
		vh.threeGCheckbox.checkBox.setOnCheckedChangeListener(null);
		vh.twoGSessionCheckbox.checkBox.setOnCheckedChangeListener(null);

		vh.wifiCheckbox.checkBox.setChecked(getSelectedValues().contains("wifi"));
		vh.twoGCheckbox.checkBox.setChecked(getSelectedValues().contains("2g"));
		vh.threeGCheckbox.checkBox.setChecked(getSelectedValues().contains("3g"));
		ThemeUtils themeUtils = ThemeUtils.getInstance(binding.getRoot().getContext());
		// The session box mirrors ThemeUtils.isPrefetchForced, not the selected set.
		vh.twoGSessionCheckbox.checkBox.setChecked(themeUtils.isPrefetchForced());

		// The lambda captures this holder so the handler can tell the four boxes apart by
		// reference identity.
		CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> onPrefetchCheckedChanged(vh, buttonView, isChecked);

		vh.wifiCheckbox.checkBox.setOnCheckedChangeListener(listener);
		vh.twoGCheckbox.checkBox.setOnCheckedChangeListener(listener);
		vh.threeGCheckbox.checkBox.setOnCheckedChangeListener(listener);
		vh.twoGSessionCheckbox.checkBox.setOnCheckedChangeListener(listener);
	}

	private void onPrefetchCheckedChanged( OfflinePrefetchViewHolder vh, CompoundButton buttonView, boolean isChecked) {
		changed = true;
		String mValue = null;

		// Reference comparison works because each holder owns its own CheckBox instances.
		if (vh.twoGCheckbox.checkBox == buttonView) {
			mValue = "2g";
		} else if (vh.threeGCheckbox.checkBox == buttonView) {
			mValue = "3g";
		}else if(vh.twoGSessionCheckbox.checkBox == buttonView){
			// The 2G session option is stored outside the selected network set
			ThemeUtils utils = ThemeUtils.getInstance(buttonView.getContext());
			utils.setPrefetchForced(isChecked);
			return;
		}else if (vh.wifiCheckbox.checkBox == buttonView) {
			mValue = "wifi";
		}
		setSelected(mValue, isChecked);
	}

	public void saveOfflineSetting(Context c) {
		if (!changed) return;
		Set<String> selectedValues = getSelectedValues();
		// For example, a selected set of {"wifi", "2g"} with forced prefetch off builds
		// allowedNetworks[0] + "," + allowedNetworks[2] + ",", and the substring call then cuts
		// the trailing comma.
		String data = "";
		if (selectedValues != null && selectedValues.size() > 0) {
			if (selectedValues.contains("wifi")) {
				data = data + ThemeUtils.allowedNetworks[0] + ",";
			}
			if  (selectedValues.contains("3g")) {
				data = data + ThemeUtils.allowedNetworks[1] + ",";
			}
			if  (selectedValues.contains("2g")) {
				data = data + ThemeUtils.allowedNetworks[2] + ",";
			}
			ThemeUtils utils = ThemeUtils.getInstance(c);
			// The forced-session entry is added only when the selected set is non-empty; an empty
			// or null set is reported as "Never" whatever this flag holds.
			if  (utils.isPrefetchForced()) {
				data = data + ThemeUtils.allowedNetworks[3] + ",";
			}
			data = data.substring(0, data.length() - 1);
		} else {
			data = "Never";
		}
		AnalyticsTracker.trackEventWithCategory(c, "OfflineDownloading", "OfflineDownloadSettingsPage", data);
	}
}
