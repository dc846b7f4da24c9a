/*
 * Shows the participants of the current live meeting in a grouped RecyclerView, with a toolbar
 * Invite action and a per-participant context menu. The menu items depend on the viewer's role
 * (host, presenter or attendee), on the clicked roster's online and audio state, and on feature
 * flags. The presenter is created in onCreate and bound in onViewCreated. It then pushes data back
 * through the ParticipantView callbacks, which feed the adapter. A child click opens the context
 * menu, which onCreateContextMenu builds under group 13. onContextItemSelected handles only that
 * group and forwards each action to the presenter. onDestroy nulls both adapter and presenter,
 * which is why callbacks check them for null.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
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
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

/**
 * Serves three roles: the view the presenter drives, the adapter's child-click listener, and the
 * receiver of waiting-user approve and deny events from the adapter.
 */
public class ParticipantListFragment extends MXFragment implements ParticipantView, GroupedRecyclerViewAdapter.OnChildClickListener, ParticipantListAdapter.WaitingUserUpdateListener {

    private static final String LOG_TAG = "ParticipantListFragment";

    /**
     * Passed as the first argument of postMeetLog each time a menu action is logged.
     */
    protected static final String USER_ACTION = "User Action";

    /**
     * Context menu item ids. createContextMenu adds them under group 13 and onContextItemSelected
     * switches on them, so each id must stay distinct.
     */
    private static final int MENU_ID_MUTE = 0;
    private static final int MENU_ID_MAKE_PRESENTER = 1;
    private static final int MENU_ID_MUTE_ALL = 2;
    private static final int MENU_ID_LEAVE_VOIP = 3;
    private static final int MENU_ID_UNMUTE = 5;
    private static final int MENU_ID_INVITE_AGAIN = 6;
    private static final int MENU_ID_MAKE_HOST = 7;
    private static final int MENU_ID_REMOVE_PARTICIPANT = 8;
    private static final int MENU_ID_CALL_USING_VOIP = 9;
    private static final int MENU_ID_DIAL_IN = 10;

    private RecyclerView recyclerView;
    private ParticipantListAdapter adapter;
    private ParticipantPresenter presenter;
    /**
     * Set only in onCreateOptionsMenu and null before that, so canInviteMember has to check it.
     */
    private MenuItem inviteMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists and lives until onDestroy, so it
        // survives view recreation.
        presenter = new ParticipantPresenterImpl();
        presenter.initialize(null);

        // Paired with setHideFloatingOnReturn(false) in onDestroy, so the flag holds only while
        // this fragment exists.
        LiveMeetManager.getInst().setHideFloatingOnReturn(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the inflated root in the inherited mRootView, which onViewCreated uses to find
        // the participant list.
        return mRootView = inflater.inflate(R.layout.fragment_meet_room_participant_list,
                container, false);
    }

