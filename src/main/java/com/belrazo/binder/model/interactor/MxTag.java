/*
 * Reads a tag's key, value, sequence and update time from the entity's properties, caching the
 * sequence after its first non-zero read.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;

public class MxTag extends EntityBase {
    private long sequence = 0;

    public String getKey() {
        return getProperty("key");
    }

    public String getValue() {
        return getProperty("value");
    }

    public long getSequence() {
        // Zero counts as not yet loaded, so a stored sequence of 0 is read again on every call.
        if (sequence == 0) {
            sequence = getPropertyLongValue("sequence");
        }

        return sequence;
    }

    public long getUpdatedTime() {
        return getPropertyLongValue("updated_time");
    }
}
