package com.belrazo.binder.ui.meet;
import android.app.Application;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.PowerManager;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Coordinates the current meet session for the UI: screen share, file and page sharing, video and
 * the meet services. It listens for foreground changes and sensor events.
 */
public class LiveMeetManager implements Foreground.Listener,
        SensorEventListener {

    private final static String TAG = "LiveMeetManager";

    /**
     * Volatile so a singleton written by one thread is seen fully built by others.
     */
    private static volatile LiveMeetManager instance;

    private static ActionListener<Meet> meetListener;

    Foreground foreground;

    Application application;

    private boolean isTelephonyJoined;

    private boolean isAudioOnly;

    private boolean pip;

    private PowerManager powerManager;

    private PowerManager.WakeLock wakeLock;

    private boolean wakeLockHeld;

    private boolean coBrowseStarted = false;

    private boolean screenShareHidden = false;

    // Views excluded from the shared screen
    private final static List<String> floatViewClassNames = new ArrayList<>();

    /**
     * Starts sharing this device's screen. It fails with 274 when there is no session and with 514
     * when a screen share provider already exists. Exceptions thrown while starting are only
     * printed, and the callback is not called for them.
     */
    public void startScreenShare(final Object shareTarget, final ApiCallback<Void> callback) {
        postMeetLog(TAG, "startScreenShare()");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getScreenShareProvider() != null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(514));
            }
            return;
        }
        try {
            Log.i(TAG, "start screen share begin.");
            getSession().startScreenShare(shareTarget,
                    new ScreenShareProvider.OnScreenShareEventListener() {
                        @Override
                        public void onScreenShareDisconnected(
                                ScreenShareProvider screenShareProvider, SessionError ex) {
                            Log.e(TAG, "startScreenShare=>onScreenShareDisconnected and error is " + ex);
                            // A disconnect and a normal stop both end in onScreenShareEnded. A
                            // normal stop passes null as the error.
                            onScreenShareEnded(ex);
                        }

                        @Override
                        public void onScreenShareStopped(
                                ScreenShareProvider screenShareProvider) {
                            Log.i(TAG, "startScreenShare->onScreenShareStopped ");
                            onScreenShareEnded(null);
                        }
                    }, new ApiCallback<ScreenShareProvider>() {
                        @Override
                        public void onCompleted(final ScreenShareProvider screenShareProvider) {
                            Log.i(TAG, "startScreenShare successfully!");
                            postMeetLog(TAG, "startScreenShare() onCompleted");
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                            // Set only after the caller's callback has run, so code in that
                            // callback still sees the old value.
                            coBrowseStarted = true;
                            onScreenShareStarted(screenShareProvider);
                        }

                        @Override
                        public void onFailed(final SessionError ex) {
                            Log.i(TAG, "startScreenShare failed error=" + ex);
                            postMeetLog(TAG, "startScreenShare() onFailed, error={}", ex);
                            if (callback != null) {
                                callback.onFailed(ex);
                            }
                            // Starting our own share failed, but if someone else is already
                            // sharing the screen, is not us, and the view is not hidden, fall back
                            // to joining that share as a viewer.
                            if (isScreenSharingStarted() && !isPresenter() && !screenShareHidden) {
                                joinScreenShare(null);
                            }
                        }
                    });
            // Checked right after the start call returns, so this only runs when the provider
            // already exists at that point. If the provider appears later, only
            // onScreenShareStarted sees it.
            if (getSession().getScreenShareProvider() != null) {
                // Views named in floatViewClassNames are left out of what is captured. The same
                // static list is handed over, not a copy.
                getSession().getScreenShareProvider().setIgnoreViews(floatViewClassNames);
                getSession().getScreenShareProvider()
                        .setScreenShareEventListener(screenShareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the other startShare methods follow one pattern. Check the session (274 if
     * missing), join file share if no presenting provider exists yet, then share. A failed join is
     * passed to the callback and nothing is shared.
     */
    public void startShareAgentFiles(final XeAgent agent, final Entry entry, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareAgentFiles");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void mResider) {
                    Log.i(TAG, "Start share agent files, join file share successfully!");
                    shareAgentFiles(agent, entry, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share agent files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareAgentFiles(agent, entry, callback);
        }
    }

    public void startShareBinderFiles(final String binderId, final List<BinderFile> files, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareBinderFiles");
        if (getSession() == null) {
            Log.e(TAG, "startShareBinderFiles sessionProvider is invalid");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share binder files, join file share successfully!");
                    shareBinderFiles(binderId, files, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share binder files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareBinderFiles(binderId, files, callback);
        }
    }

    public void startShareExistedFiles(final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareExistedFiles");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void mResider) {
                    Log.i(TAG, "Start share existed files, join file share successfully!");
                    shareExistedFiles(callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share existed files failed, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareExistedFiles(callback);
        }
    }


    public void startShareGeoLocation(final String name, final String uuid,
                                      final long latitude, final long longitude, final String location,
                                      final Map<String, String> thumbnails, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareGeoLocation");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share geo location, join file share successfully!");

                    shareGeoLocation(name, uuid, latitude, longitude, location, thumbnails, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share geo location failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareGeoLocation(name, uuid, latitude, longitude, location, thumbnails, callback);
        }
    }


    public void startShareUrlFile(final String url, final String name, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareUrlFile");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void mResider) {
                    Log.i(TAG, "Start share url files, join file share successfully!");
                    shareUrlFile(url, name, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share url files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareUrlFile(url, name, callback);
        }
    }

    public void startShareVideoFile(final ImageProcessor.VideoInfo video, final ApiCallback<Void> callback) {
        // Size is checked before the session, so an oversized file fails with 772 even when no
        // session exists.
        if(UserCapUtil.checkFileSize(video.getSize())) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share video file, join file share successfully!");

                    shareVideoFile(video, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share video file failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareVideoFile(video, callback);
        }
    }

    /**
     * The size check takes the URL itself, through the String overload.
     */
    public void startShareWebNote(final String url, final String name, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWebNote");
        if (UserCapUtil.checkFileSize(url)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share web note, join file share successfully!");

                    shareWebNote(url, name, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share web note failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareWebNote(url, name, callback);
        }
    }

    public void startShareWhiteBoard(final String whiteBoardId, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWhiteBoard");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share WhiteBoard, join file share successfully!");
                    // Whiteboard size comes from the application's current width and height at the
                    // moment of sharing, not when the request was made.
                    int[] widthAndHeight = AndroidUtils.getWidthAndHeight(application);
                    shareWhiteBoard(widthAndHeight[0], widthAndHeight[1], whiteBoardId, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share WhiteBoard failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            int[] widthAndHeight = AndroidUtils.getWidthAndHeight(application);
            shareWhiteBoard(widthAndHeight[0], widthAndHeight[1], whiteBoardId, callback);
        }
    }

    public void startShareWithBinderFile(final BinderFile binderFile, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWithBinderFile");
        // A null file returns without calling the callback at all.
        if (binderFile == null) {
            return;
        }

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share files, join file share successfully!");
                    // Only the file's first page is shared.
                    startShareWithPage(binderFile.getFirstPage(), callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            startShareWithPage(binderFile.getFirstPage(), callback);
        }
    }

    public void startShareWithFile(final String filePath, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWithFile");
        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share files, join file share successfully!");
                    shareFile(filePath, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareFile(filePath, callback);
        }
    }

    /**
     * Requires a file presenting provider; callers join file share first. The share event is
     * posted only on success, after the caller has been told.
     */
    public void startShareWithPage(final BinderPage page, final ApiCallback<Void> callback) {
        getFilePresentingProvider().startShareWithPage(page, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void mResider) {
                postMeetLog(TAG, "startShareWithPage() onCompleted");
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError er) {
                postMeetLog(TAG, "startShareWithPage() onFailed, error={}", er);
                if (callback != null) {
                    callback.onFailed(er);
                }
            }
        });
    }

    /**
     * cameraId is an index into CameraCapture.VideoCaptureSource.values(). -1 is rejected with
     * code 2, and any other value outside that array throws ArrayIndexOutOfBoundsException.
     */
    public void startVideo(final int cameraId, final ApiCallback<Void> callback) {
        if (cameraId == -1) {
            postMeetLog("<cameraId> invalid!");
            if (callback != null) {
                callback.onFailed(new SessionError() {
                    @Override
                    public int getErrorCode() {
                        return 2;
                    }

                    @Override
                    public String getErrorMessage() {
                        return "<cameraId> invalid!";
                    }
                });
            }
            return;
        }

        // If already in the video session, turn the camera on directly. Otherwise join video first
        // and turn it on once the join completes.
        if (isVideoSessionJoined()) {
            // turnOnMyVideo always receives a callback; a null one is replaced by a callback that
            // only logs.
            turnOnMyVideo(CameraCapture.VideoCaptureSource.values()[cameraId], (callback == null) ?
                    new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void resider) {
                            Log.i(TAG, "turnOnMyVideo(), success");
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getErrorCode(),
                                    error.getErrorMessage());
                        }
                    } : callback);
        } else {
            final ApiCallback<Void> pending = callback;
            joinVideo(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void resider) {
                    turnOnMyVideo(CameraCapture.VideoCaptureSource.values()[cameraId],
                            (pending == null) ? new ApiCallback<Void>() {
                                @Override
                                public void onCompleted(Void resider) {
                                    Log.i(TAG, "turnOnMyVideo(), success");
                                }

                                @Override
                                public void onFailed(SessionError error) {
                                    Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getErrorCode(),
                                            error.getErrorMessage());
                                }
                            } : pending);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "joinVideo(), errorCode={}, errorMessage={}",
                            error.getErrorCode(), error.getErrorMessage());
                    // A failed join is passed on to the caller's callback, and the camera is not
                    // touched.
                    if (pending != null) {
                        pending.onFailed(error);
                    }
                }
            });
        }
    }

    /**
     * The meet is ended by sending the END_MEET action through startService, so MeetService does
     * its own teardown rather than being stopped directly.
     */
    public void stopMeetService() {
        Log.i(TAG, "stopMeetService()");
        Intent service = new Intent(ApplicationDelegate.getContext(), MeetService.class);
        service.setAction("belrazo.intent.action.END_MEET");
        ApplicationDelegate.getContext().startService(service);
    }

    public void stopScreenShareService() {
        Log.d(TAG, "stopScreenShareService()");
        // ScreenShareService is stopped only on Android Q and later. On older versions this does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final Intent intent = new Intent(ApplicationDelegate.getContext(), ScreenShareService.class);
            ApplicationDelegate.getContext().stopService(intent);
        }
    }

    /**
     * If the session has no live session interactor, nothing happens and the callback is never
     * called.
     */
    public void switchCallToMeet(Interactor.Callback<Void> callback) {
        LiveSessionInteractor interactor = getSession().getLiveSessionInteractor();
        if (interactor != null) {
            interactor.switchToMeet(callback);
        }
    }

    /**
     * isTelephonyJoined is cleared on every path, including both failure returns. Fails with 274
     * without a session and with 1296 when video was never joined.
     */
    public void turnOffMyVideo(final ApiCallback<Void> callback) {
        Log.i(TAG, "turnOffMyVideo begin");
        postMeetLog(TAG, "turnOffMyVideo()");

        if (getSession() == null) {
            Log.e(TAG, "turnOffMyVideo, mSessionProvider is null");
            isTelephonyJoined = false;
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getVideoProvider() == null) {
            Log.e(TAG, "turnOffMyVideo, Has not joined video yet!");
            isTelephonyJoined = false;
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }
            return;
        }
        // switchOffCamera reports to the caller's callback. The steps below run right away,
        // without waiting for that result.
        getVideoProvider().getCameraCapture().switchOffCamera(callback);
        isTelephonyJoined = false;
        // A roster event 1032 with param1 FALSE is posted whether or not the camera switch-off
        // later succeeds.
        MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(1032);
        evt.param1 = Boolean.FALSE;
        MxMeetBusProvider.post(evt);
        Log.i(TAG, "turnOffMyVideo successfully!");
    }
}
