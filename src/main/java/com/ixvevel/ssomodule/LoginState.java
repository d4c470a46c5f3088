/*
 * The two login states held by SsoManager, which starts at NON_LOGGED_IN.
 */
package com.ixvevel.ssomodule;

public enum LoginState {
    NON_LOGGED_IN,
    LOGGED_IN,
;
}
