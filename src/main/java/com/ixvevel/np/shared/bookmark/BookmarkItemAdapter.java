/*
 * Shows one bookmarked news item per row. The image comes from the item's first photo, else its
 * first video's thumbnail, else its plain image URL, and the frame is hidden when none of these
 * gives a URL. The row's language and publisher name are parsed from the config id. Delete and
 * share taps are routed through the button's tag back to the owning holder and reported to the
 * listener with that holder's current adapter position.
 */
package com.ixvevel.np.shared.bookmark;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

import app.article.parser.ImageUrlBuilder;

public class BookmarkItemAdapter extends ReadStateAdapter implements View.OnClickListener {
    /**
     * Receives delete and share taps; while it is null, taps on those buttons do nothing.
     */
    private BookmarkItemListener listener;

    public BookmarkItemAdapter(int layoutId) {
        super(layoutId);
    }


    /**
     * The config id is expected as "<languageId>:<publisher>...": part 0 is parsed as an int for
     * the fonts and part 1 is shown as the publisher, so "3:abc" gives language 3 and publisher
     * "abc".
     */
    @Override
    public void bindItem(SingleTypeAdapter.ItemHolder viewHolder, int position, SectionConfig config) {
        super.bindItem(viewHolder, position, config);
        NewsItem newsItem = config.getNewsItem();
        BookmarkItemViewHolder holder = (BookmarkItemViewHolder) viewHolder;
        ImageInfo info = getImageRequest(newsItem);
        // Hiding the whole frame collapses the row's image area when no image URL is available.
        if (info != null && !TextUtils.isEmpty(info.url)) {
            holder.image.loadImage(info, getRequestQueue().getImageLoader());
            holder.imageFrame.setVisibility(View.VISIBLE);
        } else {
            holder.imageFrame.setVisibility(View.GONE);
        }
        String lang = config.getId().split(":")[0];
        int languageId = Integer.parseInt(lang);
        holder.headline.setLanguage(languageId);
        holder.publisherName.setLanguage(languageId);
        holder.headline.setText(newsItem.getTitle());
        holder.dateline.setText(newsItem.getDateLine());
        // One adapter instance handles every row's clicks; it finds the row through the holder tag
        // set in the constructor.
        holder.deleteButton.setOnClickListener(this);
        holder.shareButton.setOnClickListener(this);
        holder.videoIcon.setVisibility(newsItem.hasVideos() ? View.VISIBLE : View.GONE);
        String publisher = config.getId().split(":")[1];
        holder.publisherName.setVisibility(View.VISIBLE);
        holder.publisherName.setText(publisher);
        String uid = newsItem.getUID();
        // For selectedIndex 8 the read-state key also carries the lowercased id, e.g. uid "123"
        // with id "3:ABC" becomes "123,3:abc".
        if (selectedIndex == 8) {
            uid = uid + "," + config.getId().toLowerCase();
        }
        applyReadState(holder.headline, null, uid);
    }

    public void setListener(BookmarkItemListener listener) {
        this.listener = listener;
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        // Settings are initialised before every holder is built.
        initSettings(context);
        return new BookmarkItemViewHolder(layoutId, context, parent);
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time through getAdapterPosition, so it stays correct after
        // rows are removed or moved.
        BookmarkItemAdapter.BookmarkItemViewHolder itemHolder = (BookmarkItemViewHolder) v.getTag();
        int viewId = v.getId();
        BookmarkItemAdapter.BookmarkItemListener listener = this.listener;
        if (listener != null) {
            if (viewId == R.id.delete) {
                listener.onDeleteClick(itemHolder.getAdapterPosition());
            } else if (viewId == R.id.share) {
                listener.onShareClick(itemHolder.getAdapterPosition());
            }
        }
    }

    private static class BookmarkItemViewHolder extends SingleTypeAdapter.ItemHolder {
        public final FrameLayout imageFrame;
        public ImageView deleteButton;
        public ImageView shareButton;
        public ImageView videoIcon;
        public LanguageFontTextView headline;
        public ManagerControlledDownloadImageView image;
        public LanguageFontTextView dateline;
        public LanguageFontTextView publisherName;

        public BookmarkItemViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            imageFrame = findView(R.id.fl_image);
            image = findView(R.id.imageView);
            videoIcon = findView(R.id.videoIconIndicator);
            headline = findView(R.id.headline);
            dateline = findView(R.id.dateline);
            deleteButton = findView(R.id.delete);
            shareButton = findView(R.id.share);
            // The tags let the shared onClick find which holder a tapped button belongs to.
            deleteButton.setTag(this);
            shareButton.setTag(this);
            publisherName = findView(R.id.tv_pubName);
        }
    }

    /**
     * Picks the image in priority order: first photo, then first video thumbnail, then the item's
     * image URL; empty lists count the same as null lists.
     */
    private static ImageInfo getImageRequest(NewsItem item) {
        if (item.getPhotos() != null && item.getPhotos().size() > 0) {
            return item.getPhotos().get(0).getImage();
        } else if (item.getVideos() != null && item.getVideos().size() > 0) {
            return ImageUrlBuilder.buildImageFromUrl(item.getVideos().get(0).getThumbnailUrl());
        } else {
            return ImageUrlBuilder.buildImageFromUrl(item.getImageUrl());
        }
    }

    /**
     * Positions passed here are adapter positions taken when the tap happens.
     */
    public interface BookmarkItemListener {
        void onShareClick(int position);

        void onDeleteClick(int position);
    }
}
