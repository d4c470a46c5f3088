/*
 * Quote item whose heading and subtitle are set as strings and converted from HTML to styled text
 * by prepare, so the getters return markup before prepare and styled text after.
 */
package com.ixvevel.np.data.model.article3;

import app.article.parser.ContentUtils;

public class QuoteItem extends BaseItem {

	private CharSequence subtitle ;

	private CharSequence heading;


	@Override
	public void prepare() {
		subtitle = ContentUtils.fromHtmlText(subtitle);
		heading = ContentUtils.fromHtmlText(heading);
	}
	public QuoteItem() {

	}

	public CharSequence getSubtitle () {
		return subtitle;
	}

	public CharSequence getHeading () {
		return heading;
	}

	public void setSubtitle (String subtitle) {
		this.subtitle=subtitle;
	}

	public void setHeading (String heading) {
		this.heading=heading;
	}

}
