/*
 * Fragment shown as a full-screen dialog that downloads a SectionList from the URL in its
 * arguments and lets the user pick a city from it. onCreate reads the arguments and builds one
 * BaseDetailAdapter holding two CitySelectionAdapters: popular cities under a localized heading,
 * then the remaining cities. When the response arrives, showCityData fills both, and text typed
 * into the search field filters only the remaining cities while the popular section is limited. A
 * tap on a city row stamps the city with the widget type, hands it to the listener and dismisses.
 */
package com.ixvevel.np.shared.city.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.city.adapter.CityListAdapter;
import com.ixvevel.np.shared.city.adapter.CitySelectionAdapter;
import com.ixvevel.np.shared.ui.widget.LanguageFontEditText;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AppUtils;

import app.request.JsonBodyModelRequest;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.home.SectionItem;
import com.ixvevel.np.data.model.home.SectionList;

import java.util.ArrayList;
import java.util.List;

public class CitySelectionDialog extends RecyclerFragment {


    /**
     * Shows cityData's popular cities; while a search keyword is active its item limit is set to
     * 0, and back to -1 when the keyword is cleared.
     */
    private CitySelectionAdapter cityAdapter;
    /**
     * Shows cityData's other cities, or the subset matching the current keyword; its header title
     * is empty, so its header stays hidden.
     */
    private CitySelectionAdapter searchAdapter;
    /**
     * Outer adapter set on the RecyclerView; it holds both city adapters and supplies the grid's
     * span size lookup.
     */
    private BaseDetailAdapter adapter;

    private SectionList cityData;
    private PublicationId config;
    /**
     * Copied onto each selected city through setIndex before the city reaches the listener.
     */
    private int widgetType;
    private String sectionName;
    private String sectionUrl;

    private CitySelectionDialog.OnCitySelectedListener listener;

    @Override
    protected void onLoadData() {
        super.onLoadData();
        requestCities();
    }

    private void requestCities() {
        // Without a URL no request is sent, so cityData stays null.
        if (TextUtils.isEmpty(sectionUrl)) {
            return;
        }

        // The body is parsed into a SectionList; the fragment itself is passed for both callback
        // arguments.
        dispatchRequest(new JsonBodyModelRequest<SectionList>(SectionList.class, sectionUrl, this, this));
    }

    @Override
    protected RecyclerHolder createViewHolder(View rootView) {
        return new DialogViewHolder(rootView, R.id.recyclerView);
    }

    @Override
    protected void bindViewHolder(RecyclerHolder dataHolder, Bundle savedInstanceState) {
        super.bindViewHolder(dataHolder, savedInstanceState);
        bindViews((DialogViewHolder) dataHolder);
    }

    private void bindViews(DialogViewHolder holder) {
        if (holder == null) {
            return;
        }
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
        holder.titleView.setText(sectionName);
        holder.searchEditText.setHint(localizedStrings.getSearchCity());
        holder.emptyView.setText(localizedStrings.getSearchResultsNotFound());

        holder.backIcon.setOnClickListener(this);
        holder.closeIcon.setOnClickListener(this);

        // The list starts visible with the empty view hidden; the progress bar shows only until
        // cityData arrives, which also covers a view rebuilt after data was already loaded.
        setListVisible(true);
        if (cityData != null) {
            hideProgress();
        } else {
            showProgress();
        }
    }

    private void showProgress() {
        DialogViewHolder holder = getViewHolder();
        if (holder == null || holder.progressBar == null) {
            return;
        }
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        DialogViewHolder holder = getViewHolder();
        if (holder == null || holder.progressBar == null) {
            return;
        }
        holder.progressBar.setVisibility(View.GONE);
    }

