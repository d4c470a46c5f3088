/*
 * A full-screen dialog fragment where the user picks a city from a list grouped by state or from
 * the device location. onCreate reads the edition, section URL and names from the arguments and
 * sets an empty composite adapter. onLoadStart fetches a StateListResponse, and onResponse
 * rebuilds one CitySelectionAdapter per state that has cities; typed text filters those adapters.
 * The location path goes LocationHelper, then onLocationFound, which fills the feed's URL
 * template, then onCitiesLoaded, which applies the city through CitySelector. Both paths end in
 * selectCity, which records analytics and, when a listener is set, passes it the city and
 * dismisses.
 */
package com.ixvevel.np.shared.brief.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.home.City;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.LocationCallback;
import com.ixvevel.np.shared.adcontrol.LocationHelper;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.city.CitySelector;
import com.ixvevel.np.shared.screens.common.listing.local.adapters.CityItemAdapter;
import com.ixvevel.np.shared.city.adapter.CitySelectionAdapter;
import com.ixvevel.np.shared.ui.widget.LanguageFontEditText;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;

import app.request.JsonBodyModelRequest;

public class CitySelectionDialog extends RecyclerFragment {


    /**
     * With no listener, a selection is still tracked but the dialog stays open.
     */
    private OnCitySelectedListener cityListener;
    /**
     * A composite adapter holding one child adapter per state; it must exist before the view
     * holder's layout manager is built, since that reads its span sizes.
     */
    private BaseDetailAdapter cityAdapter;

    /**
     * Null until the list request succeeds; bindViews, onRequestFailed and the search filter treat
     * null as "still loading or failed".
     */
    private StateListResponse cityResponse;

    private String sectionName;
    private String sectionNameEng;
    private String sectionUrl;
    /**
     * Lets trackChangeLocation fire only once until onCityChosen clears the flag.
     */
    private boolean locationRequested;
    /**
     * Read from the arguments; the view holder reads its languageId, so an edition must be
     * supplied before the view is created.
     */
    private PublicationId sharedConfig;

    public interface OnCitySelectedListener {
        void onCitySelected(City cityItem);
    }

    /**
     * An inner class, so it reads the fragment's sharedConfig, cityResponse and cityAdapter
     * directly.
     */
    private class CitySelectionViewHolder extends RecyclerHolder implements TextWatcher {
        private final View backIcon;
        private final LanguageFontTextView titleView;
        private final View closeIcon;
        private final View progressView;
        private final View changeLocationView;
        private final LanguageFontTextView currentLocationView;
        private final LanguageFontEditText cityEditText;
        private final LanguageFontTextView emptyView;
        private final View progressBar;

