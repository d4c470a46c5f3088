// Stand-in for a missing internal of the bundled Colombia ad SDK (its ad server and trackers are not
// in the tree): the ad network is not rebuilt. An adapter that fills a slot, or a feed entity,
// from another ad network.
package ads.adapter;

import ad.request.AdRequestInfo;

import com.ixvevel.colombia.android.service.CmEntity;
import com.ixvevel.colombia.android.service.ItemResponse;

import feed.callback.EntityListener;

public abstract class BaseAdapter {
    public abstract void requestAd(AdRequestInfo requestInfo, ItemResponse itemResponse);

    public abstract void requestFeedAd(CmEntity feedEntity, EntityListener entityListener);
}
