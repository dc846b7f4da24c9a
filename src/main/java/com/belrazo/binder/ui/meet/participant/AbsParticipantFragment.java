/*
 * Runs the participant list of a live meeting: a fragment that shows one row per session roster,
 * turns taps into context menus of meeting actions, and renders the callbacks it receives as a
 * ParticipantView. onCreate builds the presenter and looks up the session controller for the
 * current meet id. onViewCreated creates the subclass adapter, wires the list and attaches the
 * view to the presenter, so roster callbacks only reach the adapter after that point. Waiting-room
 * users are collected in pendingRoomUsers and shown through a single reusable KnockInMeetDlg.
 * inviteButtonPressed hands the invite flow to a registered listener when there is one, otherwise
 * it broadcasts an invite intent.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.KnockInMeetDlg;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public abstract class AbsParticipantFragment extends MXFragment implements ParticipantView, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = "AbsParticipantFragment";
    /**
     * Category passed to LiveMeetManager.postMeetLog for every logged user action in this class.
     */
    protected static final String USER_ACTION = "User Action";

    /**
     * Group id that onContextItemSelected accepts; menu items added under any other group are
     * passed to super instead of being handled here.
     */
    private static final int GROUP_PARTICIPANT_ID = 13;
    /**
     * Item ids within the participant group; the switch in onContextItemSelected maps each id to
     * its handler.
     */
    private static final int MENU_ID_MUTE = 0;
    private static final int MENU_ID_MAKE_PRESENTER = 1;
    private static final int MENU_ID_MUTE_ALL = 2;
    private static final int MENU_ID_LEAVE_VOIP = 3;
    private static final int MENU_ID_UNMUTE = 5;
    private static final int MENU_ID_REINVITE = 6;
    private static final int MENU_ID_MAKE_HOST = 7;
    private static final int MENU_ID_REMOVE = 8;
    private static final int MENU_ID_CALL_USING_VOIP = 9;
    private static final int MENU_ID_DIAL_IN = 10;

    /**
     * Both fields are set in onCreate and stay null when no controller is registered for the meet;
     * createContextMenu treats a null config as invites being allowed.
     */
    protected MeetSessionConfig mMeetSessionConfig;
    protected MeetSessionControllerImpl mMeetSessionController;

    protected AbsListView mListView;
    /**
     * Created in onCreate and released and nulled in onDestroy, so most calls below check it for
     * null first.
     */
    private ParticipantPresenter presenter;
    /**
     * Created in onViewCreated and nulled in onDestroy; callbacks that arrive outside that window
     * skip the adapter work when it is null.
     */
    private AbsParticipantAdapter adapter;
    /**
     * Set by denyAllRoomUsers; while true, room-user update and delete events dismiss the knock-in
     * dialog instead of reshowing it. Only onDestroy resets it, and onRoomUsersCreated and
     * setRoomUsers do not consult it.
     */
    private boolean allDenied;
    /**
     * Reused across updates: while it is non-null, showKnockInDialog only changes its message. It
     * is nulled whenever it is dismissed, so the next show builds a new one.
     */
    private KnockInMeetDlg knockInDialog;
    /**
     * Waiting-room users still pending. setRoomUsers and onRoomUsersCreated append to it, the
     * update and delete callbacks remove from it, and every showKnockInDialog call receives this
     * same list.
     */
    private List<SessionRoster> pendingRoomUsers = new ArrayList<>();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ParticipantPresenterImpl();
        // The presenter must exist and be initialized before onViewCreated attaches this view to
        // it.
        presenter.initialize(null);
        // The controller is found by the current meet id under the key "MeetSessionController" and
        // cast to the implementation type so its session config can be read.
        mMeetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (mMeetSessionController != null) {
            mMeetSessionConfig = mMeetSessionController.getMeetSessionConfig();
        }
    }

    @Override
    public void onDestroy() {
        // Images held by the adapter's rows are recycled before the adapter reference is dropped.
        ImageRecycler.recycleAdapterView(adapter);
        adapter = null;
        allDenied = false;
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        if (presenter != null) {
            // Only the view is detached here; the presenter lives until onDestroy, so a recreated
            // view can attach to the same presenter again. The dialog is dismissed because it
            // belongs to the child fragment manager of this view.
            presenter.onViewDestroy();
        }
        dismissKnockInDialog();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter has to exist before the presenter is attached below, because attaching can
        // trigger setListItems, which uses the adapter. The layout must contain an AbsListView
        // with id android.R.id.list.
        adapter = createListAdapter();
        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(adapter);
        // Long presses build the context menu through this fragment; onItemClick routes plain taps
        // to the same menu.
        mListView.setOnCreateContextMenuListener(this);
        mListView.setOnItemClickListener(this);
        if (presenter != null) {
            presenter.onViewCreate(this);
            // Waiting-room events are subscribed only when the enable_pmr flag is on; otherwise
            // the room-user callbacks below are not driven by this subscription.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_pmr)) {
                presenter.subscribeRoomUsers();
            }
        }
    }

    /**
     * A registered re-invite callback takes priority: it receives the meet id, the meet URL, and a
     * bundle with the roster's org id and identify id. Without a callback, the presenter sends the
     * re-invite.
     */
    private void inviteAgain(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog(USER_ACTION, "onInviteAgain of ParticipantFragment");
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (MXUICustomizer.getReInviteToMeetCallback() != null) {
            String meetUrl = LiveMeetManager.getInst().getMeetUrl();
            String meetId = LiveMeetManager.getInst().getMeetId();
            String orgId = roster.getOrgId();
            String uniqueId = roster.getIdentifyId();

            Bundle bundle = new Bundle();

            bundle.putString("KEY_ORG_ID", orgId);
            bundle.putString("KEY_UNIQUE_ID", uniqueId);
            MXUICustomizer.getReInviteToMeetCallback().onInviteToMeet(meetId, meetUrl, bundle);
            Log.i(LOG_TAG, "Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}", meetId, meetUrl, orgId, uniqueId);
        } else {
            if (presenter != null) {
                presenter.reInvite(roster);
            }
        }
    }

    private void makeHost(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog(USER_ACTION, "onMakeHost of ParticipantFragment");
        // The roster is read from the list at the position stored in the menu info; each handler
        // below resolves it the same way.
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (roster != null)
            presenter.setHostTo(roster);
    }

    private void makePresenter(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog(USER_ACTION, "onMakePresenter of ParticipantFragment");
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (presenter != null)
            presenter.setPresenterTo(roster);
    }

    private void muteAllParticipants() {
        LiveMeetManager.postMeetLog(USER_ACTION, "onMuteAllButtonPressed of ParticipantFragment");
        if (presenter != null)
            presenter.muteAll();
    }

    private void muteParticipant(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog(USER_ACTION, "onMute of ParticipantFragment");
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (presenter != null) {
            // The user's own row goes through muteMyself, while other rows are muted through the
            // presenter's per-roster call.
            if (roster.isMyself()) {
                presenter.muteMyself();
            } else {
                presenter.mute(roster);
            }
        }
    }

    private void unmuteParticipant(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog(USER_ACTION, "onUnmute of ParticipantFragment");
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        // Other users are unmuted only when the local roster is host with
        // hasUnMuteAttendeeForHost, or presenter with hasUnMuteAttendeeForPresenter. These are the
        // same conditions createContextMenu uses when it offers the item.
        SessionRoster myroster = LiveMeetManager.getInst().getMyRoster();
        if (presenter != null) {
            if (roster.isMyself()) {
                presenter.unmuteMyself();
            } else if (myroster.isHost() && MXUIFeatureConfig.hasUnMuteAttendeeForHost()
                    || myroster.isPresenter() && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter()) {
                presenter.unmute(roster);
            }
        }
    }

    private void leaveVoip() {
        LiveMeetManager.postMeetLog(USER_ACTION, "onLeaveVoip of ParticipantFragment");
        if (presenter != null) {
            presenter.leaveVoip();
        }
    }

    private void removeParticipant(AdapterView.AdapterContextMenuInfo info) {
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (presenter != null) {
            presenter.onRemoveParticipant(roster);
        }
    }

    /**
     * dismissAllowingStateLoss still works after the activity has saved its state. Any exception
     * is printed and swallowed, so closing the dialog never stops the caller.
     */
    private void dismissKnockInDialog() {
        try {
            if (knockInDialog != null) {
                knockInDialog.dismissAllowingStateLoss();
                knockInDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for a host or presenter who is in voice or phone audio. For example, a presenter
     * on the phone bridge gets true, and a host not in audio gets false.
     */
    protected boolean canMuteAll() {
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (myRoster == null) {
            return false;
        }
        return (myRoster.isHost() || myRoster.isPresenter()) &&
                (myRoster.isInVoipChannel() || myRoster.isInTelephonyChannel());
    }

    /**
     * Fills menu under groupId; onContextItemSelected handles the items only when groupId is
     * GROUP_PARTICIPANT_ID. It adds nothing unless isMenuApplicable passes, then offers re-invite,
     * attendee items or host/presenter items depending on the local role.
     */
    protected void createContextMenu(ContextMenu menu, SessionRoster roster, int groupId) {
        if (roster != null && isMenuApplicable(roster)) {
            SessionRoster.InviteState invitedState = roster.getInvitedState();
            // Re-invite is offered for offline rosters that never answered, left, or are still
            // waiting. It also needs invites to be enabled, and the roster's RSVP status must be
            // other than 20.
            if (!roster.isRosterOnline() && (invitedState == SessionRoster.InviteState.NO_RESPONSE
                    || invitedState == SessionRoster.InviteState.LEFT
                    || invitedState == SessionRoster.InviteState.WAIT_FOR_RESPONSE)) {
                if ((mMeetSessionConfig == null || mMeetSessionConfig.isInviteParticipantEnabled())
                        && roster.getRsvpStatus() != 20) {
                    menu.add(groupId, MENU_ID_REINVITE, 0, R.string.Invite_again);
                }
            }
            boolean isHost = LiveMeetManager.getInst().isHost();
            boolean isPresenter = LiveMeetManager.getInst().isPresenter();
            // An attendee gets items only on their own row: mute or unmute for the active channel,
            // or join options when not in audio.
            if (!isHost && !isPresenter) {
                // attendee menu
                if (roster.isMyself()) {
                    // Leave Audio exists only for voice audio; a phone-channel attendee gets mute
                    // or unmute only. Unmute also needs hasUnmuteForAttendee.
                    if (roster.isInVoipChannel()) {
                        if (roster.isVoipMuted()) {
                            if (MXUIFeatureConfig.hasUnmuteForAttendee()) {
                                menu.add(groupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                            }
                        } else {
                            menu.add(groupId, MENU_ID_MUTE, 0, R.string.Mute);
                        }
                        menu.add(groupId, MENU_ID_LEAVE_VOIP, 0, R.string.Leave_Audio);
                    } else if (roster.isInTelephonyChannel()) {
                        if (roster.isTelephonyMuted()) {
                            if (MXUIFeatureConfig.hasUnmuteForAttendee()) {
                                menu.add(groupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                            }
                        } else {
                            menu.add(groupId, MENU_ID_MUTE, 0, R.string.Mute);
                        }
                    } else {
                        if (MXUIFeatureConfig.hasVOIP()) {
                            menu.add(groupId, MENU_ID_CALL_USING_VOIP, 0, R.string.Call_using_Internet_Audio);
                        }
                        if (MXUIFeatureConfig.hasTelephony() && LiveMeetManager.getInst().hasTelephony()) {
                            menu.add(groupId, MENU_ID_DIAL_IN, 0, R.string.Dial_in);
                        }
                    }
                }
            } else {
                // host or presenter menu
                boolean hasAudioJoinedMember = hasAudioJoinedMember();
                // Hosts and presenters get items only on online rows; offline rows can only carry
                // the re-invite item added above.
                if (roster.isRosterOnline()) {
                    // Only a host may promote, only someone who is not already host, only with the
                    // enable_make_host flag, and never a pure call-in user.
                    if (isHost && !roster.isHost() && Flaggr.getInstance().isEnabled(R.bool.enable_make_host)
                            && !roster.isPureCallinUser()) {
                        menu.add(groupId, MENU_ID_MAKE_HOST, 0, R.string.make_host);
                    }
                    if (!roster.isPresenter() && !roster.isPureCallinUser()) {
                        menu.add(groupId, MENU_ID_MAKE_PRESENTER, 0, R.string.Make_Presenter);
                    }
                    // Remove is offered only to a host when the binder is a personal room.
                    if (isHost && LiveMeetManager.getInst().getBinderObject().isPersonalRoom()) {
                        menu.add(groupId, MENU_ID_REMOVE, 0, R.string.Remove);
                    }
                    SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
                    // Muting others, and Mute All, require the local user to be in audio. Mute is
                    // added once, for whichever channel of the target is active and unmuted.
                    boolean myInAudio = myRoster != null
                            && (myRoster.isInVoipChannel() || myRoster.isInTelephonyChannel());
                    if (myInAudio && roster.isInVoipChannel() && !roster.isVoipMuted()) {
                        menu.add(groupId, MENU_ID_MUTE, 0, R.string.Mute);
                    } else if (myInAudio && roster.isInTelephonyChannel() && !roster.isTelephonyMuted()) {
                        menu.add(groupId, MENU_ID_MUTE, 0, R.string.Mute);
                    }
                    if (myInAudio && hasAudioJoinedMember) {
                        menu.add(groupId, MENU_ID_MUTE_ALL, 0, R.string.Mute_All);
                    }
                    // On their own row, a host or presenter can unmute when muted, leave voice
                    // audio, or join by voice or dial-in.
                    if (roster.isMyself()) {
                        if (roster.isInVoipChannel()) {
                            if (roster.isVoipMuted()) {
                                menu.add(groupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                            }
                            menu.add(groupId, MENU_ID_LEAVE_VOIP, 0, R.string.Leave_Audio);
                        } else if (roster.isInTelephonyChannel()) {
                            if (roster.isTelephonyMuted()) {
                                menu.add(groupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                            }
                        } else {
                            if (MXUIFeatureConfig.hasVOIP()) {
                                menu.add(groupId, MENU_ID_CALL_USING_VOIP, 0, R.string.Call_using_Internet_Audio);
                            }
                            if (MXUIFeatureConfig.hasTelephony() && LiveMeetManager.getInst().hasTelephony()) {
                                menu.add(groupId, MENU_ID_DIAL_IN, 0, R.string.Dial_in);
                            }
                        }
                    } else if (isHost && MXUIFeatureConfig.hasUnMuteAttendeeForHost()
                            || isPresenter && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter()) {
                        if (myInAudio && roster.isInVoipChannel() && roster.isVoipMuted()) {
                            menu.add(groupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                        } else if (myInAudio && roster.isInTelephonyChannel() && roster.isTelephonyMuted()) {
                            menu.add(groupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Resolves the roster at the pressed position; this method itself adds no menu items.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(position);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from other groups, such as menus of other fragments, fall through to super so they
        // can be handled elsewhere.
        if (item.getGroupId() != GROUP_PARTICIPANT_ID) {
            return super.onContextItemSelected(item);
        }
        // The menu info carries the list position that the per-item helpers use to read the
        // roster.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case MENU_ID_REMOVE:
                removeParticipant(info);
                return true;
            case MENU_ID_MUTE:
                muteParticipant(info);
                return true;
            case MENU_ID_MUTE_ALL:
                muteAllParticipants();
                return true;
            case MENU_ID_UNMUTE:
                unmuteParticipant(info);
                return true;
            case MENU_ID_REINVITE:
                inviteAgain(info);
                return true;
            case MENU_ID_MAKE_HOST:
                makeHost(info);
                return true;
            case MENU_ID_MAKE_PRESENTER:
                makePresenter(info);
                return true;
            case MENU_ID_LEAVE_VOIP:
                leaveVoip();
                return true;
            case MENU_ID_CALL_USING_VOIP:
                // Joining by voice and dialing in are not handled here; they are posted as
                // participant events on the meet bus with the codes shown.
                LiveMeetManager.postMeetLog("[UserAction]onParticipantFragment: MENU_ID_CALL_USING_VOIP");
                MxMeetBusProvider.post(new MxMeetBusProvider.ParticipantEvent(4097));
                return true;
            case MENU_ID_DIAL_IN:
                LiveMeetManager.postMeetLog("[UserAction]onParticipantFragment: MENU_ID_DIAL_IN");
                MxMeetBusProvider.post(new MxMeetBusProvider.ParticipantEvent(4098));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Quick gate that decides whether a row should get a menu at all. It returns true when any
     * action could apply. For example, an attendee looking at another online user gets all flags
     * false, so no menu. Any offline roster that left gets true through enableInviteAgain.
     */
    private boolean isMenuApplicable(SessionRoster rosterObj) {
        boolean enableHost = false;
        boolean enableCoHost = false;
        boolean enableUnmute = false;
        boolean enableLeaveAudio = false;
        boolean enableMute = false;
        boolean enableCallUsingVoip = false;
        boolean enableInviteAgain = false;
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (rosterObj == null || myRoster == null) {
            return false;
        }
        boolean isMyHost = myRoster.isHost();
        boolean isMyCoHost = myRoster.isPresenter();
        boolean isMyself = rosterObj.isMyself();
        boolean isInVoipOrDial = myRoster.isInVoipChannel() || myRoster.isInTelephonyChannel();
        boolean enableSelfAudio = isInVoipOrDial && isMyself;
        // Only for hosts and presenters: promotion flags come from the target's role, and the mute
        // flags are set only when the local user is in audio.
        if (isMyHost || isMyCoHost) {
            // host menu
            enableHost = isMyHost && !rosterObj.isHost();
            enableCoHost = !rosterObj.isPresenter();
            if (isInVoipOrDial) {
                if (!isMyself) {
                    if (rosterObj.isInVoipChannel()) {
                        // For another user, this flag is true when the target's active channel,
                        // voice checked first, is not muted.
                        enableUnmute = !rosterObj.isVoipMuted();
                    } else if (rosterObj.isInTelephonyChannel()) {
                        enableUnmute = !rosterObj.isTelephonyMuted();
                    }
                }
                enableMute = true;
            }
        }
        if (isMyself) {
            if (myRoster.isInVoipChannel()) {
                enableLeaveAudio = true;
            }
        }
        // Offered to the local user's own row when they are in neither voice nor phone audio.
        if (isMyself && !myRoster.isInVoipChannel() && !myRoster.isInTelephonyChannel()) {
            enableCallUsingVoip = true;
        }
        // Offline rosters lose every action flag computed above; only the re-invite state can make
        // the row applicable.
        if (!rosterObj.isRosterOnline()) {
            enableInviteAgain = rosterObj.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE
                    || rosterObj.getInvitedState() == SessionRoster.InviteState.LEFT
                    || rosterObj.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE;
            enableHost = enableCoHost = enableUnmute = enableLeaveAudio = enableMute = enableCallUsingVoip = false;
        }
        return enableHost || enableCoHost || enableUnmute || enableSelfAudio || enableMute || enableLeaveAudio || enableCallUsingVoip || enableInviteAgain;
    }

    protected abstract AbsParticipantAdapter createListAdapter();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain tap opens the same context menu as a long press.
        parent.showContextMenuForChild(view);

    }

    @Override
    public void onRoomUsersCreated(List<SessionRoster> room_users) {
        // Appended without a duplicate check, so a roster delivered twice appears twice in the
        // pending list.
        pendingRoomUsers.addAll(room_users);
        if (pendingRoomUsers.size() > 0) {
            Log.i(LOG_TAG, "onRoomUsersUpdate==" + pendingRoomUsers);
            showKnockInDialog(pendingRoomUsers);
        }

    }

    /**
     * Matches are found by roster id. A match is dropped once its new waiting status is no longer
     * pending. The iterator's remove avoids modifying the list while it is being looped over. For
     * example, with pending [A, B], an update approving A leaves [B], and the dialog switches to B
     * alone with an approve button.
     */
    @Override
    public void onRoomUsersUpdate(List<SessionRoster> room_users) {
        for (SessionRoster sessionRoster : room_users) {
            for (Iterator<SessionRoster> it = pendingRoomUsers.iterator(); it.hasNext(); ) {
                SessionRoster sr = it.next();
                if (sr.getId().equals(sessionRoster.getId())) {
                    if (sessionRoster.getWaitingStatus() != Constants.WaitingStatus.pending) {
                        // no longer waiting
                        it.remove();
                    }
                }
            }
        }
        Log.i(LOG_TAG, "onRoomUsersUpdate==" + pendingRoomUsers);
        if (pendingRoomUsers.size() > 0 && !allDenied) {
            showKnockInDialog(pendingRoomUsers);
        } else {
            dismissKnockInDialog();
        }

    }

    /**
     * Deleted users are removed by id whatever their waiting status is.
     */
    @Override
    public void onRoomUsersDeleted(List<SessionRoster> room_users) {
        for (SessionRoster roster : room_users) {
            for (Iterator<SessionRoster> it = pendingRoomUsers.iterator(); it.hasNext(); ) {
                SessionRoster sr = it.next();
                if (sr.getId().equals(roster.getId())) {
                    it.remove();
                }
            }
        }
        Log.i(LOG_TAG, "onRoomUsersDeleted==" + pendingRoomUsers);
        if (pendingRoomUsers.size() > 0 && !allDenied) {
            showKnockInDialog(pendingRoomUsers);
        } else {
            dismissKnockInDialog();
        }
    }

    /**
     * Sends a denial to the presenter for each pending roster and sets allDenied. The list itself
     * is not cleared here; entries leave it through the later update or delete callbacks, which
     * then dismiss the dialog.
     */
    public void denyAllRoomUsers() {
        if (pendingRoomUsers != null) {
            allDenied = true;
            for (SessionRoster roster : pendingRoomUsers) {
                if (presenter != null) {
                    presenter.onDenied(roster);
                }
            }
        }
    }

    /**
     * Chooses one of three dialog layouts by the number of pending users. With more than two, it
     * shows the first name plus the count of the others. With two, it shows both names. With one,
     * it shows that name with an approve button. For example, four pending users give the first
     * name and a count of 3.
     */
    private void showKnockInDialog(final List<SessionRoster> rosters) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before acting. Deny and approve apply only to the first
                // roster. The bottom area opens the full participant list.
                dismissKnockInDialog();
                if (view.getId() == R.id.btn_deny) {
                    if (presenter != null && rosters.size() > 0) {
                        presenter.onDenied(rosters.get(0));
                    }
                } else if (view.getId() == R.id.btn_approve) {
                    if (presenter != null && rosters.size() > 0) {
                        presenter.onApproved(rosters.get(0));
                    }
                } else if (view.getId() == R.id.bottom) {
                    UIDevice.showAdaptiveUI(getActivity(),
                            Navigator.getActivity(8),
                            ParticipantListFragment.class.getName(), null);
                }

            }
        };

        // Cancelling only closes the dialog; pending users stay in the list, so the next room-user
        // event can show it again.
        KnockInMeetDlg.OnCancelListener onCancelListener = new KnockInMeetDlg.OnCancelListener() {
            @Override
            public void onCancel() {
                dismissKnockInDialog();
            }
        };
        // On reuse, the listeners from the first build stay in effect. Callers always pass
        // pendingRoomUsers, so those listeners still read that list's current first entry.
        if (rosters != null && rosters.size() > 0) {
            if (rosters.size() > 2) {
                if (knockInDialog != null) {
                    knockInDialog.setMsg(rosters.get(0).getName(), rosters.size() - 1);
                } else {
                    knockInDialog = new KnockInMeetDlg.Builder().count(rosters.size() - 1).message(rosters.get(0).getName())
                            .showApprove(Boolean.FALSE).build(onClickListener, onCancelListener);
                }
            } else if (rosters.size() == 2) {
                if (knockInDialog != null) {
                    knockInDialog.setMsg(rosters.get(0).getName(), rosters.get(1).getName());
                } else {
                    knockInDialog = new KnockInMeetDlg.Builder().message(rosters.get(0).getName()).message2(rosters.get(1).getName())
                            .showApprove(Boolean.FALSE).build(onClickListener, onCancelListener);
                }
            } else {
                if (knockInDialog != null) {
                    knockInDialog.setMsg(rosters.get(0).getName());
                } else {
                    knockInDialog = new KnockInMeetDlg.Builder().message(rosters.get(0).getName())
                            .showApprove(Boolean.TRUE).build(onClickListener, onCancelListener);
                }
            }
            // The dialog is shown only when it is not already attached. Any dialog left under the
            // same tag in the child manager is dismissed first. showNow commits synchronously, and
            // a failure, for example after state is saved, is only logged.
            if (knockInDialog != null && !knockInDialog.isVisible() && !knockInDialog.isAdded() && !knockInDialog.isRemoving()) {
                try {
                    FragmentManager fm = getChildFragmentManager();
                    DialogFragment previousDialog = (DialogFragment) fm.findFragmentByTag("konckinMeetDlg");
                    if (previousDialog != null) {
                        previousDialog.dismissAllowingStateLoss();
                    }
                    knockInDialog.showNow(fm, "konckinMeetDlg");
                } catch (Exception e) {
                    Log.e(LOG_TAG, "show dialog error");
                }
            }
        } else {
            dismissKnockInDialog();
        }
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity(), false);
    }

    @Override
    public void showAlert(int resId) {
        // The alert is shown with a null listener argument.
        MXAlertDialog.showAlert(getContext(), getString(resId), null);
    }

    @Override
    public void showToastMessage(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showInviteSuccess() {
        UIDevice.showShortToast(getContext(), R.string.Invitation_has_been_sent);
    }

    @Override
    public void onPresenterChanged() {
        // Notifications are turned off so that the sort does not trigger its own refresh; the
        // single notifyDataSetChanged then redraws once.
        if (adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing in this class; subclasses can override it.
     */
    @Override
    public void updateFooterView(boolean willShow) {

    }

    @Override
    public void setListItems(List<Participant> rosterObjs) {
        // A null or empty list leaves the current rows unchanged. Otherwise the lock state is set
        // first so rows render it, the rows are replaced and sorted, and then one refresh follows.
        // Each Participant must be a SessionRoster or the cast fails.
        if (rosterObjs != null && !rosterObjs.isEmpty()) {
            adapter.setMeetIsLocked(isMeetLocked());
            adapter.setNotifyOnChange(false);
            adapter.clear();
            for (Participant p : rosterObjs) {
                adapter.add((SessionRoster) p);
            }
            adapter.sort();
            adapter.setNotifyOnChange(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserRosterEnter(SessionRoster rosterObj) {
        if (rosterObj == null) {
            Log.w(LOG_TAG, "onUserRosterEnter(), roster is null");
            return;
        }
        // The roster is added without a duplicate check, and the list is re-sorted so that
        // ordering rules still hold.
        if (adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.add(rosterObj);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserRosterLeft(SessionRoster rosterObj) {
        if (adapter != null) {
            adapter.remove(rosterObj);
        }
        // Besides losing its row, a roster that had joined is also reported to the presenter.
        if (rosterObj.getInvitedState() == SessionRoster.InviteState.JOINED) {
            if (presenter != null) {
                presenter.onRemoveApproveRoster(rosterObj);
            }
        }
    }

    @Override
    public void onUserRosterUpdated(SessionRoster rosterObj) {
        if (rosterObj == null) {
            Log.w(LOG_TAG, "onUserRosterUpdated(), roster is null");
            return;
        }
        // With waiting rooms enabled, an update showing the local user as no longer host closes a
        // visible knock-in dialog.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_pmr)) {
            if (rosterObj.isMyself() && !rosterObj.isHost()) {
                if (knockInDialog != null && knockInDialog.isVisible()) {
                    knockInDialog.dismissAllowingStateLoss();
                    knockInDialog = null;
                }
            }
        }
        if (adapter != null) {
            adapter.setNotifyOnChange(false);
            // Rows are matched by SSRC. An unknown roster is added and sorted; for a known one,
            // the refresh only redraws the existing row.
            SessionRoster old = adapter.getRosterBySSRC(rosterObj.getSsrc());
            if (old == null) {
                adapter.add(rosterObj);
                adapter.sort();
            }
            adapter.notifyDataSetChanged();
        }

    }

    protected void isSameUserWithHost(SessionRoster roster) {
        if (presenter != null) {
            presenter.sameUserWithHost(roster);
        }
    }

    protected void isSameUserWithHost() {
        if (presenter != null) {
            presenter.sameUserWithHost();
        }
    }

    @Override
    public void notifyAudioQualityUpdated(List<VoipProvider.VoipQualityData> datas) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void canInviteMember(boolean isLocked) {
        // The lock flag is passed to the adapter, which uses it when rendering rows, and then the
        // list is redrawn.
        if (adapter != null) {
            adapter.setMeetIsLocked(isLocked);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan of the adapter that stops at the first joined roster in voice or phone audio; it
     * returns false when the adapter is null or empty.
     */
    private boolean hasAudioJoinedMember() {
        boolean hasAudioJoinedMember = false;
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                SessionRoster roster = adapter.getItem(i);
                if (roster.getInvitedState() == SessionRoster.InviteState.JOINED && (roster.isInTelephonyChannel() || roster.isInVoipChannel())) {
                    hasAudioJoinedMember = true;
                    break;
                }
            }
        }
        return hasAudioJoinedMember;
    }

    @Override
    public void setRoomUsers(List<SessionRoster> msg) {
        // Only rosters whose waiting status is pending are kept; they are appended without
        // removing duplicates, and the dialog is shown if anything is pending.
        for (SessionRoster roster : msg) {
            if (roster.getWaitingStatus() == Constants.WaitingStatus.pending) {
                pendingRoomUsers.add(roster);
            }
        }
        if (pendingRoomUsers != null && pendingRoomUsers.size() > 0) {
            showKnockInDialog(pendingRoomUsers);
        }
    }

    protected void inviteButtonPressed() {
        boolean ifCanInvite = true;
        // Stops early when UserCapUtil reports the session owner's limit for the binder's member
        // count minus one.
        if (UserCapUtil.checkSessionOwnerLimitationEqual(ifCanInvite, LiveMeetManager.getInst().getBinderObject().getMembers(true).size() - 1)) {
            return;
        }
        LiveMeetManager.postMeetLog(USER_ACTION, "Invite button clicked");
        String meetId = LiveMeetManager.getInst().getMeetId();
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(meetId, "MeetSessionController");
        // There are three routes. A controller-level invite listener gets the action with no data.
        // Otherwise a global listener gets the Meet, fetched asynchronously, or null if the fetch
        // fails. Only when neither listener exists does the built-in invite broadcast below run.
        if (meetSessionController != null && meetSessionController.getInviteMemberActionListener() != null) {
            //bypass ui and notify the listener directly.
            meetSessionController.getInviteMemberActionListener().onAction(null, null);
            return;
        } else if (LiveMeetManager.getInviteListener() != null) {
            Log.i(LOG_TAG, "click invite: notify callback");
            LiveMeetManager.getInst().getMeetObj(new Interactor.Callback<Meet>() {
                @Override
                public void onCompleted(Meet meet) {
                    //bypass ui, Set meet object as parameter of callback
                    LiveMeetManager.getInviteListener().onAction(null, meet);
                }

                @Override
                public void onError(int i, String s) {
                    //bypass ui, Set null
                    LiveMeetManager.getInviteListener().onAction(null, null);
                }
            });
            return;
        }
        List<BinderMember> binderMembers = LiveMeetManager.getInst().getBinderObject().getMembers(true);
        List<BinderMember> teamMembers = new ArrayList<>();
        if (presenter != null) {
            teamMembers = presenter.getTeams();
        }

        Bundle arguments = new Bundle();
        boolean isPrivateMeetingEnabled = MEPCoreManager.getInstance().getGroupManager().getGroupObject().isPrivateMeetingEnabled();
        List<Participant> allParticipants = LiveMeetManager.getInst().getAllParticipants();
        List<Parcelable> members = new ArrayList<>();
        // Participants already in the meet, excluding pure call-in users, and the presenter's
        // teams are marked as invited. This extra is set only when the participant list is
        // non-empty.
        if (allParticipants != null && !allParticipants.isEmpty()) {
            List<EntityVO> userEntityVOs = new ArrayList<>();
            for (Participant participant : allParticipants) {
                if (participant instanceof SessionRoster) {
                    SessionRoster roster = (SessionRoster) participant;
                    if (!roster.isPureCallinUser()) {
                        EntityVO participantVO = new UserObjectVO();
                        participantVO.setItemId(roster.getId());
                        participantVO.setObjectId(roster.getObjectId());
                        userEntityVOs.add(participantVO);
                    }
                }
            }

            for (BinderMember binderMember : teamMembers) {
                EntityVO participantVO = new UserObjectVO();
                participantVO.setItemId(binderMember.getId());
                participantVO.setObjectId(binderMember.getObjectId());
                userEntityVOs.add(participantVO);
            }

            arguments.putParcelable("extra_invited_members", Parcels.wrap(userEntityVOs));
        }
        // The initial candidates are the binder members followed by the presenter's teams, each
        // wrapped as a Parcelable value object.
        for (BinderMember binderMember : binderMembers) {
            BinderMemberVO binderMemberVO = BinderMemberVO.from(binderMember);
            members.add(Parcels.wrap(binderMemberVO));
        }

        for (BinderMember binderMember : teamMembers) {
            UserTeamVO userTeamVO = UserTeamVO.from(binderMember.getTeam());
            members.add(Parcels.wrap(userTeamVO));
        }
        arguments.putBoolean("invite_support_email", true);
        arguments.putBoolean("invite_enable_private_meeting", isPrivateMeetingEnabled);
        arguments.putParcelableArrayList("initial_members", new ArrayList<>(members));
        Intent intent = new Intent(SdkIntent.ACTION_INVITE_PEOPLE);
        intent.putExtra("invite_type", 5);
        intent.putExtras(arguments);
        // Sent with LocalBroadcastManager, so only receivers registered inside this app process
        // see the intent.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public boolean isMeetLocked() {
        // Reports unlocked when the presenter is gone.
        return presenter != null && presenter.isMeetLocked();
    }
}
