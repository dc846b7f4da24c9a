package com.belrazo.binder.ui.meet.ring;

import android.os.Handler;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MeetStatusInteractor;
import com.belrazo.binder.model.interactor.MeetStatusInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.util.Log;

import java.util.List;

public class MeetRingPresenterImpl implements MeetRingPresenter,
        MeetStatusInteractor.OnMeetStatusCallback, UserBindersInteractor.OnUserBinderCallback {
    final static String logTag = "MeetRingPresenterImpl";
    MeetRingView view;
    BinderInteractorImpl binderInteractor;
    private MeetStatusInteractor meetStatusInteractor;
    private UserBindersInteractor userBindersInteractor;
    private UserBinder meetBinder;

    private Handler handler = new Handler();
    private Runnable timeoutRunnable = null;

    @Override
    public void acceptToJoinMeet(String meetId) {
        if (meetBinder != null && meetBinder.getInnerBinder().isPersonalRoom()) {
            meetStatusInteractor.unsubscribe();
            MyProfileInteractorImpl.getInstance().subscribeMeetRoom(meetId, new Interactor.Callback<BinderObject>() {
                @Override
                public void onCompleted(BinderObject binderObject) {
                    if (binderObject != null) {
                        if (binderObject.isMeetLocked()) {
                            if (view != null) {
                                view.showNotAvailable(binderObject);
                            }
                        } else {
                            subscribeRoomUsersAndJoin(binderObject, meetId);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(logTag, "onError checkJoin with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        } else {
            joinMeet();
        }
    }

    @Override
    public boolean canShowContactInfo(UserObject userObject) {
        return MEPUIUtil.canShowContactInfo(userObject);
    }

    @Override
    public boolean canShowDisplayID() {
        return MEPUIUtil.canShowDisplayID();
    }

    @Override
    public void cleanup() {
        if (meetStatusInteractor != null) {
            meetStatusInteractor.unsubscribe();
            meetStatusInteractor = null;
        }

        if (userBindersInteractor != null) {
            userBindersInteractor.cleanup();
            userBindersInteractor = null;
        }

        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler = null;
            timeoutRunnable = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void dismiss(boolean closeImmediately) {
        Log.d(logTag, "dismiss: closeImmediately={}", closeImmediately);

        UserMeetsInteractor userMeetsInteractor = new UserMeetsInteractorImpl();
        if (meetBinder != null && meetBinder.isUCMeet()) {
            Log.d(logTag, "dismiss: 1 on 1 call");
            userMeetsInteractor.updateAOSMStatus(meetBinder.getBinderId(), 20, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(logTag, "dismiss: completed");
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(logTag, "dismiss: errorCode={}, message={}", errCode, errMsg);
                }
            });
        } else if (meetBinder != null) {
            Log.d(logTag, "dismiss: normal meet");
            userMeetsInteractor.updateAOSMStatus(meetBinder.getBinderId(), 30, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(logTag, "dismiss: completed");
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(logTag, "dismiss: errorCode={}, message={}", errCode, errMsg);
                }
            });
        } else {
            Log.w(logTag, "dismiss: invalid meet!");
        }

        if (view != null && closeImmediately) {
            view.dismiss();
        }
    }

    @Override
    public boolean isPrivacyPushEnabled() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().enablePrivacyPush();
    }

    @Override
    public void onMeetEnded() {
        Log.d(logTag, "onMeetEnded: ");
        if (view != null) {
            view.onMeetEnded();
        }
    }

    @Override
    public void onRSVPStatusChanged(int newRsvpStatus) {
        Log.d(logTag, "onRSVPStatusChanged: newStatus={}", newRsvpStatus);
        handleRsvpStatus(newRsvpStatus);
    }

    @Override
    public void onSubscribeMeetFailed(int errCode, String errMsg) {
        Log.e(logTag, "onSubscribeMeetFailed(), code={}, message={}", errCode, errMsg);
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> userBinders) {
        if (userBinders != null) {
            for (UserBinder binder : userBinders) {
                Log.i(logTag, "onUserBindersDeleted: binder={}, mMeetBinder={}", binder, meetBinder);

                if (view != null && binder != null && binder.equals(meetBinder)) {
                    view.dismiss();
                    break;
                }
            }
        }
    }

    @Override
    public void onUserBindersCreated(List<UserBinder> userBinders) {
        // do nothing
    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> userBinders) {
        // do nothing
    }

    @Override
    public void onUserDeclined() {
        Log.d(logTag, "onUserDeclined: ");
        if (view != null) {
            view.dismiss();
        }
    }

    @Override
    public void onUserJoined() {
        Log.d(logTag, "onUserJoined: ");
        if (view != null) {
            view.onUserJoined();
        }
    }

    @Override
    public void onUserNotJoin(int rsvpStatus, long timeout) {
        Log.d(logTag, "onUserNotJoin: rsvpStatus={}", rsvpStatus);

        if (rsvpStatus == 20) {
            if (view != null) {
                view.dismiss();
            }
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initialize(UserBinder binder) {
        meetBinder = binder;

        meetStatusInteractor = new MeetStatusInteractorImpl();
        meetStatusInteractor.init(binder.getSessionKey(), this);
        meetStatusInteractor.subscribe();
        userBindersInteractor = new UserBindersInteractorImpl();
        userBindersInteractor.setOnUserBinderCallback(this);
        userBindersInteractor.subscribe(false, null);
    }

    @Override
    public void onViewCreate(MeetRingView v) {
        view = v;
        view.setBrandName(MEPCoreManager.getInstance().getGroupManager().getGroupObject().getBrandName());
        handler.postDelayed(timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.dismiss();
                }
            }
        }, 30_000);
    }

    final void joinMeet() {
        LiveMeetManager.getInst().joinScheduledMeet(meetBinder, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(logTag, "onMeetJoinFailed: errCode={}, errMsg={}", errCode, errMsg);
            }

            @Override
            public void onMeetJoined(String meetId) {
                Log.i(logTag, "onMeetJoined: meetId={}", meetId);
                if (view != null) {
                    view.navigateToMeet();
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {
            }
        });
    }

    private void subscribeRoomUsersAndJoin(BinderObject binderObject, String meetId) {
        binderInteractor = new BinderInteractorImpl(binderObject);
        binderInteractor.subscribeRoomUsers(new RoomUsersCallback(this, binderObject, meetId));
    }

    private void handleRsvpStatus(int newRsvpStatus) {
        switch (newRsvpStatus) {
            case 10:
            case 20:
            case 30:
                if (view != null) {
                    view.dismiss();
                }
                break;
        }
    }
}
