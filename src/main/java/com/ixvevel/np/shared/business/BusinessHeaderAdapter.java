/*
 * Fetches one SensexData payload from the given URL with a single JSON request and shows it as one
 * header row: two tabs, indexes and commodities, above a strip of ticker cells. isResponseHandled
 * stores the payload and adjusts the tab flag, and onBindItem rebuilds the whole header from those
 * fields. Tab clicks flip showCommodity and then call updateEmptyState. The refresh button spins
 * its icon and calls refresh(true). When tagEnabled is set, the holder's computed offsets pull the
 * row up by a density-scaled amount read from a view tag.
 */
package com.ixvevel.np.shared.business;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.request.JsonModelRequest;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.dottedline.DottedLineConfig;
import com.ixvevel.np.data.model.dottedline.SensexData;
import com.ixvevel.np.data.model.dottedline.SensexItem;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.binding.BusinessHeaderBinding;
import com.ixvevel.np.shared.binding.BusinessHeaderItemBinding;
import com.ixvevel.np.shared.utils.CircularDottedLineView;

import java.util.ArrayList;
import java.util.List;

public class BusinessHeaderAdapter extends SingleItemAdapter implements View.OnClickListener {
    /**
     * Latest parsed payload; null until the first response, and computeItemCount reports no row
     * while it is null or hasAny is false.
     */
    private SensexData sensexData;
    private final PublicationId publicationId;
    private final String url;
    /**
     * Selects the list the row shows: commodities when true, indexes when false. Tab clicks set
     * it, and each new response clears it when the payload has no commodities.
     */
    private boolean showCommodity = false;
    /**
     * When true, each bind stores the holder's negative top offset as the market view's tag, so
     * the row is drawn shifted upward; when false the tag is 0.
     */
    private final boolean tagEnabled;

    /**
     * Delegates with tagEnabled false, so the top offset stays 0.
     */
    public BusinessHeaderAdapter(PublicationId publicationId, String url) {
        this(publicationId, url, false);
    }

    /**
     * Styles each cell's border as a single row of dots of radius 3, spaced 12 apart, coloured for
     * the current theme.
     */
    private void setupLoader(CircularDottedLineView circularDottedLineView) {
        DottedLineConfig dottedLineConfig = new DottedLineConfig();
        dottedLineConfig.setDotRadius(3);
        dottedLineConfig.setDotColor(getDotColor(circularDottedLineView.getContext()));
        dottedLineConfig.setDotSpacing(12);
        dottedLineConfig.setDoubleLine(false);
        circularDottedLineView.updateStyle(dottedLineConfig);
    }

    /**
     * Builds one ticker cell. A true isLast marks the last cell, which hides its dotted border so no
     * divider trails after the final item.
     */
    private View createItemView(Context context, SensexItem sensexItem, boolean isLast, int textColor) {
        BusinessHeaderItemBinding businessHeaderItemBinding = BusinessHeaderItemBinding.inflate(LayoutInflater.from(context));
        setupLoader(businessHeaderItemBinding.borderView);
        businessHeaderItemBinding.dataNameText.setText(sensexItem.getName());
        businessHeaderItemBinding.dataNameText.setTextColor(textColor);
        // An empty unit hides the unit view with GONE, so it takes no space in the cell.
        if (!TextUtils.isEmpty(sensexItem.getUnit())) {
            businessHeaderItemBinding.dataUnitText.setText(sensexItem.getUnit());
            businessHeaderItemBinding.dataUnitText.setTextColor(textColor);
            businessHeaderItemBinding.dataUnitText.setVisibility(View.VISIBLE);
        } else {
            businessHeaderItemBinding.dataUnitText.setVisibility(View.GONE);
        }
        // Negative items get the first colour for both value and change, others the second; the
        // arrow drawable follows the same flag.
        int valueColor = Color.parseColor(sensexItem.isNegative() ? "#ee111c" : "#28ae81");
        businessHeaderItemBinding.currentValueText.setText(sensexItem.getValue());
        businessHeaderItemBinding.currentValueText.setTextColor(valueColor);
        businessHeaderItemBinding.changeValueText.setText(sensexItem.getChange());
        // The percent is appended in parentheses, so change 12.5 with percent 0.3% reads
        // 12.5(0.3%); without a percent only the change shows.
        if (!TextUtils.isEmpty(sensexItem.getPercentChange())) {
            businessHeaderItemBinding.changeValueText.append("(" + sensexItem.getPercentChange() + ")");
        }
        businessHeaderItemBinding.changeValueText.setTextColor(valueColor);
        businessHeaderItemBinding.arrowIcon.setImageResource(sensexItem.isNegative() ? R.drawable.sensex_down : R.drawable.sensex_up);
        businessHeaderItemBinding.borderView.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
        return businessHeaderItemBinding.getRoot();
    }

