package com.ixvevel.np.data.model.article3;

/**
 * Every item starts at UNSET_VALUE. prepare is the per-item conversion step, and most subclasses
 * leave it empty.
 */
public abstract class BaseItem {

	public void prepare() {
	}

	/**
	 * Runs once an item has been read; for the items of this package it is prepare.
	 */
	public void finishTitle() {
		prepare();
	}

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	private int value;
	
	public BaseItem() {
		this.value = UNSET_VALUE;
	}
	
	/**
	 * It is negative, so it can never equal a value that setValue accepts.
	 */
	public static int UNSET_VALUE = -1000;
	
	public int getValue() {
		return value;
	}
	
	// Only the first non-negative value is accepted; later calls are ignored.
	public void setValue(int value) {
		if(value >= 0 && this.value == UNSET_VALUE) {
			this.value = value;
		}
	}
	
}
