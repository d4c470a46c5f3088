/*
 * Renders the live election detail panel as a single row that appears once a live ElectionSummary
 * has been received. Binding writes the call-to-action buttons, the tab labels and the headline
 * texts from the summary. It then fills the seat chart, the party bars and the state table from
 * the selected tab's result: the alliance result for tab 0, the party result otherwise. Clicks are
 * routed by the tapped view's tag: an Integer switches tab, and a MediaLink opens its deep link or
 * web page. The stored summary and the selected tab are the state shared by responses, clicks and
 * binding.
 */
package com.ixvevel.np.shared.ui.fragment.home.election.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.results.ElectionSummary;
import com.ixvevel.np.data.model.results.GroupResult;
import com.ixvevel.np.data.model.results.MediaLink;
import com.ixvevel.np.data.model.results.ResultSummary;
import com.ixvevel.np.data.model.results.StateSeats;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.ixvevel.np.shared.sharp.PictureRenderer;
import com.ixvevel.np.shared.sharp.SvgDocument;
import com.ixvevel.np.shared.sharp.SvgDrawable;
import com.ixvevel.np.shared.sharp.SvgDrawableBuilder;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

public class ElectionDetailItem extends SingleItemAdapter implements View.OnClickListener {

    private final PublicationId settings;
    /**
     * Latest live summary. It stays null, and the row stays absent, until one arrives; a later
     * non-live summary leaves the previous one in place.
     */
    private ElectionSummary election;
    /**
     * 0 selects the alliance result and 1 the party result; these values match the tags set on the
     * two tab views in bindTabs.
     */
    private int selectedTab = 0;

