/*
 * Responds to the loading of a scheduled meet's binder by starting the meet from it. A load error
 * or load failure cleans up the interactor and reports onMeetStartFailed. On success there are two
 * paths. With no config, or one that is neither an audio nor a UC call, a fresh config built from
 * the binder's name, id, auto-record setting and restart flag starts the meet directly. Otherwise
 * those values are written into the given config, a call-flag tag is created, and
 * TagsCreatedCallback starts the meet once the tag exists.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;

class ScheduledMeetBinderCallback extends BinderInteractor.EmptyOnBinderCallback {
    final BinderInteractor interactor;
    final MxSessionProvider.MxSessionConfig config;
    final LiveMeetManager manager;
    final UserBinder binder;
    final boolean isRestart;
    final LiveMeetManager.OnMeetStartCallback callback;

    ScheduledMeetBinderCallback(LiveMeetManager manager, BinderInteractor interactor, MxSessionProvider.MxSessionConfig config, UserBinder userBinder, boolean isRestart, LiveMeetManager.OnMeetStartCallback callback) {
        this.manager = manager;
        this.interactor = interactor;
        this.config = config;
        this.binder = userBinder;
        this.isRestart = isRestart;
        this.callback = callback;
    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMessage) {
        if (this.interactor != null) {
            this.interactor.cleanup();
        }
        if (this.callback != null) {
            this.callback.onMeetStartFailed(errorCode, errorMessage);
        }
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMessage) {
        Log.e("LiveMeetManager", "startScheduledMeet(), meet binder load failed, error code is " + errorCode + ", error message is " + errorMessage);
        if (this.interactor != null) {
            this.interactor.cleanup();
        }
        if (this.callback != null) {
            this.callback.onMeetStartFailed(errorCode, errorMessage);
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean firstLoad) {
        // The success path dereferences interactor without a null check, so it needs a non-null
        // interactor, unlike the two error handlers.
        Log.i("LiveMeetManager", "startScheduledMeet(), auto record enabled? " + this.interactor.isMeetAutoRecordingEnabled());
        // Example: a null config, or one with isAudioCall and isUCCall both false, takes the
        // direct start. A config with isAudioCall true goes through the tag path.
        if (this.config == null || (!this.config.isAudioCall && !this.config.isUCCall)) {
            MxSessionProvider.MxSessionConfig startMeetConfig = new MxSessionProvider.MxSessionConfig();
            startMeetConfig.topic = this.binder.getName();
            startMeetConfig.meetBinderId = this.binder.getBinderId();
            startMeetConfig.autoRecordEnabled = this.interactor.isMeetAutoRecordingEnabled();
            startMeetConfig.isRestart = this.isRestart;
            this.manager.startMeet(startMeetConfig, null, this.callback);
            // Here cleanup follows startMeet straight away. On the tag path it waits until
            // TagsCreatedCallback finishes.
            this.interactor.cleanup();
            return;
        }
        Log.i("LiveMeetManager", "startScheduledMeet: start audio call");
        // The caller's config object is changed in place, so the caller sees these values too.
        this.config.topic = this.binder.getName();
        this.config.meetBinderId = this.binder.getBinderId();
        this.config.autoRecordEnabled = this.interactor.isMeetAutoRecordingEnabled();
        this.config.isRestart = this.isRestart;
        Map<String, String> tags = new HashMap<>();
        tags.put("API_MXCallFlag", Boolean.TRUE.toString());
        this.interactor.createUniqueTags(tags, new TagsCreatedCallback(this));
    }
}
