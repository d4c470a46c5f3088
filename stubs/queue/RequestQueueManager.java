/* Missing class of the bundled login SDK (phone-profile login). */
package queue;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.login.nativesso.social.AppConfig;

public class RequestQueueManager {
    private static RequestQueueManager instance;
    private RequestQueue queue;

    public static synchronized RequestQueueManager getInstance() {
        if (instance == null) {
            instance = new RequestQueueManager();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (queue == null) {
            queue = Volley.newRequestQueue(AppConfig.getInstance().getContext());
        }
        queue.add(request);
    }
}
