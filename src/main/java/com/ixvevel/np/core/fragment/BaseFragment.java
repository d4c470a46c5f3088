/*
 * Base screen built on DialogFragment that ties layout, a view holder, toolbar setup and Volley
 * requests to the lifecycle. onViewCreated builds the holder, then binds it and loads data.
 * onDestroyView cancels requests by tag and clears the holder. Failed requests are filed in
 * pendingRequests and replayed on resume, pause and reconnection. Final lifecycle callbacks route
 * to overridable hooks such as onResponseReceived, onRequestFailed, saveState and restoreState.
 */
package com.ixvevel.np.core.fragment;

import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;


import com.google.android.material.appbar.AppBarLayout;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.R;
import com.ixvevel.np.core.base.DebouncedComponent;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.core.base.ScreenTracker;
import com.ixvevel.np.nplogger.AppLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseFragment<T extends BaseFragment.ViewHolder> extends androidx.fragment.app.DialogFragment
        implements NetworkResponse.ResponseListener, NetworkResponse.ErrorListener,
        com.ixvevel.np.networking.NetworkManager.NetworkListener,
        View.OnClickListener {


    /**
     * Looks up four standard views by id. An id missing from the layout leaves that field null,
     * and each caller here checks before use.
     */
    public static class ViewHolder {
        public final AppBarLayout appBarLayout;
        public final Toolbar toolbar;
        private final View networkErrorView;
        public final View retryButton;

        public ViewHolder(View view) {

            this.appBarLayout = view.findViewById(R.id.appbar);
            this.toolbar = view.findViewById(R.id.toolbar);
            this.networkErrorView = view.findViewById(R.id.networkErrorView);
            this.retryButton = view.findViewById(R.id.retryButton);

        }

        public View getNetworkErrorView() {
            return networkErrorView;
        }

        public View getRetryButton() {
            return retryButton;
        }

        public void hideBars() {
            if (appBarLayout != null) {
                appBarLayout.setVisibility(View.GONE);
            } else if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static, so every BaseFragment shares one background thread, and runAsync work from all
     * screens runs one task at a time in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds, per cache key, the content hash of the last response delivered to onResponseReceived;
     * onResponse compares an intermediate response's hash against it.
     */
    private final Map<String, Integer> retryCounts = new HashMap<>();
    private final Handler handler = new Handler();

    /**
     * True while the toolbar still needs setup. applyToolbar clears it when it schedules setup,
     * and resetState and onRefresh set it again.
     */
    private boolean toolbarPending = true;

    /**
     * Runs from a post, so the holder may already be cleared by onDestroyView, in which case it
     * returns early. The menu is cleared and rebuilt each time, so items from an earlier setup do
     * not remain.
     */
    private void setupToolbar(final Toolbar toolbar) {

        if (getViewHolder() == null) {
            return;
        }

        toolbar.setOnMenuItemClickListener(item -> BaseFragment.this.onOptionsItemSelected(item));

        if (hasToolbar()) {
            // The back arrow appears only with a toolbar, and only when there is an explicit back
            // button or a back stack somewhere up the parent chain.
            if (hasBackButton() || hasBackStack()) {

                toolbar.setNavigationIcon(getNavigationIcon());
                toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
            }
        }

        final Menu menu = toolbar.getMenu();
        menu.clear();

        if (getActivity() == null) {
            return;
        }
        onCreateOptionsMenu(menu, getActivity().getMenuInflater());
        onPrepareOptionsMenu(menu);
    }

    protected boolean hasToolbar() {
        return true;
    }

    private void enqueueRequest(final VolleyRequest<?> request) {
        getRequestManager().addWithRetryPolicy(request);
    }

    /**
     * Clearing toolbarPending before posting means a second call made before the post runs does
     * not schedule setup twice.
     */
    private void applyToolbar() {

        if (viewHolder != null) {
            final Toolbar toolbar = viewHolder.toolbar;

            if (toolbar != null && toolbarPending) {
                toolbarPending = false;
                toolbar.post(() -> setupToolbar(toolbar));
            }
        }
    }

    protected int getNavigationIcon() {
        return R.drawable.ic_arrow_back_black_24dp;
    }

    private void onNavigationClick(View v) {
        onBackClicked();
    }

    protected boolean isVisibleAndReady() {
        if (isNotReady()) {
            return false;
        }

        return resumed;

    }

    private boolean resumed;
    private boolean paused;
    /**
     * Set true by markDetaching and back to false in onActivityCreated. While it is true,
     * resetState skips the saveState snapshot.
     */
    private boolean attached;


    /**
     * Walks up the parent chain and returns true at the first fragment manager that has a back
     * stack entry. Example: the child's manager has 0 entries, so the walk moves to the parent;
     * the parent's manager has 1 entry, so the result is true. A null manager, or reaching the
     * top, gives false.
     */
    protected boolean hasBackStack() {
        Fragment fragment = this;
        boolean hasPreviousFragments;
        for (; ; ) {
            FragmentManager currentFragmentManager = fragment.getFragmentManager();
            if (currentFragmentManager == null) {
                return false;
            }
            hasPreviousFragments = currentFragmentManager.getBackStackEntryCount() > 0;
            if (hasPreviousFragments) {
                return true;
            }
            fragment = fragment.getParentFragment();
            if (fragment == null) {
                return false;
            }
        }
    }

    protected boolean hasBackButton() {
        return false;
    }

    protected boolean isNetworkConnected() {
        return com.ixvevel.np.networking.NetworkManager.getInstance().isReady();
    }

    public boolean isPaused() {
        return paused;
    }

    protected boolean hasPendingRequest(int what) {
        return pendingRequests.containsKey(what);
    }

    /**
     * Called from onDestroyView, while the views still exist. Unless markDetaching ran, saveState
     * is captured into savedState, which onSaveInstanceState reuses while there is no view.
     * Clearing the holder turns pending toolbar posts and error-view helpers into no-ops.
     */
    public void resetState() {
        if (!attached) {
            this.savedState = new Bundle();
            saveState(savedState);
        }

        this.toolbarPending = true;
        this.viewHolder = null;
    }

    /**
     * Failed requests, keyed by request id; a second failure with the same id replaces the first.
     * An entry leaves on a response for its id or when flushPendingRequests replays it.
     */
    private final HashMap<Integer, VolleyRequest<?>> pendingRequests = new HashMap<>();

    @Override
    public void onError(VolleyError error) {
        onErrorResponse(error);
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError volleyError) {
        // The screen's requests are VolleyRequests, whose network errors carry their raw response;
        // a body that did not parse is only logged.
        if (!(volleyError instanceof VolleyError)) { AppLogger.printException(volleyError); return; }
        final VolleyError error = (VolleyError) volleyError;
        AppLogger.printException(error);
        final VolleyRequest<?> request = error.getRawResponse().request;
        // When the failed response came from cache with a 2xx status, the network is ready, and
        // the URL is non-empty and does not start with "ctn", the request is cancelled. A failure
        // inside these checks is only logged.
        try {
            if (error.getRawResponse().isFromCache() && com.ixvevel.np.networking.NetworkManager.getInstance().isReady()) {
                if (error.getRawResponse().statusCode >= 200 && error.getRawResponse().statusCode < 300
                        && !TextUtils.isEmpty(error.getRawResponse().request.getUrl()) &&
                        !error.getRawResponse().request.getUrl().startsWith("ctn")) {

                    requestManager.cancelRequest(request);
                }

            }

        } catch (Exception ex) {
            AppLogger.printException(ex);
        }

        // The request is filed for replay whether or not it was cancelled. With the default
        // hasPendingRequests the error view always shows here, because an entry was just added.
        pendingRequests.put(request.getRequestId(), request);

        onRequestFailed(error);

        if (hasPendingRequests(error))
            showNetworkError();
    }


    protected boolean hasPendingRequests(VolleyError error) {
        return pendingRequests.size() > 0;
    }

    protected void showNetworkError() {

        if (getViewHolder() != null)
            if (getViewHolder().getNetworkErrorView() != null)
                getViewHolder().getNetworkErrorView().setVisibility(View.VISIBLE);
    }


    protected void onRequestFailed(VolleyError error) {

    }

    /**
     * Overrides should call super; otherwise the screen is not reported to ScreenTracker and the
     * retry button never reaches onClick.
     */
    protected void bindViewHolder(T viewHolder, Bundle savedInstanceState) {
        ScreenTracker.onScreenCreated(this.getClass().getName());
        if (viewHolder.retryButton != null)
            viewHolder.retryButton.setOnClickListener(this);
    }

    /**
     * Runs off the main thread, so the task must not touch views directly.
     */
    protected void runAsync(Runnable runnable) {
        executor.submit(runnable);
    }

    /**
     * Recurses into child BaseFragments, so the whole subtree skips the resetState snapshot.
     */
    public void markDetaching() {
        this.attached = true;
        List<Fragment> list = getChildFragmentManager().getFragments();

        for (Fragment fragment : list) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment<?>) fragment).markDetaching();
            }
        }
    }


    protected void hideNetworkError() {
        if (getViewHolder() == null)
            return;

        if (getViewHolder().getNetworkErrorView() != null)
            getViewHolder().getNetworkErrorView().setVisibility(View.GONE);

    }

    protected void onRefresh() {
        toolbarPending = true;
        applyToolbar();
    }

    /**
     * Called on resume, on pause and on reconnection. Example: failed ids 5 and 7 each pass
     * through prepareRequest and are dispatched, then the map is emptied; an entry whose prepared
     * request differs is still dropped. If an exception stops the loop, the map is not cleared and
     * every entry stays.
     */
    protected final void flushPendingRequests() {
        try {
            if (pendingRequests.isEmpty())
                return;

            // Replay goes through prepareRequest; the failed request it hands back is dispatched
            // again. A request that an override reissued itself has already been sent.
            for (Map.Entry<Integer, VolleyRequest<?>> entry : pendingRequests.entrySet()) {
                final VolleyRequest<?> prepared = prepareRequest(entry.getValue());
                if (prepared == entry.getValue())
                    dispatchRequest(prepared);
            }

            pendingRequests.clear();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    protected VolleyRequest<?> prepareRequest(VolleyRequest<?> request) {
        return request;
    }

    /**
     * When the fragment is not resumed, for example during the replay from onPause, any priority
     * other than HIGH becomes NORMAL and the request is sent from a handler post. Both paths end
     * in addWithRetryPolicy.
     */
    protected void dispatchRequest(final VolleyRequest<?> request) {

        if (!isVisible2()) {
            if (request.getPriority() != VolleyRequest.Priority.HIGH)
                request.setPriority(VolleyRequest.Priority.NORMAL);

            getHandler().post(() -> enqueueRequest(request));
            return;
        }
        getRequestManager().addWithRetryPolicy(request);
    }

    /**
     * Resumes the image loader's batching and opens DebouncedComponent's 200 ms busy window.
     * onResponse calls this first for every response.
     */
    protected void cancelRequests() {
        if (getRequestManager() != null) {
            getRequestManager().getImageLoader().resumeBatch();
        }

        DebouncedComponent.markBusy(getContext());
    }

    protected void popBackStack() {
        try {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    protected void goBack() {
        try {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    protected void finishActivity() {
        try {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    protected void onBackClicked() {
        goBack();
    }


    public void onRetry() {

    }

    public Handler getHandler() {
        return handler;
    }


    public boolean isVisible2() {
        return resumed;
    }

    /**
     * Every change flushes the pending requests, so a pause replays them too.
     */
    protected void setResumed(boolean resumed) {
        this.resumed = resumed;
        flushPendingRequests();
    }

    public void setTitle2(CharSequence title) {
        if (getViewHolder() != null && getViewHolder().toolbar != null)
            getViewHolder().toolbar.setTitle(title);
    }

    public View getRootView() {
        return getView();
    }

    protected abstract int getLayoutId();

    public T getViewHolder() {
        return viewHolder;
    }

    private T viewHolder;

    public boolean shouldRetry() {
        return false;
    }


    protected boolean isNotReady() {
        return getActivity() == null || getViewHolder() == null;
    }

    public com.ixvevel.np.networking.NetworkRequest getRequestManager() {
        return requestManager;
    }

    /**
     * Created in onCreate under the toString() tag, the same tag that onDestroyView cancels. It is
     * null before onCreate, so cancelRequests checks it.
     */
    private com.ixvevel.np.networking.NetworkRequest requestManager;


    /**
     * First marks busy and drops the pending entry for this id. An intermediate response whose
     * hash equals the stored one goes to onRequestError when shouldHandleResponse allows, and the
     * map is not updated. Example: stored 42 and incoming 42 count as a repeat; a missing entry
     * counts as 0. Any exception, including one from onResponseReceived, is wrapped with the raw
     * response and sent to onErrorResponse, which files the request for replay.
     */
    @Override
    public final void onResponse(final NetworkResponse response, Object what) {
        cancelRequests();
        final int what2 = response.getRequestId();

        try {

            pendingRequests.remove(what2);

            Integer retriedCount = retryCounts.get(response.getCacheKey());

            if (retriedCount == null)
                retriedCount = 0;

            if (response.isIntermediate() && retriedCount.intValue() == response.rawResponse.getContentHash()) {
                if (shouldHandleResponse(response)) {
                    onRequestError(what2);
                    return;
                }
            }

            onResponseReceived(response, what);

            // The hash is stored only after delivery succeeds, so a response whose handling threw
            // is not treated as a repeat.
            retryCounts.put(response.getCacheKey(), response.rawResponse.getContentHash());

            hideNetworkError();

        } catch (Exception e) {
            AppLogger.printException(e);
            VolleyError error = new VolleyError(response.rawResponse, e);
            onErrorResponse(error);
        }
    }

    /**
     * Return false to deliver a repeated intermediate response instead of reporting it through
     * onRequestError.
     */
    protected boolean shouldHandleResponse(NetworkResponse response) {
        return true;
    }

    protected void onResponseReceived(NetworkResponse response, Object what) {

    }

    protected void onRequestError(int what) {

    }

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    /**
     * An exception from the framework call is logged and swallowed. Resetting attached lets the
     * next resetState take a snapshot again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        this.attached = false;
    }

    /**
     * Only the retry button is handled: it reinitializes the NetworkManager singleton. onRetry is
     * not called from here.
     */
    @Override
    public void onClick(View view) {
        if (getViewHolder() != null)
            if (view == getViewHolder().retryButton) {
                com.ixvevel.np.networking.NetworkManager.getInstance().initialize();
            }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onOrientationChanged(newConfig.orientation);
    }

    protected void onOrientationChanged(int orientation) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestManager = NetworkComponent.getNetworkManager(getActivity()).newRequest(toString());
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        onCreateMenuItems(menu, inflater);
        final int count = menu.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                final MenuItem item = menu.getItem(i);
                // Flag 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so every item shows as an action
                // button.
                item.setShowAsActionFlags(2);
            }
        }
    }

    protected void onCreateMenuItems(Menu menu, MenuInflater inflater) {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layoutId = getLayoutId();
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onDestroy() {

        com.ixvevel.np.core.util.LaunchTimer.fixInputMethodLeak(getActivity());
        super.onDestroy();
    }

    private Bundle savedState;

    @Override
    public final void onDestroyView() {
        // Requests are cancelled and the state snapshotted before super, while the view hierarchy
        // still exists.
        getRequestManager().cancelByTag(toString());
        resetState();
        super.onDestroyView();
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        this.paused = true;
        super.onPause();
        // Runs after super, so the replay this triggers sees resumed false and takes the deferred
        // path.
        setResumed(false);

    }

    @Override
    public void onResume() {
        applyToolbar();
        super.onResume();

        // resumed is true here, so pending requests are sent at once. paused is cleared only
        // afterwards, so isPaused stays true during that replay.
        setResumed(true);

        this.paused = false;

    }

    protected void onLoadData() {

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The resetState snapshot exists only while there is no view for saveState to read.
        // Otherwise saveState runs live, and its exceptions are only logged.
        if (savedState != null) {
            outState.putAll(savedState);
        } else {
            try {
                saveState(outState);
            } catch (Exception ex) {
                AppLogger.printException(ex);
            }
        }
    }

    public void saveState(Bundle state) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The snapshot is dropped first, so later saves read the new view. The holder must exist
        // before bindViewHolder reads its retry button, and onLoadData runs last.
        savedState = null;
        viewHolder = createViewHolder(view);
        bindViewHolder(viewHolder, savedInstanceState);
        onLoadData();

    }


    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    protected void restoreState(Bundle state) {

    }

    protected abstract T createViewHolder(View view);

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo, boolean connected) {

        // On reconnection, and only while the fragment is added and its activity is not finishing,
        // the error view is hidden, failed requests are replayed and data is reloaded. Child
        // BaseFragments are told of every change, whether connected or not.
        if (connected) {

            if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                AppLogger.debug("CONNECTIVITY_CHANGED", "OnNetworkChagnedInvoked " + getClass().getName());
                hideNetworkError();
                flushPendingRequests();
                onLoadData();
            }
        }

        try {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment<?>) fragment).onNetworkChanged(networkInfo, connected);
                }
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }


}
