/* Missing class of the bundled login SDK: base of its JSON reply handlers; logs network errors. */
package com.login.nativesso.truecaller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.login.nativesso.config.Logger;

import org.json.JSONObject;

public class BaseResponseListener implements Response.Listener<JSONObject>, Response.ErrorListener {

    @Override
    public void onResponse(JSONObject response) {
        Logger.log("response received");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.error("NATIVESSO", "network error: " + error);
    }
}
