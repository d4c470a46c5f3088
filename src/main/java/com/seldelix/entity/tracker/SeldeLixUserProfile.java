/*
 * Collects user profile attributes through a fluent Builder and freezes them into a
 * SeldeLixUserProfile event that reports itself through the SeldeLixBaseEvent methods. Each typed
 * Builder setter stores its value twice: in a dedicated field and in customPropertiesMap under the
 * key of the matching ProfileProperties constant. The free-form setProperty and setProperties
 * calls write only into that map, and they refuse any key that belongs to a ProfileProperties
 * constant, so reserved keys can only be set through their typed setters. build() hands the
 * Builder to the private constructor, which copies every field across, including the map and list
 * references.
 */
package com.seldelix.entity.tracker;

import com.seldelix.entity.DateUtils;
import com.seldelix.entity.keys.Gender;
import com.seldelix.entity.keys.ProfileProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A built profile holds the same map and list objects that its Builder created, so the getters
 * return those live collections rather than copies.
 */
public class SeldeLixUserProfile implements SeldeLixBaseEvent {

    private String firstName;
    private String lastName;
    private String gender;
    private String dateOfBirth;
    private Integer age;
    private String address;
    private Integer pinCode;
    private String gcmId;
    private String fcmId;
    private String uachannelId;
    private String emailID;
    private String mobileNumber;
    private String acquisitionSource;
    private String appStore;
    private String carrier;
    private String utmSource;
    private String utmMedium;
    private String utmCampaign;
    private String utmContent;
    private Boolean pushDisabled;
    private Boolean smsDisabled;
    private Boolean emailDisabled;

    /**
     * Set only by its Builder setter and never entered into customPropertiesMap;
     * isAutoCollectedEvent reports it.
     */
    private boolean isAutoCollected;

    /**
     * Taken by reference from the Builder, whose constructor creates it empty.
     */
    private List<ProfileProperties> modifiedPropertiesList;

    private boolean isBackGroundEvent;

    /**
     * Kept only in this field, not in customPropertiesMap, and exposed through the overridden
     * getUserId.
     */
    private String userId;

    /**
     * Typed setters fill it under ProfileProperties keys, and setProperty fills it under caller
     * keys. Values are String, Integer, Boolean or List<String>, and a value is null when a typed
     * setter was given null.
     */
    private HashMap<String, Object> customPropertiesMap;

    /**
     * Each setter returns this so calls can be chained. Calling the same setter twice keeps only
     * the last value, in both the field and the map.
     */
    public static class Builder {

        private String firstName;
        private String lastName;
        private String gender;
        private String dateOfBirth;
        private Integer age;
        private String address;
        private Integer pinCode;
        private String gcmId;
        private String fcmId;
        private String uachannelId;
        private String emailID;
        private String mobileNumber;
        private String acquisitionSource;
        private String appStore;
        private String carrier;
        private String utmSource;
        private String utmMedium;
        private String utmCampaign;
        private String utmContent;
        private Boolean pushDisabled;
        private Boolean smsDisabled;
        private Boolean emailDisabled;
        /**
         * Both primitive flags default to false, so a profile built without these setters is
         * neither auto-collected nor a background event.
         */
        private boolean isAutoCollected = false;

        private boolean isBackGroundEvent = false;
        private String userId;
        private List<ProfileProperties> modifiedPropertiesList;
        private HashMap<String, Object> customPropertiesMap;


        /**
         * Scans every ProfileProperties constant and throws IllegalArgumentException if key equals
         * that constant's key; otherwise it returns true, so the callers' if-tests never see
         * false. For example, passing the key of ProfileProperties.AGE throws, which points the
         * caller to setAge. A null key throws NullPointerException from contentEquals before any
         * comparison can match.
         */
        private boolean checkForValidProperties(String key) throws RuntimeException {
            ProfileProperties[] propertiesEnumArray = ProfileProperties.values();
            for (ProfileProperties propertiesEnum : propertiesEnumArray) {
                if (key.contentEquals(propertiesEnum.getKey())) {
                    throw new IllegalArgumentException("Specific setter expected for " + key);
                }
            }
            return true;
        }

        /**
         * Creates the collections up front so setters can put into customPropertiesMap without
         * null checks.
         */
        public Builder() {
            modifiedPropertiesList = new ArrayList<>();
            customPropertiesMap = new HashMap<>();
        }

        /**
         * Can be called more than once, but every profile built receives this Builder's same map
         * and list instances, so later setter calls on this Builder also show up in profiles built
         * earlier.
         */
        public SeldeLixUserProfile build() {
            return new SeldeLixUserProfile(this);
        }

        public Builder setAcquisitionSource(final String acquisitionSource) {
            this.acquisitionSource = acquisitionSource;
            customPropertiesMap.put(ProfileProperties.ACQUISITION_SOURCE.getKey(), this.acquisitionSource);
            return this;
        }

