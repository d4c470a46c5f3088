/*
 * Holds one seat tally for an election chart: party and candidate names, colour, source and seat
 * counts parsed from compact JSON keys. Chart code sets value and baseValue through the chainable
 * ElectionChartSection setters, and getDelta reports their difference. readFrom adds won and
 * leading seats into seatCount and records whether there were no leads. getChangeText compares
 * seatCount with previousCount to build a coloured, bold label, and copy builds a separate
 * instance through the setters.
 */
package com.ixvevel.np.data.model.election2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ContentUtils;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.chart.ElectionChartSection;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

public class SeatTally implements JsonModel, ElectionChartSection {

    private String partyName;
    private String candidateName;
    private int color;
    private String source;

    /**
     * Set by readFrom as won plus leading seats, or directly through setSeatCount.
     */
    private int seatCount;
    // baseline for the change shown by getChangeText
    private int previousCount;

    private float baseValue;
    private float value;
    private int leadSeats;
    /**
     * Set only by readFrom: true when the "ls" lead count is zero or below, or missing.
     */
    private boolean leadless;
    private int winSeats;

    private boolean highlighted = false;

    @Override
    public SeatTally setValue(float value) {
        this.value = value;
        return this;
    }

    public void setLeadSeats(int leadSeats) {
        this.leadSeats = leadSeats;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setCandidateName(String candidateName) {
        this.candidateName = candidateName;
    }

    public void setPreviousCount(int previousCount) {
        this.previousCount = previousCount;
    }

    public void setWinSeats(int winSeats) {
        this.winSeats = winSeats;
    }

    public void setSource(String source) {
        this.source = source;
    }


    @Override
    public float getDelta() {
        // For example, baseValue 10 and value 14 give 4, and a value below the base gives a
        // negative delta.
        return value - baseValue;
    }

    @Override
    public float getBaseValue() {
        return baseValue;
    }

    @Override
    public float getValue() {
        return value;
    }

    @Override
    public SeatTally setBaseValue(float baseValue) {
        this.baseValue = baseValue;
        return this;
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public String getCount() {
        return String.valueOf(seatCount);
    }

    public CharSequence getChangeText() {
        // For example, seatCount 12 with previousCount 9 gives "+3" in green, 5 against 8 gives
        // "-3" in red (the minus comes from String.valueOf), and equal counts give "0" in black.
        int diff = seatCount - previousCount;
        String text = String.valueOf(diff);
        SpannableStringBuilder builder;
        if (diff > 0) {
            // Only positive values get an explicit plus sign, and it is added before the spans are
            // set so their range covers it.
            text = "+" + text;
            builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#11ae00")), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (diff < 0) {
            builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Bold covers the whole text in every branch, on top of the colour span.
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public int getLeadSeats() {
        return leadSeats;
    }

    /**
     * The copy is a new object built through the setters, so changing its value or highlight does
     * not touch the original; the strings are shared, which is harmless since Java strings cannot
     * change.
     */
    public SeatTally copy() {
        SeatTally seatTally = new SeatTally();
        seatTally.setPartyName(partyName);
        seatTally.setCandidateName(candidateName);
        seatTally.setColor(color);
        seatTally.setSeatCount(seatCount);
        seatTally.setPreviousCount(previousCount);

        seatTally.setBaseValue(baseValue);
        seatTally.setValue(value);
        seatTally.setLeadSeats(leadSeats);
        seatTally.setWinSeats(winSeats);
        seatTally.setSource(source);
        seatTally.setHighlighted(highlighted);
        return seatTally;
    }

    public String getCandidateName() {
        return candidateName;
    }

    public int getPreviousCount() {
        return previousCount;
    }

    public int getWinSeats() {
        return winSeats;
    }

    public String getSource() {
        return source;
    }

    @Override
    public SeatTally readFrom(JsonReader jr) throws IOException, ParseException, JSONException, EmptyDataSetException {
        jr.beginObject();
        // ws and ls are kept local; only their sum and whether ls is positive are stored.
        int ws = 0;
        int ls = 0;
        while (jr.hasNext()) {
            final String name = jr.nextName();
            if (jr.peek() == JsonToken.NULL) {
                jr.skipValue();
                continue;
            }
            switch (name) {
                case "pn":
                    partyName = jr.nextString();
                    break;

                case "cc":
                    color = ContentUtils.parseColor(jr.nextString(), "#a9a9a9");
                    break;

                case "ws":
                    ws = jr.nextInt();
                    break;
                case "ls":
                    ls = jr.nextInt();
                    break;
                case "pws":
                    previousCount = jr.nextInt();
                    break;


                case "src":
                    source = jr.nextString();
                    break;

                case "an":
                    candidateName = jr.nextString();
                    break;
                default:
                    jr.skipValue();
                    break;
            }

        }
        jr.endObject();

        // For example, "ws" 3 and "ls" 2 give seatCount 5 with leadless false, and "ws" 4 with no
        // "ls" gives 4 with leadless true.
        seatCount = ws + ls;
        leadless = (ls <= 0 );

        return this;
    }

    public boolean isLeadless() {
        return leadless;
    }

    /**
     * True for zero and also for any negative count.
     */
    public boolean hasNoSeats() {
        return seatCount <= 0;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
