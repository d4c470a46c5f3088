package com.ixvevel.np.shared.adcontrol;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixvevel.np.core.di.ActivityRouter;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.shared.ads.fragment.ViewCounts.Counter;
import com.ixvevel.np.shared.lifecycle.ActivityLifecycleListener;

import java.util.HashMap;

/**
 * Tracks per-section view counters and the session's first-launch time for the current app
 * session.
 */
public class ViewTracker extends ActivityLifecycleListener {
    private HashMap<Long, Counter> viewCounts;
    private long firstTime = Long.MIN_VALUE;
    private long lastTime = Long.MIN_VALUE;
    private String lastUrl;

    public static ViewTracker getInstance(Context context) {
        ViewComponent component = (ViewComponent) ActivityRouter.of(context);
        return component.getViewTracker();
    }
    @Override
    public int getType() {
        return 4;
    }

    @Override
    public void onAppLaunched(Activity activity) {
        super.onAppLaunched(activity);
        // The times are set only on the first launch of a session; resetSession makes the next
        // launch set them again.
        if (firstTime == Long.MIN_VALUE) {
            firstTime = System.currentTimeMillis();
            lastTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onScreenLeft(Activity activity) {
        super.onScreenLeft(activity);
        resetSession();
    }

    public void clearCounts() {
        if (viewCounts != null) {
            viewCounts.clear();
        }
    }

    public void resetSession() {
        firstTime = Long.MIN_VALUE;
        lastTime = Long.MIN_VALUE;
        clearCounts();
    }

    public String getLastUrl()
    {
        return lastUrl;
    }
    public int getCount(long sectionId) {
        // With no counters yet this returns 1, but with counters and no entry for the section it
        // returns -1.
        if (viewCounts == null) return 1;
        return viewCounts.containsKey(sectionId) ?
                viewCounts.get(sectionId).getCount() : -1;
    }

    public int getDepth(long sectionId) {
        if (viewCounts == null) return 1;
        return viewCounts.containsKey(sectionId) ?
                viewCounts.get(sectionId).getDepth() : 1;
    }


    public boolean hasCounts(long sectionId) {
        return viewCounts != null && viewCounts.get(sectionId) != null;
    }



    public void setWebUrl(NewsItem newsItem) {
        if(newsItem!=null)
            setUrl(newsItem.getWebURL());
    }




    public void setUrl(String URL) {
        // Empty URLs are ignored, so the previous last URL stays.
        if (!TextUtils.isEmpty(URL))
            this.lastUrl = URL;
    }


    public void setCounterC(long sectionId, int counterC) {

        // The map is created lazily, and each section's counter on first write.
        if (viewCounts == null) {
            viewCounts = new HashMap<>();
        }

        Counter counter = viewCounts.get(sectionId);
        if (counter == null) {
            counter = new Counter();
            viewCounts.put(sectionId, counter);
        }
        counter.setCounterC(counterC);
    }


    public void setCounterD(long sectionId, int counterD) {
        if (viewCounts == null) {
            viewCounts = new HashMap<>();
        }

        Counter counter = viewCounts.get(sectionId);
        if (counter == null) {
            counter = new Counter();
            viewCounts.put(sectionId, counter);
        }
        counter.setCounterD(counterD);
    }

}
