/*
 * Keeps the list of pending invite conversations and runs their resend requests. It subscribes to
 * the user's relation conversations and filters each init, create, update or delete batch through
 * findPendingMember into binderMembers. After each batch it reports the count to the listener and
 * pushes a newest-invite-first list to the view. A resend takes one of two paths depending on the
 * binder's social type. initialize must run before resend can act, and onViewCreate must run
 * before any updates arrive.
 */
package com.belrazo.mepsdk.profile.pending;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener2;
import com.belrazo.core.RelationManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingInvitesPresenter
        implements PendingInvitesContract.Presenter, MXObjectsListener2<UserBinder>
{

    private final RelationManager relationManager = MEPCoreManager.getInstance().getRelationManager();
    private final ConversationManager conversationManager = MEPCoreManager.getInstance().getConversationManager();
    private UserRelationInteractorImpl interactor;
    private PendingInvitesContract.View view;
    private PendingInvitesContract.Listener listener;
    /**
     * Keys are the binders currently treated as pending, and values are the client members whose
     * invite time drives the sort. onInit replaces the whole map.
     */
    private Map<UserBinder, BinderMember> binderMembers = new HashMap<>();
    /**
     * Sorts by invite time, newest first. Invited times 200 and 100 give Long.compare(100, 200) =
     * -1, so the 200 binder comes first. If either binder has no member, the pair counts as equal.
     */
    private final Comparator<UserBinder> comparator = (o1, o2) -> {
        BinderMember member1 = binderMembers.get(o1);
        BinderMember member2 = binderMembers.get(o2);
        if (member1 == null || member2 == null) {
            return 0;
        } else {
            return Long.compare(member2.getInvitedTime(), member1.getInvitedTime());
        }
    };

    /**
     * After cleanup the interactor is null, so resend returns early and findResendTarget returns
     * null.
     */
    @Override
    public void cleanup()
    {
        view = null;
        conversationManager.unsubscribeMyRelationConversations(this);
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    public boolean isPhoneNumberSignUpEnabled()
    {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().enablePhoneNumberSignUp();
    }

    @Override
    public boolean notifyResendRelationInvite(UserBinder binder)
    {
        // Assumes the client delegate is the MEPClientDelegateImpl implementation; the cast fails
        // for any other delegate.
        MEPClientDelegate.OnResendInvitationListener resendInvitationListener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getResendInvitationListener();
        if (resendInvitationListener == null) {
            return false;
        }
        if (binder == null) {
            return false;
        }
        UserObject relation = findResendTarget(binder);
        if (relation == null) {
            return false;
        }
        final ChatImpl chat = new ChatImpl(binder);
        Log.i("InboxEntryPresenter", "click resend button: notify callback, chat={}, relationID={}", chat, relation.getSequence());
        // The app-level callback receives the chat and the target's sequence. Returning true tells
        // the fragment to skip its own resend.
        resendInvitationListener.onResendInvitation(new MEPChatImpl(chat), relation.getSequence());
        return true;
    }

    @Override
    public void onCreated(Collection<UserBinder> userBinders)
    {
        // New binders are added only if they pass the pending rules; the others are never tracked.
        for (UserBinder binder : userBinders) {
            BinderMember member = findPendingMember(binder);
            if (member != null) {
                binderMembers.put(binder, member);
            }
        }
        refreshPendingList();
    }

    @Override
    public void onDeleted(Collection<UserBinder> userBinders)
    {
        for (UserBinder binder : userBinders) {
            binderMembers.remove(binder);
        }
        refreshPendingList();
    }

    @Override
    public void onInit(Collection<UserBinder> userBinders)
    {
        // The map is rebuilt from scratch, so binders from an earlier init that are not in this
        // batch are dropped.
        this.binderMembers = new HashMap<>(userBinders.size());
        List<String> uids = new ArrayList<>();
        for (UserBinder binder : userBinders) {
            BinderMember member = findPendingMember(binder);
            if (member != null) {
                binderMembers.put(binder, member);
                UserRelation relation = MEPCoreManager.getInstance().getRelationManager().findRelation(binder);
                // Collects the user ids of social conversations whose relation has status 0, so
                // their contact records can be fetched for the adapter.
                if (BinderUtil.isSocialConversation(binder) && relation != null && relation.getStatus() == 0) {
                    uids.add(relation.getUserId());
                }
            }
        }

        if (uids.isEmpty()) {
            refreshPendingList();
        } else {
            if (view != null) {
                view.showProgress();
            }
            // Both success and error refresh the list, so the list is shown whatever the lookup's
            // outcome. Only success passes group members to the view.
            MEPCoreManager.getInstance().getMEPContactManager().search(uids, new Interactor.Callback<List<BizGroupMember>>()
            {
                @Override
                public void onCompleted(List<BizGroupMember> bizGroupMembers)
                {
                    if (view != null) {
                        view.hideProgress();
                        view.setGroupMembers(bizGroupMembers);
                    }
                    refreshPendingList();
                }

                @Override
                public void onError(int i, String s)
                {
                    if (view != null) {
                        view.hideProgress();
                    }
                    refreshPendingList();
                }
            });
        }
    }

    @Override
    public void onUpdated(Collection<UserBinder> userBinders)
    {
        // Re-checks each binder, so a binder that no longer passes the pending rules is removed
        // from the list.
        for (UserBinder binder : userBinders) {
            BinderMember member = findPendingMember(binder);
            if (member != null) {
                binderMembers.put(binder, member);
            } else {
                binderMembers.remove(binder);
            }
        }
        refreshPendingList();
    }

    @Override
    public void onViewDestroy()
    {
        // Unsubscribes but keeps the view reference; cleanup is what clears it.
        conversationManager.unsubscribeMyRelationConversations(this);
    }

    @Override
    public void resend(UserBinder binder)
    {
        if (interactor == null) {
            return;
        }
        // Social type 0 is resent through the user relation. Any other type re-invites the client
        // member through the social channel.
        if (binder.getSocialType() == 0) {
            UserRelation relation = relationManager.findRelation(binder);
            // With phone sign-up enabled, or with no email on the relation, the user picks the
            // delivery on the resend screen. Otherwise an email channel is created directly.
            if (isPhoneNumberSignUpEnabled() || TextUtils.isEmpty(relation.getEmail())) {
                if (view != null) {
                    view.openResendInvitationView(binder);
                }
            } else {
                interactor.createBelrazoChannel(MEPCoreManager.getInstance().getRelationManager().findRelation(binder), true, new Interactor.Callback<String>()
                {
                    @Override
                    public void onCompleted(String s)
                    {
                        if (view != null) {
                            view.updateResendResult(binder, true);
                        }
                    }

                    @Override
                    public void onError(int i, String s)
                    {
                        if (view != null) {
                            view.updateResendResult(binder, false);
                            view.showError(i, binder);
                        }
                    }
                });
            }
        } else {
            BinderMember member = RelationManager.findClientMember(binder);
            // Without a client member there is nobody to re-invite, so failure is reported without
            // an error dialog.
            if (member == null) {
                if (view != null) {
                    view.updateResendResult(binder, false);
                }
                return;
            }
            interactor.reInviteSocialChannel(member.getUserId(), member.getEmail(), member.getPhoneNum(), binder.getSocialType(), new Interactor.Callback<Void>()
            {
                @Override
                public void onCompleted(Void aVoid)
                {
                    if (view != null) {
                        view.updateResendResult(binder, true);
                    }
                }

                @Override
                public void onError(int i, String s)
                {
                    if (view != null) {
                        view.updateResendResult(binder, false);
                        view.showError(i, binder);
                    }
                }
            });
        }
    }

    /**
     * Returns the user relation for social type 0, or the client member for other types. The
     * result is null when the interactor or the binder is missing.
     */
    private UserObject findResendTarget(UserBinder binder)
    {
        if (interactor == null) {
            return null;
        }
        if (binder == null) {
            return null;
        }
        UserObject relation = null;
        if (binder.getSocialType() == 0) {
            relation = MEPCoreManager.getInstance().getRelationManager().findRelation(binder);
        } else {
            BinderMember member = RelationManager.findClientMember(binder);
            relation = member;
        }
        return relation;
    }

    @Override
    public void initialize(PendingInvitesContract.Listener listener)
    {
        this.listener = listener;
        // Creates the interactor that resend and findResendTarget need; it is non-null from here
        // until cleanup.
        interactor = new UserRelationInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), null);
    }

    @Override
    public void onViewCreate(PendingInvitesContract.View view)
    {
        this.view = view;
        conversationManager.subscribeMyRelationConversations(this);
    }

    private void refreshPendingList()
    {
        if (listener != null) {
            // The count goes to the listener even when no view is attached.
            listener.onPendingInvitesCountChanged(binderMembers.size());
        }

        if (view != null) {
            // Sorts a copy of the keys, so the map's own order plays no part.
            List<UserBinder> entities = new ArrayList<>(binderMembers.keySet());
            Collections.sort(entities, comparator);
            view.showPendingConversations(entities);
        }
    }

    /**
     * A binder is pending only if it is not inactivated, has a client member, and a relation
     * exists for that member. Social conversations also need a member that is not deleted and has
     * a non-zero status. Other conversations need relation status 100.
     */
    private BinderMember findPendingMember(UserBinder binder)
    {
        if (binder.isInactivated()) {
            return null;
        }
        BinderMember client = RelationManager.findClientMember(binder);
        if (client == null) {
            return null;
        }
        UserRelation relation = relationManager.findRelation(client.getUserId());
        if (relation == null) {
            return null;
        }
        if (BinderUtil.isSocialConversation(binder)) {
            if (client.isDeleted() || client.getStatus() == 0) {
                return null;
            }
        } else {
            if (relation.getStatus() != 100) {
                return null;
            }
        }
        return client;
    }
}
