/*
 * Poll embed item with three strings that are written only together through setAll; prepare does
 * nothing.
 */
package com.ixvevel.np.data.model.article3;

public class PollEmbed extends BaseItem {

	private String first;
	private String second;
	private String third;

	@Override
	public void prepare() {
	}

	public String getFirst() {
		return first;
	}

	public String getThird() {
		return third;
	}

	public String getSecond() {
		return second;
	}

	public void setAll(String first, String second, String third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

}
