/*
 * Passes every Clock call straight to Clock.DEFAULT, so time readings, elapsed realtime, handlers
 * and thread blocking behave exactly as with the library's system clock. Whoever receives this
 * clock sees the same values as with the default one.
 */
package in.slike.player.v3.network;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.HandlerWrapper;

/** Clock of the player's bandwidth meter and analytics: the device's own clock. */
public class AutoAdvancingFakeClock implements Clock {
    @Override
    public long currentTimeMillis() {
        return Clock.DEFAULT.currentTimeMillis();
    }

    @Override
    public long elapsedRealtime() {
        return Clock.DEFAULT.elapsedRealtime();
    }

    @Override
    public long nanoTime() {
        return Clock.DEFAULT.nanoTime();
    }

    @Override
    public long uptimeMillis() {
        return Clock.DEFAULT.uptimeMillis();
    }

    @Override
    public HandlerWrapper createHandler(Looper looper, Handler.Callback callback) {
        return Clock.DEFAULT.createHandler(looper, callback);
    }

    @Override
    public void onThreadBlocked() {
        Clock.DEFAULT.onThreadBlocked();
    }
}
