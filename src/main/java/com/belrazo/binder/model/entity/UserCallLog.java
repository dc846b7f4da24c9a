/*
 * Represents one call log entry whose fields are read by key from the entity's properties. The
 * call id and meet id are cached once they are non-empty. equals identifies entries by call id
 * alone, while isSame matches calls by kind and peer regardless of id or time. isCallCompleted
 * classifies the stored status against a fixed set of codes.
 */
package com.belrazo.binder.model.entity;

import ext.org.apache.commons.lang3.StringUtils;

public class UserCallLog extends EntityBase {

    private String callId;
    private String meetId;

    /**
     * Equality depends only on the call id; StringUtils.equals lets two missing ids compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserCallLog that = (UserCallLog) o;

        return StringUtils.equals(this.getCallId(), that.getCallId());
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    public long getCallCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getCallEndTime() {
        return super.getPropertyLongValue("end_time");
    }

    /**
     * Re-reads "call_id" while the cached value is null or empty, so a missing property is looked
     * up again on every call.
     */
    public String getCallId() {
        if (StringUtils.isEmpty(callId)) {
            callId = super.getProperty("call_id");
        }
        return callId;
    }

    public long getCallStartTime() {
        return super.getPropertyLongValue("start_time");
    }

    public int getCallStatus() {
        return super.getPropertyIntValue("status");
    }

    public int getCallType() {
        return super.getPropertyIntValue("type");
    }

    public long getCallUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public int getClientType() {
        return super.getPropertyIntValue("client_type");
    }

    /**
     * Same lazy caching as getCallId, reading "session_key".
     */
    public String getMeetId() {
        if (StringUtils.isEmpty(meetId)) {
            meetId = super.getProperty("session_key");
        }

        return meetId;
    }

    public int getPeerClientType() {
        return super.getPropertyIntValue("peer_client_type");
    }

    public String getPeerFirstName() {
        return super.getProperty("peer_first_name");
    }

    public String getPeerLastName() {
        return super.getProperty("peer_last_name");
    }

    public String getPeerSipAddress() {
        return super.getProperty("peer_sip_address");
    }

    public String getPeerUserId() {
        return super.getProperty("peer_user_id");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public String getSipCallId() {
        return super.getProperty("sip_call_id");
    }

    /**
     * Only the status codes 200, 210, 220, 230 and 240 count as completed; any other value returns
     * false.
     */
    public boolean isCallCompleted() {
        int status = getCallStatus();
        return status == 200 || status == 210 || status == 220 || status == 230 || status == 240;
    }

    /**
     * Unlike equals, this ignores the call id and all times. Two logs match when call type, client
     * type, peer client type and peer user id all agree, such as two calls to the same peer from
     * the same kind of client.
     */
    public boolean isSame(UserCallLog that) {
        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;

        return this.getCallType() == that.getCallType()
                && this.getClientType() == that.getClientType()
                && this.getPeerClientType() == that.getPeerClientType()
                && StringUtils.equals(this.getPeerUserId(), that.getPeerUserId());
    }

    /**
     * Prints the status under the label callState. Building the string goes through getMeetId,
     * which fills its cache as a side effect.
     */
    @Override
    public String toString() {
        return "UserCallLog{" +
                "sequence='" + getSequence() + '\'' +
                ", meetId='" + getMeetId() + '\'' +
                ", callState='" + getCallStatus() + '\'' +
                ", callType='" + getCallType() + '\'' +
                ", clientType='" + getClientType() + '\'' +
                ", peerClientType='" + getPeerClientType() + '\'' +
                ", peerUserId='" + getPeerUserId() + '\'' +
                '}';
    }
}
