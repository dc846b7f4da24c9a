/*
 * Wraps a binder transaction entity, reading its values lazily from the inherited property store
 * and caching most non-empty results in fields. The custom_data property is parsed once, on the
 * first call to getCardListView, getFilter or getStepGroups, into the list view, the filter map
 * and the step groups, and the step groups are built from the step list. Steps are fetched with a
 * RETRIEVE_LIST request whose listener refills the shared sorted set, and getSteps returns a copy
 * of whatever the set holds at that moment. getVersion, isAssignedToMe and
 * getMandatoryReadAttachments combine these values. Nested classes model steps, their actions and
 * logs, display status styling, mandatory read attachments and step groups.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderTransaction extends EntityBase {

    /**
     * Version codes returned by getVersion; isAssignedToMe treats steps of a V1 transaction that
     * already have action logs as handled.
     */
    public static final int V1 = 100;
    public static final int V2 = 200;
    public static final int V3 = 300;

    private final static String TAG = "BinderTransaction";

    // start fields from JSON
    private ArrayMap<String, String> filter;
    /**
     * Filled by parseCustomData from custom_data's listview key, along with filter and stepGroups;
     * filter stays null when custom_data has no filter object.
     */
    private String cardListView;
    private ArrayList<StepGroup> stepGroups;
    // end

    private String binderId;
    private String callbackUrl;
    private BinderMember creator;
    private String card;
    private String content;
    private long createdTime = 0;
    private long expiryDate = 0;
    /**
     * Set at the start of parseCustomData, so custom_data is parsed at most once per instance,
     * even when it is empty or malformed.
     */
    private boolean parsed;
    private String subtitle;
    private long stepTimeout = 0;
    /**
     * Final and shared with the getSteps listener, which clears and refills it in place rather
     * than replacing it.
     */
    private final TreeSet<Step> steps; // Steps are sorted by order number, then by step ID
    private String title;
    private int status = 0;

    /**
     * Shared threshold for getStatus caching; isClosed applies the same cutoff of 30.
     */
    private static boolean isFinalStatus(int status) {
        return status >= 30;
    }

    public BinderTransaction() {
        stepGroups = new ArrayList<>();
        // stepComparator is an instance field initializer, so it is already assigned when the
        // constructor body builds the set.
        steps = new TreeSet<>(stepComparator);
    }

    public BinderTransaction(String binderId, String id) {
        super(binderId, id);
        stepGroups = new ArrayList<>();
        steps = new TreeSet<>(stepComparator);
    }

    public static BinderTransaction fromBinder(String binderId, String transactionId) {
        return new BinderTransaction(binderId, transactionId);
    }

    /**
     * Falls back to mObjectId when no binder id was set through setBinderId.
     */
    public String getBinderId() {
        if (TextUtils.isEmpty(binderId)) {
            return mObjectId;
        }
        return binderId;
    }

    /**
     * Empty results are not cached, so a missing callback_url is looked up again on every call;
     * getCard, getContent, getSubtitle and getTitle follow the same pattern.
     */
    public String getCallbackUrl() {
        if (TextUtils.isEmpty(callbackUrl)) {
            callbackUrl = getProperty("callback_url");
        }
        return callbackUrl;
    }

    public final String getCard() {
        if (TextUtils.isEmpty(card)) {
            card = getProperty("card");
        }
        return card;
    }

    /**
     * Triggers parseCustomData on first use; the result is an empty string when custom_data has no
     * listview key, and null when custom_data itself is empty.
     */
    public String getCardListView() {
        if (!parsed) {
            parseCustomData();
        }

        return cardListView;
    }

    public final String getContent() {
        if (TextUtils.isEmpty(content)) {
            content = getProperty("content");
        }
        return content;
    }

    /**
     * Zero doubles as the not-loaded marker, so a created_time of 0 is read again on each call.
     */
    public long getCreatedTime() {
        if (createdTime == 0) {
            createdTime = getPropertyLongValue("created_time");
        }
        return createdTime;
    }

    /**
     * The member is keyed by this transaction's object id and the creator property; while that
     * property is empty it stays null and is retried on the next call.
     */
    public final BinderMember getCreator() {
        if (creator == null) {
            final String creatorId = super.getProperty("creator");
            if (!TextUtils.isEmpty(creatorId)) {
                creator = new BinderMember(mObjectId, creatorId);
            }
        }
        return creator;
    }

    /**
     * Builds a new list on each call from deleted_transaction_references, sorted by ascending
     * reference sequence, and returns an empty list when the property is absent.
     */
    public final List<BinderReference> getDeletedReferences() {
        final List<BinderReference> references = new ArrayList<>();
        final ArrayList<String> refIds = super.getPropertyStringArrayValue(
                "deleted_transaction_references");
        if (refIds != null) {
            for (String refId : refIds) {
                references.add(new BinderReference(mObjectId, refId));
            }
        }
        Collections.sort(references, referenceComparator);
        return references;
    }

    /**
     * Parses display_status on every call; returns null when the property is empty or is not valid
     * JSON, logging only the latter case.
     */
    public final DisplayStatus getDisplayStatus() {
        final String displayStatus = super.getProperty("display_status");
        if (!TextUtils.isEmpty(displayStatus)) {
            try {
                return DisplayStatus.fromJson(new JSONObject(displayStatus));
            } catch (JSONException e) {
                Log.w(TAG, "Malformed display_status={}", displayStatus);
            }
        }
        return null;
    }

    public final long getExpiryDate() {
        return getPropertyLongValue("expiration_date");
    }

    @Nullable
    public Map<String, String> getFilter() {
        if (!parsed) {
            parseCustomData();
        }

        return filter;
    }

    /**
     * Returns the entries of custom_data's mandatory_read_attachments that apply to this step and
     * action: each entry's id must equal the sequence of a reference from getReferences, and its
     * steps list, when present, must contain the step's id.
     */
    public final List<MandatoryReadAttachment> getMandatoryReadAttachments(Step step,
                                                                           StepAction action) {
        // NOTE: the mandatory read attachments are taken from the mandatory_read_attachments part of the task custom_data.
        if (action.hasPrimary && !action.mIsPrimary) {
            return Collections.emptyList();
        }

        final List<BinderReference> references = getReferences();
        if (CollectionUtil.isEmpty(references)) {
            return Collections.emptyList();
        }

        final String customData = getProperty("custom_data");
        if (TextUtils.isEmpty(customData)) {
            return Collections.emptyList();
        }

        // If parsing throws midway, the catch returns whatever entries were added before the
        // failure.
        List<MandatoryReadAttachment> readAttachments = Collections.emptyList();
        try {
            final JSONArray jsonArray = new JSONObject(customData).optJSONArray(
                    "mandatory_read_attachments");
            if (jsonArray == null) {
                return Collections.emptyList();
            }

            final int len = jsonArray.length();
            readAttachments = new ArrayList<>(len);

            for (int i = 0; i < len; i++) {
                final JSONObject jsonObj = jsonArray.optJSONObject(i);
                if (jsonObj == null) {
                    continue;
                }

                // An entry without a numeric id yields 0 from optLong and is kept only if some
                // reference has sequence 0.
                final long refSeq = jsonObj.optLong("id");
                BinderReference ref = null;
                for (BinderReference reference : references) {
                    if (reference.getSequence() == refSeq) {
                        ref = reference;
                        break;
                    }
                }
                if (ref == null) {
                    continue;
                }

                final MandatoryReadAttachment readAttachment = MandatoryReadAttachment.fromJson(ref,
                        jsonObj);

                // lookup a cross reference step, then check with step ID.
                boolean belongTo = false;
                // A null stepIds matches every step; otherwise, for example, steps [5, 7] match a
                // step whose id is 7 but not one whose id is 6.
                if (readAttachment.stepIds != null) {
                    for (long stepIds : readAttachment.stepIds) {
                        if (stepIds == step.getStepId()) {
                            belongTo = true;
                            break;
                        }
                    }
                } else {
                    belongTo = true;
                }

                if (belongTo) {
                    readAttachments.add(readAttachment);
                }
            }

            return readAttachments;
        } catch (Exception e) {
            Log.w(TAG, "Unable to get mandatory read attachments: malformed custom_data={}",
                    customData);
        }
        return readAttachments;
    }

    public String getPinId() {
        return getProperty("pin");
    }

    /**
     * Rebuilds the list on each call from transaction_references and sorts it by ascending
     * sequence; a type 0 transaction drops references with no files or whose isOriginalFileDeleted
     * reports true, while any other type keeps all of them.
     */
    public final List<BinderReference> getReferences() {
        final List<BinderReference> references = new ArrayList<>();
        final ArrayList<String> refIds = super.getPropertyStringArrayValue(
                "transaction_references");
        if (refIds != null) {
            for (String refId : refIds) {
                BinderReference reference = new BinderReference(mObjectId, refId);
                int transType = getType();
                if (transType != 0) {
                    references.add(reference);
                    continue;
                }

                // For type 0, keep the reference only if its original file still exists.
                final List<EntityBase> refFiles = reference.getFiles();
                final boolean fileDeleted = reference.isOriginalFileDeleted();
                if (!fileDeleted && refFiles != null && !refFiles.isEmpty()) {
                    references.add(reference);
                }
            }
        }
        Collections.sort(references, referenceComparator);
        return references;
    }

    public final long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    /**
     * Re-reads the status property until it reaches 30 or more; after that the cached value is
     * returned without touching the property.
     */
    public int getStatus() {
        if (!isFinalStatus(status)) {
            status = getPropertyIntValue("status");
        }
        return status;
    }

    /**
     * Returns a copy, so callers cannot change the parsed groups; the list is empty when
     * custom_data is empty or has no steps_groups.
     */
    public List<StepGroup> getStepGroups() {
        if (!parsed) {
            parseCustomData();
        }

        return new ArrayList<>(stepGroups);
    }

    /**
     * The timeout for a step performer
     * (defaults to 30000, min is 10000, max is 180000)
     *
     * @return	step timeout in milliseconds
     */
    public long getStepTimeout() {
        // Zero means not yet read, so the clamped value is computed once; for example a
        // step_timeout of 5000 becomes 10000, 0 becomes 30000, 250000 becomes 180000 and 60000
        // stays as it is, and negative values also clamp to 10000.
        if (stepTimeout == 0) {
            stepTimeout = getPropertyIntValue("step_timeout");
            if (stepTimeout == 0) {
                // defaults to 30s
                stepTimeout = 30000;
            } else if (stepTimeout < 10000) {
                // min is 10s
                stepTimeout = 10000;
            } else if (stepTimeout > 180000) {
                // max is 180s
                stepTimeout = 180000;
            }
        }
        return stepTimeout;
    }

    /**
     * Sends a RETRIEVE_LIST request for the steps property only while the set is empty, keyed by
     * this transaction's item id and object id and a fresh random request id.
     */
    public final List<Step> getSteps() {
        if (CollectionUtil.isEmpty(steps)) {
            final String requestId = UUID.randomUUID().toString();
            final JsonRequest jsonReq = new JsonRequest("RETRIEVE_LIST");
            jsonReq.setRequestId(requestId);
            jsonReq.setItemId(mId);
            jsonReq.setObjectId(mObjectId);
            jsonReq.addDataItem("property", "steps");
            mBinderSdk.sendRequest(jsonReq,
                    new MxBinderSdk.OnResponseListener() {

                        @Override
                        public void onResponse(final JsonResponse response, final String requestId) {
                            // On failure, missing data or an empty step list the listener only
                            // logs, so the set keeps its prior contents and a later getSteps call
                            // asks again if it is still empty.
                            if (!response.isRequestSuccess()) {
                                Log.d(BinderTransaction.TAG,
                                        "retrieve steps failed, errorCode={}, errorMsg={}",
                                        response.getErrorCode(),
                                        response.getErrorDescription());
                                return;
                            }

                            final JsonResponseData jsonRespData = response.getDatas();
                            if (jsonRespData == null) {
                                Log.w(BinderTransaction.TAG,
                                        "retrieve steps, empty data, resp={}", response);
                                return;
                            }

                            final List<JsonResponseData> stepArray = jsonRespData.datasWithKey("steps");
                            if (CollectionUtil.isEmpty(stepArray)) {
                                Log.w(BinderTransaction.TAG,
                                        "retrieve steps, empty steps, resp={}", response);
                                return;
                            }

                            // Cleared just before refilling, so a successful response fully
                            // replaces any steps already held.
                            steps.clear();
                            for (JsonResponseData stepData : stepArray) {
                                // Each step is keyed by the transaction's object id and the
                                // returned id; its order number and sequence are read when the
                                // TreeSet compares it on insertion.
                                final String stepId = stepData.stringValueWithKey("id");
                                steps.add(new Step(mObjectId, stepId));
                            }
                        }
                    }
            );
        }
        // Returns a copy of the set as it stands when this method returns, ordered by order number
        // then step id; steps added later by the listener show up in later calls.
        return new ArrayList<>(steps);
    }

    public final String getSubtitle() {
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = getProperty("sub_title");
        }
        return subtitle;
    }

    public final String getTemplateDescription() {
        return getProperty("template_description");
    }

    public final String getTemplateName() {
        return getProperty("template_name");
    }

    public final String getTitle() {
        if (TextUtils.isEmpty(title)) {
            title = getProperty("title");
        }
        return title;
    }

    public int getType() {
        return getPropertyIntValue("type");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    /**
     * For example, a transaction with a listview value is V3 whatever its type, one with no card
     * and type 0 is V1, and one with a card or any non-zero type is V2.
     */
    public int getVersion() {
        // V3 is for the card list view.
        if (!TextUtils.isEmpty(getCardListView())) {
            return V3;
        }

        if (TextUtils.isEmpty(getCard()) && getType() == 0) {
            return V1;
        }

        return V2;
    }

    /**
     * True only for status 10 when the current user is the assignee of a step in the
     * lowest-ordered group of pending steps.
     */
    public final boolean isAssignedToMe() {
        if (getStatus() != 10) {
            return false;
        }

        Integer firstStepOrderNumber = null;
        // Steps come sorted by order number, so the first pending step fixes the current group,
        // and reaching a higher order number means that group was scanned without a match; for
        // example, with pending steps of orders 1, 1 and 2 and the user assigned only to the
        // order-2 step, the loop returns false on reaching it.
        for (Step step : getSteps()) {
            // Finished steps are skipped, and in V1 transactions a step that already has action
            // logs counts as handled too.
            if ((getVersion() == V1 && step.hasActionLogs()) || step.isFinished()) {
                continue;
            }
            int stepOrderNumber = step.getOrderNumber();
            if (firstStepOrderNumber == null) {
                firstStepOrderNumber = stepOrderNumber;
            } else {
                if (stepOrderNumber > firstStepOrderNumber) {
                    return false;
                }
            }

            UserObject myself = step.getAssignee();
            if (myself != null && myself.isMyself()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same threshold as isFinalStatus, so once a transaction is closed its cached status
     * no longer refreshes.
     */
    public boolean isClosed() {
        return getStatus() >= 30;
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public final boolean isTemplate() {
        return getPropertyBoolValue("is_template");
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    /**
     * Marks parsing done before reading, so later calls never retry; a JSON error anywhere keeps
     * the fields set before the failure and is only logged.
     */
    private void parseCustomData() {
        parsed = true;
        // customized data
        final String customData = getProperty("custom_data");
        if (TextUtils.isEmpty(customData)) {
            return;
        }

        try {
            final JSONObject customDataJsonObj = new JSONObject(customData);
            // optString yields an empty string when listview is absent, which getVersion treats as
            // not V3.
            cardListView = customDataJsonObj.optString("listview");

            // Keys that come back empty are skipped, and each value is read as a string with
            // optString.
            final JSONObject filterJsonObj = customDataJsonObj.optJSONObject("filter");
            if (filterJsonObj != null) {
                final JSONArray filterKeysJsonArray = filterJsonObj.names();
                final int len = filterKeysJsonArray == null ? 0 : filterKeysJsonArray.length();
                filter = new ArrayMap<>(len);
                for (int i = 0; i < len; i++) {
                    final String filterKey = filterKeysJsonArray.optString(i);
                    if (TextUtils.isEmpty(filterKey)) {
                        continue;
                    }

                    filter.put(filterKey, filterJsonObj.optString(filterKey));
                }
            }

            // parse the step groups
            final JSONArray jsonArray = customDataJsonObj.optJSONArray("steps_groups");
            if (jsonArray != null) {
                final int len = jsonArray.length();
                stepGroups = new ArrayList<>(len);

                // getSteps may send a request and return an empty list if no steps are held yet,
                // in which case groups without req_assignees count zero assignees.
                final List<Step> steps = getSteps();
                for (int i = 0; i < len; ++i) {
                    stepGroups.add(
                            StepGroup.fromJson(
                                    jsonArray.getJSONObject(i),
                                    steps
                            )
                    );
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Malformed custom_data={}", customData);
        }
    }

    /**
     * Orders steps by ascending order number, then by step id, so steps sharing an order number
     * stay distinct in the TreeSet; a null on either side compares as equal.
     */
    private final Comparator<Step> stepComparator = new Comparator<Step>() {
        @Override
        public int compare(Step lhs, Step rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            }

            final int orderNumber1 = lhs.getOrderNumber();
            final int orderNumber2 = rhs.getOrderNumber();

            if (orderNumber1 < orderNumber2) {
                return -1;
            } else if (orderNumber1 > orderNumber2) {
                return 1;
            }

            return Long.compare(lhs.getStepId(), rhs.getStepId());
        }
    };

    /**
     * Sorts references by ascending sequence for getReferences and getDeletedReferences.
     */
    private final Comparator<BinderReference> referenceComparator = new Comparator<BinderReference>() {
        @Override
        public int compare(BinderReference object1, BinderReference object2) {
            return Long.compare(object1.getSequence(), object2.getSequence());
        }
    };

    /**
     * A step entity whose values are read lazily from its properties; orderNumber and stepId use
     * -1 as the not-loaded marker.
     */
    public static class Step extends EntityBase {

        private final ArrayList<ActionLog> actionLogs;
        private ArrayList<StepAction> actions;
        private BinderMember assignee;
        private int orderNumber = -1;
        private long stepId = -1;
        private String actionStyle;

        public Step(String objectId, String stepId) {
            super(objectId, stepId);
            actions = new ArrayList<>(4);
            actionLogs = new ArrayList<>(4);
        }

        /**
         * Loads the action_logs ids only while the cache is empty and returns a copy; a step with
         * no logs re-reads the property on each call.
         */
        public List<ActionLog> getActionLogs() {
            if (actionLogs.isEmpty()) {
                final List<String> ids = getPropertyStringArrayValue("action_logs");
                if (ids != null && !ids.isEmpty()) {
                    for (String id : ids) {
                        final ActionLog actionLog = new ActionLog(mObjectId, id);
                        actionLogs.add(actionLog);
                    }
                }
            }

            return new ArrayList<>(actionLogs);
        }

        public String getActionStyle() {
            if (TextUtils.isEmpty(actionStyle)) {
                actionStyle = getProperty("action_style");
            }
            return actionStyle;
        }

        /**
         * Parses the actions JSON array only while the cache is empty; if an element fails to
         * parse, the actions already added stay cached, the rest are dropped and the error is
         * logged.
         */
        @NonNull
        public List<StepAction> getActions() {
            if (actions.isEmpty()) {
                final String jsonActions = getProperty("actions");
                if (!TextUtils.isEmpty(jsonActions)) {
                    try {
                        final JSONArray jsonActionsArray = new JSONArray(jsonActions);
                        final int len = jsonActionsArray.length();
                        for (int i = 0; i < len; i++) {
                            actions.add(StepAction.fromJson(jsonActionsArray.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "Malformed actions={}", jsonActions);
                    }
                }
            }
            return new ArrayList<>(actions);
        }

        @Nullable
        public BinderMember getAssignee() {
            if (assignee == null) {
                final String assigneeId = getProperty("assignee");
                if (!TextUtils.isEmpty(assigneeId)) {
                    assignee = new BinderMember(mObjectId, assigneeId);
                }
            }
            return assignee;
        }

        /**
         * A missing or non-numeric order_number becomes 0 and is cached, since Integer.parseInt
         * throws NumberFormatException for both null and malformed text.
         */
        public int getOrderNumber() {
            if (orderNumber == -1) {
                try {
                    orderNumber = Integer.parseInt(getProperty("order_number"));
                } catch (NumberFormatException ignore) {
                    orderNumber = 0;
                }
            }
            return orderNumber;
        }

        public int getStatus() {
            return getPropertyIntValue("status");
        }

        /**
         * The sequence property serves as the step id, matched against mandatory read attachment
         * step lists and used as the comparator tie-breaker.
         */
        public long getStepId() {
            if (stepId == -1) {
                stepId = getPropertyLongValue("sequence");
            }
            return stepId;
        }

        /**
         * Check if the step has any action logs.
         *
         * @return True if at least one action log exists; otherwise false.
         */
        public boolean hasActionLogs() {
            if (!actionLogs.isEmpty()) {
                return true;
            }

            getActionLogs();

            return !actionLogs.isEmpty();
        }

        /**
         * @return True if the step status is 20, 30 or 40, otherwise false.
         */
        public boolean isFinished() {
            return isFinishedStatus(getStatus());
        }

        private static boolean isFinishedStatus(int status) {
            return status == 20 ||
                    status == 30 ||
                    status == 40;
        }

    }

    /**
     * A step action parsed from JSON; hasPrimary records whether the JSON carried a primary key at
     * all, so its absence survives toJson and lets getMandatoryReadAttachments treat unflagged
     * actions like primary ones.
     */
    public static class StepAction {

        public final String mId;
        public final String mText;
        public final String mPayload;
        public final String mFeedMsg;
        public final boolean mIsPrimary;
        public final String mStyle;
        public boolean mForceRead;
        public final String mType;
        private final boolean hasPrimary;

        /**
         * Missing string keys become empty strings through optString, except type, which defaults
         * to null; primary and force_read default to false.
         */
        static StepAction fromJson(final JSONObject jsonObject) {
            return new StepAction(
                    jsonObject.optString("id"),
                    jsonObject.optString("style"),
                    jsonObject.optString("text"),
                    jsonObject.optString("payload"),
                    jsonObject.optString("feed_msg"),
                    jsonObject.has("primary"),
                    jsonObject.optBoolean("primary", false),
                    jsonObject.optBoolean("force_read", false),
                    jsonObject.optString("type", null)
            );
        }

        public StepAction(String id, String style, String text, String payload, String feedMsg,
                          boolean hasPrimary,// Whether the primary flag is specified
                          boolean isPrimary, // Whether the action is primary
                          boolean forceRead) {
            // Delegates with a null type, which toJson then leaves out.
            this(id, style, text, payload, feedMsg, hasPrimary, isPrimary, forceRead, null);
        }

        public StepAction(String id, String style, String text, String payload, String feedMsg,
                          boolean hasPrimary,
                          boolean isPrimary, boolean forceRead, String type) {
            mId = id;
            mStyle = style;
            mText = text;
            mPayload = payload;
            mFeedMsg = feedMsg;
            this.hasPrimary = hasPrimary;
            mIsPrimary = isPrimary;
            mForceRead = forceRead;
            mType = type;
        }

        /**
         * A JSONException is caught and printed, and the object is returned with whatever keys
         * were put before it; type is written only when non-empty.
         */
        public JSONObject toJson() {
            final JSONObject json = new JSONObject();
            try {
                json.put("id", mId);
                json.put("style", mStyle);
                json.put("text", mText);
                json.put("payload", mPayload);
                json.put("feed_msg", mFeedMsg);
                if (hasPrimary) {
                    // NOTE: Specify the JSON 'primary' property only when the 'hasPrimary' is true.
                    json.put("primary", mIsPrimary);
                }
                json.put("force_read", mForceRead);
                if (!TextUtils.isEmpty(mType)) {
                    json.put("type", mType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public String toString() {
            return "StepAction{" +
                "mId='" + mId + '\'' +
                ", mText='" + mText + '\'' +
                ", mPayload='" + mPayload + '\'' +
                ", mFeedMsg='" + mFeedMsg + '\'' +
                ", mIsPrimary=" + mIsPrimary +
                ", mForceRead=" + mForceRead +
                ", mType=" + mType +
                '}';
        }
    }

    public static class DisplayStatus {
        public final String mText;
        public final String mStyle;
        public final CustomizedStyle mCustomizedStyle;
        private DisplayStatus(String text, String style, CustomizedStyle customizedStyle) {
            mText = text;
            mStyle = style;
            mCustomizedStyle = customizedStyle;
        }
        /**
         * customized_style is optional and leaves mCustomizedStyle null when absent; text and
         * style fall back to empty strings.
         */
        static DisplayStatus fromJson(final JSONObject json) {
            final JSONObject customizedStyleObject = json.optJSONObject("customized_style");
            return new DisplayStatus(
                    json.optString("text"),
                    json.optString("style"),
                    (customizedStyleObject == null) ? null : CustomizedStyle.fromJson(customizedStyleObject));
        }
    }

    public static class CustomizedStyle {
        public final String mTextColor;
        public final String mBackgroundColor;
        CustomizedStyle(String textColor, String backgroundColor) {
            mTextColor = textColor;
            mBackgroundColor = backgroundColor;
        }

        /**
         * Missing colors become empty strings.
         */
        static CustomizedStyle fromJson(final JSONObject json) {
            return new CustomizedStyle(json.optString("text_color"), json.optString("background_color"));
        }
    }

    /**
     * A logged button click on a step, giving when it happened and which button id was clicked.
     */
    public static class ActionLog extends EntityBase {

        ActionLog(String objectId, String id) {
            super(objectId, id);
        }

        public long getClickBtnTime() {
            return super.getPropertyLongValue("click_btn_timestamp");
        }

        public String getClickBtnId() {
            return super.getProperty("click_btn_id");
        }
    }

    public static class MandatoryReadAttachment {

        public final BinderReference mBinderReference;

        // NOTE: optional attributes. null to match any step.
        @Nullable
        private final long[] stepIds;

        @Nullable
        public final String mReadButtonLabel;

        @Nullable
        public final String mReadDisclaimer;

        // NOTE: optional attribute. by default, it is false.
        public final boolean mReadUntilLastPage;


        private MandatoryReadAttachment(BinderReference bndrRef,
                                        @Nullable long[] stepIds,
                                        @Nullable String readBtnLabel,
                                        @Nullable String readDisclaimer,
                                        boolean readUntilLastPage) {
            mBinderReference = bndrRef;
            this.stepIds = stepIds;
            mReadButtonLabel = readBtnLabel;
            mReadDisclaimer = readDisclaimer;
            mReadUntilLastPage = readUntilLastPage;
        }

        /**
         * Step entries that are not numbers become -1; a missing steps array leaves stepIds null,
         * so the attachment applies to every step.
         */
        static MandatoryReadAttachment fromJson(BinderReference bndrRef, JSONObject jsonObj) {
            final JSONArray jsonSteps = jsonObj.optJSONArray("steps");
            final long[] stepIds;
            if (jsonSteps != null) {
                stepIds = new long[jsonSteps.length()];
                for (int i = 0; i < jsonSteps.length(); i++) {
                    stepIds[i] = jsonSteps.optLong(i, -1);
                }
            } else {
                stepIds = null;
            }

            return new MandatoryReadAttachment(
                    bndrRef,
                    stepIds,
                    jsonObj.optString("read_button_label"),
                    jsonObj.optString("read_disclaimer"),
                    jsonObj.optBoolean("read_until_last_page")
            );
        }
    }

    /**
     * An immutable group of steps sharing one order number, with its display name and the number
     * of assignees it requires.
     */
    public static class StepGroup {

        private final int orderNumber;
        private final int requiredAssigneeCount;

        private final String name;

        private StepGroup(int orderNumber, int requiredAssigneeCount, String name) {
            this.orderNumber = orderNumber;
            this.requiredAssigneeCount = requiredAssigneeCount;
            this.name = name;
        }

        /**
         * Uses req_assignees when present; otherwise counts the given steps whose order number
         * equals the group's, so steps with orders 1, 1 and 2 give an order-1 group a count of 2,
         * and a missing order_number reads as 0.
         */
        static StepGroup fromJson(final JSONObject jsonObj, List<Step> steps) {
            final int orderNumber = jsonObj.optInt("order_number");

            if (jsonObj.has("req_assignees")) {
                return new StepGroup(
                        orderNumber,
                        jsonObj.optInt("req_assignees"),
                        jsonObj.optString("group_name")
                );
            } else {
                // If the JSON object did not have required assignee count, then we'll count the requires assignees ourself.
                int requiredAssigneeCount = 0;
                for (Step step : steps) {
                    if (step.getOrderNumber() == orderNumber) {
                        ++requiredAssigneeCount;
                    }
                }

                return new StepGroup(
                        orderNumber,
                        requiredAssigneeCount,
                        jsonObj.optString("group_name")
                );
            }
        }

        public String getName() {
            return this.name;
        }

        public int getOrderNumber() {
            return this.orderNumber;
        }

        public int getRequiredAssigneeCount() {
            return this.requiredAssigneeCount;
        }
    }
}
