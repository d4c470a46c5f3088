/*
 * Ad slot item holding a fixed rank and a boxed Boolean flag that can be null; prepare does
 * nothing.
 */
package com.ixvevel.np.data.model.article3;

public class AdSlotItem extends BaseItem {

	private final int rank;

	private final Boolean flag;

	public AdSlotItem(int rank,Boolean flag) {
		this.rank = rank;
		this.flag = flag;
	}

	public int getRank() {
		return rank;
	}
	
	public Boolean getFlag() {
		return flag;
	}

	@Override
	public void prepare() {
	}
}
