/*
 * Builds a GET URL by appending the fields of one RequestData as query parameters to
 * Config.trackerUrl. It sends the same fields as the JSON builder under the same keys, with two
 * differences. The collections are joined with Strings.join, and the twelve values that JSON packs
 * into etcP go out as separate parameters, pts through utma. Uri.Builder percent-encodes each key
 * and value.
 */
package com.ixvevel.ibeatsupport.impl;

import android.net.Uri;

import com.ixvevel.ibeatsupport.cache2.RequestData;
import com.ixvevel.ibeatsupport.cache2.Strings;
import com.ixvevel.ibeatsupport.model.Config;
import com.ixvevel.ibeatsupport.request.PayloadBuilder;

public class QueryStringBuilder implements PayloadBuilder {

    // Holder for the lazily created singleton
    private static class QueryStringBuilderHolder {
        /**
         * Created once per process, on the first getInstance call, through class initialization.
         */
        public static QueryStringBuilder instance = new QueryStringBuilder();
    }

    private QueryStringBuilder() {
    }

    public static QueryStringBuilder getInstance() {
        return QueryStringBuilderHolder.instance;
    }

    @Override
    public String build(RequestData data) {
        String iBeatURL = Config.trackerUrl;
        // Parameters are added after any query already present in trackerUrl, and its scheme, host
        // and path are kept.
        Uri.Builder builder = Uri.parse(iBeatURL).buildUpon();
        builder.appendQueryParameter("k", Strings.trimToEmpty(data.getUrl()));
        builder.appendQueryParameter("url", Strings.trimToEmpty(data.getSourceName()));
        builder.appendQueryParameter("d", Strings.trimToEmpty(data.getRegion()));
        builder.appendQueryParameter("h", Strings.trimToEmpty(data.getDeviceModel()));
        builder.appendQueryParameter("ch", Strings.trimToEmpty(data.getPlatform()));
        builder.appendQueryParameter("at", Strings.trimToEmpty(data.getDeviceId()));
        builder.appendQueryParameter("ref", Strings.trimToEmpty(data.getLocale()));
        builder.appendQueryParameter("cat", Strings.trimToEmpty(data.getQuery()));
        // scat, tg and ctids are flattened to strings here, while the JSON payload sends them as
        // arrays.
        builder.appendQueryParameter("scat", Strings.join(data.getTags()));
        builder.appendQueryParameter("tg", Strings.join(data.getCategories()));
        builder.appendQueryParameter("ctids", Strings.join(data.getFilters()));
        builder.appendQueryParameter("auth", Strings.trimToEmpty(data.getContentType()));
        builder.appendQueryParameter("sessionId", Strings.trimToEmpty(data.getDeviceIdValue()));
        builder.appendQueryParameter("pubt", Strings.trimToEmpty(data.getOsVersion()));
        // The referrer is the only text value passed without trimToEmpty.
        builder.appendQueryParameter("pts", data.getReferrer());
        builder.appendQueryParameter("aid", Strings.trimToEmpty(data.getKeyword()));
        // Numbers become decimal text by concatenation with an empty string; for example, a page
        // count of 3 becomes 3.
        builder.appendQueryParameter("ct", "" + data.getPageCount());
        builder.appendQueryParameter("loc", "" + data.getResultCount());
        builder.appendQueryParameter("ac", "" + data.getSessionId());
        builder.appendQueryParameter("ts", "" + data.getTimestamp());
        builder.appendQueryParameter("pos", Strings.trimToEmpty(data.getLanguage()));
        builder.appendQueryParameter("utmvsi", Strings.trimToEmpty(data.getCategory()));
        builder.appendQueryParameter("utmcsr", Strings.trimToEmpty(data.getUtmSource()));
        builder.appendQueryParameter("utmccn", Strings.trimToEmpty(data.getBrand()));
        builder.appendQueryParameter("utmcmd", Strings.trimToEmpty(data.getModel()));
        builder.appendQueryParameter("utma", Strings.trimToEmpty(data.getManufacturer()));
        builder.appendQueryParameter("iBeatField", Strings.trimToEmpty(data.getUri()));
        builder.appendQueryParameter("ssoId", Strings.trimToEmpty(data.getSortOrder()));
        builder.appendQueryParameter("ssec", Strings.trimToEmpty(data.getThumbnail()));
        builder.appendQueryParameter("uid", Strings.trimToEmpty(data.getDeviceToken()));
        // Returns the encoded absolute URL, which suits a sender that treats its payload as a URL.
        return builder.build().toString();
    }
}
