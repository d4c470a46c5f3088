/*
 * Collects the server endpoint URLs the SDK calls, each built by joining a fixed path onto a base
 * URL from BaseUrls. Interface fields are implicitly public static final, but these initializers
 * are not compile-time constants. They run when the interface is first initialized, and that in
 * turn runs BaseUrls' static block. From then on the URLs are fixed, so later changes to BaseUrls,
 * AppConfig or SdkConfig never reach them. Almost every URL goes to the SSO host; only the four
 * provider response endpoints use the social host.
 */
package com.login.nativesso.config;

public interface ApiEndpoints {

    /**
     * Snapshot of SdkConfig.sdkVersion taken when this interface initializes; reassigning the
     * SdkConfig field afterwards leaves this value unchanged.
     */
    String sdkVersionValue = SdkConfig.sdkVersion;
    String apiVersionValue = SdkConfig.apiVersion;
    /**
     * Every SSO endpoint below is this value followed by its path, so a different base URL must be
     * in place before this interface is first touched.
     */
    String baseUrl = BaseUrls.ssoBaseUrl;
    /**
     * Only the provider response URLs use this host; linking, delinking and one-tap login still go
     * to baseUrl.
     */
    String socialBaseUrlValue = BaseUrls.socialBaseUrl;

    // App config
    String appListUrl = baseUrl + "/sso/crossapp/identity/native/appList";
    /**
     * Unlike most entries, this one and isValidPackageLoginUrl sit under /sso/app rather than the
     * crossapp native path.
     */
    String firstAppApiUrl = baseUrl + "/sso/app/getDataForDevice";

    // Login
    String isValidPackageLoginUrl = baseUrl + "/sso/app/identity/login/isValidPackage";
    String isValidPackageNativeUrl = baseUrl + "/sso/crossapp/identity/native/isValidPackage";
    String getLoginOtpUrl = baseUrl + "/sso/crossapp/identity/native/getLoginOtp";
    String tpLoginUrl = baseUrl + "/sso/crossapp/identity/native/tpLogin";
    String verifyLoginOtpPasswordUrl = baseUrl + "/sso/crossapp/identity/native/verifyLoginOtpPassword";
    String verifyLoginOtpPasswordGdprUrl = baseUrl + "/sso/crossapp/identity/native/verifyLoginOtpPasswordGdpr";

    // Password
    String getForgotPasswordOtpUrl = baseUrl + "/sso/crossapp/identity/native/getForgotPasswordOtp";
    String resendForgotPasswordOtpUrl = baseUrl + "/sso/crossapp/identity/native/resendForgotPasswordOTP";
    String verifyForgotPasswordUrl = baseUrl + "/sso/crossapp/identity/native/verifyForgotPassword";
    String setPasswordUrl = baseUrl + "/sso/crossapp/identity/native/setPassword";
    String changePasswordUrl = baseUrl + "/sso/crossapp/identity/native/changePassword";
    /**
     * Keep the exact casing of paths such as validatepassword and resendForgotPasswordOTP even
     * where it differs from the field name, since URL paths are matched as written.
     */
    String validatePasswordUrl = baseUrl + "/sso/crossapp/identity/native/validatepassword";

    // Session
    String getUserDetailsUrl = baseUrl + "/sso/crossapp/identity/native/getUserDetails";
    String signOutUserUrl = baseUrl + "/sso/crossapp/identity/native/signOutUser";
    String getNewTicketUrl = baseUrl + "/sso/crossapp/identity/native/getNewTicket";
    String renewTicketUrl = baseUrl + "/sso/crossapp/identity/native/renewTicket";

    // Registration
    String registerOnlyMobileUrl = baseUrl + "/sso/crossapp/identity/native/registerOnlyMobile";
    String resendSignUpOtpUrl = baseUrl + "/sso/crossapp/identity/native/resendSignUpOtp";
    String verifySignUpOtpUrl = baseUrl + "/sso/crossapp/identity/native/verifySignUpOTP";
    String verifyMobileUrl = baseUrl + "/sso/crossapp/identity/native/verifyMobile";
    String registerUserUrl = baseUrl + "/sso/crossapp/identity/native/registerUser";
    String updateMobileUrl = baseUrl + "/sso/crossapp/identity/native/updateMobile";
    String addAlternateEmailUrl = baseUrl + "/sso/crossapp/identity/native/addAlternateEmail";
    String verifyAlternateEmailUrl = baseUrl + "/sso/crossapp/identity/native/verifyAlternateEmail";
    String checkUserExistsUrl = baseUrl + "/sso/crossapp/identity/native/checkUserExists";

    // Profile
    String updateUserDetailsUrl = baseUrl + "/sso/crossapp/identity/native/updateUserDetails";
    String updateUserPermissionsUrl = baseUrl + "/sso/crossapp/identity/native/updateUserPermissions";
    String deleteUserUrl = baseUrl + "/sso/crossapp/identity/native/deleteUser";
    String uploadProfilePicUrl = baseUrl + "/sso/crossapp/identity/native/uploadProfilePic";
    String socialImageUploadUrl = baseUrl + "/sso/crossapp/identity/native/socialImageUpload";

    // Social
    String googlePlusResponseUrl = socialBaseUrlValue + "/msocialsite/app/v1googleplusresponse";
    String facebookResponseUrl = socialBaseUrlValue + "/msocialsite/app/facebookresponse";
    String linkedinResponseUrl = socialBaseUrlValue + "/msocialsite/app/linkedinresponse";
    String appleResponseUrl = socialBaseUrlValue + "/msocialsite/app/appleresponse";
    String linkSocialUrl = baseUrl + "/sso/crossapp/identity/native/linkSocial";
    String delinkSocialUrl = baseUrl + "/sso/crossapp/identity/native/delinkSocial";
    String gpOnetapLoginUrl = baseUrl + "/sso/crossapp/identity/native/gpOnetapLogin";

    // Truecaller
    String truecallerUrl = baseUrl + "/sso/crossapp/identity/native/truecaller";
    String verifyGsmaMobileUrl = baseUrl + "/sso/crossapp/identity/native/verifyGsmaMobile";

    // User channel
    String blockUserChannelUrl = baseUrl + "/sso/crossapp/identity/native/blockUserChannel";

    // Misc
    String trackSdkActiveEventUrl = baseUrl + "/sso/crossapp/identity/native/trackSdkActiveEvent";
    String getSsecFromTicketUrl = baseUrl + "/sso/crossapp/identity/native/getSsecFromTicket";
}
