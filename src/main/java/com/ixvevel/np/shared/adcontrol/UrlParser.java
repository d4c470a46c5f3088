/*
 * Turns a notification link into an ArticleModel. splitUrlParts decodes the link and breaks it on
 * "//". parse reads the last segment as a one-letter type, an optional section and an article id,
 * and the segment before it as a publication id. Example: "pub:1//s7|456" splits to ["pub:1",
 * "s7|456"], giving type "s" (code 103), section "7", article "456" and publication "pub:1".
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;
import android.text.TextUtils;

import com.ixvevel.np.data.model.notification.ArticleModel;
import com.ixvevel.np.shared.R;

import app.article.parser.ContentUtils;

import java.net.URLDecoder;

public class UrlParser {

    /**
     * Returns null for empty input or on any exception.
     */
    private String[] splitUrlParts(String raw) {
        try {
            if (TextUtils.isEmpty(raw)) return null;
            raw = URLDecoder.decode(raw, "UTF-8");
            // Only links that do not start with "http" lose their query string; http links keep
            // it.
            if (!TextUtils.isEmpty(raw) && !raw.startsWith("http") && raw.contains("?")) {
                raw = raw.substring(0, raw.indexOf("?"));
            }
            String utm = null;
            // Text after the first "|" is set aside and re-attached to the last segment after
            // splitting. With only one segment it is not re-attached, so "s7|456" yields ["s7"].
            if (raw.indexOf("|") != -1) {
                utm = raw.substring(raw.indexOf("|") + 1);
                raw = raw.substring(0, raw.indexOf("|"));
            }

            if (raw.contains("///")) {
                raw = raw.replace("///", "//");
            }
            // The lookbehind keeps the "//" after "http:" or "https:" intact, so a full web URL
            // stays one segment.
            String[] pts = raw.split("(?<!https?:)//");
            String endP = pts.length >= 2 ? pts[pts.length - 1] : "";
            if (!TextUtils.isEmpty(utm)) {
                endP = endP + "|" + utm;
            }
            if (pts.length > 1) {
                pts[pts.length - 1] = endP;
            }
            return pts;
        } catch (Exception e) {
            return null;
        }
    }

    // Maps the one-letter link prefix to the article type code; unknown prefixes give 0.
    private int getTypeCode(String type) {
        int typeInt = 0;
        switch (type) {
            case "l": {
                typeInt = 11;
            }
            break;
            case "w": {
                typeInt = 3;
            }
            break;
            case "v": {
                typeInt = 4;
            }
            break;
            case "a": {
                typeInt = 5;
            }
            break;
            case "f": {
                typeInt = 6;
            }
            break;
            case "m": {
                typeInt = 7;
            }
            break;
            case "p": {
                typeInt = 8;
            }
            break;
            case "x": {
                typeInt = 102;
            }
            break;
            case "s": {
                typeInt = 103;
            }
            break;
            case "b": {
                typeInt = 104;
            }
            break;
            case "u": {
                typeInt = 105;
            }
            break;
            case "c": {
                typeInt = 106;
            }
            break;
        }
        return typeInt;
    }

    public ArticleModel parse(Context context, String alias, String notiUrl) {

        String[] codes = splitUrlParts(notiUrl);
        if (codes == null || codes.length < 1) {
            return null;
        }
        String publicationId = null;
        String msg = codes[codes.length - 1];
        String type = "failed";
        String articleId = msg;
        String sectionId = null;
        // An empty last segment gives type and article id "failed", and that type maps to code 0.
        if (TextUtils.isEmpty(msg)) {
            articleId = "failed";
        } else {
            // A segment starting with "http" is a web link of type "w", and its whole text is the
            // article id.
            if (msg.startsWith("http")) {
                type = "w";
            } else if (msg.contains("|")) {
                type = msg.substring(0, 1);
                String temp = msg.substring(0, msg.indexOf("|"));
                if (!TextUtils.isEmpty(temp)) {
                    if (temp.length() > 1) {
                        sectionId = temp.substring(1);
                    }
                }
                articleId = msg.substring(msg.indexOf("|") + 1);
            } else {
                type = msg.substring(0, 1);
                articleId = msg.substring(1);
            }
        }
        // Only the part before the first "-" is passed to extractDigits, so "123-title" uses
        // "123".
        String cleanId = ContentUtils.extractDigits(
                articleId.contains("-") ? articleId.substring(0, articleId.indexOf("-")) : articleId
        );

        int typeCode = getTypeCode(type);
        if (codes.length >= 2) {
            String maybePublication = codes[codes.length - 2];
            // The previous segment counts as a publication id only if splitting it on ":" gives
            // exactly two parts, as in "pub:1"; otherwise the default_publication_id string
            // resource is used.
            if (maybePublication.contains(":") && maybePublication.split(":").length == 2) {
                publicationId = maybePublication;
            }
        }

        if(TextUtils.isEmpty(publicationId)){
            publicationId=context.getResources().getString(R.string.default_publication_id);
        }

        return new ArticleModel(typeCode, sectionId, cleanId, publicationId, null, alias, notiUrl);
    }
}
