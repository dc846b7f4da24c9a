/*
 * Defers building a fragment's content until it is visible. onCreateView either builds at once or
 * installs a placeholder frame, setUserVisibleHint later builds into that frame, and
 * setContentView redirects late content into it. mIsInit gates every lazy hook, so subclasses see
 * resume, pause and destroy only after their content exists. The order matters: a build from
 * setUserVisibleHint needs getContentView to be non-null, that is, it can only happen after
 * onCreateView.
 */
package com.belrazo.binder.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * MXFragment whose content is built only when it is first shown to the user: a fragment created
 * while not visible (a page of a pager that is off screen) gets an empty frame, and
 * onCreateViewLazy runs into that frame once the page becomes visible. onResumeLazy and
 * onPauseLazy follow resume/pause only after the content is built.
 */
public abstract class LazyFragment extends MXFragment {

    /**
     * True once onCreateViewLazy has run for the current view; it is reset in onDestroyView so
     * that a recreated view builds again.
     */
    private boolean mIsInit = false;
    /**
     * Kept from onCreateView so that a later build through setUserVisibleHint gets the same saved
     * state.
     */
    private Bundle mSavedInstanceState;
    /**
     * The placeholder frame. It is non-null only while the build is deferred or was deferred, and
     * that is what makes setContentView redirect.
     */
    private FrameLayout mLazyLayout;

    /**
     * Hook for subclasses to build their content (through setContentView).
     */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onDestroyViewLazy() {
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        // When the fragment is visible at creation, the content is built immediately and
        // mLazyLayout stays null, so the subclass's setContentView calls go straight to the
        // parent.
        if (getUserVisibleHint() && !mIsInit) {
            mIsInit = true;
            onCreateViewLazy(savedInstanceState);
        } else {
            mLazyLayout = new FrameLayout(getActivity());
            mLazyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Goes straight to the parent; the frame becomes the fragment's content, and later
            // content is added inside it.
            super.setContentView(mLazyLayout);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getContentView is null before onCreateView, so a hint that arrives earlier only records
        // visibility, and the build then happens in onCreateView.
        if (isVisibleToUser && !mIsInit && getContentView() != null) {
            mIsInit = true;
            onCreateViewLazy(mSavedInstanceState);
            // onResume may already have run without the lazy hook, since mIsInit was false then,
            // so the resume hook is called here once.
            onResumeLazy();
        }
    }

    @Override
    protected void setContentView(View view) {
        // The identity check lets the frame itself pass through to the parent.
        if (mLazyLayout != null && view != mLazyLayout) {
            // Built later than onCreateView: the content goes into the frame already returned.
            mLazyLayout.removeAllViews();
            mLazyLayout.addView(view);
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until the content is built, so onResumeLazy never runs on an empty frame.
        if (mIsInit) {
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsInit) {
            onPauseLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mIsInit) {
            onDestroyViewLazy();
        }
        // Cleared even if the content was never built, so the next view decides afresh, by
        // visibility, whether to build at once or defer.
        mIsInit = false;
        // Dropping the frame means that a new view visible at creation sends its content straight
        // to the parent.
        mLazyLayout = null;
    }
}
