/*
 * Wraps single fragment transactions, none of which is added to the back stack. Each is committed
 * with commitAllowingStateLoss, so calling after the activity has saved its state does not throw,
 * but the change can be lost if the activity is restored from that state.
 */
package com.branoro.utils;

import android.support.annotation.AnimRes;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment transactions.
 */
public final class FragmentUtil {

    private FragmentUtil() {
    }

    public static void replaceFragment(FragmentManager fm, Fragment fragment, @IdRes int containerId) {
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public static void replaceFragmentWithAnim(FragmentManager fm, Fragment fragment, @IdRes int containerId,
                                               @AnimRes int enter, @AnimRes int exit,
                                               @AnimRes int popEnter, @AnimRes int popExit) {
        // setCustomAnimations comes before replace because it only applies to operations added
        // after it.
        fm.beginTransaction().setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(containerId, fragment).commitAllowingStateLoss();
    }

    public static void removeFragment(FragmentManager fm, Fragment fragment) {
        // A null fragment, or one not currently added, is skipped. The commit runs asynchronously,
        // so a fragment whose add was committed but not yet executed still counts as not added.
        if (fragment != null && fragment.isAdded()) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
