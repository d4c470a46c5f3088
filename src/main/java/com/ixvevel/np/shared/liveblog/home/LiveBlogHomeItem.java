/*
 * Shows a single home-screen card for a live blog: it fetches one LiveBlog model from the
 * configured check URL and shows the card only while that blog reports itself live. getRequests
 * builds the JSON request with this adapter passed for both callback arguments. isResponseHandled
 * stores the parsed model through setCurrentItem, which refreshes the empty state so
 * computeItemCount is checked again. createHolder inflates the binding and sets the language on
 * it, and bindItem fills the text from the stored model. A tap on the card opens the live blog
 * screen for whichever model is stored at that moment.
 */
package com.ixvevel.np.shared.liveblog.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.article.LiveBlog;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.LiveBlogHomeBinding;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;

import app.request.JsonBodyModelRequest;

import java.util.ArrayList;
import java.util.List;

public class LiveBlogHomeItem extends SingleItemAdapter implements View.OnClickListener {
    private final String sectionUrl;
    private final PublicationId publicationId;
    /**
     * Null until a LiveBlog response arrives; it decides both the row count and what bindViews and
     * onClick use.
     */
    private LiveBlog currentItem;

    public LiveBlogHomeItem(UrlConfig urls, PublicationId publicationId) {
        super(R.layout.live_blog_home_pager_item);
        // When the config gives no check URL, getRequests returns an empty list, currentItem stays
        // null and the card never shows.
        this.sectionUrl = urls.getLiveBlogCheckUrl();
        this.publicationId = publicationId;
        setReloadOnAttach(true);
    }

    private void bindViews(Context context, LiveBlogHomeBinding holder) {
        LocalizedStrings strings = MasterFeedManager.getFeedState(context);
        // Reading currentItem without a null check relies on computeItemCount returning 1 only
        // when currentItem is non-null.
        holder.liveBlogText.setText(currentItem.getTitle());
        holder.liveBlogCaption.setText(strings.getStringLiveBlog());
        holder.liveBlogReadMore.setText(strings.getReadMore());
        holder.liveBlogDateLine.setText(currentItem.getCatName());
        // The listener is the adapter, not the bound data, so a tap opens whatever currentItem
        // holds when the click happens.
        holder.parentView.setOnClickListener(this);
    }

    private void setCurrentItem(LiveBlog currentItem) {
        this.currentItem = currentItem;
        // Refreshing right after the assignment makes computeItemCount see the new model, which
        // adds or removes the card.
        updateEmptyState();
    }

    private void openLiveBlog(Context context, LiveBlog sectionContent) {
        if (context != null && sectionContent != null) {
            String title = sectionContent.getTitle().toString();
            // The title fills both name arguments of the bundle, and the container id says which
            // live blog to load.
            Bundle bundle = BundleBuilder.sectionNameBundle(title, title, sectionContent.getContainerId());
            FragmentContentActivity.start(context, BundleBuilder.putEdition(bundle, publicationId), "liveblog", 0);
        }
    }

    @Override
    public boolean isErrorHandled(VolleyRequest request, VolleyError error) {
        return super.isErrorHandled(request, error);
    }

    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object result) {
        boolean handled = super.isResponseHandled(request, response, result);
        // Only a LiveBlog result replaces the item and is always reported as handled; other
        // results keep the base class's answer.
        if (result instanceof LiveBlog) {
            setCurrentItem((LiveBlog) result);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void bindItem(ItemHolder holder, int position, Object item) {
        super.bindItem(holder, position, item);
        if (holder instanceof LiveBlogHomeViewHolder) {
            // createHolder only builds LiveBlogHomeViewHolder, so this check passes for every row
            // this adapter makes.
            bindViews(holder.getContext2(), ((LiveBlogHomeViewHolder) holder).getBinding());
        }
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int type, int id) {
        LiveBlogHomeBinding binding = LiveBlogHomeBinding.inflate(LayoutInflater.from(context), parent, false);
        return new LiveBlogHomeViewHolder(binding, publicationId.languageId);
    }

    @Override
    public void onClick(View v) {
        openLiveBlog(v.getContext(), currentItem);
    }

    @Override
    protected List<VolleyRequest<?>> getRequests() {
        List<VolleyRequest<?>> requests = new ArrayList<>();
        // TextUtils.isEmpty is true for both null and "", so either one skips the network call.
        if (TextUtils.isEmpty(sectionUrl)) {
            return requests;
        }
        VolleyRequest<?> request = new JsonBodyModelRequest<>(LiveBlog.class, sectionUrl, this, this);
        request.setRequestMode(0);
        requests.add(request);
        return requests;
    }

    @Override
    protected int computeItemCount() {
        // A blog that loads but is no longer live gives 0 rows, so the card hides even though data
        // is present.
        return currentItem != null && currentItem.isLive() ? 1 : 0;
    }

    public static class LiveBlogHomeViewHolder extends ItemHolder {

        /**
         * The language is set once per holder on all four text views, so bindViews only has to
         * change their text.
         */
        public LiveBlogHomeViewHolder(LiveBlogHomeBinding binding, int langId) {
            super(binding);
            binding.liveBlogText.setLanguage(langId);
            binding.liveBlogReadMore.setLanguage(langId);
            binding.liveBlogDateLine.setLanguage(langId);
            binding.liveBlogCaption.setLanguage(langId);
        }

        public LiveBlogHomeBinding getBinding() {
            return (LiveBlogHomeBinding) super.getBinding();
        }
    }
}
