/*
 * Maps an HttpMethod to the shared Sender singleton that delivers a built payload.
 */
package com.ixvevel.ibeatsupport.factory;

import com.ixvevel.ibeatsupport.impl.GetSender;
import com.ixvevel.ibeatsupport.impl.PostSender;
import com.ixvevel.ibeatsupport.model.HttpMethod;
import com.ixvevel.ibeatsupport.request.Sender;

public class SenderFactory {

    public static Sender senderFor(HttpMethod method) {
        // POST selects PostSender, and GET or any other value falls to GetSender. A null method
        // throws NullPointerException.
        switch (method) {
            case POST:
                return PostSender.getInstance();
            default:
                // GET
                return GetSender.getInstance();
        }
    }
}
