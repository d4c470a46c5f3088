/*
 * Decides which personalized-feed cohort the user belongs to, keeps it in memory in
 * personalizedGroup and in shared preferences, and derives an analytics label (the GA CD index)
 * from it. refresh() reads the A/B value for the current build type from a SlotConfig and runs a
 * one-time migration. It then seeds the stored AB group, picks the cohort, forces "normalEU"
 * inside the European Union, computes and stores the GA CD index, and finally stores the cohort as
 * the current value. The index combines the cohort first recorded for the user with the current
 * one, and the config may move a user out of a cold-start initial cohort. The is* queries call
 * refresh only when no cohort is known yet and the caller asks for it.
 */
package com.ixvevel.np.shared.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvevel.np.data.model.config.SlotConfig;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.ui.PrefsHelper;

public class PersonalizedFeedManager {

    /**
     * Application context, used for every preference read and write and passed to refresh by the
     * query methods.
     */
    private final Context appContext;

    /**
     * Current cohort such as "ctn", "normal", "normalAB", "ctnColdStart", "normalABColdStart" or
     * "normalEU"; stays null until a refresh finds a non-empty A/B value, and
     * resolveColdStartIndex may overwrite it.
     */
    private String personalizedGroup;
    private String pendingGroup;

    public PersonalizedFeedManager(Context context) {

        appContext = context.getApplicationContext();

    }

    /**
     * Runs once: copies the value stored in `ctn_personalized_current_value`
     * to `ctn_personalized_initial_value` and flags the migration as done.
     */
    private void migrateGaIndexOnce() {

        final String PREF_PERSONALIZED_GA_CD_INDEX_NODIFIED_ONCE = "ctn_personalized_ga_cd_index_nodified_once";
        final String PREF_PERSONALIZED_INITIAL_VALUE = "ctn_personalized_initial_value";

        // [-1] Perform the migration only once
        if (!PrefsHelper.getBoolean(appContext, PREF_PERSONALIZED_GA_CD_INDEX_NODIFIED_ONCE, false)) {

            // [-2] Copy the current value to `ctn_personalized_initial_value`.
            final String oldGaValue = PrefsHelper.getString(appContext, "ctn_personalized_current_value", null);
            // Because refresh writes ctn_personalized_current_value only at its end, this reads
            // the cohort saved by an earlier refresh; when nothing is stored, nothing is copied,
            // yet the flag is still set, so no copy happens later.
            if (!TextUtils.isEmpty(oldGaValue)) {

                PrefsHelper.putString(appContext, PREF_PERSONALIZED_INITIAL_VALUE, oldGaValue);
            }

            // [-3] Flag down that this migration is done
            PrefsHelper.putBoolean(appContext, PREF_PERSONALIZED_GA_CD_INDEX_NODIFIED_ONCE, true);
        }
    }

    /**
     * Returns whatever RemoteConfigManager.getStore gives for this context; no instance is created
     * here.
     */
    public static PersonalizedFeedManager getInstance(Context context) {

        return RemoteConfigManager.getStore(context);
    }


    /**
     * Saves a group in `ctn_personalized_ab` if nothing is stored there yet.
     *
     * @param personalizedGroupFromRemoteConfig The group to store; 'normal' is stored instead
     *                                          when it is empty or the normal feed is forced.
     */
    private void saveAbGroupIfMissing(String personalizedGroupFromRemoteConfig) {

        final String PREF_PERSONALIZED_AB_KEY = "ctn_personalized_ab";

        if (TextUtils.isEmpty(PrefsHelper.getString(appContext, PREF_PERSONALIZED_AB_KEY))) {

            String groupValToSave;

            // Inside the EU "normal" is stored, while refresh then sets the in-memory cohort to
            // "normalEU"; this method writes only when the key is empty, so only refresh's "ctn"
            // or "normal" branches replace the stored group later.
            if (AppUtils.isInEuropeanUnion(appContext) || TextUtils.isEmpty(personalizedGroupFromRemoteConfig)) {

                groupValToSave = "normal";

            } else {

                groupValToSave = personalizedGroupFromRemoteConfig;
            }

            PrefsHelper.putString(appContext, PREF_PERSONALIZED_AB_KEY, groupValToSave);
        }
    }

