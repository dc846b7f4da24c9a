/*
 * Keeps the inherited collection of UserBinder entries under the "action_items" key. Retrieve
 * responses are turned into new UserBinder lists, and subscribe notices are merged into mObjects
 * and split into added, updated and removed.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ActionItemManager extends BaseObjectsManager<UserBinder> {

    ActionItemManager(MxBinderSdk sdk) {
        super(sdk, sdk.getUserId(), "action_items");
    }

    @Override
    protected Collection<UserBinder> parseRetrieveResponse(Collection<JsonResponseData> rspDataList) {
        Collection<UserBinder> objectList = new ArrayList<>();
        // One UserBinder per entry's "id", with duplicates kept.
        for (JsonResponseData rspData : rspDataList){
            String objectId = rspData.stringValueWithKey("id");
            UserBinder object = new UserBinder(mObjectId, objectId);
            objectList.add(object);
        }

        return objectList;
    }

    @Override
    protected void parseSubscribeResponse(Collection<JsonResponseData> noticeDataList, Collection<UserBinder> added, Collection<UserBinder> updated, Collection<UserBinder> removed) {
        for (JsonResponseData noticeData : noticeDataList) {
            String objectId = noticeData.stringValueWithKey("id");
            UserBinder objectLite = new UserBinder(mObjectId, objectId);
            String operation = noticeData.stringValueWithKey("operation");
            // Membership in mObjects picks the bucket: an UPDATE for an id not yet held counts as
            // added, and an ADD for a held id counts as updated.
            if ("ADD".equals(operation) || "UPDATE".equals(operation)) {
                if (mObjects.contains(objectLite)) {
                    updated.add(objectLite);
                } else {
                    mObjects.add(objectLite);
                    added.add(objectLite);
                }
            } else if ("DELETE".equals(operation)) {
                // Removes every held entry equal to the notice and reports the held instance;
                // other operation values are skipped.
                Iterator<UserBinder> it = mObjects.iterator();
                while (it.hasNext()) {
                    UserBinder lite = it.next();
                    if (objectLite.equals(lite)) {
                        it.remove();

                        removed.add(lite);
                    }
                }
            }
        }
    }
}
