/*
 * Shows every member or every guest of one chat in a list, driven by a presenter built in onCreate
 * from the parcelled UserBinder and guest flag. After onViewCreated wires the views, the presenter
 * pushes rows and a total to updateMembersView, which also asks it for presence; presence answers
 * only redraw the adapter. A tap opens a team or user profile, and a long press builds a popup
 * whose choices go to makeOwner or to a removal confirmed by an AlertDialogFragment, which reports
 * back through onClickPositive. onCreate unwraps the arguments without null checks, so the
 * fragment must come from newInstance.
 */
package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contact.TeamProfileDetailsActivity;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Every member (or every guest) of a chat, opened from its settings. Long press offers make owner
 * and remove, as in the settings; the add button hands the current members to the action
 * listener.
 */
public class ConversationSettingMembersFragment extends MvpFragment<ConversationSettingMembersContract.Presenter>
        implements ConversationSettingMembersContract.View {
    private static final String TAG = "ConversationSettingMembersFragment";
    /**
     * Argument keys written by newInstance and read in onCreate; the preloaded members travel
     * under the literal key "members" in both places.
     */
    private static final String ARG_USER_BINDER = "user_binder";
    private static final String ARG_SHOW_GUEST = "show_guest";

    /**
     * Rebuilt from the parcelled VO in onCreate; read for the inbox check in openProfile and for
     * the popup menu and its suspended flag.
     */
    private UserBinder binder;
    private ConversationSettingsMemberAdapter adapter;
    private View addMemberButton;
    /**
     * A plain field, not stored in the arguments, so a recreated fragment has no listener until
     * the host sets it again; add clicks are ignored while it is null.
     */
    private ActionListener actionListener;

    /**
     * isGuest lists the chat's guests instead of its members. members are shown until the
     * presenter has loaded the chat.
     */
    public static ConversationSettingMembersFragment newInstance(UserBinder binder, List<BinderMember> members, boolean isGuest) {
        ConversationSettingMembersFragment fragment = new ConversationSettingMembersFragment();
        Bundle args = new Bundle();
        UserBinderVO vo = new UserBinderVO();
        // The binder is copied into a VO so Parceler can wrap it into the arguments bundle.
        vo.copyFrom(binder);
        args.putParcelable(ARG_USER_BINDER, Parcels.wrap(vo));
        args.putBoolean(ARG_SHOW_GUEST, isGuest);
        // With null members the key is left out, and onCreate then finds no list and sets no rows.
        if (members != null) {
            List<BinderMemberVO> vos = new ArrayList<>();
            for (BinderMember member : members) {
                vos.add(BinderMemberVO.from(member));
            }
            args.putParcelable("members", Parcels.wrap(vos));
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        UserBinderVO vo = Parcels.unwrap(args.getParcelable(ARG_USER_BINDER));
        binder = vo.toUserBinder();
        // The presenter is created here, before any view exists, because onViewCreated already
        // calls canInvite and onViewCreate on it.
        mPresenter = new ConversationSettingMembersPresenter();
        mPresenter.initialize(binder);
        mPresenter.setShowGuest(args.getBoolean(ARG_SHOW_GUEST, false));
        // The adapter also exists before the view so the preloaded rows can be set on it right
        // away; updateMembersView replaces them later.
        adapter = new ConversationSettingsMemberAdapter(getContext(), binder);
        List<BinderMemberVO> vos = Parcels.unwrap(args.getParcelable("members"));
        if (vos != null) {
            List<BinderMember> members = new ArrayList<>();
            for (BinderMemberVO memberVO : vos) {
                members.add(memberVO.toBinderMember());
            }
            adapter.setMembers(members);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mRootView as well as returned, for the base fragment's use.
        return mRootView = inflater.inflate(R.layout.fragment_conversation_setting_members, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ConversationSettingsMemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BinderMember member) {
                openProfile(member);
            }

            @Override
            public void onItemLongClick(View itemView, BinderMember member) {
                showMemberMenu(itemView, member);
            }
        });

        addMemberButton = view.findViewById(R.id.btn_add_member);
        // Visibility is decided once, from canInvite at view creation; nothing in this class
        // changes it afterwards.
        addMemberButton.setVisibility(mPresenter.canInvite() ? View.VISIBLE : View.GONE);
        addMemberButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onAddMemberClicked(mPresenter.getAllMembersAndTeams());
            }
        });
        // Called last, after the adapter and listeners are in place, so the presenter's first
        // callbacks find a ready list.
        mPresenter.onViewCreate(this);
    }

    /**
     * Teams always open their team profile. Users open only when they are neither disabled nor
     * deleted, the profile page flag is on, and they are not a system user of an inbox chat; each
     * failed check returns silently.
     */
    private void openProfile(BinderMember member) {
        if (member.isTeam()) {
            startActivity(TeamProfileDetailsActivity.getStartIntent(getActivity(), member.getTeam()));
            return;
        }
        if (member.isDisabled() || member.isDeleted()) {
            return;
        }
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            return;
        }
        if (binder.isInbox() && member.isSystemUser()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = ProfileDetailsActivity.getStartIntent(activity, member, mPresenter.getBinderObject(), true, true);
        startActivity(intent);
    }

    private void showMemberMenu(View anchor, BinderMember member) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        // What the menu holds depends on the member, the chat, delegate rights and suspension; an
        // empty menu means nothing may be done, so no popup is shown.
        MemberPopupMenu.populate(popupMenu, member, binder, mPresenter.getBinderObject(), mPresenter.isBinderDelegate(), binder.isSuspended());
        if (popupMenu.getMenu().size() == 0) {
            return;
        }
        // Menu.FIRST is make owner and Menu.FIRST + 1 remove, as MemberPopupMenu assigns them.
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == Menu.FIRST) {
                mPresenter.makeOwner(member);
            } else if (item.getItemId() == Menu.FIRST + 1) {
                confirmRemoveMember(member);
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * A host listener for removals takes the member instead of the confirmation.
     */
    private void confirmRemoveMember(BinderMember member) {
        // The client delegate is cast to MEPClientDelegateImpl to reach the removal listener a
        // host may have registered.
        com.belrazo.sdk.common.ActionListener<ChatMember> removeListener =
                ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getRemoveChatMemberListener();
        if (removeListener != null) {
            Log.i(TAG, "callback to third-party for removing chat member");
            // The host gets the wrapped member with a null first argument; no dialog is shown and
            // the presenter is not called, so the removal is left to the host.
            removeListener.onAction(null, new ChatMemberImpl(member));
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Msg_remove_member, UserNameUtil.getDisplayName(member)));
        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeButton(R.string.NO, this);
        // Only the item id and object id go into the extras, so the BinderMember rebuilt in
        // onClickPositive carries just those two fields.
        EntityVO vo = new BinderMemberVO();
        vo.setItemId(member.getId());
        vo.setObjectId(member.getObjectId());
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity", Parcels.wrap(vo));
        builder.setExtras(bundle);
        // The tag is what onClickPositive matches to tell this dialog from others shown by the
        // fragment.
        super.showDialog(builder.create(), "remove_member_dlg");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        // Positive clicks on any other dialog go no further than the base class.
        if ("remove_member_dlg".equals(dialog.getTag())) {
            Bundle bundle = dialog.getArguments();
            if (bundle != null) {
                Object vo = Parcels.unwrap(bundle.getParcelable("entity"));
                // The instanceof test also covers a missing "entity" entry; a presenter already
                // gone drops the removal.
                if (vo instanceof BinderMemberVO && mPresenter != null) {
                    mPresenter.removeMember(((BinderMemberVO) vo).toBinderMember());
                }
            }
        }
    }

    @Override
    public void updateMembersView(List<BinderMember> members, int total) {
        adapter.setMembers(members);
        if (mPresenter != null) {
            // Presence is asked again for every new list; the answer arrives through
            // notifyPresenceUpdated.
            mPresenter.queryPresence(members);
        }
        // The presenter can call after the view is destroyed; then the rows are still set but the
        // title is not. The title shows total, which can differ from members.size().
        Toolbar toolbar = getView() != null ? (Toolbar) getView().findViewById(R.id.toolbar) : null;
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.Members_x, total));
        }
    }

    @Override
    public void notifyPresenceUpdated(List<? extends UserObject> users) {
        // Redraws every row whichever users changed, so the users argument is not read.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int errorCode, DialogInterface.OnClickListener retry) {
        // Without an activity the fragment is detached and the error is dropped without a dialog.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(activity);
        // 3000: network error
        if (errorCode == 3000) {
            builder.setTitle(R.string.No_Internet_Connection)
                    .setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.setTitle(R.string.Something_went_wrong)
                    .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }
        // Retry runs the listener the presenter passed in; Dismiss only closes the dialog.
        builder.setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, retry)
                .show();
    }

    @Override
    public void showPendingInviteTip() {
        UIDevice.showLongToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    /**
     * Implemented by the host to start adding people.
     */
    public interface ActionListener {
        /**
         * members are the chat's current members and teams.
         */
        void onAddMemberClicked(List<BinderMember> members);
    }
}
