/*
 * Abstract paged-feed fragment that drops any response shouldIgnoreResponse flags and otherwise
 * updates pagination before handing the response to the parent, with a holder base class for
 * subclasses.
 */
package com.ixvevel.np.shared.business;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.shared.feed.paged.PagedFeedFragment;

public abstract class BaseNewsActivity extends PagedFeedFragment {

    /**
     * Subclasses' row holders extend this; as an inner class, each instance belongs to an
     * enclosing fragment.
     */
    public abstract class BaseNewsHolder extends PagedFeedHolder {
        public BaseNewsHolder(View itemView, int languageId) {
            super(itemView, languageId);
        }
    }

    @Override
    protected void onRequestFailed(VolleyError volleyError) {
        super.onRequestFailed(volleyError);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResponseReceived(NetworkResponse networkResponse, Object obj) {
        // Stops early when shouldIgnoreResponse returns true. Pagination and the parent's handling run only
        // when it returns false.
        if (shouldIgnoreResponse(networkResponse)) return;
        // Runs before super.onResponseReceived, so pagination is already updated when the parent
        // handles the response.
        updatePagination(networkResponse, obj);
        super.onResponseReceived(networkResponse, obj);
    }

    @Override
    protected VolleyRequest<?> createRequest(int pageNumber, Uri loadUrl) {
        return null;
    }

}
