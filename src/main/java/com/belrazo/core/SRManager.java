/*
 * Maintains the user's collection of UserBinder objects listed under the sr_boards key on top of
 * the shared BaseObjectsManager machinery. Each binder is built from a response's id and the
 * manager's object id.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class SRManager extends BaseObjectsManager<UserBinder> {

    public SRManager(MxBinderSdk sdk) {
        super(sdk,
                sdk.getUserId(),
                "sr_boards");
    }

    @Override
    protected Collection<UserBinder> parseRetrieveResponse(Collection<JsonResponseData> responses) {
        Collection<UserBinder> binders = new ArrayList<>();
        for (JsonResponseData responseData : responses) {
            String id = responseData.stringValueWithKey("id");
            UserBinder o = new UserBinder(mObjectId, id);
            binders.add(o);
        }
        return binders;
    }

    @Override
    protected void parseSubscribeResponse(Collection<JsonResponseData> responses, Collection<UserBinder> addedObjects, Collection<UserBinder> updatedObjects, Collection<UserBinder> deletedObjects) {
        for (JsonResponseData responseData : responses) {
            String id = responseData.stringValueWithKey("id");
            UserBinder o = new UserBinder(mObjectId, id);
            String operation = responseData.stringValueWithKey("operation");
            if ("ADD".equals(operation) || "UPDATE".equals(operation)) {
                if (mObjects.contains(o)) {
                    updatedObjects.add(o);
                } else {
                    mObjects.add(o);
                    addedObjects.add(o);
                }
            } else if ("DELETE".equals(operation)) {
                Iterator<UserBinder> it = mObjects.iterator();
                while (it.hasNext()) {
                    UserBinder object = it.next();
                    if (o.equals(object)) {
                        it.remove();
                        deletedObjects.add(object);
                    }
                }
            }
        }
    }
}
