/*
 * Social embed item holding two independently set strings; prepare does nothing, so values come
 * back as set.
 */
package com.ixvevel.np.data.model.article3;

public class SocialEmbedItem extends BaseItem {

	private String first;
	private String second;
	
	public String getFirst () {
		return first;
	}
	public String getSecond () {
		return second;
	}
	
	public void setFirst (String first) {
		this.first = first;
	}
	public void setSecond (String second) {
		this.second = second;
	}
	
	@Override
	public void prepare() {
	}
}
