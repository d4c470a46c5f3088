/*
 * A fluent holder: each setter stores one value and returns this, so calls can be chained, except
 * setLargeIcon, which returns nothing and must be called as its own statement. The getters hand
 * values back unchanged, with two derived names: getTitle chooses between the summary title and
 * the subject by the stacked flag, and isPriorityPush reports the important flag. The notification
 * code reads the values through the getters only.
 */
package com.ixvevel.np.shared.push.service;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.ixvevel.np.shared.adcontrol.PublicationId;

import org.json.JSONObject;

/**
 * What NotificationHelper needs to post one push, or the summary of several (stacked): texts,
 * intents, picture and flags. The title is the summary title of a stacked push, else its subject;
 * the sub text is the publication's name.
 */
public class PushNotificationBuilder {

    private String id;
    private String notificationId;
    private JSONObject data;
    private String message;
    private String subject;
    private String summaryTitle;
    private PendingIntent contentIntent;
    private PendingIntent saveIntent;
    private boolean shareEnabled;
    private boolean saveEnabled;
    private boolean silent;
    private boolean important;
    private boolean stacked;
    private boolean longPush;
    private PublicationId publication;
    private String publicationName;
    private String bigPictureUrl;
    private String shareUrl;
    private PushPayload payload;
    /**
     * The only field whose setter does not return the builder.
     */
    private Bitmap largeIcon;

    public PushNotificationBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public PushNotificationBuilder setNotificationId(String notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    /**
     * The JSON object is held by reference, so later changes made to it show through getData.
     */
    public PushNotificationBuilder setData(JSONObject data) {
        this.data = data;
        return this;
    }

    public PushNotificationBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public PushNotificationBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public PushNotificationBuilder setSummaryTitle(String summaryTitle) {
        this.summaryTitle = summaryTitle;
        return this;
    }

    public PushNotificationBuilder setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public PushNotificationBuilder setSaveIntent(PendingIntent saveIntent) {
        this.saveIntent = saveIntent;
        return this;
    }

    public PushNotificationBuilder setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
        return this;
    }

    public PushNotificationBuilder setSaveEnabled(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
        return this;
    }

    public PushNotificationBuilder setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    /**
     * Read back through isPriorityPush; no isImportant getter exists.
     */
    public PushNotificationBuilder setImportant(boolean important) {
        this.important = important;
        return this;
    }

    /**
     * Within this class the flag only changes what getTitle returns.
     */
    public PushNotificationBuilder setStacked(boolean stacked) {
        this.stacked = stacked;
        return this;
    }

    public PushNotificationBuilder setLongPush(boolean longPush) {
        this.longPush = longPush;
        return this;
    }

    public PushNotificationBuilder setPublication(PublicationId publication) {
        this.publication = publication;
        return this;
    }

    public PushNotificationBuilder setPublicationName(String publicationName) {
        this.publicationName = publicationName;
        return this;
    }

    public PushNotificationBuilder setBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
        return this;
    }

    public PushNotificationBuilder setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
        return this;
    }

    /**
     * Held by reference, like the JSON data, and returned unchanged by getPayload.
     */
    public PushNotificationBuilder setPayload(PushPayload payload) {
        this.payload = payload;
        return this;
    }

    /**
     * Returns void, unlike every other setter, so it can't sit in a chain.
     */
    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public JSONObject getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        // Example: with stacked true, summaryTitle "3 new stories" and subject "Match result", the
        // result is "3 new stories"; with stacked false it is "Match result". The chosen field is
        // returned even when it is null, with no fallback to the other.
        return stacked ? summaryTitle : subject;
    }

    public String getSubText() {
        // The name string set through setPublicationName, not derived from the PublicationId.
        return publicationName;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public PendingIntent getSaveIntent() {
        return saveIntent;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public boolean isSaveEnabled() {
        return saveEnabled;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isPriorityPush() {
        return important;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public PushPayload getPayload() {
        return payload;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }
}
