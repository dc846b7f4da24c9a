/*
 * View object standing in for a MeetBinderObject that carries only its object id across. copyFrom
 * copies that id in, and toMeetBinderObject builds a fresh entity from it. An item id set on the
 * VO is not passed in either direction.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.MeetBinderObject;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class MeetBinderObjectVO extends EntityVO {

    public static final String KEY = "MeetBinderObjectVO";

    public static MeetBinderObjectVO copyFrom(MeetBinderObject meetBinderObject) {
        MeetBinderObjectVO vo = new MeetBinderObjectVO();
        vo.setObjectId(meetBinderObject.getObjectId());
        return vo;
    }

    public MeetBinderObject toMeetBinderObject() {
        MeetBinderObject meetBinderObject = new MeetBinderObject(getObjectId());
        return meetBinderObject;
    }

}
