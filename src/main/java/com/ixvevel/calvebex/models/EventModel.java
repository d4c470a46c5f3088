/*
 * Describes one event with its id, name, status, type id and type value, and holds a list of
 * sub-events built from the inner SubEventsItem class. Values are stored and returned as given,
 * and subevents stays null until setSubevents is called.
 */
package com.ixvevel.calvebex.models;

import com.library.basemodels.BusinessObject;

import java.util.ArrayList;

public class EventModel extends BusinessObject {

    private static final long serialVersionUID = 1L;

    private String eventstatus;

    private String name;

    private String eventname;

    private String eventtypevalue;

    /**
     * Returns the name field, which no setter in this class assigns, so it stays null unless it is
     * filled some other way.
     */
    public String getEnglishTag() {
        return name;
    }

    public String getEventid() {
        return eventid;
    }

    public String getEventname() {
        return eventname;
    }

    public String getEventstatus() {
        return eventstatus;
    }

    public String getEventtypeid() {
        return eventtypeid;
    }

    public String getEventtypevalue() {
        return eventtypevalue;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<SubEventsItem> getSubevents() {
        return subevents;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public void setEventname(
            String eventname) {
        this.eventname = eventname;
    }

    public void setEventstatus(
            String eventstatus) {
        this.eventstatus = eventstatus;
    }

    public void setEventtypeid(
            String eventtypeid) {
        this.eventtypeid = eventtypeid;
    }

    public void setEventtypevalue(
            String eventtypevalue) {
        this.eventtypevalue = eventtypevalue;
    }

    public void setSubevents(
            ArrayList<SubEventsItem> subevents) {
        this.subevents = subevents;
    }

    private String eventtypeid;

    private String eventid;

    private ArrayList<SubEventsItem> subevents;

    /**
     * Declared as a non-static inner class, so each instance must be created through an enclosing
     * EventModel, as in event.new SubEventsItem().
     */
    public class SubEventsItem extends BusinessObject {
        private static final long serialVersionUID = 1L;
        private String subeventname;
        private String subeventid;
        /**
         * Primitive, so it reads false until it is set.
         */
        private boolean subeventstatus;

        public String getSubEventId() {
            return subeventid;
        }

        public String getSubEventName() {
            return subeventname;
        }

        public boolean getSubEventStatus() {
            return subeventstatus;
        }

        public void setSubEventId(String subeventid) {
            this.subeventid = subeventid;
        }

        public void setSubEventName(String subeventname) {
            this.subeventname = subeventname;
        }

        /**
         * Takes a boxed Boolean that is unboxed on assignment, so passing null throws a
         * NullPointerException.
         */
        public void setSubEventStatus(Boolean subeventstatus) {
            this.subeventstatus = subeventstatus;
        }
    }
}
