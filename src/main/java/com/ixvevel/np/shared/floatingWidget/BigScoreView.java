/*
 * Shows a full-screen card filled from a LiveMatchInfo, with both teams' names, flags, scores and
 * overs, the match title and status, and a stats line. The layout is inflated once in the
 * constructor, which leaves the card in the loading state. After that, setLiveCricketModel rebinds
 * the fields on each update. Showing and hiding go through setVisibilityWithAnimation, which
 * animates only while the view is attached to a window. It also checks the base class's animating
 * flag so that a new animation is not started on top of a running one.
 */
package com.ixvevel.np.shared.floatingWidget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.notification.live.LiveMatchInfo;
import com.ixvevel.np.shared.notification.live.TeamInfo;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

public class BigScoreView extends FloatingWidgetBase {
    private View expandRoot;
    private LanguageFontTextView statDetailText;
    private View scoreDataView;
    private LanguageFontTextView matchTileText;
    private LanguageFontTextView matchStatus;
    private LanguageFontTextView superOverText;
    private View liveLayout;
    private LanguageFontTextView liveText;
    private LanguageFontTextView team1Name;
    private LanguageFontTextView team2Name;
    private LanguageFontTextView team1OverallScore;
    private LanguageFontTextView team2OverallScore;
    private LanguageFontTextView team1Score;
    private LanguageFontTextView team2Score;
    private LanguageFontTextView team1Overs;
    private LanguageFontTextView team2Overs;
    private LanguageFontTextView againstText;
    private ImageView team1Flag;
    private ImageView team2Flag;

    public BigScoreView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Starts the hide animation, then sets the view GONE 200 ms later so the animation can play
     * first. If an animation is already running, it skips animating and hides at once.
     */
    private void hideExpanded() {
        if (!animating) {
            playAnimation(expandRoot, R.anim.floating_full_screen_hide);
            postDelayed(() -> hideImmediately(), 200);
        } else {
            this.setVisibility(GONE);
        }
    }

    private void hideImmediately() {
        this.setVisibility(GONE);
    }

    /**
     * The view is made visible before the animation starts so the show animation has something to
     * draw. While another animation runs, the card simply appears without one.
     */
    private void showExpanded() {
        this.setVisibility(VISIBLE);
        if (!animating) {
            playAnimation(expandRoot, R.anim.floating_full_screen_show);
        }
    }

    /**
     * Binds the team name, then its score (with the wickets when given) and overs. The overall
     * score view stays as it is, as the team's data has no overall score.
     */
    private void bindTeamScores(TeamInfo info, ImageView teamFlag, LanguageFontTextView... teamViews) {
        if (info != null) {
            FloatingWidgetBase.setTeamFlag(teamFlag, info, false);
            LanguageFontTextView teamName = teamViews[0];
            teamName.setText(info.getTeamName());
            // teamViews is read in the order name, overall score, score, overs, so index 1 is
            // never touched. With score "145" and wickets "6" this shows "145/6", and with empty
            // wickets it shows just "145".
            teamViews[2].setText(TextUtils.isEmpty(info.wickets) ? info.score : info.score + "/" + info.wickets);
            teamViews[3].setText(info.overs);
        }
    }

    /**
     * The deeplink strings are stored as view tags on scoreDataView and statDetailText. The
     * service's click handler reads them back from these two views and opens them.
     */
    private void setDefaultTexts(LiveMatchInfo info) {
        againstText.setText(info.getVsText());
        liveText.setText(info.getLiveText());
        statDetailText.setText(info.getStatsText());
        scoreDataView.setTag(info.getDlDetail());
        statDetailText.setTag(info.getDlStatDetail());
    }

    private void setMatchStatusTexts(LiveMatchInfo info) {
        // The super over line shows only when hasTeamsScored is true, and the live badge only when
        // hasTeamsLoaded is true.
        superOverText.setVisibility(info.hasTeamsScored() ? View.VISIBLE : View.GONE);
        liveLayout.setVisibility(info.hasTeamsLoaded() ? View.VISIBLE : View.GONE);
        matchTileText.setText(info.getTitle());
        matchStatus.setText(info.getMatchDisplayInfo());
    }

    protected void initViews() {
        // team1Flag is only assigned here, so once it is set a second call returns without
        // inflating the layout again.
        if (team1Flag != null) {
            return;
        }
        expandRoot = LayoutInflater.from(getContext()).inflate(R.layout.floating_cricket_score_big, this).
                findViewById(R.id.expandRootContainer);

        // The lookups follow the layout's nesting: expandRoot, then scoreDataView, then
        // cricket_score_item, so moving an id to another container breaks them.
        scoreDataView = expandRoot.findViewById(R.id.scoreDataView);
        statDetailText = expandRoot.findViewById(R.id.statDetailText);

        superOverText = scoreDataView.findViewById(R.id.superOverText);
        matchTileText = scoreDataView.findViewById(R.id.matchTileText);
        liveLayout = scoreDataView.findViewById(R.id.live_ll);
        liveText = scoreDataView.findViewById(R.id.live_text);

        ConstraintLayout scoreItem = scoreDataView.findViewById(R.id.cricket_score_item);
        againstText = scoreItem.findViewById(R.id.against_text_view);

        team1Name = scoreItem.findViewById(R.id.team_1_name);
        team1OverallScore = scoreItem.findViewById(R.id.team_1_overall_score);
        team1Flag = scoreItem.findViewById(R.id.team1_icon);

        team1Score = scoreItem.findViewById(R.id.team_1_score);
        team1Overs = scoreItem.findViewById(R.id.team_1_overs);

        team2Name = scoreItem.findViewById(R.id.team_2_name);
        team2OverallScore = scoreItem.findViewById(R.id.team_2_overall_score);
        team2Flag = scoreItem.findViewById(R.id.team2_icon);
        team2Score = scoreItem.findViewById(R.id.team_2_score);
        team2Overs = scoreItem.findViewById(R.id.team_2_overs);
        matchStatus = scoreItem.findViewById(R.id.match_status);
        LanguageFontTextView resultText = scoreItem.findViewById(R.id.match_result);
        // The result line is hidden here and is not shown again anywhere in this class.
        resultText.setVisibility(View.GONE);

        showLoadingState();
    }

    /**
     * This is called from initViews and again by the service right after construction. It resets
     * only the two status texts and leaves any team data already bound.
     */
    public void showLoadingState() {
        matchStatus.setText("Loading...");
        statDetailText.setText("Loading...");
    }

    /**
     * info must not be null, because setDefaultTexts reads from it straight away. Each team is
     * bound separately, and a null team leaves its views as they were.
     */
    public void setLiveCricketModel(LiveMatchInfo info) {
        setDefaultTexts(info);

        bindTeamScores(info.getTeamA(), team1Flag, team1Name, team1OverallScore, team1Score, team1Overs);
        bindTeamScores(info.getTeamB(), team2Flag, team2Name, team2OverallScore, team2Score, team2Overs);

        setMatchStatusTexts(info);
    }

    /**
     * When the view is attached and the target differs from the current visibility, VISIBLE goes
     * through showExpanded and any other value through hideExpanded, which ends in GONE. When the
     * view is not attached, the value is set directly with no animation.
     */
    public void setVisibilityWithAnimation(int visibility) {
        int currentVisibility = getVisibility();

        if (attached) {
            if (visibility != currentVisibility) {
                if (visibility == VISIBLE) {
                    showExpanded();
                } else {
                    hideExpanded();
                }
            }
        } else {
            setVisibility(visibility);
        }
    }
}
