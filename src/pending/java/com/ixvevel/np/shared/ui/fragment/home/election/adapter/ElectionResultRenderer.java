package com.ixvevel.np.shared.ui.fragment.home.election.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvevel.np.data.model.election.Constituency;
import com.ixvevel.np.data.model.election.LinkInfo;
import com.ixvevel.np.data.model.election.PartyResult;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.binding.ElectionLayoutBinding;
import com.ixvevel.np.shared.binding.ElectionPiePartyColorBinding;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.NavigationHelper;

import java.util.ArrayList;

/**
 * Builds one state's result page: header, party legend, ring chart and links. It is a View only to
 * serve as the click listener.
 */
public class ElectionResultRenderer extends View implements View.OnClickListener {

    public ElectionResultRenderer(Context c) {
        super(c);
    }

    private void bindLinks(ArrayList<LinkInfo> links) {
        // This list is always empty here, so no link views are bound by this method.
        ArrayList<LanguageFontTextView> ctaViews = new ArrayList<>();

        if (links != null && links.size() > 0) {
            if (ctaViews.size() > 0) {

                for (int i = 0; i < ctaViews.size(); i++) {
                    LanguageFontTextView textView = ctaViews.get(i);
                    if (i < links.size()) {
                        LinkInfo item = links.get(i);
                        textView.setText(item.getPrimaryLink());
                        textView.setVisibility(View.VISIBLE);
                        bindTag(textView, item);
                        textView.setOnClickListener(this);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void bindSections(ElectionLayoutBinding binding, Constituency constituency) {
        binding.partyContainer.removeAllViews();
        for (PartyResult es : constituency.getItems()) {
            // The legend stops at the first placeholder; later items are not listed, even real
            // ones.
            if (es.isPlaceholder())
                break;

            ElectionPiePartyColorBinding s =
                    ElectionPiePartyColorBinding.inflate(LayoutInflater.from(binding.getRoot().getContext()));

            setTextOrHide(s.partyText, es.getPartyName());
            s.partyColorView.setBackgroundColor(es.getColor());
            binding.partyContainer.addView(s.getRoot());
        }
    }

    private void bindChart(Context ctx, ElectionLayoutBinding binding, Constituency constituency) {
        float piePartyLabelSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                13,
                ctx.getResources().getDisplayMetrics()
        );

        // Ring 10% of the width, inset 8%, with an 85 degree empty wedge at the bottom.
        binding.pieView.setGeometry(0.1, 0.08,85);
        binding.pieView.setLabelStyle(piePartyLabelSize,resolveChartColor(ctx));
        // Must come before setChartSectionList because setTotalCount clears the section list.
        binding.pieView.setTotalCount(constituency.getTotalSeats());
        binding.pieView.setChartSectionList(buildChartSections(constituency));
        // Angles are spread over getTotalSeats(), so the parties plus the grey remainder section
        // should add up to it.
        binding.pieView.computeSectionAngles();
    }

    private void bindHeader(ElectionLayoutBinding binding, Constituency constituency,
                            PublicationId publicationId) {

        binding.stateName.setLanguage(publicationId.languageId);
        binding.majorityText.setLanguage(publicationId.languageId);

            binding.currentSeatsText.setText(String.valueOf(constituency.getCurrentSeats()));
            binding.totalSeatsText.setText(String.valueOf(constituency.getTotalSeats()));
            binding.majoritySeatText.setText(constituency.getMajoritySeat());

        binding.stateName.setText(constituency.getDisplayName());

            if (!TextUtils.isEmpty(constituency.getMajorityText())) {
                binding.majorityText.setText(constituency.getMajorityText());

                if (!TextUtils.isEmpty(constituency.getResultDisplay())) {
                    final String appendText = " " + constituency.getResultDisplay();
                    SpannableString styledText = new SpannableString(appendText);
                    styledText.setSpan(new StyleSpan(Typeface.BOLD), 0, appendText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    binding.majorityText.append(styledText);
                }
                binding.majorityText.setVisibility(View.VISIBLE);
            } else {
                binding.majorityText.setVisibility(View.GONE);
            }
    }

    private void renderContent(ElectionLayoutBinding binding,
                          Constituency constituency, PublicationId publicationId) {
        bindHeader(binding, constituency, publicationId);
        bindSections(binding, constituency);
        bindChart(binding.getRoot().getContext(),binding, constituency);
        bindTag(binding.getRoot(), constituency);
        bindLinks(constituency.getHomeCtas());

    }

    private int resolveChartColor(Context ctx) {
        // Theme mode 1 selects the dark palette for label lines and count text.
        int colorRes = ThemeUtils.getThemeMode(ctx) == 1 ? R.color.election_party_dark : R.color.election_party_default;
        return ctx.getResources().getColor(colorRes);
    }

    private ArrayList<PartyResult> buildChartSections(Constituency constituency) {
        ArrayList<PartyResult> sections = new ArrayList<>();
        for (PartyResult section : constituency.getItems()) {
            if (!section.isCountEmpty()) {
                sections.add(section);
            }
        }

        try {
            // Seats not yet decided form a grey section so the ring still spans the full total.
            // Example: 150 of 200 counted adds a section of 50.
            if (constituency.getSeatCount() != null) {
                int currentSeat = constituency.getSeatCount().getCurrentSeats();
                int totalSeat = constituency.getSeatCount().getTotalSeats();
                if (totalSeat > currentSeat) {
                    int remaining = totalSeat - currentSeat;
                    PartyResult section = new PartyResult();
                    section.setLeading(true);
                    section.setCount(String.valueOf(remaining));
                    section.setColor(Color.parseColor("#959595"));
                    sections.add(section);
                }
            }
        } catch (Exception ignore) {
        }

        return sections;
    }


    /**
     * Opens a {@link LinkInfo} item by routing to its deep link.
     */
    private void openLinkItem(Context ctx, LinkInfo item) {
        openUrl(ctx, item.getDeepLink(), "Election");
    }


    /**
     * Opens a deep link with a title using {@link NavigationHelper}.
     */
    private void openUrl(Context ctx, String url, String title) {
        NavigationHelper.openDeeplinkWithTitle(ctx, url, title);
    }

    /**
     * Dispatches a click based on tagged domain objects attached to views.
     */
    private void dispatchClick(Context ctx, Object tag) {
        // The root view is tagged with the Constituency and link views with their LinkInfo; other
        // tags do nothing.
        if (tag instanceof Constituency) {
            openEntityLink(ctx, (Constituency) tag);
        } else if (tag instanceof LinkInfo) {
            openLinkItem(ctx, (LinkInfo) tag);
        }
    }

    /**
     * Opens an entity deep link using its display name as title.
     */
    private void openEntityLink(Context ctx, Constituency constituency) {
        openUrl(ctx, constituency.getDeepLink(), constituency.getDisplayName());
    }

    private void setTextOrHide(TextView labelTv, CharSequence label) {
        if (!TextUtils.isEmpty(label)) {
            labelTv.setText(label);
            labelTv.setVisibility(View.VISIBLE);
        } else {
            labelTv.setVisibility(View.GONE);
        }
    }

    private void bindTag(View itemView, Object info) {
        itemView.setTag(info);
        itemView.setOnClickListener(this);
    }

    /**
     * Called once for each pager page; every page gets a new renderer and layout.
     */
    public View createViewFor(Context ctx, Constituency constituency,
                            PublicationId publicationId) {
        ElectionLayoutBinding binding =
                ElectionLayoutBinding.inflate(LayoutInflater.from(ctx));

        renderContent(binding, constituency, publicationId);

        return binding.getRoot();
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        Object tag = view.getTag();

        dispatchClick(context, tag);
    }
}
