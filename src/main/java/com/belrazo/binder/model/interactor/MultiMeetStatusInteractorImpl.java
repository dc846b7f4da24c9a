/*
 * Follows a meeting's status for the account passed to the constructor by polling, not by a server
 * subscription. subscribe sends one status query, and when its response arrives, whether it
 * succeeded or not, it maps meet_status to a callback and posts message 100 to a main-looper
 * handler two seconds later; that message calls subscribe again. The loop runs until unsubscribe
 * removes pending messages and nulls the handler. After that, a subscribe call still sends one
 * query but schedules no repeat.
 */
package com.belrazo.binder.model.interactor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class MultiMeetStatusInteractorImpl implements MeetStatusInteractor {

    private static final String TAG = MultiMeetStatusInteractorImpl.class.getSimpleName();
    /**
     * Account to query, sent as account_id only when it is non-empty.
     */
    private final String aid;

    private MxBinderSdk binderSdk;
    private OnMeetStatusCallback mCallback;
    private String mMeetKey;
    /**
     * Holds the first non-empty board_id seen in any response; later responses do not replace it.
     */
    private AtomicReference<String> finalStatus = new AtomicReference<String>(null);
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 100 is the code posted after each response; messages with any other code are
            // ignored.
            if (msg.what == 100) {
                subscribe();
            }
        }
    };

    public MultiMeetStatusInteractorImpl(String aid) {
        this.aid = aid;
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void cleanup() {
        unsubscribe();
    }

    @Override
    public void init(String meetKey, OnMeetStatusCallback callback) {
        mMeetKey = meetKey;
        mCallback = callback;
    }

    @Override
    public void subscribe() {
        JsonRequest req = new JsonRequest("QUERY_MEET_STATUS_BY_ACCOUNT");
        req.setRequestId(UUID.randomUUID().toString());

        // Each key is added only when it is non-empty, so a query may carry either one, both or
        // neither.
        if (!TextUtils.isEmpty(aid))
            req.addDataItem("account_id", aid);
        if (!TextUtils.isEmpty(mMeetKey))
            req.addDataItem("meet_key", mMeetKey);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Failed responses skip parsing but still reach the rescheduling below, so polling
                // continues through errors.
                if (response.isRequestSuccess()) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        // TextUtils.isEmpty is true for null as well as for an empty string, so
                        // the value is written only while nothing has been stored.
                        if (TextUtils.isEmpty(finalStatus.get())) {
                            finalStatus.set(data.stringValueWithKey("board_id"));
                        }

                        String status = data.stringValueWithKey("meet_status");
                        int rsvpStatus = data.intValueWithKey("aosm_status");
                        // This update time is passed to onUserNotJoin, while the
                        // subscription-based implementation passes 0.
                        long rsvpUpdatedTime = data.longValueWithKey("aosm_status_updated_time");

                        Log.d(TAG, "subscribe: status={}, aosmStatus={}, rsvpUpdatedTime={}", status, rsvpStatus, rsvpUpdatedTime);

                        // Only these four statuses lead to a callback; onRSVPStatusChanged and
                        // onSubscribeMeetFailed are never called here, and any other status is
                        // ignored.
                        if ("MEET_STATUS_USER_NOT_JOINED".equals(status)) {
                            if (mCallback != null)
                                mCallback.onUserNotJoin(rsvpStatus, rsvpUpdatedTime);
                        } else if ("MEET_ENDED".equals(status)) {
                            if (mCallback != null)
                                mCallback.onMeetEnded();
                        } else if ("MEET_STATUS_USER_DID_JOINED".equals(status)) {
                            if (mCallback != null)
                                mCallback.onUserJoined();
                        } else if ("MEET_STATUS_USER_DID_DECLINED".equals(status)) {
                            if (mCallback != null) {
                                mCallback.onUserDeclined();
                            }
                        }
                    }
                }

                // set a delay message to subscribe again later
                if (mHandler != null) {
                    // A response handled at time t triggers the next query at about t + 2 s, so
                    // the period is two seconds plus the round trip of each query.
                    mHandler.sendEmptyMessageDelayed(100, 2000);
                }
            }
        });

    }

    @Override
    public void unsubscribe() {
        Log.d(TAG, "unsubscribe: ");
        // The null check makes a second unsubscribe a no-op, and the nulled handler keeps an
        // in-flight response from scheduling another poll.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

}
