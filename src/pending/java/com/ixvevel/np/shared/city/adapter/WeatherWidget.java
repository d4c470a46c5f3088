package com.ixvevel.np.shared.city.adapter;

import android.content.Context;
import android.view.View;

import app.request.JsonBodyModelRequest;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.Response;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.home.WeatherInfo;
import com.ixvevel.np.data.model.home.WidgetConfig;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.business.SelectionListener;
import com.ixvevel.np.shared.business.WidgetCardAdapter;

/**
 * Weather card for the chosen city. The response type is generic, so data that is not a
 * WeatherInfo is ignored.
 */
public class WeatherWidget<T> extends PrefsWidgetBase
        implements Response.ResponseListener<T>, Response.ErrorListener
{

    private final Context context;

    private WeatherInfo weatherInfo;
    private WidgetConfig config;
    private boolean loaded = false;
    private WidgetCardAdapter.WeatherCardViewHolder holder;
    private SelectionListener listener;
    private final NetworkRequest requestQueue;

    public WeatherWidget(Context context, NetworkRequest requestQueue) {

        this.context = context;
        this.requestQueue = requestQueue;
    }

    private void loadIfNeeded() {
        if (!loaded && weatherInfo == null) {
            fetchData();
        }
    }

    /**
     * The location has the form "name::urlKey". The player URL config is read once and passed into
     * every WeatherInfo this request creates.
     */
    public static Request<?> buildRequest(Context context, String defaultLocation, String url, Response.ResponseListener listener, Response.ErrorListener errorListener) {
        String encodedLocation = getPreference(context, "keyWeatherLocation", defaultLocation);
        String[] arr = encodedLocation.split("::");

        final UrlConfig urlConfig = MasterFeedManager.getPlayerConfig(context);
        final String cityName = arr[0];
        url = url.replace("<city>", arr[1]);

        JsonBodyModelRequest<WeatherInfo> model = new JsonBodyModelRequest<WeatherInfo>(WeatherInfo.class, url, listener, errorListener){
            @Override
            protected WeatherInfo newModelInstance() throws IllegalAccessException, InstantiationException {
                WeatherInfo info = super.newModelInstance();
                info.initialize(urlConfig, cityName);
                return info;
            }
        };

        return model;
    }

    /**
     * Theme mode 1 uses the white icon, and other modes use the black one. The transparent default
     * is set only after setImage.
     */
    private void bindHolder(WidgetCardAdapter.WeatherCardViewHolder h) {
        if (weatherInfo != null) {
            final String title = config.getTitle();
            final int theme = ThemeUtils.getThemeMode(context);
            final ImageInfo imageInfo = theme == 1 ? weatherInfo.getWhiteImage() :weatherInfo.getBlackImage();
            final String city = truncateTitle(weatherInfo.getCity());

            h.titleView.setText(title);
            h.cityView.setText(city);
            h.currentTempView.setText(weatherInfo.getTemperatureText());
            h.maxMinTempView.setText(weatherInfo.getHighLowText());
            h.rainProbView.setText(weatherInfo.getRainText());

            h.weatherImageView.setImage(imageInfo, requestQueue.getImageLoader());
            h.weatherImageView.setDefaultImageResId(android.R.color.transparent);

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
     * Unlike the other widgets, this binds without checking the holder or context, so the holder
     * must already be set.
     */
    @Override
    public void onResponse(Response<T> networkResponse, T data) {
        if (data instanceof WeatherInfo) {
            loaded = true;
            weatherInfo = (WeatherInfo) data;
            bindHolder(holder);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;

    }

    public void bind(WidgetCardAdapter.WeatherCardViewHolder h, WidgetConfig c) {
        this.config = c;
        this.holder = h;
        loadIfNeeded();
    }

    /**
     * The preference must be written before fetchData, because buildRequest reads the location
     * from it.
     */
    public void setLocation(String encoded) {
        savePreference(context, "keyWeatherLocation", encoded);
        fetchData();
    }
}
