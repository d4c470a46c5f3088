/* Missing class of the bundled login SDK (phone-profile login). */
package queue;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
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
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        queue.add(request);
    }
}
