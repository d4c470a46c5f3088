/*
 * Draws a coach mark over the screen from the listener's first CoachMarkItem. setupGuide turns the
 * first view's window position into container coordinates by subtracting the status bar height. It
 * then stacks, in order, an optional tutorial background, a white circle, a bitmap copy of that
 * view and the optional text panels, so later views draw on top. Taps on the copy or on the outer
 * container reach the base onClick and dismiss. setLanguageAndDescription has to be called before
 * the guide is built for its values to apply.
 */
package com.ixvevel.np.shared.coachmark;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.ImageView;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

public class CoachMarkFragment extends CoachMarkBaseFragment {
    private int languageCode;
    private String descriptionText;

    // Copies the first target view onto a white circle and places the description views around it.
    @Override
    protected void setupGuide() {
        super.setupGuide();
        // Without a listener there is no item, so the container is left as laid out.
        if (getListener() == null) return;
        CoachMarkItem coachMarkItem = getListener().getItem(0);
        CoachMarkViewHolder holder = getViewHolder();
        // Cleared first so that binding again does not stack a second set of views.
        holder.getGuideContainer().removeAllViews();

        int[] location = new int[2];
        Rect rectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The visible frame's top is taken as the status bar height and subtracted from the
        // window-relative y values below.
        int statusBarHeight = rectangle.top;
        View targetView = coachMarkItem.getViews()[0];
        targetView.getLocationInWindow(location);
        int width = targetView.getWidth();
        int height = targetView.getHeight();
        int biggerSide = Math.max(width, height);
        int heightFix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        int marginForeground = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        // Worked example at density 2 for a 100x40 px view at (50, 300) with a 48 px bar: margin
        // 12, circle size 124, xFix 62, circle at (38, 228).
        int whiteRoundBgSize = biggerSide + marginForeground * 2;
        int xFix = whiteRoundBgSize / 2;
        int whiteRoundBgX = location[0] - marginForeground;
        int whiteRoundBgY = location[1] - statusBarHeight - marginForeground * 2;
        if (coachMarkItem.getHighlightView() != null) {
            // Twice the circle's size and shifted up-left by xFix, which centres it on the circle.
            // In the example it is 248 px at (-24, 166).
            LayoutParams params = new LayoutParams(whiteRoundBgSize * 2, whiteRoundBgSize * 2, whiteRoundBgX - xFix, whiteRoundBgY - xFix);
            View globalBg = coachMarkItem.getHighlightView();
            Bitmap bitmap = null;
            globalBg.buildDrawingCache(); //carefull, the drawingcache is not new!
            Bitmap captureView = globalBg.getDrawingCache();

            // Copied so the image does not depend on the cache destroyed next; a null cache leaves
            // bitmap null.
            if (captureView != null)
                bitmap = Bitmap.createBitmap(captureView);
            globalBg.destroyDrawingCache();
            ImageView ivRoundBg = new ImageView(getActivity());
            ivRoundBg.setImageBitmap(bitmap);
            ivRoundBg.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_bg));
            holder.guideContainer.addView(ivRoundBg, params);
        }

        LayoutParams params = new LayoutParams(whiteRoundBgSize, whiteRoundBgSize, whiteRoundBgX, whiteRoundBgY);
        ImageView ivRoundBg = new ImageView(getActivity());
        ivRoundBg.setImageDrawable(getResources().getDrawable(R.drawable.white_circle));
        holder.guideContainer.addView(ivRoundBg, params);

        int heightFix2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // A square of the longer side, offset by 2 dp and 8 dp. In the example it is 100 px at
        // (46, 236).
        LayoutParams params1 = new LayoutParams(biggerSide, biggerSide, location[0] - heightFix, location[1] - statusBarHeight  - heightFix2);
        targetView.buildDrawingCache(); //carefull, the drawingcache is not new!
        Bitmap captureView = targetView.getDrawingCache();
        Bitmap bitmap = null;
        if (captureView != null)
            bitmap = Bitmap.createBitmap(captureView);

        targetView.destroyDrawingCache();
        ImageView ivLayout = new ImageView(getActivity());
        ivLayout.setImageBitmap(bitmap);
        holder.guideContainer.addView(ivLayout, params1);
        ivLayout.setOnClickListener(this);
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());

        if (coachMarkItem.getTargetView() != null) {
            LanguageFontTextView tvDesc = ((LanguageFontTextView) coachMarkItem.getTargetView().findViewById(R.id.tv_descriptive));
            tvDesc.setLanguage(languageCode);
            // The localized swipe text is stored back into descriptionText, so later builds reuse
            // it.
            if (TextUtils.isEmpty(descriptionText))
                descriptionText =localizedStrings.getSwipeForMore();

            tvDesc.setText(descriptionText);

            // Full width, with its top one status-bar height above the snapshot's top.
            LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, location[1] - statusBarHeight * 2 - heightFix2);
            holder.guideContainer.addView(coachMarkItem.getTargetView(), params3);
        }

        if (coachMarkItem.getDescriptionView() != null) {
            LanguageFontTextView tvbriefDesc = ((LanguageFontTextView) coachMarkItem.getDescriptionView().findViewById(R.id.tv_brief_desc));
            tvbriefDesc.setLanguage(languageCode);
            tvbriefDesc.setText(localizedStrings.getBriefTabDescription());

            // Covers the whole container from its origin.
            LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
            holder.guideContainer.addView(coachMarkItem.getDescriptionView(), params3);
        }
        holder.containerLayout.setOnClickListener(this);
    }

    /**
     * Both values are read only when setupGuide runs, so they must be set before then.
     */
    public void setLanguageAndDescription(int languageCode, String descriptionText) {
        this.languageCode = languageCode;
        this.descriptionText = descriptionText;
    }
}
