// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. Records impressions of shown items.
package ad.request;

import android.view.View;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.colombia.android.service.NativeItem;

public final class ItemClickTracker {
    private static final ItemClickTracker INSTANCE = new ItemClickTracker();

    private ItemClickTracker() {}

    public static ItemClickTracker getInstance() { return INSTANCE; }

    public void trackImpression(Item item) { recordImpression(item); }

    public void recordImpression(Item item) {
        if (item instanceof NativeItem) ((NativeItem) item).recordImpression();
    }

    public boolean shouldDeferImpression(ItemResponse response, Item item, View view) { return false; }

    public void trackAdShown(ItemResponse response, Item item) {}
}
