package com.ixvevel.np.shared.ui.fragment.home.cube.card;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixvevel.np.data.model.cube.LiveScore;
import com.ixvevel.np.data.model.cube.card.CubeItem;
import com.ixvevel.np.data.model.cube.card.TeamInfo;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Cube face showing a live cricket score for two teams.
 */
public class CricketCard extends BaseCubeCard implements View.OnClickListener {
    public CricketCard(Context context) {
        super(context);
    }

    private void bindCricketContent(LiveScore item, PublicationId publicationId) {
        ConstraintLayout content = findViewById(R.id.cubeContent);
        if (content == null) return;
        ImageView img = content.findViewById(R.id.cubeLiveImage);
        LanguageFontTextView cubeLiveText = content.findViewById(R.id.cubeLiveText);
        LanguageFontTextView cubeHeaderText = content.findViewById(R.id.cubeHeaderText);
        LanguageFontTextView name1 = content.findViewById(R.id.nameTeam1);
        LanguageFontTextView score1 = content.findViewById(R.id.scoreTeam1);
        LanguageFontTextView name2 = content.findViewById(R.id.nameTeam2);
        LanguageFontTextView score2 = content.findViewById(R.id.scoreTeam2);
        LanguageFontTextView vs = content.findViewById(R.id.vsText);
        LanguageFontTextView results = content.findViewById(R.id.resultsText);
        // publicationId must not be null; its language sets the font of the live and result texts.
        cubeLiveText.setLanguage(publicationId.languageId);
        results.setLanguage(publicationId.languageId);
        cubeHeaderText.setText(item.getTitle());
        results.setText(item.getStatusText());
        // by default hide vs, we show in case vs text exists
        setTextOrVisibility(vs, item.getVsText(), View.INVISIBLE);
        // A team missing from the item leaves both of its views as they were, possibly showing a
        // previous match.
        bindTeam(item, "teamA", name1, score1);
        bindTeam(item, "teamB", name2, score2);

        // The live text and image show only while the match is in progress.
        if (item.isInProgress()) {
            cubeLiveText.setVisibility(VISIBLE);
            img.setVisibility(VISIBLE);
        } else {
            cubeLiveText.setVisibility(GONE);
            img.setVisibility(GONE);
        }
        cubeLiveText.setText(item.getLiveText());
        // The item is stored as the tag so onClick can tell this card apart from ad taps.
        content.setTag(item);
        content.setOnClickListener(this);
        content.setVisibility(VISIBLE);
    }

    private void handleCricketClick(LiveScore item) {
        if (getContext() == null || item == null) return;
        trackClick(item);
        openLink(item.getTitle(), item.getDlText(), null);
    }

    private void bindTeam(LiveScore item, String teamId, LanguageFontTextView teamNameTxt, LanguageFontTextView teamScoreTxt) {
        TeamInfo team = item.getTeam(teamId);
        if (team == null) return;
        // The winning team's score is drawn green, the others black.
        teamScoreTxt.setTextColor(Color.parseColor(team.isWinning() ? "#007913" : "#000000"));
        teamNameTxt.setText(team.getName());
        teamScoreTxt.setText(team.getScore());
    }

    @Override
    public int getPageLayout() {
        return R.layout.cube_widget_cricket_view;
    }

    @Override
    public void bindContent(CubeItem item, AdController controller, PublicationId publicationId) {
        if (item instanceof LiveScore)
            bindCricketContent((LiveScore) item, publicationId);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof LiveScore)
            handleCricketClick((LiveScore) tag);
    }
}
