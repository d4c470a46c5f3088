/*
 * Common read view of one parsed page: tracking data, display item, page count and index, and its
 * item list.
 */
package com.ixvevel.np.data.model;

import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.ibeat.IbeatData;

import java.util.List;

public interface PagedResponse {

    IbeatData getIbeatInfo();

    FeedItem getDisplayInfo();

    int getPageCount();

    int getPageIndex();

    List<?> getItems();
}
