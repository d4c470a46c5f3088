/*
 * Empty story item type whose finishTitle has nothing to convert.
 */
package com.ixvevel.np.data.model.feed.story;

import com.ixvevel.np.data.model.article3.BaseItem;

public class StoryPlaceholderBlock extends BaseItem {

    @Override
    public void finishTitle() {

    }
}
