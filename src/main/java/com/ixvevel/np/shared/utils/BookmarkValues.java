package com.ixvevel.np.shared.utils;

import android.content.ContentValues;

public class BookmarkValues {


    /**
     * Builds ContentValues for web bookmark insertion.
     * 
     * <p>This method extracts and assembles bookmark data into a ContentValues object.
     * The plid parameter is expected in the format "languageCode:appName", optionally
     * followed by a comma and a second "key:appName" pair whose app name is appended.
     * 
     * @param uid The bookmark uid.
     * @param bookmarkItem The bookmarked item.
     * @param bookmarkType The type of bookmark.
     * @param plid The publication string in format "languageCode:appName".
     * @param appContentUrl The detail URL for the content.
     * @param thumbnailId The thumbnail id.
     * @param isWebBookmark The value stored as the isweb flag.
     * 
     * @return ContentValues object containing bookmark data.
     */
    public static ContentValues buildWebBookmarkValues(String uid, String bookmarkItem, int bookmarkType, String plid, String appContentUrl, String thumbnailId, int isWebBookmark) {
    	// Only the first comma matters: a third comma-separated part is ignored. Each part must
    	// contain a colon, or indexing [1] throws ArrayIndexOutOfBoundsException.
    	String[] valuesWeb = plid.split(",");
    	plid = valuesWeb[0];
        String languageCode = plid.split(":")[0];
        String appName = plid.split(":")[1];
        // With a second part, only its text after the first colon is kept, so "7:Alpha,3:Beta"
        // gives appName "Alpha,Beta" and language code 7.
        if(valuesWeb.length==2){
        	appName=appName.concat(","+valuesWeb[1].split(":")[1]);
        }
        
        ContentValues values = new ContentValues();
        values.put("bookmark_uid_2", uid);
        values.put("bookmark_item", bookmarkItem);
        // The timestamp is taken at build time.
        values.put("bookmark_time_stamp", System.currentTimeMillis());
        values.put("bookmark_type", bookmarkType);
        values.put("isweb", isWebBookmark);
        // Web bookmarks are stored as already read (1), while buildBookmarkValues stores 0.
        values.put("isRead", 1);
        values.put("app_name", appName);
        // A non-numeric code before the colon throws NumberFormatException, and nothing is put in
        // that case.
        values.put("language_code", Integer.parseInt(languageCode));
        values.put("detailUrl", appContentUrl);
        values.put("thumbnailId", thumbnailId);
        return values;
    }
    
    /**
     * Builds ContentValues for bookmark insertion.
     * 
     * <p>This method extracts and assembles bookmark data into a ContentValues object.
     * The plid parameter is expected in the format "languageCode:appName".
     * 
     * @param uid The bookmark uid.
     * @param bookmarkItem The bookmarked item.
     * @param bookmarkType The type of bookmark.
     * @param plid The publication string in format "languageCode:appName".
     * @param thumbnailId The thumbnail id.
     * 
     * @return ContentValues object containing bookmark data.
     */
    public static ContentValues buildBookmarkValues(String uid, String bookmarkItem, int bookmarkType, String plid ,String thumbnailId) {
        // plid must contain a colon; text after a second colon is dropped, so "5:A:B"
        // stores app name "A".
        String languageCode = plid.split(":")[0];
        String appName = plid.split(":")[1];
        ContentValues values = new ContentValues();
        values.put("bookmark_uid_2", uid);
        values.put("bookmark_item", bookmarkItem);
        values.put("bookmark_time_stamp", System.currentTimeMillis());
        values.put("bookmark_type", bookmarkType);
        values.put("isRead", 0);
        values.put("app_name", appName);
        // Throws NumberFormatException if the part before the colon is not an integer.
        values.put("language_code", Integer.parseInt(languageCode));
        values.put("thumbnailId", thumbnailId);
        return values;
    }
}
