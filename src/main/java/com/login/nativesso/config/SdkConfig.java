/*
 * Holds global SDK settings; ApiEndpoints copies both version strings once, when it initializes.
 */
package com.login.nativesso.config;

public class SdkConfig {

    public static String partnerId = "";
    public static String partnerKey = "";
    public static String sdkVersion = "3.0.17.8";
    public static String apiVersion = "3";
}
