/* Missing class of the bundled login SDK: the verification callback under the name the app uses. */
package com.login.nativesso.listener;

import com.login.nativesso.callback.VerificationListener;

public interface SsoCallback extends VerificationListener {
}