    /**
     * Theme selection 1 picks the dark-named dot colour; any other value uses the default one.
     */
    private int getDotColor(Context context) {
        if (com.ixvevel.np.shared.utils.AppUtils.getThemeSelection(context) == 1) {
            return ContextCompat.getColor(context, R.color.circular_dot_dark);
        }
        return ContextCompat.getColor(context, R.color.circular_dot_default);
    }

    /**
     * Returns an empty SpannableString for null or empty text, so callers can set the result
     * directly. color must be a string Color.parseColor accepts, or it throws
     * IllegalArgumentException.
     */
    private Spannable styleText(String text, String color) {
        if (!TextUtils.isEmpty(text)) {
            SpannableString spannableString = new SpannableString(text);
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not take the
            // colour or the bold.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
        return new SpannableString("");
    }

    private void spinRefresh(View view) {
        // Spins about the view's own centre (RELATIVE_TO_SELF at 0.5). At 1000 ms
        // per turn with 10 repeats, that is 11 turns, about 11 seconds, unless a rebind clears it
        // first.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000L);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(10);
        rotateAnimation.setFillAfter(true);
        // Clearing first restarts the spin from 0 degrees if one is already running.
        view.clearAnimation();
        view.startAnimation(rotateAnimation);
        refresh(true);
    }

    /**
     * Rebinds the whole header from the current fields: tab visibility and borders, labels and
     * colours, then the cells of the selected list. sensexData is read without a null check; the
     * row is counted only when it is non-null.
     */
    private void bindHeader(Context context, BusinessHeaderHolder businessHeaderHolder) {
        BusinessHeaderBinding headerBinding = businessHeaderHolder.getHeaderBinding();
        // The tag feeds BusinessHeaderHolder.computeOffsets, which uses it as the row's top
        // offset.
        headerBinding.marketView.setTag(tagEnabled ? businessHeaderHolder.topOffset : 0);
        headerBinding.marketView.setOnClickListener(this);
        headerBinding.commodityView.setOnClickListener(this);
        headerBinding.refreshIcon.setOnClickListener(this);
        // Each bind stops any running spin on the refresh icon, so a spin lasts at most until the
        // next rebind.
        headerBinding.refreshIcon.clearAnimation();
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);
        int themeStyle = com.ixvevel.np.shared.utils.AppUtils.getThemeSelection(context);
        updateLabels(headerBinding, localizedStrings);
        applyTheme(themeStyle, headerBinding, localizedStrings.getBusinessMarketText(), localizedStrings.getBusinessCommodityText());
        bindItems(context, headerBinding, showCommodity ? sensexData.getCommodities() : sensexData.getIndexes(), themeStyle);
    }

    /**
     * Rebuilds every cell on each bind; old children are removed first, or cells would pile up.
     * With 3 items lastIndex is 2, so only the third cell hides its border. An empty list gives
     * lastIndex -1 and leaves the container empty.
     */
    private void bindItems(Context context, BusinessHeaderBinding businessHeaderBinding, ArrayList<SensexItem> arrayList, int themeStyle) {
        int textColor = Color.parseColor(themeStyle == 1 ? "#ffffff" : "#1a1a1a");
        int lastIndex = arrayList.size() - 1;
        businessHeaderBinding.businessDataView.removeAllViews();
        for (int i = 0; i < arrayList.size(); i++) {
            View itemView = createItemView(context, arrayList.get(i), i == lastIndex, textColor);
            businessHeaderBinding.businessDataView.addView(itemView);
        }
    }

