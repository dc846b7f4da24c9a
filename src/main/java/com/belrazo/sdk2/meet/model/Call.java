/*
 * Wraps one UserCallLog record and exposes the call's details, reading each field from the log on
 * first use and caching it. The peer contact is looked up through ChatClientImpl, by user id or
 * else by the number parsed from the peer SIP address, unless setPeer has already fixed it.
 * getPeerName and isSame build on that lookup and on the parsed SIP contact, which is parsed once
 * and then shared. equals and hashCode depend only on the log, and a parcel carries only the log's
 * id and objectId.
 */
package com.belrazo.sdk2.meet.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.ui.util.SipUri;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.util.Log;

import java.util.Objects;

public class Call implements Parcelable {
    interface EventListener2 { }
    private static final String TAG = Call.class.getSimpleName();

    /**
     * Backing record for every getter; equals, hashCode and writeToParcel read nothing else, so
     * two Calls over equal logs are equal whatever their cached peer data.
     */
    private UserCallLog callLog;

    /**
     * Zero means "not read yet", so a log whose time really is zero is read again on each call.
     */
    private long createdTime;
    private long startTime;
    private long endTime;
    private String peerSipAddress;
    private String peerUserId;
    private SipUri.ParsedSipContactInfos parsedSipContact;

    private User peer;
    private UserObject peerUserObject;

    /**
     * Set only by setPeer; once true, getPeer never looks the peer up again, even when setPeer
     * stored null.
     */
    private boolean peerSet;

    public Call(UserCallLog callLog) {
        this.callLog = callLog;
    }

    /**
     * Calls getPeer first so that the user object is resolved alongside the peer.
     */
    private UserObject getPeerUserObject() {
        getPeer();
        return peerUserObject;
    }

    /**
     * Parses the SIP address once and keeps the result in parsedSipContact, which getPeerSipNumber
     * and getPeerName also reuse.
     */
    private String getPeerContactAddress() {
        if(parsedSipContact == null) {
            parsedSipContact = SipUri.parseSipContact(getPeerSipAddress());
        }
        return parsedSipContact.getContactAddress();
    }

    /**
     * Assumes a non-null peer is a UserImpl, since its user object is taken through that cast;
     * marks the peer as fixed so later lookups are skipped.
     */
    void setPeer(User peer) {
        this.peer = peer;
        this.peerUserObject = peer != null ? ((UserImpl)peer).getUserObject() : null;
        peerSet = true;
    }

    boolean isPeerSet() {
        return peerSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares only the wrapped logs, matching hashCode, which also delegates to the log.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Call call = (Call) o;
        return callLog.equals(call.callLog);
    }

    /**
     * With no resolvable peer the handler gets error code -3000; a null handler is tolerated on
     * that path.
     */
    public void fetchPeerAvatar(ApiCallback<String> completionHandler) {
        getPeer();
        if(peer != null) {
            peer.fetchAvatar(completionHandler);
        } else {
            if(completionHandler != null) {
                completionHandler.onError(-3000, "No peer user");
            }
        }
    }

    public int getClientType() {
        return callLog.getClientType();
    }

    public long getCreatedTime() {
        if(createdTime == 0) {
            createdTime = callLog.getCallCreatedTime();
        }
        return createdTime;
    }

    public long getEndTime() {
        if(endTime == 0) {
            endTime = callLog.getCallEndTime();
        }
        return endTime;
    }

    public long getId() {
        return callLog.getSequence();
    }

    public String getMeetBinderId() { return callLog.getBinderId(); }

    public String getMeetId() {
        return callLog.getMeetId();
    }

    /**
     * Looks up by user id when the log has one, else by the number from the SIP address. If the
     * lookup returns null and setPeer was never called, the next call repeats the lookup.
     */
    public User getPeer() {
        if(peer == null && !peerSet) {
            String userId = getPeerUserId();
            if(!TextUtils.isEmpty(userId)) {
                peer = ChatClientImpl.getInstance().getContactWithUserId(userId);
            } else {
                peer = ChatClientImpl.getInstance().getContactWithNumber(getPeerSipNumber());
            }
        }
        // Kept apart from the first block so the user object is filled even when peer was already
        // set without it.
        if(peerUserObject == null && !peerSet) {
            peerUserObject = peer != null ? ((UserImpl) peer).getUserObject() : null;
        }
        return peer;
    }

    public CallClientType getPeerClientType() {
        return CallClientType.valueOf(callLog.getPeerClientType());
    }

    /**
     * Falls back in order: the resolved contact's full name, the first and last names stored in
     * the log, the SIP display name, the phone number taken from the SIP contact, and finally an
     * empty string.
     */
    public String getPeerName() {
        if(!TextUtils.isEmpty(getPeerUserId())) {
            UserObject contact = getPeerUserObject();
            if (contact != null) {
                return CoreStringUtil.getFullName(contact.getFirstName(), contact.getLastName(), contact.getEmail(), "" );
            }
        } else if(!TextUtils.isEmpty(getPeerSipNumber())) {
            UserObject contact = getPeerUserObject();
            if (contact != null) {
                return CoreStringUtil.getFullName(contact.getFirstName(), contact.getLastName(), contact.getEmail(), "");
            }
        }

        String fullName = CoreStringUtil.getFullName(callLog.getPeerFirstName(), callLog.getPeerLastName(), null, "");
        if(!TextUtils.isEmpty(fullName)) {
            return fullName;
        }

        if(parsedSipContact == null) {
            parsedSipContact = SipUri.parseSipContact(getPeerSipAddress());
        }
        String displayName = parsedSipContact.displayName;
        if(!TextUtils.isEmpty(displayName)) {
            return displayName;
        }

        String phoneNumber = SipUri.getPhoneNumber(parsedSipContact);
        if(!TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }

        return "";
    }

