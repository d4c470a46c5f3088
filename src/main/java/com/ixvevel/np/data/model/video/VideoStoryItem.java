/*
 * Models one video story, filled from a JSON object by readFrom or field by field through setters;
 * it may also carry the CmEntity and CmItem it came from. readFrom stores most keys directly and
 * keeps the image id, image size and headlines in locals. After the object ends, it derives the
 * category key, title, image request, story id and share key from those locals and from the
 * UrlConfig and ratio given beforehand. Through the NewsItem2 defaults, its request doubles as the
 * image object and its null layout as the feature info. Equality rests on the uid alone.
 */
package com.ixvevel.np.data.model.video;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.colombia.android.service.CmEntity;
import com.ixvevel.colombia.android.service.CmItem;
import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.ItemTypeMapper;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.item.NewsItem2;
import com.ixvevel.np.data.model.ibeat.IbeatData;

import app.article.parser.ContentUtils;
import app.article.parser.ImageUrlBuilder;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

public class VideoStoryItem implements NewsItem2, JsonModel {
	private String				uid;
	private CharSequence		title, englishHeadline;
	private String				storyName, domain, storyId, dateLine;
	private String				deepUrl, deepLink, shareKey, publishUrl, webUrl, videoList, youtubeId, eventId, subtitle, kicker, sourceLabel, caption, agency, message;
	private ImageInfo			request;
	private CmItem				cmItem;
	/**
	 * Marked transient, so Java serialization of the item leaves the entity out and a deserialized
	 * copy holds null.
	 */
	private transient CmEntity	cmEntity;

	private UrlConfig			urlConfig;
	/**
	 * Stays true unless "isAdsToBeShown" carries a string other than "true" in any case, or
	 * setAdsEnabled writes false.
	 */
	private boolean				live		= true;
	private boolean				breaking;
	private String				categoryKey;
	/**
	 * Kept until a "tn" value is mapped through ItemTypeMapper or setType overrides it.
	 */
	private int					type		= 4;

	/**
	 * Used only when the image request is built at the end of readFrom, so withRatio must be
	 * called before readFrom.
	 */
	private float				ratio		= 0.75f;
	private IbeatData			ibeatInfo;

	public VideoStoryItem() {
		this(null);
	}

	/**
	 * The config is held only until readFrom finishes. With the no-argument constructor it is null
	 * throughout.
	 */
	public VideoStoryItem(UrlConfig config) {
		urlConfig = config;
	}

	@Override
	public void sanitizeTitle() {
		this.title = ContentUtils.toHtmlString(this.title);
	}

	@Override
	public void finishTitle() {
		this.title = ContentUtils.fromHtmlText(this.title);
	}

	@Override
	public ImageInfo getRequest() {
		return request;
	}

	/**
	 * The slug is the web url read from "wu".
	 */
	@Override
	public String getSlug() {
		return webUrl;
	}

	@Override
	public String getCategoryKey() {
		return categoryKey;
	}

	@Override
	public String getSourceLabel() {
		return sourceLabel;
	}

	public void setItem(CmItem item) {
		this.cmItem = item;
	}

	public void setEntity(CmEntity cmEntity) {
		this.cmEntity = cmEntity;
	}

	public CmEntity getCmEntity() {
		return cmEntity;
	}

	public CmItem getCmItem() {
		return cmItem;
	}

	public VideoStoryItem withRatio(float ratio) {
		this.ratio = ratio;
		return this;
	}

	/**
	 * Writes the same flag that isLive returns and that "isAdsToBeShown" sets.
	 */
	public void setAdsEnabled(boolean adsEnabled) {
		this.live = adsEnabled;
	}


	public void setRequest(ImageInfo request) {
		this.request = request;
	}

	@Override
	public VideoStoryItem readFrom(JsonReader reader) throws IOException, ParseException, JSONException {
		reader.beginObject();
		String key = null;

		String imageId = null;
		String imageSize = null;
		String shortHeadline = null;
		String headline = null;

		while (reader.hasNext()) {
			key = reader.nextName();
			// A JSON null skips the key and leaves its field as it was, so a null "isAdsToBeShown"
			// keeps live true.
			if (reader.peek() == JsonToken.NULL) {
				reader.skipValue();
				continue;
			}
			switch (key) {
				case "imageid":
					imageId = reader.nextString();
					break;
				case "imgsize":
					imageSize = reader.nextString();
					break;
				case "hlEng":
					englishHeadline = reader.nextString();
					break;
				case "m":
					message = reader.nextString();
					break;
				case "hl":
					headline = reader.nextString();
					break;
				case "adsec":
					kicker = reader.nextString();
					break;
				case "yt":
					youtubeId = reader.nextString();
					break;
				case "wu":
					webUrl = reader.nextString();
					break;
				case "pu":
					publishUrl = reader.nextString();
					break;
				case "dm":
					domain = reader.nextString();
					break;
				case "seolocation":
					subtitle = reader.nextString();
					break;
				case "dl":
					dateLine = reader.nextString();
					break;
				case "override":
					// Only the string "true", in any letter case, sets breaking; "1" or "yes"
					// clear it.
					breaking = "true".equalsIgnoreCase(reader.nextString());
					break;
				case "ibeat":
					ibeatInfo = new IbeatData().readFrom(reader);
					break;
				case "du":
					deepUrl = reader.nextString();
					break;
				case "deeplink":
					deepLink = reader.nextString();
					break;
				case "caption":
					caption = reader.nextString();
					break;
				case "id":
					uid = reader.nextString();
					break;
				case "adcode":
					sourceLabel = reader.nextString();
					break;
				case "eid":
					eventId = reader.nextString();
					break;
				case "tn":
					type = ItemTypeMapper.toViewType(reader.nextString());
					break;
				case "Story":
					storyName = reader.nextString();
					break;
				case "videolist":
					videoList = reader.nextString();
					break;
				case "ag":
					agency = reader.nextString();
					break;
				case "isAdsToBeShown":
					live = "true".equalsIgnoreCase(reader.nextString());
					break;
				case "shl":
					shortHeadline = reader.nextString();
					break;
				default:
					reader.skipValue();
					break;
			}
		}

		reader.endObject();
		// derived values; the url config is only needed while parsing
		categoryKey = ImageUrlBuilder.appendImageSize(imageId, imageSize);
		// The short headline ("shl") is offered before the headline ("hl"); a missing key leaves
		// its argument null.
		title = ContentUtils.firstNonEmpty(shortHeadline, headline);
		// Depends on the ratio and config present at this point, and on the category key derived
		// just above.
		request = ImageUrlBuilder.buildPhotoImage(urlConfig, categoryKey, ratio);
		// The story id depends on "id" and "dm", so setUid or setDomain called later does not
		// change it; only setPageId replaces it.
		storyId = ContentUtils.buildCategoryUrl(urlConfig, uid, domain);
		// The share key comes from the deep url ("du"), not from the deep link ("deeplink").
		shareKey = ContentUtils.stripAppsFlyerParams(deepUrl);
		// With the config dropped, a second readFrom on the same object builds its request and
		// story id from a null config.
		urlConfig = null;
		return this;
	}

