/*
 * Loads the navigation menu after the root feed configuration arrives and passes the result to
 * registered listeners. onRootFeedLoaded hands the URL config to the city service manager, then
 * waits on a region-consent callback before fetchFromUrl queues a high-priority request that
 * reports both success and error back to this object. Success caches the MenuConfig and posts
 * listener calls to the main thread. A failure sets an error flag and subscribes to network
 * changes, so a later good connection with nothing cached calls reset to reload the root feed.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.core.base.TaskExecutor;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.data.model.catalog.MenuConfig;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.utils.AppUtils;

import app.request.JsonBodyModelRequest;

import java.util.ArrayList;
import java.util.HashSet;

public class NavigationManager implements AdConfigListener,
        NetworkResponse.ErrorListener,
        NetworkResponse.ResponseListener,
        NetworkManager.NetworkListener {
    /**
     * This is a set, so adding the same listener twice registers it once. The notify methods
     * iterate a copy, so a listener may add or remove listeners while it is being called.
     */
    private final HashSet<NavigationListener> listeners = new HashSet<>();

    private final Context appContext;
    private final NetworkRequest requestQueue;
    private final CityServiceManager cityServiceManager;
    /**
     * Set by both error callbacks and cleared by a MenuConfig response; addListener reads it to
     * give late listeners an immediate error.
     */
    private boolean hasError;
    /**
     * Null until the first successful response and again after reset; while it is set, addListener
     * answers from it instead of registering.
     */
    private MenuConfig cachedResponse;

    public NavigationManager(Context context){
        appContext=context.getApplicationContext();
        cityServiceManager=new CityServiceManager(context);
        requestQueue = NetworkComponent.getNetworkManager(appContext).newRequest("navigation");
    }
    /**
     * Returns the shared instance held by the application component from the service locator; the
     * cast throws ClassCastException if the located object is not an AppComponent.
     */
    public static NavigationManager getInstance(Context context) {
        AppComponent component = (AppComponent) ServiceLocator.get(context);
        return component.getNavigationFeedManager();
    }

    private void notifyFailure(VolleyError error) {
        for (NavigationListener l : new ArrayList<>(listeners)) {
            l.onNavigationError(error);
        }
    }


    private void notifySuccess() {
        for (NavigationListener l : new ArrayList<>(listeners)) {
            l.onNavigationLoaded(cachedResponse);
        }
    }
    private void loadData(UrlConfig urls) {
        fetchFromUrl(urls);
    }
    private void cacheModel(UrlConfig urls) {
        if(cityServiceManager==null){
            return;
        }
        cityServiceManager.applyCityData(urls);
    }

    /**
     * Returns early without a city service manager; otherwise it does nothing with the response.
     */
    private void checkCache(MenuConfig response) {
        if(cityServiceManager==null){
            return;
        }
    }

    /**
     * Delivery is posted to the main thread, so listeners are called there and only after this
     * method has returned.
     */
    private void reportError(final VolleyError error) {
        AppLogger.debug("NAV_DEBUG","notifyListenersFailure");
        TaskExecutor executor=TaskExecutor.from(appContext);
        executor.postToMain(()->notifyFailure(error));
    }
    private void reportSuccess() {
        AppLogger.debug("NAV_DEBUG","notifyListenersSuccess");
        TaskExecutor executor=TaskExecutor.from(appContext);
        executor.postToMain(()->notifySuccess());
    }
    /**
     * Appends a region query parameter to the nav home URL when a policy region is known, so
     * region r on ".../nav" gives ".../nav?region=r". An empty URL reports an error with a null
     * message. Any other exception is only logged, and listeners hear nothing.
     */
    private void fetchFromUrl(UrlConfig urls) {
        try{
            String url=urls.getNavHomeUrl();
            if(TextUtils.isEmpty(url)){
                reportError(new VolleyError((String) null));
                return;
            }
            Uri.Builder uriBuilder=Uri.parse(url).buildUpon();
            String currentRegion = GdprConsentManager.getPolicyRegion(appContext);
            if(!TextUtils.isEmpty(currentRegion)){
                uriBuilder.appendQueryParameter("region",currentRegion);
            }
            Class clazz=MenuConfig.class;
            String sUrl=uriBuilder.toString();
            // The anonymous subclass calls setFromNav, using the SDK version check, on each model
            // instance it creates; this object is both the response and the error listener.
            VolleyRequest<MenuConfig> request = new JsonBodyModelRequest<MenuConfig>(clazz, sUrl, this, this){
                @Override
                protected MenuConfig newModelInstance() throws IllegalAccessException, InstantiationException {
                    MenuConfig item=super.newModelInstance();
                    item.setFromNav(AppUtils.isSdkVersionSupported(appContext));
                    return item;
                }
            };

            AppLogger.debug("NAV_DEBUG","Request Sent "+sUrl);
            request.setPriority(VolleyRequest.Priority.HIGH);
            requestQueue.addWithRetryPolicy(request);

        }catch (Exception ex){
            AppLogger.printException(ex);
        }

    }
    /**
     * The fetch runs only when GdprConsentManager invokes the callback registered here with true,
     * not immediately.
     */
    private void refreshWithRegion(UrlConfig urls) {
        GdprConsentManager manager = GdprConsentManager.getInstance(appContext);
        manager.addCallback(true,() -> loadData(urls));
    }

    /**
     * Registers for network changes so a later good connection can trigger a retry, then reports
     * the error to listeners.
     */
    @Override
    public void onError(com.ixvevel.np.android.volley.VolleyError error) {
        AppLogger.debug("NAV_DEBUG","Error Response");
        NetworkManager.getInstance().addListener(this);
        reportError(error);
        hasError = true;

    }

    public NetworkRequest getRequestQueue() {
        return requestQueue;
    }
    public CityServiceManager getCityServiceManager(){
        return cityServiceManager;
    }

    @Override
    public void onNetworkChanged(NetworkInfo ninfo, boolean isGood) {
        NetworkManager.getInstance().removeListener(this);
        if(isGood&&cachedResponse==null){
            reset();
        }
    }

    /**
     * Clears the cached menu and reloads the root feed, passing this object as the listener for
     * the reload.
     */
    public void reset() {
        cachedResponse=null;
        MasterFeedManager.getMasterManager(appContext).loadFeed(this);
    }

    @Override
    public void onResponse(NetworkResponse response, Object tag) {
        // Only a MenuConfig tag counts as success; any other response is ignored.
        if(tag instanceof MenuConfig){
            hasError=false;
            MenuConfig rsp=cachedResponse=(MenuConfig)tag;
            checkCache(rsp);
            reportSuccess();
        }
    }


    /**
     * A null listener is ignored. With a cached menu, the listener gets it at once on the calling
     * thread and is not registered, so it will not hear later reloads. After an error, it gets an
     * immediate error with a null message and is still registered for the next result.
     */
    public void addListener(NavigationListener listener) {
        if (listener == null) return;
        if(cachedResponse!=null){
            listener.onNavigationLoaded(cachedResponse);
            return;
        }
        if(hasError){
            listener.onNavigationError(new VolleyError((String) null));
        }
        listeners.add(listener);
    }

    public void removeListener(NavigationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onRootFeedError(com.ixvevel.np.android.volley.VolleyError error) {
        NetworkManager.getInstance().addListener(this);
        hasError=true;
        reportError(error);
    }

    @Override
    public void onRootFeedLoaded(AppConfig config) {
        cacheModel(config.getUrls());
        refreshWithRegion(config.getUrls());
    }

    public interface NavigationListener {
        void onNavigationLoaded(MenuConfig response);

        void onNavigationError(VolleyError error);
    }

}
