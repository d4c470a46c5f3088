/*
 * Shows a single "choose your city" row in a recycler list, where the user can search for a city,
 * use the current location, or close the row. bindCityView decides whether the row is shown, fills
 * its texts from localized feed strings and the stored city code, and wires the current-location
 * tap to LocationHelper. A found location fills a feed URL template, and the response either
 * applies the city and notifies the callback or opens a dialog for manual search. The static
 * helpers let other lists build and bind the same holder, and CityViewHolder handles the search
 * and close taps itself.
 */
package com.ixvevel.np.shared.brief.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.LocationCallback;
import com.ixvevel.np.shared.adcontrol.LocationHelper;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.NoCityFoundLayoutBinding;
import com.ixvevel.np.shared.city.CitySelector;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;

import app.request.JsonBodyModelRequest;

public class CityListAdapter extends SingleItemAdapter {

    /**
     * The holder looks up its views by ids inside this layout.
     */
    public static final int LAYOUT_ID = R.layout.item_news_city_list;
    private final PublicationId publicationId;
    private final CitySelector.OnCitySelectedListener callback;
    /**
     * The holder uses this to set the close button to GONE, and bindItem passes it as
     * hideCloseButtonIfZero, where true skips the reminder check so the row is always shown.
     */
    private final boolean hideClose;
    private final NetworkRequest requestManager;
    private final String sourceId;
    private final String sourceName;

    public CityListAdapter(PublicationId publicationId, String sourceId, String sourceName, NetworkRequest requestManager, CitySelector.OnCitySelectedListener callback, boolean hideClose) {
        super(LAYOUT_ID);
        this.publicationId = publicationId;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.requestManager = requestManager;
        this.callback = callback;
        this.hideClose = hideClose;
    }

