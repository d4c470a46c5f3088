/*
 * Section text item that StoryBlock creates to hold a block's headline.
 */
package com.ixvevel.np.data.model.feed.story;

import com.ixvevel.np.data.model.article3.SectionTextItem;

public class StoryHeaderBlock extends SectionTextItem {
}
