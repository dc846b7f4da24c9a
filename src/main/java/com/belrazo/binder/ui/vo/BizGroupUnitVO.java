/*
 * Stores a BizGroupUnit's object id and item id for screens. Each id is copied from an entity and
 * back into a new BizGroupUnit, where itemId becomes the entity's id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupUnit;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BizGroupUnitVO extends com.belrazo.binder.ui.vo.EntityVO {
    public final static String NAME = "BizGroupUnitVO";

    public BizGroupUnitVO() {

    }

    public void copyFrom(BizGroupUnit unit) {
        setObjectId(unit.getObjectId());
        setItemId(unit.getId());
    }

    public BizGroupUnit toBizGroupUnit() {
        BizGroupUnit groupUnit = new BizGroupUnit();
        groupUnit.setObjectId(getObjectId());
        groupUnit.setId(getItemId());
        return groupUnit;
    }
}
