package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binding for item_preference_prefetch, covering the 2G, 2G session, 3G and WiFi rows with their
 * checkboxes, labels and containers.
 */
public final class PrefetchPreferenceBinding implements ViewBinding {
    public final LanguageFontTextView always2g;
    public final CheckBox checkbox2g;
    public final CheckBox checkbox2gSession;
    public final CheckBox checkbox3g;
    public final CheckBox checkboxWifi;
    public final LinearLayout parent2g;
    public final LinearLayout parent2gSession;
    public final LinearLayout parent3g;
    public final LinearLayout parentWifi;
    public final View seperatorSettings;
    public final LanguageFontTextView session2g;
    public final LanguageFontTextView text2;
    public final LanguageFontTextView text3g;
    public final LanguageFontTextView textWifi;

    private final LinearLayout root;
    /**
     * Refers to the same object as root; exposed publicly so callers can reach the root without
     * getRoot.
     */
    public final LinearLayout rootLayout;
    public final LanguageFontTextView titleDownload;

    private PrefetchPreferenceBinding(LinearLayout rootView, LanguageFontTextView always2g, CheckBox checkbox2g,
            CheckBox checkbox2gSession, CheckBox checkbox3g, CheckBox checkboxWifi, LinearLayout parent2g,
            LinearLayout parent2gSession, LinearLayout parent3g, LinearLayout parentWifi,
            View seperatorSettings, LanguageFontTextView session2g, LanguageFontTextView text2,
            LanguageFontTextView text3g, LanguageFontTextView textWifi, LinearLayout rootLayout,
            LanguageFontTextView titleDownload) {
        this.root = rootView;
        this.always2g = always2g;
        this.checkbox2g = checkbox2g;
        this.checkbox2gSession = checkbox2gSession;
        this.checkbox3g = checkbox3g;
        this.checkboxWifi = checkboxWifi;
        this.parent2g = parent2g;
        this.parent2gSession = parent2gSession;
        this.parent3g = parent3g;
        this.parentWifi = parentWifi;
        this.seperatorSettings = seperatorSettings;
        this.session2g = session2g;
        this.text2 = text2;
        this.text3g = text3g;
        this.textWifi = textWifi;
        this.rootLayout = rootLayout;
        this.titleDownload = titleDownload;
    }

    /**
     * Sixteen children are required; they are resolved in declaration order and the first null
     * aborts the bind.
     */
    public static PrefetchPreferenceBinding bind(View rootView) {
        int id;
        // Several resource ids use underscores (always_2g, seperator_settings, text_3g) while
        // fields use camel case; the id names must match the layout.
        id = R.id.always_2g;
        LanguageFontTextView always2g = (LanguageFontTextView) rootView.findViewById(id);
        if (always2g != null) {
            id = R.id.checkbox2g;
            CheckBox checkbox2g = (CheckBox) rootView.findViewById(id);
            if (checkbox2g != null) {
                id = R.id.checkbox2gSession;
                CheckBox checkbox2gSession = (CheckBox) rootView.findViewById(id);
                if (checkbox2gSession != null) {
                    id = R.id.checkbox3g;
                    CheckBox checkbox3g = (CheckBox) rootView.findViewById(id);
                    if (checkbox3g != null) {
                        id = R.id.checkboxWifi;
                        CheckBox checkboxWifi = (CheckBox) rootView.findViewById(id);
                        if (checkboxWifi != null) {
                            id = R.id.parent2g;
                            LinearLayout parent2g = (LinearLayout) rootView.findViewById(id);
                            if (parent2g != null) {
                                id = R.id.parent2gSession;
                                LinearLayout parent2gSession = (LinearLayout) rootView.findViewById(id);
                                if (parent2gSession != null) {
                                    id = R.id.parent3g;
                                    LinearLayout parent3g = (LinearLayout) rootView.findViewById(id);
                                    if (parent3g != null) {
                                        id = R.id.parentWifi;
                                        LinearLayout parentWifi = (LinearLayout) rootView.findViewById(id);
                                        if (parentWifi != null) {
                                            id = R.id.seperator_settings;
                                            // Fetched as a plain View, so the separator can be any
                                            // widget type in the layout.
                                            View seperatorSettings = rootView.findViewById(id);
                                            if (seperatorSettings != null) {
                                                id = R.id.session_2g;
                                                LanguageFontTextView session2g = (LanguageFontTextView) rootView.findViewById(id);
                                                if (session2g != null) {
                                                    id = R.id.text2;
                                                    LanguageFontTextView text2 = (LanguageFontTextView) rootView.findViewById(id);
                                                    if (text2 != null) {
                                                        id = R.id.text_3g;
                                                        LanguageFontTextView text3g = (LanguageFontTextView) rootView.findViewById(id);
                                                        if (text3g != null) {
                                                            id = R.id.text_wifi;
                                                            LanguageFontTextView textWifi = (LanguageFontTextView) rootView.findViewById(id);
                                                            if (textWifi != null) {
                                                                // The root itself is reused as rootLayout rather
                                                                // than found by id, so it is never null here and
                                                                // needs no check.
                                                                LinearLayout rootLayout = (LinearLayout) rootView;
                                                                // id is set after the rootLayout assignment so a
                                                                // missing title_download still reports the right
                                                                // name.
                                                                id = R.id.title_download;
                                                                LanguageFontTextView titleDownload = (LanguageFontTextView) rootView.findViewById(id);
                                                                if (titleDownload != null) {
                                                                    return new PrefetchPreferenceBinding((LinearLayout) rootView, always2g, checkbox2g,
                                                                            checkbox2gSession, checkbox3g, checkboxWifi, parent2g,
                                                                            parent2gSession, parent3g, parentWifi, seperatorSettings,
                                                                            session2g, text2, text3g, textWifi, rootLayout, titleDownload);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // When any lookup fails, id holds that view's id; for example a missing checkbox3g yields
        // a message ending in its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static PrefetchPreferenceBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View view;
        // The view is added to the parent only when attachToParent is true; with a null parent and
        // true this would throw.
        view = inflater.inflate(R.layout.item_preference_prefetch, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public LinearLayout getRoot() {
        return this.root;
    }
}
