/*
 * Image item that StoryBlock creates to hold a block's image URL.
 */
package com.ixvevel.np.data.model.feed.story;

import com.ixvevel.np.data.model.article3.ImageItem;

public class StoryTitleBlock extends ImageItem {
}
