/*
 * Drives the home-screen news widget through broadcasts. onUpdate starts WidgetDataFetchService
 * for every placed widget. onReceive reads a widget id and dispatches actions prefixed with the
 * package name: it refreshes the widget, opens WidgetSettingsActivity, or renders results once
 * DATA_FETCHED arrives. Rendering builds RemoteViews from widget_layout, switches between the
 * list, the empty view and the error text, binds the list to WidgetDataService, and wires the
 * refresh and settings buttons back to this receiver. State lives in preferences (the default
 * publication id, WIDGET_SECTION as the title, and IS_WIDGET_FIRST_TIME) and in the
 * appWidgetManager field, which is assigned at the start of onReceive.
 */
package com.ixvevel.np.shared.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.TextStyles;

/**
 * Class: NPWidgetProvider Description: Provider for the widget.
 **/
public class NPWidgetProvider extends AppWidgetProvider {

    /**
     * Assigned at the top of onReceive; the helpers that use it are reached only from onReceive,
     * so it is set by then.
     */
    private AppWidgetManager appWidgetManager;

    /**
     * Get Widget Id.
     *
     * @param context App context.
     * @return Widget Id.
     */
    private int[] getWidgetIds(final Context context) {
        // Falls back to {0}, which is AppWidgetManager.INVALID_APPWIDGET_ID, when no widget is
        // placed, so callers may always read index 0.
        int[] widgetIds = {0};
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, NPWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        if (allWidgetIds != null && allWidgetIds.length > 0) {
            widgetIds = allWidgetIds;
        }
        return widgetIds;
    }

    /**
     * Opens the widget settings for widget id 0.
     *
     * @param context App context.
     */
    private void showDefaultWidget(final Context context) {
        // The 0 is used only when no publication is chosen; otherwise the settings activity gets
        // the first placed widget id.
        openWidgetSettings(context, 0);
    }

