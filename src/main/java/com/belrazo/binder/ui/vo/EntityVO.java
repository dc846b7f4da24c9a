/*
 * Bean holding an object id and an item id, marked for Parceler bean serialization so its getters
 * and setters drive parceling. Equality and hashing cover both ids and treat two null ids as equal
 * values.
 */
package com.belrazo.binder.ui.vo;

import ext.org.apache.commons.lang3.builder.EqualsBuilder;
import ext.org.apache.commons.lang3.builder.HashCodeBuilder;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class EntityVO {
    /**
     * <p>The entity's object-id.</p>
     */
    private String mObjectId;
    /**
     * <p>The entity's item-id.</p>
     */
    private String mItemId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EntityVO entityVO = (EntityVO) o;

        // Both ids must match; EqualsBuilder counts two nulls as equal, so two fresh instances are
        // equal.
        return new EqualsBuilder().append(mObjectId, entityVO.mObjectId).append(mItemId, entityVO.mItemId).isEquals();
    }

    public String getItemId() {
        return mItemId;
    }

    public String getObjectId() {
        return mObjectId;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal objects hash alike; 17 and 37 are
        // HashCodeBuilder's seed and multiplier, which must be odd.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 37);

        hashCodeBuilder.append(mObjectId);
        hashCodeBuilder.append(mItemId);

        return hashCodeBuilder.toHashCode();
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }
}
