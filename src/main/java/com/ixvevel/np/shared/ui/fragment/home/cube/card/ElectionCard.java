/*
 * Shows an election results face of the cube: live indicator, header, a majority label with the
 * seat figure in bold, a seat status line, and up to five party tiles. bindContent routes Election
 * items to bindElectionContent, which fills the views found under the content layout and tags it
 * with the item. A tap then reaches onClick, which tracks the face and opens a link built from the
 * item.
 */
package com.ixvevel.np.shared.ui.fragment.home.cube.card;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixvevel.np.data.model.cube.Election;
import com.ixvevel.np.data.model.cube.card.CubeItem;
import com.ixvevel.np.data.model.results.StateSeats;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

import java.util.List;

public class ElectionCard extends BaseCubeCard implements View.OnClickListener {
    public ElectionCard(Context context) {
        super(context);
    }

    private void bindElectionContent(Election item, PublicationId publicationId) {
        ConstraintLayout content = findViewById(R.id.cubeContent);
        if (content == null) {
            return;
        }
        ImageView img = content.findViewById(R.id.cubeLiveImage);
        LanguageFontTextView txtLiveContent = content.findViewById(R.id.cubeLiveText);
        LanguageFontTextView txtHeader = content.findViewById(R.id.cubeHeaderText);
        LanguageFontTextView txtStatus = content.findViewById(R.id.cubeStatusText);
        LanguageFontTextView txtLabel = content.findViewById(R.id.cubeExtraLabel);
        TableLayout partiesTable = content.findViewById(R.id.cubePartContainer);
        TableRow partiesRow = partiesTable.findViewById(R.id.cubeTableRowParties);
        txtLiveContent.setLanguage(publicationId.languageId);
        txtHeader.setLanguage(publicationId.languageId);
        // An empty live text hides the indicator as INVISIBLE so the layout keeps its space.
        if (!TextUtils.isEmpty(item.getLiveText())) {
            txtLiveContent.setVisibility(VISIBLE);
            img.setVisibility(VISIBLE);
        } else {
            txtLiveContent.setVisibility(INVISIBLE);
            img.setVisibility(INVISIBLE);
        }
        txtLiveContent.setText(item.getLiveText());
        setTextOrHide(txtHeader, item.getHeader());
        // setText replaces any label from an earlier bind before the seat figure is appended.
        txtLabel.setText(item.getMajorityText());
        if (!TextUtils.isEmpty(item.getMajoritySeat())) {
            // The leading space separates label and figure; e.g. label "Majority" and seat "272"
            // read "Majority 272" with " 272" in bold.
            final String statusText = " " + item.getMajoritySeat();
            final SpannableString sb = new SpannableString(statusText);
            final StyleSpan bi = new StyleSpan(Typeface.BOLD);
            sb.setSpan(bi, 0, statusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtLabel.append(sb);
        }
        // The joined text is never empty, so this line is always shown; e.g. 120, "543" and
        // "Counting" give "120/543 (Counting)", and null parts appear as "null".
        setTextOrHide(txtStatus, item.getSeatCount() + "/" + item.getSeatsTitle() + " (" + item.getStatus() + ")");
        final List<?> parties = item.getResults();
        // A null or empty result list hides the party table.
        if (parties == null || parties.size() == 0) {
            partiesTable.setVisibility(GONE);
            // With no parties the content still gets its tag, click listener and visibility.
            content.setTag(item);
            content.setOnClickListener(this);
            content.setVisibility(VISIBLE);
            return;
        }

        // The row's first five children are the party tiles: with three parties tiles 0 to 2 are
        // bound and 3 and 4 set GONE, and entries past the fifth are not shown.
        for (int i = 0; i < 5; i++) {
            View view = partiesRow.getChildAt(i);
            if (i < parties.size()) {
                // Result entries are cast to StateSeats.
                bindParty(view, (StateSeats) parties.get(i));
            } else {
                view.setVisibility(GONE);
            }
        }

        partiesTable.setVisibility(VISIBLE);
        content.setTag(item);
        content.setOnClickListener(this);
        content.setVisibility(VISIBLE);
    }

    private void bindParty(View item, StateSeats stateSeats) {
        final Drawable shapeDrawable = item.getBackground();
        // Only a GradientDrawable background is recolored with the party color; other backgrounds
        // are left as they are.
        if (shapeDrawable instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) shapeDrawable;
            shape.setColor(stateSeats.getColor());
        }
        TextView name = item.findViewById(R.id.partyName);
        TextView seats = item.findViewById(R.id.seatCount);
        name.setText(stateSeats.getName());
        seats.setText(String.valueOf(stateSeats.getTotalSeats()));
        // Made visible again because an earlier bind with fewer parties may have set this tile
        // GONE.
        item.setVisibility(VISIBLE);
    }

    private void handleElectionClick(Election item) {
        if (getContext() == null || item == null) return;
        trackClick(item);
        // getDescription() is passed as the deeplink and getWinner() as the web URL used when the
        // deeplink is empty.
        openLink(item.getHeader(), item.getDescription(), item.getWinner());
    }

    @Override
    public int getPageLayout() {
        return R.layout.cube_widget_election_view;
    }

    @Override
    public void bindContent(CubeItem item, AdController controller, PublicationId publicationId) {
        if (item instanceof Election)
            bindElectionContent((Election) item, publicationId);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Election)
            handleElectionClick((Election) tag);
    }
}