    /**
     * Called from refresh after personalizedGroup is chosen; it may change personalizedGroup
     * through resolveColdStartIndex before refresh stores it.
     */
    private void updateGaCdIndex(final SlotConfig config) {

        final String PREF_PERSONALIZED_GA_CD_INDEX = "ctn_personalized_ga_cd_index";
        final String PREF_PERSONALIZED_INITIAL_VALUE = "ctn_personalized_initial_value";

        // There are two participating factors which decide the GA CD INDEX.
        //   1. Initial cohort (stored in `ctn_personalized_initial_value`)
        //   2. Current cohort (`personalizedGroup`)
        String gaCdIndexToSave = null;

        // Read before computeGaCdIndex may write it, so it holds the initial cohort recorded by
        // earlier refreshes or by the migration.
        String initialValForCurrentUser = PrefsHelper.getString(appContext, PREF_PERSONALIZED_INITIAL_VALUE);

        if (
                !TextUtils.isEmpty(initialValForCurrentUser) &&
                        (initialValForCurrentUser.equalsIgnoreCase("ctnColdStart") ||
                                initialValForCurrentUser.equalsIgnoreCase("normalABColdStart"))
                ) {

            // Cold start values are resolved against the config first.
            gaCdIndexToSave = resolveColdStartIndex(config, initialValForCurrentUser);
        }

        // Null here means either the initial cohort is not a cold-start one, or
        // resolveColdStartIndex found no movement value and the cohort is not "normalEU".
        if (gaCdIndexToSave == null) {
            /**
             * If the cold start value couldn't be resolved, then we use the process
             * described below.
             */
            gaCdIndexToSave = computeGaCdIndex(initialValForCurrentUser);
        }

        // If the new value isn't same as the previous one, we apply
        // the new value.
        if (!gaCdIndexToSave.equalsIgnoreCase(PrefsHelper.getString(appContext, PREF_PERSONALIZED_GA_CD_INDEX, null))) {

            // For a cold-start result this is the only write of the index, since
            // resolveColdStartIndex stores nothing.
            PrefsHelper.getPreferences(appContext).edit().putString(PREF_PERSONALIZED_GA_CD_INDEX, gaCdIndexToSave).apply();
        }
    }

