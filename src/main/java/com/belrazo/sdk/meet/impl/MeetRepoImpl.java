/*
 * Implements the meet repository over two back ends: LiveMeetManager starts and joins live meets,
 * while a UserMeetsInteractor subscribes to, accepts, declines and deletes them. Every meet ID
 * goes through UserBinderUtils.queryMeetByMeetId to become a UserBinder before it is wrapped as
 * MeetImpl or MeetSessionImpl. Back-end error codes pass through notifyError for conversion to SDK
 * codes, while query errors are forwarded as received. Every callback parameter may be null, and
 * the start flow with an agenda chains three asynchronous steps: start, look up, update agenda.
 */
package com.belrazo.sdk.meet.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Starts and joins meets through LiveMeetManager, and lists, accepts, declines and deletes them
 * through one user-meets interactor created in the constructor; cleanup releases it. A started or
 * joined meet is looked up again by its ID and handed back as a new MeetSessionImpl.
 */
public class MeetRepoImpl implements MeetRepo {
    /**
     * Log tag shared by every log call here, including the static helpers.
     */
    private static final String TAG = "MeetRepoImpl";

    /**
     * Single interactor for the listener, fetch, accept, decline and delete paths; final, so it
     * lives as long as the repo.
     */
    private final UserMeetsInteractor userMeetsInteractor;

    public MeetRepoImpl() {
        // makeUserMeetsInteractor is called once per repo, on the InteractorFactory singleton.
        userMeetsInteractor = InteractorFactory.getInstance().makeUserMeetsInteractor();
    }

    @Override
    public void cleanup() {
        // The callback is cleared before the interactor is released, so the interactor no longer
        // holds the app's listener.
        setOnChangedListener(null);
        userMeetsInteractor.cleanup();
    }

    @Override
    public List<Meet> getList() {
        // Meets are loaded asynchronously, so there is no synchronous list to return.
        throw new UnsupportedOperationException("Use API fetchMeets() instead.");
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Meet> listener) {
        Log.i(TAG, "setOnChangedListener() called with listener = {}", listener);
        // Without this early return the wrapper below would call methods on a null listener; the
        // interactor's callback is cleared instead.
        if (listener == null) {
            userMeetsInteractor.setOnUserMeetCallback(null);
            return;
        }
        // Changes arrive for the meets subscribed by fetchMeets.
        userMeetsInteractor.setOnUserMeetCallback(new UserMeetsInteractor.OnUserMeetCallback() {
            @Override
            public void onMeetsCreated(List<UserBinder> binders) {
                // Each batch becomes a fresh list of MeetImpl in the same order; a null batch
                // arrives as an empty list, never null.
                listener.onCreated(toMeets(binders));
            }

            @Override
            public void onMeetsUpdated(List<UserBinder> binders) {
                listener.onUpdated(toMeets(binders));
            }

            @Override
            public void onMeetsDeleted(List<UserBinder> binders) {
                listener.onDeleted(toMeets(binders));
            }
        });
    }

    @Override
    public void startMeetWithTopic(String topic, ApiCallback<MeetSession> callback) {
        // The three shorter overloads all funnel into the five-argument form, filling the missing
        // chat, agenda and password with null.
        startMeetWithTopic(topic, null, null, null, callback);
    }

    @Override
    public void startMeetWithTopic(String topic, String agenda, String password, ApiCallback<MeetSession> callback) {
        // Agenda and password are kept but no chat, so the meet starts outside any chat.
        startMeetWithTopic(topic, null, agenda, password, callback);
    }

    @Override
    public void startMeetWithTopic(String topic, Chat group, ApiCallback<MeetSession> callback) {
        startMeetWithTopic(topic, group, null, null, callback);
    }

