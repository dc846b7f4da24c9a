/*
 * Carries a BizGroupMember's object id and item id in the UI layer. copyFrom pulls them from an
 * entity, and toBizGroupMember creates a fresh member with the item id set as its id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupMember;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BizGroupMemberVO extends com.belrazo.binder.ui.vo.EntityVO {
    public final static String NAME = "BizGroupMemberVO";

    public BizGroupMemberVO() {

    }

    public void copyFrom(BizGroupMember member) {
        setObjectId(member.getObjectId());
        setItemId(member.getId());
    }

    public BizGroupMember toBizGroupMember() {
        BizGroupMember member = new BizGroupMember();
        member.setObjectId(getObjectId());
        member.setId(getItemId());
        return member;
    }
}
