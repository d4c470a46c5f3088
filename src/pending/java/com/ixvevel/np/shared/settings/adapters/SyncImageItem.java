package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixvevel.np.data.model.config.SettingsResponse;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.ui.widget.LanguageFontCheckBox;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;

import java.util.List;
import java.util.Set;

/**
 * Multi-select row for the image sync networks; "wifi", "3g" and "2g" live in the selected set and
 * the 2G session flag lives in ThemeUtils.
 */
public class SyncImageItem extends MultiSelectAdapter {

	private final SettingsResponse model;
	private boolean changed;
	private final int language;

	public SyncImageItem(int language, SettingsResponse model, SharedPreferences prefs, int layoutId, String preferenceKey, Set<String> currentValue) {
		super(prefs, layoutId, preferenceKey, currentValue);
		this.language = language;
		this.model = model;
	}

	public static SyncImageItem create(int language, SettingsResponse model, SharedPreferences prefs, String preferenceKey) {
		// Preferences not yet written fall back to ThemeUtils.DEFAULT_SYNC_IMAGE_NETWORKS.
		Set<String> currentValue = prefs.getStringSet(preferenceKey, ThemeUtils.DEFAULT_SYNC_IMAGE_NETWORKS);
		return new SyncImageItem(language, model, prefs, R.layout.item_preference_sync_image, preferenceKey, currentValue);
	}

	@Override
	public void onBindItem(BaseViewHolder holder, int position) {
		super.onBindItem(holder, position);
		SyncImageViewHolder vh = (SyncImageViewHolder) holder;
		// The model must supply at least four network labels, in the order wifi, 3G, 2G, 2G
		// session; fewer throws.
		List<String> networkTypes = model.getNetworkTypes();
		vh.titleText.setText(model.getSettingsImages() + "  ");
		vh.subtitleText.setText(model.getFeedback() + "  ");
		vh.wifiLabel.setText(networkTypes.get(0) + " ");
		vh.threeGLabel.setText(networkTypes.get(1) + " ");
		vh.always2gLabel.setText(networkTypes.get(2)+ " ");
		vh.session2gLabel.setText(networkTypes.get(3)+ " ");

		// Listeners are removed before setChecked so restoring state on a recycled row does not
		// count as a user change.
		vh.wifiCheckbox.checkBox.setOnCheckedChangeListener(null);
		vh.twoGCheckbox.checkBox.setOnCheckedChangeListener(null);
		vh.threeGCheckbox.checkBox.setOnCheckedChangeListener(null);
		vh.twoGSessionCheckbox.checkBox.setOnCheckedChangeListener(null);

		vh.wifiCheckbox.checkBox.setChecked(getSelectedValues().contains("wifi"));
		vh.twoGCheckbox.checkBox.setChecked(getSelectedValues().contains("2g"));
		vh.threeGCheckbox.checkBox.setChecked(getSelectedValues().contains("3g"));
		ThemeUtils themeUtils = ThemeUtils.getInstance(holder.getContext());
		vh.twoGSessionCheckbox.checkBox.setChecked(themeUtils.isSyncImageSessionEnabled());

		CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> onSyncCheckedChanged(vh, buttonView, isChecked);

		vh.wifiCheckbox.checkBox.setOnCheckedChangeListener(listener);
		vh.twoGCheckbox.checkBox.setOnCheckedChangeListener(listener);
		vh.threeGCheckbox.checkBox.setOnCheckedChangeListener(listener);
		vh.twoGSessionCheckbox.checkBox.setOnCheckedChangeListener(listener);
	}

