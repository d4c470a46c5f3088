/*
 * Builds a page tag string for a URI by filling a template made of the app's base URL followed by
 * type, domain and id fields joined by "-$|$-". The constructor stores the URI and prepares the
 * template. build() then resolves the domain from the host and the type from the path segments,
 * using that domain, and then the id, replacing "<domain>", "<type>" and "<id>" in that order. A
 * field whose value comes out empty keeps its literal placeholder. The template field is rewritten
 * in place, so the returned string holds every replacement made so far.
 */
package com.ixvevel.np.shared.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvevel.np.shared.R;

import java.util.List;

public class PageTagBuilder {

    private String template;

    private final Uri uri;

    public PageTagBuilder(Context context, Uri uri) {

        this.uri = uri;
        initTemplate(context);
    }

    private void fillId(String type, List<String> segments) {

        String id = null;
        // Every type from resolveType is non-empty; only "cct", the fallback when no known segment
        // matches, takes the whole URI as the id.
        boolean isCct = !TextUtils.isEmpty(type) && type.equalsIgnoreCase("cct");

        if (isCct) {

            id = uri.toString();

        } else {

            int lastIndex = segments.size() - 1;

            // Searches from the last segment backwards, e.g. ["city","articleshow","98765.cms"]
            // gives "98765".
            id = findCmsSegment(segments, lastIndex);
        }

        replacePlaceholder("<id>", id);
    }

    /**
     * Empty values leave the placeholder literal in the output. Both key and value are taken
     * literally, so a "$" or "\" in value is copied as is.
     */
    private void replacePlaceholder(String key, String value) {

        if (!TextUtils.isEmpty(value)) {
            template = template.replace(key, value);
        }
    }

    private String resolveDomain() {

        // [0] Domain
        String domain = null;

        String host = uri.getHost();
        if (!TextUtils.isEmpty(host)) {

            if (host.contains("photogallery")) {

                domain = "p";
            }
        }

        replacePlaceholder("<domain>", domain);

        return domain;
    }

    private String resolveType(List<String> segments, String domain) {

        // [a] Check if `moviereview`
        String type = null;

        if (segments.contains("moviereview")) {

            type = "movie reviews";

        } else {

            // [b] Photomazaashow or photoshow
            if (segments.contains("photomazaashow") || segments.contains("photoshow")) {

                type = "photo";

            } else {

                if (segments.contains("videoshow")) {

                    type = "video";
                } else {

                    if (segments.contains("liveblog")) {

                        type = "lb";
                    } else {

                        // Checked after the other markers, so a path with both "videoshow" and
                        // "articleshow" is typed "video"; when the host contains "photogallery" an
                        // article counts as "photo".
                        if (segments.contains("articleshow")) {

                            // [c] Check if domain is 'p'
                            if ("p".equalsIgnoreCase(domain)) {

                                type = "photo";

                            } else {

                                type = "news";
                            }

                        } else {

                            type = "cct";
                        }
                    }
                }
            }
        }

        replacePlaceholder("<type>", type);

        return type;
    }

    private String findCmsSegment(List<String> segments, int md) {

        if (md < 0) {
            return null;
        }

        String seg = segments.get(md);
        String cmsSeg = null;

        if (!TextUtils.isEmpty(seg)) {

            if (seg.contains(".cms")) {

                // Keeps the text before the first dot: "abc.def.cms" gives "abc"; a segment
                // starting with "." gives an empty string, which ends the search but leaves "<id>"
                // in place.
                cmsSeg = seg.split("\\.")[0];
            }
        }

        if (cmsSeg == null) {

            cmsSeg = findCmsSegment(segments, md - 1);
        }

        return cmsSeg;
    }

    private void initTemplate(Context context) {

        this.template = DeeplinkUrls.buildBaseUrl(context) + "-$|$-type=<type>-$|$-domain=<domain>-$|$-id=<id>";
        // Replaces "<pubID>", if the base URL contains it, with the default publication id
        // resource.
        replacePlaceholder("<pubID>", context.getResources().getString(R.string.default_publication_id));
    }

    public String build() {

        String domain = resolveDomain();

        List<String> segments = uri.getPathSegments();

        // With no path segments only the domain is filled; type and id stay as placeholders.
        if (segments != null) {

            if (segments.size() > 0) {

                String type = resolveType(segments, domain);
                fillId(type, segments);
            }
        }

        return template;
    }
}
