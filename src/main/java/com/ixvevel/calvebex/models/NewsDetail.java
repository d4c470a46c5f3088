/*
 * Extends the generic news detail with story text, synopsis, publisher name and image, a
 * related-news string, and image and video lists of ImageModel.
 */
package com.ixvevel.calvebex.models;

import java.util.ArrayList;

public class NewsDetail extends GenericDetailItem {
    private static final long serialVersionUID = 1L;

    private String Story;

    private String pubImage;



    private String pubName;

    private String syn;
    private String related_news;

    private ArrayList<ImageModel> image;

    private ArrayList<ImageModel> video;

    public ArrayList<ImageModel> getImageList() {
        return image;
    }

    public String getPubImage() {
        return pubImage;
    }

    public String getPubName() {
        return pubName;
    }

    /**
     * Returns the related_news string as stored, not a parsed list.
     */
    public String getRelatedStories() {
        return related_news;
    }

    public String getStory() {
        return Story;
    }


    public String getSyn() {
        return syn;
    }

    /**
     * No setter here assigns video, so it stays null unless it is filled some other way.
     */
    public ArrayList<ImageModel> getVideoList() {
        return video;
    }

    public void setImage(ArrayList<ImageModel> image) {
        this.image = image;
    }

    public void setSyn(String syn) {
        this.syn = syn;
    }

}