	/**
	 * True when any of the event id, publish url or YouTube id is non-empty; an item with only
	 * "eid" set counts.
	 */
	public boolean hasMedia() {
		return !(TextUtils.isEmpty(eventId) && TextUtils.isEmpty(publishUrl) && TextUtils.isEmpty(youtubeId));
	}

	@Override
	public boolean isBreaking() {
		return breaking;
	}

	public boolean hasYouTubeId() {
		return !TextUtils.isEmpty(youtubeId);
	}

	@Override
	public int getType() {
		return type;
	}

	/**
	 * Returns an empty string whenever a YouTube id is set, so the publish url is reported only
	 * for items without one.
	 */
	public String getPublishUrl() {
		return hasYouTubeId() ? "" : publishUrl;
	}

	/**
	 * An empty message is reported as null, so callers need only one check.
	 */
	public String getMessage() {
		return TextUtils.isEmpty(message) ? null : message;
	}

	public String getStoryName() {
		return storyName;
	}

	public CharSequence getEnglishHeadline() {
		return englishHeadline;
	}

	public String getEventId() {
		return eventId;
	}

	public void setType(int swipeItemType) {
		this.type = swipeItemType;
	}

	@Override
	public String getDeepLink() {
		return deepLink;
	}

	/**
	 * Picks one fixed layout id for items with a YouTube id and another for all other items.
	 */
	public int getLayoutId() {
		return hasYouTubeId() ? 1004 : 1001;
	}

	public String getYouTubeId() {
		return youtubeId;
	}

	public void setYoutubeId(String youtubeId) {
		this.youtubeId = youtubeId;
	}

	public String getDeepUrl() {
		return deepUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getVideoList() {
		return videoList;
	}

	@Override
	public String getStoryId() {
		return storyId;
	}

	@Override
	public String getSummaryText() {
		return null;
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	@Override
	public String getDateLine() {
		return dateLine;
	}

	@Override
	public String getUID() {
		return uid;
	}

	@Override
	public boolean equals(Object o) {
		// Two items are equal only when both carry the same non-empty uid. An item with an empty
		// uid equals no object, itself included, so lists and sets cannot find it by equality.
		return !TextUtils.isEmpty(uid) && o instanceof VideoStoryItem && uid.equals(((VideoStoryItem) o).getUID());
	}

	@Override
	public int hashCode() {
		// Null and empty uids both hash to 0, which keeps the hash consistent with equals.
		return uid == null ? 0 : uid.hashCode();
	}

	public String getAgency() {
		return agency;
	}

	public String getDomain() {
		return domain;
	}

	@Override
	public FeatureInfo getLayout() {
		// Always null, so getFeatureInfo, which defers to this, is null for these items too.
		return null;
	}

	@Override
	public boolean isSponsored() {
		return false;
	}

	public void setUid(String apId) {
		uid = apId;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public String getKicker() {
		return kicker;
	}

	@Override
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Overwrites the story id that readFrom derived.
	 */
	public void setPageId(String pageId) {
		this.storyId = pageId;
	}

	/**
	 * Writes the YouTube id, so it also changes hasYouTubeId, hasMedia, getLayoutId and
	 * getPublishUrl.
	 */
	public void setVideoUrl(String videoUrl) {
		this.youtubeId = videoUrl;
	}

	/**
	 * Null or empty input is ignored and keeps the current story name.
	 */
	public void setStoryName(CharSequence s) {
		if (!TextUtils.isEmpty(s)) {
			storyName = s.toString();
		}
	}

	public void setCategoryKey(String catId) {
		categoryKey = catId;
	}

	@Override
	public boolean isLive() {
		return live;
	}

	public IbeatData getIbeatInfo() {
		return ibeatInfo;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setPublishUrl(String publishUrl) {
		this.publishUrl = publishUrl;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getShareKey() {
		return shareKey;
	}

	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}

	/**
	 * Writes the same field that readFrom derives from "du", replacing that value.
	 */
	public void setShareUrl(String shareUrl) {
		this.shareKey = shareUrl;
	}

	private CharSequence synopsis;

	/** The synopsis of the feed row a story is copied from; the video JSON carries none. */
	public void setSynopsis(CharSequence synopsis) {
		this.synopsis = synopsis;
	}

	@Override
	public CharSequence getSynopsis() {
		return synopsis;
	}
}
