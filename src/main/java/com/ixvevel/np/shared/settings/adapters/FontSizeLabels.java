/*
 * English names of the three font sizes, indexed like the stored size value.
 */
package com.ixvevel.np.shared.settings.adapters;

public class FontSizeLabels{
    public static final String[] labels = new String[]{"Small", "Normal", "Large"};
}
