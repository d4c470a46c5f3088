/* Missing class of the bundled login SDK: a JSON reply handler (the same base under a second name). */
package com.login.nativesso.truecaller;

public class JsonResponseListener extends BaseResponseListener {
}
