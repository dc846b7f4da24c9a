/*
 * Drives a call-now screen. initialize sorts the supplied entities into member and contact lists.
 * onViewCreate hands the attendee list to the view and subscribes to presence updates, and
 * onViewDestroy drops the view and unsubscribes. startMeet chooses between a one-to-one audio call
 * and a live meeting, and the meeting path hands its outcome to MeetStartCallback, which reads
 * this presenter's view and meetsInteractor. Asynchronous callbacks null-check view because they
 * may arrive after the view is destroyed, and initialize must run before onViewCreate and
 * startMeet, since it fills the lists and creates the meets interactor they rely on.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CallNowPresenterImpl implements CallNowPresenter, PresenceManager.Listener {

    /**
     * Package-visible so the callback classes in this package log under the same tag.
     */
    static final String TAG = "CallNowPresenterImpl";

    /**
     * Taken once from the core manager singleton; the subscribe in onViewCreate and the
     * unsubscribe in onViewDestroy must pair up on it.
     */
    private PresenceManager presenceManager = MEPCoreManager.getInstance().getPresenceManager();

    CallNowView view;
    List<ContactInfo> teamContacts = new ArrayList<>();
    List<ContactInfo> attendeeContacts = new ArrayList<>();
    List<BinderMember> binderMembers = new ArrayList<>(); // do not contain myself
    List<UserObject> allMembers = new ArrayList<>(); // contain myself

    private MyProfileInteractor profileInteractor;
    UserMeetsInteractor meetsInteractor;
    private BinderInteractorImpl binderInteractor;
    private boolean internalUser = false;

    /**
     * Users whose status onPresentitiesUpdated writes; each queryPresenceStatus call appends to
     * this list and nothing here removes entries.
     */
    private List<UserObject> presenceUsers = new ArrayList<>();

    public CallNowPresenterImpl() {
    }

    @Override
    public void cleanup() {
        if (meetsInteractor != null) {
            meetsInteractor.cleanup();
            meetsInteractor = null;
        }

        if (profileInteractor != null) {
            profileInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public List<UserObject> getAllMemberList() {
        return allMembers;
    }

    @Override
    public List<ContactInfo> getFromTeamMembers() {
        return teamContacts;
    }

    @Override
    public boolean isPrivateMeetingEnabled() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().isPrivateMeetingEnabled();
    }

    @Override
    public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> presences) {
        // For each incoming presence the status is set on the first tracked user with the same id,
        // and the view is refreshed once, with null instead of a contact list, only if at least
        // one user matched.
        boolean presenceUserUpdated = false;
        for (PresenceInteractor.PresenceData presenceData : presences) {
            for (UserObject user : presenceUsers) {
                if (presenceData.userId.equals(user.getUserId())) {
                    user.setPresenceStatus(presenceData.status);
                    presenceUserUpdated = true;
                    break;
                }
            }
        }

        if (presenceUserUpdated
                && view != null) {
            view.updatePresenceStatus(null);
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
        // Pairs with the subscribe in onViewCreate so presence updates stop reaching this
        // presenter.
        presenceManager.unsubscribe(this);
    }

    @Override
    public void queryPresenceStatus(final List<ContactInfo> contacts) {

        if (contacts == null || contacts.size() <= 0) {
            return;
        }

        // Only contacts backed by a UserObject can be queried; other entries are skipped, and if
        // none qualify no query is sent.
        List<UserObject> presenceUsers = new ArrayList<>();
        for (ContactInfo contact : contacts) {
            if(contact.getUserObject() instanceof UserObject)
                presenceUsers.add((UserObject) contact.getUserObject());
        }

        this.presenceUsers.addAll(presenceUsers);
        // query presence in pages of 500 users
        int totalSize = presenceUsers.size();
        int skip = 0;
        // For 1200 users the pages are 0-500, 500-1000 and 1000-1200, so three queries go out, and
        // each page's completion refreshes the view with the whole contact list.
        while (skip < totalSize) {
            int end = skip + 500;
            int max = Math.min(totalSize, end);
            List<UserObject> partial = presenceUsers.subList(skip, max);
            Log.d(TAG, "query presence pagination, {} - {}...", skip, max);
            presenceManager.query(partial, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.d(TAG, "queryPresenceStatus onCompleted.");
                    if (view != null) {
                        view.updatePresenceStatus(contacts);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // A failed page is only logged; the view is not refreshed for it.
                    Log.i(TAG, "queryPresenceStatus error, errorCode={}, message={}", errorCode, message);
                }
            });
            skip = end;
        }
    }

    @Override
    public void startMeet(
            final String topic,
            UserBinder originalBinder,
            final CallModel.CallConfig callConfig,
            final List<ContactInfo> contacts) {
        final UserObject userObject;
        boolean isAudioCall = false;
        // A call is one-to-one only with exactly one contact whose user object is a UserObject;
        // with no caller-supplied binder, the conversation with that user and the auto-create flag
        // are written into callConfig here.
        if (contacts != null
                && contacts.size() == 1
                && contacts.get(0).getUserObject() instanceof UserObject
        ) {
            isAudioCall = true;
            userObject = (UserObject) contacts.get(0).getUserObject();

            if (originalBinder == null) {
                callConfig.originalBinder = findConversationBinder(userObject);
                callConfig.autoCreateBinder = canAutoCreateBinder(userObject);
            }
        } else {
            userObject = null;
        }

        // Without VOIP even the single-user case falls through to the live meeting path below.
        if (isAudioCall && MXUIFeatureConfig.hasVOIP()) {
            if (view != null) view.showAudioCallProgress();

            if (originalBinder != null) {
                // A supplied binder is reused only when its members match the invitees; otherwise
                // the call runs without it and may auto-create one.
                if (BinderUtil.isBinderMembersSameAsInvitees(binderMembers, contacts)) {
                    callConfig.originalBinder = originalBinder;
                } else {
                    callConfig.originalBinder = null;
                    callConfig.autoCreateBinder = canAutoCreateBinder(userObject);
                }
            }

            LiveMeetManager.getInst().startAudioCall(topic, new UserImpl(userObject), callConfig, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession audioCallEnv) {
                    // The session is registered with the audio call manager before the view
                    // navigates to the call and closes.
                    MXAudioCallManager.getInstance().setCallSession(audioCallEnv);

                    if (view != null) {
                        view.navigateToCall(userObject);
                        view.hideProgress();
                        view.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Error 413 also shows a generic failure message; every error hides the
                    // progress.
                    if (errorCode == 413 && view != null) {
                        view.showSomethingWentWrong();
                    }

                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            if (view != null) view.showStartMeetProgress();
            String binderId = null;
            // The meeting is tied to the original binder only when its members match the invitees;
            // otherwise binderId stays null and the binder is cleared from callConfig.
            if (originalBinder != null) {
                if (BinderUtil.isBinderMembersSameAsInvitees(binderMembers, contacts)) {
                    binderId = originalBinder.getBinderId();
                } else {
                    callConfig.originalBinder = null;
                }
            }
            startLiveMeet(topic, binderId, contacts, null, callConfig);
        }
    }

    /**
     * Package-private factory so a subclass in this package can supply another
     * UserMeetsInteractor.
     */
    UserMeetsInteractor createMeetsInteractor() {
        return new UserMeetsInteractorImpl();
    }

    @Override
    public void initialize(List<EntityVO> requiredInformation) {
        internalUser = MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
        meetsInteractor = createMeetsInteractor();
        profileInteractor = MyProfileInteractorImpl.getInstance();

        if (requiredInformation != null) {
            // Every entity goes into allMembers; a member that is a team or not myself goes to
            // teamContacts when the current user is internal and it comes from a team, else to
            // binderMembers and attendeeContacts; a plain user object goes to attendeeContacts;
            // myself as a non-team member stays only in allMembers.
            for (EntityVO entityVO : requiredInformation) {
                if (entityVO instanceof BinderMemberVO) {
                    BinderMember binderMember = ((BinderMemberVO) entityVO).toBinderMember();
                    allMembers.add(binderMember);
                    if (binderMember.isTeam() || !binderMember.isMyself()) {
                        if (internalUser
                                && binderMember.isFromTeam()) {
                            teamContacts.add(ContactInfo.wrap(binderMember));
                        } else {
                            binderMembers.add(binderMember);
                            attendeeContacts.add(ContactInfo.wrap(binderMember));
                        }
                    }
                } else if (entityVO instanceof UserObjectVO) {
                    UserObject userObject = ((UserObjectVO) entityVO).toUserObject();
                    attendeeContacts.add(ContactInfo.wrap(userObject));
                    allMembers.add(userObject);
                }
            }
        }
    }

    @Override
    public void onViewCreate(CallNowView view) {
        // The list passed is the one initialize filled, so initialize must run first for the view
        // to receive any attendees.
        this.view = view;
        if (this.view != null) {
            this.view.setAttendeeItems(attendeeContacts);
        }

        presenceManager.subscribe(this);
    }

    private void startLiveMeet(final String topic, String binderId, final List<ContactInfo> contacts, String eventId,
                               CallModel.CallConfig callConfig) {
        // Recording is on only when a config is given and asks for it; video follows
        // callConfig.isVideoOn, and the start result goes to MeetStartCallback along with the
        // contacts to invite.
        final boolean recordOn = callConfig != null && callConfig.isRecordOn;
        LiveMeetManager.getInst().startMeet(topic, null, binderId, false,
                recordOn, callConfig.isVideoOn, new MeetStartCallback(this, contacts, eventId, recordOn));
    }

    private UserBinder findConversationBinder(UserObject userObject) {
        ConversationManager conversationManager = MEPCoreManager.getInstance().getConversationManager();
        MEPCoreManager.getInstance().getRelationManager();
        Me myProfile = MyProfileInteractorImpl.getInstance().getCurrentUser();
        // Two internal users use their private conversation; with exactly one internal side the
        // relation conversation is preferred, falling back to the private one; two external users
        // get null.
        if (myProfile.isInternalUser() && userObject.isInternalUser()) {
            return conversationManager.findPrivateConversation(userObject.getUserId());
        } else if (myProfile.isInternalUser() || userObject.isInternalUser()) {
            // one internal and one external
            UserBinder binder = conversationManager.findMyRelationConversation(userObject.getUserId());
            if (binder != null) {
                return binder;
            }

            return conversationManager.findPrivateConversation(userObject.getUserId());
        }

        return null;
    }

    private boolean canAutoCreateBinder(UserObject userObject) {
        Me myProfile = MyProfileInteractorImpl.getInstance().getCurrentUser();
        // Auto-creating a binder needs both sides internal and ACL permission to start a
        // conversation.
        return myProfile.isInternalUser()
                && userObject.isInternalUser()
                && MEPCoreManager.getInstance().getACLManager().canStartConversation();
    }


}
