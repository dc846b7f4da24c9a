/*
 * Drives the incoming-meeting ring screen for one account, which may be the signed-in account or a
 * background one. The constructor sets up a status interactor for the meet's session key with this
 * presenter as its callback, and initialize() then subscribes to it. Status callbacks (joined
 * elsewhere, declined, RSVP changes, meet ended) are forwarded to the attached view, mostly to
 * dismiss it. onViewCreate attaches the view and starts a 30-second auto-dismiss timer, and
 * onViewDestroy detaches it. Accepting goes through the static joinMeetByKey; dismissing writes a
 * status back to the meet. cleanup releases the interactor and handler, so it belongs last.
 */
package com.belrazo.mepsdk.account;

import android.os.Handler;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.entity.MeetBinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.AccountListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MeetStatusInteractor;
import com.belrazo.binder.model.interactor.MultiMeetStatusInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.MeetRingPresenter;
import com.belrazo.binder.ui.meet.ring.MeetRingView;
import com.belrazo.binder.ui.util.VideoPreviewUtil;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class MultiMeetRingPresenterImpl implements MeetRingPresenter, MeetStatusInteractor.OnMeetStatusCallback {
    private static final String TAG = "MultiMeetRingPresenter";
    /**
     * 1000 * 30 = 30000 ms, the delay before the timeout runnable posted in onViewCreate dismisses
     * the ring view.
     */
    private static final long CALL_TIME_OUT_DELAY = 1000 * 30;
    /**
     * Looked up once in the constructor and may be null when no account matches the id, so every
     * reader guards against null.
     */
    private final Account account;
    private final String accountId;
    private MeetStatusInteractor meetStatusInteractor;
    private AccountListInteractor accountListInteractor;
    private MeetRingView meetRingView;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the timeout runs on
     * that thread and the presenter must be built on a thread that has one.
     */
    private Handler handler = new Handler();
    /**
     * Kept so cleanup can remove exactly this pending runnable.
     */
    private Runnable timeoutRunnable = null;

    private MeetBinderObject meetBinder;
    // Used to track the rsvp status update event
    private long rsvpUpdatedTime = -1;
    /**
     * Set by onUserJoined and reset by cleanup; while true, dismiss() writes no status for a UC
     * meet.
     */
    private boolean joinedFromAnotherDevice;

    public MultiMeetRingPresenterImpl(String accountId, MeetBinderObject meetBinder) {
        this.accountId = accountId;
        this.meetBinder = meetBinder;

        meetStatusInteractor = new MultiMeetStatusInteractorImpl(accountId);
        // init only registers the session key and this callback; the subscription itself starts in
        // initialize(), which depends on this instance.
        meetStatusInteractor.init(meetBinder.getSessionKey(), this);
        accountListInteractor = new AccountListInteractorImpl();
        account = accountListInteractor.getAccountById(accountId);

        Log.d(TAG, "MultiMeetRingPresenterImpl: mSessionKey={}", meetBinder.getSessionKey());
    }

    @Override
    public void acceptToJoinMeet(String meetKey) {
        Log.d(TAG, "acceptToJoinMeet: ");
        // Errors are ignored here, so the view navigates only after a successful join.
        joinMeetByKey(accountId, meetKey, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (meetRingView != null) {
                    meetRingView.navigateToMeet();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Display the contact information
     *
     * @return true if the contact information should be shown.
     */
    @Override
    public boolean canShowContactInfo(UserObject user) {
        // Null account gives false; otherwise true if the account is internal, the user is
        // external, or the group allows exposing contact info, with the group read only when the
        // first two are false.
        return account != null && (account.isInternalUser() || user.isExternalUser()
                || account.getGroupObject().canExposeContactInfoToClients());
    }

    @Override
    public boolean canShowDisplayID() {
        boolean ret = account != null && account.isInternalUser();
        Log.d(TAG, "canShowDisplayID: ret={}", ret);
        return ret;
    }

    @Override
    public void cleanup() {
        joinedFromAnotherDevice = false;
        if (meetStatusInteractor != null) {
            meetStatusInteractor.cleanup();
            meetStatusInteractor = null;
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler = null;
            timeoutRunnable = null;
        }
        rsvpUpdatedTime = -1;
    }

    @Override
    public void dismiss(boolean stopRing) {
        // Branches: a UC meet not joined elsewhere writes status 20; a UC meet already joined
        // elsewhere writes nothing; a non-UC meet writes 30 whether or not it was joined
        // elsewhere.
        boolean isUCMeet = meetBinder.isUCMeet();

        Log.d(TAG, "dismiss: mIsUCMeet={}, closeImmediately={}, mIsJoinedFromAnotherDevice={}", isUCMeet, stopRing, joinedFromAnotherDevice);
        final AccountListInteractor interactor = new AccountListInteractorImpl();
        // Looked up again here rather than using the cached field; a null result skips every
        // status write below.
        Account meetAccount = interactor.getAccountById(accountId);

        if (isUCMeet && !joinedFromAnotherDevice) {
            // The signed-in account retrieves the meet by session key as a UserBinder; a
            // background account retrieves it through its user id as a MeetBinderObject.
            if (meetAccount != null && meetAccount.isMyself()) { // update status in the current account
                Log.d(TAG, "dismiss: current account");
                LiveMeetManager.getInst().retrieveMeetBinder(meetBinder.getSessionKey(), true, new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder binder) {
                        if (binder != null) {
                            Log.d(TAG, "dismiss: applied to this meet");
                            interactor.updateAOSMStatus(accountId, binder, 20, null);
                        } else {
                            Log.w(TAG, "dismiss: invalid meet!");
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "retrieveMeetBinder: errCode={}, errMsg={}", errCode, errMsg);
                    }
                });
            } else if (meetAccount != null) { // update status in the background account
                Log.d(TAG, "dismiss: background account");
                LiveMeetManager.getInst().retrieveMeetBinder(meetAccount.getUserId(), meetBinder.getSessionKey(), new Interactor.Callback<MeetBinderObject>() {
                    @Override
                    public void onCompleted(MeetBinderObject binder) {
                        if (binder != null) {
                            Log.d(TAG, "dismiss: applied to this meet");
                            interactor.updateAOSMStatus(accountId, binder, 20, null);
                        } else {
                            Log.w(TAG, "dismiss: invalid meet!");
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "retrieveMeetBinder: errCode={}, errMsg={}", errCode, errMsg);
                    }
                });
            }
        } else if (!isUCMeet) {
            if (meetAccount != null && meetAccount.isMyself()) { // update status in the current account
                Log.d(TAG, "dismiss: current account");
                LiveMeetManager.getInst().retrieveMeetBinder(meetBinder.getSessionKey(), true, new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder binder) {
                        if (binder != null) {
                            Log.d(TAG, "dismiss: applied to this meet");
                            interactor.updateAOSMStatus(accountId, binder, 30, null);
                        } else {
                            Log.w(TAG, "dismiss: invalid meet!");
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "dismiss: errCode={}, errMsg={}", errCode, errMsg);
                    }
                });
            } else if (meetAccount != null) { // update status in the background account
                Log.d(TAG, "dismiss: background account");
                LiveMeetManager.getInst().retrieveMeetBinder(meetAccount.getUserId(), meetBinder.getSessionKey(), new Interactor.Callback<MeetBinderObject>() {
                    @Override
                    public void onCompleted(MeetBinderObject binder) {
                        if (binder != null) {
                            Log.d(TAG, "dismiss: applied to this meet");
                            interactor.updateAOSMStatus(accountId, binder, 30, null);
                        } else {
                            Log.w(TAG, "dismiss: invalid meet!");
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "dismiss: errCode={}, errMsg={}", errCode, errMsg);
                    }
                });
            }
        }

        // The view is closed immediately when stopRing is true, without waiting for the
        // asynchronous status write above.
        if (meetRingView != null && stopRing) {
            meetRingView.dismiss();
        }
    }

    @Override
    public boolean isPrivacyPushEnabled() {
        boolean ret = (account != null && account.isPrivacyPushEnabled());
        Log.d(TAG, "isPrivacyPushEnabled: ret={}", ret);
        return ret;
    }

    @Override
    public void onMeetEnded() {
        Log.d(TAG, "onMeetEnded: ");
        if (meetRingView != null) {
            meetRingView.onMeetEnded();
        }
    }

    @Override
    public void onRSVPStatusChanged(int newStatus) {
        Log.d(TAG, "onRSVPStatusChanged: newStatus={}", newStatus);
        // Also reached from onUserNotJoin when the update time changes.
        handleRsvpStatus(newStatus);
    }

    @Override
    public void onSubscribeMeetFailed(int errorCode, String errorMessage) {
        Log.e(TAG, "onSubscribeMeetFailed(), code={}, message={}", errorCode, errorMessage);
    }

    @Override
    public void onUserDeclined() {
        Log.d(TAG, "onUserDeclined: ");
        if (meetRingView != null) {
            // Closes the ring without writing any status back.
            meetRingView.dismiss();
        }
    }

    @Override
    public void onUserJoined() {
        Log.d(TAG, "onUserJoined: ");
        // Set before notifying the view so a later dismiss() already sees it.
        joinedFromAnotherDevice = true;
        if (meetRingView != null) {
            meetRingView.onUserJoined();
        }
    }

    @Override
    public void onUserNotJoin(int rsvpStatus, long rsvpUpdatedTime) {
        Log.i(TAG, "onUserNotJoin: rsvpStatus={}, mRsvpUpdatedTime={}, rsvpUpdatedTime={}", rsvpStatus, this.rsvpUpdatedTime, rsvpUpdatedTime);
        // Status 20 dismisses at once with no time check; other statuses are forwarded only when a
        // previous time exists and differs. Example: first call at time 100 only stores 100; a
        // call with status 10 at time 100 is ignored; status 10 at time 200 reaches
        // handleRsvpStatus and dismisses.
        if (rsvpStatus == 20) {
            if (meetRingView != null) {
                meetRingView.dismiss();
            }
        } else {
            if (this.rsvpUpdatedTime != -1 && this.rsvpUpdatedTime != rsvpUpdatedTime) {
                onRSVPStatusChanged(rsvpStatus);
            }
        }

        // Stored for every status, including 20.
        this.rsvpUpdatedTime = rsvpUpdatedTime;
    }

    @Override
    public void onViewDestroy() {
        meetRingView = null;
        // Clears all pending posts, the timeout included, so it cannot fire against a detached
        // view; the handler itself is kept.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initialize(UserBinder meet) {
        // Requires the interactor created in the constructor.
        meetStatusInteractor.subscribe();

        if (account != null) {
            Log.d(TAG, "initialize: read group data for account");
            // Requests group data with no callback; canShowContactInfo later reads the group
            // object this loads.
            account.readGroupObject(null);
        }
    }

    @Override
    public void onViewCreate(MeetRingView view) {
        meetRingView = view;

        if (account != null) {
            // The brand name is set before the timer starts, and only when the account was found.
            meetRingView.setBrandName(account.getBrandName());
        }

        // set timeout for 30 seconds
        timeoutRunnable = () -> {
            if (meetRingView != null) {
                meetRingView.dismiss();
            }
        };
        handler.postDelayed(timeoutRunnable, CALL_TIME_OUT_DELAY);
    }

    /**
     * Package-visible helper: retrieves the meet by key, marks the RSVP accepted, then either
     * shows a video preview or joins directly, reporting the join result through completion when
     * it is non-null.
     */
    static void joinMeetByKey(final String accountId, final String meetKey, final ApiCallback<Void> completion) {
        Log.d(TAG, "acceptToJoinMeet: accountId={}, meetKey={}", accountId, meetKey);

        LiveMeetManager.getInst().retrieveMeetBinder(meetKey, true, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                // Runs before the preview check, so the RSVP is marked accepted on both paths.
                MEPMeetUtil.updateRSVPAccepted(binder);

                // When the preview is shown, completion is never called, so acceptToJoinMeet does
                // not navigate on that path.
                if (VideoPreviewUtil.showVideoPreview(binder, ApplicationDelegate.getContext())) {
                    // the video preview is shown instead of joining directly
                } else {
                    LiveMeetManager.getInst().joinScheduledMeet(binder, new LiveMeetManager.OnMeetJoinCallback() {
                        @Override
                        public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {
                        }

                        @Override
                        public void onMeetJoinFailed(int errCode, String errMsg) {
                            Log.e(TAG, "joinScheduledMeet: errCode={}, errMsg={}", errCode, errMsg);
                            if (completion != null) {
                                // Join failures and retrieval failures both arrive as
                                // completion.onError with the same code and message.
                                completion.onError(errCode, errMsg);
                            }
                        }

                        @Override
                        public void onMeetJoined(String meetId) {
                            Log.i(TAG, "joinScheduledMeet: meetId={}", meetId);
                            if (completion != null) {
                                completion.onCompleted(null);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "retrieveMeetBinder: errCode={}, errMsg={}", errCode, errMsg);
                if (completion != null) {
                    completion.onError(errCode, errMsg);
                }
            }
        });
    }

    private void handleRsvpStatus(int rsvpStatus) {
        // Only statuses 10, 20 and 30 dismiss the view; any other value is ignored.
        if (rsvpStatus == 10 ||
                rsvpStatus == 20 ||
                rsvpStatus == 30) {
            if (meetRingView != null) {
                meetRingView.dismiss();
            }
        }
    }

}
