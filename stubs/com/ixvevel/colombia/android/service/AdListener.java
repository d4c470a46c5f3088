// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. The callbacks of an ad request.
package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.commons.USER_ACTION;

public abstract class AdListener {
    public void onItemLoaded(ColombiaAdRequest request, ItemResponse response) {}

    public void onItemRequestFailed(ColombiaAdRequest request, ItemResponse response, Exception e) {}

    public boolean onItemClick(Item item) { return false; }

    public void onMediaItemClicked(Item item) {}

    public void onMediaItemClosed(Item item, USER_ACTION action) {}

    public void onMediaItemCompleted(Item item, int action) {}

    public void onMediaItemDisplayed(Item item) {}

    public void onMediaItemError(Item item, Exception e) {}

    public void onMediaItemSkipEnabled(Item item) {}
}
