/*
 * Static helpers that map a news item of either NewsItem2 family to a string; each returns null
 * for any argument.
 */
package com.ixvevel.np.data.model.item;

public final class ItemUtils {

	public static String resolveItem(NewsItem2 item) {
		return null;
	}

	public static String buildSeoLocation(com.ixvevel.np.data.model.news.NewsItem2 item) {
		return null;
	}

	public static String toDisplayString(com.ixvevel.np.data.model.news.NewsItem2 item) {
		return null;
	}
}
