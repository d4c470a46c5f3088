package com.ixvevel.np.shared.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvevel.np.data.model.notification.ArticleModel;
import com.ixvevel.np.shared.adcontrol.AdRequestHelper;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.PushNotificationStore;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.utils.TextStyles;

import app.article.parser.ContentUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that holds at most one news flash dialog; showing a new one replaces the
 * one before it.
 */
public class NewsFlashDialog {
    private static final NewsFlashDialog instance = new NewsFlashDialog();
    private AlertDialog dialog;

    public static NewsFlashDialog getInstance(){
        return instance;
    }

    /**
     * This can be called more than once. The reference is cleared even when dismiss throws (as it
     * does for a window that is no longer attached), so a dead dialog is not kept.
     */
    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        dialog = null;
    }

    /**
     * An empty deeplink, an item that does not resolve, a kind not listed, or an encoding failure
     * all fall back to the default label.
     */
    private String getPositiveButtonLabel(Context context, String deeplink) {
        // read now is default label
        if (TextUtils.isEmpty(deeplink)) {
            return "Read Now";
        }

        try {
            ArticleModel item = AdRequestHelper.resolveItem(context, deeplink);
            if (item != null) {
                switch (item.getKind()) {
                    case 102:
                    case 103:
                    case 106:
                        return "Manage";
                    case 4:
                    case 8:
                        return "Watch Now";
                    case 105:
                        return "Update Now";
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "Read Now";
    }
    /**
     * The latest push is marked read whether or not an action was offered; the deeplink opens only
     * when one was.
     */
    private void onPositiveClicked(Activity context, boolean actionAvailable, String deeplink, DialogInterface dialog, int which) {
        dialog.dismiss();
        markLatestPushRead(context);
        if (actionAvailable) {
            NavigationHelper.openDeeplinkWithTitle(context, deeplink, "News");
        }
    }

    /**
     * The pending value is cleared even when its JSON fails to parse, so a malformed entry is
     * dropped and not retried on the next click.
     */
    private void markLatestPushRead(Activity context) {
        SharedPreferences preferences = PrefsHelper.getPreferences(context);
        String latestPushJson = preferences.getString("keyLatestPushValue", null);
        if (latestPushJson != null) {
            try {
                JSONObject pushData = new JSONObject(latestPushJson);
                pushData.put("isRead", true);
                PushNotificationStore.getInstance(context).save(pushData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        preferences.edit().putString("keyLatestPushValue", null).apply();
    }

    public void showAlert(String message, boolean actionAvailable, String objstr, Uri uri, Activity context, PublicationId publicationId){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("News Flash");
            builder.setMessage(TextStyles.createStyledText(context, message, publicationId.languageId));
            // A non-null uri takes precedence over objstr.
            String deeplink = ContentUtils.firstNonEmpty((uri != null ? uri.toString() : objstr), "");
            builder.setPositiveButton(actionAvailable ? getPositiveButtonLabel(context, deeplink) :"Ok", (dialog, which) -> onPositiveClicked(context, actionAvailable, deeplink, dialog, which));
            // With no action there is a single Ok button and no Cancel.
            if (actionAvailable) {
                builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            }
            // The previous dialog must be dismissed before the field is overwritten, or it would
            // stay on screen with nothing left to close it.
            dismissDialog();
            dialog = builder.create();
            dialog.show();

    }


}
