/*
 * Reports initialization outcome to the caller: success, or failure carrying an ApiStatus.
 */
package com.ixvevel.ibeatsupport.cache2;

public interface CacheCallback {
    void onSuccess();

    void onFailure(ApiStatus statusCode);
}
