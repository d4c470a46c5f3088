package com.ixvevel.np.shared.city.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.request.JsonModelRequest;

import com.ixvevel.np.android.volley.Response;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.dottedline.SensexData;
import com.ixvevel.np.data.model.dottedline.SensexItem;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.home.WidgetConfig;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.business.WidgetCardAdapter;
import com.ixvevel.np.shared.utils.NavigationHelper;

/**
 * Market card showing the Sensex and Nifty rows. It loads once and has no location.
 */
public class SensexWidget<T> extends PrefsWidgetBase
        implements Response.ResponseListener<SensexData>, Response.ErrorListener
{
    private final Context context;

    private SensexData sensexData;
    private WidgetConfig config;
    private WidgetCardAdapter.MarketCardViewHolder holder;
    private boolean loaded = false;
    private final NetworkRequest requestQueue;

    public SensexWidget(Context context, PublicationId pubId, NetworkRequest requestQueue) {

        this.context = context;
        this.requestQueue = requestQueue;
    }


    /**
     * Both config and sensexData must already be set. A missing item hides only its own row.
     */
    private void bindHolder(WidgetCardAdapter.MarketCardViewHolder h) {
        final LocalizedStrings ls = MasterFeedManager.getFeedState(context);

        final String header = config.getTitle();

        final String s1Name = ls.getSensexName();
        final String s2Name = ls.getNiftyName();
        final String linkText = ls.getReadMoreText();


        final SensexItem sensex = sensexData.getSensexItem();
        final SensexItem nifty = sensexData.getNiftyItem();

        if (h != null) {
            h.titleView.setText(header);
            h.dataNameView.setText(s1Name);
            h.niftyDataNameView.setText(s2Name);

            h.readMoreView.setText(linkText);
            bindSensexRow(h.sensexView, h.currentValueView, h.changeValueView, h.changePercentageView, h.arrowImage, sensex);
            bindSensexRow(h.niftyView, h.niftyCurrentValueView, h.niftyChangeValueView, h.niftyChangePercentageView, h.niftyArrowImage, nifty);
            h.parentView.setVisibility(View.VISIBLE);
            h.readMoreView.setOnClickListener(this::onHolderClicked);
        }
    }

    private void onHolderClicked(View v) {
        openDeepLink();
    }

    private void openDeepLink() {
        String deepLink = config.getDeepLink();
        if (!TextUtils.isEmpty(deepLink)) {
            String title = config.getTitle();
            NavigationHelper.openDeeplinkWithTitle(context, deepLink, title);
        }
    }

    /**
     * When the change percent is empty, the previous text in changeView is left as it was. A minus
     * sign is added from isDown, so the feed value is expected without a sign.
     */
    private void bindSensexRow(View container, TextView nameView, TextView valueView, TextView changeView, ImageView arrowView, SensexItem sensex) {
        if (sensex != null) {
            nameView.setText(sensex.getValue());
            valueView.setText(sensex.getChange());
            if (!TextUtils.isEmpty(sensex.getChangePercent())) {
                changeView.setText("(" + (sensex.isDown() ? "-" : "") + sensex.getChangePercent() + "%)");
            }

            arrowView.setImageResource(sensex.isDown() ? R.drawable.sensex_down : R.drawable.sensex_up);
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }

    }

    /**
     * config must be set first. Nothing loads again after a successful response.
     */
    public void loadIfNeeded() {
        if (!loaded && sensexData == null) {
            JsonModelRequest<SensexData> req = new JsonModelRequest<SensexData>(SensexData.class, config.getUrl(), this, this);
            requestQueue.addWithRetryPolicy(req);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * A response that arrives before bind is kept, and it is drawn on the next bind only if the
     * holder is set by then.
     */
    @Override
    public void onResponse(Response<SensexData> networkResponse, SensexData data) {
        if (data != null) {
            loaded = true;
            sensexData = data;
            if (context != null && holder != null) {
                bindHolder(holder);
            }
        }
    }

    public void bind(WidgetCardAdapter.MarketCardViewHolder h, WidgetConfig c) {
        this.config = c;
        holder = h;
        loadIfNeeded();
    }
}
