/*
 * Adapts the analytics Integration hooks to the DmpManager and DmpSync SDK calls, with each dmp*
 * override passing its arguments straight through. The host client builds the plugin through
 * FACTORY, and the constructor initializes DmpManager with the host's Context only when the
 * settings enable it. Calls for events, audiences, referer, session and ids go through
 * DmpManager.getInstance(), while the opt-out, persona, pixel and enable/disable switches are
 * static calls that take a Context.
 */
package app.analytics.dmp;

import android.content.Context;

import com.ixvevel.colombia.dmp.android.DmpManager;

import app.analytics.AnalyticsClient;
import app.analytics.integrations.Integration;
import app.dmp.sync.DmpSync;

import java.util.HashMap;

public class DmpPlugin extends Integration<Void> {

    public DmpPlugin(HashMap settings, AnalyticsClient host) {

        // Only the presence of the key is tested, so any non-null "enabled" value, even Boolean
        // false, leads to initialization, while a null map or a missing key does not.
        if (settings != null && settings.get("enabled") != null) {

            DmpManager.initialize(host.getContext());

        } else {

            // Nothing is initialized in this branch, but dmpInitialize can still do it later with
            // an explicit Context.
            System.out.println("please enter proper settings... for DMP SDK");
        }


    }


    /**
     * Shared factory the analytics client can use to build this plugin, and key() supplies the
     * "tildmp" identifier for it.
     */
    public static final Factory FACTORY = new Factory() {
        @Override
        public Integration<?> create(HashMap settings, AnalyticsClient host) {
            return new DmpPlugin(settings, host);
        }

        @Override
        public String key() {
            return "tildmp";
        }
    };

    @Override
    public void dmpEvent(String eType, String meta) {
        DmpManager.getInstance().addEvents(eType, meta);
    }

    @Override
    public void dmpInitialize(Context context) {
        DmpManager.initialize(context);
    }

    @Override
    public void dmpAddMultipleEvents(String eType, String meta) {
        DmpManager.getInstance().addMultipleEvents(eType, meta);
    }

    @Override
    public void dmpUpdateAudience() {
        DmpManager.getInstance().updateAuds();
    }

    @Override
    public void dmpDisableDMP(Context context) {
        DmpManager.disableDMP(context);
    }

    @Override
    public void dmpsetFPCId(String fpcId) {
        DmpManager.getInstance().setFPCId(fpcId);
    }

    @Override
    public void dmpcompleteSession() {
        DmpManager.getInstance().completeSession();
    }

    @Override
    public void dmpaddReferer(String referer) {
        DmpManager.getInstance().addReferer(referer);
    }

    @Override
    public void dmpsyncSSO(String SSO) {
        DmpManager.getInstance().syncSSO(SSO);
    }

    @Override
    public String dmpAudience() {

        return DmpManager.getInstance().getAuds();

    }

    @Override
    public String[] dmpAudienceArray() {

        return DmpManager.getInstance().getAudsArray();
    }

    @Override
    public void dmpaddMetaTags(String metatagString) {
        DmpManager.getInstance().addMetaTags(metatagString);
    }

    @Override
    public void dmpEnableDMP(Context context) {
        // Unlike the other switches, enabling goes to the base Integration implementation instead
        // of to DmpManager.
        super.dmpEnableDMP(context);

    }

    @Override
    public void dmpDisablePersona(Context context) {
        DmpManager.disablePersona(context);
    }

    @Override
    public void dmpEnableTPPixel(Context context) {
        DmpSync.enableTPPixel(context);
    }

    @Override
    public void dmpEnablePersona(Context context) {
        DmpManager.enablePersona(context);
    }

    @Override
    public void dmpDisableTPPixel(Context context) {
        DmpSync.disableTPPixel(context);
    }

    /**
     * Reads the opt-out state held by DmpSync, which dmpoptOut below sets.
     */
    @Override
    public boolean dmpisOptedOut(Context context) {

        return DmpSync.isOptedOut(context);


    }

    @Override
    public void dmpoptOut(Context context, boolean optOut) {
        DmpSync.optOut(context, optOut);
    }

    @Override
    public void dmpsetDsmi(Context context, boolean dsmi) {

        DmpSync.setDsmi(context, dsmi);
    }
}
