/*
 * Carries a binder folder's item id and object id for the UI. copyFrom reads them from a
 * BinderFolder entity, taking its id as the item id, and toBinderFolder writes them into a new
 * entity.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFolder;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BinderFolderVO extends EntityVO {

    public final static String NAME = "BinderFolderVO";

    public void copyFrom(BinderFolder main) {
        setObjectId(main.getObjectId());
        setItemId(main.getId());
    }

    public BinderFolder toBinderFolder() {
        BinderFolder pk = new BinderFolder();
        pk.setObjectId(getObjectId());
        pk.setId(getItemId());
        return pk;
    }
}
