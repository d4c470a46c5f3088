/*
 * Turns one RequestData into a payload string in a single encoding, ready for a Sender.
 */
package com.ixvevel.ibeatsupport.request;

import com.ixvevel.ibeatsupport.cache2.RequestData;

public interface PayloadBuilder {
    String build(RequestData data);
}
