/*
 * Carries a mandatory-read attachment's button label, disclaimer, binder reference id and
 * read-to-last-page rule between Android components as a Parcelable. copy fills it from a
 * transaction attachment, and the parcel write and the Parcel constructor use the same five-field
 * order, so a field added to one must be added to the other at the same position.
 */
package com.belrazo.binder.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderTransaction;

public class MandatoryReadAttachmentVO implements Parcelable {
    public static final String NAME = "MandatoryReadAttachmentVO.KEY";
    public String mReadButtonLabel;
    public String mReadDisclaimer;
    public String mBinderReferenceId;
    public boolean mReadUntilLastPage;
    // true upon creation of mandatory read attachment
    public boolean mShowInfo = true;

    public MandatoryReadAttachmentVO() {

    }

    /**
     * Keeps only the reference's id, so mBinderReference must be non-null; mShowInfo is left
     * unchanged.
     */
    public void copy(BinderTransaction.MandatoryReadAttachment attachment) {
        mReadButtonLabel = attachment.mReadButtonLabel;
        mReadDisclaimer = attachment.mReadDisclaimer;
        mReadUntilLastPage = attachment.mReadUntilLastPage;
        mBinderReferenceId = attachment.mBinderReference.getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mReadButtonLabel);
        dest.writeString(mReadDisclaimer);
        dest.writeString(mBinderReferenceId);
        // Booleans travel as single bytes, 1 for true and 0 for false; on reading, any nonzero
        // byte counts as true.
        dest.writeByte(mReadUntilLastPage ? (byte) 1 : (byte) 0);
        dest.writeByte(mShowInfo? (byte) 1: (byte) 0);
    }

    protected MandatoryReadAttachmentVO(Parcel in) {
        mReadButtonLabel = in.readString();
        mReadDisclaimer = in.readString();
        mBinderReferenceId = in.readString();
        mReadUntilLastPage = in.readByte() != 0;
        mShowInfo = in.readByte()!=0;
    }

    public static final Parcelable.Creator<MandatoryReadAttachmentVO> CREATOR = new Parcelable.Creator<MandatoryReadAttachmentVO>() {
        @Override
        public MandatoryReadAttachmentVO createFromParcel(Parcel source) {
            return new MandatoryReadAttachmentVO(source);
        }

        @Override
        public MandatoryReadAttachmentVO[] newArray(int size) {
            return new MandatoryReadAttachmentVO[size];
        }
    };
}
