package com.ixvevel.np.shared.links;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.utils.ShareHelper;

/**
 * Handles link taps itself. "shareapp" links open the app share flow, and http links go to the
 * listener and a custom tab. Every other touch goes to the default behaviour.
 */
public class ShareLinkMovementMethod extends LinkMovementMethod {
    private final String appLabel;
    private final OnLinkClickListener listener;

    public ShareLinkMovementMethod(String appLabel, OnLinkClickListener listener) {
        this.appLabel = appLabel;
        this.listener = listener;
    }

    /**
     * The listener is told first, but the link opens in a custom tab either way. The listener
     * cannot stop it from opening.
     */
    private void handleUrlClick(Context context, String url) {
        if (listener!=null) {
            listener.onLinkClicked(context, url);
        }
        NavigationHelper.openCustomTab(context, url, appLabel);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns the touch point into the layout's own coordinates: padding is taken off and
            // the scroll offset is added. Without this, the tap would land on the wrong character
            // in text that has padding or has been scrolled.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range returns the spans that cover the tapped character. When spans
            // overlap, only the first one is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String url = link[0].getURL();
                Context context = widget.getContext();
                if (!TextUtils.isEmpty(url)&&context!=null) {
                    PublicationId config=PublicationId.fromContext(context);
                    if (url.equalsIgnoreCase("shareapp")) {
                        ShareHelper.shareApp(context,config,true);
                        return true;
                    }else if(url.startsWith("http")) {
                        handleUrlClick(context, url);
                        return true;
                    }
                }
            }
        }

        // Exceptions from the default handling are logged and the touch still counts as used, so a
        // bad span cannot crash the touch handling.
        try {
            return super.onTouchEvent(widget, buffer, event);
        }catch (Exception e){
            AppLogger.printException(e);
            return true;
        }
    }

    public interface OnLinkClickListener{
        void onLinkClicked(Context context,String url);
    }
}
