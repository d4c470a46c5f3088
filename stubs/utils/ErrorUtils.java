/* Missing class of the bundled login SDK (phone-profile login). */
package utils;

import com.login.nativesso.config.LoginErrors;
import com.login.nativesso.model.SsoError;

public class ErrorUtils {
    public static SsoError buildError(int code, String message) {
        return LoginErrors.create(code, message);
    }
}
