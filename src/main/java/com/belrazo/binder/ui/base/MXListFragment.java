/*
 * Base list fragment with the same pause-deferred dialog queue, permission forwarding and
 * reflective restore of a retained child fragment manager as the plain fragment base. Unlike that
 * base, it shows dialogs through getFragmentManager rather than the child manager, and it has no
 * content view or keyboard handling.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.util.Log;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.HashMap;

public abstract class MXListFragment extends ListFragment implements MvpView, AlertDialogFragment.OnClickListener, AlertDialogFragment.ViewDelegate {
    private static final String TAG = MXListFragment.class.getSimpleName();

    private FragmentManager mRetainedChildFragmentManager;

    private boolean mPaused;
    /**
     * Keyed by tag, so queuing the same tag twice keeps only the last dialog; iteration order is
     * not request order.
     */
    private HashMap<String, DialogFragment> mShowingDialogs = new HashMap<String, DialogFragment>();

    protected View mRootView;

    protected final PermissionHelper<MXListFragment> mPermissionHelper = PermissionHelper.newInstance(this);

    protected FragmentManager getRetainedChildFragmentManager() {
        if (mRetainedChildFragmentManager == null) {
            mRetainedChildFragmentManager = getChildFragmentManager();
        }
        return mRetainedChildFragmentManager;
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // On reattach of a retained instance, the cached child manager is set into Fragment's
        // private mChildFragmentManager field; reflection errors are only printed.
        if (getRetainInstance()) {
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
        // Exact tag match forwards only the rationale dialog's positive click.
        if ("permission_rationale_dialog".equals(dialog.getTag())) {
            mPermissionHelper.onPositiveButtonClicked();
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {

    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // mRootView is assigned by subclasses; its drawables are released when the view goes.
        AndroidUtils.unbindDrawables(mRootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set after super.onPause; showDialog calls from here on are queued.
        mPaused = true;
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
        // Replays each queued dialog on the fragment manager returned by getFragmentManager, then
        // clears the map.
        Iterator<Map.Entry<String, DialogFragment>> iter = mShowingDialogs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DialogFragment> entry = iter.next();
            String tag = entry.getKey();
            DialogFragment frag = entry.getValue();
            frag.show(super.getFragmentManager(), tag);
        }
        mShowingDialogs.clear();
    }

    public void showDialog(DialogFragment dialog, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mPaused={}", tag, mPaused);
        // While paused, the dialog is stored by tag for onResume; otherwise it is shown
        // immediately.
        if (mPaused) {
            mShowingDialogs.put(tag, dialog);
        } else {
            dialog.show(super.getFragmentManager(), tag);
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
