/*
 * Binder picker that asks for confirmation and then passes the chosen binder to the presenter,
 * instead of opening a folder or file screen. onBoardSelected rejects binders that canWrite
 * refuses, keeps the choice in selectedBinder and shows a dialog tagged "action_confirm_dlg". A
 * positive click on that dialog closes the adaptive UI and forwards the binder with this
 * fragment's arguments to the presenter. selectedBinder is saved to and restored from the instance
 * state as a UserBinderVO, so a pending confirmation survives recreation.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class ForwardBinderFragment extends SelectBinderFragment {
    public static final String TAG = "forward_binder_fragment";

    private UserBinder selectedBinder;

    /**
     * Hides the accessory on every row; the write check is done directly in onBoardSelected
     * instead.
     */
    @Override
    protected boolean isCellAccessoryVisible(UserBinder binder) {
        return false;
    }

    private void showConfirmDialog(UserBinder selectedBinder) {
        if (selectedBinder == null) {
            Log.w(TAG, "showActionConfirmDialog: invalid binder!");
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Copy_to);
        builder.setMessage(BinderUtil.getDisplayTitle(selectedBinder));
        // The fragment is the dialog's view source; its getView only builds a view for
        // "create_binder_dlg", so this dialog gets no custom view.
        builder.setView(this);
        builder.setPositiveButton(R.string.OK, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "action_confirm_dlg");
    }

    @Override
    protected void onBoardSelected(UserBinder binder) {
        if (!SelectBinderPresenterImpl.canWrite(binder)) {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }

        selectedBinder = binder;
        showConfirmDialog(selectedBinder);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        // Other dialog tags, such as the create-binder dialog, go to the parent's handling.
        String tag = dialogFragment.getTag();
        if ("action_confirm_dlg".equals(tag)) {
            UIDevice.destroyAdaptiveUI(getActivity());
            if (mPresenter != null) {
                mPresenter.onBoardSelected(selectedBinder, super
                        .getArguments());
            }
        } else {
            super.onClickPositive(dialogFragment);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the same "UserBinderVO" key that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            UserBinderVO vo = Parcels.unwrap(savedInstanceState.getParcelable("UserBinderVO"));
            if (vo != null) {
                selectedBinder = vo.toUserBinder();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (selectedBinder != null) {
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(selectedBinder);
            outState.putParcelable("UserBinderVO", Parcels.wrap(vo));
        }

        super.onSaveInstanceState(outState);
    }
}
