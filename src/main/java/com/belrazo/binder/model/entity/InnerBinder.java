/*
 * Extends the binder entity with readers for a thumbnail sequence number, an auto-recording flag,
 * and the binder's meeting recording resources, all taken from its property values.
 */
package com.belrazo.binder.model.entity;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class InnerBinder extends BinderObject {
    private AtomicReference<String> pendingValue = new AtomicReference<>();

    public long getThumbnailSequence() {
        return super.getPropertyLongValue("thumbnail");
    }

    public boolean isMeetAutoRecordingEnabled() {
        return getPropertyBoolValue("auto_recording");
    }

    /**
     * Builds a lightweight BinderResource for each non-empty id in meet_record_all_resources and
     * tags it with this binder's object id. It returns an empty list when the property is absent.
     */
    public List<BinderResource> getAllMeetRecordResources() {
        List<BinderResource> result = new ArrayList<>();
        List<String> resourceIds =
                getPropertyStringArrayValue("meet_record_all_resources");
        if (resourceIds != null) {
            for (String id : resourceIds) {
                if (StringUtils.isEmpty(id)) {
                    continue;
                }
                BinderResource resource = new BinderResource();
                resource.setId(id);
                resource.setObjectId(getObjectId());
                result.add(resource);
            }
        }
        return result;
    }
}
