/* Missing class of the bundled login SDK: extra sign-up details handed to its client. */
package com.login.nativesso.callback;

public class RegistrationInfo {
}