    /**
     * Recycler and empty view are always toggled opposite each other; with no view holder the call
     * does nothing.
     */
    private void setListVisible(boolean show) {
        DialogViewHolder holder = getViewHolder();
        if (holder != null) {
            holder.getRecyclerView().setVisibility(show ? View.VISIBLE : View.GONE);
            holder.emptyView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Runs from onCreate, before the view exists, so adapter is ready when DialogViewHolder's
     * layout manager asks it for a span size lookup.
     */
    private void setupAdapters() {
        initAdapters();
        attachAdapters();
        setRecyclerAdapter(adapter);
    }

    private void selectCity(SectionItem city) {
        if (city == null || TextUtils.isEmpty(city.getName())) {
            return;
        }

        // A city is passed on, and the dialog dismissed, only when a listener has been set; null
        // cities and cities with an empty name are dropped before that.
        if (listener != null) {
            listener.onCitySelected(city);
            dismiss();
        }
    }

    private void initAdapters() {
        adapter = new BaseDetailAdapter();

        cityAdapter = new CitySelectionAdapter(false,config);

        searchAdapter = new CitySelectionAdapter(false,config);
    }

    private void attachAdapters() {
        adapter.addAdapter(cityAdapter);
        adapter.addAdapter(searchAdapter);
    }

    private void showCityData() {
        hideProgress();

        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
        String cityTitle = localizedStrings.getPopularCityText();

        cityAdapter.setHeaderTitle(cityTitle);
        cityAdapter.setCities(cityData.getPopular());

        // An empty header title makes CityHeaderAdapter hide the second section's header.
        searchAdapter.setHeaderTitle("");
        searchAdapter.setCities(cityData.getOther());

        // The list shows only when there are other cities; with none, the empty-results text is
        // shown instead, even if popular cities exist.
        setListVisible(cityData != null && !cityData.isOtherEmpty());
    }

    /**
     * The keys read here must match the ones put into the arguments; the edition comes through
     * BundleBuilder.
     */
    private void readArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        this.config = BundleBuilder.getEdition(bundle);
        this.sectionName = bundle.getString("sectionName");
        this.sectionUrl = bundle.getString("sectionUrl");
        this.widgetType= bundle.getInt("args_key_widget_type");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        readArguments(bundle);
        // Arguments are read first because the adapters, and later the view holder, read
        // config.languageId.
        setupAdapters();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog; otherwise its window is
        // stretched to fill the screen both ways.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder, View view, RecyclerView parent) {
        // The outer adapter maps the clicked position to the sub-adapter that owns it; only rows
        // from a CityListAdapter select a city, so header taps are ignored.
        NetworkRecyclerAdapter.ItemSpec spec = ((NetworkRecyclerAdapter) parent.getAdapter()).specAt(position);

        NetworkRecyclerAdapter itemAdapter = spec.adapter;
        if (itemAdapter instanceof CityListAdapter) {
            int p = spec.startPosition;
            SectionItem city = ((CityListAdapter) itemAdapter).getItem(p);
            city.setIndex(widgetType);
            selectCity(city);
        }
    }

    /**
     * Scrolls the list to pos, retrying after a second when RecyclerView is in the middle of a
     * layout pass.
     */
    protected void scrollToPosition(final int pos) {
        if (getViewHolder() == null || getViewHolder().getRecyclerView() == null) {
            return;
        }

        // The item animator is removed before scrolling; only the delayed path puts a
        // DefaultItemAnimator back afterwards.
        getViewHolder().getRecyclerView().setItemAnimator(null);

        if (getViewHolder().getRecyclerView().isComputingLayout()) {
            final Handler handler = getHandler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry runs the whole check again, so it can post further retries while
                    // layout keeps being computed.
                    scrollToPosition(pos);

                    if (getViewHolder() == null || getViewHolder().getRecyclerView() == null) {
                        return;
                    }

                    // restore the default animator
                    getViewHolder().getRecyclerView().setItemAnimator(new DefaultItemAnimator());
                }
            }, 1000);
        } else {
            getViewHolder().getRecyclerView().getLayoutManager().scrollToPosition(pos);
        }
    }

    @Override
    public DialogViewHolder getViewHolder() {
        return (DialogViewHolder) super.getViewHolder();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_city_selection_dialog;
    }

    /**
     * Data that is not a SectionList is ignored here and leaves the progress state as it was.
     */
    @Override
    protected void onResponseReceived(NetworkResponse response, Object data) {
        super.onResponseReceived(response, data);
        if (data instanceof SectionList) {
            cityData = (SectionList) data;
            showCityData();
        }
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
        hideProgress();
        showNetworkError();
        // After a failure, lists already loaded stay on screen; only with no data yet is the empty
        // view shown in place of the list.
        if (cityData == null) {
            setListVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == getViewHolder().backIcon || v == getViewHolder().closeIcon) {
            dismiss();
        }
    }

    public void setOnCitySelectedListener(CitySelectionDialog.OnCitySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCitySelectedListener {
        public void onCitySelected(SectionItem city);
    }

    /**
     * Holds the dialog's views and also watches the search field as its TextWatcher; it reads the
     * fragment's config, adapters and cityData, so readArguments and setupAdapters must have run
     * first.
     */
    private class DialogViewHolder extends RecyclerHolder implements TextWatcher {
        private final View backIcon;
        private final LanguageFontTextView titleView;
        private final View closeIcon;
        private final LanguageFontEditText searchEditText;
        private final LanguageFontTextView emptyView;
        private final View progressBar;

        public DialogViewHolder(View rootView, int listViewId) {
            super(rootView, listViewId);
            backIcon = rootView.findViewById(R.id.backIcon);
            titleView = (LanguageFontTextView) rootView.findViewById(R.id.dialog_title);
            closeIcon = rootView.findViewById(R.id.closeIcon);
            searchEditText = (LanguageFontEditText) rootView.findViewById(R.id.et_city);
            emptyView = (LanguageFontTextView) rootView.findViewById(R.id.emptyDataView);
            progressBar = rootView.findViewById(R.id.progressbar);


            titleView.setLanguage(config.languageId);
            searchEditText.setLanguage(config.languageId);
            emptyView.setLanguage(config.languageId);


            searchEditText.addTextChangedListener(this);
            // The keyboard is hidden when the field loses focus or Done is pressed; returning true
            // consumes Done, and any other action returns false for default handling.
            searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        AppUtils.hideKeyboard(v);
                    }
                }
            });
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        AppUtils.hideKeyboard(v);
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            // Two columns, scrolling vertically; each section's span sizes come through the outer
            // adapter's lookup.
            GridLayoutManager lm = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
            lm.setSpanSizeLookup(adapter.createSpanSizeLookup(lm.getSpanCount()));
            return lm;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // With no data, or no other cities to search, typing changes nothing.
            if (cityData == null || cityData.getOther().size() == 0) {
                return;
            }

            // Trimming and lowercasing happen once on the keyword: "  Pune " becomes "pune", which
            // matches a city named "Pune City" because its lowercased name "pune city" contains
            // it.
            String keyword = s.toString();
            if (!TextUtils.isEmpty(keyword)) {
                keyword = keyword.trim().toLowerCase();
            }

            // A keyword of only spaces trims to empty and takes this branch: the full list of
            // other cities returns, the popular section's limit goes back to -1 and the list
            // scrolls to the top.
            if (TextUtils.isEmpty(keyword)) {
                setListVisible(true);

                searchAdapter.setCities(cityData.getOther());

                cityAdapter.setItemLimit(-1);

                scrollToPosition(0);
            } else {
                // While searching, the popular section's limit is set to 0, and only the other
                // cities are matched, by name alone and not by code.
                cityAdapter.setItemLimit(0);

                List<SectionItem> list = new ArrayList<>();
                for (SectionItem city : cityData.getOther()) {
                    if (city.getName().toLowerCase().trim().contains(keyword)) {
                        list.add(city);
                    }
                }
                if (list.size() > 0) {
                    setListVisible(true);
                    searchAdapter.setCities(list);
                } else {
                    // No match shows the empty-results text; searchAdapter keeps its previous list
                    // behind it.
                    setListVisible(false);
                }
            }
        }
    }



}
