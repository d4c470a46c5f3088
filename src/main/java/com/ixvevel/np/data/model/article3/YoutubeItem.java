/*
 * YouTube content item with the fixed type code 1004 and a link string kept apart from the
 * inherited url.
 */
package com.ixvevel.np.data.model.article3;

public class YoutubeItem extends ContentItem {
	private String link;
	
	public YoutubeItem() {
	}

	@Override
	public int getType() {
		return 1004;
	}
	
	public String getLink () {
		return link;
	}
	
	public void setLink (String str) {
		this.link = str;
	}
	@Override
	public void prepare() {}
	
}