    /**
     * Whether the given roster has any option to show in its context menu.
     */
    private boolean shouldShowContextMenu(SessionRoster r) {
        if (r == null) return false;

        // Every option depends on the viewer's own roster, so without it no menu is shown.
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (myRoster == null) return false;
        boolean isHost = myRoster.isHost();
        boolean isPresenter = myRoster.isPresenter();

        // isPeer means the clicked row is the viewer's own row.
        boolean isPeer = r.isMyself();
        boolean isPeerInVOIP = myRoster.isInVoipChannel() && isPeer;

        boolean hasMakeHost = false;
        boolean hasMakePresenter = false;
        boolean hasMuteAttendee = false;
        boolean hasMuteAll = false;
        // Host-only and presenter-only options. A presenter can offer Make Presenter, but only a
        // host gets Make Host.
        if (isHost || isPresenter) {
            //detect Make Host
            hasMakeHost = isHost && !r.isHost();
            //detect Make Presenter
            hasMakePresenter = !r.isPresenter();
            //detect Mute Attendee
            hasMuteAttendee = r.isInVoipChannel() && !r.isVoipMuted() && !isPeer && myRoster.isInVoipChannel();
            //detect Mute All
            hasMuteAll = myRoster.isInVoipChannel();
        }

        //detect audio options of myself
        boolean hasMyselfVoipOptions = isPeer && myRoster.isInVoipChannel();
        // Join Audio is offered only on the viewer's own row while the viewer is not in VoIP.
        boolean hasJoinAudio = isPeer && !myRoster.isInVoipChannel();

        boolean hasReInvite = false;
        // An offline roster keeps only the re-invite option, and only in the NO_RESPONSE or LEFT
        // state.
        if (!r.isRosterOnline()) {
            //offline rosters only get the re invite option
            hasReInvite = r.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE
                    || r.getInvitedState() == SessionRoster.InviteState.LEFT;
            hasJoinAudio = false;
            hasMakeHost = false;
            hasMakePresenter = false;
            hasMuteAttendee = false;
            hasMuteAll = false;
            hasMyselfVoipOptions = false;
        }

        // True if any option applies. Example: an attendee clicks another online attendee. isHost,
        // isPresenter and isPeer are all false, so every flag stays false and no menu opens.
        return hasMakeHost || hasMakePresenter || hasMuteAttendee || isPeerInVOIP || hasMuteAll
                || hasMyselfVoipOptions || hasJoinAudio || hasReInvite;
    }

