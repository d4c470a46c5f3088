/*
 * HTTP methods that SenderFactory maps to GetSender or PostSender.
 */
package com.ixvevel.ibeatsupport.model;

public enum HttpMethod {
    GET, POST
}
