/* Missing class of the bundled login SDK: a callback of its client. */
package com.login.nativesso.callback;

public interface RegistrationCallback {
}
