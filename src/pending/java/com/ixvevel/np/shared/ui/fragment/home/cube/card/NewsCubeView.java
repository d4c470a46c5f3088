package com.ixvevel.np.shared.ui.fragment.home.cube.card;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.data.model.cube.CubeNewsItem;
import com.ixvevel.np.data.model.cube.card.CubeItem;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.TextStyles;

/**
 * Card for a single news item; the item is kept as the tag of the content layout so the shared
 * click handler can recover it.
 */
public class NewsCubeView extends BaseCubeCard implements View.OnClickListener {

    public NewsCubeView(Context c) {
        super(c);
    }

    private void bindNews(CubeNewsItem newsItem, PublicationId publicationId) {
        ConstraintLayout newsLayout = findViewById(R.id.cubeContent);
        // The content layout may be absent from the inflated page layout, in which case nothing is
        // bound.
        if (newsLayout == null) {
            return;
        }

        // Bind data
        NPNetworkImageView iconView = newsLayout.findViewById(R.id.iconView);
        LanguageFontTextView headingView = newsLayout.findViewById(R.id.newsHeading);
        LanguageFontTextView titleView = newsLayout.findViewById(R.id.newsTitle);

        headingView.setLanguage(publicationId.languageId);
        titleView.setLanguage(publicationId.languageId);

        loadImage(iconView, newsItem.getIconUrl());
        // The default image is set after the load call; it shows when the icon URL yields no
        // image.
        iconView.setDefaultImageResId(R.drawable.cube_news_icon);
        setTextOrHide(headingView, TextStyles.capitalizeWords(newsItem.getHeading()));
        setTextOrHide(titleView, newsItem.getTitle());

        // The tag is how onClick finds the item, so it must be set before the listener can fire.
        newsLayout.setTag(newsItem);
        newsLayout.setOnClickListener(this);
        newsLayout.setVisibility(VISIBLE);
    }

    private void openNews(CubeNewsItem newsItem) {
        // A null item reaches here only from a view with no news tag, and it is ignored.
        if (getContext() == null || newsItem == null) {
            return;
        }

        trackClick(newsItem);
        // The heading doubles as the title of the opened page; the third argument is passed as
        // null.
        openLink(newsItem.getHeading(), newsItem.getLink(), null);
    }

    @Override
    public int getPageLayout() {
        return R.layout.cube_widget_news_view;
    }

    @Override
    public void bindContent(CubeItem item, AdController adController, PublicationId publicationId) {
        // Items of any other type are silently ignored, leaving the content layout in its previous
        // state.
        if(item instanceof CubeNewsItem){
            bindNews((CubeNewsItem) item, publicationId);
        }
    }

    @Override
    public void onClick(View v) {
        Object target = v.getTag();

        if (target instanceof CubeNewsItem) {
            openNews((CubeNewsItem) target);
        }
    }
}
