/*
 * Hosts a stack of child fragments in the layout_stack container of its own inflated view, using
 * the child fragment manager's back stack as the stack. Each push adds a fragment to layout_stack
 * and records a back stack entry under the given tag, so pop and showRootView unwind in reverse
 * order of pushes. The fragment registers itself as a back stack listener in onCreate and removes
 * itself in onDestroy. Activity results it receives are passed on to the child currently found in
 * layout_stack.
 */
package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

public class StackFragment extends DialogFragment implements FragmentManager.OnBackStackChangedListener {

    protected View mRootView;

    public Fragment findFragmentByTag(String tag) {
        FragmentManager fm = getChildFragmentManager();
        if (fm == null) {
            return null;
        }
        return fm.findFragmentByTag(tag);
    }

    /**
     * findFragmentById yields the last fragment added to layout_stack, so this tests the top of
     * the stack; it is false when the stack is empty.
     */
    public boolean isOnTop(Class<?> instanceClass) {
        Fragment topFragment = getChildFragmentManager().findFragmentById(R.id.layout_stack);
        return topFragment != null && instanceClass.isInstance(topFragment);
    }

    public void push(Class<? extends Fragment> cls) {
        push(cls, null);
    }

    public void push(Class<? extends Fragment> cls, Bundle args) {
        // Fragment.instantiate builds the class by reflection through its public no-argument
        // constructor and attaches args as its arguments; null args leaves it without arguments.
        Fragment fragment = Fragment.instantiate(getActivity(), cls.getName(), args);
        push(fragment);
    }

    public void push(Fragment fragment) {
        push(fragment, null);
    }

    public void push(Fragment fragment, String tag) {
        addFragment(fragment, tag, true);
    }

    /**
     * push always passes allowStateLoss true, so a push after the host has saved its state is
     * committed instead of throwing. A null fragment is ignored. The tag both finds the fragment
     * later and names its back stack entry.
     */
    private void addFragment(Fragment fragment, String tag, boolean allowStateLoss) {
        if (fragment == null) {
            return;
        }

        final FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.layout_stack, fragment, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(tag);

        if (allowStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

    /**
     * Unlike push, this records no back stack entry, so pop cannot undo it; it swaps whatever sits
     * in the viewId container, which need not be layout_stack.
     */
    protected void replace(Fragment fragment, String tag, int viewId) {
        if (fragment == null) {
            return;
        }

        final FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(viewId, fragment, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commitAllowingStateLoss();
    }

    public void pop() {
        final FragmentManager fm = getChildFragmentManager();
        fm.popBackStack();
    }

    /**
     * Pops at most depth entries: with three entries, depth 5 pops three and depth 1 pops one. The
     * count is read once before the loop because popBackStack only queues the pop, so the entry
     * count does not drop while looping.
     */
    public void showRootView(int depth) {
        final FragmentManager fm = getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        count = Math.min(count, depth);
        for (int i = 0; i < count; i++) {
            pop();
        }
    }

    public static final String EXTRA_TAGS = "com.belrazo.binder.TAGS";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager manager = getChildFragmentManager();
        manager.addOnBackStackChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_stack, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AndroidUtils.unbindDrawables(mRootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final FragmentManager fm = getChildFragmentManager();
        fm.removeOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {

    }

    /**
     * Only the topmost child gets the result; fragments lower in the stack are not told.
     */
    protected void notifyTopFragmentInStack(int requestCode, int resultCode, Intent data) {
        Fragment topFragment = getChildFragmentManager().findFragmentById(R.id.layout_stack);
        if (topFragment != null) {
            topFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        notifyTopFragmentInStack(requestCode, resultCode, data);
    }

}
