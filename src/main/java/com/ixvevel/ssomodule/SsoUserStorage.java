/*
 * Saves the SSO login user to app preferences as its toString text and rebuilds it by hand-parsing
 * that text, and reads a JSON-stored current user for logout. saveSsoUser writes under "sso_user";
 * loadSsoUser splits the stored text into key=value pieces, strips one wrapping character from
 * each value and feeds known keys to LoginUser setters, with parseKeyValueMap handling map-valued
 * fields. logoutCurrentUser loads "current_user", asks SsoManager to verify its id and removes
 * that preference on success. Parsing errors are logged and turn into a null result.
 */
package com.ixvevel.ssomodule;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;

import com.login.nativesso.listener.SsoCallback;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;

import com.ixvevel.np.data.model.user.CurrentUser;
import com.ixvevel.np.baseutils.prefs.PreferenceHelper;
import com.ixvevel.np.nplogger.AppLogger;

import network.client.core.model.ConnectivityNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class SsoUserStorage {

    /**
     * Returns null when "current_user" is missing or empty, or when JSON reading throws; the
     * exception is logged, not rethrown.
     */
    private static CurrentUser loadCurrentUser(final Context context) {
        final String currentUser = PreferenceHelper.getAppPreferences(context).getString("current_user", "");
        try {
            if (!TextUtils.isEmpty(currentUser)) {
                Reader streamReader = new InputStreamReader(new ByteArrayInputStream(currentUser.getBytes()));
                JsonReader reader = new JsonReader(streamReader);
                CurrentUser currentUser1 = new CurrentUser();
                currentUser1.readFromJson(reader);
                return currentUser1;
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return null;
    }

    /**
     * Builds a new array on each call, so callers can change it without affecting anyone else.
     */
    public static String[] emptyStringPair() {
        return new String[]{"", ""};
    }

    /**
     * Reads entries after the first "{": "{a=1, b=2" gives keys a and b with values "1" and "2",
     * with keys trimmed but values not. No "{" gives null, nothing after it gives an empty map,
     * and an entry without "=" throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> parseKeyValueMap(String string) {
        if (!string.contains("{")) {
            return null;
        }
        string = string.substring(string.indexOf("{") + 1);
        if (string.trim().isEmpty()) {
            return new HashMap<>();
        }
        final String[] split = string.split(",");
        final HashMap<String, String> hashMap = new HashMap<>();
        for (String aSplit : split) {
            final String[] split1 = aSplit.split("=", 2);
            hashMap.put(split1[0].trim(), split1[1]);
        }
        return hashMap;
    }

    /**
     * Returns null when "sso_user" is absent or empty, or when any parsing step throws, for
     * example when the text has no closing "}".
     */
    public static LoginUser loadSsoUser(final Context context) {
        final String savedUser = PreferenceHelper.getAppPreferences(context).getString("sso_user", null);
        try {
            if (savedUser != null && !TextUtils.isEmpty(savedUser)) {
                // Keeps only the text between the first "{" and the last "}", dropping the outer
                // wrapper.
                String string = savedUser.substring(savedUser.indexOf("{") + 1, savedUser.lastIndexOf("}"));
                // Splits on commas that are not followed by a "}" before the next "{", so commas
                // inside a nested {...} value such as emailList stay in one piece.
                String[] split = string.split(",(?![^{]*})");
                LoginUser loginUser = new LoginUser();
                for (String aSplit : split) {
                    // Drops each piece's last character, the closing quote or closing brace, so
                    // "ssoid='42'" becomes "ssoid='42".
                    aSplit = aSplit.substring(0, aSplit.length() - 1);
                    // The limit of 2 keeps any further "=" inside the value.
                    String[] split1 = aSplit.split("=", 2);
                    String trim = split1[0].trim();
                    String trim1 = split1[1].trim();
                    // Keys not listed here are ignored, leaving those LoginUser fields at their
                    // defaults.
                    switch (trim) {
                        case "ssoid":
                            loginUser.setSsoId(stripFirstChar(trim1));
                            break;
                        case "firstName":
                            loginUser.setFirstName(stripFirstChar(trim1));
                            break;
                        case "lastName":
                            loginUser.setLastName(stripFirstChar(trim1));
                            break;
                        case "primaryEmail":
                            loginUser.setPrimaryEmail(stripFirstChar(trim1));
                            break;
                        case "gender":
                            loginUser.setGender(stripFirstChar(trim1));
                            break;
                        case "city":
                            loginUser.setCity(stripFirstChar(trim1));
                            break;
                        case "dp":
                            loginUser.setDp(stripFirstChar(trim1));
                            break;
                        case "isEuUser":
                            loginUser.setEuUser(stripFirstChar(trim1));
                            break;
                        case "termsAccepted":
                            loginUser.setTermsAccepted(stripFirstChar(trim1));
                            break;
                        case "shareDataAllowed":
                            loginUser.setShareDataAllowed(stripFirstChar(trim1));
                            break;
                        case "dob":
                            loginUser.setDob(stripFirstChar(trim1));
                            break;
                        // Both spellings of the key feed the same setter.
                        case "fbConnected":
                        case "isFbConnected":
                            // parseBoolean yields true only for "true" in any letter case; any
                            // other text gives false.
                            loginUser.setFbConnected(Boolean.parseBoolean(stripFirstChar(trim1)));
                            break;
                        case "gpConnected":
                        case "isGpConnected":
                            loginUser.setGpConnected(Boolean.parseBoolean(stripFirstChar(trim1)));
                            break;
                        case "primeProfile":
                            loginUser.setPrimeProfile(stripFirstChar(trim1));
                            break;
                        case "verifiedMobileCountryCode":
                            loginUser.setVerifiedMobileCountryCode(stripFirstChar(trim1));
                            break;
                        case "verifiedMobileNumber":
                            loginUser.setVerifiedMobileNumber(stripFirstChar(trim1));
                            break;
                        case "unverifiedMobileCountryCode":
                            loginUser.setUnverifiedMobileCountryCode(stripFirstChar(trim1));
                            break;
                        case "unverifiedMobileNumber":
                            loginUser.setUnverifiedMobileNumber(stripFirstChar(trim1));
                            break;
                        case "timespointsPolicy":
                            loginUser.setTimespointsPolicy(stripFirstChar(trim1));
                            break;
                        case "passwordExists":
                            loginUser.setPasswordExists(Boolean.parseBoolean(stripFirstChar(trim1)));
                            break;
                        case "emailList":
                            // The value still starts with "{", so the "{a=b" left after the
                            // closing brace was dropped becomes a one-entry map from a to b.
                            loginUser.setEmailList(parseKeyValueMap(trim1));
                            break;
                        case "mobileList":
                            loginUser.setMobileList(parseKeyValueMap(trim1));
                            break;
                    }
                }
                return loginUser;
            }
        } catch (final Exception e) {
            AppLogger.printException(e);
        }
        return null;
    }

    /**
     * Removes the leading quote, so "'42" becomes "42"; an empty string throws, and loadSsoUser
     * catches that.
     */
    private static String stripFirstChar(String trim1) {
        return trim1.substring(1);
    }

    /**
     * Does nothing unless a stored current user has a non-empty id; the "current_user" preference
     * is removed only in onSuccess, while onError and onFailure leave it in place.
     */
    static void logoutCurrentUser(final Context context) {
        final CurrentUser user = SsoUserStorage.loadCurrentUser(context);
        if (user != null && !TextUtils.isEmpty(user.getId())) {
            SsoManager.getInstance(context).requestVerification(user.getId(), new SsoCallback() {

                @Override
                public void onSuccess() {
                    try {
                        PreferenceHelper.getAppPreferences(context).edit().remove("current_user").apply();
                    } catch (Exception e) {
                        AppLogger.printException(e);
                    }
                }

                @Override
                public void onError(ConnectivityNetworkInfo connectivityNetworkInfo) {

                }

                @Override
                public void onFailure(SsoError ssoError) {

                }
            });
        }
    }

    /**
     * Stores user.toString(), the text that loadSsoUser parses back; a null user stores null under
     * "sso_user", so loadSsoUser then returns null.
     */
    public static void saveSsoUser(final Context context, final LoginUser user) {
        final String string = (user != null) ? user.toString() : null;
        PreferenceHelper.getAppPreferences(context).edit().putString("sso_user", string).apply();
    }
}
