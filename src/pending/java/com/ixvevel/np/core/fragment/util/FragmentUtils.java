package com.ixvevel.np.core.fragment.util;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.n;
import androidx.fragment.app.y;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.nplogger.AppLogger;

public class FragmentUtils {
    public static void addFragmentToBackStack(n manager, @IdRes int containerId,
                                              BaseFragment<?> fragment,
                                              int animInDef, int animOutDef, int popAnimInDef,
                                              int popAnimOutDef) {
        try {
            y x = manager.m();
            addFragmentToTransaction(x,
                    containerId,
                    fragment,
                    animInDef,
                    animOutDef,
                    popAnimInDef,
                    popAnimOutDef);
            // A null back-stack name, so the entry can only be popped, not found by name.
            x.g(null);

            // Any failure while building or committing is logged and not thrown.
            commitTransactionSafely(x);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private static void commitTransactionSafely(y x) {
        try {
            x.i();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    public static void removeFragment(n fm, int containerId) {
        Fragment f = fm.h0(containerId);
        if (f != null) {
            try {
                // Removes whatever fragment sits in the container; an empty container is a no-op.
                fm.m().q(f).j();
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        }
    }

    public static void replaceFragment(n manager, @IdRes int containerId,
                                       BaseFragment<?> fragment) {
        replaceFragmentWithAnimations(manager, containerId, fragment, 0, 0, 0, 0);
    }

    public static void replaceFragmentWithAnimations(n manager,
                                                     @IdRes int containerId,
                                                     BaseFragment<?> fragment,
                                                     int animInDef, int animOutDef,
                                                     int popAnimInDef, int popAnimOutDef) {
        y x = manager.m();

        // Looked up before the new fragment is added, so it is the old one that gets removed.
        Fragment oldFragment = manager.h0(containerId);

        addFragmentToTransaction(x,
                containerId,
                fragment,
                animInDef,
                animOutDef,
                popAnimInDef,
                popAnimOutDef);

        if (oldFragment != null) {
            x.q(oldFragment);
        }
        commitTransactionSafely(x);
    }

    public static void addFragmentToTransaction(y transaction,
                                                int containerId,
                                                BaseFragment<?> fragment,
                                                int animInDef, int animOutDef, int popAnimInDef,
                                                int popAnimOutDef) {
        transaction.r(containerId, fragment);
        // Animations are applied only when both enter and pop-enter ids are nonzero; 0 means none.
        if (animInDef != 0 && popAnimInDef != 0) {
            transaction.t(animInDef, animOutDef, popAnimInDef, popAnimOutDef);
        }
    }
}
