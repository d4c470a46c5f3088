/*
 * Iframe item holding text, an enabled flag and a maximum length read from a pixel string such as
 * "320px".
 */
package com.ixvevel.np.data.model.article3;

import android.text.TextUtils;
import app.article.parser.ContentUtils;

public class IframeItem extends BaseItem {
	
	private String text;
	@Override
	public void prepare() {
	}
	
	private boolean enabled;
	private int maxLength = -1;
	
	public String getText () {
		return text;
	}
	
	/**
	 * The -1 default and any other non-positive length read as 500.
	 */
	public int getMaxLength () {
		if(maxLength<=0) {
			return 500;
		}
		return maxLength;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * Null or empty input returns early and keeps the previous value; otherwise "px" is removed
     * and the rest is parsed with -1 as the fallback, which getMaxLength then reports as 500.
     */
    public void setMaxLengthFromPx(String maxLength) {
        if(TextUtils.isEmpty(maxLength)) {
            return;
        }
        this.maxLength = ContentUtils.parseIntOr(maxLength.replace("px", ""), -1);
    }

    public void setText (String text) {
        this.text = text;
    }
    
}
