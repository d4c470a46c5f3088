/*
 * Header item holding an array of texts that starts empty; prepare converts each element from HTML
 * to styled text, so the getter returns markup before prepare and styled text after.
 */
package com.ixvevel.np.data.model.article3;

import app.article.parser.ContentUtils;
import java.util.List;

public class HeaderItem extends BaseItem {

	private CharSequence[] texts = new String[0];

	public HeaderItem() {

	}

	public CharSequence[] getTexts() {
		return texts;
	}

	@Override
	public void prepare() {
		// An empty array skips the copy, so prepare leaves an item with no texts unchanged.
		if(texts.length>0) {
			CharSequence[] newtext = new CharSequence[texts.length];
			for (int i = 0; i < texts.length; i++) {
				newtext[i] = ContentUtils.fromHtmlText(texts[i]);
			}
			texts = newtext;
		}
	}

	/**
	 * The list is copied into an array, so later changes to the list do not reach this item.
	 */
	public void setTexts(List<String> texts) {
		this.texts = texts.toArray(new CharSequence[0]);
	}

	public void setTexts(CharSequence[] texts) {
		this.texts = texts;
	}

}
