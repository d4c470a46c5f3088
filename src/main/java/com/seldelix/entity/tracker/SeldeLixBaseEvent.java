/*
 * Four methods are abstract. getEventId defaults to none, and isSessionIgnored follows
 * isBackGroundEvent unless an implementation overrides it.
 */
package com.seldelix.entity.tracker;

/**
 * What every tracked item (event, profile, dedupe) tells the event builder about itself.
 */
public interface SeldeLixBaseEvent {

    String getEventName();

    String getUserId();

    boolean isAutoCollectedEvent();

    boolean isBackGroundEvent();

    /** Id given by the caller; none unless the event carries one. */
    default String getEventId() {
        return null;
    }

    /** Background events are kept out of the session. */
    default boolean isSessionIgnored() {
        return isBackGroundEvent();
    }
}