    /**
     * The selected tab's label gets the theme's strong colour and the other label the shared muted
     * colour. Theme selection 1 also switches the borders and the refresh drawable to their
     * dark-named variants.
     */
    private void applyTheme(int themeStyle, BusinessHeaderBinding businessHeaderBinding, String marketText, String commodityText) {
        if (themeStyle == 1) {
            businessHeaderBinding.marketBorderView.setBackgroundColor(Color.parseColor("#878787"));
            businessHeaderBinding.commodityBorderView.setBackgroundColor(Color.parseColor("#878787"));
            businessHeaderBinding.refreshIcon.setImageResource(R.drawable.business_widget_refresh_dark);
            String marketColor = !showCommodity ? "#ffffff" : "#999999";
            businessHeaderBinding.marketTextView.setText(styleText(marketText, marketColor));
            String commodityColor = showCommodity ? "#ffffff" : "#999999";
            businessHeaderBinding.commodityTextView.setText(styleText(commodityText, commodityColor));
            return;
        }
        businessHeaderBinding.marketBorderView.setBackgroundColor(Color.parseColor("#1a1a1a"));
        businessHeaderBinding.commodityBorderView.setBackgroundColor(Color.parseColor("#1a1a1a"));
        businessHeaderBinding.refreshIcon.setImageResource(R.drawable.business_widget_refresh_default);
        String marketColor = !showCommodity ? "#1a1a1a" : "#999999";
        businessHeaderBinding.marketTextView.setText(styleText(marketText, marketColor));
        String commodityColor = showCommodity ? "#1a1a1a" : "#999999";
        businessHeaderBinding.commodityTextView.setText(styleText(commodityText, commodityColor));
    }

    /**
     * Hides a tab whose list is empty and shows the border only under the selected tab.
     */
    private void updateLabels(BusinessHeaderBinding businessHeaderBinding, LocalizedStrings localizedStrings) {
        businessHeaderBinding.marketView.setVisibility(sensexData.hasIndexes() ? View.VISIBLE : View.GONE);
        businessHeaderBinding.commodityView.setVisibility(sensexData.hasCommodities() ? View.VISIBLE : View.GONE);
        if (!showCommodity) {
            businessHeaderBinding.marketBorderView.setVisibility(View.VISIBLE);
            businessHeaderBinding.commodityBorderView.setVisibility(View.GONE);
        } else {
            businessHeaderBinding.marketBorderView.setVisibility(View.GONE);
            businessHeaderBinding.commodityBorderView.setVisibility(View.VISIBLE);
        }
        // Builds "label : timestamp"; label Updated with updatedAt X gives "Updated : X". A
        // missing label leaves just the timestamp, and both missing leave the text empty.
        if (!TextUtils.isEmpty(localizedStrings.getBusinessUpdatedOn())) {
            businessHeaderBinding.lastUpdateText.setText(String.format("%s : ", localizedStrings.getBusinessUpdatedOn()));
        } else {
            businessHeaderBinding.lastUpdateText.setText("");
        }
        if (!TextUtils.isEmpty(sensexData.getUpdatedAt())) {
            businessHeaderBinding.lastUpdateText.append(sensexData.getUpdatedAt());
        }
    }

    public BusinessHeaderAdapter(PublicationId publicationId, String url, boolean tagEnabled) {
        super(R.layout.business_header);
        this.publicationId = publicationId;
        this.url = url;
        this.tagEnabled = tagEnabled;
        setReloadOnAttach(true);
    }

    @Override
    public boolean isErrorHandled(VolleyRequest volleyRequest, VolleyError volleyError) {
        updateEmptyState();
        return super.isErrorHandled(volleyRequest, volleyError);
    }

