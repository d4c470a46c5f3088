/*
 * Single no-argument event hook that CallbackComponent runs after start.
 */
package com.ixvevel.np.core.base;

public interface Callback {
    public void onEvent();
}
