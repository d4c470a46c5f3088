package com.ixvevel.ibeatsupport.request;

import com.ixvevel.ibeatsupport.cache2.WidgetItem;

/**
 * Turns one WidgetItem into the string a Sender transmits.
 */
public interface PayloadBuilder {
    String build(WidgetItem data);
}
