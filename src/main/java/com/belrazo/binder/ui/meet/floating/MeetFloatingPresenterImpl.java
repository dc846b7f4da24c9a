/*
 * Keeps a floating meeting indicator in step with the live meeting held by LiveMeetManager.
 * initialize registers the presenter on the meet event bus and cleanup unregisters it. Between
 * those calls, onViewCreate attaches a view and paints it once, and onViewDestroy detaches it. Bus
 * events either refresh the whole summary through updateBriefView or push a single value such as
 * the recording state or the unread chat count. Every handler skips its work while no view is
 * attached.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MeetFloatingPresenterImpl implements MeetFloatingPresenter {

    private static final String TAG = MeetFloatingPresenterImpl.class.getSimpleName();

    /**
     * Set by onViewCreate and cleared by onViewDestroy; while null, bus events have nothing to
     * draw on.
     */
    private MeetFloatingView view;

    /**
     * Picks one main message for the indicator: screen sharing first, then the peer's avatar in a
     * two-person session, otherwise the meet id plus sharing state. Once past the two guards it
     * then refreshes the org id, chat badge, audio status and recording state.
     */
    private void updateBriefView() {
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            Log.w(TAG, "updateBriefView(), <mSessionProvider> cannot be null!");
            return;
        }

        if (view == null) {
            Log.w(TAG, "updateBriefView(), <mView> cannot be null!");
            return;
        }

        List<Participant> mParticipants = LiveMeetManager.getInst().getAllParticipants();
        if (LiveMeetManager.getInst().isScreenSharingStarted()) {
            view.showSharingMessage(R.string.screen_is_sharing);
        } else {
            //show peer avatar if only two people in session
            if (mParticipants != null && mParticipants.size() == 2) {
                SessionRoster participant = null;
                // Takes the first participant that is not the local user, which in a two-person
                // session is the peer; if both report themselves as myself, participant stays null
                // and the meet id is shown instead.
                for (Participant r : mParticipants) {
                    if (!r.isMyself()) {
                        participant = (SessionRoster) r;
                        break;
                    }
                }
                if (participant != null) {
                    view.showPeerAvatar(participant);
                } else {
                    // The meet id is passed only when the inviteParticipants meet flag is on;
                    // otherwise null is passed.
                    view.showMeetId(MXUICustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants ? LiveMeetManager.getInst().getMeetId() : null);
                }

            } else {
                view.showMeetId(MXUICustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants ? LiveMeetManager.getInst().getMeetId() : null);
                // Presenters get a text message about what they share, while other attendees get a
                // bordered preview of the shared page.
                if (LiveMeetManager.getInst().isPresenter()) {
                    if (LiveMeetManager.getInst().isScreenSharingStarted()) {
                        if (view != null) {
                            view.showSharingMessage(R.string.screen_is_sharing);
                        }

                    } else if (LiveMeetManager.getInst().isFileSharingStarted()) {
                        if (view != null) {
                            view.showSharingMessage(R.string.page_is_sharing);
                        }
                    }
                } else {
                    if ((LiveMeetManager.getInst().isScreenSharingStarted() || LiveMeetManager.getInst().isFileSharingStarted())) {
                        view.showFrameBorder(LiveMeetManager.getInst().isPresenter());
                        BinderPage page = LiveMeetManager.getInst().getSharingPage();
                        view.showSharingPage(page);
                    }
                }
            }
        }

        // Set only when the binder and its owner are both present; otherwise the view keeps
        // whatever org id it had.
        BinderObject binder = LiveMeetManager.getInst().getBinderObject();
        if (binder != null && binder.getOwner() != null) {
            view.setOrgId(binder.getOwner().getOrgId());
        }


        view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
        view.showAudioStatus(LiveMeetManager.getInst().getMyRoster());
        view.setRecordingState(LiveMeetManager.getInst().getRecordingStatus());
    }

    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
    }


    @Subscribe
    public void onProcessMeetSelfEvent(MxMeetBusProvider.MeetSelfEvent event) {
        // Only the self event with id 257 is handled, and it ends the meet on the view; other ids
        // are ignored.
        if (event.getId() == 257) {
            if (view != null) {
                view.onMeetEnd();
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRecordEvent event) {
        // For id 1281 the event's tag carries the new recording status, so the view is updated
        // without asking LiveMeetManager.
        if (event.getId() == 1281) {
            if (view != null) {
                view.setRecordingState((MxSession.RecordingStatus) event.getTag());
            }
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void initialize(Void aVoid) {
        MxMeetBusProvider.register(this);
    }

    @Override
    public void onViewCreate(MeetFloatingView view) {
        this.view = view;
        updateBriefView();
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent event) {
        if (event.getId() == 2058) {
            if (view != null) {
                view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent event) {
        // Each of these five share event ids triggers a full refresh, because a sharing change can
        // alter which main message is shown; other ids are ignored.
        switch (event.getId()) {
            case 514:
            case 517:
            case 518:
            case 519:
            case 520:
                updateBriefView();
                break;
        }
    }
}
