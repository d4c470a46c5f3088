/*
 * Video content item whose type code comes from kind rather than a fixed value, with author,
 * source, summary and a second caption added to ContentItem's url fields.
 */
package com.ixvevel.np.data.model.article3;

import com.ixvevel.np.android.volley.ImageInfo;

public class VideoItem extends ContentItem {
	@Override
	public void prepare() {
	}


	private String author;
	private int kind;
	private String source;
	private String caption2;
	private String summary;


	/**
	 * Returns whatever setKind stored, which is 0 until it is called.
	 */
	@Override
	public int getType() {
		return this.kind;
	}

	public VideoItem() {
	}

	/**
	 * Builds the same request as ContentItem: the inherited url with zero for both numbers and
	 * null for the last argument.
	 */
	@Override
	public ImageInfo toRequest() {
		return new ImageInfo(this.getUrl(), 0, 0, null);
	}

	public String getSource() {
		return source;
	}

	public String getSummary() {
		return summary;
	}

    public String getAuthor() {
		return author;
	}

	public void setCaption2(String caption2) {
		this.caption2 = caption2;
	}

	public void setAuthor(String headline) {
		this.author = headline;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}
