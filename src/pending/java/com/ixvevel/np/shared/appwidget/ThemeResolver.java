package com.ixvevel.np.shared.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.item.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.section.SectionList;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.Map;

public class ThemeResolver {

    public static int getThemeResId(Context ctx) {
        return WidgetDrawables.getThemeResId(ctx);
    }

    /**
     * Prefers the display name and falls back to the city code when the name is null or empty.
     * Returns null if neither is stored.
     */
    public static String getCityName(Context context) {
        SharedPreferences prefs = PrefsHelper.getPreferences(context);
        String val = prefs.getString("pref_city_display_name", null);
        if (!TextUtils.isEmpty(val)) {
            return val;
        }
        return PrefsHelper.getPreferences(context).getString("pref_city_code", null);
    }

    public static void bindFeatureInfo(LanguageFontTextView textView, NewsItem2 item) {
        if (textView == null) {
            return;
        }
        if (item == null || item.getLayout() == null) {
            textView.setVisibility(View.GONE);
            return;
        }

        FeatureInfo featureInfo = item.getLayout();
        // The feature description is used as the deep link URL.
        bindDeeplinkText(textView, featureInfo.getTitle(), featureInfo.getDescription());
    }

    public static void bindDeeplinkText(LanguageFontTextView textView, CharSequence title, String deeplinkUrl) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setText(title);
        // The URL is kept on the view's tag and read at click time, so rebinding the view changes
        // the target without a new listener.
        textView.setTag(deeplinkUrl);
        textView.setOnClickListener(v -> NavigationHelper.openDeeplinkWithTitle(v.getContext(), (String) v.getTag(), null));
        textView.setVisibility(View.VISIBLE);
    }

    public static boolean isSpecialType(int type) {
        return type == 21;
    }

    public static boolean isRegularType(int type) {
        return !(type == 0 || type == 26 || type == 3 || type == 4 || type == 5 || type == 16 || type == 17 || type == 21 || type == 22 || type == 23);
    }

    /**
     * An item needs a non-empty UID, since widget rows use it as the id in built deep links. Only
     * the listed types pass.
     */
    public static boolean isWidgetSupported(NewsItem2 item) {
        if (item == null || TextUtils.isEmpty(item.getUID())) {
            return false;
        }
        int type = item.getType();
        return type == 2 || type == 3 || type == 4 || type == 5 || type == 7 || type == 8 || type == 11
                || type == 16 || type == 28 || type == 29;
    }


    public static void showNetworkError(Context context, BaseFragment.ViewHolder viewHolder, PublicationId publicationId) {
        if (viewHolder == null || context == null) {
            return;
        }
        View networkErrorView = viewHolder.getNetworkErrorView();
        if (networkErrorView == null) {
            return;
        }
        String networkErrorText = MasterFeedManager.getFeedState(context).getNetworkErrorText();
        LanguageFontTextView textView = (LanguageFontTextView) networkErrorView.findViewById(R.id.network_error_text);
        textView.setLanguage(publicationId.languageId);
        textView.setText(networkErrorText);
        networkErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Re-selects the widget section from a new section list. The stored section is matched by UID,
     * ignoring case. If it is missing or no longer widget-enabled, the first enabled section is
     * taken. With no enabled sections nothing changes and no broadcast is sent.
     */
    public static void updateWidgetSection(Context context, SectionList response) {
        ArrayList<SectionItem> items = new ArrayList<SectionItem>();
        if (response != null) {
            for (Map.Entry<String, SectionItem> entry : response.getItemMap().entrySet()) {
                SectionItem item = entry.getValue();
                if (item.isWidgetEnabled()) {
                    items.add(item);
                }
            }
        }

        if (items.size() <= 0 || context == null) {
            return;
        }
        SharedPreferences widgetPref = PrefsHelper.getPreferences(context);
        String selectedSection = widgetPref.getString("SELECT_SECTION_ID", null);
        int currentState = 0;
        for (int j = 0; j < items.size(); j++) {
            if (items.get(j).getUid().equalsIgnoreCase(selectedSection)) {
                currentState = j;
                break;
            }
        }
        SharedPreferences.Editor editor = widgetPref.edit();
        editor.putString("WIDGET_SECTION", items.get(currentState).getName());
        editor.putString("WIDGET_SELECT_SECTION_URL", items.get(currentState).getDefaultUrl());
        editor.putInt("SELECT_SECTION_TYPE", items.get(currentState).getType());
        editor.putString("SELECT_SECTION_ID", items.get(currentState).getUid());
        editor.apply();

        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".widget.ACTION_LANGUAGE_UPDATE");
        // Sent with widget id 0 rather than a specific widget.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        context.sendBroadcast(intent);

    }

}
