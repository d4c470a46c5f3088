/*
 * A single-row list adapter that shows cricket matches and keeps polling for them. setUrlAndTitle
 * stores the feed URL and title and sends an uncached request through the adapter's request queue.
 * Every response or error schedules the next poll on a Handler, using the feed's timeframe seconds
 * as the delay when given. A response with at least one calendar item makes the adapter show one
 * row, which binds either a swipeable pager of matches or a single match layout. A pause flag
 * blocks both scheduling and polling. Tapping a match opens a cricket notification or HTML
 * content, depending on which link it carries.
 */
package com.ixvevel.np.shared.widget.cricket;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.home.match.CalendarItem;
import com.ixvevel.np.data.model.home.match.CalendarResponse;
import com.ixvevel.np.data.model.home.match.MatchInfo;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.CricketItemNewBinding;
import com.ixvevel.np.shared.notification.live.LiveNotificationManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.fragment.news.detail.ListPagerAdapter;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;

import app.request.JsonBodyModelRequest;
import app.article.parser.ContentUtils;

import java.util.ArrayList;

public class CricketWidget extends SingleItemAdapter {
    private String title;
    private String url;
    private CalendarResponse cricketData;
    private boolean hasMatches;

    /**
     * Replaced on each schedule, after the previous handler's pending callbacks are cleared, so at
     * most one poll waits at a time.
     */
    private Handler refreshHandler;
    /**
     * Ten seconds until a response supplies timeframe seconds.
     */
    private long refreshDelayMs = 10000L;
    /**
     * setPaused only sets this flag. It neither cancels a pending callback nor schedules a new
     * one.
     */
    private boolean paused;
    private final int languageId;

    /**
     * Checked again when the delayed callback fires, because the flag may have been set after the
     * callback was posted.
     */
    private void refreshIfNotPaused() {
        if (!paused) {
            loadCricketData();
        }
    }

    /**
     * With no request queue or URL nothing is sent. Only a response or error schedules the next
     * poll, so the polling loop ends here.
     */
    private void loadCricketData() {
        if (getRequestQueue() != null && !TextUtils.isEmpty(url)) {
            JsonBodyModelRequest<CalendarResponse> request = new JsonBodyModelRequest<>(CalendarResponse.class, url, this, this);

            // Keeps each poll's response out of the request cache, so the next poll fetches
            // current scores.
            request.setShouldCache(false);

            getRequestQueue().addWithRetryPolicy(request);
        }
    }

    public CricketWidget(PublicationId pubId) {
        super(R.layout.cricket_widget_layout);
        this.languageId = pubId.languageId;

    }

    /**
     * While paused nothing is posted, so the loop stops after the in-flight request returns.
     */
    private void scheduleRefresh() {
        if (paused) {
            return;
        }

        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        // A no-argument Handler binds to the calling thread's Looper, so this must run on a thread
        // that has one.
        refreshHandler = new Handler();
        refreshHandler.postDelayed(this::refreshIfNotPaused, refreshDelayMs);
    }

