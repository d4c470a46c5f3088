/*
 * Image item with url, alt text and a caption that prepare converts from HTML to styled text.
 */
package com.ixvevel.np.data.model.article3;

import android.text.TextUtils;
import app.article.parser.ContentUtils;

public class ImageItem extends BaseItem {

	private String altText;
	private CharSequence caption;
	private String imageUrl;

	@Override
	public void prepare() {
		caption = ContentUtils.fromHtmlText(caption);
	}


	public ImageItem() {
	}

	public String getAltText() {
		return altText;
	}

	public CharSequence getCaption() {
		return caption;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setAltText(String altText) {
		this.altText = altText;
	}

	public void setCaption(CharSequence caption) {
		this.caption = caption;
	}

	/**
	 * TextUtils.isEmpty covers null too, so a missing or empty caption yields "" and callers
	 * always get a string; a set caption yields its plain characters without styling.
	 */
	public String getCaptionText() {
		if (!TextUtils.isEmpty(caption)) {
			return caption.toString();
		}else {
			return "";
		}
	}
}
