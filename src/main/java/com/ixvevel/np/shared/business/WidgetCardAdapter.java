/*
 * Shows home widget cards of four kinds (weather, pollution, fuel and market) built from the feed
 * settings, each driven by a presenter object that its view holder owns. refreshWidgets loads the
 * configs, resolveViewType maps each config type to a card layout, createHolder builds the
 * matching holder and records it in viewHolderCache by widget type, and bindItem passes each item
 * to that holder's presenter. The weather, pollution and fuel presenters get the adapter as their
 * SelectionListener; its onSelected opens a CitySelectionDialog. The chosen city comes back
 * through onCitySelected, which looks up the cached holder for that widget type and hands the city
 * key to its presenter.
 */
package com.ixvevel.np.shared.business;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.data.model.home.SectionItem;
import com.ixvevel.np.data.model.home.WidgetConfig;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.city.adapter.FuelWidget;
import com.ixvevel.np.shared.city.adapter.PollutionWidget;
import com.ixvevel.np.shared.city.adapter.SensexWidget;
import com.ixvevel.np.shared.city.adapter.WeatherWidget;
import com.ixvevel.np.shared.city.dialog.CitySelectionDialog;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WidgetCardAdapter<T extends WidgetConfig> extends ListAdapter<T> implements
        SelectionListener, CitySelectionDialog.OnCitySelectedListener {

    /**
     * May be null: applyLanguage checks for it, while showDetailDialog and the presenters receive
     * it as it is.
     */
    private final PublicationId languageConfig;
    private final NetworkRequest networkRequest;
    /**
     * Used only to show the city selection dialog.
     */
    private final FragmentManager fragmentManager;
    /**
     * Maps a widget type to the latest holder created for it, which is how a dialog result finds
     * the right card.
     */
    private final HashMap<Integer, ItemHolder> viewHolderCache;

    /**
     * The cache starts empty and is filled as createHolder builds card holders.
     */
    public WidgetCardAdapter(int layoutId, PublicationId languageConfig, NetworkRequest networkRequest, FragmentManager fragmentManager) {
        super(layoutId);
        this.languageConfig = languageConfig;
        this.networkRequest = networkRequest;
        this.fragmentManager = fragmentManager;
        viewHolderCache = new HashMap<>();
    }

    private void bindFuelCard(FuelCardViewHolder viewHolder, WidgetConfig item) {
        // The presenter fills the holder's public views from the config.
        viewHolder.getPresenter().bind(viewHolder, item);
    }

    private void bindMarketCard(MarketCardViewHolder<T> viewHolder, WidgetConfig item) {
        viewHolder.getPresenter().bind(viewHolder, item);
    }

    private void bindPollutionCard(PollutionCardViewHolder viewHolder, WidgetConfig item) {
        // The pollution presenter takes the item first, unlike the other three.
        viewHolder.getPresenter().bind(item, viewHolder);
    }

    private void bindWeatherCard(WeatherCardViewHolder viewHolder, WidgetConfig item) {
        viewHolder.getPresenter().bind(viewHolder, item);
    }

    private ItemHolder getViewHolder(int widgetType) {
        // Returns null for a widget type that no holder has been created for.
        return viewHolderCache.get(widgetType);
    }

    private String dialogTagFor(int widgetType) {
        String tag;
        // Types 4, 6, 7 and 8 match the four card kinds in resolveViewType; any other type gives a
        // null tag.
        switch (widgetType) {
            case 4:
                tag = "weatherDialog";
                break;
            case 6:
                tag = "pollutionDialog";
                break;
            case 7:
                tag = "fuelDialog";
                break;
            case 8:
                tag = "marketDialog";
                break;
            default:
                tag = null;
                break;
        }
        return tag;
    }

    private void showDetailDialog(String title, String cities, int widgetType) {
        // The bundle starts from the edition data for languageConfig and then carries the card
        // title, its city list URL and the widget type.
        Bundle arguments = BundleBuilder.putEdition(null, languageConfig);
        arguments.putString("sectionName", title);
        arguments.putString("sectionUrl", cities);
        arguments.putInt("args_key_widget_type", widgetType);
        CitySelectionDialog dialog = new CitySelectionDialog();
        dialog.setArguments(arguments);
        // The adapter receives the user's pick in onCitySelected.
        dialog.setOnCitySelectedListener(this);
        // Example: a fuel card (type 7) shows the dialog under the tag "fuelDialog".
        dialog.show(fragmentManager, dialogTagFor(widgetType));
    }

    private void applyLanguage(LanguageFontTextView view) {
        // Either a missing view or a missing languageConfig skips the call.
        if ((view != null) && (languageConfig != null)) {
            view.setLanguage(languageConfig.languageId);
        }
    }

    public void refreshWidgets(Context context) {
        // With no context, or when AppUtils.isInEuropeanUnion is true, the method returns and the
        // current list is kept.
        if (context == null || AppUtils.isInEuropeanUnion(context))
            return;

        List<T> widgetConfigList = new ArrayList<>();
        // Widgets of type 0 are left out.
        for (WidgetConfig config : MasterFeedManager.getFeedSettings(context).getWidgetInfo()) {
            if (config.getType() != 0) {
                // Unchecked cast: the feed holds plain WidgetConfig objects, which are taken as T.
                widgetConfigList.add((T) config);
            }
        }
        replaceAll(widgetConfigList);
    }

    @Override
    public void onCitySelected(SectionItem section) {
        // The section's index is used as the widget-type key; with no holder for that type, or a
        // market holder, nothing happens because only three card kinds are handled below.
        ItemHolder viewHolder = getViewHolder(section.getIndex());
        if (viewHolder instanceof PollutionCardViewHolder) {
            PollutionWidget presenter = ((PollutionCardViewHolder) viewHolder).getPresenter();
            // Each branch passes the same section key to that card's presenter.
            presenter.setLocation(section.getKey());
        } else if (viewHolder instanceof WeatherCardViewHolder) {
            WeatherWidget presenter = ((WeatherCardViewHolder) viewHolder).getPresenter();
            presenter.setLocation(section.getKey());
        } else if (viewHolder instanceof FuelCardViewHolder) {
            FuelWidget presenter = ((FuelCardViewHolder) viewHolder).getPresenter();
            presenter.setLocation(section.getKey());
        }
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        // The last argument carries the item position, so getItem finds this card's config.
        WidgetConfig config = (WidgetConfig) getItem(viewType);
        // Each call builds a new holder; the cache keeps the latest holder per widget type.
        if (layoutId == R.layout.widget_weather_card) {
            WeatherCardViewHolder<T> weatherCardViewHolder = new WeatherCardViewHolder<>(layoutId, context, parent);
            viewHolderCache.put(config.getType(), weatherCardViewHolder);
            return weatherCardViewHolder;
        } else if (layoutId == R.layout.widget_pollution_card) {
            PollutionCardViewHolder<T> holder = new PollutionCardViewHolder<>(layoutId, context, parent);
            viewHolderCache.put(config.getType(), holder);
            return holder;
        } else if (layoutId == R.layout.widget_fuel_card) {
            FuelCardViewHolder<T> holder = new FuelCardViewHolder<>(layoutId, context, parent);
            viewHolderCache.put(config.getType(), holder);
            return holder;
        } else if (layoutId == R.layout.widget_market_card) {
            MarketCardViewHolder<T> holder = new MarketCardViewHolder<>(layoutId, context, parent);
            viewHolderCache.put(config.getType(), holder);
            return holder;
        }
        // Layouts other than the four card layouts fall back to the parent's holder.
        return super.createHolder(context, parent, layoutId, viewType);
    }

    @Override
    public void onSelected(WidgetConfig config) {
        // The type is passed along so the dialog's result can be matched back to a card.
        showDetailDialog(config.getTitle(), config.getUrlCities(), config.getType());
    }

    @Override
    protected int resolveViewType(int position, T item) {
        int type = item.getType();
        // A card layout is chosen only for a type other than -1 with a non-empty URL; example:
        // type 4 with an empty URL falls back to the parent's view type.
        if ((type != -1) && !TextUtils.isEmpty(item.getUrl())) {
            if (type == 4) return R.layout.widget_weather_card;
            if (type == 6) return R.layout.widget_pollution_card;
            if (type == 7) return R.layout.widget_fuel_card;
            if (type == 8) return R.layout.widget_market_card;
        }
        return super.resolveViewType(position, item);
    }

    @Override
    protected void bindItem(ItemHolder holder, int position, T item) {

        // Each card holder hands binding to its own presenter; any other holder goes to the
        // parent's bindItem.
        if (holder instanceof PollutionCardViewHolder) {
            bindPollutionCard(((PollutionCardViewHolder) holder), item);
        } else if (holder instanceof FuelCardViewHolder) {
            bindFuelCard(((FuelCardViewHolder) holder), item);
        } else if (holder instanceof MarketCardViewHolder) {
            bindMarketCard(((MarketCardViewHolder<T>) holder), item);
        } else if (holder instanceof WeatherCardViewHolder) {
            bindWeatherCard(((WeatherCardViewHolder) holder), item);
        } else {
            super.bindItem(holder, position, item);
        }
    }

    /**
     * Weather card views are public so the presenter can fill them when it is handed this holder
     * in bind.
     */
    public class WeatherCardViewHolder<T> extends ItemHolder {
        public final View parentView;
        public final View dropDownView;
        public final LanguageFontTextView titleView;
        public final LanguageFontTextView cityView;
        public final LanguageFontTextView maxMinTempView;
        public final LanguageFontTextView rainProbView;
        public final LanguageFontTextView currentTempView;
        public final NPNetworkImageView weatherImageView;
        private WeatherWidget presenter;

        /**
         * Package-private constructor, reached only through createHolder in this adapter.
         */
        WeatherCardViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);

            parentView = findView(R.id.parentView);
            titleView = (LanguageFontTextView) findView(R.id.tv_title);
            dropDownView = findView(R.id.dropDownView);
            cityView = (LanguageFontTextView) findView(R.id.tv_city);
            maxMinTempView = (LanguageFontTextView) findView(R.id.tvMaxMinTemp);
            rainProbView = (LanguageFontTextView) findView(R.id.tvRainProb);
            currentTempView = (LanguageFontTextView) findView(R.id.tvCurrentTemp);
            weatherImageView = (NPNetworkImageView) findView(R.id.weatherImageView);

            applyLanguage(titleView);

            // The card starts invisible and this adapter never makes it visible again; the holder
            // is given to the presenter on every bind.
            parentView.setVisibility(View.INVISIBLE);
            presenter = getPresenter();
            // Registers the adapter so a selection on this card opens the city dialog through
            // onSelected.
            presenter.setListener(WidgetCardAdapter.this);
        }

        private WeatherWidget getPresenter() {
            // Created lazily once per holder from getContext2() and the shared networkRequest; the
            // constructor triggers the first creation.
            if (presenter == null) {
                presenter = new WeatherWidget(getContext2(), networkRequest);
            }
            return presenter;
        }
    }

    /**
     * Pollution card views, filled by its PollutionWidget presenter with PM2.5 and PM10 readings.
     */
    public class PollutionCardViewHolder<T> extends ItemHolder {
        public final View parentView;
        public final View dropDownView;
        public final View pm25View;
        public final View pm10View;
        public final LanguageFontTextView titleView;
        public final LanguageFontTextView cityView;
        public final LanguageFontTextView pm25ValueView;
        public final LanguageFontTextView pm10ValueView;
        private PollutionWidget presenter;

        private PollutionCardViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);

            parentView = findView(R.id.parentView);
            dropDownView = findView(R.id.dropDownView);
            pm25View = findView(R.id.pm25View);
            pm10View = findView(R.id.pm10View);
            titleView = (LanguageFontTextView) findView(R.id.tv_title);
            cityView = (LanguageFontTextView) findView(R.id.tv_city);
            pm25ValueView = (LanguageFontTextView) findView(R.id.pm25Value);
            pm10ValueView = (LanguageFontTextView) findView(R.id.pm10Value);

            applyLanguage(titleView);

            parentView.setVisibility(View.INVISIBLE);
            presenter = getPresenter();
            presenter.setListener(WidgetCardAdapter.this);
        }

        private PollutionWidget getPresenter() {
            if (presenter == null) {
                // Unlike the weather presenter, this one also receives languageConfig.
                presenter = new PollutionWidget(getContext2(), languageConfig, networkRequest);
            }
            return presenter;
        }
    }

    /**
     * Fuel card views; unlike the weather, pollution and market cards, its title gets no language
     * applied here.
     */
    public class FuelCardViewHolder<T> extends ItemHolder {
        public final View parentView;
        public final View dropDownView;
        public final LanguageFontTextView titleView;
        public final LanguageFontTextView cityView;
        public final View petrolView;
        public final LanguageFontTextView petrolTitleView;
        public final LanguageFontTextView petrolPriceView;
        public final View dieselView;
        public final LanguageFontTextView dieselTitleView;
        public final LanguageFontTextView dieselPriceView;
        private FuelWidget presenter;

        private FuelCardViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);

            parentView = findView(R.id.parentView);
            titleView = (LanguageFontTextView) findView(R.id.tv_title);
            dropDownView = findView(R.id.dropDownView);
            cityView = (LanguageFontTextView) findView(R.id.tv_city);
            petrolView = findView(R.id.petrolView);
            petrolTitleView = (LanguageFontTextView) findView(R.id.petrolTitle);
            petrolPriceView = (LanguageFontTextView) findView(R.id.petrolPrice);
            dieselView = findView(R.id.dieselView);
            dieselTitleView = (LanguageFontTextView) findView(R.id.dieselTitle);
            dieselPriceView = (LanguageFontTextView) findView(R.id.dieselPrice);

            parentView.setVisibility(View.INVISIBLE);
            presenter = getPresenter();
            presenter.setListener(WidgetCardAdapter.this);
        }

        private FuelWidget getPresenter() {
            if (presenter == null) {
                // Same lazy creation as the other cards, also given languageConfig.
                presenter = new FuelWidget(getContext2(), languageConfig, networkRequest);
            }
            return presenter;
        }
    }

    /**
     * Market card views for two indices, each shown through the same sub-layout.
     */
    public class MarketCardViewHolder<T> extends ItemHolder {
        public final View parentView;
        public final LanguageFontTextView titleView;
        public final LanguageFontTextView readMoreView;
        public final View sensexView;
        public final LanguageFontTextView dataNameView;
        public final LanguageFontTextView currentValueView;
        public final LanguageFontTextView changeValueView;
        public final LanguageFontTextView changePercentageView;
        public final ImageView arrowImage;
        public final View niftyView;
        public final LanguageFontTextView niftyDataNameView;
        public final LanguageFontTextView niftyCurrentValueView;
        public final LanguageFontTextView niftyChangeValueView;
        public final LanguageFontTextView niftyChangePercentageView;
        public final ImageView niftyArrowImage;
        private SensexWidget presenter;

        private MarketCardViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);

            parentView = findView(R.id.parentView);
            titleView = (LanguageFontTextView) findView(R.id.tv_title);
            readMoreView = (LanguageFontTextView) findView(R.id.readMore);
            sensexView = findView(R.id.sensexView);
            // Sensex and Nifty reuse one sub-layout with the same ids, so each row's views are
            // looked up inside its own container rather than through findView.
            dataNameView = (LanguageFontTextView) sensexView.findViewById(R.id.dataName);
            currentValueView = (LanguageFontTextView) sensexView.findViewById(R.id.currentValue);
            changeValueView = (LanguageFontTextView) sensexView.findViewById(R.id.changeValue);
            changePercentageView = (LanguageFontTextView) sensexView.findViewById(R.id.changePercentage);
            arrowImage = (ImageView) sensexView.findViewById(R.id.img_arrow);

            niftyView = findView(R.id.niftyView);
            niftyDataNameView = (LanguageFontTextView) niftyView.findViewById(R.id.dataName);
            niftyCurrentValueView = (LanguageFontTextView) niftyView.findViewById(R.id.currentValue);
            niftyChangeValueView = (LanguageFontTextView) niftyView.findViewById(R.id.changeValue);
            niftyChangePercentageView = (LanguageFontTextView) niftyView.findViewById(R.id.changePercentage);
            niftyArrowImage = (ImageView) niftyView.findViewById(R.id.img_arrow);

            // Only the title, the read-more link and the two name labels get the publication
            // language; the numeric views keep their default.
            applyLanguage(titleView);
            applyLanguage(readMoreView);
            applyLanguage(dataNameView);
            applyLanguage(niftyDataNameView);

            parentView.setVisibility(View.INVISIBLE);
            // No listener is set here, so market cards never open the city dialog, which matches
            // onCitySelected having no market branch.
            presenter = getPresenter();
        }

        private SensexWidget getPresenter() {
            if (presenter == null) {
                presenter = new SensexWidget(getContext2(), languageConfig, networkRequest);
            }
            return presenter;
        }
    }
}
