/*
 * Base for turning strings into other strings in both directions with a caller-supplied Key;
 * subclasses implement both methods and may throw any exception.
 */
package com.ixvevel.np.security;

import android.content.Context;

import java.security.Key;

public abstract class CipherProvider {

    private Context context;
    private String alias;

    public CipherProvider(Context context) {
        // Keeps the application context rather than the caller's, so an activity that is passed in
        // is not retained.
        this.context = context.getApplicationContext();
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public abstract String encrypt(String input, Key key) throws Exception;

    public abstract String decrypt(String input, Key key) throws Exception;

}
