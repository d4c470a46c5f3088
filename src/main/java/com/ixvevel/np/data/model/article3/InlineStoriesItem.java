package com.ixvevel.np.data.model.article3;

import com.ixvevel.np.data.model.feed.FeedItem;
import java.util.ArrayList;

/**
 * Inline stories item wrapping a list of feed items; the list is kept by reference and stays null
 * until it is set.
 */
public class InlineStoriesItem extends BaseItem {

	@Override
	public void prepare() {
	}

	private ArrayList<FeedItem> children;

	public InlineStoriesItem() {

	}

	public ArrayList<FeedItem> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<FeedItem> arrayList) {
		this.children = arrayList;
	}

}