        public CitySelectionViewHolder(View itemView, int recyclerViewId) {
            super(itemView, recyclerViewId);
            backIcon = itemView.findViewById(R.id.backIcon);
            titleView = itemView.findViewById(R.id.dialog_title);
            closeIcon = itemView.findViewById(R.id.closeIcon);
            progressView = itemView.findViewById(R.id.locationProgress);
            changeLocationView = itemView.findViewById(R.id.changeLocation);
            currentLocationView = itemView.findViewById(R.id.tv_current_loc);
            cityEditText = itemView.findViewById(R.id.et_city);
            emptyView = itemView.findViewById(R.id.emptyDataView);
            progressBar = itemView.findViewById(R.id.progressbar);

            changeLocationView.setVisibility(View.VISIBLE);

            currentLocationView.setLanguage(sharedConfig.languageId);
            titleView.setLanguage(sharedConfig.languageId);
            cityEditText.setLanguage(sharedConfig.languageId);
            emptyView.setLanguage(sharedConfig.languageId);

            cityEditText.addTextChangedListener(this);

            // The keyboard is hidden both when the field loses focus and when Done is pressed;
            // returning true for Done consumes the action.
            cityEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    AppUtils.hideKeyboard(v);
                }
            });

            cityEditText.setOnEditorActionListener((v, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            AppUtils.hideKeyboard(v);
                            return true;
                        }
                        return false;
                    }
            );


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filtering runs only after a non-empty state list has loaded; the text is trimmed and
            // lowercased, e.g. " Pune " becomes "pune", and empty text is passed through
            // unchanged.
            if (cityResponse != null && cityResponse.getStates() != null && cityResponse.getStates().size() != 0) {
                String keyword = s.toString();
                if (!TextUtils.isEmpty(keyword)) {
                    keyword = keyword.trim().toLowerCase();
                }
                // Only CitySelectionAdapter children are filtered; any other child adapter is left
                // as is.
                for (NetworkRecyclerAdapter adapter : cityAdapter.getAdapters()) {
                    if (adapter instanceof CitySelectionAdapter) {
                        ((CitySelectionAdapter) adapter).filterCities(keyword);
                    }
                }
            }
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context ctx) {
            // Two columns, with per-item span sizes taken from cityAdapter.computeSpanSize;
            // initAdapter runs in onCreate, before the view and this holder exist.
            GridLayoutManager layoutManager = new GridLayoutManager(ctx, 2, GridLayoutManager.VERTICAL, false);
            layoutManager.i3(cityAdapter.computeSpanSize(layoutManager.Z2()));
            return layoutManager;
        }


    }

    /**
     * Clearing the flag lets the next visible period record the change-location event again.
     */
    private void onCityChosen(String cityCode) {
        locationRequested = false;
        trackCitySelection(cityCode);
    }

    public void setOnCitySelectedListener(OnCitySelectedListener l) {
        this.cityListener = l;
    }

    @Override
    protected void onLoadStart() {
        super.onLoadStart();
        // The city list is loaded each time the base class starts a load.
        fetchCities();
    }

    @Override
    protected RecyclerHolder createViewHolder(View view) {
        CitySelectionViewHolder holder = new CitySelectionViewHolder(view, R.id.recyclerView);
        return holder;
    }

    private void fetchCities() {
        if (TextUtils.isEmpty(sectionUrl)) {
            return;
        }
        // The fragment is both the success and the error listener, so results arrive in onResponse
        // or onRequestFailed.
        enqueueRequest(new JsonBodyModelRequest<>(StateListResponse.class, sectionUrl, this, this));
    }

    @Override
    protected void bindHolder(RecyclerHolder holder, Bundle savedInstanceState) {
        super.bindHolder(holder, savedInstanceState);
        bindViews((CitySelectionViewHolder) holder);
    }

    /**
     * Ignored once the view is gone; a missing URL template shows a toast, hides the location
     * progress and stops.
     */
    private void onLocationFound(Location location) {
        if (isViewDestroyed()) {
            return;
        }

        UrlConfig config = MasterFeedManager.getPlayerConfig(getActivity());
        if(TextUtils.isEmpty(config.getCityFromLatLong())){
            AppUtils.showToastText(getActivity(),"URL missing in feed");
            getViewHolder().progressView.setVisibility(View.GONE);
            return;
        }
        // The feed URL's "<lat>" and "<lng>" placeholders are replaced with the coordinates, e.g.
        // 12.5 and 77.25 become "...12.5..." and "...77.25...".
        String url = config.getCityFromLatLong().replace("<lat>", String.valueOf
                (location.getLatitude()))
                .replace("<lng>", String.valueOf(location.getLongitude()));

        // This response goes to onCitiesLoaded, not onResponse, so cityResponse and the list stay
        // untouched.
        enqueueRequest(new JsonBodyModelRequest<>(BriefDataParser.class, url, (response, state) -> onCitiesLoaded
                (response, state), this::onLocationError));
    }

    /**
     * A city is applied and selected only when the parsed data has a non-empty msid; otherwise
     * only the location progress is hidden.
     */
    private void onCitiesLoaded(com.ixvevel.np.android.volley.m response, BriefDataParser state) {
        if (isViewDestroyed()) {
            return;
        }
        getViewHolder().progressView.setVisibility(View.GONE);

        if (state != null && state.getData() != null && !TextUtils.isEmpty(state.getData().getMsid())) {

            CitySelector.applyCity(getActivity(),state.getData());
            selectCity(state.getData());
        }
    }

    private void onLocationError(VolleyError error) {
        Toast.makeText(getActivity(), "Failed to perform operation. Please try again", Toast.LENGTH_LONG).show();
    }

    /**
     * specAt maps the list position to its child adapter, and the spec's startPosition is used as
     * the index into that adapter. Taps on rows from other adapters do nothing.
     */
    @Override
    public void onItemClick(int position, RecyclerView.f0 holder, View v, RecyclerView parent) {
        NetworkRecyclerAdapter.ItemSpec spec = ((NetworkRecyclerAdapter) parent.getAdapter()).specAt(position);
        if (spec.adapter instanceof CityItemAdapter) {
            int index = spec.startPosition;
            City cityItem = ((CityItemAdapter) spec.adapter).getItem(index);
            selectCity(cityItem);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_city_selection_dialog;
    }

    /**
     * The empty view appears only if no list was ever loaded, so a failed reload keeps the earlier
     * list visible.
     */
    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
        hideProgressBar();
        hideLoader();
        if (cityResponse == null) toggleEmptyView(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Back and close both dismiss; the change-location view starts location detection.
        if (v == getViewHolder().backIcon || v == getViewHolder().closeIcon) {
            dismiss();
        } else if (v == getViewHolder().changeLocationView) {
            detectLocation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        initAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();

        // make the dialog window fullscreen
        Dialog d = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, so the layout is set
        // only when a dialog exists.
        if (d != null) {
            Window window = d.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void initAdapter() {

        createAdapter();

        setRecyclerAdapter(cityAdapter);
    }

    private void showProgressBar() {
        // Null-safe because this can run before the view holder exists or after it is gone.
        CitySelectionViewHolder holder = getViewHolder();
        if ( holder != null) {
            if (holder.progressBar != null) holder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called only after cityResponse is set. It clears all child adapters, then adds one headed
     * adapter per state, skipping states with no cities; the empty view depends on
     * cityResponse.isEmpty().
     */
    private void populateCities() {
        hideProgressBar();
        cityAdapter.clearAdapters();
        if (cityResponse.getStates().size() > 0) {
            for (StateSection states : cityResponse.getStates()) {
                if (states.getCities().isEmpty()) continue;

                CitySelectionAdapter adapter = new CitySelectionAdapter(true,sharedConfig);
                adapter.setHeaderTitle(states.getName());
                adapter.setCities(states.getCities());

                cityAdapter.addAdapter(adapter);
            }
        }

        toggleEmptyView(cityResponse != null && !cityResponse.isEmpty());
    }

    /**
     * The list and the empty view are always shown in opposite states; nothing happens without a
     * view holder.
     */
    private void toggleEmptyView(boolean showRecyclerView) {
        CitySelectionViewHolder holder = getViewHolder();
        if (holder == null) return;

        holder.getRecyclerView().setVisibility(showRecyclerView ? View.VISIBLE : View.GONE);
        holder.emptyView.setVisibility(showRecyclerView ? View.GONE : View.VISIBLE);
    }

    private void hideProgressBar() {
        CitySelectionViewHolder holder = getViewHolder();
        if (holder != null) {
            if (holder.progressBar != null) holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The item must be non-null, because handleCityPicked reads its code before notifyCitySelected
     * checks for null.
     */
    private void selectCity(City item) {
        handleCityPicked(item);
        notifyCitySelected(item);
    }

    private void notifyCitySelected(City item) {
        // A city without a name is tracked but not passed on, and the dialog stays open.
        if (item == null || TextUtils.isEmpty(item.getName())) return;
        if (cityListener != null) {
            cityListener.onCitySelected(item);
            // Dismissal happens only after a listener has received the city.
            dismiss();
        }
    }

    private void handleCityPicked(City item) {
        onCityChosen(item.getCode());
    }

    @Override
    protected void onResponse(com.ixvevel.np.android.volley.m response, Object state) {
        super.onResponse(response, state);
        // Only StateListResponse results are stored and shown; other results get just the base
        // handling.
        if (state instanceof StateListResponse) {
            cityResponse = (StateListResponse) state;
            populateCities();
        }
    }

    private void trackCitySelection(String cityCode) {
        // The label is "City-" plus the code, e.g. code "DEL" gives "City-DEL"; a null code gives
        // "City-null", which is still tracked.
        trackCityEvent("Select", "City-" + cityCode);
    }

    private void trackCityEvent(String event, String label) {
        // Events with an empty label are dropped.
        if (!TextUtils.isEmpty(label)) {
            AnalyticsTracker.trackEventWithCategory(getActivity(), "CityLocalWidget", event, label);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isUserVisible) {
        super.onVisibilityChanged(isUserVisible);
        // Each time the dialog becomes visible it tries to record the change-location event, which
        // trackChangeLocation limits through locationRequested.
        if (isUserVisible) {
            trackChangeLocation();

        }
    }

    private void trackChangeLocation() {
        if (!locationRequested && !isViewDestroyed()) {
            locationRequested = true;
            String label;
            // The English section name is preferred, e.g. "Local" gives "Local/change location";
            // otherwise sectionName is used, and "null/change location" if both are missing.
            if (!TextUtils.isEmpty(sectionNameEng)) {
                label = sectionNameEng;
            } else {
                label = sectionName;
            }
            label += "/change location";
            AnalyticsTracker.trackEvent(getActivity(), label);
        }
    }


    @Override
    public CitySelectionViewHolder getViewHolder() {
        // The cast holds because createViewHolder always returns a CitySelectionViewHolder.
        return (CitySelectionViewHolder) super.getViewHolder();
    }


    private void createAdapter() {

        cityAdapter = new BaseDetailAdapter();

    }


    private void readArguments(Bundle arg) {
        // With no arguments every field stays null, sectionUrl included, so fetchCities sends
        // nothing.
        if (arg == null) {
            return;
        }

        sharedConfig =BundleBuilder.getEdition(arg);
        sectionUrl = arg.getString("sectionUrl");
        sectionName = arg.getString("sectionName");
        sectionNameEng = arg.getString("sectionNameEng");
    }

    private void detectLocation() {
        if (isViewDestroyed()) {
            return;
        }
        // The location progress is shown here and hidden by onRequestFinished, onCitiesLoaded or
        // the missing-URL path.
        getViewHolder().progressView.setVisibility(View.VISIBLE);
        CityListAdapter.trackLocationEvent(getActivity(), "Auto Select");

        LocationHelper.getInstance(getActivity()).start(getActivity(), new LocationCallback() {
            @Override
            public void onLocationFound(Location loc) {
                CitySelectionDialog.this.onLocationFound(loc);
            }

            @Override
            public Activity getActivity() {
                return CitySelectionDialog.this.getActivity();
            }

            @Override
            public boolean isLocationIgnored() {
                // Returning false means the location result is never ignored by this callback.
                return false;
            }

            @Override
            public void onPermissionResult(String result) {
                CityListAdapter.trackLocationEvent(CitySelectionDialog.this.getActivity(), result);
            }

            @Override
            public void onRequestFinished() {
                // The helper can finish after the view is gone, so the holder is used only while
                // the view is alive.
                if (CitySelectionDialog.this.isViewDestroyed()) {
                    return;
                }
                CitySelectionDialog.this.getViewHolder().progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets localized texts and click listeners and starts with the list visible. The progress bar
     * shows only while no city list has been loaded, so a view rebuilt after a load shows the list
     * without a spinner.
     */
    private void bindViews(CitySelectionViewHolder holder) {
        if (holder == null) {
            return;
        }
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());

        holder.titleView.setText(localizedStrings.getSelectCityTitle());
        holder.cityEditText.setHint(localizedStrings.getSearchCityHint());
        holder.emptyView.setText(localizedStrings.getNoCityFoundText());
        holder.currentLocationView.setText(localizedStrings.getCurrentLocationText());
        holder.backIcon.setOnClickListener(this);
        holder.closeIcon.setOnClickListener(this);
        holder.changeLocationView.setOnClickListener(this);

        toggleEmptyView(true);
        if (cityResponse != null) {
            hideProgressBar();
        } else {
            showProgressBar();
        }
    }


}
