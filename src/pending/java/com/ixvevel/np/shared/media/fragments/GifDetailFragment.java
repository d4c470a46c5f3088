package com.ixvevel.np.shared.media.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.item.NewsItem2;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.t.a.slikevideo.SlikeVideoAdapter;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.BaseArticleFragment;

/**
 * Article screen that shows one GIF item supplied through setGifData. Nothing is fetched:
 * createLoadRequest returns null and isArticleLoaded is always false.
 */
public class GifDetailFragment extends BaseArticleFragment {

    private SlikeVideoAdapter gifAdapter;
    private NewsItem2 gifData;

    @Override
    protected String getScreenTypeLabel() {
        return "Meme";
    }

    public class GifDetailHolder extends ArticleViewHolder {

        GifDetailHolder(View itemView, int recyclerResId) {
            super(itemView, recyclerResId, false);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter receives whatever gifData holds at this point, so setGifData must be called
        // before onCreate. Later calls only change the field.
        adapter.addAll(getOrCreateAdapter());
        setRecyclerAdapter(adapter);
    }

    private NetworkRecyclerAdapter getOrCreateAdapter() {
        // One adapter is kept across calls. Only its item is replaced.
        if (gifAdapter == null)
            gifAdapter = new SlikeVideoAdapter<>(getChildFragmentManager(), R.layout.gif_detail_item_layout, language);

        gifAdapter.setItem(getGifData());
        return gifAdapter;
    }

    public NewsItem2 getGifData() {
        return gifData;
    }

    public void setGifData(NewsItem2 gifData) {
        this.gifData = gifData;
    }

    @Override
    public boolean isArticleLoaded() {
        return false;
    }

    @Override
    protected VolleyRequest<?> createLoadRequest(boolean isRefresh) {
        return null;
    }

    /**
     * Item clicks do nothing on this screen.
     */
    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder viewHolder, View v, RecyclerView parent) {

    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View itemView) {
        return new GifDetailHolder(itemView,R.id.recyclerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gif_detail;
    }

    @Override
    protected void onFontSettingsChanged() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset only runs if the adapter was ever created.
        if (gifAdapter != null)
            gifAdapter.reset();
    }
}
