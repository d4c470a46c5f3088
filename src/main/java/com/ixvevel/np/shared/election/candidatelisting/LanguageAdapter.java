/*
 * Shows a list of strings as single-choice rows, each with a label and a radio button, and keeps
 * one selected value across rebinds. The selection starts from the constructor argument, or from
 * the first item when that argument is empty. A tap on a row or its radio button stores the new
 * value, reports it to the listener and rebinds every row so that only matching rows are checked.
 */
package com.ixvevel.np.shared.election.candidatelisting;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.shared.binding.ElectionDialogItemBinding;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private final List<String> items;
    private final OnLanguageSelectedListener listener;
    private String selectedItem;

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(String selectedItem);
    }

    public LanguageAdapter(List<String> items, String selectedItem, OnLanguageSelectedListener listener) {
        this.items = items;
        this.listener = listener;
        this.selectedItem = selectedItem;
        // An empty or null initial selection falls back to the first item; with an empty list it
        // stays as given and no row is ever checked.
        if (TextUtils.isEmpty(selectedItem) && items.size() > 0) {
            this.selectedItem = items.get(0);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder languageViewHolder, int position) {
        languageViewHolder.binding.txtItem.setText(items.get(position));
        // Matching is by string equality, so if the list holds the same string twice, both rows
        // show as checked.
        languageViewHolder.binding.diagRadio.setChecked(items.get(position).equals(selectedItem));
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ElectionDialogItemBinding itemBinding = ElectionDialogItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new LanguageViewHolder(itemBinding);
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ElectionDialogItemBinding binding;

        public LanguageViewHolder(ElectionDialogItemBinding v) {
            super(v.getRoot());
            binding = v;
            binding.diagRadio.setOnClickListener(this);
            binding.optionLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // The holder can have no adapter position while a layout change is pending, and a tap
            // at that moment is ignored.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            LanguageAdapter.this.selectedItem = items.get(pos);
            listener.onLanguageSelected(LanguageAdapter.this.selectedItem);
            // Rebinding all rows is what unchecks the previously selected row; changing only the
            // field would leave its radio button set.
            notifyDataSetChanged();
        }
    }
}