    private String computeGaCdIndex(final String initialValForCurrentUser) {

        final String PREF_PERSONALIZED_INITIAL_VALUE = "ctn_personalized_initial_value";
        final String PREF_PERSONALIZED_GA_CD_INDEX = "ctn_personalized_ga_cd_index";

        String gaCdIndexToSave;

        // A single tag results here, e.g. initial "ctnColdStart" with current "ctnColdStart" gives
        // "PersonalisedfeedColdStart"; a cohort not listed below, such as "normal", gives
        // "NonPersonalisedfeed".
        if ((TextUtils.isEmpty(initialValForCurrentUser) || initialValForCurrentUser.equalsIgnoreCase(personalizedGroup))) {

            /**
             * If there is no value stored for `ctn_personalized_initial_value` or if
             * current cohort is same as previous one, then we set current
             * value to PREF_PERSONALIZED_INITIAL_VALUE and use it as GA CD index.
             */
            PrefsHelper.putString(appContext, PREF_PERSONALIZED_INITIAL_VALUE, personalizedGroup);

            if ("ctn".equalsIgnoreCase(personalizedGroup)) {

                gaCdIndexToSave = "Personalisedfeed";

            } else if ("ctnColdStart".equalsIgnoreCase(personalizedGroup)) {

                gaCdIndexToSave = "PersonalisedfeedColdStart";

            } else if ("normalAB".equalsIgnoreCase(personalizedGroup)) {

                gaCdIndexToSave = "NonPersonalisedfeedAB";

            } else if ("normalABColdStart".equalsIgnoreCase(personalizedGroup)) {

                gaCdIndexToSave = "NonPersonalisedfeedABColdStart";

            } else if ("normalEU".equalsIgnoreCase(personalizedGroup)) {

                gaCdIndexToSave = "NonPersonalisedfeedEU";

            } else {

                gaCdIndexToSave = "NonPersonalisedfeed";
            }

        } else {

            /**
             * If stored `ctn_personalized_initial_value` differs from the current value,
             * we use both of them to construct the GA CD INDEX.
             */
            String currentTag = "NonPersonalisedfeed";
            // Both tags start as "NonPersonalisedfeed" and each branch overrides only what it
            // recognises, so an unmatched current cohort falls back to it.
            String initialTag = "NonPersonalisedfeed";

            // E.g. initial "ctn" with current "normalEU" gives
            // "Personalisedfeed-NonPersonalisedfeedEU", and with current "normal" gives
            // "Personalisedfeed-NonPersonalisedfeed".
            if ("ctn".equalsIgnoreCase(initialValForCurrentUser)) {

                initialTag = "Personalisedfeed";
                if (personalizedGroup.equalsIgnoreCase("normalEU")) {

                    currentTag = "NonPersonalisedfeedEU";

                }

            } else if ("normalAB".equalsIgnoreCase(initialValForCurrentUser)) {

                initialTag = "NonPersonalisedfeedAB";

                if (personalizedGroup.equalsIgnoreCase("ctn")) {

                    currentTag = "Personalisedfeed";

                } else if (personalizedGroup.equalsIgnoreCase("normalEU")) {

                    currentTag = "NonPersonalisedfeedEU";

                }

            } else if ("normalABColdStart".equalsIgnoreCase(initialValForCurrentUser)) {

                initialTag = "NonPersonalisedfeedABColdStart";

                if (personalizedGroup.equalsIgnoreCase("ctn")) {

                    currentTag = "Personalisedfeed";

                } else if (personalizedGroup.equalsIgnoreCase("normalEU")) {

                    currentTag = "NonPersonalisedfeedEU";
                }

            } else if ("ctnColdStart".equalsIgnoreCase(initialValForCurrentUser)) {

                initialTag = "PersonalisedfeedColdStart";

                if (personalizedGroup.equalsIgnoreCase("ctn")) {

                    currentTag = "Personalisedfeed";

                } else if (personalizedGroup.equalsIgnoreCase("normalEU")) {

                    currentTag = "NonPersonalisedfeedEU";
                }

            } else {

                // Any initial cohort not listed above ends here; unless it is "normal" paired with
                // "normalEU", the result is "NonPersonalisedfeed-Personalisedfeed" whatever the
                // current cohort is.
                if ("normal".equalsIgnoreCase(initialValForCurrentUser) && personalizedGroup.equalsIgnoreCase("normalEU")) {

                    currentTag = "NonPersonalisedfeedEU";
                    initialTag = "NonPersonalisedfeed";

                } else {

                    currentTag = "Personalisedfeed";
                    initialTag = "NonPersonalisedfeed";
                }
            }

            gaCdIndexToSave = initialTag + "-" + currentTag;
        }

        // Stores the index here as well as in the caller, with the same compare-before-write
        // check.
        if (!gaCdIndexToSave.equalsIgnoreCase(PrefsHelper.getString(appContext, PREF_PERSONALIZED_GA_CD_INDEX, null))) {

            PrefsHelper.getPreferences(appContext).edit().putString(PREF_PERSONALIZED_GA_CD_INDEX, gaCdIndexToSave).apply();
        }

        return gaCdIndexToSave;
    }

