/*
 * One page of a table: a list of lines plus a flag that marks the final page, filled by TableItem
 * through package-private setters.
 */
package com.ixvevel.np.data.model.article3;

import app.article.parser.ContentUtils;
import java.util.ArrayList;

public class Page extends BaseItem {

	Page() {}

	/**
	 * prepare builds a new list of HTML-converted lines and swaps it in, so the list a caller
	 * passed to setLines is left untouched.
	 */
	@Override
	public void prepare() {
		ArrayList<CharSequence>  tmp = new ArrayList<CharSequence> ();
		for(CharSequence l:lines) {
			tmp.add(ContentUtils.fromHtmlText(l));
		}
		this.lines = tmp;
	}

	private boolean last;

	private ArrayList<CharSequence> lines = new ArrayList<CharSequence>();

	/**
	 * A null list counts as one line.
	 */
	int getLineCount() {
		return lines!=null? lines.size() : 1 ;
	}

	public ArrayList<CharSequence> getLines() {
		return lines;
	}

	public boolean isLast() {
		return last;
	}

	void setLast(boolean last) {
		this.last = last;
	}

	void setLines(ArrayList<CharSequence> lines) {
		this.lines = lines;
	}
}
