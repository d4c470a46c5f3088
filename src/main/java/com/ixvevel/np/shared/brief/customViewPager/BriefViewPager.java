/*
 * Adds nothing to BaseViewPager; it only passes the context and XML attributes through.
 */
package com.ixvevel.np.shared.brief.customViewPager;

import android.content.Context;
import android.util.AttributeSet;

public class BriefViewPager extends BaseViewPager {

    public BriefViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
