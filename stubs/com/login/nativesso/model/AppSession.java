/* Missing class of the bundled login SDK: the app's session token. */
package com.login.nativesso.model;

public class AppSession {
    private final String token;

    public AppSession(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
