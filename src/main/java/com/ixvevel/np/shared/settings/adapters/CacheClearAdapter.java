/*
 * Displays a single settings row with a localized clear-cache label and the current network cache
 * size. The label and language id are read once in the constructor. createHolder inflates the view
 * binding and applies the language to the title. Each bind then sets the label and recomputes the
 * size text from the network manager, so the figure is current every time the row is rebound.
 */
package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.data.model.config.SettingsResponse;
import com.ixvevel.np.networking.VolleyRequestManager;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.CacheClearItemBinding;

import java.text.DecimalFormat;

public class CacheClearAdapter extends SingleItemAdapter {

    private final String label;
    /**
     * Language id from the publication, applied to the title view when a holder is created.
     */
    private final int language;


    public CacheClearAdapter(SettingsResponse settingsInfo, PublicationId publicationId) {
        super(R.layout.item_preference_cache_clear);
        this.language = publicationId.languageId;
        this.label = settingsInfo.getClearCache();
    }


    private void bindCacheRow(Context context, CacheClearItemBinding v) {
        v.title.setText(label);
        v.cacheSize.setText(formatCacheSize(context));
    }

    /**
     * Adds the two sizes reported by the request manager and shows the total in KB, switching to
     * MB above 1000 KB. For example, 512000 bytes gives 500 and shows "500 KB". 2097152 bytes
     * gives 2048 KB, which is over 1000, so it becomes 2 and shows "2 MB".
     */
    private static CharSequence formatCacheSize(Context context) {
        final VolleyRequestManager networkManager = NetworkComponent.getNetworkManager(context);
        long totalCacheSize = networkManager.getCacheSize() + networkManager.getTotalCacheSize();

        DecimalFormat decimalFormat;
        String formattedCache;

        if (totalCacheSize > 0) {
            decimalFormat = new DecimalFormat(".##");
            double inKb = totalCacheSize / 1024;
            formattedCache = decimalFormat.format(inKb);
            formattedCache += " KB";
            if (inKb > 1000) {
                double inMb = inKb / 1024;
                formattedCache = decimalFormat.format(inMb);
                formattedCache += " MB";
            }

        } else {
            // A total of zero or below is shown as "0 KB" without formatting.
            formattedCache = "0 KB";
        }
        return formattedCache;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);

        // The cast holds because createHolder always returns a CacheClearViewHolder.
        bindCacheRow(holder.getContext2(), ((CacheClearViewHolder) holder).getCacheBinding());

    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        CacheClearItemBinding b = CacheClearItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new CacheClearViewHolder(b, language);
    }



    private static class CacheClearViewHolder extends ItemHolder {

        protected CacheClearViewHolder(CacheClearItemBinding binding, int language) {
            super(binding);
            getCacheBinding().title.setLanguage(language);
        }

        public CacheClearItemBinding getCacheBinding() {
            return (CacheClearItemBinding) super.getBinding();
        }
    }
}
