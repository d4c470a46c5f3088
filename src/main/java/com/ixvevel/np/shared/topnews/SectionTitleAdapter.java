/*
 * Renders a section's title header as one row: the title text on the section's colour, with a
 * horizontal strip of sub-section names loaded from the section url below it. Each view holder
 * keeps its own response cache keyed by url. The first bind stores a null placeholder and sends
 * the request; the reply replaces the placeholder and calls updateEmptyState, and a later bind
 * reads the cached list to show the strip. Tapping a sub-section opens it with a page url joined
 * from the url set through setUrl and the section's display name.
 */
package com.ixvevel.np.shared.topnews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ixvevel.np.recycler.OnRecyclerItemClickListener;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.section.SectionList;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.NavigationHelper;

import app.request.JsonBodyModelRequest;
import app.article.parser.ContentUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SectionTitleAdapter extends SingleItemAdapter {
    /**
     * Taken from the section's text colour and applied as the row background.
     */
    private final int backgroundColor;
    private final int language;
    /**
     * Address the sub-section list is fetched from; when it is empty, neither the separator nor
     * the strip is shown.
     */
    private final String moreUrl;
    /**
     * Holds the section's display name, used as the last part of the page url when a sub-section
     * is opened.
     */
    private final String sectionUrl;
    private final String title;
    private final String uid;
    /**
     * Set only through setUrl, which ignores empty values, so it keeps the last non-empty one.
     */
    private String url;

    /**
     * Holder for the title row. It listens for taps on its inner strip and owns the response
     * cache, so each holder requests a given url at most once.
     */
    private class SectionViewHolder extends SingleTypeAdapter.ItemHolder implements OnRecyclerItemClickListener {
        private final TitleAdapter adapter = new TitleAdapter(SectionTitleAdapter.this.language);
        private final RecyclerView recycler = ((RecyclerView) findView(R.id.recyclerView));
        private final HashMap<String, SectionList> responseCache = new HashMap();
        private final View separator = findView(R.id.separator);
        private final LanguageFontTextView titleView = ((LanguageFontTextView) findView(R.id.title));

        private void setupRecycler(RecyclerView recyclerView) {
            // Orientation 0 is LinearLayoutManager.HORIZONTAL, and the layout is not reversed.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext2(),
                    0,
                    false));
            OnRecyclerItemClickListener.attach(recyclerView, this);
            recyclerView.setAdapter(this.adapter);
        }

        private void openArticle(Context v, SectionItem sectionItem) {
            PublicationId pubId = PublicationId.fromContext(v);
            String pageUrl = ContentUtils.joinNonEmpty("/", SectionTitleAdapter.this.url, SectionTitleAdapter.this.sectionUrl);
            sectionItem.setEnabledFlag(true);
            AdItem adItem = new AdItem();
            adItem.addFromItem(sectionItem);
            NavigationHelper.openSectionByType(v, null, sectionItem, sectionItem.getUid(), null, pubId, pageUrl, adItem, "webviewother");
        }

        @Override
        public void onItemClick(int position, RecyclerView.ViewHolder holder, View v, RecyclerView parent) {
            // The position is looked up in the strip's own adapter; items that are not SectionItem
            // are ignored.
            Object item = ((NetworkRecyclerAdapter) parent.getAdapter()).getItem(position);
            if (item instanceof SectionItem) {
                openArticle(getContext2(), (SectionItem) item);
            }
        }

        private SectionViewHolder(int layoutResId, Context context, ViewGroup parent) {
            super(layoutResId, context, parent);
            this.titleView.setLanguage(SectionTitleAdapter.this.language);
            setupRecycler(this.recycler);
        }
    }

    /**
     * Lists sub-section names, each title view set to the language given by the enclosing adapter.
     */
    private static class TitleAdapter extends ListAdapter<SectionItem> {
        private final int language;

        public TitleAdapter(int language) {
            super(R.layout.item_top_news_subsection_title);
            this.language = language;
        }

        @Override
        protected void bindItem(SingleTypeAdapter.ItemHolder holder, int position, SectionItem sectionItem) {
            super.bindItem(holder, position, sectionItem);
            ((TitleViewHolder) holder).titleView.setText(sectionItem.getName());
        }

        @Override
        public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutResId, int viewType) {
            return new TitleViewHolder(layoutResId, context, parent, this.language);
        }

        private static class TitleViewHolder extends SingleTypeAdapter.ItemHolder {
            private final LanguageFontTextView titleView = ((LanguageFontTextView) findView(R.id.title));

            private TitleViewHolder(int layoutResId, Context context, ViewGroup parent, int language) {
                super(layoutResId, context, parent);
                this.titleView.setLanguage(language);
            }
        }
    }

    public SectionTitleAdapter(SectionItem sectionItem, int language) {
        super(R.layout.section_list_title);
        this.title = sectionItem.getName();
        this.sectionUrl = sectionItem.getDisplayName();
        this.uid = sectionItem.getUid();
        this.moreUrl = sectionItem.getSectionUrl();
        this.backgroundColor = sectionItem.getTextColor();
        this.language = language;
    }

    /**
     * Every bind reapplies the title and colour and reruns loadSection, which serves cached
     * results without a new request.
     */
    private void bindTitle(SectionViewHolder holder) {
        holder.titleView.setText(this.title);
        holder.getItemView().setBackgroundColor(this.backgroundColor);
        loadSection(holder, this.moreUrl);
    }


    /**
     * Stores the model under the same url as the placeholder, replacing the null.
     */
    private void cacheResponse(SectionViewHolder holder, String url, NetworkResponse response, SectionList model) {
        holder.responseCache.put(url, model);
        updateEmptyState();
    }

    private void loadSection(SectionViewHolder holder, String url) {
        // Both views start hidden on every bind, so a recycled holder never shows a stale strip.
        holder.separator.setVisibility(View.GONE);
        holder.recycler.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(url)) {
            holder.separator.setVisibility(View.VISIBLE);
            // A cached null or empty model, for example while the request is still pending, leaves
            // the separator visible but the strip hidden.
            if (holder.responseCache.containsKey(url)) {
                SectionList model = holder.responseCache.get(url);
                if (model != null && model.hasItems() && holder.adapter != null) {
                    holder.recycler.setVisibility(View.VISIBLE);
                    // The model's map values become the strip's rows, in the map's iteration
                    // order.
                    holder.adapter.replaceAll(new ArrayList(model.getItemMap().values()));
                    return;
                }
                return;
            }

            // a null entry marks the request as already sent
            holder.responseCache.put(url, null);
            // Errors are ignored and the null placeholder stays, so this holder does not request
            // the url again.
            getRequestQueue().addWithRetryPolicy(new JsonBodyModelRequest<>(SectionList.class, url, (response, model) -> cacheResponse(holder, url, response, model), error -> {}));
        }
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        bindTitle((SectionViewHolder) holder);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutResId, int viewType) {
        return new SectionViewHolder(layoutResId, context, parent);
    }

    public String getUid() {
        return this.uid;
    }

    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        }
    }
}
