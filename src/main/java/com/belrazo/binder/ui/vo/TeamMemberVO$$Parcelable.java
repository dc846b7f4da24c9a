/*
 * Lets a TeamMemberVO travel in an Android Parcel, carrying only its item id and object id. write
 * and read share one format: an int handle first, then the two strings, but the strings are
 * written only the first time an instance is seen in the IdentityCollection. A repeated instance
 * is written as its handle alone, and read then returns the instance already registered under that
 * handle. writeToParcel and CREATOR each start with a fresh IdentityCollection, so this sharing
 * spans only one write or read call tree.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TeamMemberVO$$Parcelable implements Parcelable, ParcelWrapper<TeamMemberVO> {
    public static final Parcelable.Creator<TeamMemberVO$$Parcelable> CREATOR = new Parcelable.Creator<TeamMemberVO$$Parcelable>() {
        @Override
        public TeamMemberVO$$Parcelable createFromParcel(Parcel parcel) {
            return new TeamMemberVO$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public TeamMemberVO$$Parcelable[] newArray(int size) {
            return new TeamMemberVO$$Parcelable[size];
        }
    };

    private TeamMemberVO teamMemberVO;

    public TeamMemberVO$$Parcelable(TeamMemberVO teamMemberVO) {
        this.teamMemberVO = teamMemberVO;
    }

    /**
     * If the handle is known but only reserved, the object is still being built and would be
     * returned half-made, so this throws. Otherwise it returns the stored instance.
     */
    public static TeamMemberVO read(Parcel parcel, IdentityCollection identityMap) {
        int _handle = parcel.readInt();
        if (identityMap.containsKey(_handle)) {
            if (identityMap.isReserved(_handle)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (TeamMemberVO) identityMap.get(_handle);
        }

        TeamMemberVO teamMemberVO;

        // Reserves a slot before reading fields so that a nested read reaching this object again
        // sees it as reserved. Registration under the real handle happens only after both fields
        // are set.
        int _reservation = identityMap.reserve();
        teamMemberVO = new TeamMemberVO();
        identityMap.put(_reservation, teamMemberVO);
        // Reads item id, then object id, matching the order write emits them; changing one side
        // alone would swap the two values.
        teamMemberVO.setItemId(parcel.readString());
        teamMemberVO.setObjectId(parcel.readString());
        identityMap.put(_handle, teamMemberVO);
        return teamMemberVO;
    }

    public static void write(TeamMemberVO teamMemberVO, Parcel parcel, int _flags, IdentityCollection identityMap) {
        // getKey gives -1 for an instance not yet written in this collection.
        int _handle = identityMap.getKey(teamMemberVO);
        if (_handle != -1) {
            parcel.writeInt(_handle);
            return;
        }

        // put registers the instance and returns its new handle, which is written before the
        // fields so read can register the object under it.
        parcel.writeInt(identityMap.put(teamMemberVO));
        parcel.writeString(teamMemberVO.getItemId());
        parcel.writeString(teamMemberVO.getObjectId());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(teamMemberVO, parcel, i, new IdentityCollection());
    }

    @Override
    public TeamMemberVO getParcel() {
        return teamMemberVO;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
