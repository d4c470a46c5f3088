package com.ixvevel.np.shared.feed.cards;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvevel.np.data.model.article.CricketMatch;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Shows a single cricket score card, or no row at all while no match is set.
 */
public class LiveBlogCricketAdapter extends SingleItemAdapter {
    private final PublicationId config;
    private CricketMatch match;

    public LiveBlogCricketAdapter(final PublicationId config) {
        super(R.layout.liveblog_cricket_widget);
        this.config = config;
    }


    private void loadImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Loaded with immediate priority so the team icons appear with the score.
        final RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.a_4)
                .priority(Priority.IMMEDIATE);

        // The application context keeps the load from being tied to the activity lifecycle.
        Glide.with(imageView.getContext().getApplicationContext())
                .load(url)
                .apply(requestOptions)
                .into(imageView);
        // Made visible only when a URL exists; an empty URL leaves the previous visibility and
        // image unchanged.
        imageView.setVisibility(View.VISIBLE);
    }

    private void setTextOrHide(TextView textView, CharSequence charSequence) {
        if (!TextUtils.isEmpty(charSequence)) {
            textView.setText(charSequence);
            textView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the score layout keeps its shape when a field is
            // missing.
            textView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder viewHolder, int position) {
        super.onBindItem(viewHolder, position);
        final LiveBlogCricketViewHolder holder = (LiveBlogCricketViewHolder) viewHolder;
        if (match != null) {
            setTextOrHide(holder.statusText, match.getMatchStatus());
            // The "vs" text is fixed, so that view is always visible once a match is bound.
            setTextOrHide(holder.againstText, "vs");
            setTextOrHide(holder.team1Name, match.getTeam1Name());
            setTextOrHide(holder.team2Name, match.getTeam2Name());
            setTextOrHide(holder.team1Overs, match.getTeam1Overs());
            setTextOrHide(holder.team2Overs, match.getTeam2Overs());
            setTextOrHide(holder.team1Score, match.getTeam1Score());
            setTextOrHide(holder.team2Score, match.getTeam2Score());
            loadImage(holder.team1Icon, match.getTeam1Icon());
            loadImage(holder.team2Icon, match.getTeam2Icon());
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(android.content.Context context, android.view.ViewGroup parent, int type, int itemsLayout) {
        return new LiveBlogCricketViewHolder(type, context, parent, config.languageId);
    }

    /**
     * Every update refreshes the row; passing null removes it because the count drops to 0.
     */
    public void setMatch(CricketMatch match) {
        this.match = match;
        notifyAdapter();
    }

    @Override
    protected int getValueSpanSize(int position, int spanCount) {
        // Takes the full span width in a grid.
        return spanCount;
    }

    @Override
    protected int computeItemCount() {
        // Exactly one row while a match is set, none otherwise.
        return match != null ? 1 : 0;
    }

    public static class LiveBlogCricketViewHolder extends SingleTypeAdapter.ItemHolder {

        private final LanguageFontTextView statusText = (LanguageFontTextView) findView(R.id.match_status);
        private final LanguageFontTextView againstText = (LanguageFontTextView) findView(R.id.against_text_view);
        private final LanguageFontTextView team1Name = (LanguageFontTextView) findView(R.id.team_1_name);
        private final LanguageFontTextView team2Name = (LanguageFontTextView) findView(R.id.team_2_name);
        private final LanguageFontTextView team1Score = (LanguageFontTextView) findView(R.id.team_1_score);
        private final LanguageFontTextView team2Score = (LanguageFontTextView) findView(R.id.team_2_score);
        private final LanguageFontTextView team1Overs = (LanguageFontTextView) findView(R.id.team_1_overs);
        private final LanguageFontTextView team2Overs = (LanguageFontTextView) findView(R.id.team_2_overs);
        public final ImageView team1Icon = (ImageView) findView(R.id.team1_icon);
        public final ImageView team2Icon = (ImageView) findView(R.id.team2_icon);

        protected LiveBlogCricketViewHolder(int type, android.content.Context context, android.view.ViewGroup parent, int languageId) {
            super(type, context, parent);
            statusText.setLanguage(languageId);
        }

        @Override
        public void getItemOffsets(Rect outRect, RecyclerView.p params, int pos, int count) {
            super.getItemOffsets(outRect, params, pos, count);
            // Bottom offset is forced to 0 while keeping the other sides from the parent.
            outRect.set(outRect.left, outRect.top, outRect.right, 0);
        }

    }
}
