/*
 * MeetBinderObject adds meeting data to a binder. Topic, recurrence rule, schedule times and time
 * zone are read from stored properties, while RSVP status, AOSM status and the ended flag are
 * plain fields that change only through their setters. The meeting key is cached after its first
 * non-empty read. isUCMeet asks the SDK for the binder's tags and reports whether a call-flag tag
 * is set to true.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class MeetBinderObject extends BinderObject {

    /**
     * Holds the cached meet_key. It starts null, so the first getSessionKey call reads the
     * property.
     */
    private AtomicReference<String> sessionKeyRef;

    /**
     * These three values are never loaded from properties. They stay false or 0 until their
     * setters are called.
     */
    private boolean meetEnded;
    private int rsvpStatus;
    private int aosmStatus;

    public MeetBinderObject(String objectId) {
        super(objectId);
        sessionKeyRef = new AtomicReference<String>(null);
    }


    public int getAOSMStatus() {
        return aosmStatus;
    }

    public String getMeetTopic() {
        return getProperty("topic");
    }

    public String getRRule() {
        return getProperty("rrule");
    }

    public int getRSVPStatus() {
        return rsvpStatus;
    }

    public long getScheduledEndTime() {
        return getPropertyLongValue("scheduled_end_time");
    }

    public long getScheduledStartTime() {
        return getPropertyLongValue("scheduled_start_time");
    }

    public String getSessionKey() {

        // A null or empty cache is refilled from meet_key, so the key keeps being retried until it
        // is non-empty, and then it is kept.
        if (TextUtils.isEmpty(sessionKeyRef.get())) {
            sessionKeyRef.set(getProperty("meet_key"));
        }
        return sessionKeyRef.get();
    }

    public String getTimeZone() {
        return getProperty("timezone");
    }

    public boolean isMeetEnded() {
        return meetEnded;
    }

    public boolean isUCMeet() {
        JsonRequest jsonRequest = new JsonRequest("RETRIEVE_LIST");
        String requestId = UUID.randomUUID().toString();
        jsonRequest.setRequestId(requestId);
        jsonRequest.setObjectId(getObjectId());
        jsonRequest.addDataItem("property", "tags");

        // The listener writes into this flag, and the method returns whatever the flag holds once
        // sendRequest returns. It starts false, so a failed request, missing data or no matching
        // tag all yield false.
        final AtomicBoolean result = new AtomicBoolean(false);
        mBinderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.isRequestSuccess()) {
                    JsonResponseData jsonResponseData = jsonResponse.getDatas();
                    if (jsonResponseData != null) {
                        List<JsonResponseData> tagDatas = jsonResponseData
                                .datasWithKey("tags");
                        if (tagDatas != null) {
                            Iterator<JsonResponseData> iterator = tagDatas.iterator();
                            while (iterator.hasNext()) {
                                JsonResponseData data = iterator.next();
                                BinderTag binderTag = new BinderTag();
                                binderTag.setId(data.stringValueWithKey("id"));
                                binderTag.setObjectId(MeetBinderObject.this.getObjectId());
                                // A tag counts only if its name is API_MXCallFlag and its value is
                                // exactly "true". Any other tag leaves the flag unchanged.
                                if ("API_MXCallFlag".equals(binderTag.getName()) &&
                                        Boolean.TRUE.toString().equals(binderTag.getValue())) {
                                    result.set(true);
                                }
                            }
                        }
                    }
                }
            }
        });
        return result.get();
    }

    public void setAOSMStatus(int status) {
        this.aosmStatus = status;
    }

    public void setMeetEnded(boolean isEnded) {
        this.meetEnded = isEnded;
    }

    public void setRSVPStatus(int status) {
        this.rsvpStatus = status;

    }
}
