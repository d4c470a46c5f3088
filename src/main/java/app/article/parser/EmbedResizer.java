/*
 * Rescales the width and height attributes of an HTML embed snippet so it fits the screen width
 * minus a margin while keeping its proportions. resizeToScreen first calls computeAspectRatio,
 * whose readDimension calls parse both numbers and record the exact attribute text in widthAttr
 * and heightAttr. Only after that can the text be replaced. The new height, converted to pixels,
 * is kept for getScaledWidth, so that getter is only meaningful after a resize.
 */
package app.article.parser;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixvevel.np.nplogger.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmbedResizer {
    /**
     * Exact attribute text from the last readDimension match, such as width="560", kept so
     * resizeToScreen can replace it verbatim.
     */
    private String widthAttr;
    private String heightAttr;
    /**
     * Stays -1 until resizeToScreen reaches its last step.
     */
    private int scaledWidth = -1;

    /**
     * Falls back to 1 only if an exception escapes; readDimension already catches its own, and
     * returns 0 for a missing attribute.
     */
    private double computeAspectRatio(String targetString) {
        double aspectRatio = 1;
        try {
            double width = readDimension(targetString, "width");
            double height = readDimension(targetString, "height");
            // Double division does not throw, so a zero height gives an infinite or NaN ratio
            // rather than reaching the catch.
            aspectRatio = width / height;
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return aspectRatio;
    }

    /**
     * Returns 0 when no quoted integer attribute is found. When several match, the last match sets
     * both the returned number and the stored attribute text.
     */
    private double readDimension(String targetString, String dimType) {
        double value = 0;
        try {
            Matcher m = Pattern.compile(dimType + "=\"[0-9]+\"").matcher(targetString);
            String pattern = "";
            while (m.find()) {
                pattern = m.group();
                if (dimType.equalsIgnoreCase("width")) {
                    widthAttr = pattern;
                } else if (dimType.equalsIgnoreCase("height")) {
                    heightAttr = pattern;
                }

                if (!TextUtils.isEmpty(pattern)) {
                    // Worked example: width="560" loses width=" to give 560", then loses the quote
                    // to give 560, which parses as 560.0.
                    pattern = pattern.replaceAll(dimType + "=\"", "");
                    if (!TextUtils.isEmpty(pattern)) {
                        if (pattern.contains("\"")) {
                            pattern = pattern.replaceAll("\"", "");
                            if (!TextUtils.isEmpty(pattern)) {
                                value = Double.parseDouble(pattern);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return value;
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    /**
     * Sets the width to the screen width in dp minus horizontalMargin and derives the height from
     * the original aspect ratio. Any exception is logged and the string is returned as modified so
     * far.
     */
    public String resizeToScreen(String targetString, int horizontalMargin) {
        try {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            // This call must come before the replacements below, because it is what fills
            // widthAttr and heightAttr.
            double aspectRatio = computeAspectRatio(targetString);
            // Example: widthPixels 1080 at density 2.625 gives 411.4 dp; minus a margin of 16 this
            // truncates to 395. With 560x315 the ratio is 1.78, so the height becomes 222.
            int maxInDp = (int) ((screenWidth / dm.density) - horizontalMargin);
            int maxInPx = (int) (maxInDp / aspectRatio);
            targetString = targetString.replace("width=[0-9]+", "width=" + maxInDp);
            if (targetString.contains(widthAttr)) {
                targetString = targetString.replace(widthAttr, "width=\"" + maxInDp + "\"");
            }
            if (targetString.contains(heightAttr)) {
                targetString = targetString.replace(heightAttr, "height=\"" + maxInPx + "\"");
            }

            // Converts the new height back to pixels, for example 222 * 2.625 = 582.75, truncated
            // to 582.
            scaledWidth = (int) (maxInPx * dm.density);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return targetString;
    }
}
