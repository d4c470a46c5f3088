/*
 * Shows one full-width banner image in a recycler list and opens a deeplink when it is tapped.
 * setData stores the image URL, deeplink, title, click action and aspect ratio, then recomputes
 * the item count, which is one only while the URL is non-empty. On bind, BannerViewHolder requests
 * the bitmap sized to the screen width and keeps its views hidden until the image arrives; it then
 * shows them and asks the adapter to redraw the row. For click action 42, a stored preference that
 * is cleared on the first tap stops the banner from loading on later binds.
 */
package com.ixvevel.np.shared.trending;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.toolbox.ImageRequest;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;

public class ImageBannerWidget extends SingleItemAdapter {

    public final static int LAYOUT_ID = R.layout.item_image_banner_widget;

    private String  imageUrl;
    private String  deeplink;
    private String  title;
    private int     type;
    /**
     * Height-to-width ratio of the banner; the 0.34 default holds only until setData replaces it.
     */
    private float   aspectRatio = 0.34f;

    public ImageBannerWidget() {
        super(LAYOUT_ID);
    }

    private void bindBanner(BannerViewHolder<?> holder) {
        bindBannerView(holder, imageUrl, type, aspectRatio, getRecyclerView(), getRequestQueue());
        // This is set after bindBannerView, so it replaces the listener that loadImage attached to
        // the same view; a tap then opens the deeplink with the title.
        holder.imageView.setOnClickListener((v) -> onBannerClick(v));
    }

    public static SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int viewType) {
        return new BannerViewHolder<>(viewType, context, parent);
    }

    private void onBannerClick(View v) {
        NavigationHelper.openDeeplinkWithTitle(v.getContext(), deeplink, title);
    }

    public static void bindBannerView(BannerViewHolder<?> holder, String imageUrl, int type, float aspectRatio, RecyclerView recyclerView, NetworkRequest networkRequest) {
        holder.loadImage(networkRequest, recyclerView, imageUrl, type, aspectRatio);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        if (holder instanceof BannerViewHolder<?>) {
            bindBanner((BannerViewHolder<?>) holder);
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layout) {
        return createHolder(context, parent, viewType);
    }

    /**
     * The fields and the request queue are set before updateEmptyState, so the new item count is
     * computed from the new imageUrl.
     */
    public void setData(String url, String deeplink, String title, int type, float aspectRatio, NetworkRequest networkRequest) {
        this.imageUrl = url;
        this.deeplink = deeplink;
        this.title = title;
        this.type = type;
        this.aspectRatio = aspectRatio;
        setRequestQueue(networkRequest);
        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        // Null and empty URLs both give zero items, so no banner row is created without an image
        // to load.
        return !TextUtils.isEmpty(imageUrl) ? 1 : 0;
    }

    public static class BannerViewHolder<T> extends SingleTypeAdapter.ItemHolder {

        private final int         screenWidth;
        private final View        container;
        private final ImageView   imageView;
        private final View        borderView;

        BannerViewHolder(int viewId, Context context, ViewGroup parent) {
            super(viewId, context, parent);
            screenWidth = AppUtils.getScreenWidth(context);
            container = findView(R.id.container);
            imageView = (ImageView) findView(R.id.networkImageView);
            borderView = findView(R.id.borderView);
            // All three views start hidden, and only a successful load through onImageLoaded makes
            // them visible, so a failed or skipped load leaves the row collapsed.
            imageView.setVisibility(View.GONE);
            borderView.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        }

        private void onItemClick(RecyclerView recyclerView, int type, View v) {
            onClickPerformed(v.getContext(), recyclerView, type);
        }

        private void refreshAfterLayout(RecyclerView recyclerView, int visibility) {
            setBannerVisibility(recyclerView, visibility);
        }

        private void onImageLoaded(RecyclerView recyclerView, NetworkResponse<Bitmap> networkResponse, Bitmap response) {
            imageView.setImageBitmap(response);
            setBannerVisibility(recyclerView, View.VISIBLE);
        }

        boolean isClickEnabled(Context context, int type) {
            // Only click action 42 is gated; the preference defaults to true, so the banner keeps
            // loading until onClickPerformed stores false.
            if (type == 42) {
                return PrefsHelper.getPreferences(context).getBoolean("recommendNewsWidgetClick", true);
            }
            return true;
        }

        void loadImage(final NetworkRequest networkRequest, final RecyclerView recyclerView, String imageUrl, final int clickAction, final float aspectRatio) {
            if (isClickEnabled(getContext2(), clickAction)) {
                // The height is screen width times aspect ratio, truncated: 1080 px and 0.34 give
                // 367.2, so 367.
                int maxHeight = (int) ((float) screenWidth * aspectRatio);
                // The request asks for a bitmap no larger than the screen width by maxHeight,
                // scaled with FIT_XY and decoded as RGB_565, which uses two bytes per pixel.
                ImageRequest request = new ImageRequest(imageUrl, (networkResponse, response) -> {
                    onImageLoaded(recyclerView, networkResponse, response);
                }, screenWidth, maxHeight, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, (e) -> {
                }, true, 0xff000000);
                networkRequest.addWithRetryPolicy(request);

                // When the screen width is zero, maxHeight is zero too, so the layout height from
                // XML is kept instead of being set to zero.
                if (screenWidth > 0) {
                    LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    layout.height = maxHeight;
                    imageView.setLayoutParams(layout);
                }
                imageView.setOnClickListener((v) -> {
                    onItemClick(recyclerView, clickAction, v);
                });
            }

        }

        void setBannerVisibility(RecyclerView recyclerView, int visibility) {
            if (recyclerView != null && imageView != null && container != null) {
                // Nothing happens when the image view already has the requested visibility, so a
                // posted retry that finds the change already made does nothing.
                if (imageView.getVisibility() != visibility) {
                    // While isComputingLayout() is true, the change is posted to run later instead of being
                    // applied now. It is re-checked then, because the state may have changed.
                    if (!recyclerView.isComputingLayout()) {
                        imageView.setVisibility(visibility);
                        borderView.setVisibility(visibility);
                        container.setVisibility(visibility);
                        // Notifying the adapter makes the RecyclerView re-measure this row after
                        // its views switch between GONE and VISIBLE.
                        recyclerView.getAdapter().notifyItemChanged(getAdapterPosition());
                    } else {
                        recyclerView.post(() -> refreshAfterLayout(recyclerView, visibility));
                    }
                }
            }
        }

        void onClickPerformed(Context context, RecyclerView recyclerView, int clickAction) {
            if (clickAction == 42) {
                // Storing false makes isClickEnabled skip loading on every later bind, and the
                // banner is hidden right away.
                PrefsHelper.getPreferences(context).edit().putBoolean("recommendNewsWidgetClick", false).apply();
                setBannerVisibility(recyclerView, View.GONE);
            }
            // Passes the tap on to the item view's own click listener after the optional hide.
            getItemView().performClick();
        }

    }


}
