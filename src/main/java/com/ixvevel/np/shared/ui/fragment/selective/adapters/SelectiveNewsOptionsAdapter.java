/*
 * Single-row adapter. Binding sets the font language of both titles, shows the arrow of
 * selectedOption and wires each title to select. select stores the new option, rebinds row 0 so
 * the arrows move, then tells the listener. Only the values 1 and 2 are ever set.
 */
package com.ixvevel.np.shared.ui.fragment.selective.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * The row that switches the selective news list between option 1 (the latest stories of all
 * chosen sections in one list) and option 2 (one group per section). The arrow of the chosen
 * option is shown.
 */
public class SelectiveNewsOptionsAdapter extends SingleItemAdapter {

    /** Gets the option picked on the row. */
    public interface OptionSelectListener {
        void onOptionSelected(int position);
    }

    private final PublicationId publication;
    private final OptionSelectListener listener;
    /**
     * Starts at 1, so the first bind shows the latest arrow, and a tap on the latest title does
     * nothing until option 2 has been chosen.
     */
    private int selectedOption = 1;

    public SelectiveNewsOptionsAdapter(PublicationId publication, OptionSelectListener listener) {
        super(R.layout.item_selective_news_options);
        this.publication = publication;
        this.listener = listener;
    }

    public int getSelectedOption() {
        return selectedOption;
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int spanSize) {
        return new ItemHolder(viewType, context, parent);
    }

    @Override
    protected void bindItem(ItemHolder holder, int position, Object item) {
        super.bindItem(holder, position, item);
        View root = holder.itemView;
        LanguageFontTextView latest = root.findViewById(R.id.latestTitle);
        LanguageFontTextView sections = root.findViewById(R.id.sectionsTitle);
        // Without a publication, both titles keep their default font language.
        if (publication != null) {
            latest.setLanguage(publication.languageId);
            sections.setLanguage(publication.languageId);
        }
        // INVISIBLE rather than GONE keeps the hidden arrow's space, so the titles do not shift
        // when the option changes.
        root.findViewById(R.id.latestDropArrow).setVisibility(selectedOption == 1 ? View.VISIBLE : View.INVISIBLE);
        root.findViewById(R.id.sectionsDropArrow).setVisibility(selectedOption == 1 ? View.INVISIBLE : View.VISIBLE);
        latest.setOnClickListener(v -> select(1));
        sections.setOnClickListener(v -> select(2));
    }

    private void select(int option) {
        // Tapping the option that is already chosen neither rebinds the row nor calls the
        // listener.
        if (option == selectedOption) {
            return;
        }
        selectedOption = option;
        // Position 0 is the adapter's only row; it is rebound before the listener hears of the
        // change.
        notifyItemChanged(0);
        if (listener != null) {
            listener.onOptionSelected(option);
        }
    }
}
