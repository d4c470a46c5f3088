/* Missing class of the bundled login SDK (phone-profile login). */
package utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class TrueCallerUtils {
    /** The provider app's package. */
    private static final String PROVIDER_PACKAGE = "com.truecaller";

    public static boolean isTrueCallerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PROVIDER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Every provider failure is reported as one login error code, with the provider's type in the message. */
    public static int getErrorCode(int errorType) {
        return 4013;
    }

    public static String getErrorMessage(int errorType) {
        return "TRUECALLER_ERROR_" + errorType;
    }
}
