package com.ixvevel.np.shared.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixvevel.np.shared.R;

public class LanguageFontExpandableTextView extends LanguageFontTextView {

    /**
     * The number of characters to trim the content to
     */
    private final int trimLength;

    /**
     * The text that is visible by default
     */
    private CharSequence trimmedText;

    /**
     * The full text body
     */
    private CharSequence fullText;

    /**
     * The text as it was last passed to setText
     */
    private CharSequence rawText;

    /**
     *  The state whether it is toggled or not
     */
    public boolean expanded = true;

    /**
     * Store the value of the expanded TextView BufferType for reuse
     */
    private TextView.BufferType bufferType;

    public LanguageFontExpandableTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        trimLength = attributes.getInt(R.styleable.ExpandableTextView_trimLength, 100);
        attributes.recycle();
        // The base constructor set the text before trimLength and expanded were ready.
        setText(rawText, bufferType);

        // A tap anywhere on the text toggles between the trimmed and full text.
        final View.OnClickListener listener = view -> LanguageFontExpandableTextView.this.toggleExpanded(view);
        setOnClickListener(listener);
    }

    /**
     * Uses two spaces and puts the image on the first one, so the icon has a space after it.
     */
    private SpannableString createArrowIcon(int id) {
        Drawable img = ContextCompat.getDrawable(getContext(), id);
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        SpannableString ss = new SpannableString("  ");
        ss.setSpan(new ImageSpan(img, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Get the visible text depending on the state
     * @return the text that is visible depending on the state of the TextView
     */
    private CharSequence getDisplayableText() {
        // The field is named expanded, but when it is true the trimmed text is shown.
        return expanded ? trimmedText : fullText;
    }

    private CharSequence getTrimmedText() {
        if (fullText != null && fullText.length() > trimLength) {
            // Cuts the text to trimLength characters and adds an ellipsis and a down arrow. This
            // works on the plain string, so spans beyond that point are lost.
            String text = new SpannableStringBuilder(fullText, 0, trimLength).append("..... ").toString();
            SpannableStringBuilder newText = new SpannableStringBuilder(text);
            newText.append(createArrowIcon(R.drawable.down_arrow));
            return newText;
        } else {
            return fullText;
        }
    }

    /**
     * Set the full text and the text trimmed to the
     * <tt>trimLength</tt> specified by the xml
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        rawText = text;
        fullText = text;
        // Long text gets a trailing up arrow so the full view can collapse.
        fullText =appendArrow(fullText != null && fullText.length() > trimLength,fullText);
        trimmedText = getTrimmedText();
        bufferType = type;
        updateText();
    }

    private CharSequence appendArrow(boolean hit, CharSequence fullText) {
        if (!hit){
            return fullText;
        }
       // Trims whitespace and adds one space before the arrow; existing spans are dropped here.
       String bestText= new SpannableStringBuilder(fullText,0,fullText.length()).toString().trim()+" ";
       SpannableStringBuilder newText = new SpannableStringBuilder(bestText);
       newText.append(createArrowIcon(R.drawable.s_up_arrow));
       return newText;
    }

    /**
     * Toggle the state of the <tt>expanded</tt> field
     */
    private void toggleExpanded(final View view) {
        // Update the expanded state
        expanded = !expanded;
        // Show the text for the new state
        updateText();
        // Maintain the Focus
        requestFocusFromTouch();
    }

    /**
     * Set the visible text
     */
    private void updateText() {
        // Calls super so this class's own setText does not trim again.
        super.setText(getDisplayableText(), bufferType);
    }

}
