/*
 * A ServerError subtype that passes the response data to its parent unchanged.
 */
package com.ixvevel.np.android.volley;

public class ClientError extends ServerError {
    public ClientError(NetworkResponseData networkResponseData) {
        super(networkResponseData);
    }
}
