/*
 * Text link item holding three strings set independently; prepare does nothing, so the getters
 * return them as set.
 */
package com.ixvevel.np.data.model.article3;

public class TextLinkItem extends BaseItem {

	public TextLinkItem() {

	}

	private String first;
	private String second;
	private String third;

	@Override
	public void prepare() {
	}

	public String getThird() {
		return third;
	}

	public String getSecond() {
		return second;
	}

	public String getFirst() {
		return first;
	}

	public void setThird(String third) {
		this.third = third;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public void setFirst(String first) {
		this.first = first;
	}

}
