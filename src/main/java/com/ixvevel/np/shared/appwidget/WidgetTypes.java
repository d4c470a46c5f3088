/*
 * Static membership test on section type ids: eight single ids in the switch plus the range 27 to
 * 34 inclusive.
 */
package com.ixvevel.np.shared.appwidget;

/**
 * Section types (AdTypeMapper ids) that a section list renders as a widget row of its own: the
 * plain news, review, business, photo, video, apps, TV and gallery sections and the self-loading
 * widgets 27 to 34 (banner, cricket, photo gallery, trending, scroll video, pager, city, ad).
 */
public final class WidgetTypes {
    private WidgetTypes() {
    }

    public static boolean isSupported(int type) {
        switch (type) {
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 12:
            case 16:
            case 20:
                return true;
            default:
                // Unlisted ids reach this range check, so 27 and 34 return true while 26, 35 and
                // negative ids return false.
                return type >= 27 && type <= 34;
        }
    }
}
