/*
 * Wraps a BinderTransaction's object id and item id for the UI. copyFrom reads them from an
 * entity, and toBinderTransaction makes a new one through fromBinder.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTransaction;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BinderTransactionVO extends com.belrazo.binder.ui.vo.EntityVO {
    public final static String NAME = "BinderTransactionVO";

    public BinderTransactionVO() {

    }

    public void copyFrom(BinderTransaction binderTransaction) {
        setObjectId(binderTransaction.getObjectId());
        setItemId(binderTransaction.getId());
    }

    public BinderTransaction toBinderTransaction() {
        // fromBinder takes the object id first and the item id second, the reverse of how copyFrom
        // reads them.
        BinderTransaction binderTransaction = BinderTransaction.fromBinder(getObjectId(), getItemId());
        return binderTransaction;
    }
}
