package com.ixvevel.np.shared.appwidget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;

import java.util.ArrayList;

/**
 * Lets the user pick the widget's section and refresh interval. Both choices go to shared
 * preferences that WidgetDataFetchService and ThemeResolver read.
 */
public class WidgetSettingsActivity extends Activity implements AdConfigListener {
    private WidgetSectionAdapter widgetSectionAdapter;
    private Context context;

    private ListView leftMenuListView = null;
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Spinner spinner;

    /**
     * The adapter holds this same list instance, so clearing and refilling it and then calling
     * notifyDataSetChanged updates the list view. Click positions index into this list.
     */
    private final ArrayList<SectionItem> items = new ArrayList<SectionItem>();
    private ProgressDialog dialog;

    AdapterView.OnItemClickListener itemClickListner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // All four preferences are written before the broadcast so the receiver sees the new
            // section. ThemeResolver.updateWidgetSection rewrites these same keys.
            PrefsHelper.putString(context, "WIDGET_SECTION", items.get(position).getName());
            PrefsHelper.putString(context, "WIDGET_SELECT_SECTION_URL", items.get(position).getDefaultUrl());
            PrefsHelper.putInt(context, "SELECT_SECTION_TYPE", items.get(position).getType());
            PrefsHelper.putString(context, "SELECT_SECTION_ID", items.get(position).getUid());
            Intent intent = new Intent();
            intent.setAction(context.getPackageName() + ".widget.ACTION_WIDGET_SECTION_UPDATE");
            // This stays INVALID_APPWIDGET_ID when the launching intent carried no widget id.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            sendBroadcast(intent);
            ((Activity) context).finish();
        }
    };

    private void setupSpinner() {
        String[] items = getResources().getStringArray(R.array.spinnerItems);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.widget_spinner_row_title, items);
        adapter.setDropDownViewResource(R.layout.widget_spinner_row);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        trackRefreshOption("Widget Refresh Option", "Select", "Never(Manual)");
                        break;
                    case 1:
                        trackRefreshOption("Widget Refresh Option", "Select", "30 minutes");
                        break;
                    case 2:
                        trackRefreshOption("Widget Refresh Option", "Select", "1 hour");
                        break;
                    case 3:
                        trackRefreshOption("Widget Refresh Option", "Select", "4 hours");
                        break;
                    case 4:
                        trackRefreshOption("Widget Refresh Option", "Select", "1 hours");
                        break;
                }
                // The spinner position itself is stored, not a duration. The default is 2, here
                // and in WidgetDataFetchService. Reordering R.array.spinnerItems changes what
                // stored values mean.
                PrefsHelper.putInt(context, "WIDGET_REFRESH_TIME", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void dismissProgress() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    private void bindViews() {
        leftMenuListView = (ListView) findViewById(R.id.lv_l2_section);
        leftMenuListView.setOnItemClickListener(itemClickListner);
        spinner = (Spinner) findViewById(R.id.spinnertv_update);
    }

    /**
     * Only widget-enabled sections are listed. A null config means no publication has been chosen
     * yet, so the user is sent to the app's launcher screen.
     */
    private void onSectionsLoaded(AppConfig response) {
        if (!isFinishing()) {
            showProgress();
        }
        if (response != null) {
            items.clear();
            // List order follows the item map's iteration order.
            for (SectionItem item : response.getSectionAll().getItemMap().values()) {
                if (item.isWidgetEnabled()) {
                    items.add(item);
                }
            }

            // The adapter is created once. Later loads only refresh it.
            if (widgetSectionAdapter == null) {
                widgetSectionAdapter = new WidgetSectionAdapter(this, items);
                if (leftMenuListView != null) {
                    leftMenuListView.setAdapter(widgetSectionAdapter);
                }
            } else {
                widgetSectionAdapter.notifyDataSetChanged();
            }
            dismissProgress();
        } else {
            Toast.makeText(context, "Please select a publication first", Toast.LENGTH_SHORT).show();
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(launchIntent);
        }
    }

    private void showProgress() {
        dialog = new ProgressDialog(this, 3);
        dialog.setMessage("Updating...");
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_section_list);
        context = this;
        bindViews();
        MasterFeedManager.getMasterManager(context).loadFeed(this);
        if (getIntent().hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        setupSpinner();
        // Selecting the stored position may fire onItemSelected, which writes the same value back.
        int selectedPos = PrefsHelper.getInt(context, "WIDGET_REFRESH_TIME", 2);
        spinner.setSelection(selectedPos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRootFeedLoaded(AppConfig body) {
        onSectionsLoaded(body);
    }

    @Override
    public void onRootFeedError(VolleyError e) {

    }

    private void trackRefreshOption(String category, String action, String label) {
    }

}
