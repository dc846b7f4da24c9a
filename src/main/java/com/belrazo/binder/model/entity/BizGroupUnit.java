/*
 * Represents an organization unit in a business group, with its name, order number and parent read
 * from properties. getSubUnits sends a RETRIEVE_LIST request for org_units and returns a list held
 * in a field, which the response listener extends with units whose id is not yet in it, using
 * findSubUnitById for that check.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BizGroupUnit extends EntityBase {

    private List<BizGroupUnit> subUnits;

    public String getName() {
        return super.getProperty("name");
    }

    /**
     * Units without order_number get Float.MAX_VALUE.
     */
    public float getOrderNumber() {
        return super.getPropertyFloatValue("order_number", Float.MAX_VALUE);
    }

    /**
     * Builds a new unit handle with this unit's object id and the parent property as its id.
     */
    public BizGroupUnit getParent() {
        String pid = super.getProperty("parent");
        BizGroupUnit punit = new BizGroupUnit();
        punit.setObjectId(getObjectId());
        punit.setId(pid);
        return punit;
    }

    /**
     * Sends a request on every call and returns the field list itself, not a copy; the listener
     * appends to that same list when the response is handled, so the caller's list can grow after
     * return. Units already present are kept and never removed, and an unsuccessful or data-less
     * response leaves the list unchanged.
     */
    public List<BizGroupUnit> getSubUnits() {
        if (subUnits == null) {
            subUnits = new ArrayList<>();
        }
        final JsonRequest jsonReq = new JsonRequest("RETRIEVE_LIST");
        final String requestId = UUID.randomUUID().toString();
        jsonReq.setRequestId(requestId);
        jsonReq.setObjectId(super.getObjectId());
        jsonReq.setItemId(super.getId());
        jsonReq.addDataItem("property", "org_units");
        mBinderSdk.sendRequest(jsonReq, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    return;
                }

                final JsonResponseData jsonRespData = response.getDatas();
                if (jsonRespData == null) {
                    return;
                }

                final List<JsonResponseData> units = jsonRespData.datasWithKey("org_units");
                for (JsonResponseData ud : units) {
                    String uid = ud.stringValueWithKey("id");
                    // Skips ids already in subUnits, so repeated calls do not add duplicates.
                    BizGroupUnit u = findSubUnitById(uid);

                    if (u == null) {
                        EntityBase unit = new BizGroupUnit();
                        unit.setObjectId(getObjectId());
                        unit.setId(uid);
                        subUnits.add((BizGroupUnit) unit);
                    }
                }
            }
        });
        return subUnits;
    }

    public String getUnitId() {
        return super.getProperty("id");
    }


    /**
     * Linear search by id using StringUtils.equals, which treats two nulls as equal; returns null
     * when the list is null, empty or has no match.
     */
    private BizGroupUnit findSubUnitById(String unitId) {
        if (subUnits != null && !subUnits.isEmpty()) {
            for (BizGroupUnit unit : subUnits) {
                if (StringUtils.equals(unit.getId(), unitId)) {
                    return unit;
                }
            }
        }
        return null;
    }
}
