/*
 * Maps a payload Format to the shared PayloadBuilder singleton that encodes request data in that
 * format.
 */
package com.ixvevel.ibeatsupport.factory;

import com.ixvevel.ibeatsupport.impl.JsonPayloadBuilder;
import com.ixvevel.ibeatsupport.impl.QueryStringBuilder;
import com.ixvevel.ibeatsupport.model.Format;
import com.ixvevel.ibeatsupport.request.PayloadBuilder;

public class BuilderFactory {
    public static PayloadBuilder builderFor(Format format) {
        // URL gets the query-string builder and every other value falls to the JSON builder. A
        // null format throws NullPointerException at the switch.
        switch (format) {
            case URL:
                return QueryStringBuilder.getInstance();
            default:
                // JSON
                return JsonPayloadBuilder.getInstance();
        }
    }

}
