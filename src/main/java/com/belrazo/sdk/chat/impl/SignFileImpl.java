/*
 * Wraps a SignatureFile as a SignFile. Owner, current signee, state, the full signee list and the
 * decline details are computed once in the constructor from the file's ordered signees, so later
 * changes to the SignatureFile do not show in those fields. The per-user lookups search the
 * ordered signees on every call and throw IllegalArgumentException when the user is not a signee.
 * Parcelling writes only the file id and object id, and reading rebuilds from a new SignatureFile
 * carrying just those two values.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SignFileImpl extends FileImpl implements SignFile {
    /**
     * Reads the id and then the object id, matching the write order in writeToParcel; changing
     * either order without the other swaps the two values.
     */
    public static final Parcelable.Creator<SignFileImpl> CREATOR = new Parcelable.Creator<SignFileImpl>() {
        @Override
        public SignFileImpl createFromParcel(Parcel source) {
            String binderFileId = source.readString();
            String binderFileObjectId = source.readString();
            SignatureFile binderFile = new SignatureFile();
            binderFile.setId(binderFileId);
            binderFile.setObjectId(binderFileObjectId);
            return new SignFileImpl(binderFile);
        }

        @Override
        public SignFileImpl[] newArray(int size) {
            return new SignFileImpl[size];
        }
    };
    private final SignatureFile signatureFile;
    private final User owner;
    private final User currentSignee;
    private final SignFileState state;
    private final String declineReason;
    private final long declineTime;
    private final List<User> allSignees;

    /**
     * signatureFile must be assigned before the helper calls below, because loadAllSignees and the
     * decline finders read that field.
     */
    public SignFileImpl(SignatureFile signatureFile) {
        super(signatureFile);
        this.signatureFile = signatureFile;
        allSignees = loadAllSignees();
        currentSignee = toUser(signatureFile.getCurrentSignee());
        owner = new UserImpl(signatureFile.getCreator());
        state = SignFileState.valueOf(signatureFile.getSignStatus());
        declineReason = findDeclineReason();
        declineTime = findDeclineTime();
    }

    private User toUser(BinderSignee binderSignee) {
        // Returns null when there is no signee, so getCurrentSignee can be null.
        return binderSignee == null ? null : new UserImpl(binderSignee.getActor());
    }

    /**
     * Returns an empty string, not null, when no signee has declined.
     */
    private String findDeclineReason() {
        BinderSignee signee = findDeclinedSignee();
        if (signee != null) {
            return signee.getDeclineReason();
        }
        return "";
    }

    /**
     * Returns the first declined signee in signing order, so if two declined, only the earlier one
     * supplies the reason and time.
     */
    private BinderSignee findDeclinedSignee() {
        for (BinderSignee binderSignee : signatureFile.getOrderedSignees()) {
            // status 3 marks a declined signee
            if (binderSignee.getStatus() == 3) {
                return binderSignee;
            }
        }
        return null;
    }

    /**
     * Returns -1 when no signee has declined, otherwise that signee's updated time.
     */
    private long findDeclineTime() {
        BinderSignee signee = findDeclinedSignee();
        if (signee != null) {
            return signee.getUpdatedTime();
        }
        return -1;
    }

    @Override
    public List<User> getAllSignees() {
        return allSignees;
    }

    @Override
    public User getCurrentSignee() {
        return currentSignee;
    }

    @Override
    public String getDeclineReason() {
        return declineReason;
    }

    @Override
    public long getDeclineTime() {
        return declineTime;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    public SignatureFile getSignatureFile() {
        return signatureFile;
    }

    @Override
    public SignFileState getState() {
        return state;
    }

    @Override
    public FileSigneeState getStateForSignee(User user) {
        BinderSignee binderSignee = findSigneeFor(user);
        if (binderSignee == null) {
            throw new IllegalArgumentException("User[UniqueId=" + user.getUniqueId() + ", OrgId=" + user.getOrgId() + "] is not signee!");
        }

        return FileSigneeState.valueOf(binderSignee.getStatus());
    }

    @Override
    public long getUpdatedTimeForSignee(User user) {
        BinderSignee binderSignee = findSigneeFor(user);
        if (binderSignee == null) {
            throw new IllegalArgumentException("User[UniqueId=" + user.getUniqueId() + ", OrgId=" + user.getOrgId() + "] is not signee!");
        }

        return binderSignee.getUpdatedTime();
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(signatureFile.getId());
        dest.writeString(signatureFile.getObjectId());
    }

    /**
     * Keeps signing order, with one User per signee, each built from that signee's actor.
     */
    private List<User> loadAllSignees() {
        List<User> users = new ArrayList<>();
        for (BinderSignee binderSignee : signatureFile.getOrderedSignees()) {
            users.add(toUser(binderSignee));
        }

        return users;
    }

    /**
     * A signee matches when its unique id equals the user's and either both org ids are empty
     * (null or "") or both are equal and non-empty. For example, user orgId "" with a signee orgId
     * null matches, while user orgId "A" with a signee orgId "B" does not. The first match in
     * signing order is returned, and null when none matches.
     */
    private BinderSignee findSigneeFor(User user) {
        List<BinderSignee> signees = signatureFile.getOrderedSignees();
        String orgId = user.getOrgId();

        for (BinderSignee binderSignee : signees) {
            UserObject userObject = binderSignee.getActor();
            String signeeOrgId = userObject.getOrgId();
            if (userObject.getUniqueId().equals(user.getUniqueId())) {
                if (StringUtils.isEmpty(orgId) && StringUtils.isEmpty(signeeOrgId)) {
                    return binderSignee;
                } else if (!StringUtils.isEmpty(orgId) && orgId.equals(signeeOrgId)) {
                    return binderSignee;
                }
            }
        }

        return null;
    }
}
