/* Missing class of the bundled login SDK: the signed-in user, written by toString in the form
   that SsoUserStorage reads back. */
package com.login.nativesso.model;

import java.util.Map;

public class LoginUser {
    private String ssoId;
    private String firstName;
    private String lastName;
    private String primaryEmail;
    private String gender;
    private String city;
    private String dp;
    private String euUser;
    private String termsAccepted;
    private String shareDataAllowed;
    private String dob;
    private String primeProfile;
    private String verifiedMobileCountryCode;
    private String verifiedMobileNumber;
    private String unverifiedMobileCountryCode;
    private String unverifiedMobileNumber;
    private String timespointsPolicy;
    private String email;
    private String mobile;
    private String countryCode;
    private String csutCssec;
    private String profileImageUrl;
    private String thumbImageUrl;
    private String tinyImageUrl;
    private String sourceChannel;
    private String ssecId;
    private String ticketId;
    private String tgid;
    private String tkSec;
    private boolean fbConnected;
    private boolean gpConnected;
    private boolean lnConnected;
    private boolean passwordExists;
    private Map<String, String> emailList;
    private Map<String, String> mobileList;

    public void setSsoId(String ssoId) {
        this.ssoId = ssoId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

    public void setEuUser(String euUser) {
        this.euUser = euUser;
    }

    public void setTermsAccepted(String termsAccepted) {
        this.termsAccepted = termsAccepted;
    }

    public void setShareDataAllowed(String shareDataAllowed) {
        this.shareDataAllowed = shareDataAllowed;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setPrimeProfile(String primeProfile) {
        this.primeProfile = primeProfile;
    }

    public void setVerifiedMobileCountryCode(String verifiedMobileCountryCode) {
        this.verifiedMobileCountryCode = verifiedMobileCountryCode;
    }

    public void setVerifiedMobileNumber(String verifiedMobileNumber) {
        this.verifiedMobileNumber = verifiedMobileNumber;
    }

    public void setUnverifiedMobileCountryCode(String unverifiedMobileCountryCode) {
        this.unverifiedMobileCountryCode = unverifiedMobileCountryCode;
    }

    public void setUnverifiedMobileNumber(String unverifiedMobileNumber) {
        this.unverifiedMobileNumber = unverifiedMobileNumber;
    }

    public void setTimespointsPolicy(String timespointsPolicy) {
        this.timespointsPolicy = timespointsPolicy;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCsutCssec(String csutCssec) {
        this.csutCssec = csutCssec;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public void setTinyImageUrl(String tinyImageUrl) {
        this.tinyImageUrl = tinyImageUrl;
    }

    public void setSourceChannel(String sourceChannel) {
        this.sourceChannel = sourceChannel;
    }

    public void setSsecId(String ssecId) {
        this.ssecId = ssecId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setTgid(String tgid) {
        this.tgid = tgid;
    }

    public void setTkSec(String tkSec) {
        this.tkSec = tkSec;
    }

    public void setFbConnected(boolean fbConnected) {
        this.fbConnected = fbConnected;
    }

    public void setGpConnected(boolean gpConnected) {
        this.gpConnected = gpConnected;
    }

    public void setLnConnected(boolean lnConnected) {
        this.lnConnected = lnConnected;
    }

    public void setPasswordExists(boolean passwordExists) {
        this.passwordExists = passwordExists;
    }

    public void setEmailList(Map<String, String> emailList) {
        this.emailList = emailList;
    }

    public void setMobileList(Map<String, String> mobileList) {
        this.mobileList = mobileList;
    }

    public void setVerifiedCode(String code) {
        this.verifiedMobileCountryCode = code;
    }

    public void setVerifiedMobile(String mobile) {
        this.verifiedMobileNumber = mobile;
    }

    public void setUnverifiedCode(String code) {
        this.unverifiedMobileCountryCode = code;
    }

    public void setUnverifiedMobile(String mobile) {
        this.unverifiedMobileNumber = mobile;
    }

    public String getId() {
        return ssoId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return lastName == null || lastName.isEmpty() ? firstName : firstName + " " + lastName;
    }

    public String getCity() {
        return city;
    }

    public String getLocation() {
        return city;
    }

    public String getUserId() {
        return ssoId;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    /** Fields that are set, as key='value' pairs; lists as key={k=v}. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("LoginUser{");
        append(sb, "ssoid", ssoId);
        append(sb, "firstName", firstName);
        append(sb, "lastName", lastName);
        append(sb, "primaryEmail", primaryEmail);
        append(sb, "gender", gender);
        append(sb, "city", city);
        append(sb, "dp", dp);
        append(sb, "isEuUser", euUser);
        append(sb, "termsAccepted", termsAccepted);
        append(sb, "shareDataAllowed", shareDataAllowed);
        append(sb, "dob", dob);
        append(sb, "primeProfile", primeProfile);
        append(sb, "verifiedMobileCountryCode", verifiedMobileCountryCode);
        append(sb, "verifiedMobileNumber", verifiedMobileNumber);
        append(sb, "unverifiedMobileCountryCode", unverifiedMobileCountryCode);
        append(sb, "unverifiedMobileNumber", unverifiedMobileNumber);
        append(sb, "timespointsPolicy", timespointsPolicy);
        append(sb, "email", email);
        append(sb, "mobile", mobile);
        append(sb, "countryCode", countryCode);
        append(sb, "csutCssec", csutCssec);
        append(sb, "profileImageUrl", profileImageUrl);
        append(sb, "thumbImageUrl", thumbImageUrl);
        append(sb, "tinyImageUrl", tinyImageUrl);
        append(sb, "sourceChannel", sourceChannel);
        append(sb, "ssecId", ssecId);
        append(sb, "ticketId", ticketId);
        append(sb, "tgid", tgid);
        append(sb, "tkSec", tkSec);
        append(sb, "fbConnected", String.valueOf(fbConnected));
        append(sb, "gpConnected", String.valueOf(gpConnected));
        append(sb, "lnConnected", String.valueOf(lnConnected));
        append(sb, "passwordExists", String.valueOf(passwordExists));
        appendMap(sb, "emailList", emailList);
        appendMap(sb, "mobileList", mobileList);
        return sb.append('}').toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (value == null || value.isEmpty()) return;
        if (sb.charAt(sb.length() - 1) != '{') sb.append(", ");
        sb.append(key).append("='").append(value).append('\'');
    }

    private static void appendMap(StringBuilder sb, String key, Map<String, String> map) {
        if (map == null || map.isEmpty()) return;
        if (sb.charAt(sb.length() - 1) != '{') sb.append(", ");
        sb.append(key).append('=').append(map);
    }

    public String getSsoId() {
        return ssoId;
    }

    public String getTermsAccepted() {
        return termsAccepted;
    }

    public String getShareDataAllowed() {
        return shareDataAllowed;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public String getImageUrl() {
        return profileImageUrl;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    /** Each e-mail of the account with its state ("Verified" or not). */
    public Map<String, String> getEmails() {
        return emailList;
    }

    /** Each mobile number of the account with its state ("Verified" or not). */
    public Map<String, String> getPhoneNumbers() {
        return mobileList;
    }
}
