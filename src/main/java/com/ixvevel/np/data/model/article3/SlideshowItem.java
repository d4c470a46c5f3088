/*
 * Slideshow item holding a single content string; prepare does nothing.
 */
package com.ixvevel.np.data.model.article3;

public class SlideshowItem extends BaseItem {
	
	private String content;
	
	public String getContent () {
		return content;
	}
	
	public void setContent (String content) {
		this.content = content;
	}
	
	@Override
	public void prepare() {
	}
}
