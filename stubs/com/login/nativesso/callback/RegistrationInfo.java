/* Missing class of the bundled login SDK: what its client tells about a sign-up (the app hands its
   sign-up screen in this slot), whether the login server accepted it or refused it. */
package com.login.nativesso.callback;

public interface RegistrationInfo extends SsoCallback {
}
