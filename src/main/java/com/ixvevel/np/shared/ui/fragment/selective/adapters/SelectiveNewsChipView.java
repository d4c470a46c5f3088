/*
 * Builds one CheckBox per entry of the model's item map, checked when its id is in the chosen set.
 * Every toggle edits the shared selected set, saves a copy under KEY_SELECTED and passes another
 * copy to the listener. The Companion reads that saved set back, narrowed to the model's sections.
 * Calling setup again discards all chips and the previous selection.
 */
package com.ixvevel.np.shared.ui.fragment.selective.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.selective.SectionChipModel;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.PrefsHelper;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The row of section chips of the selective news screen. Each chip toggles one section; the chosen
 * section ids are kept in the preferences and handed to the listener after every change.
 */
public class SelectiveNewsChipView extends LinearLayout {

    /**
     * The chip listener writes the selection under this key and the Companion reads it back, so
     * both must use the same key.
     */
    private static final String KEY_SELECTED = "key_selective_news_sections";

    public static final Companion Companion = new Companion();

    /** Gets the section ids chosen after a chip changed. */
    public interface OnChipsSelectedListener {
        void onChipsSelected(Set<String> selected);
    }

    public static final class Companion {
        private Companion() {
        }

        /** The stored selection, limited to the sections the model has. */
        public Set<String> getSelectedIds(Context context, SectionChipModel data) {
            // Returns null, not an empty set, for a null context, and also when nothing has been
            // stored yet.
            if (context == null) {
                return null;
            }
            Set<String> stored = PrefsHelper.getPrefs(context).getStringSet(KEY_SELECTED, null);
            // With no model the stored set comes back unfiltered; otherwise filterKeys gets a
            // fresh copy rather than the set the preferences returned.
            return data == null || stored == null ? stored : data.filterKeys(new HashSet<>(stored));
        }
    }

    /**
     * The live selection that every chip listener edits; it may hold ids that have no chip,
     * because the chosen set is copied in whole.
     */
    private final Set<String> selected = new LinkedHashSet<>();

    public SelectiveNewsChipView(Context context) {
        this(context, null);
    }

    public SelectiveNewsChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setup(SectionChipModel data, Set<String> chosen, PublicationId publication, OnChipsSelectedListener listener) {
        removeAllViews();
        selected.clear();
        if (chosen != null) {
            selected.addAll(chosen);
        }
        // With no model the chosen ids are still held, but no chips exist, so nothing is ever
        // saved or reported.
        if (data == null) {
            return;
        }
        for (Map.Entry<String, SectionItem> entry : data.getItemMap().entrySet()) {
            final String id = entry.getKey();
            CheckBox chip = new CheckBox(getContext());
            chip.setText(entry.getValue().getName());
            // The chip is checked before its change listener is attached, so restoring the initial
            // state neither saves nor reports anything.
            chip.setChecked(selected.contains(id));
            chip.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    selected.add(id);
                } else {
                    selected.remove(id);
                }
                SharedPreferences prefs = PrefsHelper.getPrefs(getContext());
                // Saves a copy, so later edits to selected never touch the saved set; apply writes
                // in the background.
                prefs.edit().putStringSet(KEY_SELECTED, new HashSet<>(selected)).apply();
                if (listener != null) {
                    listener.onChipsSelected(new HashSet<>(selected));
                }
            });
            addView(chip);
        }
    }
}
