/*
 * Builds the form fields for posting a comment on an article. buildParams fills fixed protocol
 * values, the comment, optional user fields and publication-specific fields from the config.
 * buildParamsWithUrs adds a rating field on top of that when a rating of at least 1 is given.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.comment;

import android.text.TextUtils;

import com.login.nativesso.model.LoginUser;
import com.ixvevel.np.data.model.config.PubSpecificConfig;

import java.util.HashMap;
import java.util.Map;

public class ShareParams {

    /**
     * The user and config must be non-null. msid is written to three keys (msid, rootid and
     * article_id), so all three always hold the same value.
     */
    static Map<String, String> buildParams(String comment, LoginUser user, String msid, PubSpecificConfig config) {
        Map<String, String> map = new HashMap<>();
        map.put("roaltdetails", "1");
        map.put("msid", msid);
        map.put("rotype", "0");
        map.put("app", "toiIphone");

        map.put("message", comment);
        // Each user field is added only when it is non-empty, so missing profile data leaves its
        // key out instead of sending a blank value.
        if (!TextUtils.isEmpty(user.getName())) {
            map.put("fromname", user.getName());
        }
        if (!TextUtils.isEmpty(user.getEmail())) {
            // The email is trimmed, so surrounding whitespace from the profile is not posted.
            map.put("fromaddress", user.getEmail().trim());
        }
        if (!TextUtils.isEmpty(user.getLocation())) {
            map.put("location", user.getLocation());
        }
        if (!TextUtils.isEmpty(user.getUserId())) {
            map.put("userid", user.getUserId());
        }

        map.put("langid", config.getPostCommentLanguageid());
        map.put("feedtype", config.getPostCommentFeedtype());
        map.put("rchid", config.getPostCommentRchid());
        map.put("rootid", msid);
        map.put("article_id", msid);
        return map;
    }

    public static Map<String, String> buildParamsWithUrs(String comment, LoginUser user, String msid, PubSpecificConfig config, double urs) {
        Map<String, String> map = buildParams(comment, user, msid, config);
        // Ratings below 1, including 0, add no urs key. Otherwise the rating is doubled and
        // truncated: 3.5 gives "7" and 4.25 gives "8".
        if (urs >= 1) {
            final int ursThumbs = (int) (urs * 2);
            map.put("urs", Integer.toString(ursThumbs));
        }
        return map;

    }
}
