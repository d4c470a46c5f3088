/*
 * Encodes one RequestData as a JSON object string using short wire keys that do not follow the
 * getter names; for example, k carries getUrl and url carries getSourceName. Text values pass
 * through Strings.trimToEmpty, three collections become JSON arrays, and twelve values are packed
 * into one pipe-separated etcP field. A JSONException yields null instead of a string.
 */
package com.ixvevel.ibeatsupport.impl;

import android.util.Log;

import com.ixvevel.ibeatsupport.cache2.RequestData;
import com.ixvevel.ibeatsupport.cache2.Strings;
import com.ixvevel.ibeatsupport.request.PayloadBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPayloadBuilder implements PayloadBuilder {


    public static JsonPayloadBuilder getInstance() {
        return JsonPayloadBuilderHolder.instance;
    }

    /**
     * Loaded on the first getInstance call, so the shared instance is built once and on demand.
     */
    private static class JsonPayloadBuilderHolder {
        public static JsonPayloadBuilder instance = new JsonPayloadBuilder();
    }

    /**
     * Hidden constructor for the singleton.
     */
    private JsonPayloadBuilder() {

    }


    @Override
    public String build(RequestData data) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("k", Strings.trimToEmpty(data.getUrl()));
            jsonObj.put("url", Strings.trimToEmpty(data.getSourceName()));
            jsonObj.put("d", Strings.trimToEmpty(data.getRegion()));
            jsonObj.put("h", Strings.trimToEmpty(data.getDeviceModel()));
            jsonObj.put("ch", Strings.trimToEmpty(data.getPlatform()));
            jsonObj.put("at", Strings.trimToEmpty(data.getDeviceId()));
            jsonObj.put("ref", Strings.trimToEmpty(data.getLocale()));
            jsonObj.put("cat", Strings.trimToEmpty(data.getQuery()));
            // scat, tg and ctids hold JSON arrays built from the tag, category and filter
            // collections, not joined strings.
            jsonObj.put("scat", new JSONArray(data.getTags()));
            jsonObj.put("tg", new JSONArray(data.getCategories()));
            jsonObj.put("ctids", new JSONArray(data.getFilters()));
            jsonObj.put("auth", Strings.trimToEmpty(data.getContentType()));
            jsonObj.put("sessionId", Strings.trimToEmpty(data.getDeviceIdValue()));
            jsonObj.put("pubt", Strings.trimToEmpty(data.getOsVersion()));

            // Remaining values are sent as one pipe-separated field
            String etcP=data.getReferrer()+"|"+Strings.trimToEmpty(data.getKeyword())+"|"+
                    data.getPageCount()+"|"+
                    data.getResultCount()+"|"+
                    data.getSessionId()+"|"+
                    data.getTimestamp()+"|"+
                    Strings.trimToEmpty(data.getLanguage()) +"|"+
                    Strings.trimToEmpty(data.getCategory())+"|"+
                    Strings.trimToEmpty(data.getUtmSource())+"|"+
                    Strings.trimToEmpty(data.getBrand())+"|"+
                    Strings.trimToEmpty(data.getModel())+"|"+
                    Strings.trimToEmpty(data.getManufacturer())+"|";

            // etcP holds 12 values in a fixed order, from referrer to manufacturer, each followed
            // by a pipe, so the string ends with one. For example, referrer r, keyword k, counts 2
            // and 5, session 7, timestamp 9 and the rest empty give r|k|2|5|7|9|||||||. The
            // referrer and the numbers are not trimmed, and a null referrer appears as the text
            // null.
            jsonObj.put("etcP", etcP);

            jsonObj.put("iBeatField", Strings.trimToEmpty(data.getUri()));
            jsonObj.put("ssoId", Strings.trimToEmpty(data.getSortOrder()));
            jsonObj.put("ssec", Strings.trimToEmpty(data.getThumbnail()));
            jsonObj.put("uid", Strings.trimToEmpty(data.getDeviceToken()));
            return jsonObj.toString();
        } catch (JSONException e) {
            Log.e("constructJSONFromURL", "Error while creating JSON Params - " + Log.getStackTraceString(e));
        }
        // Reached only after a JSONException, so callers must handle a null payload.
        return null;
    }
}
