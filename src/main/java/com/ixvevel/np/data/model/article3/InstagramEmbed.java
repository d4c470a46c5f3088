/*
 * Instagram embed item holding a single content string; prepare does nothing.
 */
package com.ixvevel.np.data.model.article3;

public class InstagramEmbed extends BaseItem {
	
	@Override
	public void prepare() {
	}
	private String content;
	
	public String getContent () {
		return content;
	}
	
	public void setContent (String content) {
		this.content = content;
	}
}