    /**
     * Fills the menu for roster r under groupId; onCreateContextMenu passes 13. Items are added in
     * a fixed order, so their order in the menu follows the code.
     */
    protected void createContextMenu(ContextMenu menu, SessionRoster r, int groupId) {

        // The gate is computed from getMyRoster(), while the role checks below use
        // LiveMeetManager.isHost() and isPresenter().
        if (r == null || !shouldShowContextMenu(r)) return;


        if (!r.isRosterOnline()) {
            SessionRoster.InviteState state = r.getInvitedState();
            // WAIT_FOR_RESPONSE counts here too. The raw RSVP status 20 blocks the re-invite item.
            if ((state == SessionRoster.InviteState.NO_RESPONSE
                    || state == SessionRoster.InviteState.LEFT
                    || state == SessionRoster.InviteState.WAIT_FOR_RESPONSE)
                    && r.getRsvpStatus() != 20) {
                //Show re invite context
                menu.add(groupId, MENU_ID_INVITE_AGAIN, Menu.NONE, R.string.Invite_again);
            }
        }

        boolean isHost = LiveMeetManager.getInst().isHost();
        boolean isPresenter = LiveMeetManager.getInst().isPresenter();
        // Attendee branch: options appear only on the viewer's own row.
        if (!isHost && !isPresenter) {//normal meet;

            if (r.isMyself()) {
                if (r.isInVoipChannel()) {
                    if (r.isVoipMuted()) {
                        // Unmute depends on the attendee config, while Mute is always offered to a
                        // connected, unmuted attendee.
                        if (MXUIFeatureConfig.hasUnmuteForAttendee()) {
                            menu.add(groupId, MENU_ID_UNMUTE, Menu.NONE, R.string.Unmute);
                        }
                    } else {
                        menu.add(groupId, MENU_ID_MUTE, Menu.NONE, R.string.Mute);
                    }

                    // Leave Audio exists only for VoIP; the telephony branch below has no leave
                    // item.
                    menu.add(groupId, MENU_ID_LEAVE_VOIP, Menu.NONE, R.string.Leave_Audio);
                } else if (r.isInTelephonyChannel()) {

                    if (r.isTelephonyMuted()) {
                        if (MXUIFeatureConfig.hasUnmuteForAttendee()) {
                            menu.add(groupId, MENU_ID_UNMUTE, Menu.NONE, R.string.Unmute);
                        }
                    } else {
                        menu.add(groupId, MENU_ID_MUTE, Menu.NONE, R.string.Mute);
                    }

                } else {
                    // Not connected to audio: offer joining by VoIP, and/or dial-in when both the
                    // config and the meeting support telephony.
                    if (MXUIFeatureConfig.hasVOIP()) {
                        menu.add(groupId, MENU_ID_CALL_USING_VOIP, Menu.NONE, R.string.Call_using_Internet_Audio);
                    }
                    if (MXUIFeatureConfig.hasTelephony() && LiveMeetManager.getInst().hasTelephony())
                        menu.add(groupId, MENU_ID_DIAL_IN, Menu.NONE, R.string.Dial_in);
                }
            }

        } else {//host or presenter

            // Host or presenter branch. Only online rosters get items here; offline ones get at
            // most the re-invite item added above.
            if (r.isRosterOnline()) {
                // Make Host needs a host viewer, a non-host target, the enable_make_host flag, and
                // a target that is not a pure call-in user.
                if (isHost && !r.isHost() && Flaggr.getInstance().isEnabled(R.bool.enable_make_host) && !r.isPureCallinUser()) {
                    menu.add(groupId, MENU_ID_MAKE_HOST, Menu.NONE, R.string.make_host);
                }

                if (!r.isPresenter() && !r.isPureCallinUser()) {
                    menu.add(groupId, MENU_ID_MAKE_PRESENTER, Menu.NONE, R.string.Make_Presenter);
                }

                // Remove is offered only in a personal room, and never on the host's own row.
                if (isHost && LiveMeetManager.getInst().getBinderObject().isPersonalRoom() && !r.isMyself()) {
                    menu.add(groupId, MENU_ID_REMOVE_PARTICIPANT, Menu.NONE, R.string.Remove);
                }
                SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
                boolean isInVoipOrPhone = false;
                //get myself information aligned to my connection state
                if (myRoster != null && (myRoster.isInVoipChannel() || myRoster.isInTelephonyChannel())) {
                    isInVoipOrPhone = true;
                }

                // Mute All is added on any online row, including the viewer's own, whenever the
                // viewer is on VoIP or phone.
                if (myRoster != null && isInVoipOrPhone) {
                    menu.add(groupId, MENU_ID_MUTE_ALL, Menu.NONE, R.string.Mute_All);
                }

                // Mute is added per the target's channel, and only if the viewer is connected.
                // This also covers the viewer's own row, because the self branch below adds only
                // Unmute and Leave Audio.
                if (isInVoipOrPhone && r.isInVoipChannel() && !r.isVoipMuted()) {
                    menu.add(groupId, MENU_ID_MUTE, Menu.NONE, R.string.Mute);
                } else if (isInVoipOrPhone && r.isInTelephonyChannel() && !r.isTelephonyMuted()) {
                    menu.add(groupId, MENU_ID_MUTE, Menu.NONE, R.string.Mute);
                }

                if (r.isMyself()) {

                    if (r.isInVoipChannel()) {
                        if (r.isVoipMuted()) {
                            menu.add(groupId, MENU_ID_UNMUTE, Menu.NONE, R.string.Unmute);
                        }

                        menu.add(groupId, MENU_ID_LEAVE_VOIP, Menu.NONE, R.string.Leave_Audio);
                    } else if (r.isInTelephonyChannel()) {

                        if (r.isTelephonyMuted()) {
                            menu.add(groupId, MENU_ID_UNMUTE, Menu.NONE, R.string.Unmute);
                        }

                    } else {
                        if (MXUIFeatureConfig.hasVOIP()) {
                            menu.add(groupId, MENU_ID_CALL_USING_VOIP, Menu.NONE, R.string.Call_using_Internet_Audio);
                        }
                        if (MXUIFeatureConfig.hasTelephony() && LiveMeetManager.getInst().hasTelephony())
                            menu.add(groupId, MENU_ID_DIAL_IN, Menu.NONE, R.string.Dial_in);

                    }
                } else if ((isHost && MXUIFeatureConfig.hasUnMuteAttendeeForHost())
                        || (isPresenter && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter())) {
                    if (isInVoipOrPhone && r.isInVoipChannel() && r.isVoipMuted()) {
                        menu.add(groupId, MENU_ID_UNMUTE, Menu.NONE, R.string.Unmute);
                    } else if (isInVoipOrPhone && r.isInTelephonyChannel() && r.isTelephonyMuted()) {
                        menu.add(groupId, MENU_ID_UNMUTE, Menu.NONE, R.string.Unmute);
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        // The toolbar becomes the action bar only when the hosting activity is an
        // AppCompatActivity.
        if (activity instanceof AppCompatActivity) {
            //get toolbar from your layout file
            Toolbar toolbar = view.findViewById(R.id.toolbar_meeting_participant);
            //set toolbar as activity's action bar
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);

            //this must keep after previous
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The options menu is requested only when an action bar exists, so the Invite item
                // appears only in that case.
                this.setHasOptionsMenu(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIDevice.destroyAdaptiveUI(getActivity());
                }
            });
        }

        recyclerView = ((RecyclerView) mRootView.findViewById(R.id.participant_list));
        // Any exception thrown during child layout is caught and logged, and layout for that pass
        // stops early instead of crashing.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception ex) {
                    Log.e(LOG_TAG, ex.getMessage());
                }
            }
        });
        adapter = new ParticipantListAdapter(getActivity());
        adapter.setWaitingUserUpdateListener(this);
        adapter.setOnChildClickListener(this);
        recyclerView.setAdapter(adapter);
        // Needed so that showContextMenuForChild in onChildClick reaches onCreateContextMenu. That
        // method expects a RecyclerViewContextMenuInfo from the list.
        registerForContextMenu(recyclerView);

        if (presenter != null) {
            // Binds this fragment as the presenter's view. The list data arrives through the
            // ParticipantView callbacks after this.
            presenter.onViewCreate(this);

            // The room-user callbacks are subscribed only with the PMR flag on, and they also
            // apply their data only when the viewer is host.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_pmr)) { //enable PMR feature
                presenter.subscribeRoomUsers();
            }
        }

    }

    @Override
    public void updateFooterView(boolean canLoadMore) {
    }

    @Override
    public void canInviteMember(boolean can) {
        if (inviteMenuItem != null) {
            inviteMenuItem.setVisible(can);
        }
    }

    @Override
    public void setListItems(List<Participant> rosters) {
        List<SessionRoster> sessionRosters = new ArrayList<>();
        // Each Participant is cast to SessionRoster, so any other Participant type throws
        // ClassCastException.
        for (Participant p : rosters) {
            sessionRosters.add((SessionRoster) p);
        }
        if (adapter != null) {
            // The rosters are regrouped first, then insertRangeGroup is called over the whole
            // range, from 0 to getGroupCount().
            adapter.groupingSessionRoster(sessionRosters);
            adapter.insertRangeGroup(0, adapter.getGroupCount());
        }
    }

    @Override
    public void setActiveSpeakers(List<Participant> activeSpeakers) {
        List<SessionRoster> sessionRosters = new ArrayList<>();
        // Uses the same SessionRoster cast as setListItems.
        for (Participant p : activeSpeakers) {
            sessionRosters.add((SessionRoster) p);
        }
        if (adapter != null)
            adapter.setActiveSpeakers(sessionRosters);
    }

    @Override
    public void notifyAudioQualityUpdated(List<VoipProvider.VoipQualityData> d) {
    }

    @Override
    public void showToastMessage(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAlert(int resId) {
        MXAlertDialog.showAlert(getContext(),
                getString(resId), null);
    }

    @Override
    public void onApproved(SessionRoster sessionRoster) {
        if (presenter != null) {
            // Waiting-user approval from the adapter goes straight to the presenter; nothing is
            // changed in the list here.
            presenter.onApproved(sessionRoster);
        }
    }

    @Override
    public void onDenied(SessionRoster sessionRoster) {
        if (presenter != null) {
            presenter.onDenied(sessionRoster);
        }

    }

    @Override
    public void onDestroy() {
        // Adapter images are recycled and the adapter is nulled, so late presenter callbacks skip
        // their updates.
        ImageRecycler.recycleAdapterView(adapter);
        adapter = null;
        if (presenter != null) {
            // cleanup runs before the reference is dropped. Methods that guard on presenter !=
            // null then do nothing.
            presenter.cleanup();
            presenter = null;
        }
        LiveMeetManager.getInst().setHideFloatingOnReturn(false);

        // super.onDestroy runs last, after this fragment's own teardown.
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater i) {
        super.onCreateOptionsMenu(menu, i);
        // The branding-text menu supplies an action view whose TextView is turned into the Invite
        // button.
        i.inflate(R.menu.menu_branding_text, menu);

        inviteMenuItem = menu.findItem(R.id.menu_item_text);
        TextView tvBrand = (TextView) inviteMenuItem.getActionView().findViewById(R.id.tv_menu_branding_text);
        tvBrand.setText(R.string.Invite);
        tvBrand.setBackground(null);
        tvBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteButtonPressed();
            }
        });

        boolean isAttendee = LiveMeetManager.getInst().isAttendee();
        // && binds tighter than ||, so the lock check is one term. Example: an attendee, with
        // invite enabled but invite-for-attendee off, gives !(false || false) = true, so Invite is
        // hidden. A host gives !(x || true) = false, so Invite shows unless the meeting is locked.
        boolean hideInvite = !MXUIFeatureConfig.hasInviteParticipant() || !(MXUIFeatureConfig.hasInviteForAttendee() || !isAttendee)
                || presenter != null && presenter.isMeetLocked(); //hide invite for locked

        String userAgent = ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent();
        boolean sdkCase = "Belrazo SDK".equals(userAgent);
        // In the SDK user-agent case without an invite listener, the item is hidden as well. This
        // method only hides it; canInviteMember can show it again later.
        if (hideInvite || (sdkCase && LiveMeetManager.getInviteListener() == null)) {
            inviteMenuItem.setVisible(false);
        }
    }

    protected void inviteButtonPressed() {
        // The binder member count minus one is passed to the owner-limit check. If the check
        // returns true, the invite stops here.
        if (UserCapUtil.checkSessionOwnerLimitationEqual(true, LiveMeetManager.getInst().getBinderObject().getMembers(true).size() - 1))
            return;

        // Tried in order: the session controller's invite listener, then the global invite
        // listener, then a local broadcast.
        String meetId = LiveMeetManager.getInst().getMeetId();
        // The controller is looked up by meet id under the key "MeetSessionController" and cast to
        // the impl class.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(meetId, "MeetSessionController");
        if (controller != null && controller.getInviteMemberActionListener() != null) {
            controller.getInviteMemberActionListener().onAction(null, null);
        } else if (LiveMeetManager.getInviteListener() != null) {
            Log.i(LOG_TAG, "click invite: notify callback");
            // The Meet is fetched asynchronously. On error the listener still runs, with a null
            // meet.
            LiveMeetManager.getInst().getMeetObj(new Interactor.Callback<Meet>() {
                @Override
                public void onCompleted(Meet meet) {
                    LiveMeetManager.getInviteListener().onAction(null, meet);
                }

                @Override
                public void onError(int i, String s) {
                    LiveMeetManager.getInviteListener().onAction(null, null);
                }
            });
        } else {
            List<BinderMember> members = LiveMeetManager.getInst().getBinderObject().getMembers(true);
            List<BinderMember> teams = new ArrayList<>();
            if (presenter != null) {
                teams = presenter.getTeams();
            }

            Bundle args = new Bundle();
            boolean enablePrivateMeeting = MEPCoreManager.getInstance().getGroupManager().getGroupObject().isPrivateMeetingEnabled();
            List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
            List<Parcelable> uiMembers = new ArrayList<>();
            // Already-invited members are sent only when there are participants. Teams are also
            // added to that list only in this case.
            if (participants != null && !participants.isEmpty()) {
                List<EntityVO> invitedMembers = new ArrayList<>();
                for (Participant p : participants) {
                    // Pure call-in users are left out of the invited list.
                    if (p instanceof SessionRoster && !((SessionRoster) p).isPureCallinUser()) {
                        UserObjectVO entityVO = new UserObjectVO();
                        entityVO.setItemId(((SessionRoster) p).getId());
                        entityVO.setObjectId(((SessionRoster) p).getObjectId());
                        invitedMembers.add(entityVO);
                    }
                }
                for (BinderMember team : teams) {
                    EntityVO entityVO = new UserObjectVO();
                    entityVO.setItemId(team.getId());
                    entityVO.setObjectId(team.getObjectId());
                    invitedMembers.add(entityVO);
                }
                args.putParcelable("extra_invited_members", Parcels.wrap(invitedMembers));
            }
            // The initial members are every binder member, followed by every team, each wrapped
            // with Parcels.
            for (BinderMember m : members) {
                uiMembers.add(Parcels.wrap(BinderMemberVO.from(m)));
            }
            for (BinderMember t : teams) {
                uiMembers.add(Parcels.wrap(UserTeamVO.from(t.getTeam())));
            }

            // Enable support email
            args.putBoolean("invite_support_email", true);
            // Enable private meeting
            args.putBoolean("invite_enable_private_meeting", enablePrivateMeeting);
            // Set initial members
            args.putParcelableArrayList("initial_members", new ArrayList<>(uiMembers));

            Intent i = new Intent(SdkIntent.ACTION_INVITE_PEOPLE);
            // The invite type is the raw number 5.
            i.putExtra("invite_type", 5);
            i.putExtras(args);
            // The intent is sent through LocalBroadcastManager, so only receivers registered in
            // this process get it.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
        }

    }

    @Override
    public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition, View v) {
        // recyclerView is null until onViewCreated has run.
        if (recyclerView == null) return;

        recyclerView.showContextMenuForChild(v);
    }

    /**
     * 处理操作菜单项的点击事件
     *
     * @param item 菜单项
     * @return 是否处理完点击事件
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Other fragments' context menu items also reach this callback. Only group 13, the id this
        // fragment uses, is handled.
        if (item.getGroupId() != 13) {

            return super.onContextItemSelected(item);
        }
        ContextMenuRecyclerView.RecyclerViewContextMenuInfo i =
                (ContextMenuRecyclerView.RecyclerViewContextMenuInfo) item.getMenuInfo();
        // Cases that break fall through to the final return true, so every handled item reports
        // consumed.
        switch (item.getItemId()) {
            case MENU_ID_INVITE_AGAIN:
                inviteAgain(i);
                break;
            case MENU_ID_LEAVE_VOIP:
                leaveVoip();
                break;
            case MENU_ID_MAKE_PRESENTER:
                makePresenter(i);
                break;
            case MENU_ID_MAKE_HOST:
                makeHost(i);
                break;
            case MENU_ID_MUTE:
                mute(i);
                return true;
            case MENU_ID_UNMUTE:
                unmute(i);
                return true;
            case MENU_ID_REMOVE_PARTICIPANT:
                removeParticipant(i);
                return true;
            case MENU_ID_MUTE_ALL:
                muteAll();
                return true;
            case MENU_ID_CALL_USING_VOIP:
                LiveMeetManager.postMeetLog(USER_ACTION, "onParticipantFragment: MENU_ID_CALL_USING_VOIP");
                // Joining audio is not done here: the action is posted on the meet bus as event
                // 4097; dial-in below is posted as 4098.
                MxMeetBusProvider.post(new MxMeetBusProvider.ParticipantEvent(4097));
                return true;
            case MENU_ID_DIAL_IN:
                LiveMeetManager.postMeetLog(USER_ACTION, "onParticipantFragment: MENU_ID_DIAL_IN");
                MxMeetBusProvider.post(new MxMeetBusProvider.ParticipantEvent(4098));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        return true;

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        ContextMenuRecyclerView.RecyclerViewContextMenuInfo i =
                (ContextMenuRecyclerView.RecyclerViewContextMenuInfo) menuInfo;
        // Maps the clicked adapter position back to its roster.
        SessionRoster r = adapter.getSessionRosterByPosition(i.position);
        // The invite placeholder, compared by identity, and pending waiting users get no menu.
        if (r == null || r == ParticipantsGridAdapter.INVITE_BUTTON) return;
        if (r.getWaitingStatus() == Constants.WaitingStatus.pending) return;
        createContextMenu(menu, r, 13);

    }

    private void makePresenter(ContextMenuRecyclerView.RecyclerViewContextMenuInfo i) {
        LiveMeetManager.postMeetLog(USER_ACTION, "onMakePresenter of ParticipantFragment");
        SessionRoster r = adapter.getSessionRosterByPosition(i.position);
        if (presenter != null) {
            presenter.setPresenterTo(r);
        }
    }

    private void mute(ContextMenuRecyclerView.RecyclerViewContextMenuInfo i) {
        LiveMeetManager.postMeetLog(USER_ACTION, "onMute of ParticipantFragment");
        // The roster is looked up again by the menu's position when the item is selected.
        SessionRoster r = adapter.getSessionRosterByPosition(i.position);
        if (presenter != null) {
            // Muting oneself and muting another roster take different presenter calls.
            if (r.isMyself()) {
                presenter.muteMyself();
            } else {
                presenter.mute(r);
            }
        }
    }

    private void muteAll() {
        LiveMeetManager.postMeetLog(USER_ACTION, "onMuteAllButtonPressed of ParticipantFragment");
        if (presenter != null) {
            presenter.muteAll();
        }
    }

    private void unmute(ContextMenuRecyclerView.RecyclerViewContextMenuInfo i) {
        LiveMeetManager.postMeetLog(USER_ACTION, "onUnmute of ParticipantFragment");
        SessionRoster r = adapter.getSessionRosterByPosition(i.position);
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (presenter != null) {
            // Unmuting oneself is always forwarded. For others the role and config check from
            // createContextMenu is repeated.
            if (r.isMyself()) {
                presenter.unmuteMyself();
            } else if ((myRoster.isHost() && MXUIFeatureConfig.hasUnMuteAttendeeForHost()) ||
                    (myRoster.isPresenter() && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter())) {
                presenter.unmute(r);
            }
        }
    }

    private void inviteAgain(ContextMenuRecyclerView.RecyclerViewContextMenuInfo i) {
        LiveMeetManager.postMeetLog(USER_ACTION, "onInviteAgain of ParticipantFragment");
        SessionRoster r = adapter.getSessionRosterByPosition(i.position);
        // A registered re-invite callback takes precedence over the presenter's own reInvite.
        if (MXUICustomizer.getReInviteToMeetCallback() != null) {
            String meetUrl = LiveMeetManager.getInst().getMeetUrl();
            String meetSessionKey = LiveMeetManager.getInst().getMeetId();
            String orgId = r.getOrgId();
            String uniqueId = r.getIdentifyId();

            Bundle bundle = new Bundle();
            // The org id and the roster's identify id are passed to the callback under these
            // bundle keys.
            bundle.putString("KEY_ORG_ID", orgId);
            bundle.putString("KEY_UNIQUE_ID", uniqueId);

            MXUICustomizer.getReInviteToMeetCallback().onInviteToMeet(meetSessionKey, meetUrl, bundle);
            Log.i(LOG_TAG, "Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}", meetSessionKey, meetUrl, orgId, uniqueId);
        } else if (presenter != null) {
            presenter.reInvite(r);
        }

    }

    private void leaveVoip() {
        LiveMeetManager.postMeetLog(USER_ACTION, "onLeaveVoip of ParticipantFragment");
        if (presenter != null) {
            presenter.leaveVoip();
        }
    }

    private void removeParticipant(ContextMenuRecyclerView.RecyclerViewContextMenuInfo i) {
        SessionRoster r = adapter.getSessionRosterByPosition(i.position);
        if (presenter != null)
            presenter.onRemoveParticipant(r);
    }

    private void makeHost(ContextMenuRecyclerView.RecyclerViewContextMenuInfo i) {
        LiveMeetManager.postMeetLog(USER_ACTION, "onMakeHost of ParticipantFragment");
        SessionRoster r = adapter.getSessionRosterByPosition(i.position);
        // setHostTo is called only when the position resolves to a roster.
        if (r != null)
            presenter.setHostTo(r);
    }

    @Override
    public void onRoomUsersCreated(List<SessionRoster> roomUsers) {
        // Room users are applied only when the viewer is host. setRoomUsers below does the same
        // addAll.
        if (LiveMeetManager.getInst().isHost() && adapter != null) {
            adapter.addAll(roomUsers);
        }
    }

    @Override
    public void onRoomUsersUpdate(List<SessionRoster> participants) {
        if (LiveMeetManager.getInst().isHost() && adapter != null) {
            // The participants list is not used; the adapter refreshes as a whole.
            adapter.update();
        }
    }

    @Override
    public void onRoomUsersDeleted(List<SessionRoster> sessionRosters) {
        // Deletions need a non-null list as well as a host viewer.
        if (LiveMeetManager.getInst().isHost() && sessionRosters != null) {
            if (adapter != null) {
                adapter.removeAll(sessionRosters);
            }
        }
    }

    @Override
    public void setRoomUsers(List<SessionRoster> roomUsers) {
        if (LiveMeetManager.getInst().isHost() && adapter != null) {
            adapter.addAll(roomUsers);
        }
    }

    @Override
    public void onUserRosterEnter(final SessionRoster p) {
        if (p == null) {
            Log.w(LOG_TAG, "onUserRosterEnter(), roster is null");
            return;
        }
        if (presenter != null) {
            // The roster's RSVP status is fetched first, and the roster is added on success and on
            // error alike. adapter is checked again inside because the fragment may be destroyed
            // before the callback.
            presenter.retrieveMembersRSVPStatus(Arrays.asList((Participant) p), new Interactor.Callback<List<Participant>>() {
                @Override
                public void onCompleted(List<Participant> list) {
                    if (adapter != null) {
                        adapter.add(p);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (adapter != null) {
                        adapter.add(p);
                    }
                }
            });
        }
    }

    @Override
    public void onUserRosterLeft(SessionRoster p) {
        if (p != null) {
            if (adapter != null) {
                // A null roster or a missing adapter is ignored silently.
                adapter.remove(p);
            }
        }
    }

    @Override
    public void onUserRosterUpdated(SessionRoster p) {
        if (p == null) {
            Log.w(LOG_TAG, "onUserRosterUpdated(), roster is null");
            return;
        }
        if (adapter != null) {
            // Rosters are matched by SSRC. An unknown SSRC adds the roster; a known one refreshes
            // the adapter.
            if (adapter.getRosterBySSRC(p.getSsrc()) == null) {
                adapter.add(p);
            } else {
                adapter.update();
            }
        }
    }

    @Override
    public void onPresenterChanged() {
        if (adapter != null) {
            // A presenter change rebuilds the adapter's data set rather than updating single rows.
            adapter.changeDataSet();
        }
    }

    @Override
    public void showInviteSuccess() {
        UIDevice.showShortToast(getContext(), R.string.Invitation_has_been_sent);
    }
}
