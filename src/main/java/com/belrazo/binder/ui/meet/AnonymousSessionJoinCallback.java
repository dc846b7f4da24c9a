/*
 * Finishes an anonymous meet join. On success it registers the manager as a foreground listener,
 * stores the session as the manager's sessionCore, and attaches the roster-role and session-event
 * listeners to it. It then chooses between a personal-room waiting state and a full join. A
 * personal room with no host present only yields onPersonalRoomJoined(WAITING). Otherwise chat is
 * joined, onMeetJoined receives the session id, and a self event is posted on the meet bus. On
 * failure, a join-limitation error code only dismisses the progress HUD, and any other error
 * reaches onMeetJoinFailed.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;

class AnonymousSessionJoinCallback implements ApiCallback<MxSession> {

    final AnonymousJoinCallback outer;

    AnonymousSessionJoinCallback(AnonymousJoinCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onCompleted(MxSession session) {
        Log.i("LiveMeetManager", "joinSessionAsAnonymousForApp successfully!");
        LiveMeetManager.postMeetLog("LiveMeetManager", "joinSessionAsAnonymousForApp() onCompleted");
        this.outer.manager.foreground.addListener(this.outer.manager);
        // The cast throws ClassCastException unless the SDK hands back an MxSessionCoreImpl. The
        // listeners below are set on this stored instance.
        this.outer.manager.sessionCore = (MxSessionCoreImpl) session;
        this.outer.manager.sessionCore.setOnRosterRoleChangedListener(this.outer.manager.rosterRoleListener);
        this.outer.manager.sessionCore.setMxSessionEventListener(this.outer.manager.sessionEventListener);
        BinderObject binderObject = this.outer.manager.sessionCore.getBinderObject();
        List<Participant> participants = this.outer.manager.sessionCore.getParticipants();
        // Stops at the first non-null participant flagged as host, and each participant is cast to
        // SessionRoster. A null or host-less list leaves hasHost false, so a personal room then
        // counts as waiting.
        boolean hasHost = false;
        if (participants != null) {
            Iterator<Participant> it = participants.iterator();
            while (it.hasNext()) {
                Participant participant = it.next();
                if (participant != null && ((SessionRoster) participant).isHost()) {
                    hasHost = true;
                    break;
                }
            }
        }
        // Both branches return early, so a waiting personal room neither joins chat nor posts the
        // bus event, even when no callback is set.
        if (binderObject != null && binderObject.isPersonalRoom() && !hasHost) {
            Log.i("LiveMeetManager", "joinMeetWithAccount: completed, it is personal room.");
            if (this.outer.callback != null) {
                this.outer.callback.onPersonalRoomJoined(LiveMeetManager.RoomStatus.WAITING);
                return;
            }
            return;
        }
        this.outer.manager.joinChat();
        if (this.outer.callback != null) {
            this.outer.callback.onMeetJoined(this.outer.manager.sessionCore.getSessionId());
        }
        // param1 carries the session id the caller originally requested, not the id read back from
        // sessionCore above.
        MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(259);
        event.param1 = this.outer.sessionId;
        MxMeetBusProvider.post(event);
    }

    @Override
    public void onFailed(SessionError error) {
        Log.e("LiveMeetManager", "joinSessionAsAnonymousForApp failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
        LiveMeetManager.postMeetLog("LiveMeetManager", "joinSessionAsAnonymousForApp() onFailed, error={}", error);

        // When the limitation check matches, the caller's onMeetJoinFailed is never called and
        // only the HUD is dismissed.
        if(UserCapUtil.checkJoinMeetLimitationErrorCode(outer.sessionId, error.getErrorCode())) {
            MXProgressHUD.dismiss();
            return;
        }

        if (this.outer.callback != null) {
            this.outer.callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
        }
    }
}
