/*
 * Holds the caption, id, domain and numeric media type shared by photo and video entries, and maps
 * a type word to its flag value.
 */
package com.ixvevel.np.data.model.article2;

public class BaseItem {

	protected String caption;
	protected String uid;
	protected String domain;
	protected int type;

	public BaseItem() {
	}

	public String getCaption() {
		return caption;
	}

	public String getUid() {
		return uid;
	}

	public String getDomain() {
		return domain;
	}

	public int getType() {
		return type;
	}

	public static class ContentType {
		public static int PHOTO = 0x01;
		public static int VIDEO = 0x02;

		public static int parseType(String s) {
			if ("photo".equals(s)) {
				return PHOTO;
			} else if ("video".equals(s)) {
				return VIDEO;
			}

			// Any other word, including null or a different case such as "Photo", yields 0, which
			// matches neither flag.
			return 0;
		}

	}


}
