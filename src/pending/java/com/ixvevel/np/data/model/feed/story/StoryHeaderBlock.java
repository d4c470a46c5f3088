package com.ixvevel.np.data.model.feed.story;

import com.ixvevel.np.data.model.feed.article.item.SectionTextItem;

/**
 * Section text child holding a story block's headline.
 */
public class StoryHeaderBlock extends SectionTextItem {
}
