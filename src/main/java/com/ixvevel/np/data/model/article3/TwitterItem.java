/*
 * Twitter item holding a single name string; prepare does nothing.
 */
package com.ixvevel.np.data.model.article3;

public class TwitterItem extends BaseItem {

	private String name;
	@Override
	public void prepare() {
	}
	
	public String getName () {
		return name;
	}
	
	public void setName (String name) {
		this.name = name;
	}
}
