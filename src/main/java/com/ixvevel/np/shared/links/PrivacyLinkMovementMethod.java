/*
 * Intercepts taps on links in a TextView. When a finger lifts, it maps the touch point to a
 * character offset and looks for a URLSpan at that offset. If the link's URL is non-empty and
 * starts with "http", it opens PrivacyPolicyActivity with the URL in the "url" extra and skips
 * default link handling. All other touches and links go to LinkMovementMethod, and any exception
 * thrown there is printed and the event is reported as handled.
 */
package com.ixvevel.np.shared.links;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixvevel.np.shared.ui.activity.PrivacyPolicyActivity;

public class PrivacyLinkMovementMethod extends LinkMovementMethod {

    public PrivacyLinkMovementMethod() {
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates are relative to the view. Removing padding and adding scroll turns
            // them into the layout's text coordinates, so a tap on a scrolled line still maps to
            // the right character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width query at the offset returns the spans covering that character; only the
            // first is used if several overlap.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String url = link[0].getURL();
                Context context = widget.getContext();
                // The "http" prefix also matches "https" URLs. Other schemes, and taps while no
                // context is present, fall through to the default handling below.
                if (!TextUtils.isEmpty(url)&&context!=null&&url.startsWith("http")) {
                    Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                    return true;
                }
            }
        }

        // Returning true after a caught exception marks the touch as consumed instead of letting
        // the failure crash the view.
        try {
            return super.onTouchEvent(widget, buffer, event);
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
    }
}