    /**
     * Open Widget Setting Activity.
     *
     * @param context     App context.
     * @param appWidgetId Widget Id.
     */
    private void openWidgetSettings(final Context context, final int appWidgetId) {
        String publicationId = PrefsHelper.getDefaultPublicationId(context);
        if (TextUtils.isEmpty(publicationId)) {
            // Without a default publication, the widget shows the select-publication message and a
            // toast instead of opening settings.
            RemoteViews remoteViews = showSelectPublicationMessage(context, null);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            Toast toast = Toast.makeText(context, "Please open the app once to access the widget.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Intent intent = new Intent(context, WidgetSettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity receives the first placed widget id, not appWidgetId.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getWidgetIds(context)[0]);
            context.startActivity(intent);
        }
    }

    /**
     * Show Select publication message.
     *
     * @param context app context.
     * @param views   remote views.
     * @return updated remoteViews with flipper
     */
    private RemoteViews showSelectPublicationMessage(final Context context, RemoteViews views) {
        // A null argument means new RemoteViews are built from widget_layout.
        if (views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        }

        // Hides the list and the empty view so that only the message text shows.
        views.setViewVisibility(R.id.listViewWidget, View.GONE);
        views.setViewVisibility(R.id.empty_view, View.GONE);
        views.setViewVisibility(R.id.tv_network_error, View.VISIBLE);
        views.setTextViewText(R.id.tv_network_error, "Please select a Publication.");

        String section_name = PrefsHelper.getString(context, "WIDGET_SECTION");
        if (!TextUtils.isEmpty(section_name)) {
            views.setTextViewText(R.id.tv_title, section_name);
        }
        return views;

    }

    /**
     * Used to show network error views
     * if data is not fetch then this method is called.
     *
     * @param context app context
     */
    private void showNetworkError(final Context context) {
        // The adapter and button intents carry the first widget id, but the final update applies
        // these views to every placed widget.
        int widgetId = getWidgetIds(context)[0];

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        remoteViews.setViewVisibility(R.id.listViewWidget, View.GONE);
        remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
        remoteViews.setViewVisibility(R.id.tv_network_error, View.VISIBLE);
        remoteViews.setTextViewText(R.id.tv_network_error, "Network Error :(");

        String section_name = PrefsHelper.getString(context, "WIDGET_SECTION");
        if (!TextUtils.isEmpty(section_name)) {
            remoteViews.setTextViewText(R.id.tv_title, section_name);
        }

        // Set up the intent that starts the WidgetDataService, which will provide the views for this collection.
        Intent intent = new Intent(context, WidgetDataService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // When intents are compared, the extras are ignored, so we need to embed the extras into the data so that the extras will not be ignored.
        intent.setData(Uri.fromParts(ContentResolver.SCHEME_CONTENT, String.valueOf(widgetId), null));
        remoteViews.setRemoteAdapter(widgetId, R.id.listViewWidget, intent);

        Intent refreshIntent = new Intent(context, NPWidgetProvider.class);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        refreshIntent.setAction(context.getPackageName() + ".widget.ACTION_WIDGET_REFRESH");
        // PendingIntent equality ignores extras, and with flags 0 an existing broadcast is reused
        // with its first extras; the refresh handler reads no id anyway and refreshes the first
        // widget.
        PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.refresh_big_widget_button, pendingIntentRefresh);

        Intent settingsIntent = new Intent(context, NPWidgetProvider.class);
        settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        settingsIntent.setAction(context.getPackageName() + ".widget.ACTION_WIDGET_SETTING");
        // FLAG_CANCEL_CURRENT replaces any earlier settings PendingIntent, so the id extra is the
        // one written here; the refresh and settings intents stay distinct because their actions
        // differ.
        PendingIntent pendingIntentSettings = PendingIntent.getBroadcast(context, 0, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.setting_widget_button, pendingIntentSettings);

        appWidgetManager.updateAppWidget(getWidgetIds(context), remoteViews);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Queries every widget of this provider rather than only appWidgetIds, so each update
        // forces a fetch for all of them.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, NPWidgetProvider.class));
        // The first-time marker is written only when absent; the DATA_FETCHED handling turns it to
        // false.
        if (TextUtils.isEmpty(PrefsHelper.getString(context, "IS_WIDGET_FIRST_TIME"))) {
            PrefsHelper.putString(context, "IS_WIDGET_FIRST_TIME", "true");
        }
        for (int widgetId : allWidgetIds) {
            Intent intent = new Intent(context, WidgetDataFetchService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Every widget gets isToBeRefreshed set to true on each update.
            intent.putExtra("isToBeRefreshed", true);
            AppUtils.startServiceCompat(context, intent);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Start the widget service to fetch the data.
     *
     * @param context     app context
     * @param appWidgetId app widget id
     */
    private void fetchWidgetData(final Context context, final int appWidgetId, boolean tobeRefreshed) {
        // Starting the service can throw; the error is logged so the broadcast still completes.
        try {
            Intent intent = new Intent(context, WidgetDataFetchService.class);
            intent.putExtra(     AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra("isToBeRefreshed", tobeRefreshed);
            AppUtils.startServiceCompat(context, intent);
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }

    }

    /**
     * Refresh the widget, fetch the data.
     *
     * @param context     app context
     * @param appWidgetId app widget id.
     */
    private void refreshWidget(final Context context, final int appWidgetId, boolean tobeRefreshed) {
        String publicationId = PrefsHelper.getDefaultPublicationId(context);
        // With no publication only a styled toast is shown; the views are left as they are and
        // nothing is fetched.
        if (TextUtils.isEmpty(publicationId)) {
            Toast toast = Toast.makeText(context, TextStyles.createStyledText(context,
                    "Please select a language from the News Point app.", PublicationId.fromContext(context).languageId), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // Shows the empty view as a placeholder while data loads; the list stays hidden until
            // DATA_FETCHED.
            views.setViewVisibility(R.id.listViewWidget, View.GONE);
            views.setViewVisibility(R.id.tv_network_error, View.GONE);
            views.setViewVisibility(R.id.empty_view, View.VISIBLE);

            String section_name = PrefsHelper.getString(context, "WIDGET_SECTION");
            if (!TextUtils.isEmpty(section_name)) {
                views.setTextViewText(R.id.tv_title, section_name);
            }

            // The placeholder goes to every widget, although the fetch is started only for
            // appWidgetId.
            appWidgetManager.updateAppWidget(getWidgetIds(context), views);

            fetchWidgetData(context, appWidgetId, tobeRefreshed);
        }


    }

    /**
     * Builds the widget views for the given widget id.
     *
     * @param context     app context
     * @param appWidgetId app widget id.
     * @return the built remote views
     */
    private RemoteViews buildWidgetViews(final Context context, final int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        String section = PrefsHelper.getString(context, "WIDGET_SECTION");
        if (!TextUtils.isEmpty(section)) {
            views.setTextViewText(R.id.tv_title, section);
        }
        // The title is forced visible whether or not a section name was saved.
        views.setViewVisibility(R.id.tv_title, View.VISIBLE);

        // Set up the intent that starts the WidgetDataService, which will provide the views for this collection.
        Intent intent = new Intent(context, WidgetDataService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // When intents are compared, the extras are ignored, so we need to embed the extras into the data, so that the extras will not be ignored.
        intent.setData(Uri.fromParts(ContentResolver.SCHEME_CONTENT, String.valueOf(appWidgetId), null));
        // Unlike showNetworkError, this uses the two-argument setRemoteAdapter form, with the
        // widget id carried only in the intent.
        views.setRemoteAdapter(R.id.listViewWidget, intent);

        Intent refreshIntent = new Intent(context, NPWidgetProvider.class);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        refreshIntent.setAction(context.getPackageName() + ".widget.ACTION_WIDGET_REFRESH");
        PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
        views.setOnClickPendingIntent(R.id.refresh_big_widget_button, pendingIntentRefresh);

        Intent intentLauncher;
        // Without a launch intent, list items get no click template; this case is only logged.
        intentLauncher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intentLauncher != null) {
            intentLauncher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentLauncher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentLauncher.setAction(Intent.ACTION_MAIN);
            intentLauncher.addCategory(Intent.CATEGORY_LAUNCHER);
            // List items can supply fill-in intents against this template, which open the app with
            // isCommingFromWidget set.
            intentLauncher.putExtra("isCommingFromWidget", true);

            // FLAG_CANCEL_CURRENT makes the template carry this intent's extras rather than those
            // of an older one.
            final PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, intentLauncher, PendingIntent.FLAG_CANCEL_CURRENT);
            views.setPendingIntentTemplate(R.id.listViewWidget, appPendingIntent);
        } else {
            AppLogger.error("NPWidgetProvider", "unable to get launcher activity");
        }

        Intent settingsIntent = new Intent(context, NPWidgetProvider.class);
        settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingsIntent.setAction(context.getPackageName() + ".widget.ACTION_WIDGET_SETTING");
        PendingIntent pendingIntentSettings = PendingIntent.getBroadcast(context, 0, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.setting_widget_button, pendingIntentSettings);


        return views;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String PACKAGE_NAME = context.getPackageName();
        appWidgetManager = AppWidgetManager.getInstance(context);
        // Uses the broadcast's widget id, or else the first placed widget, or 0 when no widget
        // exists.
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getWidgetIds(context)[0]);

        if (intent.getAction() != null) {
            // After a package replacement the widget refetches with refresh forced and returns
            // early, so super.onReceive is skipped for this action.
            if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                refreshWidget(context, appWidgetId, true);
                return;
            } else if (intent.getAction().equals(PACKAGE_NAME + ".widget.ACTION_WIDGET_SECTION_UPDATE")) {
                // A section change refetches for the incoming widget without forcing a refresh.
                refreshWidget(context, appWidgetId, false);
            } else if (intent.getAction().equals(PACKAGE_NAME + ".widget.ACTION_LANGUAGE_UPDATE")) {
                // Language updates, like the refresh button, ignore the incoming id and use the
                // first placed widget.
                refreshWidget(context, getWidgetIds(context)[0], false);
            } else if (intent.getAction().equals(PACKAGE_NAME + ".widget.ACTION_WIDGET_SETTING")) {
                openWidgetSettings(context, appWidgetId);
            } else if (intent.getAction().equals(PACKAGE_NAME + ".widget.ACTION_WIDGET_REFRESH")) {
                refreshWidget(context, getWidgetIds(context)[0], true);
            } else if (intent.getAction().equals(PACKAGE_NAME + ".widget.DATA_FETCHED")) {
                String publicationId = PrefsHelper.getDefaultPublicationId(context);

                // First fetch with a publication chosen: build the full views, open the settings
                // flow two seconds later, and clear the first-time marker at once, not when the
                // delayed call runs.
                if (!TextUtils.isEmpty(publicationId) && PrefsHelper.getString(context, "IS_WIDGET_FIRST_TIME").equalsIgnoreCase("true")) {
                    RemoteViews views = buildWidgetViews(context, appWidgetId);
                    appWidgetManager.updateAppWidget(appWidgetId, views);


                    // Handler() binds to the calling thread's looper, which is the main thread for
                    // broadcast receivers.
                    new Handler().postDelayed(() -> showDefaultWidget(context), 2000);

                    PrefsHelper.putString(context, "IS_WIDGET_FIRST_TIME", "false");
                } else if (TextUtils.isEmpty(publicationId)) {
                    RemoteViews views = buildWidgetViews(context, appWidgetId);
                    appWidgetManager.updateAppWidget(appWidgetId, views);

                    PrefsHelper.putString(context, "IS_WIDGET_FIRST_TIME", "false");
                } else if (WidgetDataStore.getSharedInstance().getItems() != null) {
                    if (PrefsHelper.getString(context, "IS_WIDGET_FIRST_TIME").equalsIgnoreCase("true")) {
                        RemoteViews views = buildWidgetViews(context, appWidgetId);

                        views.setViewVisibility(R.id.tv_network_error, View.GONE);
                        views.setViewVisibility(R.id.empty_view, View.GONE);

                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    } else {
                        RemoteViews views = buildWidgetViews(context, appWidgetId);
                        String section_name = PrefsHelper.getString(context, "WIDGET_SECTION");
                        if (!TextUtils.isEmpty(section_name)) {
                            views.setTextViewText(R.id.tv_title, section_name);
                        }
                        views.setViewVisibility(R.id.tv_network_error, View.GONE);
                        views.setViewVisibility(R.id.empty_view, View.GONE);
                        // The list is made visible explicitly here, since buildWidgetViews leaves
                        // its visibility as set in the layout.
                        views.setViewVisibility(R.id.listViewWidget, View.VISIBLE);

                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                    // Tells the collection to reload its data, but only for the first placed
                    // widget.
                    appWidgetManager.notifyAppWidgetViewDataChanged(getWidgetIds(context)[0], R.id.listViewWidget);
                } else {
                    // No items after a fetch shows the network error layout, with refresh and
                    // settings buttons, on every widget.
                    showNetworkError(context);
                }
            }
        }
        // Lets AppWidgetProvider handle standard widget broadcasts, such as routing
        // APPWIDGET_UPDATE to onUpdate.
        super.onReceive(context, intent);
    }

}