    ElectionDetailItem(PublicationId settings) {
        super(R.layout.pelection_detail_layout);
        this.settings = settings;
    }

    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object data) {
        if (data instanceof ElectionSummary) {
            final ElectionSummary electionSummary = (ElectionSummary) data;
            // Only live summaries are stored, and updateEmptyState is called only when the stored
            // summary changes.
            if (electionSummary.isShowLive()) {
                this.election = electionSummary;
                updateEmptyState();
            }
        }
        return super.isResponseHandled(request, response, data);
    }

    @Override
    protected int computeItemCount() {
        // One row once a live summary is stored, none before.
        return election != null ? 1 : 0;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        // The cast holds because createHolder builds only ElectionDetailViewHolder instances.
        bindAll((ElectionDetailViewHolder) holder);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layout, int viewType) {
        return new ElectionDetailViewHolder(layout, context, parent, settings.languageId);
    }

    @Override
    public void onClick(View v) {
        final Object tag = v.getTag();
        final Context context = v.getContext();
        // Tab views carry Integer tags and CTA buttons carry MediaLink tags, so the tag alone
        // decides the action.
        handleItemClick(context, tag);
    }

    private void onTabSelected(Integer selected) {
        // Equal values are ignored, so re-tapping the active tab triggers no update.
        if (selected != selectedTab) {
            selectedTab = selected;
            updateEmptyState();
        }
    }

    private void openItemLink(Context context, MediaLink mediaLink) {
        final String title = election.getTitle();
        // A deep link wins over a web URL, and a link with neither opens nothing; the summary
        // title is passed to whichever screen opens.
        if (!TextUtils.isEmpty(mediaLink.getDeepLink())) {
            NavigationHelper.openDeeplinkWithTitle(context, mediaLink.getDeepLink(), title);
        } else if (!TextUtils.isEmpty(mediaLink.getWebUrl())) {
            NavigationHelper.openHtmlContent(null,context,mediaLink.getWebUrl(),title, true,false,settings,"webviewother");
        }
    }

    private void handleItemClick(Context context, Object tag) {
        if(tag instanceof Integer) {
            onTabSelected((Integer) tag);
        } else if(tag instanceof MediaLink) {
            openItemLink(context,(MediaLink) tag);
        }
    }

    private class ElectionDetailViewHolder extends SingleTypeAdapter.ItemHolder {
        /**
         * Field initializers run right after super(...) returns and before the constructor body,
         * so these two lookups are done before the fields assigned below.
         */
        private final View homeCtaViews = findView(R.id.homeCtaViews);
        private final View ctaSeparator = homeCtaViews.findViewById(R.id.homeCtaSeparator);
        private final ArrayList<LanguageFontTextView> homeCtas;
        private final LanguageFontTextView allianceView;
        private final LanguageFontTextView partyView;
        private final ImageView parliamentSeatView;
        private final SvgDocument parliamentChart;
        private final PhotoViewAttacher parliamentZoom;
        private final LanguageFontTextView resultSeatView;
        private final LanguageFontTextView totalSeatsView;
        private final LanguageFontTextView statusView;
        private final TableRow partyTableRow;
        private final LanguageFontTextView majorityMarkView;
        private final ArrayList<LanguageFontTextView> topCtas;
        private final LanguageFontTextView stateWiseTitle;
        private final TableLayout stateTableView;
        private final LanguageFontTextView noteTitle;
        private final LanguageFontTextView noteText;
        private final ArrayList<LanguageFontTextView> bottomCtas;

        /**
         * Every CTA button starts hidden and is shown only by bindCtaButtons. Each list keeps its
         * buttons in on-screen order, which is the order in which links are matched to them.
         */
        ElectionDetailViewHolder(int layout, Context context, ViewGroup parent, int languageId) {
            super(layout, context, parent);
            final LanguageFontTextView homeCta1 = (LanguageFontTextView) homeCtaViews.findViewById(R.id.homeCta1);
            final LanguageFontTextView homeCta2 = (LanguageFontTextView) homeCtaViews.findViewById(R.id.homeCta2);
            homeCta1.setLanguage(languageId);
            homeCta1.setVisibility(View.GONE);
            homeCta2.setLanguage(languageId);
            homeCta2.setVisibility(View.GONE);
            homeCtas = new ArrayList<>();
            homeCtas.add(homeCta1);
            homeCtas.add(homeCta2);
            final ViewGroup topWidgetView = (ConstraintLayout) findView(R.id.topWidgetView);
            allianceView = (LanguageFontTextView) topWidgetView.findViewById(R.id.allianceView);
            partyView = (LanguageFontTextView) topWidgetView.findViewById(R.id.partyView);
            parliamentSeatView = (ImageView) topWidgetView.findViewById(R.id.parliamentSeatView);
            // The seat chart document is kept per holder, and bindParliamentChart attaches its
            // renderer and load listener to it.
            parliamentChart = SvgDocument.loadResource(context.getResources(), R.raw.parliament_with_ids);
            parliamentZoom = new PhotoViewAttacher(parliamentSeatView);
            // Allows pinch zoom on the chart up to ten times its base scale.
            parliamentZoom.setMaximumScale(10f);
            resultSeatView = (LanguageFontTextView) topWidgetView.findViewById(R.id.resultSeatView);
            totalSeatsView = (LanguageFontTextView) topWidgetView.findViewById(R.id.totalSeatsView);
            statusView = (LanguageFontTextView) topWidgetView.findViewById(R.id.statusView);
            final TableLayout allPartyView = (TableLayout) topWidgetView.findViewById(R.id.allPartyView);
            partyTableRow = (TableRow) allPartyView.findViewById(R.id.partyTableRow);

            majorityMarkView = (LanguageFontTextView) topWidgetView.findViewById(R.id.majorityMarkView);
            final LanguageFontTextView topCta1 = (LanguageFontTextView) topWidgetView.findViewById(R.id.topCta1);
            final LanguageFontTextView topCta2 = (LanguageFontTextView) topWidgetView.findViewById(R.id.topCta2);
            final LanguageFontTextView topCta3 = (LanguageFontTextView) topWidgetView.findViewById(R.id.topCta3);
            topCta1.setLanguage(languageId);
            topCta1.setVisibility(View.GONE);
            topCta2.setLanguage(languageId);
            topCta2.setVisibility(View.GONE);
            topCta3.setLanguage(languageId);
            topCta3.setVisibility(View.GONE);
            topCtas = new ArrayList<>();
            topCtas.add(topCta1);
            topCtas.add(topCta2);
            topCtas.add(topCta3);
            topWidgetView.setVisibility(View.VISIBLE);
            final ConstraintLayout bottomWidgetView = (ConstraintLayout) findView(R.id.bottomWidgetView);
            stateWiseTitle = (LanguageFontTextView) bottomWidgetView.findViewById(R.id.stateWiseTitle);
            stateTableView = (TableLayout) bottomWidgetView.findViewById(R.id.stateTableView);
            noteTitle = (LanguageFontTextView) bottomWidgetView.findViewById(R.id.noteTitle);
            noteText = (LanguageFontTextView) bottomWidgetView.findViewById(R.id.noteText);
            noteTitle.setLanguage(languageId);
            noteText.setLanguage(languageId);
            final LanguageFontTextView bottomCta1 = (LanguageFontTextView) bottomWidgetView.findViewById(R.id.bottomCta1);
            final LanguageFontTextView bottomCta2 = (LanguageFontTextView) bottomWidgetView.findViewById(R.id.bottomCta2);
            final LanguageFontTextView bottomCta3 = (LanguageFontTextView) bottomWidgetView.findViewById(R.id.bottomCta3);
            bottomCta1.setLanguage(languageId);
            bottomCta1.setVisibility(View.GONE);
            bottomCta2.setLanguage(languageId);
            bottomCta2.setVisibility(View.GONE);
            bottomCta3.setLanguage(languageId);
            bottomCta3.setVisibility(View.GONE);
            bottomCtas = new ArrayList<>();
            bottomCtas.add(bottomCta1);
            bottomCtas.add(bottomCta2);
            bottomCtas.add(bottomCta3);

            allianceView.setLanguage(languageId);
            partyView.setLanguage(languageId);
            majorityMarkView.setLanguage(languageId);
            bottomWidgetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared content is bound first, then the selected tab's result. election must be non-null
     * here, which holds because the row exists only once a summary is stored.
     */
    private void bindAll(ElectionDetailViewHolder holder) {
        bindContent(holder);
        if (selectedTab == 0) {
            bindSummary(holder, election.getAlResult());
        } else
            bindSummary(holder, election.getPrResult());
    }

    private void bindContent(ElectionDetailViewHolder holder) {
        bindTopCtas(holder, null);
        bindCtaButtons(holder.topCtas, election.getTopCtas());
        bindCtaButtons(holder.bottomCtas, election.getBottomCtas());
        bindTabs(holder);
        bindSummaryLabels(holder);
        bindTitles(holder);
    }

    /**
     * Hides the whole home CTA group when there are no links. Otherwise the links go to the two
     * home buttons, and with a single link the separator is hidden too.
     */
    private void bindTopCtas(ElectionDetailViewHolder holder, ArrayList<MediaLink> topCtas) {
        if ((topCtas == null) || (topCtas.size() == 0)) {
            holder.homeCtaViews.setVisibility(View.GONE);
        } else {
            if (topCtas.size() <= 1) {
                holder.ctaSeparator.setVisibility(View.GONE);
            }
            bindCtaButtons(holder.homeCtas, topCtas);
        }
    }

    /**
     * Pairs buttons and links by index: with three buttons and two links, the first two show the
     * links' primary text and the third is hidden. Links beyond the button count are ignored, and
     * a null or empty list leaves the buttons as they were.
     */
    private void bindCtaButtons(ArrayList<LanguageFontTextView> homeCtaButtons, ArrayList<MediaLink> ctaLinks) {
        if (ctaLinks != null && ctaLinks.size() > 0) {
            for (int index = 0; index < homeCtaButtons.size(); index++) {
                final LanguageFontTextView homeCta = homeCtaButtons.get(index);
                if (index < ctaLinks.size()) {
                    final MediaLink mediaLink = ctaLinks.get(index);
                    homeCta.setText(mediaLink.getPrimaryLink());
                    // The tag is the MediaLink itself, which is how onClick knows which link to
                    // open.
                    homeCta.setTag(mediaLink);
                    homeCta.setVisibility(View.VISIBLE);
                    homeCta.setOnClickListener(this);
                } else
                    homeCta.setVisibility(View.GONE);
            }
        }
    }

    private void bindTabs(ElectionDetailViewHolder holder) {
        holder.allianceView.setText(election.getAlTitle());
        holder.partyView.setText(election.getPrTitle());
        // These tags are the tab numbers that onTabSelected receives through onClick.
        holder.allianceView.setTag(0);
        holder.partyView.setTag(1);
        // The selected tab gets the filled background with black text, and the other tab gets the
        // bordered one with white text.
        if (selectedTab == 0) {
            holder.allianceView.setBackgroundResource(R.drawable.bg_white_election_alliance);
            holder.allianceView.setTextColor(Color.BLACK);
            holder.partyView.setBackgroundResource(R.drawable.bg_white_border_election_party);
            holder.partyView.setTextColor(Color.WHITE);
        } else {
            holder.allianceView.setBackgroundResource(R.drawable.bg_white_border_election_alliance);
            holder.allianceView.setTextColor(Color.WHITE);
            holder.partyView.setBackgroundResource(R.drawable.bg_white_election_party);
            holder.partyView.setTextColor(Color.BLACK);
        }
        holder.allianceView.setOnClickListener(this);
        holder.partyView.setOnClickListener(this);
    }

    private void bindSummaryLabels(ElectionDetailViewHolder holder) {
        holder.totalSeatsView.setText(election.getTtlSeats());
        holder.statusView.setText(election.getStatus());
    }

    private void bindTitles(ElectionDetailViewHolder holder) {
        holder.majorityMarkView.setText(election.getMajorityText());
        // The seat count is appended after the majority text with a leading space, in white and
        // bold. For example, text "Majority:" with seat "138" becomes "Majority: 138", where "
        // 138" is styled.
        if (!TextUtils.isEmpty(election.getMajoritySeat())) {
            final String spans = " " + election.getMajoritySeat();
            final SpannableString boldSpannable = new SpannableString(spans);
            boldSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, spans.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            boldSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spans.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.majorityMarkView.append(boldSpannable);
        }
        holder.stateWiseTitle.setText(election.getStateWiseLabel());
        holder.noteTitle.setText(election.getNotesTitle());
        holder.noteText.setText(election.getNotesText());
    }

    /**
     * Every step below reads the selected tab's result, so summary must be non-null here.
     */
    private void bindSummary(ElectionDetailViewHolder holder, ResultSummary summary) {
        holder.resultSeatView.setText(String.valueOf(summary.getTotal()));
        bindParliamentChart(holder, summary);
        bindPartyBars(holder, summary);
        bindStateTable(holder, summary);
    }

    private void bindParliamentChart(final ElectionDetailViewHolder holder, final ResultSummary summary) {
        // Only renderElement does work, recolouring the paint of seat elements; the begin, draw
        // and end hooks are left empty.
        holder.parliamentChart.setRenderer(new PictureRenderer() {
            @Override
            public void beginRender(Canvas canvas, RectF bounds) {
            }

            @Override
            public <T> T renderElement(String id, T element, RectF bounds, Canvas canvas, RectF canvasBounds, Paint paint) {
                // Seat elements carry their seat number as id; colour each by the owning party's range
                if ((summary != null) && (paint != null)) {
                    // Only filled elements with an id are treated as seats. Their id must parse as
                    // an integer seat number, or parseInt throws NumberFormatException.
                    if ((paint.getStyle() == Paint.Style.FILL) && (!TextUtils.isEmpty(id))) {
                        final int seats = Integer.parseInt(id);
                        final int color = findSeatColor(seats, summary.getStates());
                        // When no range matches, the element keeps the colour it has in the SVG.
                        if (color != -1) {
                            paint.setColor(color);
                        }
                    }
                }
                return element;
            }

            @Override
            public <T> void drawElement(String id, T element, Canvas canvas, Paint paint) {
            }

            @Override
            public void endRender(Canvas canvas, RectF bounds) {
            }
        });
        holder.parliamentChart.setOnSvgLoadedListener(new SvgDocument.OnSvgLoadedListener() {
            @Override
            public void onSvgLoaded(SvgDrawableBuilder builder) {
                // After the SVG loads, a drawable built for the seat view replaces its image, and
                // the zoom attacher is updated so it works on the new drawable.
                final SvgDrawable drawable = builder.buildForView(holder.parliamentSeatView);
                holder.parliamentSeatView.setImageDrawable(drawable);
                holder.parliamentZoom.update();
            }
        });
    }

    /**
     * Each StateSeats covers the seats after its start index, up to and including its end index.
     * For example, ranges 0–120 and 120–150 give seat 120 to the first and seat 121 to the second.
     * The first matching range wins, and -1 means no range matched.
     */
    private int findSeatColor(int seats, List<StateSeats> states) {
        for (int index = 0; index < states.size(); index++) {
            final StateSeats item = states.get(index);
            if ((seats > item.getStartIndex()) && (seats <= item.getEndIndex())) {
                return item.getColor();
            }
        }
        return -1;
    }

    private void bindPartyBars(ElectionDetailViewHolder holder, ResultSummary summary) {
        // With no entries the bar row is hidden; otherwise it is made visible again, so a holder
        // hidden by an earlier bind shows bars once more.
        if (!summary.hasStates()) {
            holder.partyTableRow.setVisibility(View.GONE);
        } else {
            holder.partyTableRow.setVisibility(View.VISIBLE);
            // The row must hold at least getTopStatesLimit() child views. Children past the number
            // of entries are hidden, so a limit of 4 with 3 entries hides the fourth bar.
            final int partyLimit = summary.getTopStatesLimit();
            for (int index = 0; index < partyLimit; index++) {
                final View view = holder.partyTableRow.getChildAt(index);
                if (index < summary.getStates().size()) {
                    bindPartyRow(view, summary.getStates().get(index));
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindPartyRow(View view, StateSeats item) {
        Drawable background = view.getBackground();
        // Only a GradientDrawable background is filled with the party colour; other background
        // types keep their own colour.
        if (background instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) background;
            shape.setColor(item.getColor());
        }
        final LanguageFontTextView partyNameView = (LanguageFontTextView) view.findViewById(R.id.partyName);
        final LanguageFontTextView partySeatView = (LanguageFontTextView) view.findViewById(R.id.partySeatView);
        partyNameView.setText(item.getName());
        partySeatView.setText(String.valueOf(item.getTotalSeats()));
        view.setVisibility(View.VISIBLE);
    }

    private void bindStateTable(ElectionDetailViewHolder holder, ResultSummary summary) {
        // The title and the table are hidden together when there are no top states and shown
        // together otherwise.
        if (!summary.hasTopStates()) {
            holder.stateWiseTitle.setVisibility(View.GONE);
            holder.stateTableView.setVisibility(View.GONE);
        } else {
            // Emptying the table first means bindStateRow finds no row at any index and inflates a
            // fresh one, so rows from an earlier bind never linger.
            holder.stateTableView.removeAllViews();
            for (int rowIndex = 0; rowIndex < summary.getTopStates().size(); rowIndex++) {
                final GroupResult item = summary.getTopStates().get(rowIndex);
                bindStateRow(holder.getContext2(), holder, item, rowIndex);
            }
            holder.stateWiseTitle.setVisibility(View.VISIBLE);
            holder.stateTableView.setVisibility(View.VISIBLE);
        }
    }

    private void bindStateRow(Context context, ElectionDetailViewHolder holder, GroupResult item, int index) {
        // Reuses the row at this index if one exists; otherwise it inflates the state-row layout
        // and inserts the new row at the same index.
        TableRow rowView = (TableRow) holder.stateTableView.getChildAt(index);
        if (rowView == null) {
            rowView = (TableRow) View.inflate(context, R.layout.pelection_state_row, null);
            holder.stateTableView.addView(rowView, index);
        }
        // Child 0 is the state cell and children 1 to getLimit() are party cells, so the row
        // layout needs getLimit() + 1 children. With a limit of 3 and two parties, children 1 and
        // 2 are filled and child 3 is hidden.
        bindStateCell(rowView.getChildAt(0), item);
        for (int seatIndex = 0; seatIndex < item.getLimit(); seatIndex++) {
            final View seatView = rowView.getChildAt(seatIndex + 1);
            if (seatIndex < item.getStates().size()) {
                bindPartyCell(seatView, item.getStates().get(seatIndex));
            } else {
                seatView.setVisibility(View.GONE);
            }
        }
    }

    private void bindStateCell(View view, GroupResult item) {
        view.setVisibility(View.VISIBLE);
        final LanguageFontTextView stateNameView = (LanguageFontTextView) view.findViewById(R.id.stateName);
        final LanguageFontTextView seatCountView = (LanguageFontTextView) view.findViewById(R.id.seatCount);
        stateNameView.setText(item.getName());
        // Shows the seat sum over the total, for example "45/80", and bolds only the first number:
        // the span covers String.valueOf(45).length() = 2 characters.
        final SpannableStringBuilder text = new SpannableStringBuilder(item.getSeatSum() + "/" + item.getTotalSeats());
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(item.getSeatSum()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        seatCountView.setText(text);
    }

    private void bindPartyCell(View view, StateSeats item) {
        view.setVisibility(View.VISIBLE);

        Drawable background = view.getBackground();
        // Only a layered background with a GradientDrawable at layer item_1 gets the 1 dp outline
        // in the party colour; any other background is left as it is.
        if (background instanceof LayerDrawable) {
            LayerDrawable shape = (LayerDrawable) background;
            Drawable dr = shape.findDrawableByLayerId(R.id.item_1);
            if (dr instanceof GradientDrawable) {
                ((GradientDrawable) (shape.findDrawableByLayerId(R.id.item_1))).setStroke(AppUtils.dpToPx(view.getContext(), 1), item.getColor());
            }
        }

        final LanguageFontTextView partyNameView = (LanguageFontTextView) view.findViewById(R.id.partyName);
        final LanguageFontTextView seatCountView = (LanguageFontTextView) view.findViewById(R.id.seatCount);

        // The party name is drawn in the party colour to match the outline.
        partyNameView.setTextColor(item.getColor());
        partyNameView.setText(item.getName());
        seatCountView.setText(String.valueOf(item.getTotalSeats()));
    }
}