    /**
     * The meet is started in the given chat when there is one. An agenda is set on the meet once it
     * has started, before the callback gets the session.
     */
    @Override
    public void startMeetWithTopic(String topic, Chat group, final String agenda, String password,
                                   final ApiCallback<MeetSession> callback) {
        Log.i(TAG, "startMeetWithTopic() called with: topic = {}, group = {}, agenda = {}", topic, group, agenda);
        // The config carries the topic, the password and, for a chat meet, the chat's binder ID;
        // with no chat, originalBinderId stays unset.
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.topic = topic;
        sessionConfig.password = password;
        if (group != null) {
            // The chat must be a ChatImpl; any other implementation fails this cast.
            sessionConfig.originalBinderId = ((ChatImpl) group).getUserBinder().getBinderId();
        }
        // Starting is asynchronous; the callback below gets either the new meet ID or a failure
        // code and message.
        LiveMeetManager.getInst().startMeet(sessionConfig, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                Log.i(TAG, "startMeetWithTopic: started, meetId = {}", meetId);
                // TextUtils.isEmpty also accepts null, so a missing agenda skips the update and
                // the caller gets the session directly.
                if (TextUtils.isEmpty(agenda)) {
                    obtainSession(meetId, callback);
                    return;
                }
                // The session is obtained first because the agenda update needs its Meet; the
                // caller then sees the session only after the agenda is saved.
                obtainSession(meetId, new ApiCallback<MeetSession>() {
                    @Override
                    public void onCompleted(final MeetSession session) {
                        // A new MeetDetailImpl wraps the session's meet solely to run the agenda
                        // update.
                        new MeetDetailImpl(session.getMeet()).updateMeetAgenda(agenda, new ApiCallback<Meet>() {
                            @Override
                            public void onCompleted(Meet result) {
                                if (callback != null) {
                                    // The session from obtainSession is returned; the Meet from
                                    // the agenda update is dropped.
                                    callback.onCompleted(session);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                // The meet is already running here, yet the caller receives only
                                // onError with the update's code and message, not the session.
                                Log.w(TAG, "startMeetWithTopic: update agenda failed, errorCode = {}", errorCode);
                                if (callback != null) {
                                    callback.onError(errorCode, errorMsg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
            }

            @Override
            public void onMeetStartFailed(int errorCode, String errorMessage) {
                Log.e(TAG, "startMeetWithTopic: failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                // errorMessage is only logged; the message the caller sees is rebuilt from the
                // converted code.
                notifyError(callback, errorCode);
            }
        });
    }

    /**
     * Starts a scheduled meet by its ID.
     */
    @Override
    public void startMeetWithMeetID(String meetID, final ApiCallback<MeetSession> callback) {
        Log.i(TAG, "startMeetWithMeetID() called with: meetID = {}", meetID);
        // Two steps: resolve the ID to a binder, then start that scheduled meet; obtainSession
        // then queries again by the ID LiveMeetManager reports.
        UserBinderUtils.queryMeetByMeetId(meetID, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                LiveMeetManager.getInst().startScheduledMeet(userBinder, null, new LiveMeetManager.OnMeetStartCallback() {
                    @Override
                    public void onMeetStarted(String meetId) {
                        Log.i(TAG, "startMeetWithMeetID: started, meetId = {}", meetId);
                        // Like the other start paths, the session comes from a second lookup of
                        // the reported ID.
                        obtainSession(meetId, callback);
                    }

                    @Override
                    public void onMeetStartFailed(int errorCode, String errorMessage) {
                        Log.e(TAG, "startMeetWithMeetID: failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                        notifyError(callback, errorCode);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Already converted to an SDK error by queryMeetByMeetId.
                Log.e(TAG, "startMeetWithMeetID: query meet failed with errorCode = {}", errorCode);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void joinMeet(String meetID, ApiCallback<MeetSession> callback) {
        // Joins with a null password through the three-argument form.
        joinMeet(meetID, null, callback);
    }

    @Override
    public void joinMeet(String meetID, String password, final ApiCallback<MeetSession> callback) {
        Log.i(TAG, "joinMeet() called with: meetID = {}", meetID);
        LiveMeetManager.getInst().joinMeet(meetID, password, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                Log.i(TAG, "joinMeet: joined, meetId = {}", meetId);
                // The ID reported by the join, not the one passed in, is looked up for the
                // session.
                obtainSession(meetId, callback);
            }

            // Does nothing, so when a join ends in a personal room no caller callback is made from
            // this path.
            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMsg) {
                Log.e(TAG, "joinMeet: failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
                notifyError(callback, errorCode);
            }
        }, null);
    }

    @Override
    public void acceptMeet(String meetID, final ApiCallback<Meet> callback) {
        Log.i(TAG, "acceptMeet() called with: meetID = {}", meetID);
        UserBinderUtils.queryMeetByMeetId(meetID, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder userBinder) {
                // The binder from the query is the one accepted and, on success, wrapped in a new
                // MeetImpl for the caller.
                userMeetsInteractor.acceptMeet(userBinder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "acceptMeet: success");
                        if (callback != null) {
                            callback.onCompleted(new MeetImpl(userBinder));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "acceptMeet: failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
                        notifyError(callback, errorCode);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Query errors go to the caller as received, unlike interactor errors, which pass
                // through notifyError.
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void declineMeet(String meetID, final ApiCallback<Void> callback) {
        Log.i(TAG, "declineMeet() called with: meetID = {}", meetID);
        UserBinderUtils.queryMeetByMeetId(meetID, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                userMeetsInteractor.declineMeet(userBinder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "declineMeet: success");
                        if (callback != null) {
                            // The result type is Void, so success is signaled with null.
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "declineMeet: failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
                        notifyError(callback, errorCode);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void deleteMeet(Meet meet, final ApiCallback<Void> callback) {
        // meet.getID() runs before the cast, so a null meet throws NullPointerException here
        // before the interactor is reached.
        Log.i(TAG, "deleteMeet() called with: meet = {}", meet.getID());
        // The meet must be a MeetImpl; any other implementation fails this cast.
        userMeetsInteractor.deleteMeet(((MeetImpl) meet).getUserBinder(), new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder result) {
                // The binder the interactor returns is not used; the caller gets null.
                Log.i(TAG, "deleteMeet: success");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "deleteMeet: failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
                notifyError(callback, errorCode);
            }
        });
    }

    /**
     * Subscribes to the meets between from and to; later changes go to the listener set with
     * setOnChangedListener.
     */
    @Override
    public void fetchMeets(long from, long to, final ApiCallback<List<Meet>> callback) {
        Log.i(TAG, "fetchMeets() called with: from = {}, to = {}", from, to);
        // from and to go to subscribeMeets unchanged, with no check that from precedes to; the
        // current meets in that range come back in the callback.
        userMeetsInteractor.subscribeMeets(from, to, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                Log.i(TAG, "fetchMeets: success");
                if (callback != null) {
                    // A null collection from the interactor becomes an empty list through toMeets.
                    callback.onCompleted(toMeets(binders));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "fetchMeets: failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
                notifyError(callback, errorCode);
            }
        });
    }

    /**
     * Looks the running meet up by its ID and wraps it in a new session.
     */
    private static void obtainSession(String meetId, final ApiCallback<MeetSession> callback) {
        // A fresh query is made per call and a new MeetSessionImpl built from its binder; nothing
        // is cached.
        UserBinderUtils.queryMeetByMeetId(meetId, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                if (callback != null) {
                    callback.onCompleted(new MeetSessionImpl(userBinder));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Query errors keep their original code and message, unlike those passed through
                // notifyError.
                Log.e(TAG, "obtainSession: query meet failed with errorCode = {}", errorCode);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * The server code is converted to an SDK code and the message is derived from it.
     */
    private static void notifyError(ApiCallback<?> callback, int errorCode) {
        // A null callback makes this a no-op, so callers pass theirs without checking.
        if (callback != null) {
            // The original code is used only for conversion: the converted SDK code, not the
            // server code, selects the message, so two server codes mapping to one SDK code get
            // the same message.
            int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
            callback.onError(sdkErrorCode, ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode));
        }
    }

    /**
     * Always returns a non-null list, one MeetImpl per binder in the same order.
     */
    private static List<Meet> toMeets(Collection<UserBinder> binders) {
        // A new list is built on every call, so callers can keep or modify it freely.
        List<Meet> meets = new ArrayList<>();
        // Null input yields an empty list, so listeners and fetch callers never receive null.
        if (binders == null) return meets;
        // Example: binders B1, B2 give [MeetImpl(B1), MeetImpl(B2)], following the collection's
        // iteration order.
        for (UserBinder binder : binders) {
            meets.add(new MeetImpl(binder));
        }
        return meets;
    }
}
