/*
 * Carries a binder feed's item id and object id for the UI. copyFrom fills them from a BinderFeed
 * entity, mapping its id to the item id, and toBinderFeed turns them back into an entity.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFeed;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BinderFeedVO extends EntityVO {

    public final static String NAME = "BinderFeedVO";

    public void copyFrom(BinderFeed main) {
        setObjectId(main.getObjectId());
        setItemId(main.getId());
    }

    public BinderFeed toBinderFeed() {
        BinderFeed pk = new BinderFeed();
        pk.setObjectId(getObjectId());
        pk.setId(getItemId());
        return pk;
    }
}
