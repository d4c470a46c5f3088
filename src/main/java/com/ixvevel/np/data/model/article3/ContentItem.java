/*
 * Abstract base for media items that hold a url, thumbnail, caption and limit filled by setters.
 * toRequest turns the url into an ImageInfo request, and each subclass supplies its own type code.
 */
package com.ixvevel.np.data.model.article3;

import com.ixvevel.np.android.volley.ImageInfo;

public abstract class ContentItem extends BaseItem {
	private String caption;
	private int limit;
	private String thumbnail;
	private String url;

	/**
	 * Redeclaring getType as abstract forces subclasses to return their own code, so the value
	 * stored by BaseItem.setType never reaches getType here.
	 */
	public abstract int getType();

    @Override
    public void prepare() {

    }

    public ImageInfo toRequest() {
        return new ImageInfo(this.url, 0, 0, null);
    }

	public int getLimit() {
		return limit;
	}

    public String getUrl () {
        return url;
    }

	public String getThumbnail() {
		return thumbnail;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setThumbnail (String url) { thumbnail =url;}
}
