/*
 * Wraps a binder transaction together with the UserBinder that owns it. The binder id, the unread
 * count and read marking all come from that owning binder. getSearchMetadata lazily turns the card
 * list view JSON into a cached array of searchable strings. submitStep sends one SDK request for
 * the step's primary button and reports the server's answer through the callback. Equality and
 * hashing both combine the superclass state with the owning binder's id.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserBinderTransaction extends BinderTransaction {

    private final String tag = "UserBinderTransaction";
    private final UserBinder binder;

    /**
     * Keys are compared case-insensitively in getSearchMetadata, and their values are left out of
     * the search text.
     */
    private static final String[] searchExcludedKeys = new String[]{"id", "amount_color"};
    /**
     * Cache for getSearchMetadata; it stays null until a parse of the card list view succeeds.
     */
    private String[] searchMetadata;

    private UserBinderTransaction(String tid, String type, UserBinder binder) {
        super(tid, type);
        this.binder = binder;
    }

    /**
     * Two transactions are equal only when superclass equality holds and their binders share an
     * id, which matches the fields hashCode hashes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UserBinderTransaction that = (UserBinderTransaction) o;
        return binder.getBinderId().equals(that.binder.getBinderId());
    }

    @Override
    public int getVersion() {
        return 300;
    }

    @Override
    public final String getBinderId() {
        return binder.getBinderId();
    }

    /**
     * Parses getCardListView() as a JSON array of objects and collects the stringified value of
     * every key not in searchExcludedKeys, so [{"id":"7","title":"Pay","amount":12}] yields "Pay"
     * and "12" in key iteration order. The result is cached. If parsing throws, a warning is
     * logged, the field stays null, null is returned, and the next call parses again.
     */
    public String[] getSearchMetadata() {
        if (searchMetadata == null) {
            try {
                List<String> metadataList = new LinkedList<>();
                JSONArray array = new JSONArray(getCardListView());
                for (int i = 0, size = array.length(); i < size; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Iterator<String> iter = obj.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        boolean exclude = false;
                        for (String k : searchExcludedKeys) {
                            if (k.equalsIgnoreCase(key)) {
                                exclude = true;
                                break;
                            }
                        }
                        if (!exclude) {
                            metadataList.add(obj.get(key).toString());
                        }
                    }
                }
                searchMetadata = metadataList.toArray(new String[0]);
            } catch (Exception e) {
                Log.w(tag, "Malformed listview, {}", getCardListView());
            }
        }
        return searchMetadata;
    }

    public int getUnreadCount() {
        return binder.getUnreadFeedCount();
    }

    public UserBinder getUserBinder() {
        return binder;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), binder.getBinderId());
    }

    /**
     * Compares the binder's last access time with this transaction's creation time; equal
     * timestamps count as new.
     */
    public boolean isNew() {
        return binder.getLastAccessedTime() <= this.getCreatedTime();
    }

    /**
     * Marks the whole owning binder as read, passing null where a callback would go.
     */
    public void setRead() {
        binder.markAsRead(null);
    }

    /**
     * The button is the first action flagged primary. With no primary action or an empty id, it
     * reports error -1 and sends nothing. Otherwise it sends one request under a fresh random
     * request id, carrying this transaction's object and item ids plus the step and button ids. A
     * SUCCESS response maps to onCompleted(null), and any other to onError with the server's code
     * and description; the callback may be null.
     */
    public void submitStep(BinderTransaction.Step step, final Interactor.Callback<Void> callback) {
        String buttonId = null;
        for (BinderTransaction.StepAction action : step.getActions()) {
            if (action.mIsPrimary) {
                buttonId = action.mId;
                break;
            }
        }

        if (TextUtils.isEmpty(buttonId)) {
            Log.w(tag, "Malformed step, {}" + step);
            if (callback != null) {
                callback.onError(-1, "Empty button ID");
            }
            return;
        }

        String reqId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("SUBMIT_TRANSCATION_STEP");
        req.setRequestId(reqId);
        req.setObjectId(mObjectId);
        req.setItemId(mId);
        req.addDataItem("step_id", step.getId());
        req.addDataItem("btn_id", buttonId);
        Log.d(tag, "submit step, req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(tag, "submit step, resp={}", resp);
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Package-private factory; the binder's inner id and tid are passed as the two superclass
     * constructor arguments, in that order, and the binder becomes the owner.
     */
    static UserBinderTransaction create(UserBinder innerBinder, String tid) {
        return new UserBinderTransaction(innerBinder.getInnerBinderId(), tid, innerBinder);
    }
}
