/*
 * Maps each event attribute constant to the fixed string key it is sent under. Callers read that
 * string through getKey or getValue; both return the same value, which the constructor sets once
 * per constant.
 */
package com.seldelix.entity.keys;

public enum EventProperties {

    NETWORK("network"),
    APP_VERSION("appVersion"),
    APP_VERSION_CODE("appVersionCode"),
    DEVICE_MODEL("deviceModel"),
    DEVICE_MAUFACTURER("deviceManufacturer"),
    OS_VERSION("osVersion"),
    OS_API_LEVEL("osAPILevel"),
    DEVICE_LOCALE("localeLang"),
    DEVICE_TIMEZONE("timezone"),
    LATITUDE("latitude"),
    LONGITUDE("longitude"),
    CITY("city"),
    COUNTRY("country"),
    REGION("region"),
    SOURCE("source"),
    ANDROID_ID("androidId"),
    ADVERTISEMENT_ID("advertisementId"),
    OLD_VERSION_NAME("old_version"),
    NEW_VERSION_NAME("new_version"),
    EU_USER("isEUUser"),
    PUSHNOTI_STATUS("pushnoti_status"),
    GRX_SUBDOMAIN("subDomain");

    /**
     * Wire key for this constant. Only the constructor assigns it, and nothing in the enum changes
     * it afterwards.
     */
    private String key;

    EventProperties(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** Same as getKey(), under the name the GDPR filter and install tracker use. */
    public String getValue() {
        return key;
    }
}
