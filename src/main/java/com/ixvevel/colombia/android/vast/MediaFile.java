/*
 * Holds one media file's URL, type string, bitrate and width and height as a serializable value.
 * The constructor boxes its int arguments into the Integer fields.
 */
package com.ixvevel.colombia.android.vast;

import java.io.Serializable;

public class MediaFile implements Serializable {

    public String url;
    public String type;
    public Integer bitrate;
    public Integer w;
    public Integer h;

    public MediaFile(String url, String type, int bitrate, int w, int h) {
        this.w = w;
        this.h = h;
        this.bitrate = bitrate;
        this.url = url;
        this.type = type;
    }

}
