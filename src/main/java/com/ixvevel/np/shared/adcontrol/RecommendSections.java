/*
 * Builds and persists the user's section layout from a map of SectionItems and SharedPreferences.
 * load() must run first: it fills displaySectionIds, homeSectionIds, displaySections and
 * homeSections, and save, getHomeSections and getSelectedSectionIds read those fields.
 * loadSelections puts stored display sections first and appends newly seen pin-3 sections. save
 * rewrites the preferences only when the order, the selection or the default home has changed.
 * Static helpers count sessions and articles against a "sessions::articles" limit string, which
 * gates the coachmark and the recommend dialog.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.article.parser.ContentUtils;

import com.ixvevel.np.core.base.EuRegion;
import com.ixvevel.np.core.base.SessionComponent;
import com.ixvevel.np.core.di.ActivityRouter;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.section.SectionList;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.fragment.news.detail.common.DetailDialogs;
import com.ixvevel.np.shared.utils.AppUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RecommendSections {

    private ArrayList<SectionItem> displaySections;
    private ArrayList<SectionItem> homeSections;
    private LinkedHashSet<String> displaySectionIds;

    private LinkedHashSet<String> homeSectionIds;
    private String defaultHomeSectionId;

    RecommendSections() {

    }

    /**
     * Raises the article counter, but stops storing it once it passes the article limit, which is
     * the part after "::". For example, with "3::5" the stored count never goes above 5. Any
     * exception, such as a malformed limit, is logged and nothing is applied.
     */
    public static void incrementArticleCount(final Context context, String uid) {
        try {
            SharedPreferences recommendPfs = PrefsHelper.getPrefs(context);
            SharedPreferences.Editor etEditor = recommendPfs.edit();
            int currentCount = recommendPfs.getInt("keyRecommendEnableArticleCount", 0);
            ++currentCount;

            String recommendCountLimit = recommendPfs.getString("keyRecommendCountLimit", null);

            int maxArticleLimit = Integer.MAX_VALUE;
            if (recommendCountLimit != null && !TextUtils.isEmpty(recommendCountLimit)) {
                maxArticleLimit = Integer.parseInt(recommendCountLimit.split("::")[1]);
            }

            if (currentCount <= maxArticleLimit) {
                etEditor.putInt("keyRecommendEnableArticleCount", currentCount);
            }

            // Only the "Recommended-News-01" section drives the default-article counter behind the
            // recommend dialog.
            if (!TextUtils.isEmpty(uid) && uid.equalsIgnoreCase("Recommended-News-01")) {
                int currentDefaultCount = recommendPfs.getInt("keyRecommendDefaultArticleCount", 0);
                // A negative counter means the dialog was already shown, so counting stops for
                // good.
                if (currentDefaultCount >= 0) {
                    currentDefaultCount += 1;
                    int maxCount = recommendPfs.getInt("keyRecommendDefaultArticleLimit", -1);
                    // With the default limit of -1 the dialog never shows. With a limit of 3, the
                    // third such article shows the dialog and stores -1.
                    if (maxCount >= 0 && currentDefaultCount >= maxCount) {
                        DetailDialogs.showRecommendDialog(context);
                        currentDefaultCount = -1;
                    }
                    etEditor.putInt("keyRecommendDefaultArticleCount", currentDefaultCount);
                }
            }
            etEditor.apply();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Fills displaySections, homeSections and homeSectionIds from outMap. For the user-selected
     * flag, the stored selected set wins over the removed set, and a uid in neither leaves the
     * flag as it is.
     */
    private void loadSelections(SharedPreferences prefs, LinkedHashMap<String, SectionItem> outMap) {
        Set<String> selectString = prefs.getStringSet("keyUserSelectString", new LinkedHashSet<String>());
        Set<String> removedSections = prefs.getStringSet("key_user_removed_sections", new LinkedHashSet<String>());

        // First pass: walks the stored display ids in their saved order and adds only items that
        // are present in the map and pinned.
        if (displaySectionIds != null && displaySectionIds.size() > 0) {
            for (String key : displaySectionIds) {
                SectionItem item = outMap.get(key);
                if (item != null) {
                    if (item.isPinned()) {
                        if (selectString != null && selectString.contains(item.getUid())) {
                            item.setUserSelected(true);
                        } else if (removedSections != null && removedSections.contains(item.getUid())) {
                            item.setUserSelected(false);
                        }

                        displaySections.add(item);
                    }
                }
            }
        }

        LinkedHashSet<String> undisplayedSections = new LinkedHashSet<>();

        Collection<SectionItem> itemCollection = new ArrayList<>(outMap.values());

        // Second pass: skips items with navigation disabled and sorts the rest by pin position.
        for (SectionItem item : itemCollection) {
            if (!item.isNavigationEnabled()) {
                continue;
            }
            switch (item.getPinPosition()) {
                case 2:
                    homeSections.add(item);

                    // Moves the default home section to the front of homeSectionIds. For example,
                    // {A,B} followed by the default C gives {C,A,B}.
                    if (item.getUid().equalsIgnoreCase(defaultHomeSectionId)) {
                        LinkedHashSet<String> tmp = new LinkedHashSet<>();
                        tmp.add(item.getUid());
                        tmp.addAll(homeSectionIds);
                        homeSectionIds = tmp;
                    } else {
                        homeSectionIds.add(item.getUid());
                    }
                    break;
                case 3:
                    // Pin-3 sections that are not yet among the stored ids are appended, and their
                    // uids are recorded so they can be added to the id set after the loop.
                    if (!displaySectionIds.contains(item.getUid())) {
                        if (selectString != null && selectString.contains(item.getUid())) {
                            item.setUserSelected(true);
                        } else if (removedSections != null && removedSections.contains(item.getUid())) {
                            item.setUserSelected(false);
                        }

                        displaySections.add(item);
                        undisplayedSections.add(item.getUid());
                    }
                    break;
                default:
            }
        }

        // Keeps the stored order and appends the new ids, so displaySectionIds stays in step with
        // the order of displaySections.
        LinkedHashSet<String> set = new LinkedHashSet<>(displaySectionIds);
        set.addAll(undisplayedSections);
        displaySectionIds = set;

    }

    /**
     * Splits the visible sections into a pinned group (pin positions 1 and 2, with the default
     * home section moved to the front and "Home-Btm-01" left out) and a group for everything else.
     * An empty group is not added, so the result holds zero, one or two lists, and index 0 holds
     * the other group when nothing is pinned.
     */
    public static List<List<SectionItem>> groupSections(Context context, SectionList list) {

        List<SectionItem> pinnedItems = new ArrayList<>();
        List<SectionItem> otherItems = new ArrayList<>();

        String decFSection = AppUtils.getDefaultHomeSection(context);

        Collection<SectionItem> sections = list.getItemMap().values();

        for (SectionItem section : sections) {
            if (section != null && !section.isHideLeftMenu()) {
                switch (section.getPinPosition()) {
                    case 1:
                    case 2:
                        String uid = section.getUid();

                        if (uid.equalsIgnoreCase("Home-Btm-01")) {
                            // this section is left out of the grouping
                        } else if (uid.equalsIgnoreCase(decFSection)) {
                            pinnedItems.add(0, section);
                        } else {
                            pinnedItems.add(section);
                        }
                        break;
                    default:
                        otherItems.add(section);
                }
            }

        }


        List<List<SectionItem>> outList = new ArrayList<>();

        if (pinnedItems.size() > 0)
            outList.add(pinnedItems);

        if (otherItems.size() > 0)
            outList.add(otherItems);

        return outList;
    }

    /**
     * Returns the instance held by the SharedAppManager, reached by casting the ActivityRouter
     * instance.
     */
    public static RecommendSections getInstance(Context context) {
        return ((SharedAppManager) ActivityRouter.getInstance(context)).getRecommendSections();
    }

    /**
     * Raises the session counter, capped at the session limit (the part before "::"). It then
     * advances the coachmark session counter when the coachmark is due. The two steps have
     * separate try blocks, so a failure in the first does not skip the second.
     */
    public static void incrementSessionCount(Context context) {
        try {
            SharedPreferences recommendPfs = PrefsHelper.getPrefs(context);

            int currentCount = recommendPfs.getInt("keyRecommendEnableSessionCount", 0);
            ++currentCount;

            String recommendCountLimit = recommendPfs.getString("keyRecommendCountLimit", null);

            int maxSessionLimit = Integer.MAX_VALUE;
            if (recommendCountLimit != null && !TextUtils.isEmpty(recommendCountLimit)) {
                maxSessionLimit = Integer.parseInt(recommendCountLimit.split("::")[0]);
            }

            if (currentCount <= maxSessionLimit) {
                recommendPfs.edit().putInt("keyRecommendEnableSessionCount", currentCount).apply();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }

        try {
            if (shouldShowCoachmark(context)) {
                SharedPreferences recommendPrefs = PrefsHelper.getPrefs(context);
                int currentDefaultCount = recommendPrefs.getInt("recommendHomeSectionCoachmarkSession", 0);
                // A negative coachmark counter is never advanced.
                if (currentDefaultCount >= 0) {
                    ++currentDefaultCount;
                    recommendPrefs.edit().putInt("recommendHomeSectionCoachmarkSession", currentDefaultCount).apply();
                }
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Prefers the comma-joined string, which keeps the saved order, and falls back to the string
     * set only when the string is missing or empty. Errors are logged and give an empty set.
     */
    private static LinkedHashSet<String> loadDisplaySections(SharedPreferences prefs) {
        LinkedHashSet<String> displaySectionIds = new LinkedHashSet<>();
        try {
            final String joinedIds = prefs.getString("keyUserDisplaySectionsString", null);
            if (!TextUtils.isEmpty(joinedIds)) {
                Collections.addAll(displaySectionIds, joinedIds.split(","));
            } else {
                Set<String> strings = prefs.getStringSet("key_user_display_sections", new LinkedHashSet<String>());
                displaySectionIds.addAll(strings);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return displaySectionIds;
    }

    /**
     * Compares the two sets element by element in iteration order, so the same members in a
     * different order count as a change.
     */
    private boolean sectionsChanged(Set<String> s1, Set<String> s2) {
        return !Arrays.deepEquals(s1.toArray(), s2.toArray());
    }

    /**
     * True when the session count has reached the first limit or the article count has reached the
     * second. For example, with "3::5", three sessions are enough. A missing or empty limit, and
     * any parse error (which is logged), give false.
     */
    private static boolean isLimitReached(Context context) {
        try {
            SharedPreferences recommendPfs = PrefsHelper.getPrefs(context);
            String recommendCountLimit = recommendPfs.getString("keyRecommendCountLimit", null);

            if (recommendCountLimit == null || TextUtils.isEmpty(recommendCountLimit))
                return false;

            String[] countLimits = recommendCountLimit.split("::");

            int maxSessionCount = Integer.parseInt(countLimits[0]);

            int currentSessionCount = recommendPfs.getInt("keyRecommendEnableSessionCount", 0);

            if (currentSessionCount >= maxSessionCount) {
                return true;
            }

            int maxArticleCount = Integer.parseInt(countLimits[1]);

            int currentArticleCount = recommendPfs.getInt("keyRecommendEnableArticleCount", 0);

            if (currentArticleCount >= maxArticleCount) {
                return true;
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }

        return false;
    }

    /**
     * True only when a limit has been reached and the session region is NOT_IN_EU. Errors give
     * false.
     */
    public static boolean shouldShowCoachmark(Context context) {
        try {
            boolean limitCheck = isLimitReached(context);
            if (limitCheck) {
                EuRegion region = SessionComponent.getState(context);
                return region == EuRegion.NOT_IN_EU;
            }
            return limitCheck;
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return false;
    }

    /**
     * Returns copies, so callers can change the items without touching the stored list. Before
     * load() it returns an empty list.
     */
    public ArrayList<SectionItem> getDisplaySections() {
        ArrayList<SectionItem> displaySectionsTemp = new ArrayList<>();
        if (displaySections != null) {
            for (SectionItem displaySection : displaySections) {
                displaySectionsTemp.add(displaySection.copy());
            }
        }
        return displaySectionsTemp;
    }

    /**
     * Joins the home ids first, then the display ids that the user has selected. When no selection
     * is stored, every display id counts as selected. For example, home {H}, display {A,B} and
     * selected {B} give ["H","B"].
     */
    public String[] getSelectedSectionIds(Context context) {
        Set<String> userSelectedSet = PrefsHelper.getStringSet(context, "keyUserSelectString", new LinkedHashSet<String>());
        String prefSelectedIds = "";
        if (homeSectionIds != null && homeSectionIds.size() > 0) {
            prefSelectedIds = TextUtils.join(",", homeSectionIds);
        }

        if (displaySectionIds != null && displaySectionIds.size() > 0) {
            Set<String> choices = userSelectedSet == null || userSelectedSet.isEmpty() ?
                    new LinkedHashSet<>(displaySectionIds) : userSelectedSet;

            for (String uid : displaySectionIds) {
                if (choices.contains(uid)) {
                    prefSelectedIds = ContentUtils.joinNonEmpty(",", prefSelectedIds, uid);
                }
            }
        }

        if (!TextUtils.isEmpty(prefSelectedIds)) {
            return prefSelectedIds.split(",");
        }
        // When nothing is selected, the result is a one-element array holding null, not an empty
        // array.
        return new String[1];
    }

    /**
     * Returns the live list without copying it, and null before load() has run.
     */
    public ArrayList<SectionItem> getHomeSections() {
        return homeSections;
    }

    public void load(Context context, LinkedHashMap<String, SectionItem> outMap) {

        SharedPreferences sharedPrefs = PrefsHelper.getPrefs(context);

        displaySectionIds = loadDisplaySections(sharedPrefs);

        defaultHomeSectionId = PrefsHelper.getString(context, "keyDefaultHomeSection");

        // Falls back to "Home-01" when the stored default home is empty or not in the map, and
        // persists the fallback. If "Home-01" is also absent, the stored value is kept as it is.
        if (TextUtils.isEmpty(defaultHomeSectionId) || !outMap.containsKey(defaultHomeSectionId)) {
            if (outMap.containsKey("Home-01")) {
                defaultHomeSectionId = "Home-01";
                PrefsHelper.putString(context, "keyDefaultHomeSection", "Home-01");
                SeldeLixManager.setup(context);
            }
        }

        // Works on a copy, so removing "More-01" and "RCMD-01" does not change the caller's map.
        LinkedHashMap<String, SectionItem> sectionItemLinkedHashMap = new LinkedHashMap<>(outMap);
        sectionItemLinkedHashMap.remove("More-01");
        sectionItemLinkedHashMap.remove("RCMD-01");

        // The collections are reset here because loadSelections only appends to them.
        homeSectionIds = new LinkedHashSet<>();

        displaySections = new ArrayList<>();

        homeSections = new ArrayList<>();


        loadSelections(sharedPrefs, sectionItemLinkedHashMap);

    }

    /**
     * Rebuilds the display order from displaySecItem. Multi-widget items count as selected and all
     * others as removed. displaySectionIds must already be set by load(), because it is copied
     * first.
     */
    public String save(Context context, ArrayList<SectionItem> displaySecItem) {

        String result = null;
        LinkedHashSet<String> oldDisplaySections = new LinkedHashSet<>(displaySectionIds);
        Set<String> oldSelectedItems = PrefsHelper.getStringSet(context, "keyUserSelectString", new LinkedHashSet<String>());

        displaySections = new ArrayList<>();
        displaySectionIds = new LinkedHashSet<>();

        String selectedSectionIds = null;

        LinkedHashSet<String> selectedSections = new LinkedHashSet<>();
        LinkedHashSet<String> removedSections = new LinkedHashSet<>();

        for (SectionItem section :
                displaySecItem) {
            if (section.isMultiWidget()) {
                selectedSections.add(section.getUid());
                selectedSectionIds = ContentUtils.joinNonEmpty(",", selectedSectionIds, section.getName());
            } else {
                removedSections.add(section.getUid());
            }
            displaySectionIds.add(section.getUid());
            displaySections.add(section);
        }

        SharedPreferences prefs = PrefsHelper.getPrefs(context);

        String oldDefaultHome = prefs.getString("keyDefaultHomeSection", "");
        // Writes only when the display order, the selected set or the default home differs from
        // what is stored. Otherwise the method returns null.
        if (sectionsChanged(oldDisplaySections, displaySectionIds) || sectionsChanged(oldSelectedItems, selectedSections) || !oldDefaultHome.equals(defaultHomeSectionId)) {
            SharedPreferences.Editor etEditor = prefs.edit();
            etEditor.putStringSet("key_user_display_sections", displaySectionIds);
            etEditor.putString("keyUserDisplaySectionsString", TextUtils.join(",", displaySectionIds));
            etEditor.putStringSet("keyUserSelectString", selectedSections);
            etEditor.putStringSet("key_user_removed_sections", removedSections);

            // Appends a fresh random number to the old default home, so this key's stored value
            // changes on nearly every save.
            etEditor.putString("keySectionOrderChange", oldDefaultHome + new SecureRandom().nextInt());
            etEditor.apply();
            String homeSectionIds = null;
            for (SectionItem homeSection : homeSections) {
                homeSectionIds = ContentUtils.joinNonEmpty(",", homeSectionIds, homeSection.getName());
            }
            // The result lists the names of the home sections from the last load, followed by the
            // names of the selected sections, joined by commas.
            result = ContentUtils.joinNonEmpty(",", homeSectionIds, selectedSectionIds);
        }

        return result;
    }
}
