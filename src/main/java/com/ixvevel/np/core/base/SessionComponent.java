/*
 * Gives static access to the session component registered in the ServiceLocator. Subclasses supply
 * the region state, the active check and the state-change listeners. getState builds a new state
 * through createState on each call.
 */
package com.ixvevel.np.core.base;

import android.content.Context;

import com.ixvevel.np.core.di.ServiceLocator;

public abstract class SessionComponent extends CallbackComponent {

    public SessionComponent(Context context) {
        super(context);
    }

    @Override
    public int getPriority() {
        // Priority 0 instead of the base default of 2.
        return 0;
    }

    public static SessionComponent get(Context context) {
        return ServiceLocator.getInstance(context).getEuManager();
    }

    public static EuRegion getState(Context context) {
        return get(context).createState();
    }

    public static boolean isSessionActive(Context context) {
        return get(context).isActive();
    }

    protected abstract EuRegion createState();

    public interface OnStateChangeListener {
        void onChanged(boolean inEu);
    }

    public abstract void addOnStateChangeListener(OnStateChangeListener listener);

    protected abstract boolean isActive();
}
