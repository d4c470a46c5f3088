/*
 * Carries a settings bundle as plain fields: two on/off flags kept as strings, a from/to time
 * pair, a token and a list of EventModel entries. Each getter returns the stored reference and
 * each setter replaces it, with no parsing or checks.
 */
package com.ixvevel.calvebex.models;

import com.library.basemodels.BusinessObject;

import java.util.ArrayList;

/**
 * Holds the default settings data.
 */
public class DefaultSettings extends BusinessObject {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as a String rather than a boolean, so callers must interpret its text themselves.
     */
    private String isnightmodeon;

    private String isnotificationenable;

    private String fromTime;

    private String token;

    private String toTime;

    private ArrayList<EventModel> events;
    public ArrayList<EventModel> getEvents() {
        return events;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getIsnightmodeon() {
        return isnightmodeon;
    }

    public String getIsnotificationenable() {
        return isnotificationenable;
    }

    public String getToTime() {
        return toTime;
    }

    public String getToken() {
        return token;
    }

    /**
     * Stores the caller's list itself, so later edits to that list show through getEvents.
     */
    public void setEvents(ArrayList<EventModel> events) {
        this.events = events;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public void setIsnightmodeon(String isnightmodeon) {
        this.isnightmodeon = isnightmodeon;
    }

    public void setIsnotificationenable(String isnotificationenable) {
        this.isnotificationenable = isnotificationenable;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
