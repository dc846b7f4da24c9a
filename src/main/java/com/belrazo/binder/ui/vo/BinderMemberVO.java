/*
 * Carries a binder member's item id and object id for the UI. It converts to and from the
 * BinderMember entity, where the entity's id maps to the item id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderMember;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BinderMemberVO extends EntityVO {
    public static final String NAME = "BinderMemberVO";

    /**
     * Static form of copyFrom: it produces a new value object holding the member's object id and
     * id.
     */
    public static BinderMemberVO from(BinderMember member) {
        BinderMemberVO bmVo = new BinderMemberVO();
        bmVo.setObjectId(member.getObjectId());
        bmVo.setItemId(member.getId());
        return bmVo;
    }

    public void copyFrom(BinderMember member) {
        setObjectId(member.getObjectId());
        setItemId(member.getId());
    }

    /**
     * The entity's id is set before its object id; the two setters are independent of each other.
     */
    public BinderMember toBinderMember() {
        BinderMember bm = new BinderMember();
        bm.setId(getItemId());
        bm.setObjectId(getObjectId());
        return bm;
    }

}