    @Override
    public boolean isResponseHandled(VolleyRequest volleyRequest, NetworkResponse networkResponse, Object parsedData) {
        // Only SensexData payloads are consumed here; anything else goes to the base class.
        if (parsedData instanceof SensexData) {
            SensexData sensexData = (SensexData) parsedData;
            // Keeps the raw cached body on the model, so networkResponse.cacheEntry must be
            // non-null at this point.
            sensexData.setSource(networkResponse.cacheEntry.data);
            this.sensexData = sensexData;
            // The commodity tab stays selected only if the new payload still has commodities;
            // otherwise the row falls back to indexes.
            this.showCommodity = showCommodity && sensexData.hasCommodities();
            updateEmptyState();
            return true;
        }
        return super.isResponseHandled(volleyRequest, networkResponse, parsedData);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder baseViewHolder, int position) {
        super.onBindItem(baseViewHolder, position);
        // The cast holds because createHolder always returns a BusinessHeaderHolder.
        bindHeader(baseViewHolder.getContext2(), (BusinessHeaderHolder) baseViewHolder);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup viewGroup, int viewType, int spanSize) {
        // The publication's language id is passed so both tab labels are set to that language.
        return new BusinessHeaderHolder(BusinessHeaderBinding.inflate(LayoutInflater.from(context), viewGroup, false), publicationId.languageId);
    }

    private static class BusinessHeaderHolder extends SingleTypeAdapter.ItemHolder {
        /**
         * Negative 100 dp in pixels, e.g. -300 at density 3.0; it is only used when tagEnabled
         * stores it as the tag.
         */
        private final int topOffset;

        // The top offset is stored as the tag of the market view.
        private int getTagOffset() {
            Object tag = getHeaderBinding().marketView.getTag();
            if (tag instanceof Integer) {
                return ((Integer) tag).intValue();
            }
            // Any non-Integer tag, including no tag, means no shift.
            return 0;
        }

        @Override
        public void computeOffsets(Rect rect, RecyclerView.LayoutManager layoutManager, int layoutMode, int position) {
            super.computeOffsets(rect, layoutManager, layoutMode, position);
            // Keeps the bottom from the base computation but forces left and right to 0 and the
            // top to the tag value.
            rect.set(0, getTagOffset(), 0, rect.bottom);
        }

        public BusinessHeaderBinding getHeaderBinding() {
            return (BusinessHeaderBinding) super.getBinding();
        }

        private BusinessHeaderHolder(BusinessHeaderBinding businessHeaderBinding, int languageId) {
            super(businessHeaderBinding);
            businessHeaderBinding.marketTextView.setLanguage(languageId);
            businessHeaderBinding.commodityTextView.setLanguage(languageId);
            // Rounds before negating: density 2.625 gives 262.5, rounded to 263, so the offset is
            // -263.
            this.topOffset = -Math.round(getContext2().getResources().getDisplayMetrics().density * 100.0f);
        }
    }

    @Override
    public void onClick(View view) {
        // A tab click changes showCommodity only when the selection actually switches, so tapping
        // the selected tab does nothing.
        int id = view.getId();
        if (id == R.id.marketView) {
            if (showCommodity) {
                showCommodity = false;
                updateEmptyState();
                return;
            }
            return;
        }
        if (id == R.id.commodityView) {
            if (showCommodity) {
                return;
            }
            showCommodity = true;
            updateEmptyState();
            return;
        }
        if (id == R.id.refreshView) {
            spinRefresh(view);
        }
    }

    @Override
    protected List<VolleyRequest<?>> getRequests() {
        // A single request is issued, and its parsed SensexData is what isResponseHandled
        // consumes.
        ArrayList arrayList = new ArrayList();
        arrayList.add(new JsonModelRequest(SensexData.class, Uri.parse(url).buildUpon().build().toString(), this, this));
        return arrayList;
    }

    /**
     * Installs the given queue first, then refreshes with false, unlike the refresh button's true.
     */
    public void handleFailure(NetworkRequest networkRequest) {
        setRequestQueue(networkRequest);
        refresh(false);
    }

    @Override
    protected int computeItemCount() {
        SensexData sensexData = this.sensexData;
        // One header row when there is data of any kind, none otherwise.
        return (sensexData == null || !sensexData.hasAny()) ? 0 : 1;
    }
}
