/*
 * Shows a live election page as one list row holding tabs, a view pager with one page per state,
 * up to two call-to-action links and a notes block. The row exists only after a live ElectionPage
 * response has been stored. Each bind rebuilds the tab titles, page factory and page listener from
 * that page and restores the last selected page, so a refresh keeps the reader on the same state.
 * Each state page is built by ElectionResultRenderer, while link taps come back to onClick through
 * the LinkInfo stored in each view's tag.
 */
package com.ixvevel.np.shared.ui.fragment.home.election.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.core.widget.tabs.TabLayout;
import com.ixvevel.np.data.model.election.Constituency;
import com.ixvevel.np.data.model.election.ElectionPage;
import com.ixvevel.np.data.model.election.LinkInfo;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.fragment.home.budget.CustomViewPager;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.NavigationHelper;

import java.util.ArrayList;

public class ElectionPagerAdapter extends SingleItemAdapter implements View.OnClickListener {

    /**
     * Survives rebinding: the pager's selection listener updates it and setupPager reapplies it.
     */
    private int currentPage = 0;

    /**
     * Holds the publication; holders read its languageId, while state pages and web links receive
     * it whole.
     */
    private final PublicationId language;
    private ElectionPage electionPage;

    ElectionPagerAdapter(PublicationId language) {
        super(R.layout.aelection_state_pager);
        this.language = language;
    }

