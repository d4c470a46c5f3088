/*
 * Static helpers for choosing a city. A picker dialog is shown, and the chosen city is saved to
 * shared preferences, followed by a setup call and an ACTION_CITY_FETCHED local broadcast carrying
 * false. A caller's callback is notified last, with the city's code as both arguments.
 * CityListingFragment also calls applyCity directly after a location lookup.
 */
package com.ixvevel.np.shared.city;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvevel.np.data.model.home.SectionItem;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.brief.data.CityListAdapter;
import com.ixvevel.np.shared.city.dialog.CitySelectionDialog;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.ui.PrefsHelper;

public class CitySelector {

  /**
   * The activity must be an AppCompatActivity, since the dialog is shown through its support
   * fragment manager under the tag "city_new_tag".
   */
  public static void showCityPicker(Context context, PublicationId publicationId, CitySelectionDialog.OnCitySelectedListener listener, String sectionName, String sectionNameEnglish, String widgetUrl) {
    Bundle args = BundleBuilder.putEdition(null, publicationId);
    args.putString("sectionName", sectionName);
    args.putString("sectionNameEng", sectionNameEnglish);
    args.putString("sectionUrl", widgetUrl);

    CitySelectionDialog picker = new CitySelectionDialog();
    picker.setArguments(args);
    picker.setOnCitySelectedListener(listener);
    picker.show(((AppCompatActivity) context).getSupportFragmentManager(), "city_new_tag");
  }

  public static void selectCity(final Context context, PublicationId publicationId, final OnCitySelectedListener callback, String sectionName, String sectionNameEnglish, String cityUrl) {
    showCityPicker(context, publicationId, new CitySelectionDialog.OnCitySelectedListener() {
      @Override
      public void onCitySelected(SectionItem city) {
        applyCity(context, city);

        if (callback != null) {
          callback.onCitySelected(city.getCode(), city.getCode());
        }
      }
    }, sectionName, sectionNameEnglish, cityUrl);
  }

  /**
   * Mapping follows applyCity's arguments: the section name goes to pref_city_code and
   * pref_city_display_name, the code to pref_city_display_name_eng, the msid to pref_city_uid and
   * the default URL to pref_city_display_url.
   */
  private static void saveCityPreferences(Context context, String cityUid, String cityName, String citySlug, String defaultUrl) {
    CityListAdapter.trackLocationEvent(context, "SelectedCity-" + cityName);

    PrefsHelper.getPrefs(context).edit()
        .putString("pref_city_code", cityUid)
        .putString("pref_city_display_name_eng", cityName)
        .putString("pref_city_display_url", defaultUrl)
        .putString("pref_city_uid", citySlug)
        .putString("pref_city_display_name", cityUid)
        .apply();
  }

  /**
   * Preferences are written with apply before the broadcast is sent.
   */
  public static void applyCity(Context ctx, SectionItem section) {
    saveCityPreferences(ctx, section.getName(), section.getCode(), section.getMsid(),
        section.getDefaultUrl());

    SeldeLixManager.setup(ctx);
    Intent intent = new Intent("ACTION_CITY_FETCHED");
    intent.putExtra("ACTION_CITY_FETCHED", false);
    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
  }

  public interface OnCitySelectedListener {
    void onCitySelected(String name, String code);
  }
}
