/*
 * Static helpers over an activity's support FragmentManager, all aimed at R.id.contentView. Every
 * commit uses commitAllowingStateLoss, so a call after the state is saved goes through instead of
 * throwing, but the change can be lost on restore. Only show adds a back stack entry. showFragment
 * and addFragment change the container without one.
 */
package com.ixvevel.np.shared.web;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixvevel.np.shared.R;

/**
 * Puts the screens of an activity into its content container (R.id.contentView) and takes them
 * out again.
 */
public final class FragmentHelper {

    private FragmentHelper() {
    }

    public static FragmentManager fragmentManagerOf(FragmentActivity activity) {
        return activity.getSupportFragmentManager();
    }

    /**
     * Shows the fragment as the activity's first screen, in place of whatever the container held.
     */
    public static void showFragment(FragmentManager manager, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        // replace first removes every fragment in the container. addFragment, by contrast, stacks
        // on top of what is already there.
        manager.beginTransaction().replace(R.id.contentView, fragment).commitAllowingStateLoss();
    }

    /**
     * Adds the screen that an activity was started for.
     */
    public static void addFragment(FragmentManager manager, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        manager.beginTransaction().add(R.id.contentView, fragment).commitAllowingStateLoss();
    }

    /**
     * Removes every fragment that the manager holds, when the activity goes away.
     */
    public static void removeAll(FragmentManager manager) {
        // A destroyed manager is skipped, and an empty one needs no transaction.
        if (manager.isDestroyed() || manager.getFragments().isEmpty()) {
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        // getFragments covers every container of this manager, not only contentView, but not the
        // fragments held by child managers.
        for (Fragment fragment : manager.getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Goes back to the screen the activity holds at its root, dropping the screens stacked on it.
     */
    public static void refreshFragments(FragmentActivity activity) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry. The pop is
        // asynchronous and runs on the manager's next pass.
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void resetFragments(FragmentManager manager) {
        // Same as removeAll: fragments are removed, but the back stack is not popped.
        removeAll(manager);
    }

    /**
     * Takes a back press for the screens stacked inside the fragment: pops the newest one and
     * answers true, or answers false when none is stacked.
     */
    public static boolean handleBack(Fragment fragment) {
        // Uses the child manager, so only screens stacked inside this fragment count. The
        // activity's own back stack is untouched.
        FragmentManager manager = fragment.getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Opens the fragment over the activity's current screen; back returns to that screen.
     */
    public static void show(FragmentActivity activity, Fragment fragment) {
        if (activity == null || fragment == null) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction().add(R.id.contentView, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /** True for screens that carry their own ad slots (ads.fragment.BaseAdFragment and its kin). */
    public static boolean isAdFragment(Fragment fragment) {
        return fragment instanceof com.ixvevel.np.shared.ads.fragment.BaseAdFragment;
    }
}
