package com.ixvevel.np.shared.ui.ads;

import java.util.HashMap;

public interface AdRequest2 {
    /**
     * Width and height of one accepted ad size, turned into AdSize when the request is built.
     */
    public static class AdSizeSpec {
        public final int width;
        public final int height;

        public AdSizeSpec(int width, int height) {
            this.width = width;
            this.height = height;
        }

    }

    int getSlotId();

    /**
     * Produces the source that performs the load; setters called afterwards do not change it.
     */
    AdSourceCallback build();

    void setPosition(int position);

    void addExtras(HashMap<String, String> extras);

    /**
     * Returns the given map or a new one. An existing "Section" value is kept.
     */
    HashMap<String, String> addSectionParam(HashMap<String, String> params);

    void setVideoEnabled(boolean enabled);

    void setRefreshInterval(int interval);

    void setAdUnitId(String adUnitId);

    void setAdSizes(AdSizeSpec[] adSizes);

    void setReferer(String referer);

    boolean isVideoEnabled();

    void setSection(String section);

    void addKeyword(String keyword);
}
