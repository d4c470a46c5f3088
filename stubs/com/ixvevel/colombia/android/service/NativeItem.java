// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. An item that the ad server described, or a
// third-party ad wrapped as an item.
package com.ixvevel.colombia.android.service;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class NativeItem implements Item {
    private static int nextUid;

    protected final String uid;
    protected ColombiaAdManager.ITEM_TYPE itemType;
    protected ColombiaAdManager.BANNER_TYPE bannerType;
    protected ColombiaAdManager.VIEW_TYPE viewType;
    protected ColombiaAdManager.PARALLAX_TYPE parallaxType;
    protected String title, description, brand, brandText, ctaText, imageUrl, adUrl, price, gam, script;
    protected Double starRating;
    protected Integer reviewsCount;
    protected int adWidth, adHeight;
    protected Bitmap image;
    protected boolean impressed, dEventTriggered;
    protected ItemResponse itemResponse;
    protected VASTHelper vastHelper;
    protected Long duration = 0L;
    protected int dataType, surveySum;
    protected String surveyPixel;
    protected final ArrayList<SurveyObject> surveyObjects = new ArrayList<>();

    protected NativeItem(ColombiaAdManager.ITEM_TYPE type) {
        this.uid = String.valueOf(++nextUid);
        this.itemType = type;
    }

    /** An item as the ad server answers it: an object of plain fields. */
    public static NativeItem fromJson(JSONObject o) {
        ColombiaAdManager.ITEM_TYPE type;
        try {
            type = ColombiaAdManager.ITEM_TYPE.valueOf(o.optString("type", "GENERAL").toUpperCase());
        } catch (IllegalArgumentException e) {
            type = ColombiaAdManager.ITEM_TYPE.GENERAL;
        }
        NativeItem i = new NativeItem(type);
        i.title = o.optString("title", null);
        i.description = o.optString("description", null);
        i.brand = o.optString("brand", null);
        i.brandText = o.optString("brandText", i.brand);
        i.ctaText = o.optString("cta", null);
        i.imageUrl = o.optString("image", null);
        i.adUrl = o.optString("url", null);
        i.price = o.optString("price", null);
        i.script = o.optString("script", null);
        i.adWidth = o.optInt("width");
        i.adHeight = o.optInt("height");
        i.duration = o.optLong("duration");
        if (o.has("video")) i.vastHelper = new VASTHelper(i, o.optString("video"));
        i.dataType = o.optInt("dataType");
        i.surveyPixel = o.optString("surveyPixel", "");
        JSONArray answers = o.optJSONArray("answers");
        for (int k = 0; answers != null && k < answers.length(); k++) {
            SurveyObject answer = new SurveyObject(answers.optJSONObject(k));
            i.surveyObjects.add(answer);
            i.surveySum += answer.getCount();
        }
        if (type == ColombiaAdManager.ITEM_TYPE.BANNER) {
            i.bannerType = i.script != null ? ColombiaAdManager.BANNER_TYPE.HTML : ColombiaAdManager.BANNER_TYPE.STATIC_IMAGE;
        }
        if (type == ColombiaAdManager.ITEM_TYPE.PARALLAX) {
            i.parallaxType = i.script != null ? ColombiaAdManager.PARALLAX_TYPE.HTML : ColombiaAdManager.PARALLAX_TYPE.STATIC_IMAGE;
        }
        return i;
    }

    public String getUID() { return uid; }

    public ColombiaAdManager.ITEM_TYPE getItemType() { return itemType; }

    public ColombiaAdManager.BANNER_TYPE getBannerType() { return bannerType; }

    public ColombiaAdManager.VIEW_TYPE getViewType() { return viewType; }

    public ColombiaAdManager.PARALLAX_TYPE getParallaxType() { return parallaxType; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getBrand() { return brand; }

    public String getBrandText() { return brandText; }

    public String getCtaText() { return ctaText; }

    public String getImageUrl() { return imageUrl; }

    public Bitmap getImage() { return image; }

    public void setImage(Bitmap bitmap) { image = bitmap; }

    public String getAdUrl() { return adUrl; }

    public String getPrice() { return price; }

    public Double getStarRating() { return starRating; }

    public Integer getReviewsCount() { return reviewsCount; }

    public int getAdWidth() { return adWidth; }

    public int getAdHeight() { return adHeight; }

    public String getGam() { return gam; }

    public String getScript() { return script; }

    public VASTHelper getVastHelper() { return vastHelper; }

    public Long getDuration() { return duration; }

    /** A survey's kind: 1 one answer, 2 several answers, other values a web survey. */
    public int getDataType() { return dataType; }

    public ArrayList<SurveyObject> getSurveyObjects() { return surveyObjects; }

    public int getSurveySum() { return surveySum; }

    public void incrementSurveySum(int votes) { surveySum += votes; }

    public String getSurveyPixel() { return surveyPixel; }

    public String getSnippet() { return script; }

    public boolean isImpressed() { return impressed; }

    public boolean isOffline() { return false; }

    public boolean isDEventTriggered() { return dEventTriggered; }

    public Object thirdPartyAd() { return null; }

    public void show() {}

    public void recordImpression() { impressed = true; }

    public void triggerDEvent() { dEventTriggered = true; }

    public ItemResponse getItemResponse() { return itemResponse; }

    public void setItemResponse(ItemResponse r) { itemResponse = r; }

    public ColombiaAdManager getAdManager() { return itemResponse != null ? itemResponse.getAdManager() : null; }

    public String toJSONObjectString() {
        JSONObject o = new JSONObject();
        try {
            o.put("type", itemType.name()).put("title", title).put("description", description)
                    .put("brand", brand).put("cta", ctaText).put("image", imageUrl).put("url", adUrl);
        } catch (org.json.JSONException ignored) {
        }
        return o.toString();
    }
}
