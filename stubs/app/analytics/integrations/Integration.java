/* Missing class of the bundled login SDK: an integration that its client creates from a factory;
   each call does nothing unless the integration handles it. */
package app.analytics.integrations;

import android.content.Context;

import app.analytics.AnalyticsClient;

import java.util.HashMap;

public abstract class Integration<T> {

    public interface Factory {
        Integration<?> create(HashMap settings, AnalyticsClient host);

        String key();
    }

    public void dmpEvent(String eType, String meta) {
    }

    public void dmpInitialize(Context context) {
    }

    public void dmpAddMultipleEvents(String eType, String meta) {
    }

    public void dmpUpdateAudience() {
    }

    public void dmpDisableDMP(Context context) {
    }

    public void dmpsetFPCId(String fpcId) {
    }

    public void dmpcompleteSession() {
    }

    public void dmpaddReferer(String referer) {
    }

    public void dmpsyncSSO(String SSO) {
    }

    public String dmpAudience() {
        return null;
    }

    public String[] dmpAudienceArray() {
        return null;
    }

    public void dmpaddMetaTags(String metatagString) {
    }

    public void dmpEnableDMP(Context context) {
    }

    public void dmpDisablePersona(Context context) {
    }

    public void dmpEnableTPPixel(Context context) {
    }

    public void dmpEnablePersona(Context context) {
    }

    public void dmpDisableTPPixel(Context context) {
    }

    public boolean dmpisOptedOut(Context context) {
        return false;
    }

    public void dmpoptOut(Context context, boolean optOut) {
    }

    public void dmpsetDsmi(Context context, boolean dsmi) {
    }
}
