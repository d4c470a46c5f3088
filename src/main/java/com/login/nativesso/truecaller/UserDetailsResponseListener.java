/*
 * Handles the reply to a user-details request by merging the response's profile fields with the
 * stored session (SSECID, TICKETID, TGID, optional TK_SEC) into a LoginUser. That user is saved
 * with a CACHED_TIME timestamp and handed to the SsoLoginListener registered under
 * "GetUserDetailsCb". A GDPR opt-out (code 456) or a non-SUCCESS status is reported as an error
 * instead. In the non-SUCCESS case the stored session is cut down to its TGID, and an
 * UNAUTHORIZED_ACCESS message also clears the session through LoginErrors. Each notification
 * removes the callback from CallbackRegistry, and super runs before anything else in both
 * handlers.
 */
package com.login.nativesso.truecaller;

import android.content.Context;

import com.android.volley.VolleyError;
import com.login.nativesso.cache.CallbackRegistry;
import com.login.nativesso.callback.SsoLoginListener;
import com.login.nativesso.config.LoginErrors;
import com.login.nativesso.config.Logger;
import com.login.nativesso.config.ProfileSaver;
import com.login.nativesso.exception.SecurityException;
import com.login.nativesso.exception.ServerException;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.preferences.PreferenceHelper;
import com.login.nativesso.social.AppConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsResponseListener extends BaseResponseListener {
    @Override
    public void onResponse(JSONObject response) {
        // Unlike the One Tap listener, the base class sees the response first, on every path,
        // before the callback is looked up.
        super.onResponse(response);
        SsoLoginListener callback = (SsoLoginListener) CallbackRegistry.get("GetUserDetailsCb");
        try {
            // status and code are both required at top level; if either is missing, the
            // JSONException reaches the generic catch and is reported as REQUEST_FAILED.
            String status = response.getString("status");
            int code = response.getInt("code");
            Context context = AppConfig.getInstance().getContext();
            JSONObject session = ProfileSaver.loadSession(context);
            // code is checked before status, so {"status":"SUCCESS","code":456} still ends as the
            // GDPR error and nothing is saved.
            if (code == 456) {
                if (callback != null) {
                    callback.onError(LoginErrors.create(456, "USER_OPTED_OUT_GDPR_ERROR"));
                    CallbackRegistry.remove("GetUserDetailsCb");
                }
            } else {
                // Status is compared ignoring case, so "success" and "Success" both reach the
                // profile branch; anything else, such as "FAILURE", takes this branch.
                if (!"SUCCESS".equalsIgnoreCase(status)) {
                    //ticketrenewal
                    String tgid = session.getString("TGID");
                    // TGID was read just before this from the stored session; if the session is
                    // null or lacks TGID, the throw comes before the callback is told, and the
                    // generic catch reports REQUEST_FAILED instead.
                    if (callback != null) {
                        callback.onError(LoginErrors.create(4004, "GLOBAL_SESSION_NOT_EXIST"));
                        CallbackRegistry.remove("GetUserDetailsCb");
                    }
                    // Clearing runs before the TGID-only session below is written; a missing
                    // message or any failure while clearing is ignored.
                    try {
                        if ("UNAUTHORIZED_ACCESS".equals(response.getString("message"))) {
                            LoginErrors.clearSession(AppConfig.getInstance().getContext());
                        }
                    } catch (Exception ex) {

                    }
                    // keep only the TGID of the stored session
                    JSONObject newSession = new JSONObject();
                    newSession.put("TGID", tgid);
                    newSession.put("SSECID", "");
                    newSession.put("SOCIALTYPE", "");
                    newSession.put("TICKETID", "");
                    newSession.put("TK_SEC", "");
                    // The early return skips profile parsing; any callback was already told
                    // GLOBAL_SESSION_NOT_EXIST.
                    ProfileSaver.saveSession(context, newSession);
                    return;
                }
                //getGlobalSessionLogic
                LoginUser loginUser = new LoginUser();
                // These stay null when data is absent or JSON null, so a user built without data
                // carries only the session fields.
                JSONObject data = null;
                String firstName = null;
                String lastName = null;
                String email = null;
                String mobile = null;
                String profileImageUrl = null;
                String thumbImageUrl = null;
                String tinyImageUrl = null;
                String dp = null;
                String sourceChannel = null;
                String dob = "";
                String countryCode = "";

                if (response.has("data") && !response.isNull("data")) {
                    data = response.getJSONObject("data");
                    // firstName, lastName and email are required inside data: getString throws
                    // when one is missing, and the whole reply ends as REQUEST_FAILED. The other
                    // fields use optString and fall back to an empty string.
                    firstName = data.getString("firstName");
                    lastName = data.getString("lastName");
                    email = data.getString("email");
                    mobile = data.optString("mobile");
                    profileImageUrl = data.optString("profileImageUrl");
                    thumbImageUrl = data.optString("thumbImageUrl");
                    tinyImageUrl = data.optString("tinyImageUrl");
                    dp = data.optString("dp");
                    sourceChannel = data.optString("sourceChannel");
                    dob = data.optString("dob", "");
                    countryCode = data.optString("countryCode", "");

                    // emailList and mobileList are optional objects; each key is copied with its
                    // value read as a string into a fresh map, and the setter is skipped when the
                    // object is absent.
                    JSONObject jsonObject1 = data.optJSONObject("emailList");
                    if (jsonObject1 != null) {
                        Iterator<String> keys = jsonObject1.keys();
                        Map<String, String> map = new HashMap<>();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            map.put(key, jsonObject1.getString(key));
                        }
                        loginUser.setEmailList(map);
                    }

                    jsonObject1 = data.optJSONObject("mobileList");
                    if (jsonObject1 != null) {
                        Iterator<String> keys = jsonObject1.keys();
                        Map<String, String> map = new HashMap<>();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            map.put(key, jsonObject1.getString(key));
                        }
                        loginUser.setMobileList(map);
                    }

                    // mobileData is best effort: any failure here is swallowed, which leaves the
                    // verified or unverified code and mobile unset while the rest of the profile
                    // is still built.
                    try {
                        if (data.has("mobileData")) {
                            JSONObject mobileNumbers = data.getJSONObject("mobileData");
                            if (mobileNumbers.has("Verified")) {
                                JSONObject verifiedNum = mobileNumbers.getJSONObject("Verified");
                                loginUser.setVerifiedCode(ProfileSaver.getStringValue(verifiedNum, "code"));
                                loginUser.setVerifiedMobile(ProfileSaver.getStringValue(verifiedNum, "mobile"));
                            }

                            if (mobileNumbers.has("Unverified")) {
                                JSONObject unverifiedNum = mobileNumbers.getJSONObject("Unverified");
                                loginUser.setUnverifiedCode(ProfileSaver.getStringValue(unverifiedNum, "code"));
                                loginUser.setUnverifiedMobile(ProfileSaver.getStringValue(unverifiedNum, "mobile"));
                            }
                        }
                    } catch (Exception e) {
                    }

                    loginUser.setDob(dob);
                    loginUser.setCountryCode(countryCode);
                    // The three connected flags default to false when absent; passwordExists
                    // relies on optBoolean's own default, which is also false.
                    loginUser.setFbConnected(data.optBoolean("fbConnected", false));
                    loginUser.setGpConnected(data.optBoolean("gpConnected", false));
                    loginUser.setLnConnected(data.optBoolean("lnConnected", false));
                    loginUser.setPasswordExists(data.optBoolean("passwordExists"));
                    loginUser.setPrimaryEmail(ProfileSaver.getStringValue(data,"primaryEmail"));
                    // These first and last names are replaced further down by the getString values
                    // whenever a stored session exists.
                    loginUser.setFirstName(ProfileSaver.getStringValue(data, "firstName"));
                    loginUser.setLastName(ProfileSaver.getStringValue(data, "lastName"));
                    loginUser.setGender(ProfileSaver.getStringValue(data, "gender"));
                    loginUser.setSsoId(ProfileSaver.getStringValue(data,"ssoid"));
                    loginUser.setCity(ProfileSaver.getStringValue(data,"city"));
                    loginUser.setEuUser(ProfileSaver.getStringValue(data,"isEuUser"));
                    loginUser.setPrimeProfile(ProfileSaver.getStringValue(data,"primeProfile"));
                    loginUser.setShareDataAllowed(ProfileSaver.getStringValue(data,"shareDataAllowed"));
                    loginUser.setTermsAccepted(ProfileSaver.getStringValue(data,"termsAccepted"));
                    loginUser.setTimespointsPolicy(ProfileSaver.getStringValue(data,"timespointsPolicy"));
                    ProfileSaver.saveSecureValue(context,null,ProfileSaver.getStringValue(data,"csut_cssec"));
                    loginUser.setCsutCssec(ProfileSaver.getStringValue(data, "csut_cssec"));
                }

                try {
                    // Without a stored session the user is not saved and the listener is told
                    // GLOBAL_SESSION_NOT_EXIST.
                    if (session != null) {
                        // SSECID, TICKETID and TGID must all be in the stored session; a missing
                        // one throws JSONException, which is caught just below as
                        // GLOBAL_SESSION_NOT_EXIST rather than REQUEST_FAILED.
                        String ssecId = session.getString("SSECID");
                        String ticketId = session.getString("TICKETID");
                        String tgid = session.getString("TGID");
                        if (session.has("TK_SEC")) {
                            loginUser.setTkSec(session.getString("TK_SEC"));
                        }
                        loginUser.setSsecId(ssecId);
                        loginUser.setTicketId(ticketId);
                        loginUser.setTgid(tgid);

                        loginUser.setFirstName(firstName);
                        loginUser.setLastName(lastName);
                        loginUser.setEmail(email);
                        loginUser.setMobile(mobile);
                        loginUser.setDp(dp);
                        loginUser.setProfileImageUrl(profileImageUrl);
                        loginUser.setThumbImageUrl(thumbImageUrl);
                        loginUser.setTinyImageUrl(tinyImageUrl);
                        loginUser.setSourceChannel(sourceChannel);

                        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
                        // The user is saved, and CACHED_TIME set to the current time, only after
                        // every field is filled; the One Tap listener resets this same key to 0 at
                        // login.
                        PreferenceHelper.saveLoginUser(context, loginUser);
                        preferenceHelper.putLong(context, "CACHED_TIME", System.currentTimeMillis());

                        if (callback != null) {
                            callback.onUserDetails(loginUser);
                            CallbackRegistry.remove("GetUserDetailsCb");
                        }

                    } else if (callback != null) {
                        callback.onError(LoginErrors.create(4004, "GLOBAL_SESSION_NOT_EXIST"));
                        CallbackRegistry.remove("GetUserDetailsCb");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(LoginErrors.create(4004, "GLOBAL_SESSION_NOT_EXIST"));
                        CallbackRegistry.remove("GetUserDetailsCb");
                    }
                    Logger.error("NATIVESSO", "Error while parsing Json in getGlobalSession");
                }

            }
        } catch (ServerException e) {
            // ServerException maps to 4007 and SecurityException to 4008; both are reported only
            // when a callback is registered.
            if (callback != null) {
                e.printStackTrace();
                callback.onError(LoginErrors.create(4007, "SERVER_ERROR"));
                CallbackRegistry.remove("GetUserDetailsCb");
            }
        } catch (SecurityException se) {
            if (callback != null) {
                se.printStackTrace();
                callback.onError(LoginErrors.create(4008, "SECURITY_ISSUE"));
                CallbackRegistry.remove("GetUserDetailsCb");
            }
        } catch (Exception e) {
            // The generic catch also covers JSONExceptions from the top-level fields, from the
            // required data fields and from a missing TGID in the failure branch, and reports all
            // of them as 4002.
            e.printStackTrace();
            if (callback != null) {
                callback.onError(LoginErrors.create(4002, "REQUEST_FAILED"));
                CallbackRegistry.remove("GetUserDetailsCb");
            }
            Logger.error("NATIVESSO", "exception in renew ticket");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // super runs first; every Volley error, whatever its HTTP status, reaches the callback as
        // NETWORK_ERROR 4003.
        super.onErrorResponse(error);
        SsoLoginListener responseListener = (SsoLoginListener)
                CallbackRegistry.get("GetUserDetailsCb");
        if (responseListener != null) {
            responseListener.onError(LoginErrors.create(4003, "NETWORK_ERROR"));
            CallbackRegistry.remove("GetUserDetailsCb");
        }
    }
}
