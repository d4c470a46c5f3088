/* Missing class of the bundled login SDK: the context and server addresses it was set up with. */
package com.login.nativesso.social;

import android.content.Context;

public class AppConfig {
    /** Login server addresses; blank means BaseUrls' defaults. */
    public static String ssoUrl = "";
    public static String socialUrl = "";

    private static final AppConfig instance = new AppConfig();
    private Context context;

    public static AppConfig getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
