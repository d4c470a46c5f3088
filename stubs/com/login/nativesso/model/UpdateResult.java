/* Missing class of the bundled login SDK: the reply to a profile update. */
package com.login.nativesso.model;

public class UpdateResult {
}
