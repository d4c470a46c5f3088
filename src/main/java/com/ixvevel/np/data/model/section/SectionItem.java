/*
 * Holds one app section's settings and reads them from a JSON stream in readFrom, which accepts
 * several key spellings and writes the recognised values under a single set of keys into a cached
 * JSON string. parseJson restores the fields from such a cached string, and toString returns the
 * cache or rebuilds it from the fields when it is empty. The json field is the shared state: only
 * readFrom, parseJson, refreshUrls and toString write it, and the setters leave it alone, so after
 * a setter the cache keeps the old text until something clears it. copy builds a new item from the
 * fields through the setters, and its cache starts empty.
 */
package com.ixvevel.np.data.model.section;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import app.article.parser.ContentUtils;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.nplogger.AppLogger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionItem implements JsonModel {

    private boolean enabledFlag;
    private boolean widget;
    /**
     * Numeric section type taken from AdTypeMapper in readFrom or from the cached "tn" key in
     * parseJson; it is 0 until one of them or setType runs.
     */
    private int type2 = 0;
    private String typeName;
    private String deepLink;
    private boolean isUserSelected;
    private String name;
    private String sectionNameEnglish;
    private String sectionUrl;
    private String defaultUrl;
    private String defaultUrlAndroid;
    private String uid;
    /**
     * Cached JSON text of this item, using the same keys that parseJson reads; when null or empty,
     * toString rebuilds it from the fields.
     */
    private String json;
    private boolean isNavigationEnabled;
    private int viewCount;
    /**
     * Starts at 3, the one value isPinned accepts; readFrom replaces it with the result of
     * AdPosition.getPositionIndex, and parseJson uses 0 when the cache has no "pin" key.
     */
    private int pinPosition = 3;
    private String iconUrl;
    private String initialChipTitle;
    private boolean sectionChipDisplayed;
    private boolean hideBottomAd;
    private boolean hideToolbar;
    private String defaultIconUrl;
    private String darkIconUrl;
    private String selectIconUrl;
    private String sectionColor;
    private String msid;
    private String homeUrl;
    private boolean disabledShowPage;
    private String dlUrl;
    private String bg;
    private boolean hideLeftMenu;
    private String subSecTitle1, subSecTitle2, subSecTitle3, adCategory, adSlotName;
    private boolean loadSubSection;
    /**
     * Stays -1 until readFrom, parseJson or the setter assigns it; parseJson turns a missing key
     * into 0, not -1.
     */
    private long colombiaFeedSlotId = -1;
    private boolean isDefault;
    /**
     * Starts true; neither parser nor copy changes it, so only setVisible does.
     */
    private boolean visible = true;
    private String secondaryUrl;
    private boolean showNewDot;
    private boolean canMakeDefault;
    private boolean showPermanentDot;
    private boolean sectionChipSelected;
    /**
     * Stays null until readFrom meets a "listwidget" array or parseJson meets a non-empty one;
     * toString writes the "listwidget" key only when this is non-null.
     */
    private ArrayList<WidgetItem> widgets;

    /**
     * True only for the exact text "1"; null, "true" or "01" all give false.
     */
    private boolean isFlagOn(String flag) {
        return "1".equals(flag);
    }

    /**
     * Same test as isFlagOn, used for canMakeDefault.
     */
    private boolean isFlagSet(String flag) {
        return "1".equals(flag);
    }

    public SectionItem() {

    }

    /**
     * String.replace swaps every "{q}", not just the first, and Uri.encode turns a query such as
     * "ipl final" into "ipl%20final"; null or empty content is returned unchanged.
     */
    private String replaceQueryPlaceholder(String content, String query) {
        return !TextUtils.isEmpty(content) ? content.replace("{q}", Uri.encode(query)) : content;
    }

    /**
     * Returns the isUserSelected flag, which readFrom sets when that key holds "1" and
     * setUserSelected also writes.
     */
    public boolean isMultiWidget() {
        return isUserSelected;
    }

    public boolean isWidgetEnabled() {
        return widget;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns isDefault, which only readFrom sets, from "is_default" or its accented spelling;
     * parseJson and copy leave it false.
     */
    public boolean isLoadSubSectionEnabled() {
        return isDefault;
    }

    /**
     * Returns loadSubSection, which readFrom sets only when the value is "true" in any case, and
     * which setMultiWidget also writes.
     */
    public boolean isMsidSet() {
        return loadSubSection;
    }

    public String getAdCategory() {
        return adCategory;
    }

    public void setAdCategory(String adCategory) {
        this.adCategory = adCategory;
    }

    public void setAdSlotName(String adSlotName) {
        this.adSlotName = adSlotName;
    }

    public String getSectionUrl() {
        return sectionUrl;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public void setColombiaFeedSlotId(long colombiaFeedSlotId) {
        this.colombiaFeedSlotId = colombiaFeedSlotId;
    }

    public void setDarkIconUrl(String darkIconUrl) {
        this.darkIconUrl = darkIconUrl;
    }

    public void setDefaultIconUrl(String defaultIconUrl) {
        this.defaultIconUrl = defaultIconUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public void setDefaultUrlAndroid(String defaultUrlAndroid) {
        this.defaultUrlAndroid = defaultUrlAndroid;
    }

    public void setDisabledShowPage(boolean disabledShowPage) {
        this.disabledShowPage = disabledShowPage;
    }

    public void setDlUrl(String dlUrl) {
        this.dlUrl = dlUrl;
    }

    public void setSecondaryUrl(String secondaryUrl) {
        this.secondaryUrl = secondaryUrl;
    }

    public String getSelectIconUrl() {
        return selectIconUrl;
    }

    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public void setHideBottomAd(boolean hideBottomAd) {
        this.hideBottomAd = hideBottomAd;
    }

    public String getSubSecTitle1() {
        return subSecTitle1;
    }

    public void setHideLeftMenu(boolean hideLeftMenu) {
        this.hideLeftMenu = hideLeftMenu;
    }

    public String getAdSlotName() {
        return adSlotName;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public String getSubSecTitle2() {
        return subSecTitle2;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSubSecTitle3() {
        return subSecTitle3;
    }

    public void setSectionChipDisplayed(boolean sectionChipDisplayed) {
        this.sectionChipDisplayed = sectionChipDisplayed;
    }

    public String getUid() {
        return uid;
    }

    public void setSectionChipSelected(boolean sectionChipSelected) {
        this.sectionChipSelected = sectionChipSelected;
    }

    public int getViewCount() {
        return viewCount;
    }

    /**
     * Writes initialChipTitle, which getTitle prefers over name when it is non-empty.
     */
    public void setSectionNameDisplay(String initialChipTitle) {
        this.initialChipTitle = initialChipTitle;
    }

    /**
     * Writes the loadSubSection flag, the same flag isMsidSet returns.
     */
    public void setMultiWidget(boolean loadSubSection) {
        this.loadSubSection = loadSubSection;
    }

    public void setMsid(String msid) {
        this.msid = msid;
    }

    public boolean isDisabledShowPage() {
        return disabledShowPage;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Derives the text colour from bg through ContentUtils.parseColor, passing "#383838" as the
     * second argument.
     */
    public int getTextColor() {
        return ContentUtils.parseColor(bg, "#383838");
    }

    public ArrayList<WidgetItem> getWidgets() {
        return widgets;
    }

    public void setSectionNameEnglish(String sectionNameEnglish) {
        this.sectionNameEnglish = sectionNameEnglish;
    }

    public long getColombiaFeedSlotId() {
        return colombiaFeedSlotId;
    }

    /**
     * Writes isNavigationEnabled, one of the two conditions isPinned checks.
     */
    public void setDisliked(boolean isNavigationEnabled) {
        this.isNavigationEnabled = isNavigationEnabled;
    }

    /**
     * Fills a fresh item through its setters, so the new item's json is empty and its first
     * toString builds the text from the copied fields. The copy does not receive widgets,
     * typeName, isDefault, canMakeDefault, the two dot flags, secondaryUrl, enabledFlag or
     * visible; those keep their initial values.
     */
    public SectionItem copy() {
        SectionItem item = new SectionItem();
        item.setName(name);
        item.setDefaultUrl(defaultUrl);
        item.setDefaultUrlAndroid(defaultUrlAndroid);
        // setDl stores into sectionUrl, so this carries sectionUrl across.
        item.setDl(sectionUrl);
        item.setHomeUrl(homeUrl);
        item.setColombiaFeedSlotId(colombiaFeedSlotId);
        item.setType(type2);
        item.setUid(uid);
        item.setWidget(widget);
        item.setIconUrl(iconUrl);
        item.setPinPosition(pinPosition);
        item.setUserSelected(isUserSelected);
        item.setViewCount(viewCount);
        item.setSectionNameEnglish(sectionNameEnglish);
        item.setDisliked(isNavigationEnabled);

        item.setSectionChipDisplayed(sectionChipDisplayed);
        item.setSectionChipSelected(sectionChipSelected);
        item.setSectionNameDisplay(initialChipTitle);
        item.setHideBottomAd(hideBottomAd);
        item.setHideToolbar(hideToolbar);
        item.setDefaultIconUrl(defaultIconUrl);
        item.setDarkIconUrl(darkIconUrl);
        item.setSelectIconUrl(selectIconUrl);
        // setAdSlotCategory stores into sectionColor, so this carries sectionColor across.
        item.setAdSlotCategory(sectionColor);
        item.setMsid(msid);
        item.setDlUrl(dlUrl);
        item.setBg(bg);
        item.setHideLeftMenu(hideLeftMenu);
        item.setSubSecTitle1(subSecTitle1);
        item.setSubSecTitle2(subSecTitle2);
        item.setSubSecTitle3(subSecTitle3);
        item.setAdCategory(adCategory);
        item.setAdSlotName(adSlotName);
        item.setDisabledShowPage(disabledShowPage);
        item.setMultiWidget(loadSubSection);
        return item;
    }

    public void setPinPosition(int pinPosition) {
        this.pinPosition = pinPosition;
    }

    public String getDarkIconUrl() {
        return darkIconUrl;
    }

    /**
     * Writes sectionColor, the value getSectionColor parses.
     */
    public void setAdSlotCategory(String sectionColor) {
        this.sectionColor = sectionColor;
    }

    /**
     * Writes sectionUrl, the field getSectionUrl and hasSectionUrl read.
     */
    public void setDl(String sectionUrl) {
        this.sectionUrl = sectionUrl;
    }

    public String getDlUrl() {
        return dlUrl;
    }

    public String getDefaultIconUrl() {
        return defaultIconUrl;
    }

    public boolean isHideLeftMenu() {
        return hideLeftMenu;
    }

    public int getType() {
        return type2;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    /**
     * Reads the section from a JSON stream and caches the recognised values
     * in their normalised form as the JSON string of this item.
     */
    @Override
    public SectionItem readFrom(JsonReader reader) throws IOException, ParseException {
        // The reader must sit at the start of an object; JsonReader throws IllegalStateException
        // otherwise.
        reader.beginObject();
        try {
            // Collects each recognised value under its cached key; keys the switch ignores never
            // reach it.
            JSONObject obj = new JSONObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                // A null value is consumed and skipped, so the field keeps its current value and
                // its key is left out of the cache.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }
                // Keys match case-sensitively; several input spellings fall through to one field
                // and one cached key.
                switch (key) {
                    case "name":
                    case "hl":
                    case "ListingWidget_name":
                        // All three spellings end in the same field, so if more than one appears,
                        // the last one read wins.
                        obj.put("name", name = reader.nextString());
                        break;
                    case "sectionNameEnglish":
                    case "englishname":
                        obj.put("sectionNameEnglish", sectionNameEnglish = reader.nextString());
                        break;
                    case "defaulturl":
                        obj.put("defaulturl", defaultUrl = reader.nextString());
                        break;
                    case "defaulturlandroid":
                    case "url":
                        // "url" is accepted as a second spelling and cached as
                        // "defaulturlandroid".
                        obj.put("defaulturlandroid", defaultUrlAndroid = reader.nextString());
                        break;
                    case "homeurl":
                        // Input key "homeurl" is cached as "homeUrl", the spelling parseJson and
                        // toString use.
                        obj.put("homeUrl", homeUrl = reader.nextString());
                        break;
                    case "tn":
                    case "type":
                        // The raw text stays in typeName, which is not cached, while the mapped
                        // numeric id is stored under "tn"; for example "type":"x" caches "tn" as
                        // whatever AdTypeMapper.getSectionTypeId("x") returns.
                        obj.put("tn", type2 = AdTypeMapper.getSectionTypeId(typeName = reader.nextString()));
                        break;
                    case "uid":
                        obj.put("uid", uid = reader.nextString());
                        break;
                    case "widget":
                        // True only for the exact text "yes"; the cache holds a boolean, which
                        // parseJson reads back with optBoolean.
                        obj.put("widget", widget = "yes".equals(reader.nextString()));
                        break;
                    case "sectionurl":
                        obj.put("sectionurl", sectionUrl = reader.nextString());
                        break;
                    case "iconurl":
                        obj.put("iconurl", iconUrl = reader.nextString());
                        break;
                    case "pin":
                        // The cache holds the mapped index, not the raw text, so parseJson reads
                        // it back as an int.
                        obj.put("pin", pinPosition = AdPosition.getPositionIndex(reader.nextString()));
                        break;
                    case "isUserSelected":
                        // Any capitalisation counts, but only the text "1" gives true; the cache
                        // stores the boolean.
                        obj.put("isUserSelected", isUserSelected = "1".equalsIgnoreCase(reader.nextString()));
                        break;
                    case "isNavigationEnabled":
                        obj.put("isNavigationEnabled", isNavigationEnabled = "1".equalsIgnoreCase(reader.nextString()));
                        break;
                    case "listwidget":
                        // Anything other than an array under "listwidget" is skipped, and widgets
                        // keeps its previous value.
                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                            reader.beginArray();
                            widgets = new ArrayList<>();
                            JSONArray listWidget = new JSONArray();
                            while (reader.hasNext()) {
                                // Each WidgetItem consumes its own element of the array, so the
                                // loop continues right after it.
                                WidgetItem item = new WidgetItem().readFrom(reader);
                                // widgets of type 0 are dropped
                                if (item.getType() != 0) {
                                    // The cache holds each kept widget's own JSON string, which
                                    // parseJson hands back to WidgetItem.populateFromJson.
                                    listWidget.put(item.getJson());
                                    widgets.add(item);
                                }
                            }
                            reader.endArray();
                            // When every element is dropped, an empty array is still cached and
                            // widgets is an empty list, not null.
                            obj.put("listwidget", listWidget);
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "colombiaFeedSlotID":
                        // A value that is not a whole number makes Long.parseLong throw
                        // NumberFormatException; this catch only handles JSONException, so the
                        // exception leaves readFrom.
                        obj.put("colombiaFeedSlotID", colombiaFeedSlotId = Long.parseLong(reader.nextString()));
                        break;
                    case "is_default":
                    case "\u00efs_default":
                        // Both spellings set isDefault, and the value is not written to the cache,
                        // so parseJson cannot restore it.
                        isDefault = isFlagOn(reader.nextString());
                        break;
                    case "canMakeDefault":
                        // Kept only on this instance; canMakeDefault is not cached.
                        canMakeDefault = isFlagSet(reader.nextString());
                        break;
                    case "showNewDot":
                        // Not cached, so parseJson of a cache built here finds no "showNewDot" key
                        // and gives false.
                        showNewDot = "1".equalsIgnoreCase(reader.nextString());
                        break;
                    case "showPermanentDot":
                        // Like showNewDot, this flag is kept only on this instance.
                        showPermanentDot = "1".equalsIgnoreCase(reader.nextString());
                        break;
                    case "initialSectionChipTitle":
                        obj.put("initialSectionChipTitle", initialChipTitle = reader.nextString());
                        break;
                    case "isInitialSectionChipDisplayed":
                        obj.put("isInitialSectionChipDisplayed",
                                sectionChipDisplayed = "1".equalsIgnoreCase(reader.nextString()));
                        break;
                    case "isInitialSectionChipSelected":
                        obj.put("isInitialSectionChipSelected",
                                sectionChipSelected = "1".equalsIgnoreCase(reader.nextString()));
                        break;
                    case "hideBottomAd":
                        obj.put("hideBottomAd", hideBottomAd = "1".equalsIgnoreCase(reader.nextString()));
                        break;
                    case "hideToolbar":
                        obj.put("hideToolbar", hideToolbar = "1".equalsIgnoreCase(reader.nextString()));
                        break;
                    case "defaultIconUrl":
                        obj.put("defaultIconUrl", defaultIconUrl = reader.nextString());
                        break;
                    case "darkIconUrl":
                        obj.put("darkIconUrl", darkIconUrl = reader.nextString());
                        break;
                    case "selectIconUrl":
                        obj.put("selectIconUrl", selectIconUrl = reader.nextString());
                        break;
                    case "sectionColor":
                        obj.put("sectionColor", sectionColor = reader.nextString());
                        break;
                    case "dl":
                        obj.put("dl", dlUrl = reader.nextString());
                        break;
                    case "msid":
                        obj.put("msid", msid = reader.nextString());
                        break;
                    case "loadSubSection":
                        // This flag and disabled_show_page look for "true", not "1", so a value of
                        // "1" leaves them false.
                        obj.put("loadSubSection", loadSubSection = "true".equalsIgnoreCase(reader.nextString()));
                        break;
                    case "bg":
                        obj.put("bg", bg = reader.nextString());
                        break;
                    case "hideLeftMenu":
                        obj.put("hideLeftMenu", hideLeftMenu = "1".equalsIgnoreCase(reader.nextString()));
                        break;
                    case "subsectitle1":
                        // The input keys are lowercase, but the cache uses "subSecTitle1"-style
                        // keys to match parseJson.
                        obj.put("subSecTitle1", subSecTitle1 = reader.nextString());
                        break;
                    case "subsectitle2":
                        obj.put("subSecTitle2", subSecTitle2 = reader.nextString());
                        break;
                    case "subsectitle3":
                        obj.put("subSecTitle3", subSecTitle3 = reader.nextString());
                        break;
                    case "adsec":
                        // Input "adsec" fills adCategory and input "adcode" fills adSlotName,
                        // cached under those field names.
                        obj.put("adCategory", adCategory = reader.nextString());
                        break;
                    case "adcode":
                        obj.put("adSlotName", adSlotName = reader.nextString());
                        break;
                    case "disabled_show_page":
                        // Cached as "disabledShowPage", the key parseJson reads.
                        obj.put("disabledShowPage", disabledShowPage = "true".equalsIgnoreCase(reader.nextString()));
                        break;
                    default:
                        // Unknown keys are consumed with skipValue so the reader stays aligned for
                        // the next name.
                        reader.skipValue();
                        break;
                }
            }
            // The cache is replaced only after the whole object has been read; until then any
            // earlier json stays.
            json = obj.toString();
        } catch (JSONException ex) {
            // A JSONException skips the cache update, so json keeps its earlier value while the
            // fields already read keep their new values.
            AppLogger.printException(ex);
        }
        // Consumes the closing brace so the caller's reader is positioned after this object.
        reader.endObject();
        return this;
    }

    public void setSelectIconUrl(String selectIconUrl) {
        this.selectIconUrl = selectIconUrl;
    }

    public String getDefaultUrlAndroid() {
        return defaultUrlAndroid;
    }

    public boolean isCanMakeDefault() {
        return canMakeDefault;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getSecondaryUrlField() {
        return secondaryUrl;
    }

    /**
     * Expects the cache format written by readFrom or toString, not the raw server keys.
     */
    public void parseJson(String json) {
        try {
            // Assigned before parsing, so even text that fails to parse becomes the cache that
            // toString returns.
            this.json = json;
            JSONObject obj = new JSONObject(json);

            // optString yields "" for a missing key, so string fields become empty rather than
            // null after this method.
            name = obj.optString("name");
            sectionNameEnglish = obj.optString("sectionNameEnglish");
            defaultUrl = obj.optString("defaulturl");
            defaultUrlAndroid = obj.optString("defaulturlandroid");

            homeUrl = obj.optString("homeUrl");
            // optLong yields 0 for a missing key, replacing the -1 the field starts with.
            colombiaFeedSlotId = obj.optLong("colombiaFeedSlotID");
            JSONArray listWidget = obj.optJSONArray("listwidget");
            // A missing or empty array leaves widgets as it was.
            if (listWidget != null && listWidget.length() > 0) {
                widgets = new ArrayList<WidgetItem>();
                for (int i = 0; i < listWidget.length(); i++) {
                    // Each element must be a string; anything else throws ClassCastException,
                    // which the catch logs, and every field after this point keeps its old value.
                    String url = (String) listWidget.opt(i);
                    WidgetItem item = new WidgetItem();
                    item.populateFromJson(url);
                    widgets.add(item);
                }
            }
            // A missing "tn" gives 0, and typeName is not restored.
            type2 = obj.optInt("tn");
            uid = obj.optString("uid");
            widget = obj.optBoolean("widget");
            sectionUrl = obj.optString("sectionurl");
            iconUrl = obj.optString("iconurl");
            // A missing "pin" gives 0, not the default of 3, so isPinned is false for such an
            // item.
            pinPosition = obj.optInt("pin");
            isUserSelected = obj.optBoolean("isUserSelected");
            isNavigationEnabled = obj.optBoolean("isNavigationEnabled");
            // optString never returns null here, so equalsIgnoreCase is safe; a cache built by
            // readFrom or toString has no "showNewDot" or "showPermanentDot" key, so both flags
            // become false.
            showNewDot = obj.optString("showNewDot").equalsIgnoreCase("1");
            showPermanentDot = obj.optString("showPermanentDot").equalsIgnoreCase("1");
            initialChipTitle = obj.optString("initialSectionChipTitle");
            sectionChipDisplayed = obj.optBoolean("isInitialSectionChipDisplayed");
            sectionChipSelected = obj.optBoolean("isInitialSectionChipSelected");
            hideBottomAd = obj.optBoolean("hideBottomAd");
            hideToolbar = obj.optBoolean("hideToolbar");
            defaultIconUrl = obj.optString("defaultIconUrl");
            darkIconUrl = obj.optString("darkIconUrl");
            selectIconUrl = obj.optString("selectIconUrl");
            sectionColor = obj.optString("sectionColor");
            msid = obj.optString("msid");
            dlUrl = obj.optString("dl");
            bg = obj.optString("bg");
            hideLeftMenu = obj.optBoolean("hideLeftMenu");
            subSecTitle1 = obj.optString("subSecTitle1");
            subSecTitle2 = obj.optString("subSecTitle2");
            subSecTitle3 = obj.optString("subSecTitle3");
            adCategory = obj.optString("adCategory");
            adSlotName = obj.optString("adSlotName");
            loadSubSection = obj.optBoolean("loadSubSection");
            disabledShowPage = obj.optBoolean("disabledShowPage");
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    /**
     * Prefers the English name: with sectionNameEnglish "Sports" and name "खेल", it returns
     * "Sports". With sectionNameEnglish empty, it returns name.
     */
    public String getDisplayName() {
        return !TextUtils.isEmpty(sectionNameEnglish) ? sectionNameEnglish : name;
    }

    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    public void setSubSecTitle1(String subSecTitle1) {
        this.subSecTitle1 = subSecTitle1;
    }

    /**
     * Passes homeUrl first and defaultUrl second to ContentUtils.firstNonEmpty.
     */
    public String getHomeUrl() {
        return ContentUtils.firstNonEmpty(homeUrl, defaultUrl);
    }

    public void setSubSecTitle2(String subSecTitle2) {
        this.subSecTitle2 = subSecTitle2;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isHideBottomAd() {
        return hideBottomAd;
    }

    public void setSubSecTitle3(String subSecTitle3) {
        this.subSecTitle3 = subSecTitle3;
    }

    /**
     * Returns the initial chip title when it is non-empty, otherwise name; for example, a chip
     * title of "" with name "Top" gives "Top".
     */
    public String getTitle() {
        return !TextUtils.isEmpty(initialChipTitle) ? initialChipTitle : name;
    }

    public void setType(int type) {
        this.type2 = type;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getJson() {
        return json;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getMsid() {
        return msid;
    }

    public void setUserSelected(boolean isUserSelected) {
        this.isUserSelected = isUserSelected;
    }

    public String getName() {
        return name;
    }

    public boolean isSectionChipDisplayed() {
        return sectionChipDisplayed;
    }

    public void setWidget(boolean widget) {
        this.widget = widget;
    }

    public String getSectionNameEnglish() {
        return sectionNameEnglish;
    }

    public boolean isSectionChipSelected() {
        return sectionChipSelected;
    }

    /**
     * Fills the "{q}" placeholder in four URLs with the URL-encoded query. For example, with query
     * "cricket", "search?q={q}" becomes "search?q=cricket". An empty or null query changes nothing
     * and leaves the cache as it is.
     */
    public void refreshUrls(String query) {
        if (TextUtils.isEmpty(query))
            return;

        // Cleared before the URLs change so that the toString call below cannot return the old
        // text.
        json = "";

        // Only these four URLs are rewritten; dlUrl, iconUrl and the other URL fields keep any
        // "{q}" they contain.
        defaultUrl = replaceQueryPlaceholder(defaultUrl, query);
        homeUrl = replaceQueryPlaceholder(homeUrl, query);
        defaultUrlAndroid = replaceQueryPlaceholder(defaultUrlAndroid, query);
        sectionUrl = replaceQueryPlaceholder(sectionUrl, query);

        // rebuilds the cached JSON
        toString();
    }

    public String getAdCategoryField() {
        return adCategory;
    }

    /**
     * Needs both the starting pin value 3 and the isNavigationEnabled flag; for example, a pin of
     * 3 with isNavigationEnabled false gives false.
     */
    public boolean isPinned() {
        return pinPosition == 3 && isNavigationEnabled;
    }

    @Override
    public String toString() {
        // Returns the cache as it is, so fields changed through setters since it was built do not
        // appear.
        if (!TextUtils.isEmpty(json)) {
            return json;
        }
        try {
            JSONObject obj = new JSONObject();
            // Android's JSONObject.put removes a key whose value is null, so unset string fields
            // are left out and parseJson later reads them as "".
            obj.put("name", name);
            obj.put("sectionNameEnglish", sectionNameEnglish);
            obj.put("defaulturl", defaultUrl);
            obj.put("defaulturlandroid", defaultUrlAndroid);
            obj.put("homeUrl", homeUrl);
            obj.put("colombiaFeedSlotID", colombiaFeedSlotId);
            // Writes "listwidget" only when widgets is non-null, as each widget's JSON string.
            if (widgets != null) {
                JSONArray listWidget = new JSONArray();
                for (WidgetItem item : widgets) {
                    listWidget.put(item.getJson());
                }
                obj.put("listwidget", listWidget);
            }
            // Keys here match the ones parseJson reads; typeName, the two dot flags, isDefault,
            // canMakeDefault, viewCount, visible, secondaryUrl and enabledFlag are not written.
            obj.put("tn", type2);
            obj.put("uid", uid);
            obj.put("widget", widget);
            obj.put("sectionurl", sectionUrl);
            obj.put("iconurl", iconUrl);
            obj.put("pin", pinPosition);
            obj.put("isUserSelected", isUserSelected);
            obj.put("isNavigationEnabled", isNavigationEnabled);
            obj.put("initialSectionChipTitle", initialChipTitle);
            obj.put("isInitialSectionChipDisplayed", sectionChipDisplayed);
            obj.put("isInitialSectionChipSelected", sectionChipSelected);
            obj.put("hideBottomAd", hideBottomAd);
            obj.put("hideToolbar", hideToolbar);
            obj.put("defaultIconUrl", defaultIconUrl);
            obj.put("darkIconUrl", darkIconUrl);
            obj.put("selectIconUrl", selectIconUrl);
            obj.put("sectionColor", sectionColor);
            obj.put("msid", msid);
            obj.put("dl", dlUrl);
            obj.put("bg", bg);
            obj.put("hideLeftMenu", hideLeftMenu);
            obj.put("subSecTitle1", subSecTitle1);
            obj.put("subSecTitle2", subSecTitle2);
            obj.put("subSecTitle3", subSecTitle3);
            obj.put("adCategory", adCategory);
            obj.put("adSlotName", adSlotName);
            obj.put("loadSubSection", loadSubSection);
            obj.put("disabledShowPage", disabledShowPage);
            // Storing the result makes later calls return it without rebuilding.
            json = obj.toString();
            return json;
        } catch (Exception ex) {
            AppLogger.printException(ex);
            // Falls back to Object.toString and leaves json empty, so the next call tries the
            // build again.
            return super.toString();
        }
    }

    public boolean isNavigationEnabled() {
        return isNavigationEnabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getPinPosition() {
        return pinPosition;
    }

    /**
     * True when either dot flag is set; only readFrom and parseJson set them, and copy does not
     * carry them.
     */
    public boolean hasSelectIcon() {
        return isShowNewDot() || isShowPermanentDot();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it cannot parse; "#FF0000" gives
     * 0xFFFF0000, and null or empty text returns defaultColor.
     */
    public int getSectionColor(int defaultColor) {
        return !TextUtils.isEmpty(sectionColor) ? Color.parseColor(sectionColor) : defaultColor;
    }

    public boolean isShowNewDot() {
        return showNewDot;
    }

    public boolean isShowPermanentDot() {
        return showPermanentDot;
    }

    /**
     * After parseJson a missing "sectionurl" leaves the field as "", so this returns false.
     */
    public boolean hasSectionUrl() {
        return !TextUtils.isEmpty(sectionUrl);
    }

}
