/*
 * Immutable value object: all fields are public and final and set once, with the separator number
 * reduced to a flag.
 */
package com.ixvevel.np.shared.settings2;

/**
 * One text row of the settings screen: its type and key tell SettingsFragment what a tap opens,
 * SeparatedTextAdapter shows its title, subtitle and separator.
 */
public class SettingItem {

    public final int type;
    public final String title;
    public final String subtitle;
    public final String key;
    public final boolean showSeparator;

    /**
     * A separator of 0 leaves the row without its separator line.
     */
    public SettingItem(int type, int separator, String title, String subtitle, String key) {
        this.type = type;
        // Any nonzero value, positive or negative, shows the separator.
        this.showSeparator = separator != 0;
        this.title = title;
        this.subtitle = subtitle;
        this.key = key;
    }
}
