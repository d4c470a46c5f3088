/*
 * Sends each Volley request either to the Colombia SDK stack or to an OkHttp-backed
 * ClientHttpStack. It decides by the prefix of the request URL, and the headers are passed to
 * whichever stack is chosen.
 */
package com.ixvevel.np.shared.colombia;

import android.text.TextUtils;

import app.common.network.stack.ClientHttpStack;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.ixvevel.np.android.volley.toolbox.NetworkAwareHttpStack;

import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public class RoutingHttpStack implements NetworkAwareHttpStack {
    private final ClientHttpStack defaultStack;
    private final ColombiaHttpStack colombiaStack;

    public RoutingHttpStack(OkHttpClient client, NetworkAwareHttpStack stack) {
        // The given stack is wrapped inside the ClientHttpStack together with the OkHttp client.
        defaultStack = new ClientHttpStack(client, stack);
        colombiaStack = new ColombiaHttpStack();
    }

    // Requests whose URL starts with "ctn" are served through the Colombia SDK.
    private boolean isCtnUrl(String url) {
        // A null or empty URL goes to the default stack. The prefix match is case-sensitive.
        if (!TextUtils.isEmpty(url)) {
            return url.startsWith("ctn");
        }
        return false;
    }

    @Override
    public void onNetworkChanged() {
        // Only the client stack is forwarded, because the Colombia stack's onNetworkChanged() does nothing.
        defaultStack.onNetworkChanged();
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> maps) throws IOException, AuthFailureError {
        if (isCtnUrl(request.getUrl())) {
            return colombiaStack.performRequest(request, maps);
        } else {
            return defaultStack.performRequest(request, maps);
        }
    }
}
