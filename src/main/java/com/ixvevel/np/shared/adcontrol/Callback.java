/*
 * Declares a single no-argument hook, onComplete, that implementers run when signalled.
 */
package com.ixvevel.np.shared.adcontrol;

public interface Callback{
    void onComplete();
}
