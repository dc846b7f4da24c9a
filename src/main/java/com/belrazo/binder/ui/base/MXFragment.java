/*
 * Base fragment whose subclasses build their view by overriding onCreateView(Bundle) and calling
 * setContentView; the framework onCreateView then returns that stored view. Dialogs requested
 * while paused are kept by tag and shown on the child fragment manager in onResume. If the SDK is
 * not initialized, onCreate finishes the host activity. A soft-keyboard listener can be opted
 * into, and it tracks whether the keyboard is showing. For retained instances, onAttach writes a
 * cached child fragment manager back into the Fragment superclass by reflection.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.SoftKeyboardListener;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MXFragment extends Fragment implements MvpView, AlertDialogFragment.OnClickListener,
        AlertDialogFragment.ViewDelegate, SoftKeyboardListener.OnSoftKeyboardChangeListener {
    private static final String TAG = MXFragment.class.getSimpleName();

    /**
     * Caches the child fragment manager for retained instances; cleared in onDestroyView.
     */
    private FragmentManager mRetainedChildFragmentManager;

    private boolean mPaused;
    private View mContentView;
    private ViewGroup mContainer;
    protected LayoutInflater mInflater;
    /**
     * Keyed by tag, so a second dialog queued under the same tag replaces the first. HashMap
     * iteration order means replay order is not request order.
     */
    private HashMap<String, DialogFragment> mShowingDialogs = new HashMap<String, DialogFragment>();

    private SoftKeyboardListener mSoftKeyboardListener;

    protected View mRootView;

    protected final PermissionHelper<MXFragment> mPermissionHelper = PermissionHelper.newInstance(this);

    private boolean mIsSoftKeyboardShowing = false;

    /**
     * Hook where subclasses call setContentView; if they do not, onCreateView falls back to
     * super.onCreateView.
     */
    protected void onCreateView(Bundle savedInstanceState) {
    }

    public <T extends View> T findViewById(int id) {
        // Searches only this fragment's content view, and returns null before onCreateView and
        // after onDestroyView. The cast is unchecked, so a wrong T fails with ClassCastException
        // where the result is assigned.
        return mContentView != null ? (T) mContentView.findViewById(id) : null;
    }

    protected View getContentView() {
        return mContentView;
    }

    protected FragmentManager getRetainedChildFragmentManager() {
        if (mRetainedChildFragmentManager == null) {
            mRetainedChildFragmentManager = getChildFragmentManager();
        }
        return mRetainedChildFragmentManager;
    }

    protected boolean isNeedToRegisterKeyboardListener(){
        return false;
    };

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    protected boolean isSoftKeyboardShowing(){
        return mIsSoftKeyboardShowing;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only retained instances are handled. The first attach caches the child manager; a later
        // attach with a cached manager sets Fragment's private mChildFragmentManager field to it
        // by reflection. Reflection failures are only printed, leaving the framework's own manager
        // in place.
        if (this.getRetainInstance()) {
            if (mRetainedChildFragmentManager != null) {
                try {
                    Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                    childFragmentManager.setAccessible(true);
                    childFragmentManager.set(this, mRetainedChildFragmentManager);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            } else {
                mRetainedChildFragmentManager = getChildFragmentManager();
            }
        }
    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Requires the exact tag, unlike the activity, which matches by prefix.
        if ("permission_rationale_dialog".equals(dialog.getTag())) {
            mPermissionHelper.onPositiveButtonClicked();
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {

    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Returning null supplies no custom view to alert dialogs.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is finished, but this fragment's onCreate continues and later lifecycle
        // calls may still run.
        if (ApplicationDelegate.isInitialized() == false && getActivity().isFinishing() == false) {
            Log.w(TAG, "onCreate: finishing by user not logged in!");
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so setContentView(int) can inflate against the container's layout params without
        // attaching the view.
        mInflater = inflater;
        mContainer = container;

        onCreateView(savedInstanceState);

        // Opt-in; the listener drives onKeyboardShow and onKeyboardHide, and is removed in
        // onDestroyView.
        if(isNeedToRegisterKeyboardListener()){
            mSoftKeyboardListener = SoftKeyboardListener.setListener(getActivity(), this);
        }

        return mContentView != null ? mContentView : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AndroidUtils.unbindDrawables(mRootView);

        // References are dropped with the view, so setContentView(int) fails after this point
        // until onCreateView runs again.
        mInflater = null;
        mContainer = null;
        mContentView = null;
        mRetainedChildFragmentManager = null;
        if(mSoftKeyboardListener != null){
            mSoftKeyboardListener.removeGlobalLayoutListener();
        }

        MXProgressHUD.destroy(this.getContext());
    }

    @Override
    public void onKeyboardHide(int keyboardHeight) {
        setSoftKeyboardShowing(false);
    }

    @Override
    public void onKeyboardShow(int keyboardHeight) {
        setSoftKeyboardShowing(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set after super.onPause, whereas the activity sets its flag before calling super.
        mPaused = true;

        if(getActivity() != null) {
            // Hides the keyboard against the activity's content root so it does not stay open
            // while paused.
            AndroidUtils.hideSoftKeyboard(getActivity(), getActivity().findViewById(android.R.id.content));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
        // Shows each queued dialog on the child fragment manager and then empties the map, so each
        // tag is shown once.
        Iterator<Map.Entry<String, DialogFragment>> iter = mShowingDialogs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DialogFragment> entry = iter.next();
            String tag = entry.getKey();
            DialogFragment frag = entry.getValue();
            frag.show(super.getChildFragmentManager(), tag);
        }
        mShowingDialogs.clear();
    }

    protected void setContentView(View view) {
        mContentView = view;
    }

    protected void setContentView(int layoutRes) {
        // Needs the inflater saved in onCreateView, so it is only valid between onCreateView and
        // onDestroyView.
        View view = mInflater.inflate(layoutRes, mContainer, false);
        setContentView(view);
    }

    protected void setSoftKeyboardShowing(boolean show){
        mIsSoftKeyboardShowing = show;
    }

    public void showDialog(DialogFragment dialog, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mPaused={}", tag, mPaused);
        // While paused, the dialog is stored under its tag and shown in onResume; otherwise it is
        // shown at once on the child fragment manager.
        if (mPaused) {
            mShowingDialogs.put(tag, dialog);
        } else {
            dialog.show(super.getChildFragmentManager(), tag);
        }
    }

    @Override
    public void showError(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity());
    }
}
