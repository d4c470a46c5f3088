/*
 * Detail-item adapter for news articles that, as soon as the base constructor returns, registers
 * the base class's section adapters in a fixed order: headline, title, date, top, rich snippet,
 * story, comment, jokes and advert.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import androidx.fragment.app.FragmentManager;

import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.DetailItemsAdapter;

public class NewsDetailItemsAdapter extends DetailItemsAdapter {

    public NewsDetailItemsAdapter(FragmentManager fragmentManager, AdController adController, boolean blockers, int type, String sectionNameSeo,
                        String showTitle, PublicationId publicationId, String articlePosition,
                        DetailCallbacks callbacks) {
        super(fragmentManager, adController, blockers, type, sectionNameSeo, showTitle, publicationId,
                articlePosition, callbacks);
        // Called from the constructor, so an override in a subclass runs before that subclass's
        // own field initializers.
        addAdSlots();
    }

    /**
     * The order of these calls is the order in which the adapters are registered.
     */
    protected void addAdSlots() {
        addAdapter(headlineAdapter);
        addAdapter(titleAdapter);
        addAdapter(dateAdapter);
        addAdapter(topAdapter);
        addAdapter(richSnippetAdapter);
        addAdapter(storyAdapter);
        addAdapter(commentAdapter);
        addAdapter(jokesAdapter);
        addAdapter(advertAdapter);
    }

}
