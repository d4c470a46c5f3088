package com.ixvevel.np.shared.floatingWidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.notification.live.LiveMatchInfo;
import com.ixvevel.np.shared.notification.live.TeamInfo;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Compact draggable bubble showing flags, a short score and the match status.
 */
public class SmallScoreView extends FrameLayout {
    private LanguageFontTextView scoreText;
    private LanguageFontTextView overText;
    private LanguageFontTextView vsText;
    private ImageView flag1;
    private ImageView flag2;
    private LanguageFontTextView statusText;

    public SmallScoreView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        if (statusText != null) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.floating_cricket_score_small, this);
        flag1 = view.findViewById(R.id.flag1);
        flag2 = view.findViewById(R.id.flag2);
        scoreText = view.findViewById(R.id.scoreText);
        overText = view.findViewById(R.id.overText);
        vsText = view.findViewById(R.id.vsText);
        statusText = view.findViewById(R.id.statusText);
        showLoading();
    }

    /**
     * Uses team A's score first, then team B's. If neither team has scored, it falls back to the
     * match display text.
     */
    private String getDisplayScore(LiveMatchInfo info) {
        String score = getTeamName(info.getTeamA());
        if (TextUtils.isEmpty(score)) {
            score = getTeamName(info.getTeamB());
        }
        if (TextUtils.isEmpty(score)) {
            score = info.getMatchDisplayInfo();
        }
        return score;
    }

    private String getTeamName(TeamInfo info) {
        // A null TeamInfo throws here. Callers must pass teams that exist.
        if (info.hasScored()) {
            return info.getFormattedSmallScoreText();
        }
        return "";
    }

    private void setMatchLiveData(LiveMatchInfo info) {
        vsText.setVisibility(View.GONE);
        scoreText.setText("");
        scoreText.setText("");
        scoreText.setVisibility(View.VISIBLE);
        overText.setVisibility(View.VISIBLE);

        // Score and overs arrive joined by "::"
        String score = getDisplayScore(info);
        if (!TextUtils.isEmpty(score)) {
            // For example, "120/3::15.2" sets the score to "120/3" and the overs to "15.2". A
            // value with no separator goes into the overs field only.
            String[] values = score.split("::");
            if (values.length > 1) {
                scoreText.setText(values[0]);
                overText.setText(values[1]);
            } else {
                overText.setText(values[0]);
            }
        }
    }

    private void setMatchUpcomingData(LiveMatchInfo info) {
        vsText.setText(info.getVsText());
        vsText.setVisibility(View.VISIBLE);

        scoreText.setVisibility(View.GONE);
        overText.setVisibility(View.GONE);
    }

    private void setStatusData(LiveMatchInfo info) {
        if (!TextUtils.isEmpty(info.getStatus())) {
            statusText.setText(info.getStatus());
            statusText.setVisibility(View.VISIBLE);
            Drawable drawable = statusText.getBackground();
            // Recolouring is possible only when the background is a GradientDrawable. Any other
            // background keeps its colour.
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(info.getStatusColorValue());
            }
        } else {
            // INVISIBLE rather than GONE keeps the bubble's size steady when there is no status.
            statusText.setVisibility(View.INVISIBLE);
        }
    }

    private void setTeamFlagData(LiveMatchInfo info) {
        boolean isLive = !info.isMatchNotStarted();
        FloatingWidgetBase.setTeamFlag(flag1, info.getTeamA(), isLive);
        FloatingWidgetBase.setTeamFlag(flag2, info.getTeamB(), isLive);
    }

    public void showLoading() {
        scoreText.setText("Loading...");
        scoreText.setVisibility(View.VISIBLE);
        flag1.setVisibility(INVISIBLE);
        flag2.setVisibility(INVISIBLE);
        overText.setVisibility(View.GONE);
        vsText.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
    }

    public void setLiveCricketModel(LiveMatchInfo info) {

        // A null update is ignored, so the bubble keeps its last shown state.
        if (info == null) {
            return;
        }
        setTeamFlagData(info);
        setStatusData(info);
        if (info.isMatchNotStarted()) {
            setMatchUpcomingData(info);
        } else {
            setMatchLiveData(info);
        }
    }
}
