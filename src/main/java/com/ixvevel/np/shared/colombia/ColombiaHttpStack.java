/*
 * Serves feed requests through the Colombia SDK instead of over HTTP, turning a PageModelRequest
 * into a CmFeedRequest. It reads the request's title as the language, its section as an extra
 * audience, its ad slot as the referer and its source URL as the location preference. The bytes
 * the SDK returns are wrapped in a built HTTP/1.1 200 response with a Last-Modified header set to
 * the current time. This lets the Volley network layer treat the result like an ordinary HTTP
 * reply.
 */
package com.ixvevel.np.shared.colombia;

import android.text.TextUtils;

import app.request.PageModelRequest;

import com.ixvevel.colombia.android.service.CmFeedRequest;
import com.ixvevel.colombia.android.service.CmManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.ixvevel.np.android.volley.toolbox.NetworkAwareHttpStack;
import com.ixvevel.np.nplogger.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class ColombiaHttpStack implements NetworkAwareHttpStack {

    private void addLastModifiedHeader(BasicHttpResponse basicHttpResponse) {
        Date d = new Date();
        // Formats the time in English with the zone name, so day and month names do not depend on
        // the device locale.
        basicHttpResponse.addHeader("Last-Modified", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).format(d));
    }

    /**
     * The entity streams from the byte array and reports its exact length as the content length.
     */
    private static HttpEntity toHttpEntity(byte[] rawData) {
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(new ByteArrayInputStream(rawData));
        entity.setContentLength(rawData.length);
        return entity;
    }

    /**
     * Adds the section to the language when one is set. For example, "en" with section "sports"
     * gives "en,sports".
     */
    private String buildAudiences(PageModelRequest request, String language) {
        if (!TextUtils.isEmpty(request.getSection())) {
            language += "," + request.getSection();
        }
        return language;
    }

    private HttpResponse performFeedRequest(PageModelRequest request) throws IOException, AuthFailureError {
        final long timestamp = request.getTimestamp();
        final int page = request.getPage();
        final int refresh = request.getSlotCount();
        final String adSlot = request.getAdSlot();
        final String language = request.getTitle();
        final String audience = buildAudiences(request, language);
        final String geo = request.getSourceUrl();

        String logParams = "page:" + page + " refresh:" + refresh;

        CmFeedRequest.Builder builder = new CmFeedRequest.Builder
                (timestamp, page, refresh).addAuds(audience).addLanguage(language)
                .setTimeout(60 * 1000L);

        if (!TextUtils.isEmpty(adSlot)) {
            builder.addReferer(adSlot);
            logParams = logParams + " referrer:" + adSlot;
        }

        if (!TextUtils.isEmpty(geo)) {
            logParams = logParams + " locationPreference:" + geo;
            builder.addPreference("prefloc", geo);
        }
        AppLogger.debug("CPStack", logParams);

        CmFeedRequest feedRequest = builder.build();
        // The status line is 200 for whatever bytes the SDK returns.
        final byte[] responseBytes = CmManager.getInstance().requestFeedBytes(feedRequest);


        BasicHttpResponse basicHttpResponse = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, null));
        basicHttpResponse.setEntity(toHttpEntity(responseBytes));
        addLastModifiedHeader(basicHttpResponse);
        return basicHttpResponse;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // Casts the request, so any request that is not a PageModelRequest throws
        // ClassCastException.
        return performFeedRequest((PageModelRequest) request);
    }

    @Override
    public void onNetworkChanged() {

    }
}
