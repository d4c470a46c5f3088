/*
 * Resolves the SSO and social base URLs once, when the class initializes, from AppConfig, and
 * falls back to fixed defaults when a value is null or empty.
 */
package com.login.nativesso.config;

import com.login.nativesso.social.AppConfig;

public class BaseUrls {

    public static String ssoBaseUrl;
    public static String socialBaseUrl;

    // Use the configured URLs when set, otherwise the defaults
    static {
        // AppConfig must already hold its URLs when this class first loads; values set afterwards
        // are not picked up here.
        if (fallbackSsoUrl() != null && !(fallbackSsoUrl().equalsIgnoreCase(""))) {
            ssoBaseUrl = fallbackSsoUrl();
        } else {
            ssoBaseUrl = "https://sso-api.example";
        }
        if (fallbackSocialUrl() != null && !(fallbackSocialUrl().equalsIgnoreCase(""))) {
            socialBaseUrl = fallbackSocialUrl();
        } else {
            socialBaseUrl = "https://social-api.example";
        }
    }

    static String fallbackSsoUrl() {
        return AppConfig.ssoUrl;
    }

    static String fallbackSocialUrl() {
        return AppConfig.socialUrl;
    }

}
