package com.ixvevel.np.shared.city.adapter;

import android.text.TextUtils;

import com.ixvevel.np.data.model.home.SectionItem;
import com.ixvevel.np.recycler.adapters.base.HeaderListAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a title header with a city grid and keeps the full list so filtering can always start from
 * it.
 */
public class CitySelectionAdapter extends HeaderListAdapter {

    private List<SectionItem> allCities;

    public CitySelectionAdapter(boolean hidePointer, PublicationId edition) {
        setHeaderAdapter(new CityHeaderAdapter(R.layout.widget_city_selection_header, edition));
        setItemAdapter(new CityListAdapter(R.layout.widget_city_list_item, hidePointer, edition));
    }

    public void filterCities(String keyword) {
        // An empty keyword restores the full list.
        if (TextUtils.isEmpty(keyword)) {
            setCities(allCities);
        } else {
            List<SectionItem> list = new ArrayList<>();
            for (SectionItem city : allCities) {
                String cityName = city.getName().toLowerCase().trim();
                String cityCode = city.getCode().toLowerCase().trim();
                // The keyword is matched as given, so the caller has to lower-case and trim it to
                // match the lower-cased name and code.
                if (cityName.contains(keyword) || cityCode.contains(keyword)) {
                    list.add(city);
                }
            }

            ((CityListAdapter) getItemAdapter()).showCities(list);
        }
    }

    public void setCities(List<SectionItem> cities) {
        // The list is stored by reference; filterCities needs this set first, or its loop over a
        // null list throws.
        this.allCities = cities;
        ((CityListAdapter) getItemAdapter()).showCities(cities);
    }

    public void setHeaderTitle(String headerTitle) {
        ((CityHeaderAdapter) getHeaderAdapter()).setTitle(headerTitle);
    }
}
