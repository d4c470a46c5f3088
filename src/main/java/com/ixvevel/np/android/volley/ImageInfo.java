/*
 * The fields are final and set once by the constructor, but the variants list is kept by reference
 * and may be null; Java serialization needs that list to be serializable too.
 */
package com.ixvevel.np.android.volley;

import java.io.Serializable;
import java.util.List;

/**
 * An image to load: its URL, the size it was made for (0 when unknown) and, optionally, the same
 * image in other sizes to choose from.
 */
public class ImageInfo implements Serializable {

    public final String url;
    public final int width;
    public final int height;
    public final List<ImageInfo> variants;

    public ImageInfo(String url, int width, int height, List<ImageInfo> variants) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.variants = variants;
    }
}
