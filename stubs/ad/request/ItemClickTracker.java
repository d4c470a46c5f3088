// Stand-in for a missing internal of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. It records the impressions,
// D events and clicks of shown items on the items themselves; a click goes to the slot's
// listener first, then opens the item's landing page. Nothing is forwarded to another tracker.
package ad.request;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixvevel.colombia.android.internal.ContextHolder;
import com.ixvevel.colombia.android.service.AdListener;
import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.colombia.android.service.NativeItem;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class ItemClickTracker {
    private static final ItemClickTracker INSTANCE = new ItemClickTracker();
    private final Set<Item> registered = Collections.newSetFromMap(new WeakHashMap<>());

    private ItemClickTracker() {}

    public static ItemClickTracker getInstance() { return INSTANCE; }

    public void trackImpression(Item item) { recordImpression(item); }

    public void recordImpression(Item item) {
        if (item instanceof NativeItem) ((NativeItem) item).recordImpression();
    }

    public void recordAdxImpression(Item item) { recordImpression(item); }

    public void recordDEvent(Item item) {
        if (item instanceof NativeItem) ((NativeItem) item).triggerDEvent();
    }

    public void triggerDEvent(NativeItem item) { recordDEvent(item); }

    /** False the first time an item is registered, true after. */
    public synchronized boolean registerItem(ItemResponse response, NativeItem item) {
        return !registered.add(item);
    }

    public boolean registerView(ItemResponse response, NativeItem item, View view) {
        return registerItem(response, item);
    }

    public boolean forwardImpression(ItemResponse response, Item item, View view) { return false; }

    public boolean forwardDEvent(ItemResponse response, Item item) { return false; }

    public boolean shouldDeferImpression(ItemResponse response, Item item, View view) { return false; }

    public void trackAdShown(ItemResponse response, Item item) {}

    public void recordClick(Item item, boolean fromMedia) { handleClick(item, fromMedia); }

    public void handleClick(Item item, boolean fromMedia) {
        if (item == null) return;
        ItemResponse r = item instanceof NativeItem ? ((NativeItem) item).getItemResponse() : null;
        AdListener l = r != null ? r.getAdListener() : null;
        if (l != null && l.onItemClick(item)) return;
        if (item.getAdUrl() != null && ContextHolder.getContext() != null) {
            ContextHolder.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getAdUrl()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
