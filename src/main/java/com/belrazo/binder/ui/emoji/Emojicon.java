/*
 * Wraps one emoji string and makes it parcelable and comparable by that string. getEmojicons maps
 * a tab type to its emoji set. Every tab but the people tab is built on each call from a run of
 * code points by range, while the people tab returns the one array held by People.
 */
package com.belrazo.binder.ui.emoji;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One emoji of the picker, by its text. The sets of the picker's tabs come from getEmojicons.
 */
public class Emojicon implements Parcelable {

    public static final int TYPE_PEOPLE = 1;
    public static final int TYPE_OBJECTS = 2;
    public static final int TYPE_NATURE = 3;
    public static final int TYPE_PLACES = 4;
    public static final int TYPE_SYMBOLS = 5;

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    protected Emojicon(Parcel in) {
        emoji = in.readString();
    }

    public String getEmoji() {
        return emoji;
    }

    /**
     * The emojis of a tab (TYPE_PEOPLE ... TYPE_SYMBOLS); empty for any other type.
     */
    public static Emojicon[] getEmojicons(int type) {
        switch (type) {
            case TYPE_PEOPLE:
                return People.DATA;
            case TYPE_OBJECTS:
                return range(0x1F380, 0x1F3A0);
            case TYPE_NATURE:
                return range(0x1F400, 0x1F43F);
            case TYPE_PLACES:
                return range(0x1F680, 0x1F6C5);
            case TYPE_SYMBOLS:
                return range(0x1F300, 0x1F320);
            default:
                return new Emojicon[0];
        }
    }

    /**
     * The emojis of the code points first..last.
     */
    static Emojicon[] range(int first, int last) {
        // Both ends count: range(0x1F380, 0x1F3A0) holds 0x21, that is 33, entries. A last below
        // first gives a negative array size and throws.
        Emojicon[] data = new Emojicon[last - first + 1];
        for (int cp = first; cp <= last; cp++) {
            // These code points lie above the 16-bit range, so toChars returns a surrogate pair
            // and each string is two chars long.
            data[cp - first] = new Emojicon(new String(Character.toChars(cp)));
        }
        return data;
    }

    @Override
    public boolean equals(Object o) {
        // Equal strings make equal emojicons, two null strings included; hashCode follows the same
        // rule, so the two agree.
        return o instanceof Emojicon && (emoji == null ? ((Emojicon) o).emoji == null : emoji.equals(((Emojicon) o).emoji));
    }

    @Override
    public int hashCode() {
        return emoji == null ? 0 : emoji.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(emoji);
    }

    public static final Creator<Emojicon> CREATOR = new Creator<Emojicon>() {
        @Override
        public Emojicon createFromParcel(Parcel in) {
            return new Emojicon(in);
        }

        @Override
        public Emojicon[] newArray(int size) {
            return new Emojicon[size];
        }
    };
}
