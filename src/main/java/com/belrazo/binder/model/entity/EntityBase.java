/*
 * Base for entities that live in the binder SDK as an item (mId) inside an object (mObjectId),
 * reading their properties through mBinderSdk by object id, item id and property name. The typed
 * getters either query the SDK on every call or, while caching is on, keep the first answer per
 * property name in one shared map until caching is toggled again. Equality and hashing depend only
 * on the two ids, and getPropertyValueAsync sends a property request whose answers reach the
 * caller's listener.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;

import ext.org.apache.commons.lang3.StringUtils;
import ext.org.apache.commons.lang3.builder.EqualsBuilder;
import ext.org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class EntityBase {

    private boolean cacheEnabled = false;

    /**
     * Maps a property name to the first value read for it; one map serves every typed getter, so
     * while caching is on a name must always be read through the same getter or the cast on a hit
     * fails.
     */
    private Map<String, Object> cache = new HashMap<>();

    protected String mId;

    protected String mObjectId;

    protected MxBinderSdk mBinderSdk;

    /**
     * Uses the SDK from SdkFactory and empty ids; Entry, FlowReference and ChecklistTemplate
     * create entities this way and then call setId and setObjectId.
     */
    public EntityBase() {
        this("", "");
    }

    public EntityBase(String objectId) {
        this(objectId, "");
    }

    public EntityBase(String objectId, String id) {
        this(SdkFactory.getBinderSdk(), objectId, id);
    }

    public EntityBase(MxBinderSdk binderSdk, String objectId, String id) {
        mBinderSdk = binderSdk;
        mObjectId = objectId;
        mId = id;
    }

    /**
     * Two entities are equal when they have the same concrete class and equal mId and mObjectId;
     * the SDK reference and the cache are ignored, matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EntityBase that = (EntityBase) o;
        return new EqualsBuilder().append(mId, that.mId)
                .append(mObjectId, that.mObjectId).isEquals();
    }

    public String getId() {
        return mId;
    }

    public String getObjectId() {
        return mObjectId;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(mId).append(mObjectId).toHashCode();
    }

    protected boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Clearing on every toggle drops values cached before, so turning caching off and on again
     * forces fresh reads.
     */
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        cache.clear();
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public void setObjectId(String mObjectId) {
        this.mObjectId = mObjectId;
    }

    @Override
    public String toString() {
        return new StringBuffer("EntityBase{").append("mId='").append(mId).append('\'')
                .append(", mObjectId='").append(mObjectId).append('\'').append('}').toString();
    }

    /**
     * With no SDK returns null. With caching on, a null answer is cached too, since containsKey
     * then holds, so it is not asked for again until setCacheEnabled is called.
     */
    protected String getProperty(String propertyName) {
        if (mBinderSdk == null) return null;
        if (cacheEnabled) {
            if (cache.containsKey(propertyName)) {
                return (String) cache.get(propertyName);
            } else {
                String value = mBinderSdk.getPropertyStringValue(mObjectId, mId, propertyName);
                cache.put(propertyName, value);
                return value;
            }
        } else {
            return mBinderSdk.getPropertyStringValue(mObjectId, mId, propertyName);
        }
    }

    protected boolean getPropertyBoolValue(String propertyName) {
        if (mBinderSdk == null) return false;
        if (cacheEnabled) {
            if (cache.containsKey(propertyName)) {
                return (Boolean) cache.get(propertyName);
            } else {
                boolean value = mBinderSdk.getPropertyBoolValue(mObjectId, mId, propertyName);
                cache.put(propertyName, value);
                return value;
            }
        } else {
            return mBinderSdk.getPropertyBoolValue(mObjectId, mId, propertyName);
        }
    }

    /**
     * Empty or null text gives defValue and is not cached, so a later call asks the SDK again;
     * text such as "2.5" gives 2.5f and, with caching on, is stored. Non-numeric text makes
     * Float.valueOf throw NumberFormatException.
     */
    protected float getPropertyFloatValue(String propertyName, float defValue) {
        if (mBinderSdk == null) return defValue;
        if (cacheEnabled) {
            if (cache.containsKey(propertyName)) {
                return (Float) cache.get(propertyName);
            } else {
                String value = mBinderSdk.getPropertyStringValue(mObjectId, mId, propertyName);
                if (StringUtils.isEmpty(value)) {
                    return defValue;
                }
                float fValue = Float.valueOf(value);
                cache.put(propertyName, fValue);
                return fValue;
            }
        } else {
            String value = mBinderSdk.getPropertyStringValue(mObjectId, mId, propertyName);
            if (StringUtils.isEmpty(value)) {
                return defValue;
            }
            return Float.valueOf(value);
        }
    }

    protected int getPropertyIntValue(String propertyName) {
        if (mBinderSdk == null) return 0;
        if (cacheEnabled) {
            if (cache.containsKey(propertyName)) {
                return (Integer) cache.get(propertyName);
            } else {
                int value = mBinderSdk.getPropertyIntValue(mObjectId, mId, propertyName);
                cache.put(propertyName, value);
                return value;
            }
        } else {
            return mBinderSdk.getPropertyIntValue(mObjectId, mId, propertyName);
        }
    }

    protected long getPropertyLongValue(String propertyName) {
        if (mBinderSdk == null) return 0;
        if (cacheEnabled) {
            if (cache.containsKey(propertyName)) {
                return (Long) cache.get(propertyName);
            } else {
                long value = mBinderSdk.getPropertyLongValue(mObjectId, mId, propertyName);
                cache.put(propertyName, value);
                return value;
            }
        } else {
            return mBinderSdk.getPropertyLongValue(mObjectId, mId, propertyName);
        }
    }

    /**
     * With caching on, a hit returns the same list instance the SDK returned, so changes a caller
     * makes to it show up on later hits.
     */
    protected ArrayList<String> getPropertyStringArrayValue(String propertyName) {
        if (mBinderSdk == null) return null;
        if (cacheEnabled) {
            if (cache.containsKey(propertyName)) {
                return (ArrayList<String>) cache.get(propertyName);
            } else {
                ArrayList<String> values = mBinderSdk.getPropertyStringArrayValue(mObjectId,
                        mId, propertyName);
                cache.put(propertyName, values);
                return values;
            }
        } else {
            return mBinderSdk.getPropertyStringArrayValue(mObjectId, mId, propertyName);
        }
    }

    /**
     * Builds a RETRIEVE_PROPERTY request naming this item and the one property, under the caller's
     * request id so responses can be matched; progress reporting is asked for only when a listener
     * is given. Nothing is sent without an SDK, and the cache is neither read nor filled.
     */
    protected void getPropertyValueAsync(String propertyName, String requestId, MxBinderSdk.OnResponseListener listener) {
        if (mBinderSdk == null) return;
        JsonRequest request = new JsonRequest("RETRIEVE_PROPERTY");
        request.setRequestId(requestId);
        request.setObjectId(mObjectId);
        request.setItemId(mId);
        request.addDataItem("properties", Arrays.asList(propertyName));
        if (listener != null) request.setReportProgress(true);
        mBinderSdk.sendRequest(request, listener);
    }

    /**
     * Callback for downloads started through getPropertyValueAsync via DownloadAdapter; every
     * method receives the request id so callers can tell concurrent downloads apart.
     */
    public interface OnDownloadListener {
        void onError(String requestId, int errorCode, String errorMsg);

        void onComplete(String requestId, String path);

        void onProgressUpdate(String requestId, long total, long progress);
    }

}
