/* Missing class of the bundled login SDK (phone-profile login). */
package listeners;

import com.login.nativesso.truecaller.TrueCallerResponseHandler;
import com.truecaller.android.sdk.TrueProfile;

/** The login server's reply to a shared profile; when it is handled the screen is closed through the callback. */
public class TrueProfileResponseListener extends TrueCallerResponseHandler {

    public interface VerificationCallback {
        void onUserCancelled();
    }

    public TrueProfileResponseListener(final VerificationCallback callback, TrueProfile profile) {
        super(new OnCompleteListener() {
            @Override
            public void onComplete() {
                callback.onUserCancelled();
            }
        }, profile);
    }
}
