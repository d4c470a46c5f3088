/*
 * A plain mutable holder, filled field by field through setters while a link is resolved and then
 * read through getters by whoever opens it. Several getters read a field under another name:
 * getDisplayName reads the title, getDataSource the url table, getSectionItem the section,
 * getSectionContainer the detail section, getTabIndex the section index, isAdEnabled the video
 * flag and getEdition the publication. Some fields only have a setter, and others, from push
 * downwards, only have a getter.
 */
package com.ixvevel.np.shared.notification.deeplink;

import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.shared.adcontrol.Callback;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.sections.core.DetailSection;

/**
 * A resolved deep link: what AdRequestHelper reads from the link and the root feed, and what
 * DeepLinkHandler opens. Values nobody set read as null, false or 0.
 */
public class DeeplinkData {
    private String id;
    private String title;
    private String url;
    private String type;
    private String targetUrl;
    private String webData;
    private String imageUrl;
    /**
     * Written by setUrls and read through getDataSource.
     */
    private UrlConfig urls;
    private String pageName;
    private boolean pendingTransition;
    private String placement;
    private String extraUrl;
    private String subtitle;
    /**
     * Written by setSection and read through getSectionItem.
     */
    private SectionItem section;
    /**
     * Written by setDetailSection and read through getSectionContainer.
     */
    private DetailSection detailSection;
    private String sectionId;
    /**
     * Written by setSectionIndex and read through getTabIndex; when unset it reads as 0.
     */
    private int sectionIndex;
    private String filter;
    private String key;
    private String link;
    private Callback callback;
    private boolean sticky;
    /**
     * Written by setVideoEnabled and read through isAdEnabled.
     */
    private boolean videoEnabled;
    /**
     * Written by setPublication and read through getEdition.
     */
    private PublicationId publication;
    private String tag;
    private String layout;
    private String alias;
    private int position;
    private boolean push;
    private boolean notification;
    private boolean gameNotification;
    private boolean cricket;
    private boolean showTopFragment;
    private boolean reportFailure;
    private String failureReason;
    /**
     * Written by setSubsection, not by a setter of its own name, and read through getSubTemplate.
     */
    private String subTemplate;
    /**
     * Written by setAdTag and read through getAdSectionName.
     */
    private String adSectionName;
    private String sectionName;
    private String sectionCode;
    private String channelId;
    private String domain;
    private String cid;
    private AdItem adSection;
    private int playType;
    private int openType;
    private int liveNotificationAlert;

    public String getId() { return id; }
    /**
     * Every setter stores the value exactly as given, with no null check or trimming, and a later
     * call overwrites it.
     */
    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    /** The title shown for the link, in the action bar and the tracked label. */
    public String getDisplayName() { return title; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public void setType(String type) { this.type = type; }
    public void setTargetUrl(String targetUrl) { this.targetUrl = targetUrl; }
    public void setWebData(String webData) { this.webData = webData; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    /** The feed's url table, which the video section is opened with. */
    public UrlConfig getDataSource() { return urls; }
    /**
     * Same field that getDataSource returns.
     */
    public void setUrls(UrlConfig urls) { this.urls = urls; }

    public void setPageName(String pageName) { this.pageName = pageName; }
    public void setPendingTransition(boolean pendingTransition) { this.pendingTransition = pendingTransition; }
    public void setPlacement(String placement) { this.placement = placement; }
    public void setExtraUrl(String extraUrl) { this.extraUrl = extraUrl; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    /**
     * getSectionItem and setSection name the same field.
     */
    public SectionItem getSectionItem() { return section; }
    public void setSection(SectionItem section) { this.section = section; }

    /**
     * getSectionContainer and setDetailSection name the same field.
     */
    public DetailSection getSectionContainer() { return detailSection; }
    public void setDetailSection(DetailSection detailSection) { this.detailSection = detailSection; }

    public void setSectionId(String sectionId) { this.sectionId = sectionId; }

    /** The tab of the section that opens first. */
    public int getTabIndex() { return sectionIndex; }
    /**
     * The index is stored without any range check against the section's tabs, so a negative or
     * too-large value passes through to whoever reads getTabIndex.
     */
    public void setSectionIndex(int sectionIndex) { this.sectionIndex = sectionIndex; }

    public void setFilter(String filter) { this.filter = filter; }
    public void setKey(String key) { this.key = key; }
    public void setLink(String link) { this.link = link; }

    /**
     * The callback is held by reference, so whoever opens the link calls the very instance that
     * was set here.
     */
    public Callback getCallback() { return callback; }
    public void setCallback(Callback callback) { this.callback = callback; }

    public void setSticky(boolean sticky) { this.sticky = sticky; }

    /** Whether ads may show on the opened screen, as the feed's slot config allows video ads. */
    public boolean isAdEnabled() { return videoEnabled; }
    /**
     * The only writer of the flag that isAdEnabled reports.
     */
    public void setVideoEnabled(boolean videoEnabled) { this.videoEnabled = videoEnabled; }

    public PublicationId getEdition() { return publication; }
    /**
     * getEdition returns the publication stored here.
     */
    public void setPublication(PublicationId publication) { this.publication = publication; }

    /** The link's sub-template, which picks the detail layout. */
    public void setSubsection(String subsection) { this.subTemplate = subsection; }
    public void setTag(String tag) { this.tag = tag; }
    public void setLayout(String layout) { this.layout = layout; }
    public void setAlias(String alias) { this.alias = alias; }
    public void setPosition(int position) { this.position = position; }
    /** The ad section the link names, for the ads of the screen it opens. */
    public void setAdTag(String adTag) { this.adSectionName = adTag; }

    /**
     * From here on the accessors have no matching setter in this class, so within it these values
     * stay at their defaults.
     */
    public boolean isPush() { return push; }
    public boolean isNotification() { return notification; }
    public boolean isGameNotification() { return gameNotification; }
    public boolean isCricket() { return cricket; }
    public boolean isShowTopFragment() { return showTopFragment; }
    public boolean isReportFailure() { return reportFailure; }
    public String getFailureReason() { return failureReason; }
    public String getSubTemplate() { return subTemplate; }
    public String getAdSectionName() { return adSectionName; }
    public String getSectionName() { return sectionName; }
    public String getSectionCode() { return sectionCode; }
    public String getChannelId() { return channelId; }
    public String getDomain() { return domain; }
    public String getCid() { return cid; }
    public AdItem getAdSection() { return adSection; }
    public int getPlayType() { return playType; }
    public int getOpenType() { return openType; }
    public int getLiveNotificationAlert() { return liveNotificationAlert; }
}
