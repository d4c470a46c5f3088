package com.ixvevel.np.shared.gallery.photolist;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

/**
 * Binds each Article to a thumbnail and a title row. sectionName is only stored here and handed
 * back through getSectionName.
 */
public class PhotoListAdapter extends ListAdapter<Article>{
    private final PublicationId languageSettings;

    private String sectionName;

    public PhotoListAdapter(int layoutId, PublicationId languageSettings, String sectionName) {
        super(layoutId);
        this.languageSettings = languageSettings;
        this.sectionName = sectionName;
    }

    private void applyLanguage(LanguageFontTextView view) {
        if (view != null) {
            view.setLanguage(languageSettings.languageId);
        }
    }

    @Override
    public void bindItem(SingleTypeAdapter.ItemHolder holder, int position, Article item) {
        // Holders of any other type are left unbound instead of failing on the cast.
        if (holder instanceof PhotoItemHolder) {
            PhotoItemHolder tHolder = (PhotoItemHolder) holder;
            tHolder.thumbnail.loadImage(item.getThumbnail(), getRequestQueue().getImageLoader());
            applyLanguage(tHolder.titleView);
            tHolder.titleView.setText(item.getTitle());
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        return new PhotoItemHolder(layoutId, context, parent);
    }

    public String getSectionName()
    {
        return sectionName;
    }

    public static class PhotoItemHolder extends SingleTypeAdapter.ItemHolder {
        public final ManagerControlledDownloadImageView thumbnail;
        public final LanguageFontTextView titleView;

        private PhotoItemHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            thumbnail = (ManagerControlledDownloadImageView) findView(R.id.imageView);
            titleView = (LanguageFontTextView) findView(R.id.title);

            // Uses the same fixed 0.75 ratio as the pager thumbnails in ThumbnailPagerAdapter, so
            // list and pager images keep one shape.
            thumbnail.setHeightRatio(0.75f);
        }
    }
}
