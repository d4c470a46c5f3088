/*
 * Process-wide single slot. store replaces any held value and returns a fresh SecureRandom token
 * from 0 to Integer.MAX_VALUE - 1, and retrieve returns the value only for the latest token. Any
 * take empties the slot, even with a wrong token: store(a) gives t1, store(b) gives t2, then
 * retrieve(t1) returns null and b is lost.
 */
package com.ixvevel.np.shared.ui.activity;

import java.security.SecureRandom;

/**
 * Hands a single value over under a random token; taking the value clears it.
 */
public class FloatingArgs {

    private static FloatingArgs instance;

    private int token;
    private Object value;

    private FloatingArgs() {
    }

    public static Object retrieve(int token) {
        return getInstance().take(token);
    }

    public static FloatingArgs getInstance() {
        if (instance == null) {
            synchronized (FloatingArgs.class) {
                if (instance == null) {
                    instance = new FloatingArgs();
                }
            }
        }
        return instance;
    }

    public static int store(Object value) {
        return getInstance().put(value);
    }

    public Object take(int token) {
        Object v = value;
        value = null;

        if (this.token == token) {
            return v;
        }

        return null;
    }

    public int put(Object value) {
        this.value = value;
        token = new SecureRandom().nextInt(Integer.MAX_VALUE);
        return token;
    }
}
