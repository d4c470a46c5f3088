/*
 * Embedded article item holding header, body and footer strings set independently; prepare does
 * nothing, so each string comes back exactly as set.
 */
package com.ixvevel.np.data.model.article3;

public class EmbedArticleItem extends BaseItem {
	private String header;
	private String body;
	private String footer;

	public EmbedArticleItem() {

	}

	@Override
	public void prepare() {
	}
	public String getFooter() {
		return footer;
	}

	public String getHeader() {
		return header;
	}

	public String getBody() {
		return body;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

}
