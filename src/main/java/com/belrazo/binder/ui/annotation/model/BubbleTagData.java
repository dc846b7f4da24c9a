/*
 * Holds one bubble or tag with what is needed to redraw it, and passes it between Android
 * components as a Parcelable. Kind, picture index and flip live both in fields and inside mId.
 * genNewID must run after those fields change, and parseID after an id arrives from elsewhere. The
 * inherited text style is parceled first, then the bubble's own fields.
 */
package com.belrazo.binder.ui.annotation.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.UUID;

/**
 * An audio bubble: a speech bubble, a voice tag or a text tag, with its text style, text, voice
 * recording and bubble picture. The kind, picture index and flip travel in the group's id
 * ("audioBubble_2_1_...", "audioTag_0_0_...", "textTag_0_0_..."): genNewID writes it and parseID
 * reads it back.
 */
public class BubbleTagData extends TextTagData implements Parcelable {
    private static final String ID_BUBBLE = "audioBubble";
    private static final String ID_VOICE = "audioTag";
    private static final String ID_TEXT = "textTag";

    /**
     * Form is prefix_index_flip_hex. The prefixes hold no underscore, so splitting on "_" puts the
     * index in part 1 and the flip in part 2.
     */
    public String mId;
    public String mTextString;
    public String mVoicePath;
    public boolean mIsBubble;
    public boolean mIsVoice;
    public int mResIndex;
    public boolean mIsFlip;
    /**
     * Drawable of the bubble picture, saved as the bubble's image when the bubble is stored.
     */
    public int mResId;

    public BubbleTagData(boolean isBubble) {
        mIsBubble = isBubble;
    }

    /**
     * A fresh id for the current kind, picture index and flip.
     */
    public void genNewID() {
        // mIsBubble wins over mIsVoice: a bubble with mIsVoice set still gets the bubble prefix.
        String prefix = mIsBubble ? ID_BUBBLE : (mIsVoice ? ID_VOICE : ID_TEXT);
        // Example: a flipped bubble with index 2 gives "audioBubble_2_1_" plus 32 hex digits.
        // Removing the dashes leaves no extra underscore in the tail.
        mId = prefix + "_" + mResIndex + "_" + (mIsFlip ? 1 : 0) + "_"
                + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Reads kind, picture index and flip from mId. An id of another form changes nothing.
     */
    public void parseID() {
        if (TextUtils.isEmpty(mId)) {
            return;
        }
        // Only the flags the prefix names are set; a bubble id leaves mIsVoice as it was.
        if (mId.startsWith(ID_BUBBLE)) {
            mIsBubble = true;
        } else if (mId.startsWith(ID_VOICE)) {
            mIsBubble = false;
            mIsVoice = true;
        } else if (mId.startsWith(ID_TEXT)) {
            mIsBubble = false;
            mIsVoice = false;
        } else {
            return;
        }
        String[] parts = mId.split("_");
        try {
            // For the example id the parts are the prefix, "2", "1" and the hex, so mResIndex
            // becomes 2 and mIsFlip true. Any flip part other than "1" means not flipped.
            if (parts.length > 2) {
                mResIndex = Integer.parseInt(parts[1]);
                mIsFlip = "1".equals(parts[2]);
            }
        } catch (NumberFormatException e) {
            // an id without index and flip keeps the defaults
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one side without the other shifts
     * every later value.
     */
    protected BubbleTagData(Parcel in) {
        mFontColor = (Integer) in.readValue(Integer.class.getClassLoader());
        mOutlineColor = (Integer) in.readValue(Integer.class.getClassLoader());
        mFontSize = in.readFloat();
        mFontName = in.readString();
        mIsFontBold = in.readInt() != 0;
        mIsFontItalic = in.readInt() != 0;
        mAlign = in.readString();
        mStrokeWidth = in.readFloat();
        mId = in.readString();
        mTextString = in.readString();
        mVoicePath = in.readString();
        mIsBubble = in.readInt() != 0;
        mIsVoice = in.readInt() != 0;
        mResIndex = in.readInt();
        mIsFlip = in.readInt() != 0;
        mResId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue carries a null color through as null, which writeInt could not.
        dest.writeValue(mFontColor);
        dest.writeValue(mOutlineColor);
        dest.writeFloat(mFontSize);
        dest.writeString(mFontName);
        dest.writeInt(mIsFontBold ? 1 : 0);
        dest.writeInt(mIsFontItalic ? 1 : 0);
        dest.writeString(mAlign);
        dest.writeFloat(mStrokeWidth);
        dest.writeString(mId);
        dest.writeString(mTextString);
        dest.writeString(mVoicePath);
        dest.writeInt(mIsBubble ? 1 : 0);
        dest.writeInt(mIsVoice ? 1 : 0);
        dest.writeInt(mResIndex);
        dest.writeInt(mIsFlip ? 1 : 0);
        dest.writeInt(mResId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BubbleTagData> CREATOR = new Creator<BubbleTagData>() {
        @Override
        public BubbleTagData createFromParcel(Parcel in) {
            return new BubbleTagData(in);
        }

        @Override
        public BubbleTagData[] newArray(int size) {
            return new BubbleTagData[size];
        }
    };
}
