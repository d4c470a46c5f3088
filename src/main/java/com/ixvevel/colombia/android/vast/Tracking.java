/*
 * Turns a tracking event name into its index in a fixed table and stores that index with the URL
 * and a VastTrackingEvent built once in the constructor. resetVtEvent clears that event's tracked
 * flag.
 */
package com.ixvevel.colombia.android.vast;

import com.ixvevel.colombia.android.internal.Log;

import java.io.Serializable;

public class Tracking implements Serializable {

	private static final String TAG = "Tracking";
	private final String[] EVENT_MAPPING = {
			"finalReturn",
			"creativeView",
			"start",
			"firstQuartile",
			"midpoint",
			"thirdQuartile",
			"complete",
			"progress",
			"skip",
			"mute",
			"unmute",
			"pause",
			"resume",
			"fullscreen" };

	private int event;
	private String url;
	private VastTrackingEvent vtEvent;

	public Tracking(String event, String url) {
		this.event = findEvent(event);
		this.url = url;
		// Indices 1 to 7 run from creativeView to progress and get a false second flag. Everything
		// else gets true, including finalReturn (0), skip and later names, and -1. For example,
		// "midpoint" gives 4 and false, and "skip" gives 8 and true.
		if (this.event >= 1 && this.event <= 7) {
			vtEvent = new VastTrackingEvent(url, false, false);
		} else {
			vtEvent = new VastTrackingEvent(url, true, false);
		}
		Log.internal(TAG, "VAST tracking url [" + event + ", " + this.event + "]: " + url);
	}

    /**
     * A linear scan calls equals on each table entry, so a null or unmatched name returns -1
     * instead of throwing. Matching is case-sensitive.
     */
    private int findEvent(String event) {
    	for (int i = 0; i < EVENT_MAPPING.length; i++)
    		if (EVENT_MAPPING[i].equals(event))
    			return i;
    	return -1;
	}

	public int getEvent() {
		return event;
	}

	public String getUrl() {
		return url;
	}

	public VastTrackingEvent getVtEvent() {
		return vtEvent;
	}

	public void resetVtEvent(){
		vtEvent.setIsTracked(false);
	}

}
