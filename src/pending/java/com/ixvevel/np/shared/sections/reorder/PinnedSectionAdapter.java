package com.ixvevel.np.shared.sections.reorder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.prefs.PrefsHelper;
import com.ixvevel.np.shared.ui.widget.LanguageFontRadioButton;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AppUtils;

import java.util.List;

/**
 * Shows the fixed home sections above the reorderable list, either with a pin icon or, while a
 * drag is running, with a position counter.
 */
public class PinnedSectionAdapter extends ListAdapter<SectionItem> {

	private final PinnedSectionListener listener;
	private boolean counterMode;
	private String defaultSection;
	private String defaultSectionLabel;
	private final int language;

	PinnedSectionAdapter(int layoutId, PinnedSectionListener listener, PublicationId publicationConfig) {
		super(layoutId);
		this.listener = listener;
		this.language = publicationConfig.languageId;
	}

	private void bindItem(Context context, PinnedSectionViewHolder viewHolder, SectionItem item) {
		viewHolder.titleView.setTextColor(item.getSectionColor(AppUtils.getNavItemTextColor(context)));
		viewHolder.titleView.setText(item.getName());
		bindDefaultLabel(context, viewHolder);
		if (counterMode) {
			viewHolder.pinImage.setVisibility(View.GONE);
			viewHolder.counterView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.pinImage.setVisibility(View.VISIBLE);
			viewHolder.counterView.setVisibility(View.GONE);
		}
		// Counters are 1-based: section position 0 appears as "1".
		int pos = listener.getSectionPosition(viewHolder.getAdapterPosition()) + 1;
		viewHolder.counterView.setText(String.valueOf(pos));
		bindDefaultButton(context, viewHolder, item);
	}

	private void bindDefaultButton(Context context, PinnedSectionViewHolder viewHolder, SectionItem item) {
		if (!item.isCanMakeDefault()) {
			viewHolder.makeDefaultView.setVisibility(View.GONE);
			viewHolder.defaultRadio.setVisibility(View.GONE);
		} else {
			boolean isDefault = isDefaultSection(context, item);
			// The listener is removed before setChecked, so rebinding a recycled row does not fire
			// onDefaultSelected.
			viewHolder.defaultRadio.setOnCheckedChangeListener(null);
			if (isDefault) {
				viewHolder.makeDefaultView.setVisibility(View.VISIBLE);
				viewHolder.defaultRadio.setVisibility(View.VISIBLE);
				// The current default cannot be clicked to uncheck itself; only another section's
				// radio can change it.
				viewHolder.defaultRadio.setClickable(false);
				viewHolder.defaultRadio.setChecked(true);
			} else {
				viewHolder.makeDefaultView.setVisibility(View.GONE);
				viewHolder.defaultRadio.setVisibility(View.VISIBLE);
				viewHolder.defaultRadio.setClickable(true);
				viewHolder.defaultRadio.setChecked(false);
			}
			viewHolder.defaultRadio.setOnCheckedChangeListener((buttonView, isChecked) -> PinnedSectionAdapter.this.onDefaultChecked(item, buttonView, isChecked));
		}
	}

	private boolean isDefaultSection(Context context, SectionItem item) {
		loadDefaultSectionId(context);
		// When no default has been saved, a section that loads subsections counts as the default.
		if (TextUtils.isEmpty(defaultSection)) {
			return item.isLoadSubSectionEnabled();
		}
		return defaultSection.equalsIgnoreCase(item.getUid());
	}

	private void onDefaultChecked(SectionItem item, CompoundButton buttonView, boolean isChecked) {
		if (listener != null) {
			listener.onDefaultSelected(item);
		}
	}

	private void loadDefaultSectionId(Context context) {
		// The id is cached after the first read; replaceAll clears it so a changed preference is
		// read again.
		if (TextUtils.isEmpty(defaultSection)) {
			defaultSection = PrefsHelper.getString(context, "keyDefaultHomeSection");
		}
	}

	private void bindDefaultLabel(Context context, PinnedSectionViewHolder viewHolder) {
		// The label is read once from the feed state and reused for every row.
		if (TextUtils.isEmpty(defaultSectionLabel)) {
			defaultSectionLabel = MasterFeedManager.getFeedState(context).getDefaultLabel();
		}
		StringBuilder builder = new StringBuilder();
		builder.append("(").append(defaultSectionLabel).append(")");
		viewHolder.makeDefaultView.setText(builder);
	}

	@Override
	public void bindItem(SingleTypeAdapter.ItemHolder viewHolder, int userSelectedPosition, SectionItem item) {
		super.bindItem(viewHolder, userSelectedPosition, item);
		PinnedSectionViewHolder holder = (PinnedSectionViewHolder) viewHolder;
		bindItem(holder.getHolderContext(), holder, item);
	}

	void setCounterMode(boolean counterMode) {
		this.counterMode = counterMode;
	}

	@Override
	public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
		return new PinnedSectionViewHolder(layoutId, context, parent, language);
	}

	@Override
	public void replaceAll(List<? extends SectionItem> data) {
		// Cleared so the next bind reloads the saved default, for example after a new default is
		// chosen.
		defaultSection = null;
		super.replaceAll(data);
	}

	private static class PinnedSectionViewHolder extends SingleTypeAdapter.ItemHolder {
		private final View pinImage;
		private final LanguageFontTextView counterView;
		private final LanguageFontTextView titleView;
		private final LanguageFontTextView makeDefaultView;
		private final LanguageFontRadioButton defaultRadio;

		PinnedSectionViewHolder(int layoutId, Context context, ViewGroup parent, int language) {
			super(layoutId, context, parent);
			pinImage = findView(R.id.pin_image);
			counterView = (LanguageFontTextView) findView(R.id.counter_value);
			titleView = (LanguageFontTextView) findView(R.id.title);
			makeDefaultView = (LanguageFontTextView) findView(R.id.tv_make_default);
			defaultRadio = (LanguageFontRadioButton) findView(R.id.defaultButton);
			titleView.setLanguage(language);
			makeDefaultView.setLanguage(language);
		}
	}

	/**
	 * Implemented by the host: pinPos is the position in the combined adapter, and the result is
	 * the index within this section.
	 */
	public interface PinnedSectionListener {
		int getSectionPosition(int pinPos);

		void onDefaultSelected(SectionItem item);
	}
}
