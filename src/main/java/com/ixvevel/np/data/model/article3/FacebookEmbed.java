/*
 * Facebook embed item holding a name and an integer count, both plain setter-filled fields;
 * prepare does nothing.
 */
package com.ixvevel.np.data.model.article3;

public class FacebookEmbed extends BaseItem {

	private String name;
	private int count;
	
	@Override
	public void prepare() {
	}
	
	public String getName () {
		return name;
	}
	public int getCount () {
		return count;
	}
	public void setName (String name) {
		this.name = name;
	}
	public void setCount (int count) {
		this.count = count;
	}
	
}
