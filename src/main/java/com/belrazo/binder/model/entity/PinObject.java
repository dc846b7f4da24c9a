/*
 * PinObject describes a pin. Creation time is read from its stored properties on every call.
 * Actor, feed, base object and base object type are each cached in a field after their first
 * non-empty read. A null or empty result is read again on the next call, and a cached value is
 * never refreshed afterwards.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

public class PinObject extends EntityBase {

	private String pinActor;
    private String pinFeed;
	private String pinBaseObject;
	private String pinBaseObjectType;
	
	public long getCreateTime() {
		return getPropertyLongValue("created_time");
	}
	
	public String getPinActor() {
		if (TextUtils.isEmpty(pinActor)) {
			pinActor = getProperty("actor");
		}
		return pinActor;
	}

    public String getPinFeed() {
        if (TextUtils.isEmpty(pinFeed)) {
            pinFeed = getProperty("feed");
        }
        return pinFeed;
    }

	public String getPinBaseObject() {
		if (TextUtils.isEmpty(pinBaseObject)) {
			pinBaseObject = getProperty("base_object");
		}
		return pinBaseObject;
	}

	public String getPinBaseObjectType() {
		if (TextUtils.isEmpty(pinBaseObjectType)) {
			pinBaseObjectType = getProperty("base_object_type");
		}
		return pinBaseObjectType;
	}

	public PinObject() {
	}

	public PinObject(String objectID, String ID) {
		super(objectID, ID);

	}

}
