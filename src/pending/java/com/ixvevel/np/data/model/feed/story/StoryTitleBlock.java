package com.ixvevel.np.data.model.feed.story;

import com.ixvevel.np.data.model.feed.article.item.ImageItem;

/**
 * Image child that leads a story block, carrying its image URL.
 */
public class StoryTitleBlock extends ImageItem {
}
