package com.ixvevel.np.shared.trending;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.n;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.t;

import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.data.model.home.WidgetConfig;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.screens.widgets.WidgetPagerAdapter;
import com.ixvevel.np.shared.utils.CarouselSnapHelper;

/**
 * Single-row list item that shows a horizontal pager of widgets. Each holder owns its own nested
 * adapter, so later binds reuse what that holder already loaded.
 */
public class PagerWidget extends SingleItemAdapter {
    public static final int LAYOUT_ID = R.layout.item_news_list_pager_widget;
    private final PublicationId sharedConfig;
    private final n fragmentManager;

    public PagerWidget(int layout, PublicationId shared, n fm) {
        super(layout);
        this.sharedConfig = shared;
        this.fragmentManager = fm;
    }

    @Override
    protected void bindItem(ItemHolder h, int p, Object d) {
        super.bindItem(h, p, d);
        if (h instanceof PagerViewHolder) {
            loadIfEmpty((PagerViewHolder) h);
        }

    }

    /**
     * Fetches only while the nested adapter is empty. Rebinding a recycled holder keeps the
     * widgets it already shows instead of requesting them again.
     */
    public static void loadIfEmpty(PagerViewHolder h) {
        if (h.adapter.getItemCount() > 0) {
            return;
        }
        h.adapter.refreshWidgets(h.getItemContext());
    }

    public static PagerViewHolder newViewHolder(int layout, Context ctx, ViewGroup p, PublicationId sharedConfig, n fm) {
        return new PagerViewHolder(layout, ctx, p, sharedConfig, fm);
    }

    @Override
    public ItemHolder createHolder(Context ctx, ViewGroup parent, int layout, int viewType) {
        return newViewHolder(layout, ctx, parent, sharedConfig, fragmentManager);
    }

    /**
     * Builds a new adapter on every call, using the request manager registered as
     * "newRequestManager", so no two holders share one.
     */
    public static WidgetPagerAdapter<WidgetConfig> createRequestAdapter(Context ctx,
                                                                        PublicationId baseConfig,
                                                                        n fm) {
        return new WidgetPagerAdapter<>(
                R.layout.generic_news_widget_layout,
                baseConfig,
                NetworkComponent.getNetworkManager(ctx).getRequestManager("newRequestManager"),
                fm);
    }

    public static class PagerViewHolder extends ItemHolder {
        private final WidgetPagerAdapter<WidgetConfig> adapter;

        protected PagerViewHolder(int layout, Context ctx, ViewGroup p, PublicationId sharedConfig, n fm) {
            super(layout, ctx, p);

            RecyclerView r = (RecyclerView) findView(R.id.multi_item_pager);
            adapter = PagerWidget.createRequestAdapter(ctx, sharedConfig, fm);
            int margin = ctx.getResources().getDimensionPixelSize(R.dimen.default_card_marginnew);
            LinearLayoutManager layoutManager = new LinearLayoutManager(r.getContext(), RecyclerView.HORIZONTAL, false);
            r.setLayoutManager(layoutManager);
            r.setAdapter(adapter);
            r.setClipToPadding(false);
            // The right padding is 1.5 times the left, and clipToPadding is off so cards scroll
            // through the padding. For example, a 16px margin gives 16 left and 24 right; an 11px
            // margin gives 11 left and 16 right, because the cast truncates 16.5.
            r.setPadding(margin, 0, (int) (margin * 1.5), 0);

            t snapHelper = new CarouselSnapHelper();
            r.w();
            // Any existing fling listener is cleared before the snap helper is handed the list.
            r.setOnFlingListener(null);
            snapHelper.b(r);
        }
    }
}
