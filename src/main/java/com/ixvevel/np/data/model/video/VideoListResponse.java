/*
 * Holds one page of video stories, filled either from a JSON feed through readFrom or from a
 * CmResponse built from raw bytes through parseResponse. Both paths build VideoStoryItem objects
 * with the configured ad source, keep only those ContentUtils.isActionRequired accepts with the
 * filter flag, and store them in one list that getItems and getItemList both return. Setters for
 * the ad source, ratio and filter flag must run before parsing to take effect. Paging comes from
 * parsed page info when present, otherwise from counts that parseResponse sets.
 */
package com.ixvevel.np.data.model.video;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.colombia.android.service.CmEntity;
import com.ixvevel.colombia.android.service.CmItem;
import com.ixvevel.colombia.android.service.CmResponse;
import com.ixvevel.ctn.exceptions.CTNNoFillErrorException;
import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.PagedResponse;
import com.ixvevel.np.data.model.ResponseModel;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.item.PageInfo;
import com.ixvevel.np.data.model.ibeat.IbeatData;

import app.article.parser.ContentUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class VideoListResponse implements ResponseModel, PagedResponse, com.ixvevel.np.data.model.IbeatModel {

	/**
	 * pageIndex is only written by setRetryCount. totalCount and fallbackCount are only written by
	 * parseResponse, and serve as paging values when no page info was read.
	 */
	private int						pageIndex, totalCount, fallbackCount;
	private boolean					filterEnabled	= true;
	/**
	 * Handed to each item in readFrom only; items built in parseEntity keep their own default
	 * ratio.
	 */
	private float					ratio			= 0.75f;
	private UrlConfig				adSource;
	private PageInfo				pageInfo;
	private IbeatData				ibeatInfo;
	private final List<VideoStoryItem>	videoItems	= new ArrayList<VideoStoryItem>();

	@Override
	public JsonModel readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {

		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			switch (key) {
				case "pg":
					pageInfo = new PageInfo().readFrom(reader);
					break;
				case "items":
					if (reader.peek() == JsonToken.BEGIN_ARRAY) {
						reader.beginArray();
						// The list is cleared only when "items" holds an array. A feed without
						// that key keeps earlier items, which can then pass the emptiness check
						// below.
						videoItems.clear();
						VideoStoryItem item;
						while (reader.hasNext()) {
							// adSource and ratio are read here, so setAdSource and setRatio must
							// come before readFrom to affect these items.
							item = new VideoStoryItem(adSource).withRatio(ratio).readFrom(reader);
							if (ContentUtils.isActionRequired(item, filterEnabled)) {
								videoItems.add(item);
							}
						}
						reader.endArray();
					} else {
						reader.skipValue();
					}
					break;
				case "ibeat":
					ibeatInfo = new IbeatData().readFrom(reader);
					break;
				default:
					reader.skipValue();
					break;
			}
		}
		reader.endObject();

		// Thrown after the whole object has been consumed, so the reader is already past it even
		// when the page is rejected.
		if (videoItems.isEmpty()) {
			throw new EmptyDataSetException("videoListItems is null or empty");
		}

		return this;
	}

	/**
	 * Uses only the first CmItem of the entity. Returns null when the entity has no items or the
	 * first one is null; otherwise it attaches the entity to the built item.
	 */
	private VideoStoryItem parseEntity(final CmEntity cm) throws IOException, ParseException, JSONException, EmptyDataSetException {
		VideoStoryItem videoItem = null;

		if (cm.getCmItems().size() > 0) {
			final CmItem item = cm.getCmItems().get(0);
			if (item != null) {
				if (item.getDataTags() != null) {
					// The data tags are turned to text and re-read as JSON, using the platform
					// default charset of String.getBytes. Without tags the item stays blank apart
					// from the entity.
					InputStreamReader stream = new InputStreamReader(new ByteArrayInputStream(cm.getCmItems().get(0).getDataTags().toString().getBytes()));
					videoItem = new VideoStoryItem(adSource).readFrom(new JsonReader(stream));
				} else {
					videoItem = new VideoStoryItem(adSource);
				}

				if (videoItem != null) {
					videoItem.setEntity(cm);
				}

			}
		}

		return videoItem;
	}

	@Override
	public int getPageIndex() {
		// Prefers the parsed page info. For example, with no page info, setRetryCount(3) and two
		// items kept by parseResponse, this returns 5 and getPageCount returns 2.
		return pageInfo != null ? pageInfo.getTeamPoints() : fallbackCount;
	}

	@Override
	public int getPageCount() {
		return pageInfo != null ? pageInfo.getPreviousPoints() : totalCount;
	}

	@Override
	public List<VideoStoryItem> getItems() {
		return videoItems;
	}

	public boolean isSingleAd() {
		return false;
	}

	public void setFilterEnabled(boolean filterEnabled) {
		this.filterEnabled = filterEnabled;
	}

	@Override
	public void setTrackingEnabled(boolean adsEnabled) {
	}

	public void setAdSource(UrlConfig adSource) {
		this.adSource = adSource;
	}

	public List<VideoStoryItem> getItemList() {
		return videoItems;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	@Override
	public void setRetryCount(int count) {
		pageIndex = count;
	}

	@Override
	public void parseResponse(byte[] data,final boolean staging) throws IOException, ParseException, JSONException, EmptyDataSetException {
		// Null data returns at once and leaves the current items and counts untouched.
		if (data == null) {
			return;
		}

		final CmResponse cmRes = new CmResponse(data,staging);

		// 102: no ad fill
		if (cmRes.status() == 102) {
			throw new CTNNoFillErrorException();
		}

		// The list is cleared only after the status check. A no-fill response therefore keeps the
		// previous items, while a response without entities leaves the list empty before the
		// IOException.
		videoItems.clear();
		if (cmRes.getCmEntities() == null) {
			throw new IOException();
		}

		int size = cmRes.getCmEntities().size();
		VideoStoryItem item;
		for (int i = 0; i < size; i++) {
			item = parseEntity(cmRes.getCmEntities().get(i));

			if (ContentUtils.isActionRequired(item, filterEnabled)) {
				videoItems.add(item);
			}
		}

		totalCount = videoItems.size();

		// fallbackCount moves only when at least one item was kept, so an empty result leaves the
		// previous value in place.
		if (totalCount > 0) {
			fallbackCount = pageIndex + 2;
		}
	}

	@Override
	public IbeatData getIbeatInfo() {
		return ibeatInfo;
	}

	@Override
	public FeedItem getDisplayInfo() {
		return null;
	}

	/** The screen this list was loaded for, for the analytics of its videos. */
	private String screenPath;

	public String getScreenPath() {
		return screenPath;
	}

	public void setScreenPath(String screenPath) {
		this.screenPath = screenPath;
	}

	/**
	 * Returns the same object as getIbeatInfo.
	 */
	@Override
	public IbeatData getIbeat() {
		return ibeatInfo;
	}
}
