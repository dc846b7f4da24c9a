/*
 * Holds a BinderPage's object id and item id for the UI layer. copyFrom takes both from an entity,
 * and toBinderPage builds a new entity that puts itemId back into the entity's id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderPage;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BinderPageVO extends com.belrazo.binder.ui.vo.EntityVO {
    public final static String NAME = "BinderPageVO";

    public BinderPageVO() {}

    public void copyFrom(BinderPage page) {
        setObjectId(page.getObjectId());
        setItemId(page.getId());
    }

    public BinderPage toBinderPage() {
        BinderPage page = new BinderPage();
        page.setObjectId(getObjectId());
        page.setId(getItemId());
        return page;
    }
}
