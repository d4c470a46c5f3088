/* Missing class of the bundled login SDK (phone-profile login). */
package callbacks;

import com.login.nativesso.model.SsoError;

public interface TrueCallerLoginCallback {
    void onFailure(SsoError error);
}
