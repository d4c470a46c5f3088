/*
 * Static helpers that run fragment transactions on a container. Every add or replace goes through
 * addFragmentToTransaction, which optionally sets custom animations and then replaces the
 * container's content. The callers differ in whether the change joins the back stack and whether
 * an old fragment is also removed. Failures are logged through AppLogger rather than thrown, so a
 * transaction that cannot commit is dropped without notice.
 */
package com.ixvevel.np.core.fragment.util;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.nplogger.AppLogger;

public class FragmentUtils {
    public static void addFragmentToBackStack(FragmentManager manager, @IdRes int containerId,
                                              BaseFragment<?> fragment,
                                              int animInDef, int animOutDef, int popAnimInDef,
                                              int popAnimOutDef) {
        // The outer try also covers beginTransaction and the replace step, so any failure here is
        // only logged.
        try {
            FragmentTransaction x = manager.beginTransaction();
            addFragmentToTransaction(x,
                    containerId,
                    fragment,
                    animInDef,
                    animOutDef,
                    popAnimInDef,
                    popAnimOutDef);
            // Adds an unnamed back stack entry, so pressing back reverses this replace and shows
            // the previous fragment again.
            x.addToBackStack(null);

            commitTransactionSafely(x);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private static void commitTransactionSafely(FragmentTransaction x) {
        try {
            // commit throws IllegalStateException once the activity has saved its state; catching
            // it here means the change is not applied.
            x.commit();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    public static void removeFragment(FragmentManager fm, int containerId) {
        Fragment f = fm.findFragmentById(containerId);
        if (f != null) {
            try {
                // commitAllowingStateLoss lets the removal go ahead even after state was saved, at
                // the cost that it may be lost if that saved state is restored.
                fm.beginTransaction().remove(f).commitAllowingStateLoss();
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        }
    }

    public static void replaceFragment(FragmentManager manager, @IdRes int containerId,
                                       BaseFragment<?> fragment) {
        replaceFragmentWithAnimations(manager, containerId, fragment, 0, 0, 0, 0);
    }

    public static void replaceFragmentWithAnimations(FragmentManager manager,
                                                     @IdRes int containerId,
                                                     BaseFragment<?> fragment,
                                                     int animInDef, int animOutDef,
                                                     int popAnimInDef, int popAnimOutDef) {
        // This transaction is not added to the back stack. Unlike addFragmentToBackStack, any
        // exception from beginTransaction or the replace step reaches the caller; only commit
        // errors are caught.
        FragmentTransaction x = manager.beginTransaction();

        Fragment oldFragment = manager.findFragmentById(containerId);

        addFragmentToTransaction(x,
                containerId,
                fragment,
                animInDef,
                animOutDef,
                popAnimInDef,
                popAnimOutDef);

        if (oldFragment != null) {
            x.remove(oldFragment);
        }
        commitTransactionSafely(x);
    }

    public static void addFragmentToTransaction(FragmentTransaction transaction,
                                                int containerId,
                                                BaseFragment<?> fragment,
                                                int animInDef, int animOutDef, int popAnimInDef,
                                                int popAnimOutDef) {
        // Animations are applied only when both enter and pop-enter ids are nonzero; 0 means none.
        // They are set first, since a transaction gives them only to the operations added after.
        if (animInDef != 0 && popAnimInDef != 0) {
            transaction.setCustomAnimations(animInDef, animOutDef, popAnimInDef, popAnimOutDef);
        }
        // replace removes every fragment added to containerId before adding the new one.
        transaction.replace(containerId, fragment);
    }
}
