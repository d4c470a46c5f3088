/*
 * Delivers a payload string and returns the resulting HTTP status code.
 */
package com.ixvevel.ibeatsupport.request;

public interface Sender {
    int send(String data);
}