    /**
     * The row is hidden, and the dismiss listener fired, only when hideCloseButtonIfZero is false
     * and AppUtils.shouldShowLocationWidgetReminder returns false. When hideCloseButtonIfZero is
     * true, that check is skipped. The close button visibility set here replaces the one the
     * holder constructor set from hideClose.
     */
    public static void bindCityView(CityViewHolder<?> holder, NetworkRequest requestManager, boolean hideCloseButtonIfZero, boolean forSectionView) {
        final Context context = holder.getContext2();
        if (!hideCloseButtonIfZero && !AppUtils.shouldShowLocationWidgetReminder(context, forSectionView)) {
            holder.hideView();
            return;
        }
        LocalizedStrings strings = MasterFeedManager.getFeedState(context);
        // With no stored code, the "" default makes the title invite the user to pick a city; once
        // a code is stored, it offers to change the city.
        holder.titleView.setText(TextUtils.isEmpty(getCityCode(context, "")) ? strings.getKnowYourCityNews() : strings.getChangeCityText());
        // Shows the stored code, or the search prompt as the fallback when nothing is stored.
        holder.selectCityView.setText(getCityCode(context, strings.getSearchCity()));

        if (forSectionView) {
            holder.closeButton.setVisibility(View.INVISIBLE);
        } else {
            holder.closeButton.setVisibility(View.VISIBLE);
        }
        holder.currentLocView.setText(strings.getCurrentLocation());
        // This replaces the listener the holder constructor set; the holder's onClick has no
        // branch for this view anyway.
        holder.currentLocView.setOnClickListener(v -> {
            // Hidden again by onRequestFinished, or by the lookup paths in fetchCityFromLocation.
            holder.progressBar.setVisibility(View.VISIBLE);
            trackLocationEvent(context, "Auto Select");
            LocationHelper.getInstance(v.getContext()).start(v.getContext(), new LocationCallback() {
                @Override
                public void onPermissionResult(String result) {
                    trackLocationEvent(context, result);
                }

                @Override
                public Activity getActivity() {
                    // The holder's context must be an Activity, or this cast throws
                    // ClassCastException.
                    return (Activity) context;
                }

                @Override
                public boolean isLocationIgnored() {
                    return false;
                }

                @Override
                public void onLocationFound(Location location) {
                    // A found location starts the network lookup that maps coordinates to a city.
                    fetchCityFromLocation(location, context, holder, requestManager);
                }

                @Override
                public void onRequestFinished() {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });

        });
        // Runs on every bind that passes the check above, so a recycled row hidden earlier becomes
        // visible again.
        holder.showView();
    }

    public static CityViewHolder<?> createViewHolder(int layoutId, Context context, ViewGroup parent, PublicationId publicationId, CitySelector.OnCitySelectedListener callback, String sourceId, String sourceName, boolean hideClose) {
        return new CityViewHolder<>(layoutId, context, parent, publicationId, callback, sourceId, sourceName, hideClose);
    }

    /**
     * Reads "pref_city_code" and returns defaultCode when nothing is stored.
     */
    public static String getCityCode(Context context, String defaultCode) {
        return PrefsHelper.getString(context, "pref_city_code", defaultCode);
    }

    /**
     * A null context makes this a no-op; otherwise the event is logged with the fixed values
     * "Location" and "Tap" plus the given action.
     */
    public static void trackLocationEvent(Context context, String action) {
        if (context == null) {
            return;
        }
        AnalyticsTracker.trackEventWithCategory(context, "Location", "Tap", action);
    }

    /**
     * Needs the cityFromLatLong template from the feed; each tap that finds a location queues one
     * request.
     */
    private static void fetchCityFromLocation(Location location, final Context context, final CityViewHolder<?> holder, NetworkRequest requestManager) {
        final UrlConfig urls = MasterFeedManager.getPlayerConfig(context);
        // With no template no request runs, so the progress bar is cleared here instead of in the
        // response handler.
        if (TextUtils.isEmpty(urls.getCityFromLatLong())) {
            AppUtils.showToastText(context, "URL missing in feed");
            holder.progressBar.setVisibility(View.GONE);
            return;
        }
        // Fill the coordinates into the feed's URL template
        String url = urls.getCityFromLatLong().replace("<lat>", String.valueOf(location.getLatitude()));
        // Every placeholder is replaced; for example "...?lat=<lat>&lng=<lng>" with 28.6 and 77.2
        // becomes "...?lat=28.6&lng=77.2".
        url = url.replace("<lng>", String.valueOf(location.getLongitude()));

        // The error listener only shows a long toast.
        final JsonBodyModelRequest<BriefDataParser> request = new JsonBodyModelRequest<>(BriefDataParser.class, url,
                (networkResponse, response) -> {
                    holder.progressBar.setVisibility(View.GONE);
                    // A missing body, missing data or empty msid counts as no city found, and the
                    // manual selection dialog opens with the holder's callback and source values.
                    if (response == null || response.getData() == null || TextUtils.isEmpty(response.getData().getMsid())) {
                        showCitySelectionDialog(context, holder.callback, holder.sourceId, holder.sourceName);
                        return;
                    }
                    // The city is applied before the callback runs, so listeners see the new
                    // selection; the same code is passed as both callback arguments.
                    CitySelector.applyCity(context, response.getData());

                    if (holder.callback != null) {
                        holder.callback.onCitySelected(response.getData().getCode(), response.getData().getCode());
                    }

                }, error -> Toast.makeText(context, "Failed to perform operation. Please try again", Toast.LENGTH_LONG).show());
        // The request is queued through the shared request manager with its retry policy.
        requestManager.addWithRetryPolicy(request);
    }

    /**
     * Any exception while building the dialog, such as a missing feed value, is logged and
     * swallowed, so no dialog appears.
     */
    public static void showCitySelectionDialog(final Context context, final CitySelector.OnCitySelectedListener callback, final String sourceId, final String sourceName) {
        try {
            PublicationId publicationId = PublicationId.fromContext(context);
            AppConfig appConfig = MasterFeedManager.getMasterFeed(context);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            NoCityFoundLayoutBinding binding = NoCityFoundLayoutBinding.inflate(LayoutInflater.from(context));
            binding.tvTitle.setText(appConfig.getTranslation().getNoCityFoundTitle());
            binding.tvSelectCity.setText(appConfig.getTranslation().getSearchCity());
            binding.tvTitle.setLanguage(publicationId.languageId);
            binding.tvSelectCity.setLanguage(publicationId.languageId);
            builder.setView(binding.getRoot());
            // The dialog cannot be cancelled, so only the two taps below close it.
            builder.setCancelable(false);
            AlertDialog dialog = builder.show();
            // The local-city URL is read once when the dialog opens and reused if the user taps
            // search.
            String url = appConfig.getUrls().getLocalCity();
            binding.tvSelectCity.setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The dialog is dismissed first, then the city selector opens with the caller's
                // callback and source values.
                CitySelector.selectCity(context, publicationId, callback, sourceId, sourceName, url);
                trackLocationEvent(context, "CitySelection");
            });

            binding.imgCross.setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * forSectionView is false here, so the close button is made VISIBLE whatever hideClose set
     * earlier.
     */
    @Override
    protected void bindItem(SingleTypeAdapter.ItemHolder holder, int position, Object item) {
        super.bindItem(holder, position, item);
        if (holder instanceof CityViewHolder) {
            bindCityView((CityViewHolder<?>) holder, requestManager, hideClose, false);
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int itemType) {
        // Delegates to the shared factory so the holder gets this adapter's publication, callback
        // and source values.
        return createViewHolder(layoutId, context, parent, publicationId, callback, sourceId, sourceName, hideClose);
    }

    /**
     * Holds the city row's views and handles taps on the search area and the close button;
     * current-location taps are wired by bindCityView.
     */
    public static class CityViewHolder<T> extends SingleTypeAdapter.ItemHolder implements View.OnClickListener {
        private final PublicationId publicationId;
        private final CitySelector.OnCitySelectedListener callback;
        private final String sourceId;
        private final String sourceName;
        private final LanguageFontTextView titleView;
        private final LanguageFontTextView selectCityView;
        private final LanguageFontTextView currentLocView;
        private final View parentView;
        private final View selectCityClickArea;
        private final View closeButton;
        private final ProgressBar progressBar;
        private final boolean hideClose;
        /**
         * Optional and may stay null; hideView checks for null before calling it.
         */
        private CityDismissListener dismissListener;

        CityViewHolder(int layoutId, Context context, ViewGroup parent, PublicationId publicationId, CitySelector.OnCitySelectedListener callback, String sourceId, String sourceName, boolean hideClose) {
            super(layoutId, context, parent);
            this.publicationId = publicationId;
            this.sourceId = sourceId;
            this.sourceName = sourceName;
            this.hideClose = hideClose;
            parentView = findView(R.id.ll_parent);
            titleView = (LanguageFontTextView) findView(R.id.tv_title);
            selectCityView = (LanguageFontTextView) findView(R.id.tv_select_city);
            currentLocView = (LanguageFontTextView) findView(R.id.tv_current_loc);
            selectCityClickArea = findView(R.id.select_city_view);
            closeButton = findView(R.id.img_cross);
            this.callback = callback;
            progressBar = (ProgressBar) findView(R.id.progress_bar);
            // The progress bar starts hidden until a current-location lookup begins.
            progressBar.setVisibility(View.GONE);
            titleView.setLanguage(publicationId.languageId);
            selectCityView.setLanguage(publicationId.languageId);
            currentLocView.setLanguage(publicationId.languageId);
            currentLocView.setOnClickListener(this);
            selectCityClickArea.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            // Sets the first close-button state from hideClose; bindCityView later overrides it.
            updateCloseVisibility();
        }

        private void updateCloseVisibility() {
            if (hideClose) {
                closeButton.setVisibility(View.GONE);
            } else {
                closeButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * GONE frees the row's space; the listener is notified on every call, even when the row is
         * already hidden.
         */
        public void hideView() {
            parentView.setVisibility(View.GONE);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }

        public void setDismissListener(CityDismissListener dismissListener) {
            this.dismissListener = dismissListener;
        }

        public void showView() {
            parentView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Compares view identity against the stored views; taps on any other view do nothing
            // here.
            if (v == selectCityClickArea) {
                // The local-city URL is read from the feed at tap time.
                UrlConfig urls = MasterFeedManager.getPlayerConfig(v.getContext());
                CitySelector.selectCity(v.getContext(), publicationId, callback, sourceId, sourceName, urls.getLocalCity());
                trackLocationEvent(v.getContext(), "CitySelection");
            } else if (v == closeButton) {
                // Called before hideView, so the saved state is in place by the time the dismiss
                // listener runs.
                AppUtils.saveLocationWidgetReminder(v.getContext());
                hideView();
            }
        }
    }
}
