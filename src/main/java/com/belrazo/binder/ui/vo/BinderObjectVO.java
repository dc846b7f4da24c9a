/*
 * Carries a binder object's item id and object id for the UI, plus a separate inner object id.
 * from and copyFrom fill all three from a BinderObject entity. toBinderObject turns the pair back
 * into an entity.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderObject;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BinderObjectVO extends EntityVO {

    public final static String NAME = "BinderObjectVO";

    /**
     * Set to the same object id by from and copyFrom. It can diverge only through setInnerObjectId
     * or a parcel read.
     */
    private String mInnerObjectId;

    /**
     * Same effect as calling copyFrom on a new instance: the entity's object id fills both
     * objectId and innerObjectId.
     */
    public static BinderObjectVO from(BinderObject binderObject) {
        BinderObjectVO boVO = new BinderObjectVO();
        boVO.setObjectId(binderObject.getObjectId());
        boVO.setItemId(binderObject.getId());
        boVO.setInnerObjectId(binderObject.getObjectId());
        return boVO;
    }

    public void copyFrom(BinderObject main) {
        setObjectId(main.getObjectId());
        setItemId(main.getId());
        setInnerObjectId(main.getObjectId());
    }

    public String getInnerObjectId() {
        return mInnerObjectId;
    }

    public void setInnerObjectId(String mInnerObjectId) {
        this.mInnerObjectId = mInnerObjectId;
    }

    /**
     * Copies only the object id and item id; the inner object id is not carried into the entity.
     */
    public BinderObject toBinderObject() {
        BinderObject pk = new BinderObject();
        pk.setObjectId(getObjectId());
        pk.setId(getItemId());
        return pk;
    }

}
