/*
 * Categories of playback failure passed with error messages to PlayerCallback.onError2.
 */
package com.ixvevel.np.shared.framework;

public enum PlayerErrorType {
    NETWORK_ERROR, PLAYER_ERROR, JSON_ERROR, OTHER
}
