/*
 * Resolves font names to Typefaces, looking first in the app's private "fonts" directory and then
 * under "fonts/" in the assets, and caches each result by name. A JSON mapping read from assets at
 * construction can redirect a name to a per-style variant. A per-device-model list from resources
 * makes getLanguage return an empty name for listed indices. One shared instance comes from
 * getInstance, and applyFont is the static entry point that resolves a font and sets it on a
 * TextView.
 */
package com.ixvevel.np.core.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixvevel.np.core.R;
import com.ixvevel.np.nplogger.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FontManager {
    /**
     * Built from the first Context passed to getInstance; later contexts are not used.
     */
    private static FontManager instance;
    /**
     * A cached entry may be null when no source had the font; getTypeface then returns
     * Typeface.DEFAULT without trying to load it again.
     */
    private final Map<String, Typeface> typefaceCache = new HashMap<>();
    private final File fontDir;
    private final AssetManager assets;
    private final JSONObject mapping;

    /**
     * Stays null until the first getLanguage call fills it.
     */
    private Set<Integer> supportedIds;

    private FontManager(Context context) {
        fontDir = context.getDir("fonts", Context.MODE_PRIVATE);
        assets = context.getAssets();
        mapping = loadMapping();
    }

    private boolean isSupported(Context context, int type) {
        loadSupported(context);
        return supportedIds.contains(type);
    }

    public static FontManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FontManager.class) {
                if (instance == null) {
                    instance = new FontManager(context);
                }
            }
        }
        return instance;
    }

    private Typeface loadAsset(String name) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(assets, "fonts/" + name + ".ttf");
        } catch (Exception e) {
            typeface = null;
        }
        return typeface;
    }

    private Typeface loadFile(String name) {
        Typeface typeface = null;
        File file = new File(fontDir, name + ".ttf");
        if (file.exists()) {
            // A file in fontDir takes precedence over an asset with the same name.
            typeface = Typeface.createFromFile(file);
        }
        return typeface;
    }

    // Entries look like "<model>-####-<id>,<id>,..."; only the first matching model is used.
    private void loadSupported(Context context) {
        if (supportedIds != null) {
            return;
        }
        supportedIds = new HashSet<>();
        String[] items = context.getResources().getStringArray(R.array.model_escaped_fonts);
        for (String item : items) {
            // Matches when Build.MODEL appears anywhere in the entry. An entry without "-####-" or
            // with a non-numeric id throws, which getLanguage catches, and because supportedIds is
            // no longer null the list is not read again.
            if (item.contains(Build.MODEL)) {
                String type = item.split("-####-")[1];
                if (!TextUtils.isEmpty(type)) {
                    for (String id : type.split(",")) {
                        supportedIds.add(Integer.parseInt(id));
                    }
                    // Stops only after a non-empty id list; an entry with an empty list lets the
                    // search go on.
                    break;
                }
            }
        }
    }

    private JSONObject loadMapping() {
        JSONObject mapping = null;
        try (InputStream stream = assets.open("fonts/font_mapping.json")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int c;
            while ((c = stream.read(buf)) != -1) {
                bos.write(buf, 0, c);
            }
            // A missing or unparsable mapping is logged and leaves mapping null, so getTypeface
            // uses names as given.
            mapping = new JSONObject(new String(bos.toByteArray()));
        } catch (Exception e) {
            AppLogger.error("FontManager", e.getMessage());
        }
        return mapping;
    }

    /**
     * Maps a language index to a font name, with indices 2 to 5 sharing one font. An index listed
     * for this device model, an unknown index, or an error while reading the list gives "".
     */
    public String getLanguage(Context context, int index) {
        String lang = "";
        try {
            if (isSupported(context, index)) {
                return lang;
            }
            switch (index) {
                case 1:
                    lang = "English";
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    lang = "NotoSansDevanagari-Regular";
                    break;
                case 6:
                    lang = "Gujarati";
                    break;
                case 7:
                    lang = "Malayalam";
                    break;
                case 8:
                    lang = "Tamil";
                    break;
                case 9:
                    lang = "Telugu";
                    break;
            }
        } catch (Exception ignored) {
        }
        return lang;
    }

    /**
     * Style 0 to 3 selects the "normal", "light", "medium" or "bold" entry of the key's mapping
     * object, and a non-empty entry replaces the key. With {"Tamil":{"bold":"TamilBold"}}, style 3
     * loads "TamilBold", while style 1 keeps "Tamil". An empty key returns the passed typeface
     * unchanged.
     */
    public Typeface getTypeface(String key, Typeface typeface, int style) {
        if (mapping != null) {
            JSONObject map = mapping.optJSONObject(key);
            if (map != null) {
                String type;
                switch (style) {
                    case 0:
                        type = "normal";
                        break;
                    case 1:
                        type = "light";
                        break;
                    case 2:
                        type = "medium";
                        break;
                    case 3:
                        type = "bold";
                        break;
                    default:
                        type = null;
                        break;
                }
                type = map.optString(type);
                if (!TextUtils.isEmpty(type)) {
                    key = type;
                }
            }
        }
        if (TextUtils.isEmpty(key)) {
            return typeface;
        }
        if (typefaceCache.containsKey(key)) {
            typeface = typefaceCache.get(key);
        } else {
            typeface = loadFile(key);
            if (typeface == null) {
                typeface = loadAsset(key);
            }
            typefaceCache.put(key, typeface);
        }
        return typeface == null ? Typeface.DEFAULT : typeface;
    }

    /**
     * Sets the named font on a text view in the given style (0 normal, 1 light, 2 medium, 3 bold);
     * an empty name resets the view to the default typeface in normal style.
     */
    public static void applyFont(TextView view, String assetName, int style) {
        if (TextUtils.isEmpty(assetName)) {
            view.setTypeface(null, Typeface.NORMAL);
        } else {
            Typeface typeface = getInstance(view.getContext()).getTypeface(assetName, view.getTypeface(), style);
            if (typeface != null) {
                // Keeps the view's current style flag; the style argument only picks the mapped
                // font variant.
                view.setTypeface(typeface, (view.getTypeface() != null) ? view.getTypeface().getStyle() : Typeface.NORMAL);
            }
        }
    }
}