        public Builder setAddress(final String address) {
            this.address = address;
            customPropertiesMap.put(ProfileProperties.ADDRESS.getKey(), this.address);
            return this;
        }

        public Builder setAge(final Integer age) {
            this.age = age;
            customPropertiesMap.put(ProfileProperties.AGE.getKey(), this.age);
            return this;
        }

        public Builder setAppStore(final String appStore) {
            this.appStore = appStore;
            customPropertiesMap.put(ProfileProperties.APP_STORE.getKey(), this.appStore);
            return this;
        }

        public Builder setCarrier(final String carrier) {
            this.carrier = carrier;
            customPropertiesMap.put(ProfileProperties.CARRIER.getKey(), this.carrier);
            return this;
        }

        /**
         * Stores the date as text formatted with the pattern yyyy-MM-dd, not the Date object
         * itself, in both the field and the map.
         */
        public Builder setDateOfBirth(final Date dob) {
            this.dateOfBirth = DateUtils.parseDateToString(dob, "yyyy-MM-dd");
            customPropertiesMap.put(ProfileProperties.DATE_OF_BIRTH.getKey(), this.dateOfBirth);
            return this;
        }

        public Builder setEmailDisabled(final Boolean emailDisabled) {
            this.emailDisabled = emailDisabled;
            customPropertiesMap.put(ProfileProperties.DISABLE_EMAIL.getKey(), this.emailDisabled);
            return this;
        }

        public Builder setEmailID(final String emailID) {
            this.emailID = emailID;
            customPropertiesMap.put(ProfileProperties.EMAIL_ID.getKey(), this.emailID);
            return this;
        }

        public Builder setFcmId(final String fcmId) {
            this.fcmId = fcmId;
            customPropertiesMap.put(ProfileProperties.FCM_ID.getKey(), this.fcmId);
            return this;
        }

        public Builder setFirstName(final String firstName) {
            this.firstName = firstName;
            customPropertiesMap.put(ProfileProperties.FIRST_NAME.getKey(), this.firstName);
            return this;
        }

        public Builder setGcmId(final String gcmId) {
            this.gcmId = gcmId;
            customPropertiesMap.put(ProfileProperties.GCM_ID.getKey(), this.gcmId);
            return this;
        }

        public Builder setGender(final Gender gender) {
            // A null gender leaves both the field and the map untouched, whereas the other typed
            // setters put null into the map.
            if (gender == null) {
                return this;
            }
            this.gender = gender.getValue();
            customPropertiesMap.put(ProfileProperties.GENDER.getKey(), this.gender);
            return this;
        }

        /**
         * Only flags the event; nothing is written into customPropertiesMap.
         */
        public Builder setIsAutoCollected(final boolean isAutoCollected) {
            this.isAutoCollected = isAutoCollected;
            return this;
        }

        public Builder setIsBackGroundEvent(final boolean isBackGroundEvent) {
            this.isBackGroundEvent = isBackGroundEvent;
            return this;
        }

        public Builder setLastName(final String lastName) {
            this.lastName = lastName;
            customPropertiesMap.put(ProfileProperties.LAST_NAME.getKey(), this.lastName);
            return this;
        }

        public Builder setMobileNumber(final String mobileNumber) {
            this.mobileNumber = mobileNumber;
            customPropertiesMap.put(ProfileProperties.MOBILE_NUMBER.getKey(), this.mobileNumber);
            return this;
        }

        public Builder setPinCode(final Integer pincode) {
            this.pinCode = pincode;
            customPropertiesMap.put(ProfileProperties.PIN_CODE.getKey(), this.pinCode);
            return this;
        }

        /**
         * Stores the list under a caller-chosen key. The list object itself is put into the map,
         * so later changes made to it appear there too.
         */
        public Builder setProperties(final String key, final List<String> property) {
            if (checkForValidProperties(key)) {
                customPropertiesMap.put(key, property);
            }
            return this;
        }

        /**
         * The String, int and boolean overloads share one pattern: they reject reserved keys, then
         * put the value. This replaces any earlier value under the same key, including one written
         * by a different overload.
         */
        public Builder setProperty(final String key, final String property) {
            if (checkForValidProperties(key)) {
                customPropertiesMap.put(key, property);
            }
            return this;
        }

        public Builder setPushDisabled(final Boolean pushDisabled) {
            this.pushDisabled = pushDisabled;
            customPropertiesMap.put(ProfileProperties.DISABLE_PUSH.getKey(), this.pushDisabled);
            return this;
        }

        public Builder setSMSDisabled(final Boolean smsDisabled) {
            this.smsDisabled = smsDisabled;
            customPropertiesMap.put(ProfileProperties.DISABLE_SMS.getKey(), this.smsDisabled);
            return this;
        }

