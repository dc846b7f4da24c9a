/*
 * Continues the audio or UC path of ScheduledMeetBinderCallback after the call-flag tag is
 * created. Success starts the meet with the prepared config, and an error reports
 * onMeetStartFailed. Both paths clean up the interactor.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.interactor.Interactor;

class TagsCreatedCallback implements Interactor.Callback<Void> {
    final ScheduledMeetBinderCallback outer;

    TagsCreatedCallback(ScheduledMeetBinderCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onCompleted(Void data) {
        // Uses the four-argument startMeet with false, unlike the direct path, and cleans up only
        // after the start call.
        outer.manager.startMeet(outer.config, null, false, outer.callback);
        if (outer.interactor != null) {
            outer.interactor.cleanup();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (outer.interactor != null) {
            outer.interactor.cleanup();
        }
        if (outer.callback != null) {
            outer.callback.onMeetStartFailed(errorCode, errorMessage);
        }
    }
}
