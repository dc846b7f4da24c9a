package com.belrazo.binder.ui.todo.detail.assignee;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.VerticalButtonAlertDialog;
import com.belrazo.binder.ui.todo.EditingTodoControlsFragment;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

public class SelectAssigneeFragment extends AbsAssigneeListFragment {

    private void showNotAssignableDialog() {
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(R.string.Unable_to_assign).setMessage(R.string.This_todo_can_only_be_completed_by_internal_users).setPositiveButton(R.string.Dismiss, null);
        builder.show();
    }

    private void showEditingControlsDialog() {
        VerticalButtonAlertDialog.Builder builder = new VerticalButtonAlertDialog.Builder(getContext());
        builder.setTitle(R.string.Unable_to_assign).setMessage(R.string.This_todo_can_only_be_completed_by_internal_users)
                .setNegativeButton(R.string.Dismiss, null).setPositiveButton(R.string.Editing_Controls, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        BinderTodoVO binderTodoVO = new BinderTodoVO();
                        // Reachable only when mBinderTodo is non-null, which onListItemClick
                        // checks before choosing this dialog.
                        binderTodoVO.copyFrom(mBinderTodo);
                        bundle.putParcelable("BinderTodoVO", Parcels.wrap(binderTodoVO));
                        // Request code 1 is matched in onActivityResult.
                        UIDevice.showAdaptiveUIForResult(getActivity(), SelectAssigneeFragment.this, 1,
                                Navigator.getActivity(8), EditingTodoControlsFragment.class.getName(), bundle);
                    }
                });
        builder.show();
    }

    private void showLockedDialog() {
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        // Used when the current user is external.
        builder.setTitle(R.string.Unable_to_assign).setMessage(R.string.This_field_was_locked_by_internal_users_so_that_only_they_can_be_assignees).setPositiveButton(R.string.Dismiss, null);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The snackbar attaches to the activity's content view; if that view is missing,
                // no snackbar is shown.
                View rootView = getActivity().findViewById(android.R.id.content);
                if (rootView == null) {
                    return;
                }
                SnackbarUtil.show(rootView, R.string.Saved_successfully, -1);
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ListAdapter adapter = l.getAdapter();
        // Position 0 yields null from the adapter, which falls through to the last branch and
        // closes with no selection.
        UserObject object = (UserObject) adapter.getItem(position);
        if (object instanceof BinderMember) {
            int completableType = mBinderTodo != null ? mBinderTodo.getCompletableEditorType() : mCompletableType;
            if ((completableType == 10) && object.isExternalUser()) {
                if (mBinderTodo == null) {
                    showNotAssignableDialog();
                } else if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
                    showEditingControlsDialog();
                } else if (MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
                    showLockedDialog();
                }
                return;
            }
            boolean filterItem = false;
            BinderMember member = (BinderMember) object;
            // Viewers and disabled members cannot be chosen; the tap does nothing and the screen
            // stays open.
            if (isViewer(member) || isDisabled(member)) {
                filterItem = true;
            }

            if (!filterItem) {
                Intent data = new Intent();
                BinderMemberVO binderMemberVO = new BinderMemberVO();
                binderMemberVO.copyFrom(member);
                data.putExtra("vo", Parcels.wrap(binderMemberVO));
                UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, data);
            }
        } else if (object instanceof TeamMember) {
            Intent data = new Intent();
            TeamMemberVO teamMemberVO = new TeamMemberVO();
            teamMemberVO.copyFrom((TeamMember) object);
            data.putExtra("vo", Parcels.wrap(teamMemberVO));
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, data);
        } else if (object == null) {
            // A result of OK with no data marks the No one choice.
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, null);
        }
    }
}