        public Builder setUAChannelID(final String uachannelId) {
            this.uachannelId = uachannelId;
            customPropertiesMap.put(ProfileProperties.UA_CHANNEL_ID.getKey(), this.uachannelId);
            return this;
        }

        public Builder setUTMCampaign(final String utmCampaign) {
            this.utmCampaign = utmCampaign;
            customPropertiesMap.put(ProfileProperties.UTM_CAMPAIGN.getKey(), this.utmCampaign);
            return this;
        }

        public Builder setUTMContent(final String utmContent) {
            this.utmContent = utmContent;
            customPropertiesMap.put(ProfileProperties.UTM_CONTENT.getKey(), this.utmContent);
            return this;
        }

        public Builder setUTMMedium(final String utmMedium) {
            this.utmMedium = utmMedium;
            customPropertiesMap.put(ProfileProperties.UTM_MEDIUM.getKey(), this.utmMedium);
            return this;
        }

        public Builder setUTMSource(final String utmSource) {
            this.utmSource = utmSource;
            customPropertiesMap.put(ProfileProperties.UTM_SOURCE.getKey(), this.utmSource);
            return this;
        }

        /**
         * Unlike the profile attribute setters, this does not write the user id into
         * customPropertiesMap.
         */
        public Builder setUserId(final String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * The int is boxed to Integer when it is stored.
         */
        public Builder setProperty(final String key, final int value) {
            if (checkForValidProperties(key)) {
                customPropertiesMap.put(key, value);
            }
            return this;
        }

        public Builder setProperty(final String key, final boolean value) {
            if (checkForValidProperties(key)) {
                customPropertiesMap.put(key, value);
            }
            return this;
        }

    }

    /**
     * Equivalent to new Builder(); each call returns a fresh Builder with empty collections.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String getAcquisitionSource() {
        return acquisitionSource;
    }

    public String getAddress() {
        return address;
    }

    public Integer getAge() {
        return age;
    }

    public String getAppStore() {
        return appStore;
    }

    public String getCarrier() {
        return carrier;
    }

    /**
     * Returns the live map shared with the Builder, so edits made through it change this profile's
     * data.
     */
    public HashMap<String, Object> getCustomPropertiesMap() {
        return this.customPropertiesMap;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public Boolean getEmailDisabled() {
        return emailDisabled;
    }

    public String getEmailID() {
        return emailID;
    }

    /**
     * Returns the same fixed name for every profile, whichever attributes were set.
     */
    @Override
    public String getEventName() {
        return "grx_profile";
    }

    public String getFcmId() {
        return fcmId;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getGcmId() {
        return gcmId;
    }

    public String getGender() {
        return gender;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    /**
     * Returns the list created by the Builder, not a copy.
     */
    public List<ProfileProperties> getModifiedPropertiesList() {
        return modifiedPropertiesList;
    }

    public Integer getPinCode() {
        return this.pinCode;
    }

    public Boolean getPushDisabled() {
        return this.pushDisabled;
    }

    public Boolean getSMSDisabled() {
        return this.smsDisabled;
    }

    public String getUAChannelID() {
        return this.uachannelId;
    }

    public String getUTMCampaign() {
        return utmCampaign;
    }

    public String getUTMContent() {
        return utmContent;
    }

    public String getUTMMedium() {
        return utmMedium;
    }

    public String getUTMSource() {
        return utmSource;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public boolean isAutoCollectedEvent() {
        return isAutoCollected;
    }

    @Override
    public boolean isBackGroundEvent() {
        return isBackGroundEvent;
    }

    /**
     * Private, so instances come only from Builder.build(). Each field is copied straight across,
     * and the collections are passed by reference.
     */
    private SeldeLixUserProfile(final Builder builder) {
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.gender = builder.gender;
        this.dateOfBirth = builder.dateOfBirth;
        this.age = builder.age;
        this.address = builder.address;
        this.pinCode = builder.pinCode;
        this.gcmId = builder.gcmId;
        this.fcmId = builder.fcmId;
        this.uachannelId = builder.uachannelId;
        this.emailID = builder.emailID;
        this.mobileNumber = builder.mobileNumber;
        this.acquisitionSource = builder.acquisitionSource;
        this.appStore = builder.appStore;
        this.carrier = builder.carrier;
        this.utmSource = builder.utmSource;
        this.utmMedium = builder.utmMedium;
        this.utmCampaign = builder.utmCampaign;
        this.utmContent = builder.utmContent;
        this.pushDisabled = builder.pushDisabled;
        this.smsDisabled = builder.smsDisabled;
        this.emailDisabled = builder.emailDisabled;
        this.isAutoCollected = builder.isAutoCollected;
        this.modifiedPropertiesList = builder.modifiedPropertiesList;
        this.isBackGroundEvent = builder.isBackGroundEvent;
        this.userId = builder.userId;
        this.customPropertiesMap = builder.customPropertiesMap;
    }
}
