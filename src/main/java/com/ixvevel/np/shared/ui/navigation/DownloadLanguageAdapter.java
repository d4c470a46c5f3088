/*
 * Holds at most one row: the count is 0 until setUser gives a translation, and 1 after that.
 * setUser compares the old and new state to send an insert, a change or a removal. Binding shows
 * the translation's offline-download text and forwards action taps to the listener.
 */
package com.ixvevel.np.shared.ui.navigation;

import android.content.Context;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * The drawer row that offers the edition's stories for offline reading, in the texts of the
 * edition's translation; shown once the translation is known.
 */
public class DownloadLanguageAdapter extends SingleTypeAdapter<LocalizedStrings> {

    public interface DownloadActionListener {
        void onActionClicked();
    }

    private final PublicationId languageInfo;
    private final DownloadActionListener listener;
    private LocalizedStrings translation;

    public DownloadLanguageAdapter(Context context, int layoutId, PublicationId languageInfo,
                                   DownloadActionListener listener) {
        super(layoutId);
        this.languageInfo = languageInfo;
        this.listener = listener;
    }

    public void setUser(LocalizedStrings translation) {
        // Read before the field is overwritten, so the old and new state can be compared.
        boolean shown = this.translation != null;
        this.translation = translation;
        // The group this row sits in passes on range changes only.
        if (shown && translation != null) {
            // A row was shown and still is, so it is only rebound.
            notifyItemChanged(0);
        } else if (translation != null) {
            // Going from no translation to one makes the row appear.
            notifyItemRangeInserted(0, 1);
        } else if (shown) {
            // Going from a translation to none removes the row; null followed by null sends
            // nothing.
            notifyItemRangeRemoved(0, 1);
        }
    }

    @Override
    protected int computeItemCount() {
        return translation == null ? 0 : 1;
    }

    @Override
    public LocalizedStrings getItem(int position) {
        // Ignores the position, since the only row always shows the current translation.
        return translation;
    }

    @Override
    protected void bindItem(SingleTypeAdapter.ItemHolder holder, int position, LocalizedStrings item) {
        super.bindItem(holder, position, item);
        LanguageFontTextView title = holder.findView(R.id.title);
        LanguageFontTextView action = holder.findView(R.id.tv_action);
        title.setLanguage(languageInfo.languageId);
        title.setText(item.getLanguageOfflineDownloadStories());
        action.setOnClickListener(v -> listener.onActionClicked());
    }

    @Override
    protected int computeSpanSize(int position, int spanCount) {
        // The row spans the full grid width.
        return spanCount;
    }
}
