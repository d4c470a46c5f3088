/*
 * Supplies the pages of the gallery thumbnail pager: one page per article, at most seven, followed
 * by a final "more" page. The constructor reads the article list from the response and fixes
 * itemCount. getCount reports that count only while the list has items, and createPage picks the
 * article or "more" layout by position. Each page stores its position and article (null for
 * "more") as view tags, and the click handlers read those tags back and pass them to the listener.
 */
package com.ixvevel.np.shared.gallery.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.data.model.gallery.GalleryResponse;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.GalleryPopularItemBinding;
import com.ixvevel.np.shared.binding.GalleryPopularMoreBinding;
import com.ixvevel.np.shared.ui.fragment.news.detail.ListPagerAdapter;

import java.util.List;

public class ThumbnailPagerAdapter extends ListPagerAdapter {
    private final LayoutInflater inflater;
    private final NetworkRequest networkRequest;
    private final PublicationId languageSettings;
    private final List<Article> items;
    private final GalleryAdapter.ItemClickListener listener;
    private final int itemCount;

    public ThumbnailPagerAdapter(Context context, NetworkRequest networkRequest, PublicationId languageSettings,
                                 GalleryResponse sectionResponse, GalleryAdapter.ItemClickListener listener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.networkRequest = networkRequest;
        this.languageSettings = languageSettings;
        this.items = sectionResponse.getItemList();
        this.listener = listener;
        // Adds one page for "more" and caps the total at eight. With 3 articles the count is 4:
        // positions 0 to 2 are articles and 3 is "more". With 10 articles it is 8, so only
        // articles 0 to 6 appear and "more" sits at 7.
        itemCount = Math.min(items.size() + 1, 8);
    }

    private View createItemView(ViewPager container, int position, Article data) {
        GalleryPopularItemBinding itemView = GalleryPopularItemBinding.inflate(inflater, container, false);

        // Uses the same 0.75 height ratio as the "more" page, so every page has matching image
        // proportions.
        itemView.galleryImage.getRoot().setHeightRatio(0.75f);
        itemView.galleryTitle.setLanguage(languageSettings.languageId);

        itemView.galleryImage.getRoot().loadImage(data.getImageObject(), networkRequest.getImageLoader());
        itemView.galleryTitle.setText(data.getTitle());

        // Position and article are kept on the view so onItemClicked can read them back from
        // whichever view was clicked.
        itemView.getRoot().setTag(R.id.epaper_tag_type, position);
        itemView.getRoot().setTag(R.id.epaper_tag_value, data);
        itemView.getRoot().setOnClickListener(view -> onItemClicked(view));

        return itemView.getRoot();
    }

    private boolean hasItems() {
        return items != null && items.size() > 0;
    }

    /**
     * Depends on itemCount, not on the list size, so with more than seven articles the last page
     * is "more" rather than the eighth article.
     */
    private boolean isLastPosition(int position) {
        return position == itemCount - 1;
    }

    private void onMoreClicked(View view) {
        // The tag is always stored as an Integer by createMoreView, so the unboxing cast holds for
        // views this adapter creates.
        int position = (int) view.getTag(R.id.epaper_tag_type);

        notifyListener(position, null);
    }

    private void onItemClicked(View view) {
        int position = (int) view.getTag(R.id.epaper_tag_type);
        Article item = (Article) view.getTag(R.id.epaper_tag_value);

        notifyListener(position, item);
    }

    /**
     * A null listener is allowed; clicks are then ignored.
     */
    private void notifyListener(int position, Article item) {
        if (listener != null) {
            listener.onItemSelected(position, item);
        }
    }

    private View createMoreView(ViewPager container, int position) {
        GalleryPopularMoreBinding itemView = GalleryPopularMoreBinding.inflate(inflater, container, false);

        itemView.galleryImage.getRoot().setHeightRatio(0.75f);
        itemView.moreTitle.setLanguage(languageSettings.languageId);
        // The label comes from the master feed state rather than a string resource.
        itemView.moreTitle.setText(MasterFeedManager.getFeedState(container.getContext()).getMore());

        itemView.getRoot().setTag(R.id.epaper_tag_type, position);
        // Clears the article tag on purpose, so the listener receives a null article for the
        // "more" page.
        itemView.getRoot().setTag(R.id.epaper_tag_value, null);
        itemView.getRoot().setOnClickListener(view -> onMoreClicked(view));

        return itemView.getRoot();
    }

    @Override
    public int getCount() {
        // An empty list still gives itemCount 1 (only "more"), so this check is what hides that
        // lone page and shows nothing.
        return hasItems() ? itemCount : 0;
    }

    @Override
    public View createPage(int position, ViewPager parent) {
        // The last page is the "more" entry, all others show an article
        if (isLastPosition(position)) {
            return createMoreView(parent, position);
        } else {
            // Every position here is below itemCount - 1, which is at most the list size, so
            // items.get stays in range.
            return createItemView(parent, position, items.get(position));
        }
    }

    /**
     * Returns the capped count even when getCount reports zero. GalleryAdapter uses this value to
     * size its dot indicator.
     */
    public int getItemCount() {
        return itemCount;
    }
}
