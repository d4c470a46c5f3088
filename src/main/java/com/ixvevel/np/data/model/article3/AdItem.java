/*
 * Ad item whose key, label and weight are fixed at construction in final fields; prepare does
 * nothing.
 */
package com.ixvevel.np.data.model.article3;

public class AdItem extends BaseItem {

	private final String key;

	private final String label;

	private final int weight;

	public AdItem(String key, String label, int weight) {
		this.key = key;
		this.label = label;
		this.weight = weight;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public void prepare() {

	}
}
