package com.ixvevel.np.shared.ui.ads.render;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.colombia.android.service.AdView;
import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;

import java.util.List;

public class ColombiaItemAdapter extends ListAdapter<Item> {

    public ColombiaItemAdapter(int colombiaSection) {
        super(colombiaSection);
    }

    private void bindColombiaItem(ColombiaViewHolder holder, Item item) {
        // The placeholder is set before the image request starts.
        holder.imageView.setDefaultImageResId(WidgetDrawables.getImagePlaceholderIcon(holder
                .getItemContext()));
        holder.imageView.loadImage(item.getImageUrl(), getRequestManager().getImageLoader());
        setTextOrHide(holder.titleView, item.getTitle());
        setTextOrHide(holder.subtitleView, item.getBrandText());
        // commitItem runs last, after every view the item fills has been set.
        holder.colombiaAdView.commitItem(item);
    }

    private void setTextOrHide(TextView view, String text) {
        // Null or empty text hides the view with GONE, so it takes no space.
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindItem(SingleTypeAdapter.ItemHolder baseViewHolder, int i, Item item) {
        super.bindItem(baseViewHolder, i, item);
        bindColombiaItem((ColombiaViewHolder) baseViewHolder, item);
    }

    public void updateItems(ItemResponse response, List<Item> items) {
        // The response is not used; the whole list is replaced.
        replaceAll(items);
    }

    @Override
    protected int mapPosition(int adapterPosition, int position) {
        // Adapter positions are used directly as item indexes.
        return position;
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int adapterIndex) {
        return new ColombiaViewHolder(viewType, context, parent);
    }

    public static class ColombiaViewHolder extends SingleTypeAdapter.ItemHolder {
        private final NPNetworkImageView imageView = (NPNetworkImageView) findView(R.id.imageView);
        private final TextView titleView = (TextView) findView(R.id.title);
        private final TextView subtitleView = (TextView) findView(R.id.subtitle);
        private final AdView colombiaAdView = (AdView) findView(R.id.colombiaParent);

        protected ColombiaViewHolder(int viewType, Context context, ViewGroup parent) {
            super(viewType, context, parent);
            // Image height is 0.6 of its width, e.g. 300 px wide gives 180 px high.
            imageView.setHeightRatio(0.6f);
            colombiaAdView.setImageView(imageView);
            colombiaAdView.setHeadlineView(titleView);
            imageView.setIsCroppingEnabled(true);
            imageView.setBaseColor(Color.BLACK);
        }

        @Override
        public void getItemOffsets(Rect outRect, RecyclerView.p layoutManager, int position, int parentHeight) {
            super.getItemOffsets(outRect, layoutManager, position, parentHeight);
        }
    }
}
