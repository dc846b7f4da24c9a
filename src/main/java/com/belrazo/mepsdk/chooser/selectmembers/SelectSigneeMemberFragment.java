/*
 * Lets the user pick a single signer from a binder's members, using no checked choice mode. The
 * list it shows leaves out disabled members and members already in mSelectUsers. Tapping a member
 * who may sign returns that member to the calling activity and closes it; anyone else gets a
 * dismiss-only dialog. Internal users ask for group roles, because the signing check for them
 * reads the member's role.
 */
package com.belrazo.mepsdk.chooser.selectmembers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRole;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;

import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class SelectSigneeMemberFragment extends SelectMembersFragment {

    @Override
    protected int getChoiceMode() {
        return ListView.CHOICE_MODE_NONE;
    }

    private void showUnableToSignDialog(Context context) {
        new BrandingAlertDialog.Builder(context).setTitle(ApplicationDelegate.getString(R.string.Unable_to_assign)).setMessage(ApplicationDelegate.getString(R.string.This_user_does_not_have_the_permission_to_sign_files)).setNegativeButton(ApplicationDelegate.getString(R.string.Dismiss), null).show();
    }

    @Override
    protected boolean needRetrieveGroupMember() {
        // Internal user should query the role from groups.
        return !MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The action icon is hidden because a tap on a list row returns the choice right away.
        mActionIv.setVisibility(View.GONE);
    }

    @Override
    protected void onListItemClick(BinderMember member) {
        if (canMemberSign(member)) {
            BinderMemberVO memberVO = new BinderMemberVO();
            memberVO.copyFrom(member);
            Intent data = new Intent();
            // The calling activity gets the member under the "BinderMemberVO" key, along with this
            // fragment's arguments copied into the same result.
            data.putExtra("BinderMemberVO", Parcels.wrap(memberVO));
            data.putExtras(getArguments());
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }else {
            showUnableToSignDialog(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (showToolbar()) {
            mToolbar.setTitle(ApplicationDelegate.getString(R.string.Select_signer));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        }
    }

    @Override
    public void setListItems(List<BinderMember> members) {
        // Removal uses the iterator so the list can be changed while it is walked; the list passed
        // in is changed in place.
        for (Iterator<BinderMember> it = members.iterator(); it.hasNext(); ) {
            BinderMember item = it.next();
            if (item.isDisabled())
                it.remove();
        }
        members.removeAll(mSelectUsers);
        super.setListItems(members);
    }

    /**
     * There are three cases. An external user checking their own entry uses the account ACL. An
     * internal user uses the member's role, which is false when there is no role. An external user
     * checking someone else keeps the default of true.
     */
    private boolean canMemberSign(BinderMember member) {
        UserRole role = member.getUserRole();
        UserObject user = MyProfileInteractorImpl.getInstance().getCurrentUser();
        boolean canSign = true;
        boolean hasSignRole = role != null && role.canSignFile();
        if (user.isExternalUser() && member.isMyself()) {
            // If current use is external user, its own role is base on its user permission
            canSign = MEPCoreManager.getInstance().getACLManager().canSignFile();
        } else if (!user.isExternalUser()) {
            // If the current user is internal user, the member's role decides.
            canSign = hasSignRole;
        }
        return canSign;
    }
}