    private void bindHolder(Context context, ElectionPagerHolder holder) {
        // Any exception during binding is logged and swallowed, so a failure part way leaves the
        // row partly bound instead of crashing the list.
        try {
            if (holder.pager != null) {

                int pageCount = electionPage.getStates().size();

                // Pages and the page listener are installed before setupPager links the tabs and
                // selects currentPage.
                configureTabs(pageCount, holder);
                setupPageAdapter(pageCount, holder);
                attachPageListener(holder);
                setupPager(holder);

                bindTabs(holder,electionPage.getHomeCtas());
                bindNotes(holder);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }


    /**
     * Opens a {@link LinkInfo} item by routing to its deep link.
     */
    private void openItem(Context ctx, LinkInfo item) {
        // The page title labels whatever opens. A deep link wins over a web URL, and a link with
        // neither does nothing.
        String title = electionPage.getTitle();
        if (!TextUtils.isEmpty(item.getDeepLink())) {
            NavigationHelper.openDeeplinkWithTitle(ctx, item.getDeepLink(), title);
        } else if (!TextUtils.isEmpty(item.getWebUrl())) {
            NavigationHelper.openHtmlContent(null
                    , ctx, item.getWebUrl(), title,
                    true, false, language, "webviewother");
        }
    }

    /**
     * Dispatches a click based on tagged domain objects attached to views.
     */
    private void dispatchItemClick(Context ctx, Object tag) {
        if (tag instanceof LinkInfo) {
            openItem(ctx, (LinkInfo) tag);
        }
    }

    private void setupPager(ElectionPagerHolder holder) {
        // Selecting currentPage after linking the tabs restores the state that was chosen before
        // the last rebind.
        holder.tabLayout.setupWithViewPager(holder.pager);
        holder.pager.setCurrentItem(currentPage);
    }

    private void setTextOrHide(LanguageFontTextView labelTv, CharSequence label) {
        if (!TextUtils.isEmpty(label)) {
            labelTv.setText(label);
            labelTv.setVisibility(View.VISIBLE);
        } else {
            labelTv.setVisibility(View.GONE);
        }
    }

    private void bindTabs(ElectionPagerHolder holder, ArrayList<LinkInfo> ctas) {
        // With no links both CTA views are hidden. Otherwise each view shows the link at its
        // index, so a single link shows only the first view and links beyond two are not shown.
        if (ctas == null || ctas.size() == 0) {
            for (View view : holder.ctaViews) {
                view.setVisibility(View.GONE);
            }
            return;
        }


        for (int i = 0; i < holder.ctaViews.size(); i++) {
            LanguageFontTextView cta = holder.ctaViews.get(i);

            if (i < ctas.size()) {
                LinkInfo tab = ctas.get(i);
                cta.setText(tab.getPrimaryLink());
                // onClick reads this tag to know which link to open.
                cta.setTag(tab);
                cta.setVisibility(View.VISIBLE);
                cta.setOnClickListener(this);
            } else
                cta.setVisibility(View.GONE);
        }
    }

    private void configureTabs(int pageCount, ElectionPagerHolder holder) throws Exception {
        holder.pager.setTitleChangeListner(new CustomViewPager.TitleProvider() {

            @Override
            public String getTitle(int position) {
                // Titles are read from the stored page at call time, so they follow the latest
                // live page.
                return electionPage.getStates().get(position).getDisplayName();
            }
        });
        // Fixed tabs are used only for exactly two pages, scrollable tabs for one or three and more.
        if (pageCount <= 2 && pageCount != 1) {
            holder.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            holder.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    private void bindNotes(ElectionPagerHolder holder) {
        setTextOrHide(holder.noteTitleView, electionPage.getNotesTitle());
        setTextOrHide(holder.noteTextView, electionPage.getNotesText());
    }

    private void attachPageListener(ElectionPagerHolder holder) throws Exception {
        // Every bind adds a new listener, so old ones are removed first to keep them from piling
        // up.
        holder.pager.clearOnPageChangeListeners();
        holder.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPx) {

            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupPageAdapter(int pageCount, ElectionPagerHolder holder) throws Exception {
        holder.pager.setupPages(pageCount, new CustomViewPager.PageViewFactory() {

            @Override
            public View createView(int position, ViewGroup container) {
                // Each page view is built fresh from the state at its position, with a new
                // renderer per page.
                Constituency constituency = electionPage.getStates().get(position);
                ElectionResultRenderer electionResultRenderer = new ElectionResultRenderer(container.getContext());
                return electionResultRenderer.createViewFor(container.getContext(), constituency, language);
            }
        });
    }

    private void onPageChanged(int position) {
        try{
            currentPage = position;
        } catch(Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object data) {
        if (data instanceof ElectionPage) {
            ElectionPage widget = (ElectionPage) data;
            // A page that is not live is ignored and the last live page stays shown; the row count
            // is recomputed either way.
            if (widget.isShowLive()) {
                electionPage = (ElectionPage) data;
            }
            updateEmptyState();
        }
        return super.isResponseHandled(request, response, data);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder baseHolder, int position) {
        super.onBindItem(baseHolder, position);
        ElectionPagerHolder holder = (ElectionPagerHolder) baseHolder;
        bindHolder(holder.getContext2(), holder);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup container, int type, int pos) {
        return new ElectionPagerHolder(type, context, container);

    }

    @Override
    public void onClick(View v) {
        // Views whose tag is not a LinkInfo are ignored by dispatchItemClick.
        Object tag = v.getTag();
        Context context = v.getContext();
        dispatchItemClick(context, tag);
    }

    @Override
    protected int computeItemCount() {
        return electionPage != null ? 1 : 0;
    }

    private class ElectionPagerHolder extends SingleTypeAdapter.ItemHolder {

        private final TabLayout tabLayout;
        private final CustomViewPager pager;
        private final ArrayList<LanguageFontTextView> ctaViews;
        private final LanguageFontTextView noteTitleView;
        private final LanguageFontTextView noteTextView;

        ElectionPagerHolder(int type, Context context, ViewGroup parent) {
            super(type, context, parent);
            tabLayout = (TabLayout) findView(R.id.election_result_tab);
            pager = (CustomViewPager) findView(R.id.election_result_viewpager);

            LanguageFontTextView cta1TextView = (LanguageFontTextView) findView(R.id.cta1);
            LanguageFontTextView cta2TextView = (LanguageFontTextView) findView(R.id.cta2);

            // Both CTA views start hidden, and bindTabs shows only those that receive a link.
            cta1TextView.setLanguage(language.languageId);
            cta1TextView.setVisibility(View.GONE);

            cta2TextView.setLanguage(language.languageId);
            cta2TextView.setVisibility(View.GONE);

            ctaViews = new ArrayList<>();
            ctaViews.add(cta1TextView);
            ctaViews.add(cta2TextView);

            noteTitleView = (LanguageFontTextView) findView(R.id.noteTitle);
            noteTextView = (LanguageFontTextView) findView(R.id.noteText);

            noteTitleView.setLanguage(language.languageId);
            noteTextView.setLanguage(language.languageId);
        }


        @Override
        public void computeOffsets(Rect outRect, RecyclerView.LayoutManager layoutParams, int currentPos, int spanCount) {
            super.computeOffsets(outRect, layoutParams, currentPos, spanCount);
            // Replaces whatever offsets the base class set with zero, so the row gets no spacing.
            outRect.set(0, 0, 0, 0);
        }
    }

}