    /**
     * When initial cohort is 'ctnColdStart' or 'normalABColdStart', resolves the
     * GA CD index from the config and the current cohort:-
     *
     * 1. In case of **ctnColdStart**:-
     * “PersonalisedfeedColdStart-Personalisedfeed”,
     * “PersonalisedfeedColdStart-NonPersonalisedfeedAB”,
     * “PersonalisedfeedColdStart-NonPersonalisedfeed”,
     * “PersonalisedfeedColdStart-NonPersonalisedfeedEU”
     *
     * 2. In case of **normalABColdStart**:-
     * NonPersonalisedfeedABColdStart-Personalisedfeed,
     * NonPersonalisedfeedABColdStart-NonPersonalisedfeedAB,
     * NonPersonalisedfeedABColdStart-NonPersonalisedfeed,
     * NonPersonalisedfeedABColdStart-NonPersonalisedfeedEU
     *
     * @return the resolved index, or null if it can't be resolved
     */
    private String resolveColdStartIndex(final SlotConfig config, String initialValForCurrentUser) {

        String gaCdIndexToSave = null;
        if ("ctnColdStart".equalsIgnoreCase(initialValForCurrentUser)) {

            // A non-empty movement value always replaces personalizedGroup, even one just set to
            // "normalEU" by refresh; values other than "ctn" and "normalAB" map to "normal".
            String tribalFeedSrcAny = config.getColdStartMovement();
            if (!TextUtils.isEmpty(tribalFeedSrcAny)) {

                if (tribalFeedSrcAny.equalsIgnoreCase("ctn")) {
                    personalizedGroup = "ctn";
                    gaCdIndexToSave = "PersonalisedfeedColdStart-Personalisedfeed";

                } else if (tribalFeedSrcAny.equalsIgnoreCase("normalAB")) {
                    personalizedGroup = "normalAB";
                    gaCdIndexToSave = "PersonalisedfeedColdStart-NonPersonalisedfeedAB";

                } else {
                    personalizedGroup = "normal";
                    gaCdIndexToSave = "PersonalisedfeedColdStart-NonPersonalisedfeed";
                }

            } else if (personalizedGroup.equalsIgnoreCase("normalEU")) {

                // Only reached with no movement value: an EU user gets an EU-suffixed index while
                // personalizedGroup stays "normalEU"; any other cohort returns null and falls
                // through to computeGaCdIndex.
                gaCdIndexToSave = "PersonalisedfeedColdStart-NonPersonalisedfeedEU";

            }

        } else if ("normalABColdStart".equalsIgnoreCase(initialValForCurrentUser)) {

            // When this source is present, the branch picks the cohort by the source's value.
            String personalizedSrcAny = config.getNormalColdStartMovement();
            if (!TextUtils.isEmpty(personalizedSrcAny)) {

                if (personalizedSrcAny.equalsIgnoreCase("ctn")) {
                    personalizedGroup = "ctn";
                    gaCdIndexToSave = "NonPersonalisedfeedABColdStart-Personalisedfeed";

                } else if (personalizedSrcAny.equalsIgnoreCase("normalAB")) {
                    personalizedGroup = "normalAB";
                    gaCdIndexToSave = "NonPersonalisedfeedABColdStart-NonPersonalisedfeedAB";

                } else {
                    personalizedGroup = "normal";
                    gaCdIndexToSave = "NonPersonalisedfeedABColdStart-NonPersonalisedfeed";
                }

            } else if (personalizedGroup.equalsIgnoreCase("normalEU")) {

                gaCdIndexToSave = "NonPersonalisedfeedABColdStart-NonPersonalisedfeedEU";

            }
        }

        return gaCdIndexToSave;
    }

