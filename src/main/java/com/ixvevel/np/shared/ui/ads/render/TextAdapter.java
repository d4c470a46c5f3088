/*
 * Shows a single text row only while its text is non-empty; setText stores the text and recounts,
 * so the row appears or disappears.
 */
package com.ixvevel.np.shared.ui.ads.render;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;

public class TextAdapter extends SingleItemAdapter {
    private String text;

    public TextAdapter(int flags) {
        super(flags);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        // Holders of other types get no text.
        if (holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).titleView.setText(text);
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int itemType) {
        return new TextViewHolder(viewType, context, parent);
    }

    private class TextViewHolder extends SingleTypeAdapter.ItemHolder {
        private final TextView titleView = (TextView) findView(R.id.title);

        public TextViewHolder(int viewType, Context context, ViewGroup parent) {
            super(viewType, context, parent);
        }
    }

    public void setText(String title) {
        this.text = title;
        // Recounts at once, so setting null or "" removes the row.
        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        // One row for any non-empty text, none otherwise.
        return !TextUtils.isEmpty(text) ? 1 : 0;
    }
}
