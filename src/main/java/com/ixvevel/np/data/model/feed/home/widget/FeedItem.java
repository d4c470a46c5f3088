/*
 * Adds no members: the constructor passes the UrlConfig unchanged to the parent feed FeedItem of
 * the same name.
 */
package com.ixvevel.np.data.model.feed.home.widget;

import com.ixvevel.np.data.model.config.UrlConfig;

/**
 * A feed item that a home widget holds (not a story of a list): a list tap on it opens no detail
 * page.
 */
public class FeedItem extends com.ixvevel.np.data.model.feed.FeedItem {

    public FeedItem(UrlConfig dataSource) {
        super(dataSource);
    }
}
