/* Stand-in for the audience data (DMP) SDK's sync client, which no registry serves: it hands the
   opt-out switch and the signed-in user's id to the DmpManager stand-in on this device and sends
   nothing; each callback gets true once the value is kept there. */
package dmp.sync.client;

import android.content.Context;

import com.ixvevel.colombia.dmp.android.DmpManager;

public class DmpSyncClient {

    /** Told whether the value was kept. */
    public interface ResultCallback {
        void onResult(boolean done);
    }

    private static DmpSyncClient instance;

    public static synchronized DmpSyncClient getInstance() {
        if (instance == null) {
            instance = new DmpSyncClient();
        }
        return instance;
    }

    /** Opting out disables the DMP; opting in sets it up (again). */
    public void setOptOut(Context context, boolean optOut, ResultCallback callback) {
        if (optOut) {
            DmpManager.disableDMP(context);
        } else {
            DmpManager.initialize(context);
        }
        if (callback != null) callback.onResult(true);
    }

    /** Hands the id to the DMP, which is set up only after an opt-in. */
    public void syncSsoId(String ssoId, ResultCallback callback) {
        DmpManager manager = DmpManager.getInstance();
        if (manager != null) {
            manager.syncSSO(ssoId);
        }
        if (callback != null) callback.onResult(manager != null);
    }
}