    private void bindPinScore(ViewHolder h) {
        // The pin-score row shows only when the live notification manager holds match info and the
        // feed asks for it.
        if (LiveNotificationManager.getInstance(h.getContext2()).getMatchInfo() != null && cricketData.isPinScoreShown()) {
            h.pinScoreText.setText(cricketData.getPinScoreText());
            h.pinScoreView.setVisibility(View.VISIBLE);
        } else {
            h.pinScoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isErrorHandled(VolleyRequest request, VolleyError error) {
        // Errors also reschedule, so a failed poll is retried after the current delay.
        scheduleRefresh();
        return super.isErrorHandled(request, error);
    }

    /**
     * A CalendarResponse is always reported as handled. hasMatches is set only when the list is
     * non-null and non-empty, so an empty list gives no row.
     */
    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object obj) {
        boolean handled = super.isResponseHandled(request, response, obj);
        if (obj instanceof CalendarResponse) {
            cricketData = (CalendarResponse) obj;
            if (!TextUtils.isEmpty(cricketData.getTimeframeSeconds())) {
                // Seconds become milliseconds. For example, "30" gives 30000. An empty value keeps
                // the previous delay.
                refreshDelayMs = ContentUtils.parseInt(cricketData.getTimeframeSeconds()) * 1000;
            }

            hasMatches = cricketData.getCalendarItems() != null && cricketData.getCalendarItems().size() > 0;
            // The next poll is scheduled on every CalendarResponse, including one with no matches.
            scheduleRefresh();
            updateEmptyState();
            handled = true;
        }

        return handled;
    }

    /**
     * At most one row is shown, and only after a response with a non-empty match list.
     */
    @Override
    protected int computeItemCount() {
        return hasMatches ? 1 : 0;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder vh, int i) {
        super.onBindItem(vh, i);
        // With no data or an empty list, the row is left as inflated.
        if (cricketData != null && cricketData.getCalendarItems() != null && cricketData.getCalendarItems().size() > 0) {
            ViewHolder h = (ViewHolder) vh;

            bindPinScore(h);

            String backgroundImgUrl = cricketData.getWidgetImage();

            // The gradient is both placeholder and error image. An empty URL leaves the background
            // untouched.
            loadImageWithPlaceholder(h.getBackgroundImage(), backgroundImgUrl, R.drawable.cricket_bg_gradient);

            if (!TextUtils.isEmpty(title)) {
                h.getWidgetName().setText(title);
            }

            // Two or more matches use the pager. Exactly one uses the static single layout.
            if (cricketData.getCalendarItems().size() > 1) {
                h.cricketPager.setVisibility(View.VISIBLE);
                h.getSingleLayout().setVisibility(View.GONE);
                final CricketPagerAdapter mCricketAdapter = new CricketPagerAdapter(cricketData.getCalendarItems(), h.inflater);
                h.cricketPager.setAdapter(mCricketAdapter);
                // Restores the page last selected, stored under a preference key. Zero is the
                // pager's starting page, so it is not set again.
                int itemPosition = PrefsHelper.getInt(h.getBackgroundImage().getContext(), "cricket_widget_item_position", 0);
                if (itemPosition > 0) {
                    h.cricketPager.setCurrentItem(itemPosition);
                }
                // Cleared first so that each rebind does not stack one more listener on the pager.
                h.cricketPager.clearOnPageChangeListeners();
                h.cricketPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Saved so that the next bind, for example after a poll, reopens this
                        // page.
                        PrefsHelper.putInt(h.cricketPager.getContext(), "cricket_widget_item_position", position);

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            } else {
                h.cricketPager.setVisibility(View.GONE);
                h.getSingleLayout().setVisibility(View.VISIBLE);
                // The no-argument adapter holds no list or inflater. Here it is used only to call
                // bindMatch on the single layout.
                CricketPagerAdapter mPagerAdapter = new CricketPagerAdapter();
                mPagerAdapter.bindMatch(CricketItemNewBinding.bind(h.getSingleLayout()), cricketData.getCalendarItems().get(0));
            }
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context cxt, ViewGroup parent, int itemType, int layoutId) {
        // Always inflates cricket_widget_layout whatever layoutId is passed.
        return new ViewHolder(R.layout.cricket_widget_layout, cxt, parent, languageId);
    }

    public void setUrlAndTitle(String url, String title) {
        this.url = url;
        this.title = title;
        loadCricketData();
    }

    public static class ViewHolder extends SingleTypeAdapter.ItemHolder implements View.OnClickListener {
        private final View pinScoreView;
        private final LanguageFontTextView pinScoreText;
        protected final ViewPager cricketPager;
        private final View singleCricketLayout;
        private final ImageView backgroundImage;
        private final LanguageFontTextView widgetName;
        protected final LayoutInflater inflater;

        ViewHolder(int resId, Context cxt, ViewGroup parent, int langId) {
            super(resId, cxt, parent);
            pinScoreView = findView(R.id.pinScoreView);
            pinScoreText = (LanguageFontTextView) findView(R.id.pinScoreText);
            cricketPager = (ViewPager) findView(R.id.cricketPager);
            singleCricketLayout = findView(R.id.single_cricket_layout);
            backgroundImage = (ImageView) findView(R.id.background_image);
            widgetName = (LanguageFontTextView) findView(R.id.widget_name);
            inflater = LayoutInflater.from(cxt);

            // 30dp side padding with clipToPadding off leaves room at the edges for neighbouring
            // pages.
            int m = AppUtils.dpToPx(cxt, 30);
            cricketPager.setClipToPadding(false);
            cricketPager.setPadding(m, 0, m, 0);
            pinScoreText.setLanguage(langId);
            pinScoreView.setOnClickListener(this);
            // Hidden until bindPinScore decides whether the row applies.
            pinScoreView.setVisibility(View.GONE);
        }

        private void openPinScore(Context context) {
            // The tap is tracked before the score widget opens.
            AnalyticsTracker.trackEventWithCategory(context, "FloatingScore", "Tap", "On");
            NavigationHelper.startCricketScoreWidget(context);
        }

        @Override
        public void onClick(View v) {
            openPinScore(v.getContext());
        }

        public ImageView getBackgroundImage() {
            return backgroundImage;
        }

        public View getSingleLayout() {
            return singleCricketLayout;
        }

        public LanguageFontTextView getWidgetName() {
            return widgetName;
        }
    }

    static class CricketPagerAdapter extends ListPagerAdapter {
        private final ArrayList<CalendarItem> matches;
        private final LayoutInflater inflater;

        /**
         * dlUrl takes precedence over deeplinkUrl. With both empty nothing opens and no tap is
         * tracked.
         */
        private void openMatchDetail(final Context context, final CalendarItem item) {
            if (item != null && context != null) {
                final String title = item.getTitle();
                String dlUrl = item.getDlUrl();
                String deeplinkUrl = item.getDeeplinkUrl();

                if (!TextUtils.isEmpty(dlUrl)) {
                    trackTap(context, title);
                    AppUtils.showCricketNotification(context, item, dlUrl);
                } else if (!TextUtils.isEmpty(deeplinkUrl)) {
                    final PublicationId pubInfo = PublicationId.fromContext(context);
                    trackTap(context, title);
                    NavigationHelper.openHtmlContent(null, context, deeplinkUrl, title, false, false, pubInfo, "Cricket");
                }
            }
        }

        CricketPagerAdapter() {
            this(null, null);
        }

        private void trackTap(Context context, String title) {
            AnalyticsTracker.trackEventWithCategory(context, "Cricketwidget", "Tap", title);
        }

        /**
         * Highlighted teams are green. Other teams are white when the theme selection is 1 and
         * black otherwise.
         */
        private void setTeamColor(LanguageFontTextView team, MatchInfo matchInfo) {
            int color;
            if (matchInfo.getIsHighlighted()) {
                color = Color.parseColor("#00b758");
            } else {
                int themeMode = AppUtils.getThemeSelection(team.getContext());
                color = Color.parseColor(themeMode == 1 ? "#ffffff" : "#000000");
            }
            team.setTextColor(color);
        }

        @Override
        public int getCount() {
            return matches.size();
        }

        @Override
        public View createPage(int pos, ViewPager container) {
            // Each page gets its own freshly inflated binding filled from the match at that
            // position.
            CricketItemNewBinding binding = CricketItemNewBinding.inflate(inflater);
            bindMatch(binding, matches.get(pos));
            return binding.getRoot();
        }

        protected void bindMatch(final CricketItemNewBinding binding, final CalendarItem item) {
            // The listener captures this item, so each page opens its own match.
            binding.getRoot().setOnClickListener(v -> onMatchClicked(binding, item, v));

            // Teams are looked up by the keys "teama" and "teamb". setTeamColor calls a method on
            // each result, so both must be present.
            MatchInfo teamA = item.getTeam("teama");
            MatchInfo teamB = item.getTeam("teamb");
            setTeamColor(binding.scoreItem.teamAView, teamA);
            setTeamColor(binding.scoreItem.teamBView, teamB);

            // Hands the item to the layout's data binding, which fills the remaining match views.
            binding.setMatch(item);

        }

        private void onMatchClicked(CricketItemNewBinding binding, CalendarItem item, View v) {
            openMatchDetail(binding.getRoot().getContext(), item);
        }


        CricketPagerAdapter(ArrayList<CalendarItem> matches, LayoutInflater inflater) {
            this.inflater = inflater;
            this.matches = matches;
        }
    }

    /**
     * Skips the disk cache but allows the memory cache, at high priority. An empty URL leaves the
     * view unchanged. The application context keeps the load from being tied to an activity's
     * lifecycle.
     */
    public static void loadImage(ImageView v, String url) {
        if (!TextUtils.isEmpty(url)) {
            RequestOptions rOpt = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(false)
                    .priority(Priority.HIGH);

            Glide.with(v.getContext().getApplicationContext()).load(url)
                    .apply(rOpt)
                    .into(v);
        }
    }

    /**
     * Unlike loadImage, this caches on disk, uses the highest priority and shows resId while
     * loading or on failure.
     */
    private void loadImageWithPlaceholder(ImageView v, String url, int resId) {
        if (!TextUtils.isEmpty(url)) {
            RequestOptions rOpt = new RequestOptions()
                    .placeholder(resId)
                    .error(resId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.IMMEDIATE);
            Glide.with(v.getContext().getApplicationContext()).load(url)
                    .apply(rOpt)
                    .into(v);
        }
    }

    /**
     * A null view is ignored. Empty text hides the view instead of showing a blank one.
     */
    public static void setTextOrHide(TextView v, CharSequence text) {
        if (v == null) return;
        if (!TextUtils.isEmpty(text)) {
            v.setText(text);
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** The request queue the widget polls its scores through (the list's request manager). */
    public void setLocationManager(com.ixvevel.np.networking.NetworkRequest requestManager) {
        setRequestQueue(requestManager);
    }
}