    /**
     * Pulls data from remote configs and fixes up what to consider
     * as `personalizedGroup`.
     */
    public void refresh(Context context, SlotConfig config) {

        final String PREF_PERSONALIZED_AB_KEY = "ctn_personalized_ab";
        final String PREF_PERSONALIZED_CURRENT_VALUE = "ctn_personalized_current_value";

        if (config != null) {

            // An empty value makes the whole method do nothing, leaving personalizedGroup as it
            // was, possibly null.
            String personalizedGroupFromRemoteConfig = config.getAbTestForBuildType(AppUtils.getBuildType(context));

            if (!TextUtils.isEmpty(personalizedGroupFromRemoteConfig)) {

                // [-1] One-time migration of the initial value
                migrateGaIndexOnce();

                // [0] Save 'ctn_personalized_ab'
                saveAbGroupIfMissing(personalizedGroupFromRemoteConfig);

                SharedPreferences prefs = PrefsHelper.getPreferences(appContext);

                if ("ctn".equalsIgnoreCase(personalizedGroupFromRemoteConfig)) {

                    personalizedGroup = "ctn";
                    prefs.edit().putString(PREF_PERSONALIZED_AB_KEY, "ctn").apply();

                } else if ("normal".equalsIgnoreCase(personalizedGroupFromRemoteConfig)) {

                    personalizedGroup = "normal";
                    prefs.edit().putString(PREF_PERSONALIZED_AB_KEY, "normal").apply();

                } else {

                    // Any other remote value, such as "normalAB" or a cold-start one, defers to
                    // the group stored under ctn_personalized_ab, which saveAbGroupIfMissing seeds
                    // only when it is empty, so the first assigned group sticks across refreshes.
                    personalizedGroup = prefs.getString(PREF_PERSONALIZED_AB_KEY, null);
                }

                // EU
                if (AppUtils.isInEuropeanUnion(appContext)) {

                    // Applied after the A/B choice and before updateGaCdIndex, so the index is
                    // computed against "normalEU".
                    personalizedGroup = "normalEU";
                }

                // Updating GA CD INDEX
                updateGaCdIndex(config);

                // Written after updateGaCdIndex so it records any cohort that
                // resolveColdStartIndex moved the user to; this is the key migrateGaIndexOnce
                // copies from.
                if (!personalizedGroup.equalsIgnoreCase(prefs.getString(PREF_PERSONALIZED_CURRENT_VALUE, null))) {
                    prefs.edit().putString(PREF_PERSONALIZED_CURRENT_VALUE, personalizedGroup).apply();
                }

                // Runs only when a non-empty A/B value was found, after the cohort and index are
                // stored.
                SeldeLixManager.setup(context);
            }
        }


    }

    public boolean isColdStart(boolean shouldRefresh, final SlotConfig config) {

        // refresh may still leave the cohort null when config is null or has no A/B value, in
        // which case false is returned.
        if (TextUtils.isEmpty(personalizedGroup) && shouldRefresh) {

            refresh(appContext, config);
        }

        return !TextUtils.isEmpty(personalizedGroup) ?
                "ctnColdStart".equalsIgnoreCase(personalizedGroup) : false;
    }

    public boolean isPersonalized(boolean shouldRefresh, final SlotConfig config) {

        if (TextUtils.isEmpty(personalizedGroup) && shouldRefresh) {

            refresh(appContext, config);
        }

        // True for both the regular and cold-start personalized cohorts; "normalAB" and "normalEU"
        // count as not personalized.
        return "ctn".equalsIgnoreCase(personalizedGroup) ||
                "ctnColdStart".equalsIgnoreCase(personalizedGroup);
    }

    public boolean isNonPersonalizedAbOrEu(boolean shouldRefresh, final SlotConfig formsConfig) {

        if (TextUtils.isEmpty(personalizedGroup) && shouldRefresh) {

            refresh(appContext, formsConfig);
        }

        // Matches only the AB cold-start and EU cohorts; plain "normalAB" returns false.
        return !TextUtils.isEmpty(personalizedGroup) &&
                ("normalABColdStart".equalsIgnoreCase(personalizedGroup) || "normalEU".equalsIgnoreCase(personalizedGroup));

    }
}
