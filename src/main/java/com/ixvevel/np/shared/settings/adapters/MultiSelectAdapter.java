/*
 * Base for settings rows that let the user tick several string codes, kept as a string set in
 * SharedPreferences under the given key. Subclasses call setSelected as boxes change. Each call
 * updates the in-memory set and writes the whole set back. The nested CheckBoxRowHolder makes a
 * tap anywhere on a row act as a tap on its check box.
 */
package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;

import java.util.HashSet;
import java.util.Set;

abstract class MultiSelectAdapter extends SingleItemAdapter {

    private final SharedPreferences preferences;
    private final String key;
    private final Set<String> selectedValues;

    public MultiSelectAdapter(SharedPreferences preferences, @LayoutRes int layoutId, String key, Set<String> selectedValues) {
        super(layoutId);
        this.preferences = preferences;
        this.key = key;
        // The caller's set is copied, so later changes here do not alter it.
        this.selectedValues = new HashSet<>();
        this.selectedValues.addAll(selectedValues);
    }

    abstract static class MultiSelectViewHolder extends ItemHolder {

        protected MultiSelectViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
        }

        protected MultiSelectViewHolder(androidx.viewbinding.ViewBinding binding) {
            super(binding);
        }

        static class CheckBoxRowHolder implements View.OnClickListener {
            final View rowView;
            final CheckBox checkBox;

            CheckBoxRowHolder(View v, @IdRes int rowId, @IdRes int checkBoxId) {
                this.rowView = v.findViewById(rowId);
                this.checkBox = (CheckBox) this.rowView.findViewById(checkBoxId);
                this.rowView.setOnClickListener(this);
            }

            public CheckBox getCheckBox() {
                return checkBox;
            }

            @Override
            public void onClick(View v) {
                // performClick toggles the box and runs its own click listener, the same as
                // tapping the box directly.
                this.checkBox.performClick();
            }
        }
    }

    void setSelected(String code, boolean selected) {
        if (selected) {
            this.selectedValues.add(code);
        } else {
            this.selectedValues.remove(code);
        }
        // Adding a code that is already present, or removing one that is absent, still rewrites
        // the whole set.
        preferences.edit().putStringSet(key, selectedValues).apply();
    }

    /**
     * Returns the live internal set, not a copy.
     */
    public Set<String> getSelectedValues() {
        return selectedValues;
    }


}