    public String getPeerSipAddress() {
        if(peerSipAddress == null) {
            peerSipAddress = callLog.getPeerSipAddress();
        }
        return peerSipAddress;
    }

    public String getPeerSipNumber() {
        if(parsedSipContact == null) {
            parsedSipContact = SipUri.parseSipContact(getPeerSipAddress());
        }
        return parsedSipContact.userName;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so an empty cached id is read from the log again
     * on every call.
     */
    public String getPeerUserId() {
        if(TextUtils.isEmpty(peerUserId)) {
            peerUserId = callLog.getPeerUserId();
        }
        return peerUserId;
    }

    public long getStartTime() {
        if(startTime == 0) {
            startTime = callLog.getCallStartTime();
        }
        return startTime;
    }

    public CallState getState() {
        return CallState.valueOf(callLog.getCallStatus());
    }

    @Override
    public int hashCode() {
        return callLog.hashCode();
    }

    public boolean isIncoming() {
        return callLog.getCallType() == 20;
    }

    /**
     * Only NO_ANSWER, CANCELED and DECLINED count; an incoming call that ended or failed is not
     * reported as missed.
     */
    public boolean isMissedIncomingCall() {
        return isIncoming() && (getState() == CallState.NO_ANSWER || getState() == CallState.CANCELED ||
                getState() == CallState.DECLINED);
    }

    public boolean isOutgoing() {
        return callLog.getCallType() == 10;
    }

    /**
     * Tells whether two calls have the same peer. User ids are compared directly; when only one
     * side has an id, the other side's phone number is resolved to a contact and that contact's id
     * is compared. If no match is found this way, it falls through to comparing contact addresses
     * instead of returning false.
     */
    public boolean isSame(Call call) {
        if(this == call) {
            return true;
        }

        if (call == null || getClass() != call.getClass()) {
            return false;
        }

        //user id 相等
        String peerUserId1 = getPeerUserId();
        String peerUserId2 = call.getPeerUserId();
        // Example: this call has id "u1" and the other has no id but a phone-number SIP user whose
        // contact has id "u1"; the else-if branch returns true.
        if(!TextUtils.isEmpty(peerUserId1)) {
            if(!TextUtils.isEmpty(peerUserId2)) {
                if (Objects.equals(peerUserId1, peerUserId2)) {
                    return true;
                }
            } else if(SipUri.isPhoneNumber(call.getPeerSipNumber())) {
                UserObject peer = call.getPeerUserObject();
                if (peer != null && Objects.equals(peerUserId1, peer.getUserId())) {
                    return true;
                }
            }
        }else if(!TextUtils.isEmpty(peerUserId2)){
            if(SipUri.isPhoneNumber(getPeerSipNumber())) {
                UserObject peer = getPeerUserObject();
                if (peer != null && Objects.equals(peer.getUserId(), peerUserId2)) {
                    return true;
                }
            }
        } else {
            // With no ids on either side, both numbers must be phone numbers and both must resolve
            // to contacts with the same user id.
            String peerSipNumber1 = this.getPeerSipNumber();
            String peerSipNumber2 = call.getPeerSipNumber();
            if(SipUri.isPhoneNumber(peerSipNumber1) && SipUri.isPhoneNumber(peerSipNumber2)) {
                UserObject peer1 = this.getPeerUserObject();
                UserObject peer2 = call.getPeerUserObject();
                if (peer1 != null && peer2 != null && Objects.equals(peer1.getUserId(), peer2.getUserId())) {
                    return true;
                }
            }
        }

        // contact address相等
        String contactAddress1 = getPeerContactAddress();
        String contactAddress2 = call.getPeerContactAddress();
        // The emptiness check keeps two calls that both lack an address from matching on that
        // alone.
        if (!TextUtils.isEmpty(contactAddress1) && Objects.equals(contactAddress1, contactAddress2)) {
            return true;
        }

        return false;
    }

    public void setEventListener(EventListener2 eventListener) {
        Log.i(TAG, "setEventListener() called with EventListener = {}", eventListener);
    }

    @Override
    public String toString() {
        // Builds the string through getPeerContactAddress, so printing a call also parses and
        // caches its SIP contact.
        return "Call{" +
                "mCallLog=" + callLog +
                ", contactAddress=" + getPeerContactAddress() +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the log's id and objectId are written, in the order CREATOR reads them; cached
        // times, peer and SIP data are not carried over.
        if(callLog != null) {
            dest.writeString(callLog.getId());
            dest.writeString(callLog.getObjectId());
        }
    }

    public static final Creator<Call> CREATOR = new Creator<Call>() {
        @Override
        public Call createFromParcel(Parcel source) {
            UserCallLog callLog = new UserCallLog();
            String id = source.readString();
            String objectId = source.readString();
            // Both values must be non-empty to be copied; otherwise the new Call wraps a blank
            // UserCallLog.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(objectId)) {
                callLog.setId(id);
                callLog.setObjectId(objectId);
            }
            return new Call(callLog);
        }

        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };

    /**
     * Package-private; code outside this package reaches it through CallModelHelper.
     */
    UserCallLog getCallLog() {
        return callLog;
    }
}
