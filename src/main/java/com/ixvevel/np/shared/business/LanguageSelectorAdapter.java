/*
 * Shows languages as selectable labels, highlights the one whose English name matches
 * selectedLanguage, and reports taps to a LanguageSelectListener. bindItem styles each row and
 * records the highlighted row's index in selectedPosition. onClick moves the selection, refreshes
 * the old and new rows so they are bound again with the new styling, logs an analytics event and
 * then calls the listener. Each row's position is stored as the title view's tag so that one
 * shared click handler can find the tapped item. setListener must be called before any tap, since
 * onClick calls the listener directly.
 */
package com.ixvevel.np.shared.business;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.data.model.gaana.GaanaLanguage;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;

public class LanguageSelectorAdapter<T extends GaanaLanguage> extends ListAdapter implements View.OnClickListener {

    private LanguageSelectListener listener;
    /**
     * Compared case-insensitively with each language's English name; updated by onClick when the
     * user taps a new row.
     */
    private String selectedLanguage;
    /**
     * -1 means no row is known to be selected; it becomes an index either when the matching row is
     * bound or when a row is tapped.
     */
    private int selectedPosition = -1;

    public LanguageSelectorAdapter(int layoutResId) {
        super(layoutResId);
    }

    private void trackEvent(Context context, String category, String action, String label) {
        // A null context skips tracking instead of failing.
        if (context == null) return;
        AnalyticsTracker.trackEventWithCategory(context, category, action, label);
    }

    public void setSelectedLanguage(String selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    public void setListener(LanguageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindItem(ItemHolder item, int pos, Object itemObj) {
        super.bindItem(item, pos, (T) itemObj);
        LanguageViewHolder holder = ((LanguageViewHolder) item);
        GaanaLanguage language = (GaanaLanguage) itemObj;

        holder.titleView.setText(language.getName());
        // Read back in onClick as the item index, so it must stay in step with the list position.
        holder.titleView.setTag(pos);

        // If either name is empty, this bind applies no background or text color to the row.
        if ((!TextUtils.isEmpty(selectedLanguage)) && (!TextUtils.isEmpty(language.getNameEng()))) {
            if (selectedLanguage.equalsIgnoreCase(language.getNameEng())) {
                holder.titleView.setBackgroundResource(R.drawable.oval_filled_bg);
                holder.titleView.setTextColor(Color.WHITE);
                // The selection is learned during binding, so selectedPosition stays -1 until the
                // matching row has been bound at least once.
                selectedPosition = pos;
            } else {
                holder.titleView.setBackgroundResource(R.drawable.oval_border_bg);
                holder.titleView.setTextColor(Color.RED);
            }
        }

        holder.titleView.setOnClickListener(this);
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        return new LanguageViewHolder(layoutId, context, parent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gaanaTitle) {
            int position = (int) v.getTag();
            int oldPosition = selectedPosition;
            // Tapping the row that is already selected does nothing: no refresh, no event and no
            // callback.
            if (position == selectedPosition) return;
            selectedPosition = position;
            GaanaLanguage language = (GaanaLanguage) getItems().get(position);
            selectedLanguage = language.getNameEng();

            // oldPosition is -1 when nothing was selected before, so only the new row is
            // refreshed.
            if (oldPosition >= 0) notifyItemChanged(oldPosition);
            notifyItemChanged(selectedPosition);
            trackEvent(v.getContext(), "Music-lang", "Tap", selectedLanguage);
            listener.onLanguageSelected(selectedLanguage);
        }
    }

    public static class LanguageViewHolder extends ItemHolder {
        private final LanguageFontTextView titleView;

        public LanguageViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            titleView = (LanguageFontTextView) findView(R.id.gaanaTitle);
        }
    }

    public interface LanguageSelectListener {
        void onLanguageSelected(String lang);
    }
}
