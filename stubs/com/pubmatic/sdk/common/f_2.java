// Stand-in for the OpenWrap SDK (com.pubmatic.sdk, its short names as the code imports them),
// which no registry serves: the header-bidding network is not rebuilt. An error: b() its code, c() its message.
package com.pubmatic.sdk.common;

public class f_2 {
    private final int code;
    private final String message;

    public f_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int b() { return code; }

    public String c() { return message; }
}