	@Override
	public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int id) {
		return new SyncImageViewHolder(viewType, context, parent, language);
	}

	private void onSyncCheckedChanged( SyncImageViewHolder vh, CompoundButton buttonView, boolean isChecked) {
		// Set on any toggle, even one that is later undone, so saveSyncSetting reports once a
		// change has happened.
		changed = true;
		String mValue = null;

		if (vh.twoGCheckbox.checkBox == buttonView) {
			mValue = "2g";
		} else if (vh.threeGCheckbox.checkBox == buttonView) {
			mValue = "3g";
		} else if(vh.twoGSessionCheckbox.checkBox == buttonView){
			// The 2G session option is stored outside the selected network set
			ThemeUtils utils = ThemeUtils.getInstance(buttonView.getContext());
			utils.setSyncImageSessionEnabled(isChecked);
			return;
		}else if (vh.wifiCheckbox.checkBox == buttonView) {
			mValue = "wifi";
		}
		// A mValue of null reaches setSelected only if buttonView matches none of the four
		// checkboxes.
		setSelected(mValue, isChecked);

	}

	/**
	 * Sends the selection to analytics, only when a checkbox was toggled since this item was
	 * created.
	 */
	public void saveSyncSetting(Context c) {
		if (!changed) return;
		Set<String> selectedValues = getSelectedValues();
		String data = "";
		// With no network selected the session flag is not checked and "Never" is sent.
		if (selectedValues != null && selectedValues.size() > 0) {
			if (selectedValues.contains("wifi")) {
				data = data + ThemeUtils.NETWORK_LABELS[0] + ",";
			}
			if  (selectedValues.contains("3g")) {
				data = data + ThemeUtils.NETWORK_LABELS[1] + ",";
			}
			if  (selectedValues.contains("2g")) {
				data = data + ThemeUtils.NETWORK_LABELS[2] + ",";
			}
			ThemeUtils utils = ThemeUtils.getInstance(c);
			if  (utils.isSyncImageSessionEnabled()) {
				data = data + ThemeUtils.NETWORK_LABELS[3] + ",";
			}
			// Drops the trailing comma; at least one label is present here because the set is
			// non-empty and every match appends one.
			data = data.substring(0, data.length() - 1);
		} else {
			data = "Never";
		}
		AnalyticsTracker.trackEvent(c, "Syncimages", "Syncselect", data);
	}

	private static class SyncImageViewHolder extends MultiSelectViewHolder {
		final CheckBoxRowHolder wifiCheckbox = new CheckBoxRowHolder(getView(), R.id.parentWifi, R.id.checkboxWifi);
		final CheckBoxRowHolder threeGCheckbox = new CheckBoxRowHolder(getView(), R.id.parent3g, R.id.checkbox3g);
		final CheckBoxRowHolder twoGCheckbox = new CheckBoxRowHolder(getView(), R.id.parent2g, R.id.checkbox2g);
		final CheckBoxRowHolder twoGSessionCheckbox = new CheckBoxRowHolder(getView(), R.id.parent2gSession, R.id.checkbox2gSession);
		final LanguageFontTextView titleText = findView(R.id.title_download);
		final LanguageFontTextView subtitleText = findView(R.id.text2);
		final LanguageFontTextView wifiLabel = findView(R.id.text_wifi);
		final LanguageFontTextView threeGLabel = findView(R.id.text_3g);
		final LanguageFontTextView always2gLabel = findView(R.id.always_2g);
		final LanguageFontTextView session2gLabel = findView(R.id.session_2g);

		protected SyncImageViewHolder(int layoutId, Context context, ViewGroup parent, int language) {
			super(layoutId, context, parent);

			applyLanguageToCheckbox(wifiCheckbox, language);
			applyLanguageToCheckbox(threeGCheckbox, language);
			applyLanguageToCheckbox(twoGCheckbox, language);
			applyLanguageToCheckbox(twoGSessionCheckbox, language);
			titleText.setLanguage(language);
			subtitleText.setLanguage(language);
			wifiLabel.setLanguage(language);
			threeGLabel.setLanguage(language);
			always2gLabel.setLanguage(language);
			session2gLabel.setLanguage(language);
		}

		/**
		 * Checkboxes that are not LanguageFontCheckBox keep their default font.
		 */
		private void applyLanguageToCheckbox(CheckBoxRowHolder holder, int language) {
			if (holder.getCheckBox() instanceof LanguageFontCheckBox) {
				((LanguageFontCheckBox) holder.getCheckBox()).setLanguage(language);
			}
		}
	}
}
