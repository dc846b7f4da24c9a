/*
 * Follows one meeting's join status through a long-lived subscription on the binder SDK. init has
 * to run before subscribe, because the request reads the meet key and the listener reports through
 * the callback that init stores. subscribe makes a new request id, registers a listener under that
 * id and sends the request, and events arriving on the listener are mapped to callback methods.
 * unsubscribe sends the matching unsubscribe request with the same id, drops the listener and
 * clears the id, and cleanup just calls it.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.UUID;

public class MeetStatusInteractorImpl implements MeetStatusInteractor {

    private static final String TAG = MeetStatusInteractorImpl.class.getSimpleName();
    private MxBinderSdk binderSdk;
    /**
     * Id of the active subscription, shared by the subscribe request, its listener and the later
     * unsubscribe request; null or empty means none is active.
     */
    private String mRegId;
    private OnMeetStatusCallback mCallback;
    private String mMeetKey;

    public MeetStatusInteractorImpl() {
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

    public void subscribe() {
        final JsonRequest req = new JsonRequest("SUBSCRIBE_MEET_JOIN_STATUS");
        // A fresh random id for each subscribe; calling subscribe again without unsubscribing
        // replaces the stored id with the new one.
        mRegId = UUID.randomUUID().toString();
        req.setRequestId(mRegId);
        // The key comes from init; it is null if init has not been called.
        req.addDataItem("meet_key", mMeetKey);

        Log.i(TAG, "subscribe: req={}", req);

        MxBinderSdk.OnSubscribeListener listener = new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // Only a subscribe the core refuses at once is reported; events come to onResponse.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR && mCallback != null) {
                    mCallback.onSubscribeMeetFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Success responses are read, and an error response is reported as a failed
                // subscribe. One response may carry several events, which are handled in list
                // order, and unknown event names are skipped.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        List<JsonResponseData> eventList = data.datasWithKey("event");
                        if (eventList != null) {
                            for (JsonResponseData eventData : eventList) {
                                String eventName = eventData.stringValueWithKey("name");
                                int rsvpStatus = eventData.intValueWithKey("rsvp_status");
                                Log.d(TAG, "subscribe: eventName={}, rsvpStatus={}", eventName, rsvpStatus);
                                if ("MEET_STATUS_USER_NOT_JOINED".equals(eventName)) {
                                    // Events carry no update time that is read here, so 0 is
                                    // passed as the updated time.
                                    if (mCallback != null)
                                        mCallback.onUserNotJoin(rsvpStatus, 0);
                                } else if ("MEET_ENDED".equals(eventName)) {
                                    if (mCallback != null)
                                        mCallback.onMeetEnded();
                                } else if ("MEET_STATUS_USER_DID_DECLINED".equals(eventName)) {
                                    if (mCallback != null)
                                        mCallback.onUserDeclined();
                                } else if ("MEET_STATUS_USER_DID_JOINED".equals(eventName)) {
                                    if (mCallback != null)
                                        mCallback.onUserJoined();
                                } else if ("MEET_RSVP_STATUS_UPDATED".equals(eventName)) {
                                    if (mCallback != null)
                                        mCallback.onRSVPStatusChanged(rsvpStatus);
                                }
                            }
                        }
                    }
                } else if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR && mCallback != null) {
                    mCallback.onSubscribeMeetFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }
        };

        // The listener is registered before the request goes out, so any response carrying this
        // request id already has a listener to reach.
        binderSdk.registerSubscribeListener(mRegId, listener);
        // Sent as a long request; its responses are delivered to the listener registered above
        // under mRegId.
        binderSdk.sendLongRequest(req);
    }

    public void unsubscribe() {
        if (!StringUtils.isEmpty(mRegId)) {
            final JsonRequest req = new JsonRequest("UNSUBSCRIBE_MEET_JOIN_STATUS");
            req.setRequestId(mRegId);
            req.addDataItem("meet_key", mMeetKey);
            // No response listener is given, so the result of the unsubscribe request is not
            // observed.
            binderSdk.sendRequest(req, null);
            binderSdk.unregisterSubscribeListener(mRegId);
            // Clearing the id makes any later unsubscribe or cleanup call skip the whole block.
            mRegId = null;
        }
    }

}
