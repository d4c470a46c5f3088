/*
 * Item contract of a uid, a CharSequence title and a dateline.
 */
package com.ixvevel.np.data.model.item;

import com.ixvevel.np.data.model.JsonModel;

public interface BaseItem extends JsonModel {
    String getUID();

    CharSequence getTitle();

    String getDateLine();
}
