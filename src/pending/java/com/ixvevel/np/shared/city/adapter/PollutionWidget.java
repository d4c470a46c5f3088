package com.ixvevel.np.shared.city.adapter;

import android.content.Context;
import android.view.View;

import app.request.JsonBodyModelRequest;

import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.Response;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.home.PollutionData;
import com.ixvevel.np.data.model.home.WidgetConfig;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.business.SelectionListener;
import com.ixvevel.np.shared.business.WidgetCardAdapter;

/**
 * Pollution card for the chosen city. It shows PM2.5 and PM10 with a colour badge for each level.
 */
public class PollutionWidget<T> extends PrefsWidgetBase
        implements Response.ResponseListener<PollutionData>, Response.ErrorListener
{

    private final Context context;

    private PollutionData pollutionData;
    private WidgetConfig config;
    private boolean loaded = false;
    private SelectionListener listener;
    private WidgetCardAdapter.PollutionCardViewHolder holder;
    private final NetworkRequest requestQueue;

    public PollutionWidget(Context context, PublicationId pubId, NetworkRequest requestQueue) {

        this.context = context;
        this.requestQueue = requestQueue;
    }

    public void loadIfNeeded() {
        if (!loaded && pollutionData == null) {
            fetchData();
        }
    }


    /**
     * The drawable comes from PollutionData.levelFor. Any level other than orange or red gets the
     * green badge.
     */
    private int getPollutionColor(int value) {

        int res = 0;

        PollutionData.PollutionLevel levelFor = PollutionData.levelFor(value);
        switch (levelFor) {
            case GREEN: res = R.drawable.pollution_green; break;
            case ORANGE: res = R.drawable.pollution_orange; break;
            case RED: res = R.drawable.pollution_red; break;
            default: res = R.drawable.pollution_green;
        }

        return res;
    }


    /**
     * The stored location has the form "name::urlKey", and arr[1] throws if "::" is missing. The
     * name is set on the model, and the key fills "<city>".
     */
    public static Request<?> buildRequest(Context context, String defaultLocation, String url, Response.ResponseListener listener, Response.ErrorListener errorListener) {
        String encodedLocation = getPreference(context, "keyPollutionLocation", defaultLocation);
        String[] arr = encodedLocation.split("::");
        final String city = arr[0];

        url = url.replace("<city>", arr[1]);

        JsonBodyModelRequest<PollutionData> model = new JsonBodyModelRequest<PollutionData>(PollutionData.class, url, listener, errorListener) {
            @Override
            protected PollutionData newModelInstance() throws IllegalAccessException, InstantiationException {
                PollutionData d = super.newModelInstance();
                d.setCityName(city);
                return d;
            }
        };

        return model;
    }

    /**
     * A reading of zero or below hides its row. The city name is cut to 14 characters, ending in
     * "...".
     */
    private void bindHolder(WidgetCardAdapter.PollutionCardViewHolder h) {
        if (pollutionData != null) {
            final String title = config.getTitle();
            final int pm10Drawable = getPollutionColor(pollutionData.getPm10());
            final int pm2_5Drawable = getPollutionColor(pollutionData.getPm25());
            final String city = truncate(pollutionData.getCity(), 14);


            h.titleView.setText(title);
            h.cityView.setText(city);

            if (pollutionData.getPm25() > 0) {
                h.pm25View.setVisibility(View.VISIBLE);
                h.pm25ValueView.setText(String.valueOf(pollutionData.getPm25()));
                h.pm25ValueView.setBackgroundResource(pm2_5Drawable);
            } else {
                h.pm25View.setVisibility(View.GONE);
            }

            if (pollutionData.getPm10() > 0) {
                h.pm10View.setVisibility(View.VISIBLE);
                h.pm10ValueView.setText(String.valueOf(pollutionData.getPm10()));
                h.pm10ValueView.setBackgroundResource(pm10Drawable);
            } else {
                h.pm10View.setVisibility(View.GONE);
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

    private void fetchData() {

        Request req = buildRequest(context, config.getDefaultCity(), config.getUrl(), this, this);
        requestQueue.addWithRetryPolicy(req);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * The holder is not null-checked here, so a response that arrives before bind would pass null
     * into bindHolder.
     */
    @Override
    public void onResponse(Response<PollutionData> networkResponse, PollutionData data) {
        if (data != null) {
            loaded = true;
            pollutionData = data;
            if (context != null) {
                bindHolder(holder);
            }
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void bind(WidgetConfig c, WidgetCardAdapter.PollutionCardViewHolder holder) {
        this.config = c;
        this.holder = holder;
        this.loadIfNeeded();
    }

    /**
     * The location is saved first because buildRequest reads it from preferences. config must
     * already be set.
     */
    public void setLocation(String encoded) {
        savePreference(context, "keyPollutionLocation", encoded);
        fetchData();

    }
}
