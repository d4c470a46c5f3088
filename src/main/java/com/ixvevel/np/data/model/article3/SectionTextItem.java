/*
 * Section text item that stores HTML with list tags rewritten. It can join further items with line
 * breaks, measure the rendered length against a limit, and render the HTML with a Context.
 */
package com.ixvevel.np.data.model.article3;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import app.html.HtmlTagHandler;
import app.article.parser.ContentUtils;

public class SectionTextItem extends BaseItem {

	@Override
	public void prepare() {
	}

	private String html;

	/**
	 * Adds the other item's HTML after a <br/> tag; a null item or one with empty HTML is skipped.
	 */
	public void append(SectionTextItem item) {
		if (item != null) {
			String newHtml = item.getHtml();
			if (!TextUtils.isEmpty(newHtml)) {
				this.html += "<br/>" +newHtml;
			}
		}
	}

	public CharSequence getDisplayText(Context context) {
		// Empty or null HTML is returned as is without rendering, so the context is not used in
		// that case.
		if (TextUtils.isEmpty(html)) {
			//no context is safe if text is null
			return html;
		} else {
			return ContentUtils.fromHtmlWithContext(context, html);
		}
	}
	
	public String getHtml() {
		return html;
	}

	/**
	 * A non-positive limit falls back to 50; for example "<b>Hi</b>" renders to 2 characters, so
	 * isShort(0) is true, while empty HTML is never short.
	 */
	public boolean isShort(int maxLength) {
		if (maxLength <= 0) {
			maxLength = 50;
		}
		return !TextUtils.isEmpty(html) && Html.fromHtml(html).length() < maxLength;
	}

	public void setHtml(CharSequence htmlUnformated) {
		// Null or empty input becomes an empty string before the list tags are rewritten.
		String htmlText = TextUtils.isEmpty(htmlUnformated) ? "" : htmlUnformated.toString();
		html =HtmlTagHandler.replaceListTags(htmlText);
	}
}
