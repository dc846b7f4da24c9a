/*
 * Decides whether to open the meeting video preview screen for a meet binder, and opens it when
 * allowed. Both overloads return false when the ACL manager hides meet video. Otherwise they
 * compare the current user's role with the binder's video flags. On a match they launch
 * VideoPreviewFragment through UIDevice.showAdaptiveUI and return true; the result tells the
 * caller whether the preview was opened.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.common.VideoPreviewFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.sdk.meet.impl.MeetImpl;

import org.parceler.Parcels;

public class VideoPreviewUtil {


    public static boolean showVideoPreview(UserBinder userBinder, Context context) {

        // In MEP SDK mode this overload never shows the preview; the six-argument overload has no
        // such check.
        if (ApplicationDelegate.getInstance().isMepSdk()) {
            return false;
        }
        if (!MEPCoreManager.getInstance().getACLManager().showMeetVideo()) {
            return false;
        }

        // The role decides which flag counts: the host uses the host-video flag and everyone else
        // the participant flag; the all-video flag below opens the preview for either role.
        if ((new MeetImpl(userBinder).getHost().isMyself() && userBinder.hasHostVideoOn()) || (!new MeetImpl(userBinder).getHost().isMyself() && userBinder.hasParticipantVideoOn())) {

            Bundle bundle = new Bundle();
            UserBinderVO binderVO = new UserBinderVO();
            binderVO.copyFrom(userBinder);
            // The binder is copied into a UserBinderVO and wrapped with Parceler, so the fragment
            // can rebuild it from the bundle key "UserBinderVO".
            bundle.putParcelable("UserBinderVO", Parcels.wrap(binderVO));

            UIDevice.showAdaptiveUI(context, MXStackActivity.class, VideoPreviewFragment.class, bundle);

            return true;
        }

        if (userBinder.hasAllVideoOn()) {
            Bundle bundle = new Bundle();
            UserBinderVO binderVO = new UserBinderVO();
            binderVO.copyFrom(userBinder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(binderVO));

            UIDevice.showAdaptiveUI(context, MXStackActivity.class, VideoPreviewFragment.class, bundle);

            return true;
        }

        return false;
    }


    public static boolean showVideoPreview(UserBinder userBinder, Context context, String topic, String participantRate, String hostRate, String machineType) {

        if (!MEPCoreManager.getInstance().getACLManager().showMeetVideo()) {
            return false;
        }

        if ((new MeetImpl(userBinder).getHost().isMyself() && userBinder.hasHostVideoOn()) ||
                (!new MeetImpl(userBinder).getHost().isMyself() && userBinder.hasParticipantVideoOn()) || userBinder.hasAllVideoOn()) {
            // Instead of the binder, the fragment arguments carry the topic, the participant and
            // host rates and the machine type given by the caller.
            UIDevice.showAdaptiveUI(context, MXStackActivity.class, VideoPreviewFragment.class, VideoPreviewFragment.newInstanceArgs(topic, participantRate, hostRate, machineType));
            return true;
        }

        return false;
    }


}
