/*
 * Carries a binder flow's item id and object id for the UI. copyFrom takes them from a BinderFlow
 * entity, with its id as the item id, and toBinderFlow rebuilds the entity from them.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFlow;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BinderFlowVO extends EntityVO {
    public final static String NAME = "BinderFlowVO";

    public void copyFrom(BinderFlow main) {
        setObjectId(main.getObjectId());
        setItemId(main.getId());
    }

    public BinderFlow toBinderFlow() {
        BinderFlow pk = new BinderFlow();
        pk.setObjectId(getObjectId());
        pk.setId(getItemId());
        return pk;
    }
}
