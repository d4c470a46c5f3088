/*
 * Fetches the Google Play services advertising ID on a background thread and delivers it to a
 * listener on the main thread. The delivered value is null whenever the lookup throws.
 */
package in.slike.player.v3.tp;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdIdTask extends AsyncTask<Void, Void, String> {
    private AdIdTaskListener mAdIdTaskListener;
    private Context mContext;

    public interface AdIdTaskListener {
        void onResult(String adId);
    }

    AdIdTask(Context context,AdIdTaskListener listener) {
        this.mContext = context;
        this.mAdIdTaskListener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String adId = null;
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            adId = adInfo.getId();
        } catch (Exception e) {

        }
        return adId;
    }

    @Override
    protected void onPostExecute(String adId) {
        super.onPostExecute(adId);
        // Runs on the main thread after doInBackground. The listener is called without a null
        // check, so it must be supplied at construction.
        mAdIdTaskListener.onResult(adId);
    }
}
