/*
 * Base for paged news lists that turns each PagedResponse into per-page section lists.
 * onResponseReceived first drops responses that shouldIgnoreResponse rejects. It then updates
 * pagination and page state and stores the page count. Unless this is a CommentFragment, it
 * rebuilds the section list for the response's page from renderable items and queues them through
 * addItems. Finally it binds the raw items, hides progress and calls the base handler.
 */
package com.ixvevel.np.shared.business;

import android.os.Bundle;
import android.view.View;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.PagedResponse;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.shared.feed.paged.BaseListFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.comment.CommentFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class NewsListFragment extends BaseListFragment {
    public static abstract class NewsHolder extends ListHolder {
        public NewsHolder(View itemView, int type) {
            super(itemView, type);
        }
    }

    @Override
    protected void onRequestFailed(VolleyError volleyError) {
        super.onRequestFailed(volleyError);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onResponseReceived(final NetworkResponse response, final Object object) {
        // A response for which shouldIgnoreResponse returns true is dropped here, before pagination, page
        // state or the super call run.
        if (shouldIgnoreResponse(response)) {
            return;
        }

        updatePagination(response, object);
        if (object instanceof PagedResponse) {
            final PagedResponse res = (PagedResponse) object;
            updatePageState(response, res);
            int pageCount = res.getPageCount();
            // hasMore holds the page count itself, not a yes/no flag.
            this.hasMore = pageCount;
            int pageIndex = response.rawResponse.request.getPage();
            final List<NewsItem2> items = (List<NewsItem2>) res.getItems();

            if (!(this instanceof CommentFragment)) {
                List<NewsItem2> secItems;
                // Example: with 2 stored sections, page index 1 reuses slot 1 and page index 2
                // appends a new list; page index 5 would also append, landing at slot 2, not 5.
                if (getSectionsList().size() > pageIndex) {
                    secItems = getSectionsList().get(pageIndex);
                } else {
                    secItems = new ArrayList<>(items.size());
                    getSectionsList().add(secItems);
                }

                // Clearing first means a reloaded page replaces its earlier items instead of
                // duplicating them.
                secItems.clear();
                for (NewsItem2 nI : items) {
                    if (isRenderableItem(nI)) {
                        secItems.add(nI);
                    }
                }

                // Only items that pass isRenderableItem are queued, with downloads requested.
                addItems(secItems, true);
            }

            // bindItems gets the unfiltered item list, not the filtered section list.
            bindItems(pageIndex, items);
            hideProgress();
        }
        super.onResponseReceived(response, object);
    }
}
