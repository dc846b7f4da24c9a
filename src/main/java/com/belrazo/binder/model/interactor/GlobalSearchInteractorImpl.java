/*
 * Runs searches by sending GLOBAL_SEARCH requests, and drops server-side result caches with
 * GLOBAL_SEARCH_CLEAR_CACHE, through the binder SDK fetched once in the constructor. Each request
 * gets a fresh random request id, and searches are addressed to the current user id. Both search
 * paths build the request differently but share handleSearchResponse, which turns the reply into a
 * Result of Items and reports it through the caller's Callback.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class GlobalSearchInteractorImpl implements GlobalSearchInteractor {
    private static final String logTag = "GlobalSearchInteractorImpl";

    private MxBinderSdk binderSdk;
    private Map<String, UserBinder> userBinders = new HashMap<>();

    public GlobalSearchInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void clearCache(String criteriaId) {
        Log.d(logTag, "clearCache: criteriaId={}", criteriaId);
        // The response listener is empty, so clearing gives the caller no success or error signal.
        String GLOBAL_SEARCH_CLEAR_CACHE = "GLOBAL_SEARCH_CLEAR_CACHE";
        JsonRequest req = new JsonRequest(GLOBAL_SEARCH_CLEAR_CACHE);
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        // Without a criteria id no sequence field is sent, and which cache gets cleared is left to
        // the server.
        if (!TextUtils.isEmpty(criteriaId)) {
            req.addDataItem("sequence", criteriaId);
        }
        Log.d(logTag, "clearCache: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {

            }
        });
    }

    @Override
    public void search(final Criteria criteria, final Callback<Result> callback) {
        Log.d(logTag, "search: criteria={}", criteria);
        String GLOBAL_SEARCH = "GLOBAL_SEARCH";
        JsonRequest req = new JsonRequest(GLOBAL_SEARCH);
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        String userId = binderSdk.getUserId();
        req.setObjectId(userId);
        // Keyword search hands the whole JSON body built by Criteria.toJson to the request as its
        // data.
        JSONObject data = criteria.toJson();
        req.setData(data);

        Log.d(logTag, "search: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleSearchResponse(response, callback);
            }
        });
    }

    @Override
    public void searchAggregated(AggregatedCriteria criteria, final Callback<Result> callback) {
        Log.d(logTag, "searchAggregated: criteria={}", criteria);
        String GLOBAL_SEARCH = "GLOBAL_SEARCH";
        JsonRequest req = new JsonRequest(GLOBAL_SEARCH);
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        String userId = binderSdk.getUserId();
        req.setObjectId(userId);
        // Aggregated search instead adds its fields to the request one by one through fillRequest.
        criteria.fillRequest(req);

        Log.d(logTag, "searchAggregated: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleSearchResponse(response, callback);
            }
        });
    }

    /**
     * A null response becomes onError(500, "search failed"); a non-success code passes the
     * server's error code and description through; a success produces a Result.
     */
    private void handleSearchResponse(JsonResponse response, Callback<Result> callback) {
        if (response == null) {
            Log.w(logTag, "handleSearchResults: invalid response!");
            if (callback != null) {
                callback.onError(500, "search failed");
            }
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            Result result = new Result();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                // The echoed sequence lets callers match a Result to the criteria that produced it
                // and pass it to clearCache.
                String criteriaId = data.stringValueWithKey("sequence");
                result.setCriteriaId(criteriaId);
                int count = data.intValueWithKey("count");
                result.setCount(count);
                List<JsonResponseData> items = data.datasWithKey("result");
                if (items != null) {
                    // Optional fields are copied only when present, so missing ones stay null or
                    // 0; item_type is always read, and an absent or unknown type makes
                    // Item.getEntity return null.
                    for (JsonResponseData dataItem : items) {
                        Item item = new Item();
                        if (dataItem.hasKey("board_id")) {
                            item.setBoardId(dataItem.stringValueWithKey("board_id"));
                        }
                        if (dataItem.hasKey("userboard_id")) {
                            item.setUserBoardId(dataItem.stringValueWithKey("userboard_id"));
                        }
                        if (dataItem.hasKey("item_object_id")) {
                            item.setObjId(dataItem.stringValueWithKey("item_object_id"));
                        }
                        if (dataItem.hasKey("item_id")) {
                            item.setItemId(dataItem.stringValueWithKey("item_id"));
                        }
                        if (dataItem.hasKey("feed_sequence")) {
                            item.setFeedSequence(dataItem.longValueWithKey("feed_sequence"));
                        }
                        item.setType(dataItem.stringValueWithKey("item_type"));
                        result.addItem(item);
                    }
                }
            }
            // A success without data still completes, with an empty Result whose count stays -1.
            if (callback != null) {
                callback.onCompleted(result);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }


    /**
     * Holds nothing that needs releasing.
     */
    @Override
    public void cleanup() {

    }
}
