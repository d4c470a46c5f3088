// Stand-in for Google Analytics' tracker: each hit, with the tracker's id, screen name and
// anonymize flag, is posted as form fields to its GoogleAnalytics' collect endpoint on a thread
// of its own; a hit that fails to send is dropped.
package com.google.android.gms.analytics;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tracker {
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final GoogleAnalytics analytics;
    private final String trackingId;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    private String screenName;
    private boolean anonymizeIp;

    /**
     * Ignored here, while the real tracker reports uncaught exceptions as hits.
     */
    public void enableExceptionReporting(boolean enable) {}

    public void setAnonymizeIp(boolean anonymize) {
        anonymizeIp = anonymize;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** The value of a tracker field: its id under "&tid". */
    public String get(String key) {
        // Any other key gives null, while the real tracker returns any field set on it.
        return "&tid".equals(key) ? trackingId : null;
    }

    public void send(Map<String, String> hit) {
        if (analytics.getAppOptOut()) return;
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("v", "1");
        fields.put("tid", trackingId);
        fields.put("cid", analytics.clientId);
        if (anonymizeIp) fields.put("aip", "1");
        if (screenName != null) fields.put("cd", screenName);
        for (Map.Entry<String, String> e : hit.entrySet()) fields.put(e.getKey().replaceFirst("^&", ""), e.getValue());
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getValue() == null) continue;
            if (body.length() > 0) body.append('&');
            body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        String url = analytics.collectUrl;
        sender.execute(() -> post(url, body.toString()));
    }

    private static void post(String url, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            // the hit is lost, as the service has no answer
        }
    }
}
