/*
 * Static helpers that build and run single fragment transactions: adding, hiding, showing,
 * replacing, removing and looking up fragments. The add overloads all lead into
 * addFragmentByIdWithAnimation, filling in a null tag, the shared content container and an
 * animation id of 0. Most methods commit and then call executePendingTransactions, so the change
 * is applied before they return and a lookup right after it sees the result. addFragmentByTag,
 * removeFragmentById and removeFragmentByTag commit without that step. A fragment added with
 * addAndHideFragment stays invisible until showFragmentWithAnimation shows it.
 */
package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

public class FragmentUtil {
    private final static String LOG_TAG = "FragmentUtil";
    private FragmentUtil() {

    }
    public final static String ARGS_KEY_BACK_STACK_ENABLED = "backStackEnabled";

    public final static String NO_BACK_STACK = "noBackStack";

    /**
     * Adds and hides the fragment in one transaction, so it is attached to container id but not
     * visible until a later show. A null fm is logged and nothing else happens.
     */
    public static void addAndHideFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment,
            @Nullable Bundle args, @Nullable String tag, int id) {
        if (fm == null) {
            Log.e(LOG_TAG, "hideFragmentWithAnimation(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();

        if (args != null) {
            fragment.setArguments(args);
        }

        if (tag == null) {
            ft.add(id, fragment);
        } else {
            ft.add(id, fragment, tag);
        }

        ft.hide(fragment);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static void addFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment, @Nullable Bundle args) {
        addFragment(fm, fragment, args, null);
    }

    public static void addFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment, @Nullable Bundle args, @Nullable String tag) {
        addFragmentById(fm, fragment, args, tag, R.id.layout_content_container);
    }

    public static void addFragmentById(@NonNull FragmentManager fm, @NonNull Fragment fragment, @Nullable Bundle args, @Nullable String tag, int containerId) {
        addFragmentByIdWithAnimation(fm, fragment, args, tag, containerId, 0);
    }

    public static void addFragmentByIdWithAnimation(@NonNull FragmentManager fm, @NonNull Fragment fragment, @Nullable Bundle args,
                                         @Nullable String tag, int containerId, int animId) {
        if (fm == null) {
            Log.e(LOG_TAG, "addFragmentById(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        // Only the enter animation slot is set. An animId of 0 or below leaves the transaction
        // unanimated, and 0 is what addFragmentById passes.
        if(animId > 0) {
            ft.setCustomAnimations(animId, 0);
        }
        if (args != null) {
            fragment.setArguments(args);
        }

        if (tag == null) {
            ft.add(containerId, fragment);
        } else {
            ft.add(containerId, fragment, tag);
        }

        // commitAllowingStateLoss does not throw after the host has saved its state. The following
        // executePendingTransactions runs the add immediately, so findFragmentById works as soon
        // as this returns.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static void addFragmentById(@NonNull FragmentManager fm, @NonNull Fragment fragment, @Nullable Bundle args, int containerId) {
        addFragmentById(fm, fragment, args, null, containerId);
    }

    public static void addFragmentById(@NonNull FragmentManager fm, @NonNull Fragment fragment, int containerId) {
        addFragmentById(fm, fragment, null, containerId);
    }

    /**
     * The fragment is added with no container, so it gets no place in the layout. commit is
     * asynchronous and throws if state was already saved, so findFragmentByTag called right
     * afterwards may still return null.
     */
    public static void addFragmentByTag(@NonNull FragmentManager fm, @NonNull Fragment fragment, @NonNull String tag) {
        if (fm == null) {
            Log.e(LOG_TAG, "addFragmentByTag(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, tag);
        ft.commit();
    }

    public static Fragment findFragmentById(@NonNull FragmentManager fm, int id) {
        return fm.findFragmentById(id);
    }

    public static Fragment findFragmentByTag(@Nullable FragmentManager fm, @Nullable String tag) {
        Fragment f = null;
        // TextUtils.isEmpty is true for both null and "", so either case returns null without
        // touching fm.
        if (fm != null && !TextUtils.isEmpty(tag)) {
            f = fm.findFragmentByTag(tag);
        }
        return f;
    }

    public static void hideFragmentWithAnimation(@NonNull FragmentManager fm, @NonNull Fragment fragment, int animId) {
        if (fm == null) {
            Log.e(LOG_TAG, "hideFragmentWithAnimation(), fm = null");
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();

        if (animId > 0) {
            // Hiding uses the exit animation slot, the reverse of showFragmentWithAnimation.
            ft.setCustomAnimations(0, animId);
        }

        ft.hide(fragment);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static void navigateTo(@NonNull FragmentManager fm, @NonNull Fragment fragmentTo, @Nullable String backStackName, @Nullable String tag, Bundle args) {
        if (fm == null) {
            Log.e(LOG_TAG, "navigateTo(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        // args goes to setArguments even when it is null, unlike the add methods, which skip a
        // null bundle.
        fragmentTo.setArguments(args);

        ft.replace(R.id.layout_content_container, fragmentTo, tag);

        // Recording the replace on the back stack lets Back pop it and bring back the previous
        // content. backStackName may be null.
        ft.addToBackStack(backStackName);

        ft.commit();

        fm.executePendingTransactions();
    }

    public static void removeFragmentById(@NonNull FragmentManager fm, int id) {
        Fragment f = FragmentUtil.findFragmentById(fm, id);
        // Nothing is done when no fragment sits in container id. The removal is committed but is
        // not executed before return.
        if (f == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(f);
        ft.commitAllowingStateLoss();
    }

    public static void removeFragmentByTag(@NonNull FragmentManager fm, @NonNull String tag) {
        // An empty or null tag makes findFragmentByTag return null, so such a call removes
        // nothing.
        Fragment f = FragmentUtil.findFragmentByTag(fm, tag);
        if (f == null) {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(f);
        ft.commit();
    }

    public static void replaceFragmentById(@NonNull FragmentManager fm, @NonNull Fragment toFragment, @Nullable Bundle args, @Nullable String tag, int newId) {
        if (fm == null) {
            Log.e(LOG_TAG, "replaceFragmentById(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();

        // Existing arguments are kept when no bundle is given.
        if (toFragment != null && args != null) {
            toFragment.setArguments(args);
        }

        // replace removes every fragment already added to newId and then adds toFragment. tag may
        // be null.
        ft.replace(newId, toFragment, tag);

        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static void showFragmentWithAnimation(@NonNull FragmentManager fm, @NonNull Fragment fragment, int animId) {
        if (fm == null) {
            Log.e(LOG_TAG, "showFragmentWithAnimation(), fm = null");
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();

        if (animId > 0) {
            // Showing uses the enter animation slot. An animId of 0 or below gives no animation.
            ft.setCustomAnimations(animId, 0);
        }

        ft.show(fragment);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }
}
