/*
 * Table item that splits one delimited string into pages of lines and marks the final page as
 * last.
 */
package com.ixvevel.np.data.model.article3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableItem extends BaseItem {

	@Override
	public void prepare() {
	}

	private List<Page> pages;

	// Pages are separated by "-$|$-", lines within a page by "-|$|-".
	private List<Page> parsePages(String json) {
		List<Page> pages = new ArrayList<>();
		// split takes a regex, so $ and | are escaped; "a-|$|-b-$|$-c" gives two pages, with lines
		// [a, b] and [c], and only the second is marked last.
		String[] pageData = json.split("-\\$\\|\\$-");
		int last = pageData.length - 1;
		for (int i = 0; i <= last; i++) {
			String[] lines = pageData[i].split("-\\|\\$\\|-");
			Page page = new Page();
			page.setLines(new ArrayList<CharSequence>(Arrays.asList(lines)));
			page.setLast(i == last);
			pages.add(page);
		}
		return pages;
	}

	/**
	 * Reports the line count of the first page, or 1 when pages is null or empty.
	 */
	public int getPageCount() {
		if(this.pages != null && this.pages.size()>0) {
			return this.pages.get(0).getLineCount();
		}else {
			return 1;
		}
	}
	public List<Page> getPages() {
		return pages;
	}
	public void setPagesFrom(String json) {
		pages = parsePages(json);
	}
}
