package com.ixvevel.np.shared.city.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.request.JsonBodyModelRequest;

import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.Response;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.home.FuelData;
import com.ixvevel.np.data.model.home.WidgetConfig;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.business.SelectionListener;
import com.ixvevel.np.shared.business.WidgetCardAdapter;

/**
 * Card for fuel prices in the user's chosen city. The data loads once per instance unless the
 * location changes.
 */
public class FuelWidget<T> extends PrefsWidgetBase
        implements Response.ResponseListener<FuelData>, Response.ErrorListener
{

    private final Context context;

    private FuelData fuelData;
    private WidgetConfig config;
    private WidgetCardAdapter.FuelCardViewHolder holder;
    private SelectionListener listener;
    private boolean loaded = false;
    private final NetworkRequest requestQueue;

    public FuelWidget(Context context, PublicationId pubId, NetworkRequest requestQueue) {

        this.context = context;
        this.requestQueue = requestQueue;
    }

    /**
     * The fetch runs only until the first non-null response. Later binds reuse the cached data.
     */
    private void loadIfNeeded() {
        if (!loaded && fuelData == null) {
            fetchData();
        }
    }

    /**
     * The stored location has the form "name::urlKey", and both parts are required. Without "::",
     * arr[1] throws. The name is attached to the parsed model, and the key replaces "<city>" in
     * the URL.
     */
    public static Request<?> buildRequest(Context context, String defaultLocation, String url, Response.ResponseListener listener, Response.ErrorListener errorListener) {
        String encodedLocation = getPreference(context, "keyFuelLocation", defaultLocation);
        String[] arr = encodedLocation.split("::");
        final String city = arr[0];
        url = url.replace("<city>", arr[1]);

        // The city name is injected when the model is created, so the parsed data carries the
        // requested city.
        JsonBodyModelRequest<FuelData> model = new JsonBodyModelRequest<FuelData>(FuelData.class, url, listener, errorListener){
            @Override
            protected FuelData newModelInstance() throws IllegalAccessException, InstantiationException {
                FuelData d = super.newModelInstance();
                d.setCityName(city);
                return d;
            }
        };

        return model;
    }

    /**
     * config and fuelData must already be set. Each price row is hidden when its price is empty.
     */
    private void bindHolder(WidgetCardAdapter.FuelCardViewHolder h) {
        final LocalizedStrings ls = MasterFeedManager.getFeedState(context);

        final String title = config.getTitle();
        final String petrolLabel = ls.getPetrolTitle();
        final String petrol = fuelData.getPetrolPrice();

        final String dieselLabel = ls.successfullyBookmarked();
        final String diesel = fuelData.getDieselPrice();

        final String city = fuelData.getCity();
        if (h != null) {
            h.titleView.setText(title);
            h.cityView.setText(city);
            if (!TextUtils.isEmpty(petrol)) {
                h.petrolView.setVisibility(View.VISIBLE);
                h.petrolTitleView.setText(petrolLabel);
                h.petrolPriceView.setText(petrol);
            } else {
                h.petrolView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(diesel)) {
                h.dieselView.setVisibility(View.VISIBLE);
                h.dieselTitleView.setText(dieselLabel);
                h.dieselPriceView.setText(diesel);
            } else {
                h.dieselView.setVisibility(View.GONE);
            }

            h.parentView.setVisibility(View.VISIBLE);
            h.dropDownView.setOnClickListener(this::onHolderClicked);
        }
    }

    private void onHolderClicked(View v) {
        if (listener != null) {
            listener.onSelected(config);
        }
    }

    /**
     * config must be set through bind before this runs; setLocation called earlier would fail on a
     * null config.
     */
    private void fetchData() {

        Request req = buildRequest(context, config.getDefaultCity(), config.getUrl(), this, this);
        requestQueue.addWithRetryPolicy(req);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(Response<FuelData> networkResponse, FuelData data) {
        // A null body is ignored. A response that arrives before bind is stored, and binding waits
        // for a holder.
        if (data != null) {
            loaded = true;
            fuelData = data;
            if (context != null && holder != null) {
                bindHolder(holder);
            }
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void bind(WidgetCardAdapter.FuelCardViewHolder h, WidgetConfig c) {
        this.config = c;
        holder = h;
        loadIfNeeded();
    }

    /**
     * The new location is saved before fetching, because buildRequest reads it back from
     * preferences. The fetch ignores the loaded flag.
     */
    public void setLocation(String encodedLocation) {
        savePreference(context, "keyFuelLocation", encodedLocation);
        fetchData();
    }
}
