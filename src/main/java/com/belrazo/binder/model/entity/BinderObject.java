/*
 * Wraps one binder known to the SDK by mObjectId and reads its state by property key through the
 * EntityBase getters. Scalar keys become plain values, while id keys and id arrays become child
 * entity references that carry only an id and an object id. Single references such as the owner,
 * the self entries, the user binder and the last feed are cached in fields and rebuilt only when
 * the stored id changes, and members are reused through membersById. Deleted-member lists are
 * derived from the deleted_users array, filtered against the current members. The tag-based
 * meeting flags call getTags, which sends a RETRIEVE_LIST request and fills its list from the
 * response listener.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class BinderObject extends EntityBase {
    /**
     * Cached child references. Each getter compares the cached id with the current property and
     * builds a new object only when they differ, so repeated calls with an unchanged id return the
     * same instance.
     */
    private BinderMember myselfInTeamCache;
    private BinderMember myselfInBinderCache;
    private BinderMember ownerCache;
    private BinderFeed lastFeedCache;
    private UserBinder userBinderCache;
    /**
     * Request id of the cover download in flight. It is non-empty while a download runs and is
     * cleared once a response reports the request done.
     */
    private String pendingCoverRequestId;

    /**
     * Member references keyed by user id and filled by getMembers, so repeated calls hand back the
     * same BinderMember objects. The shown code adds entries here but never removes them.
     */
    Map<String, BinderMember> membersById = new HashMap<>();

    public BinderObject() {}

    public BinderObject(String objectId) {
        super(objectId);
    }

    public String getBinderId() {
        return super.getProperty("id");
    }

    public String getThumbnailPath() {
        return super.getProperty("cover_path");
    }

    public String getName() {
        return super.getProperty("name");
    }

    /**
     * Starts at most one cover_path download at a time. While pendingCoverRequestId is set, a
     * further call returns at once and its downloadListener is never used.
     */
    public void downloadThumbnailPath(OnDownloadListener downloadListener) {
        if (!TextUtils.isEmpty(pendingCoverRequestId)) {
            return;
        }
        pendingCoverRequestId = UUID.randomUUID().toString();
        super.getPropertyValueAsync("cover_path", pendingCoverRequestId, new DownloadAdapter("cover_path", downloadListener) {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The adapter handles the response for the listener first. The pending id is
                // cleared only when the request is done, so earlier partial responses keep new
                // calls blocked.
                super.onResponse(response, requestId);
                if (response.isRequestDone()) {
                    pendingCoverRequestId = null;
                }
            }
        });
    }

    /**
     * Never returns null. With an empty user_board id, a fresh empty UserBinder is built on every
     * call and the cache is replaced by it.
     */
    public UserBinder getUserBinder() {
        String userBinderId = super.getProperty("user_board");
        if (!TextUtils.isEmpty(userBinderId)) {
            if (userBinderCache == null || !Objects.equals(userBinderCache.getId(), userBinderId)) {
                userBinderCache = new UserBinder();
                userBinderCache.setId(userBinderId);
                // Unlike the other child references, the object id here is the signed-in user's id
                // from the SDK rather than this binder's object id.
                userBinderCache.setObjectId(mBinderSdk.getUserId());
            }
        } else {
            userBinderCache = new UserBinder();
        }
        return userBinderCache;
    }

    /**
     * Returns null when self_board_user is empty and also drops the cache, so a later non-empty id
     * builds a new member.
     */
    public BinderMember getMyselfInBinder() {
        String myselfId = super.getProperty("self_board_user");
        if (!TextUtils.isEmpty(myselfId)) {
            if (myselfInBinderCache == null || !Objects.equals(myselfInBinderCache.getId(), myselfId)) {
                myselfInBinderCache = new BinderMember();
                myselfInBinderCache.setId(myselfId);
                myselfInBinderCache.setObjectId(mObjectId);
            }
        } else {
            myselfInBinderCache = null;
        }
        return myselfInBinderCache;
    }

    public String getOriginalSessionKey() {
        return super.getProperty("original_session_key");
    }

    /**
     * Uses the same caching as getMyselfInBinder but is keyed on self_member, and returns null
     * when that property is empty.
     */
    public BinderMember getMyselfInTeam() {
        String myId = super.getProperty("self_member");
        if (!TextUtils.isEmpty(myId)) {
            if (myselfInTeamCache == null || !Objects.equals(myselfInTeamCache.getId(), myId)) {
                myselfInTeamCache = new BinderMember();
                myselfInTeamCache.setId(myId);
                myselfInTeamCache.setObjectId(mObjectId);
            }
        } else {
            myselfInTeamCache = null;
        }
        return myselfInTeamCache;
    }

    public BinderMember getOwner() {
        String ownerId = super.getProperty("owner");
        if (!TextUtils.isEmpty(ownerId)) {
            if (ownerCache == null || !Objects.equals(ownerCache.getId(), ownerId)) {
                ownerCache = new BinderMember();
                ownerCache.setId(ownerId);
                ownerCache.setObjectId(mObjectId);
            }
        } else {
            // No owner set: fall back to the most recently updated deleted owner
            List<BinderMember> deletedOwners = getDeletedOwners();
            if (!deletedOwners.isEmpty()) {
                Collections.sort(deletedOwners, (ownerL, ownerR) -> Long.compare(ownerR.getUpdatedTime(), ownerL.getUpdatedTime()));
                return deletedOwners.get(0);
            }
            // With no owner and no deleted owner, a fresh empty member is cached and returned,
            // never null.
            ownerCache = new BinderMember();
        }
        return ownerCache;
    }

    public int getAccessType() {
        return super.getPropertyIntValue("access_type");
    }

    public int getSocialType() {
        return super.getPropertyIntValue("social_type");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public int getAssignedToMeTodoCount() {
        // The long property is narrowed to int by the cast, so values outside the int range wrap.
        return (int) super.getPropertyLongValue("assign_to_me_todo_count");
    }

    public List<AbsTodo> getMyTodoList() {
        List<AbsTodo> todoList = new ArrayList<>();
        List<String> todoIds = super.getPropertyStringArrayValue("assign_to_me_todo");
        if (todoIds != null) {
            for (String todoId : todoIds) {
                BinderTodo todo = new BinderTodo();
                todo.setId(todoId);
                todo.setObjectId(mObjectId);
                todoList.add(todo);
            }
        }
        return todoList;
    }

    /**
     * Mirrors getMyTodoList but reads the created_by_me_todo array.
     */
    public List<AbsTodo> getCreateByMeTodoList() {
        List<AbsTodo> todoList = new ArrayList<>();
        List<String> todoIds = super.getPropertyStringArrayValue("created_by_me_todo");
        if (todoIds != null) {
            for (String todoId : todoIds) {
                BinderTodo todo = new BinderTodo();
                todo.setId(todoId);
                todo.setObjectId(mObjectId);
                todoList.add(todo);
            }
        }
        return todoList;
    }

    public int getMemberCount() {
        return (int) super.getPropertyLongValue("members_count");
    }

    public String getDescription() {
        return super.getProperty("description");
    }

    /**
     * Caches the feed reference by id like the member getters. With no last_feed id, however, it
     * returns a new empty BinderFeed each time instead of null.
     */
    public BinderFeed getLastFeed() {
        String lastFeedId = super.getProperty("last_feed");
        if (!TextUtils.isEmpty(lastFeedId)) {
            if (lastFeedCache == null || !Objects.equals(lastFeedCache.getId(), lastFeedId)) {
                lastFeedCache = new BinderFeed();
                lastFeedCache.setId(lastFeedId);
                lastFeedCache.setObjectId(mObjectId);
            }
        } else {
            lastFeedCache = new BinderFeed();
        }
        return lastFeedCache;
    }

    public List<BinderMember> getMembers() {
        return getMembers(false);
    }

    /**
     * Keeps the order of the users id array. With filterApida true, members whose login type is
     * 100 are left out of the result but still stored in membersById.
     */
    public List<BinderMember> getMembers(boolean filterApida) {
        ArrayList<String> ids = super.getPropertyStringArrayValue("users");
        List<BinderMember> members;
        if (CollectionUtil.isEmpty(ids)) {
            members = new ArrayList<>();
        } else {
            members = new ArrayList<>(ids.size());
            for (String id : ids) {
                BinderMember member = membersById.get(id);
                if (member == null) {
                    member = new BinderMember(mObjectId, id);
                    membersById.put(id, member);
                }
                if (!filterApida || member.getLoginType() != 100) {
                    members.add(member);
                }
            }
        }
        return members;
    }

    /**
     * Starts from the deduplicated deleted list and keeps only members reporting isDisabled.
     * Removing through the iterator avoids a ConcurrentModificationException during the scan.
     */
    public List<BinderMember> getDeletedUsers() {
        List<BinderMember> users = getDeletedMembers();
        Iterator<BinderMember> iterator = users.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isDisabled()) {
                iterator.remove();
            }
        }
        return users;
    }

    /**
     * Uses the non-deduplicating collection, so an owner id listed several times in deleted_users
     * appears several times. Only members reporting isOwner remain.
     */
    public List<BinderMember> getDeletedOwners() {
        List<BinderMember> owners = collectDeletedMembers(false);
        Iterator<BinderMember> iterator = owners.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isOwner()) {
                iterator.remove();
            }
        }
        return owners;
    }

    public List<BinderMember> getDeletedMembers() {
        return collectDeletedMembers(true);
    }

    /**
     * Reverses the deleted_users list in place so that later entries come first, then skips the
     * ids of current members. When deduplicate is true it also skips ids already collected. Both
     * checks use contains, and so depend on BinderMember.equals.
     */
    private List<BinderMember> collectDeletedMembers(boolean deduplicate) {
        List<BinderMember> deletedMembers = new ArrayList<>();
        ArrayList<String> deletedMemberIds = super.getPropertyStringArrayValue("deleted_users");
        if (!CollectionUtil.isEmpty(deletedMemberIds)) {
            List<BinderMember> members = getMembers();
            Collections.reverse(deletedMemberIds);
            for (String id : deletedMemberIds) {
                BinderMember deletedMember = new BinderMember(mObjectId, id);
                // Because && binds tighter than ||, this reads as members.contains(x) || (already
                // collected && deduplicate). Example: deleted ids [a, b, a] with no current
                // members reverse to [a, b, a]. Deduplicate true yields [a, b], and false yields
                // [a, b, a].
                if (members.contains(deletedMember) || deletedMembers.contains(deletedMember) && deduplicate) {
                    continue;
                }
                deletedMembers.add(deletedMember);
            }
        }
        return deletedMembers;
    }

    /**
     * Unlike getDeletedOwners, keeps the array's original order, does not drop current members and
     * does not remove duplicates.
     */
    public List<BinderMember> getRawDeletedOwners() {
        List<BinderMember> deletedOwners = new ArrayList<>();
        ArrayList<String> deletedMemberIds = super.getPropertyStringArrayValue("deleted_users");
        if (!CollectionUtil.isEmpty(deletedMemberIds)) {
            for (String id : deletedMemberIds) {
                BinderMember deletedMember = new BinderMember(mObjectId, id);
                if (deletedMember.isOwner()) {
                    deletedOwners.add(deletedMember);
                }
            }
        }
        return deletedOwners;
    }

    /**
     * Team references are built fresh on each call and are not cached, unlike members.
     */
    public List<BinderMember> getTeams() {
        ArrayList<String> ids = super.getPropertyStringArrayValue("teams");
        List<BinderMember> teams;
        if (CollectionUtil.isEmpty(ids)) {
            teams = new ArrayList<>();
        } else {
            teams = new ArrayList<>(ids.size());
            for (String id : ids) {
                BinderMember team = new BinderMember(mObjectId, id);
                teams.add(team);
            }
        }
        return teams;
    }

    /**
     * Tags are added inside the response listener, so the returned list holds them only after that
     * listener has run. Each tag carries just its id and this binder's object id. A failed
     * response, missing data or a missing tags key leaves the list empty.
     */
    public List<BinderTag> getTags() {
        final List<BinderTag> tags = new ArrayList<>();
        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        // Each call sends its own request under a new random id.
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mObjectId);
        request.addDataItem("property", "tags");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData result = response.getDatas();
                    if (result != null) {
                        List<JsonResponseData> tagsData = result.datasWithKey("tags");
                        if (tagsData != null) {
                            for (JsonResponseData tagData : tagsData) {
                                BinderTag tagObject = new BinderTag();
                                tagObject.setId(tagData.stringValueWithKey("id"));
                                tagObject.setObjectId(mObjectId);
                                tags.add(tagObject);
                            }
                        }
                    }
                }
            }
        });
        return tags;
    }

    public boolean hasCover() {
        return getPropertyBoolValue("has_cover");
    }

    public long getRevision() {
        return super.getPropertyLongValue("revision");
    }

    public boolean isInbox() {
        return super.getPropertyBoolValue("is_inbox");
    }

    public boolean isLocal() {
        return super.getPropertyBoolValue("is_local");
    }

    public boolean isDefault() {
        return super.getPropertyBoolValue("is_default");
    }

    public String getEmailAddress() {
        return super.getProperty("email_address");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isConversation() {
        return super.getPropertyBoolValue("isconversation");
    }

    public boolean isCall() {
        return super.getPropertyBoolValue("iscall");
    }

    public boolean isAnonymousBinder() {
        return super.getPropertyBoolValue("is_anonymous_board");
    }

    public boolean isPersonalRoom() {
        return super.getPropertyBoolValue("is_personal_room");
    }

    public boolean isMemberApproveEnabled() {
        return super.getPropertyBoolValue("is_owner_delegate_enabled");
    }

    public boolean hasFile() {
        return getPropertyBoolValue("has_file");
    }

    /**
     * Builds one roster per entry of the rosters array, passing the SDK handle as well as the ids.
     * An empty or missing array gives an empty list.
     */
    public List<SessionRoster> getMeetRoster() {
        ArrayList<String> rosterIds = getPropertyStringArrayValue("rosters");
        if (CollectionUtil.isEmpty(rosterIds)) {
            return new ArrayList<>();
        }
        List<SessionRoster> rosters = new ArrayList<>(rosterIds.size());
        for (String id : rosterIds) {
            rosters.add(new SessionRoster(mBinderSdk, mObjectId, id));
        }
        return rosters;
    }

    public String getMeetPassword() {
        return getProperty("password");
    }

    public boolean isMeetLocked() {
        return super.getPropertyBoolValue("is_locked");
    }

    public boolean isMeetPasswordProtected() {
        return getPropertyBoolValue("is_password_protected");
    }

    /**
     * True only when some tag named API_mute_participants_upon_entry has the value "1". Each call
     * issues a new tag request through getTags.
     */
    public boolean hasMuteParticipantOn() {
        final List<BinderTag> tags = getTags();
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
     * Uses the same scan as hasMuteParticipantOn, matching API_all_video_on.
     */
    public boolean hasAllVideoOn() {
        final List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && "API_all_video_on".equals(tag.getName())
                        && tag.getValue().equals("1")) {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same scan, matching API_host_video_on.
     */
    public boolean hasHostVideoOn() {
        final List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && "API_host_video_on".equals(tag.getName())
                        && tag.getValue().equals("1")) {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same scan, matching API_participant_video_on.
     */
    public boolean hasParticipantVideoOn() {
        final List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && "API_participant_video_on".equals(tag.getName())
                        && tag.getValue().equals("1")) {

                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMeetAutoRecord() {
        return getPropertyBoolValue("auto_recording");
    }

    public long getInactiveTime() {
        return getPropertyLongValue("inactive_time");
    }

    public long getACDChannelSequence() {
        // The int property is widened to the long return type.
        return getPropertyIntValue("routing_channel");
    }

    public int getPinEditType() {
        return getPropertyIntValue("pin_editor_type");
    }

    /**
     * A stored status of 60 is reported as 40. Every other value passes through unchanged.
     */
    public long getRoutingStatus() {
        long status = getPropertyLongValue("acd_sr_status");
        if (status == 60L) {
            status = 40L;
        }
        return status;
    }

    /**
     * Narrowed to int by the cast, like the other counts.
     */
    public int getPendingInvitesCount() {
        return (int) super.getPropertyLongValue("pending_delegate_feed_count");
    }

    public long getUsedTotalSize() {
        return super.getPropertyLongValue("total_size");
    }

    /**
     * Counts enabled members, with login type 100 already excluded by getMembers(true), and stops
     * counting at two.
     */
    public boolean canStartCall() {
        int memberCount = 0;
        List<BinderMember> members = getMembers(true);
        if (members != null) {
            Iterator<BinderMember> iterator = members.iterator();
            // A disabled member makes the || true, so it is skipped without counting. For an
            // enabled member the pre-increment runs, and the loop ends when the count reaches 2.
            // Example: disabled, enabled, enabled gives counts 0, 1, 2, so the call returns true.
            while (iterator.hasNext() && (iterator.next().isDisabled() || ++memberCount < 2)) {
                // No operation
            }
        }
        return memberCount >= 2;
    }

    @Deprecated
    public boolean canWrite() {
        // Writable when the access type is at least 200 and the binder is not inactive.
        return getAccessType() >= 200 && !isInactivated();
    }

    public boolean isInactivated() {
        return getPropertyBoolValue("is_inactive");
    }

    public boolean isSubscription() {
        return getPropertyBoolValue("is_subscription");
    }

    public boolean isSR() {
        return getPropertyBoolValue("is_sr");
    }

    public boolean isContentLibrary() {
        return getPropertyBoolValue("is_content_library");
    }

    public boolean isACD() {
        return getPropertyBoolValue("is_acd");
    }

    /**
     * Scans the tags for API_sdk_hide_recording_ctrl with the value "1", like the other tag flags,
     * and sends a new tag request on each call.
     */
    public boolean isMeetDisableRecordingCtrl() {
        final List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && "API_sdk_hide_recording_ctrl".equals(tag.getName()) && tag.getValue().equals("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isRelation() {
        return getPropertyBoolValue("is_relation");
    }
}
