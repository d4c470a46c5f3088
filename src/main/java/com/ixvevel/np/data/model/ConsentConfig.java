/*
 * Holds consent and privacy settings parsed from JSON, either from a String or JSONObject or by
 * streaming through a JsonReader. Both paths fill the same fields and record rawJson, so a config
 * read from the stream can be stored as text and restored later with fromJson. The two paths
 * differ for absent keys: parseJsonObject leaves empty strings and false, while readFrom leaves
 * fields untouched, which means null on a new instance.
 */
package com.ixvevel.np.data.model;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentConfig implements JsonModel {

    private String continent;
    private String city;
    private String region;
    /**
     * False unless a parse path finds it set; each path has its own rule for what counts as true.
     */
    private boolean doNotSell;
    private String consentMessage;
    private String adPreferenceCheck;
    private String euDialogPositive;
    private String euDialogNegative;
    private String country;
    private String lastPolicyUpdate;
    private String policyUpdateConcent;
    private String policyUpdateTitle;
    private String privacyPolicyUrl;
    private String termsOfUseUrl;
    /**
     * JSON text of the parsed object, as built by whichever parse method ran last.
     */
    private String rawJson;

    /**
     * Any failure, including malformed text, is swallowed and the same instance is returned; when
     * the JSONObject constructor throws, no field is changed.
     */
    public ConsentConfig fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return parseJsonObject(jsonObject);
        } catch (Exception ignored) {
        }
        return this;
    }

    public ConsentConfig parseJsonObject(JSONObject jObj) throws Exception {
        // rawJson keeps the whole input object, including keys this class does not read.
        rawJson = jObj.toString();
        // optString yields an empty string for a missing key, and optBoolean yields false when
        // doNotSell is missing or is neither a boolean nor a "true"/"false" string.
        continent = jObj.optString("continent");
        consentMessage = jObj.optString("consentMessage");
        adPreferenceCheck = jObj.optString("adPreferenceCheck");
        euDialogPositive = jObj.optString("euDialogPositive");
        euDialogNegative = jObj.optString("euDialogNegative");
        city = jObj.optString("city");
        region = jObj.optString("region");
        country = jObj.optString("country");
        lastPolicyUpdate = jObj.optString("last_policy_update");
        policyUpdateConcent = jObj.optString("policy_update_concent");
        policyUpdateTitle = jObj.optString("policy_update_title");
        doNotSell = jObj.optBoolean("doNotSell");
        privacyPolicyUrl = jObj.optString("url_privacy_policy");
        termsOfUseUrl = jObj.optString("url_terms_of_use");
        return this;
    }

    public String getAdPreferenceCheck() {
        return adPreferenceCheck;
    }

    public String getConsentMessage() {
        return consentMessage;
    }

    public String getEuDialogNegative() {
        return euDialogNegative;
    }

    public String getEuDialogPositive() {
        return euDialogPositive;
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getPolicyUpdateConcent() {
        return policyUpdateConcent;
    }

    public String getLastPolicyUpdate() {
        return lastPolicyUpdate;
    }

    public String getPolicyUpdateTitle() {
        return policyUpdateTitle;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getRegion() {
        return region;
    }

    public String getTermsOfUseUrl() {
        return termsOfUseUrl;
    }

    @Override
    public ConsentConfig readFrom(JsonReader reader) throws IOException, ParseException, JSONException {
        // Reads one JSON object. Each recognised key sets a field and is copied into jObj, so
        // rawJson here holds only those keys, not the full input.
        JsonToken next;
        JSONObject jObj = new JSONObject();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            next = reader.peek();
            String txt;
            // A JSON null skips the key, leaving the field with its earlier value and keeping the
            // key out of rawJson.
            if (next == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "continent":
                    continent = reader.nextString();
                    jObj.put("continent", continent);
                    break;

                case "city":
                    city = reader.nextString();
                    jObj.put("city", city);
                    break;

                case "region":
                    region = reader.nextString();
                    jObj.put("region", region);
                    break;

                case "country":
                    country = reader.nextString();
                    jObj.put("country", country);
                    break;
                case "last_policy_update":
                    lastPolicyUpdate = reader.nextString();
                    jObj.put("last_policy_update", lastPolicyUpdate);
                    break;

                case "policy_update_concent":
                    policyUpdateConcent = reader.nextString();
                    jObj.put("policy_update_concent", policyUpdateConcent);
                    break;
                case "policy_update_title":
                    policyUpdateTitle = reader.nextString();
                    jObj.put("policy_update_title", policyUpdateTitle);
                    break;

                case "adPreferenceCheck":
                    adPreferenceCheck = reader.nextString();
                    jObj.put("adPreferenceCheck", adPreferenceCheck);
                    break;
                case "consentMessage":
                    consentMessage = reader.nextString();
                    jObj.put("consentMessage", consentMessage);
                    break;
                case "euDialogPositive":
                    euDialogPositive = reader.nextString();
                    jObj.put("euDialogPositive", euDialogPositive);
                    break;
                case "euDialogNegative":
                    euDialogNegative = reader.nextString();
                    jObj.put("euDialogNegative", euDialogNegative);
                    break;
                case "doNotSell":
                    // nextString accepts a string or a number token, so "1" and 1 both give true;
                    // any other text, such as "true" or "0", gives false. The boolean itself is
                    // stored in jObj, so parseJsonObject's optBoolean reads it back correctly from
                    // rawJson.
                    txt = reader.nextString();
                    doNotSell = "1".equalsIgnoreCase(txt);
                    jObj.put("doNotSell", doNotSell);
                    break;
                case "url_privacy_policy":
                    privacyPolicyUrl = reader.nextString();
                    jObj.put("url_privacy_policy", privacyPolicyUrl);
                    break;
                case "url_terms_of_use":
                    termsOfUseUrl = reader.nextString();
                    jObj.put("url_terms_of_use", termsOfUseUrl);
                    break;
                // Unknown keys are consumed whole, nested values included, so the loop stays
                // aligned with the next name.
                default:
                    reader.skipValue();
                    break;
            }
        }

        rawJson = jObj.toString();
        reader.endObject();

        return this;
    }

    public boolean isDoNotSell() {
        return doNotSell;
    }

    /**
     * There is no title to convert, so both title hooks stay empty.
     */
    @Override
    public void finishTitle() {

    }

    @Override
    public void prepareTitle() {

    }
}
