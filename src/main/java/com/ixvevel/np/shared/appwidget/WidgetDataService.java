/*
 * Each request for the widget list's rows gets a new WidgetRemoteViewsFactory built on the
 * application context; the intent is not read.
 */
package com.ixvevel.np.shared.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the home-screen widget's list its rows, which WidgetRemoteViewsFactory builds.
 */
public class WidgetDataService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetRemoteViewsFactory(getApplicationContext());
    }
}
