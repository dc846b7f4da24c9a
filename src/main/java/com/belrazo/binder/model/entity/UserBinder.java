/*
 * Wraps one user-binder record held by the SDK and exposes its fields as typed getters, each
 * reading a property by key through the inherited EntityBase accessors. Some values are memoized.
 * The ids and the meet flag are always memoized, several meet fields and the member count only
 * while meetCacheEnabled is set, and some Boolean flags in plain fields that clearCache never
 * resets. Inner-binder data such as owner, members, tags and transactions comes from a lazily
 * rebuilt InnerBinder or from RETRIEVE_LIST requests on the inner binder id. Actions such as
 * markAsRead and the cover download send JsonRequests through mBinderSdk and report back through
 * listeners.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBinder extends EntityBase {
    private static final String TAG = "UserBinder";

    /**
     * Last resolved meet recording resource; getMeetRecordResource keeps it while the inner binder
     * still reports the same resource id and sets it to null when none is reported.
     */
    private BinderResource meetRecordResource;

    /**
     * Flags memoized on first read, where null means not read yet. isConversation and isRelation
     * reread their property for some values (see there); the others keep their first value for the
     * life of the object, since clearCache does not touch them.
     */
    private Boolean sr;
    private Boolean acd;
    private Boolean transaction;
    private Boolean local;
    private Boolean relation;
    private Boolean subscription;
    private Boolean conversation;

    /**
     * Built by getCategory from the category property and reused while that id is unchanged.
     */
    private UserCategory category;

    /**
     * Memoized by getSocialType and never reset.
     */
    private Integer socialType;

    /**
     * Set while a cover download is in flight; downloadThumbnailPath starts a new request only
     * when this is empty.
     */
    private String thumbnailRequestId;

    /**
     * Replaced by getInnerBinder whenever the inner binder id changes or is empty.
     */
    private InnerBinder innerBinder;

    /**
     * These three are filled either by the setters or on the first getter read. clearCache leaves
     * them in place, so a preset id or meet flag survives a cache reset.
     */
    private AtomicReference<String> binderIdCache = new AtomicReference<>();

    private AtomicReference<String> innerBinderIdCache = new AtomicReference<>();

    private AtomicReference<Boolean> meetCache = new AtomicReference<>();

    /**
     * Meet caches, consulted only while meetCacheEnabled is true, except sessionKeyCache, which
     * getSessionKey always uses; clearCache empties all of them. A cache holding null counts as
     * unread, so a read that yields null, such as a missing topic string, is repeated on every
     * call.
     */
    private AtomicReference<Long> lastFeedTimestampCache = new AtomicReference<>();
    private AtomicReference<String> meetTopicCache = new AtomicReference<>();
    private AtomicReference<Boolean> meetStartedCache = new AtomicReference<>();
    private AtomicReference<Boolean> meetEndedCache = new AtomicReference<>();
    private AtomicReference<Long> meetStartTimeCache = new AtomicReference<>();
    private AtomicReference<Long> meetEndTimeCache = new AtomicReference<>();
    private AtomicReference<Long> scheduledStartTimeCache = new AtomicReference<>();
    private AtomicReference<Long> scheduledEndTimeCache = new AtomicReference<>();
    private AtomicReference<BinderMember> ownerCache = new AtomicReference<>();
    private AtomicReference<String> sessionKeyCache = new AtomicReference<>();
    private AtomicReference<Integer> memberCountCache = new AtomicReference<>();
    private AtomicReference<List<BinderMember>> meetMembersCache = new AtomicReference<>();

    /**
     * Off by default, so the guarded getters read the property on every call.
     */
    private boolean meetCacheEnabled = false;

    public UserBinder() {

    }

    public UserBinder(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public void setBinderId(String binderId) {
        binderIdCache.set(binderId);
    }

    public void setInnerBinderId(String innerBinderId) {
        innerBinderIdCache.set(innerBinderId);
    }

    public void setIsMeet(Boolean isMeet) {
        meetCache.set(isMeet);
    }

    public void setLastFeedTimestamp(Long ts) {
        lastFeedTimestampCache.set(ts);
    }

    /**
     * Clearing here stops values cached under the earlier setting from being served after the mode
     * is switched back on.
     */
    public void setMeetCacheEnable(boolean enabled) {
        this.meetCacheEnabled = enabled;
        clearCache();
    }

    /**
     * Call this after the underlying properties change so that cached meet values are reread. The
     * ids, the isMeet flag and the Boolean fields are not reset here.
     */
    public void clearCache() {
        lastFeedTimestampCache.set(null);
        meetTopicCache.set(null);
        meetStartedCache.set(null);
        meetEndedCache.set(null);
        meetStartTimeCache.set(null);
        meetEndTimeCache.set(null);
        scheduledStartTimeCache.set(null);
        scheduledEndTimeCache.set(null);
        ownerCache.set(null);
        sessionKeyCache.set(null);
        memberCountCache.set(null);
        meetMembersCache.set(null);
    }


    /**
     * Returns null when the category property is empty. Otherwise it reuses the existing
     * UserCategory only if its id still matches, so callers get a new instance after the category
     * changes.
     */
    public UserCategory getCategory() {
        String categoryId = super.getProperty("category");
        if (!StringUtils.isEmpty(categoryId)) {
            if (category == null || !StringUtils.equals(category.getId(), categoryId)) {
                category = new UserCategory();
                category.setId(categoryId);
                category.setObjectId(mObjectId);
            }
        } else {
            category = null;
        }
        return category;
    }

    public String getThumbnailPath() {
        return super.getProperty("cover_path");
    }

    /**
     * Only one download runs at a time. A call made while thumbnailRequestId is set returns
     * without sending, and its listener is never called. The id is cleared once a response reports
     * the request done, which allows the next download.
     */
    public void downloadThumbnailPath(EntityBase.OnDownloadListener listener) {
        if (StringUtils.isEmpty(thumbnailRequestId)) {
            thumbnailRequestId = UUID.randomUUID().toString();
            DownloadAdapter downloadAdapter = new DownloadAdapter("cover_path", listener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    // Responses not marked done keep the id set, so new calls stay blocked until
                    // the final response arrives.
                    if (response.isRequestDone()) {
                        thumbnailRequestId = null;
                    }
                }
            };
            super.getPropertyValueAsync("cover_path", thumbnailRequestId, downloadAdapter);
        }
    }

    /**
     * With the meet cache on, the first read is boxed and stored. The boxed Long is never null
     * afterwards, so later calls return it until clearCache. The other guarded getters follow this
     * same pattern, each with its own AtomicReference.
     */
    public long getLastFeedTimestamp() {
        if (meetCacheEnabled) {
            if (lastFeedTimestampCache.get() == null) {
                lastFeedTimestampCache.set(super.getPropertyLongValue("last_feed_timestamp"));
            }
            return lastFeedTimestampCache.get();
        } else {
            return super.getPropertyLongValue("last_feed_timestamp");
        }
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public long getLastModifiedTime() {
        return getPropertyLongValue("last_modified_time");
    }

    public long getFirstUnreadFeedTime() {
        return super.getPropertyLongValue("first_unread_feed_timestamp");
    }

    public long getLastAccessedTime() {
        return super.getPropertyLongValue("accessed_time");
    }

    public int getTotalTodoCount() {
        return (int) super.getPropertyLongValue("total_todos");
    }

    /**
     * Delegates to the inner binder. getInnerBinder always returns an instance, one without an
     * object id when the inner binder id is empty.
     */
    public int getAssignedToMeTodoCount() {
        BinderObject innerBinder = getInnerBinder();
        if (innerBinder != null) {
            return innerBinder.getAssignedToMeTodoCount();
        } else {
            return 0;
        }
    }

    public int getOpenedTodoCount() {
        return (int) super.getPropertyLongValue("total_open_todos");
    }

    public int getUnreadFeedCount() {
        // For inactivated binders, return 0
        if (isInactivated()) {
            return 0;
        }
        return (int) super.getPropertyLongValue("feed_unread_count");
    }

    public int getPageCount() {
        return (int) super.getPropertyLongValue("total_pages");
    }

    /**
     * Same cache pattern as getLastFeedTimestamp, with the total narrowed to int before boxing.
     */
    public int getMemberCount() {
        if (meetCacheEnabled) {
            if (memberCountCache.get() == null) {
                memberCountCache.set((int) super.getPropertyLongValue("total_members"));
            }
            return memberCountCache.get();
        } else {
            return (int) super.getPropertyLongValue("total_members");
        }
    }

    /**
     * For meets, a non-empty topic replaces the name: topic "Weekly sync" wins over name "Room A".
     * An empty or null topic falls back to the name property, and non-meets always use name.
     */
    public String getName() {
        if (isMeet()) {
            String meetTopic = getMeetTopic();
            if (!TextUtils.isEmpty(meetTopic)) {
                return meetTopic;
            }
        }
        return super.getProperty("name");
    }

    public int getAccessType() {
        return super.getPropertyIntValue("access_type");
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public long getMeetStartTime() {
        if (meetCacheEnabled) {
            if (meetStartTimeCache.get() == null) {
                meetStartTimeCache.set(super.getPropertyLongValue("meet_start_time"));
            }
            return meetStartTimeCache.get();
        } else {
            return super.getPropertyLongValue("meet_start_time");
        }
    }

    public long getMeetEndTime() {
        if (meetCacheEnabled) {
            if (meetEndTimeCache.get() == null) {
                meetEndTimeCache.set(super.getPropertyLongValue("meet_end_time"));
            }
            return meetEndTimeCache.get();
        } else {
            return super.getPropertyLongValue("meet_end_time");
        }
    }

    public long getScheduledStartTime() {
        if (meetCacheEnabled) {
            if (scheduledStartTimeCache.get() == null) {
                scheduledStartTimeCache.set(super.getPropertyLongValue("scheduled_start_time"));
            }
            return scheduledStartTimeCache.get();
        } else {
            return super.getPropertyLongValue("scheduled_start_time");
        }
    }

    public long getScheduledEndTime() {
        if (meetCacheEnabled) {
            if (scheduledEndTimeCache.get() == null) {
                scheduledEndTimeCache.set(super.getPropertyLongValue("scheduled_end_time"));
            }
            return scheduledEndTimeCache.get();
        } else {
            return super.getPropertyLongValue("scheduled_end_time");
        }
    }

    public String getTimezone() {
        return super.getProperty("meet_timezone");
    }

    public boolean hasUserReminderInterval() {
        return getPropertyBoolValue("has_user_reminder_interval");
    }

    /**
     * Returns -1 when the has_ flag is false, so a stored interval of 0 with the flag set still
     * returns 0 and differs from "none".
     */
    public long getUserReminderInterval() {
        if (hasUserReminderInterval()) {
            return getPropertyLongValue("user_reminder_interval");
        }
        return -1;
    }

    public boolean hasMeetReminderInterval() {
        return getPropertyBoolValue("has_meet_reminder_interval");
    }

    public long getMeetReminderInterval() {
        if (hasMeetReminderInterval()) {
            return getPropertyLongValue("meet_reminder_interval");
        }
        return -1;
    }


    /**
     * The user setting takes precedence. With both flags set, say user 15 and meet 30, the result
     * is 15; with only the meet flag it is 30; with neither it is -1.
     */
    public long getReminderInterval() {
        if (hasUserReminderInterval()) {
            return getUserReminderInterval();
        } else if (hasMeetReminderInterval()) {
            return getMeetReminderInterval();
        }
        return -1;
    }

    public int getRSVPStatus() {
        return getPropertyIntValue("rsvp_status");
    }

    /**
     * With ignoreDismiss true a separate property is read; false gives the same result as
     * getRSVPStatus().
     */
    public int getRSVPStatus(boolean ignoreDismiss) {
        if (ignoreDismiss) {
            return getPropertyIntValue("rsvp_status_ignore_dismiss");
        } else {
            return getRSVPStatus();
        }
    }

    /**
     * Read once and kept in the field for the life of the object; clearCache does not reset it.
     */
    public int getSocialType() {
        if (null == socialType) {
            socialType = getPropertyIntValue("social_type");
        }
        return socialType;
    }

    /**
     * Cached whether or not the meet cache is enabled, and not cleared by clearCache. setIsMeet
     * can preset or replace the value, and passing null forces a reread.
     */
    public boolean isMeet() {
        if (meetCache.get() == null) {
            meetCache.set(super.getPropertyBoolValue("is_meet"));
        }
        return meetCache.get();
    }

    public boolean isMeetHasParticipants() {
        return getPropertyBoolValue("has_participants");
    }

    public boolean isMeetStarted() {
        if (meetCacheEnabled) {
            if (meetStartedCache.get() == null) {
                meetStartedCache.set(super.getPropertyBoolValue("is_meet_started"));
            }
            return meetStartedCache.get();
        } else {
            return super.getPropertyBoolValue("is_meet_started");
        }
    }

    public boolean isMeetEnded() {
        if (meetCacheEnabled) {
            if (meetEndedCache.get() == null) {
                meetEndedCache.set(super.getPropertyBoolValue("is_meet_ended"));
            }
            return meetEndedCache.get();
        } else {
            return super.getPropertyBoolValue("is_meet_ended");
        }
    }

    public String getMeetUrl() {
        return super.getProperty("meet_url");
    }

    public String getMeetPassword() {
        return getProperty("password");
    }

    public boolean isSendNotificationOff() {
        return super.getPropertyBoolValue("is_send_notification_off");
    }

    public boolean isMeetPasswordProtected() {
        return getPropertyBoolValue("is_password_protected");
    }

    /**
     * Cached whether or not the meet cache is enabled, but emptied by clearCache; a null key is
     * reread on every call.
     */
    public String getSessionKey() {
        if (sessionKeyCache.get() == null) {
            sessionKeyCache.set(super.getProperty("meet_session_key"));
        }
        return sessionKeyCache.get();
    }

    public String getOriginalSessionKey() {
        return super.getProperty("original_session_key");
    }

    public boolean isAnonymousBinder() {
        return super.getPropertyBoolValue("is_anonymous_board");
    }

    public boolean isBusinessLibrary() {
        return super.getPropertyBoolValue("is_business_library");
    }

    public boolean isOrgPublicBinder() {
        return super.getPropertyBoolValue("is_org_public_board");
    }

    /**
     * Returns the value preset through setBinderId if there is one, otherwise reads board_id once.
     * A null property keeps triggering reads; getInnerBinderId works the same way.
     */
    public String getBinderId() {
        if (binderIdCache.get() == null) {
            binderIdCache.set(super.getProperty("board_id"));
        }
        return binderIdCache.get();
    }

    public String getInnerBinderId() {
        if (innerBinderIdCache.get() == null) {
            innerBinderIdCache.set(super.getProperty("inner_board_id"));
        }
        return innerBinderIdCache.get();
    }

    /**
     * Owner and members come from the inner binder. When cached, they stay fixed until clearCache,
     * even if getInnerBinder later replaces the InnerBinder for a new id.
     */
    public BinderMember getOwner() {
        if (meetCacheEnabled) {
            if (ownerCache.get() == null) {
                ownerCache.set(getInnerBinder().getOwner());
            }
            return ownerCache.get();
        } else {
            return getInnerBinder().getOwner();
        }
    }

    public List<BinderMember> getMeetMembers() {
        if (meetCacheEnabled) {
            if (meetMembersCache.get() == null) {
                meetMembersCache.set(getInnerBinder().getMembers());
            }
            return meetMembersCache.get();
        } else {
            return getInnerBinder().getMembers();
        }
    }

    /**
     * Keeps the same InnerBinder while its object id equals the current inner binder id. With an
     * empty id, a new instance without an id is created on every call, so nothing is reused in
     * that case.
     */
    public InnerBinder getInnerBinder() {
        String binderId = getInnerBinderId();
        if (StringUtils.isNotEmpty(binderId)) {
            if (innerBinder == null || !StringUtils.equals(innerBinder.getObjectId(), binderId)) {
                innerBinder = new InnerBinder();
                innerBinder.setObjectId(binderId);
            }

        } else {
            innerBinder = new InnerBinder();
        }
        return innerBinder;
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    /**
     * isRelation and isConversation may reread their property here; see their notes on what each
     * memoizes.
     */
    public boolean isProjectBinder() {
        // It should be a project binder if it is not a Meet, a 1-on-1, an InBox or a conversation
        if (isMeet()) {
            return false;
        }
        if (isRelation()) {
            return false;
        }
        if (isInbox()) {
            return false;
        }
        if (isConversation()) {
            return false;
        }
        return true;
    }

    public boolean isFavorite() {
        return super.getPropertyBoolValue("is_favorite");
    }

    public boolean isInbox() {
        return super.getPropertyBoolValue("is_inbox");
    }

    /**
     * Only a false result is memoized. While the field is null or true the property is reread, so
     * a change to false is seen, but a false result then sticks for the life of the object.
     */
    public boolean isConversation() {
        if (conversation == null || conversation) {
            conversation = getPropertyBoolValue("isconversation");
        }
        return conversation;
    }

    public boolean isHostJoined() {
        return getPropertyBoolValue("is_host_joined");
    }

    public boolean isJBHEnabled() {
        return super.getPropertyBoolValue("is_jbh_meet");
    }

    public boolean isRestricted() {
        return super.getPropertyBoolValue("is_restricted");
    }

    public boolean isInactivated() {
        return getPropertyBoolValue("is_inactive");
    }

    public boolean isExternal() {
        return getPropertyBoolValue("is_external");
    }

    public String getMeetTopic() {
        if (meetCacheEnabled) {
            if (meetTopicCache.get() == null) {
                meetTopicCache.set(super.getProperty("meet_topic"));
            }
            return meetTopicCache.get();
        } else {
            return super.getProperty("meet_topic");
        }
    }

    public String getAgenda() {
        return super.getProperty("meet_agenda");
    }

    public int getNotificationLevel() {
        return super.getPropertyIntValue("push_notification_level");
    }

    /**
     * Compares the level with 20; any other level counts as on.
     */
    public boolean isNotificationOff() {
        return getNotificationLevel() == 20;
    }

    public boolean hasNotificationLevel() {
        return super.getPropertyBoolValue("has_push_notification_level");
    }

    public boolean hasCover() {
        return super.getPropertyBoolValue("has_cover");
    }

    public boolean isRecurringMeet() {
        return getPropertyBoolValue("is_recurring_meet");
    }

    public String getRRule() {
        return super.getProperty("rrule");
    }

    public String getMeetExDate() {
        return super.getProperty("exdate");
    }

    public String getOriginalBinderId() {
        return super.getProperty("meet_original_board_id");
    }

    /**
     * Always returns a new, non-null UserBinder in the same object scope. Its id is whatever the
     * stored property holds, so callers should check it before use.
     */
    public UserBinder getOriginalRecurringMeet() {
        UserBinder refBinder = new UserBinder();
        refBinder.setObjectId(getObjectId());
        refBinder.setId(super.getProperty("original_recurrent_meet_userboard"));
        return refBinder;
    }

    /**
     * Non-recurring meets are never exceptions, whatever is_exception_meet holds.
     */
    public boolean isExceptionMeet() {
        if (isRecurringMeet()) {
            return super.getPropertyBoolValue("is_exception_meet");
        } else {
            return false;
        }
    }

    /**
     * Memoized on first read and never reset, as are isTransaction, isSR, isACD and isLocal.
     */
    public boolean isSubscription() {
        if (subscription == null) {
            subscription = getPropertyBoolValue("is_subscription");
        }
        return subscription;
    }

    public boolean isTransaction() {
        if (transaction == null) {
            transaction = getPropertyBoolValue("is_transaction");
        }
        return transaction;
    }

    /**
     * Sends a RETRIEVE_LIST for the transactions property of the inner binder. The result is
     * copied from the shared collection when sendRequest returns, so it holds entries only if the
     * listener has already run by then. A failed response is logged and yields an empty list.
     */
    public List<UserBinderTransaction> retrieveTransactions() {
        // ArraySet keeps entries that are equal under equals only once before the copy.
        final Collection<UserBinderTransaction> transactions = new ArraySet<>();

        final String innerBinderId = getInnerBinderId();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(innerBinderId);
        request.addDataItem("property", "transactions");
        Log.d(TAG, "retrieveTransactions, req={}", request);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isRequestSuccess()) {
                    transactions.addAll(parseTransactions(response.getDatas()));
                    Log.d(TAG, "retrieveTransactions, transactions={}", transactions.toArray());
                } else {
                    Log.w(TAG, "retrieveTransactions failed, code={}, msg={}", response.getErrorCode(), response.getErrorDescription());
                }
            }

            // Missing data or a missing transactions array gives an empty collection. The id of
            // each entry becomes a UserBinderTransaction bound to this binder.
            private Collection<UserBinderTransaction> parseTransactions(final JsonResponseData datas) {
                Collection<UserBinderTransaction> transactions = new ArrayList<>();
                if (datas != null) {
                    List<JsonResponseData> fileArray = datas.datasWithKey("transactions");
                    if (fileArray != null) {
                        for (JsonResponseData subData : fileArray) {
                            String id = subData.stringValueWithKey("id");
                            UserBinderTransaction transaction = UserBinderTransaction.create(UserBinder.this, id);
                            transactions.add(transaction);
                        }
                    }
                }
                return transactions;
            }
        });

        return new ArrayList<>(transactions);
    }

    /**
     * Same request shape as retrieveTransactions, but for tags; failures are ignored and give an
     * empty list. Every call sends a fresh request, so each tag-based check below costs one
     * request.
     */
    public List<BinderTag> getTags() {
        final List<BinderTag> tags = new ArrayList<>();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        final String innerBinderId = getInnerBinderId();
        request.setObjectId(innerBinderId);
        request.addDataItem("property", "tags");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> tagArray = datas.datasWithKey("tags");
                        if (tagArray != null) {
                            for (JsonResponseData subData : tagArray) {
                                BinderTag tag = new BinderTag();
                                tag.setId(subData.stringValueWithKey("id"));
                                tag.setObjectId(innerBinderId);
                                tags.add(tag);
                            }
                        }
                    }
                }
            }
        });
        return tags;
    }

    /**
     * Only the first tag with the suspended name decides; later tags of that name are never
     * examined, and any value other than "1" gives false.
     */
    public boolean isSuspended() {
        List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && "API_BELRAZO_SOCIAL_SUSPENDED".equals(tag.getName())) {
                    return tag.getValue().equals("1");
                }
            }
        }
        return false;
    }

    public boolean hasDismissTime() {
        return getPropertyBoolValue("has_dismissed_time");
    }

    public long getDismissTime() {
        return getPropertyLongValue("dismissed_time");
    }

    public long getInactiveTime() {
        return getPropertyLongValue("inactive_time");
    }

    /**
     * Returns the long value of the first API_REOPEN tag, or 0 when no such tag exists.
     */
    public long getReopenTime() {
        List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && "API_REOPEN".equals(tag.getName())) {
                    return tag.getLongValue();
                }
            }
        }
        return 0;
    }

    public boolean isSR() {
        if (sr == null) {
            sr = getPropertyBoolValue("is_sr");
        }
        return sr;
    }

    public boolean isACD() {
        if (acd == null) {
            acd = getPropertyBoolValue("is_acd");
        }
        return acd;
    }

    public long getRoutingStatus() {
        return getPropertyLongValue("acd_sr_status");
    }

    public long getACDChannelSequence() {
        return getPropertyIntValue("routing_channel");
    }

    /**
     * The reverse of isConversation: only true is memoized, so false is reread on each call and a
     * true result sticks for the life of the object.
     */
    public boolean isRelation() {
        if (relation == null || !relation) {
            relation = getPropertyBoolValue("is_relation");
        }
        return relation;
    }

    /**
     * The presence of the tag is enough here, whatever its value; isUCMeet also needs the value
     * "true".
     */
    public boolean hasCallFlag() {
        List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && "API_MXCallFlag".equals(tag.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isUCMeet() {
        List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && "API_MXCallFlag".equals(tag.getName())
                        && Boolean.TRUE.toString().equals(tag.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true for the first tag whose name matches and whose value is exactly "1". A matching
     * tag with another value is skipped and the loop goes on; the next few tag checks work the
     * same way.
     */
    public boolean hasHostVideoOn() {
        List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && "API_host_video_on".equals(tag.getName()) && tag.getValue().equals("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasParticipantVideoOn() {
        List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && "API_participant_video_on".equals(tag.getName()) && tag.getValue().equals("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasAllVideoOn() {
        List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && "API_all_video_on".equals(tag.getName()) && tag.getValue().equals("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasHostMuteParticipantOn() {
        List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && "API_mute_participants_upon_entry".equals(tag.getName())
                        && tag.getValue().equals("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * As in hasCallFlag, the presence of the tag alone decides.
     */
    public boolean isACDLeaveMessageBinder() {
        List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && "API_Is_ACD_Leave_Message".equals(tag.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMeetDisableRecordingCtrl() {
        List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && "API_sdk_hide_recording_ctrl".equals(tag.getName()) && tag.getValue().equals("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    public long getWaitingSignaturesCount() {
        return super.getPropertyLongValue("user_board_waiting_signatures");
    }

    public long getTotalSignaturesCount() {
        return super.getPropertyLongValue("board_total_signatures");
    }

    public String getActionItemId() {
        return super.getProperty("item_id");
    }

    public String getActionItemType() {
        return super.getProperty("item_type");
    }

    public long getActionItemEnabledTime() {
        return super.getPropertyLongValue("enabled_time");
    }

    public long getActionItemSequence() {
        return super.getPropertyLongValue("feed_sequence");
    }

    public long getRevision() {
        return super.getPropertyLongValue("revision");
    }

    /**
     * Parses the telephone_conf JSON string and returns null when it is empty or fails to parse. A
     * parsed object without a numbers array yields an empty list. An entry lacking number throws
     * JSONException, which drops the whole list and returns null; missing is_default and location
     * default to false and an empty string.
     */
    public List<PhoneNumberInfo> getMeetTelConf() {
        String telConfStr = getProperty("telephone_conf");
        if (StringUtils.isEmpty(telConfStr)) {
            return null;
        }

        try {
            JSONObject telConfObj = new JSONObject(telConfStr);

            List<PhoneNumberInfo> numbers = new ArrayList<PhoneNumberInfo>();

            JSONArray numbersJsonArray = telConfObj.optJSONArray("numbers");

            for (int i = 0; numbersJsonArray != null && i < numbersJsonArray.length(); i++) {
                PhoneNumberInfo numberInfo = new PhoneNumberInfo();

                JSONObject numberObj = numbersJsonArray.optJSONObject(i);
                numberInfo.setIs_default(numberObj.optBoolean("is_default"));
                numberInfo.setLocation(numberObj.optString("location"));
                numberInfo.setNumber(numberObj.getString("number"));

                numbers.add(numberInfo);
            }

            return numbers;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads meet_record_resource directly from the inner binder object with an empty item id, not
     * from this entry's own properties. The held resource is replaced when the id changes and
     * cleared when it is empty.
     */
    public BinderResource getMeetRecordResource() {
        String binderId = getInnerBinderId();
        String recordResourceId = mBinderSdk.getPropertyStringValue(binderId, "", "meet_record_resource");
        if (!StringUtils.isEmpty(recordResourceId)) {
            if (meetRecordResource == null || !StringUtils.equals(meetRecordResource.getId(), recordResourceId)) {
                meetRecordResource = new BinderResource();
                meetRecordResource.setId(recordResourceId);
                meetRecordResource.setObjectId(binderId);
            }
        } else {
            meetRecordResource = null;
        }
        return meetRecordResource;
    }

    /**
     * Calling getBinderId here may fill binderIdCache as a side effect.
     */
    @Override
    public String toString() {
        return "UserBinder{" +
                "mItemId='" + mId + '\'' +
                ", mBinderId='" + getBinderId() + '\'' +
                '}';
    }

    /**
     * Uses false for keepUnchanged.
     */
    public void markAsRead(final Interactor.Callback<Void> callback) {
        markAsRead(false, callback);
    }

    /**
     * Org public binders are converted and handled by OrgPublicBinder; others send
     * USER_CLEAR_USERBOARD_UNREAD_BADGE for this entry's id, with keepUnchanged passed as
     * keep_unread_feed_timestamp. The callback may be null. Only a SUCCESS code counts as
     * completion; any other code goes to onError.
     */
    public void markAsRead(boolean keepUnchanged, final Interactor.Callback<Void> callback) {
        if (isOrgPublicBinder()) {
            OrgPublicBinder orgPublicBinder = OrgPublicBinder.fromUserBinder(this);
            orgPublicBinder.markAsRead(keepUnchanged, callback);
        } else {
            JsonRequest request = new JsonRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(mObjectId);
            request.addDataItem("userboard_id", mId);
            request.addDataItem("keep_unread_feed_timestamp", keepUnchanged);
            Log.d(TAG, "markAsRead(), req={}", request);
            mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

                @Override
                public void onResponse(JsonResponse response, String reqId) {
                    JsonResponse.ResponseCodeType responseCodeType = response.getCodeType();
                    if (responseCodeType == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    public boolean isLocal() {
        if (null == local) {
            local = getPropertyBoolValue("is_local");
        }
        return local;
    }
}
