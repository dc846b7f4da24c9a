/*
 * Static helpers that answer UI questions about binders and meets: whether the current user may
 * accept, join, start, edit or delete a meet, whether a conversation counts as deactivated or as a
 * pending social channel, and which title, topic, time or activity text to show. Many questions
 * exist twice, once for a UserBinder and once for the BinderObject beneath it, with the same rules
 * in both. The answers read shared singletons at call time (current user profile, contact,
 * relation and ACL managers, client delegate), so the same binder can give different results as
 * that state changes. A few methods act rather than answer: accepting a binder, converting a
 * collaborator conversation, requesting a resource download URL and reformatting a typed session
 * number in place.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.Invitee;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.MEPContactManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.RelationManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class BinderUtil {
    private static final String TAG = "BinderUtil";
    /**
     * Starts at 1. generateDefaultTopic appends its current value to the localized topic word;
     * inside this class it is only read, never changed.
     */
    public static volatile int _ref_count = 1;

    /**
     * 8 * 3600 * 1000 = 28,800,000 ms, eight hours. isPastMeet treats an unstarted meet as past
     * only once this much time has gone by after its scheduled end, and canJoinMeet keeps the join
     * window open until the same moment.
     */
    public static final Long MEET_EXTENDED_TIME = 8 * 3600 * 1000L;
    // Gives owner high priority for the comparator
    private static final Comparator<BinderMember> OWNER_FIRST_COMPARATOR = new Comparator<BinderMember>() {
        @Override
        public int compare(BinderMember bm1, BinderMember bm2) {
            if (bm1.isOwner() && !bm2.isOwner()) {
                return -1;
            }
            if (!bm1.isOwner() && bm2.isOwner()) {
                return 1;
            }
            // Long.compare gives the sign directly, so large sequence values cannot overflow the
            // way a subtraction cast to int could.
            return Long.compare(bm1.getSequence(), bm2.getSequence());
        }
    };

    private BinderUtil() {
    }

    /**
     * Sends an accept request only when the binder status is 10; any other status completes at
     * once. In every path the caller gets onCompleted(null), so resultCallback must not be null
     * and the caller cannot tell an accepted binder from a skipped or failed one.
     */
    public static void acceptBinder(UserBinder binder, final Interactor.Callback<Void> resultCallback) {
        if (binder.getStatus() == 10) {
            Log.i(TAG, "initialize: auto join to the chat");
            InteractorFactory.getInstance().makeUserBindersInteractor().acceptBinder(binder,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.i(TAG, "acceptBinder: success");
                            resultCallback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.w(TAG, "acceptBinder: errorCode={}, message={}", errorCode, errorMessage);
                            // The error is only logged, and the caller is still told the step
                            // completed, so whatever flow waits on this callback carries on.
                            resultCallback.onCompleted(null);
                        }
                    });
        } else {
            resultCallback.onCompleted(null);
        }
    }

    /**
     * Requires binder status 10 and RSVP status 0. A recurring meet passes no matter its time; any
     * other meet also has to be active, meaning not past as isPastMeet defines it.
     */
    public static boolean canAcceptMeet(UserBinder binder) {
        if (binder == null) return false;

        if (binder.getStatus() != 10 ||
                binder.getRSVPStatus() != 0)
            return false;

        if (binder.isRecurringMeet()) {
            return true;
        }

        return isActiveMeet(binder);
    }

    /**
     * Uses the member RSVP status read with memberStatusInside set to true. Exception meets and
     * meets whose scheduled start is 0 or less are rejected first; the second group includes every
     * instant meet as isInstantMeet defines it.
     */
    public static boolean canAcceptMeetInDetail(UserBinder binder) {
        if (binder == null) return false;

        if (binder.isExceptionMeet()) {
            return false;
        }

        if (binder.getScheduledStartTime() <= 0) {
            return false;
        }

        int memberStatus = binder.getRSVPStatus(true);
        // Acceptance is offered either when binder status is 10 with member status 0, or when
        // member status is 30 whatever the binder status. Both cases still need the meet to be
        // active.
        if ((binder.getStatus() == 10 && memberStatus == 0) ||
                memberStatus == 30) {
            return isActiveMeet(binder);
        }

        return false;
    }

    /**
     * Defaults to true, so adding users is allowed when no listener is registered or the binder is
     * null. When a listener exists, the binder is wrapped in ChatImpl and then MEPChatImpl so the
     * listener receives the public chat type, and its answer is returned unchanged.
     */
    public static boolean canAddUserInChat(UserBinder binder) {
        MEPClientDelegate.OnAddUserInChatListener addUserInChatListener =
                ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getAddUserInChatListener();
        boolean result = true;
        if (addUserInChatListener != null && binder != null) {
            Log.d(TAG, "canAddUserInChat: callback to third-party");
            result = addUserInChatListener.canAddUserInChat(new MEPChatImpl(new ChatImpl(binder)));
        }
        Log.d(TAG, "canAddUserInChat: result={}", result);
        return result;
    }

    /**
     * Only the owner may delete, and only before the meet starts, when it is not an exception meet
     * and not yet past. Recurring meets are not excluded here.
     */
    public static boolean canDeleteMeet(UserBinder binder) {
        if (binder == null) return false;

        if (!binder.isOwner()) return false;

        if (binder.isMeetStarted())
            return false;

        if (binder.isExceptionMeet())
            return false;

        if (!isActiveMeet(binder))
            return false;

        return true;
    }

    /**
     * True when either the meet information or its member list may be edited.
     */
    public static boolean canEditMeet(UserBinder binder) {
        return canEditMeetInfo(binder) || canEditMeetMembers(binder);
    }

    /**
     * Only the owner may change meet information, and only while isMeetEditable holds.
     */
    public static boolean canEditMeetInfo(UserBinder binder) {
        if (binder == null) return false;

        if (binder.isOwner())
            return isMeetEditable(binder);

        return false;
    }

    /**
     * RSVP status 20 blocks member editing even for the owner, because it is checked first. The
     * owner then follows isMeetEditable. Anyone else must appear in the binder, either in person
     * or through a team, and the meet must not be recurring.
     */
    public static boolean canEditMeetMembers(UserBinder binder) {
        if (binder == null) return false;

        if (binder.getRSVPStatus() == 20)
            return false;

        if (binder.isOwner())
            return isMeetEditable(binder);

        // getInnerBinder is dereferenced without a null check, so a UserBinder reaching this point
        // must carry an inner binder.
        if (binder.getInnerBinder().getMyselfInBinder() == null &&
                binder.getInnerBinder().getMyselfInTeam() == null)
            return false;

        if (binder.isRecurringMeet())
            return false;

        return isMeetEditable(binder);
    }

    /**
     * Relation conversations and collaborator conversations allow backup users; a null binder does
     * not.
     */
    public static boolean canInviteBackupUser(UserBinder userBinder) {
        if (userBinder == null)
            return false;

        return userBinder.isRelation() || isCollaboratorConversation(userBinder);
    }

    /**
     * Checks if user can join the {@code meet}.
     *
     * @param binder             the meet to be checked
     * @param ignoreAcceptance   If true, the JBH time frame is checked no matter whether the meet is accepted or not.
     * @param memberStatusInside passed on when reading the RSVP status of the meet.
     * @return {@code True} indicates the user can join current {@code meet}. Otherwise, return
     * {@code False}.
     */
    public static boolean canJoinMeet(UserBinder binder, boolean ignoreAcceptance, boolean memberStatusInside) {
        // Early exits run from the cheapest rejections to the time window: exception meet, past
        // meet, RSVP status 20, then missing acceptance when acceptance is required.
        if (binder == null) return false;

        if (binder.isExceptionMeet())
            return false;

        if (isPastMeet(binder))
            return false;

        if (binder.getRSVPStatus(memberStatusInside) == 20)
            return false;

        if (!ignoreAcceptance && !isMeetAccepted(binder, memberStatusInside))
            return false;

        // A started meet is joinable once the checks above pass, and that includes its owner. The
        // owner exclusion further down applies only before the meet starts.
        if (binder.isMeetStarted())
            return true;

        if (binder.isMeetEnded())
            return false;

        final long strMeetingStartTime = binder.getScheduledStartTime();
        final long strMeetingEndTime = binder.getScheduledEndTime();
        final long now = System.currentTimeMillis();
        final long meetExtendedTime = MEET_EXTENDED_TIME;

        // The window opens 30 minutes before the scheduled start and closes MEET_EXTENDED_TIME
        // after the scheduled end. For a meet from 10:00 to 11:00 it runs from 9:30 until 19:00,
        // and only when isJBHEnabled is true.
        boolean withinJBHTimeFrame = binder.isJBHEnabled() &&
                strMeetingStartTime - now <= 30 * 60 * 1000 &&      // 30 minutes
                strMeetingEndTime + meetExtendedTime > now;

        // The meet counts as external unless the client is linked and the current user is one of
        // its meet members.
        boolean isExternalMeet = true;
        if (MEPClient.isLinked()) {
            for (BinderMember member : binder.getMeetMembers()) {
                if (member.isMyself()) {
                    isExternalMeet = false;
                    break;
                }
            }
        }

        // The owner never joins before the start through this path; canStartMeet covers the owner.
        // Example: a non-owner at 9:45 for a 10:00 meet with the window enabled gets true.
        return withinJBHTimeFrame &&
                !binder.isOwner() &&
                (isExternalMeet || ignoreAcceptance || isMeetAccepted(binder, memberStatusInside));
    }

    /**
     * Only the owner may remove members, under the same editability rule as canEditMeetInfo.
     */
    public static boolean canRemoveMeetMembers(UserBinder binder) {
        if (binder == null) return false;

        if (binder.isOwner())
            return isMeetEditable(binder);

        return false;
    }

    /**
     * True only for a binder with two or more members, so a binder holding a single member never
     * shows the warning.
     */
    public static boolean canShowShareFileWarningMessage(UserBinder binder) {
        return binder != null && binder.getMemberCount() > 1;
    }

    /**
     * Only the owner can start a meet, and only while it is not started, not an exception meet and
     * not past.
     */
    public static boolean canStartMeet(UserBinder binder) {
        if (binder == null) return false;

        if (binder.isExceptionMeet())
            return false;

        if (isPastMeet(binder))
            return false;

        return binder.isOwner() && !binder.isMeetStarted();
    }

    /**
     * Needs an access type of at least 200 and a binder that isDeactivated does not report. A null
     * binder cannot be written.
     */
    public static boolean canWrite(UserBinder binder) {
        if (binder == null) {
            return false;
        }
        return binder.getAccessType() >= 200 && !isDeactivated(binder);
    }

    /**
     * Matches on user id only, by linear scan; the first equal id returns true. A null or empty
     * list and a null user give false.
     */
    public static boolean containUser(List<BinderMember> users, UserObject userObj) {
        if (users == null || users.size() <= 0 || userObj == null) {
            return false;
        }

        for (BinderMember bm : users) {
            if (bm.getUserId().equals(userObj.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * To convert the collaborator conversation into the private conversation.
     *
     * @param binder The collaborator conversation.
     */
    public static void convertCollaboratorConversation(UserBinder binder) {
        // Local conversations are skipped. So are conversations that are not collaborator
        // conversations for the current user (external user, or owner), peers that cannot be found
        // and peers with no relation record. Only when all of these pass is a channel created for
        // the relation.
        if (binder.isLocal()) {
            return;
        }

        if (!isMyCollaboratorConversation(binder)) {
            return;
        }

        UserObject userObj = findPeerFromPrivateConversation(binder);
        if (userObj == null) {
            return;
        }

        MEPContactManager contactMgr = MEPCoreManager.getInstance().getMEPContactManager();
        UserRelation relation = contactMgr.findRelation(userObj.getUserId());
        if (relation == null) {
            return;
        }

        // The interactor is created for this call and has to receive the shared binder SDK through
        // init before createBelrazoChannel is called. The null callback means the outcome is not
        // reported back to the caller.
        UserRelationInteractorImpl interactor = new UserRelationInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), null);
        interactor.createBelrazoChannel(relation, false, null);
    }

    public static void downloadBinderResource(String binderObjectId, String resourceSn, final Interactor.Callback<String> resultCallback) {
        // An empty or null id returns at once without calling resultCallback, so a caller waiting
        // on the callback gets neither result nor error.
        if (TextUtils.isEmpty(binderObjectId)) {
            Log.w(TAG, "downloadBinderResource: invalid binder id");
            return;
        }

        JsonRequest req = new JsonRequest("DOWNLOAD_RESOURCE");
        // Each request gets a fresh random UUID as its id.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObjectId);

        try {
            // Integer.valueOf throws for null or non-numeric text such as "12a". The exception is
            // caught, so the request is still sent, only without a sequence item.
            req.addDataItem("sequence", Integer.valueOf(resourceSn));
        } catch (Exception e) {
            Log.e(TAG, "sequence is non digital");
        }
        Log.d(TAG, "downloadBinderResource: req={}", req);

        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(TAG, "downloadBinderResource: response={}", resp);
                // On success the URL comes from the "resource" string in the "properties" data
                // item and may itself be null. A success with no properties item calls neither
                // callback method. A failure passes the response's error code and description to
                // onError.
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String downloadUrl = null;
                    if (resp.getDatas() != null && resp.getDatas().dataWithKey("properties") != null) {
                        downloadUrl = resp.getDatas().dataWithKey("properties").stringValueWithKey("resource");
                        if (resultCallback != null) {
                            resultCallback.onCompleted(downloadUrl);
                        }
                    }
                } else if (resultCallback != null) {
                    resultCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * For each contact, only the first key present on both sides is compared: email, then user id,
     * then entity id. When both sides have an email that differs, the user ids are never checked,
     * so a contact with a different email but the same user id does not match. contactInfoList
     * must not be null; null entries are skipped.
     */
    public static boolean exist(List<ContactInfo> contactInfoList, BinderMember binderMember) {
        if (binderMember == null) {
            return false;
        }

        int size = contactInfoList.size();
        String beeMail = binderMember.getEmail();
        String beeUser = binderMember.getUserId();
        // A team member is compared by its team id, standing in for the user id, against the
        // contact's user id.
        if (binderMember.isTeam()) {
            beeUser = binderMember.getTeam().getTeamId();
        }
        String beeId = binderMember.getId();

        for (int i = 0; i < size; i++) {
            ContactInfo contactInfo = contactInfoList.get(i);
            if (contactInfo == null) {
                continue;
            }
            String imail = contactInfo.getEmail();
            String iuser = contactInfo.getUserId();
            String iId = null;
            // The entity id is only available when the contact's user object is an EntityBase;
            // otherwise the third comparison never applies.
            if (contactInfo.getUserObject() instanceof EntityBase) {
                iId = ((EntityBase)contactInfo.getUserObject()).getId();
            }

            if (!TextUtils.isEmpty(beeMail) &&
                    !TextUtils.isEmpty(imail)) {
                if (TextUtils.equals(beeMail, imail)) {
                    return true;
                }

            } else if (!TextUtils.isEmpty(beeUser) &&
                    !TextUtils.isEmpty(iuser)) {
                if (TextUtils.equals(beeUser, iuser)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(beeId) &&
                    !TextUtils.isEmpty(iId)) {
                if (TextUtils.equals(beeId, iId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Delegates to the BinderObject overload with the inner binder, so the rules are identical.
     */
    public static BinderMember findClientFromInboxConversation(UserBinder userBinder) {
        return findClientFromInboxConversation(userBinder.getInnerBinder());
    }

    public static BinderMember findNonOwnerPeerFromPrivateConversation(UserBinder binder) {
        return ConversationManager.findNonOwnerPeerMember(binder.getInnerBinder());
    }

    /**
     * If the current user owns the conversation the peer is the non-owner member; otherwise the
     * owner is the peer. getOwner must not return null here.
     */
    public static BinderMember findPeerFromPrivateConversation(UserBinder binder) {
        BinderMember owner = binder.getOwner();
        return owner.isMyself() ?
                findNonOwnerPeerFromPrivateConversation(binder) :
                owner;
    }

    /**
     * An internal current user takes the client member. For an external user, an inactivated
     * conversation takes the most recent deleted owner created before the inactive time, and the
     * live owner is the fallback. A relation record for that user id is preferred over the bare
     * member, since it carries relation data.
     */
    public static UserObject findPeerFromRelationConversation(UserBinder userBinder) {
        BinderMember bm = null;
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            bm = ConversationManager.findClientMember(userBinder);
        } else {
            if (userBinder.isInactivated()) {
                // Example: with inactive time 100 and deleted owners created at 40, 90 and 120,
                // the owner created at 90 is chosen, because 120 is not before 100.
                bm = findLatestMemberBefore(userBinder.getInactiveTime(), userBinder.getInnerBinder().getRawDeletedOwners());
            }

            // Fall back to the owner of the conversation
            if (bm == null) {
                bm = userBinder.getOwner();
            }
        }

        if (bm == null) {
            Log.w(TAG, "Can not find peer from my relation conversation(id={})", userBinder.getObjectId());
            return null;
        }

        MEPContactManager contactMgr = MEPCoreManager.getInstance().getMEPContactManager();
        UserRelation relation = contactMgr.findRelation(bm.getUserId());
        return relation != null ? relation : bm;
    }

    /**
     * Splits digits into three space-separated groups. Lengths 8 and 9 give 3, 3 and the rest;
     * length 10 gives 3, 4, 3. "123456789" becomes "123 456 789" and "1234567890" becomes "123
     * 4567 890". Any other length is returned unchanged, and null or empty gives "".
     */
    public static String formatSessionNumber(String sessionNumber) {
        String displaySessionNumber = "";
        if (TextUtils.isEmpty(sessionNumber)) {
            displaySessionNumber = "";
        } else if (sessionNumber.length() == 8) {
            displaySessionNumber = String.format("%s %s %s", sessionNumber.substring(0, 3), sessionNumber.substring(3, 6), sessionNumber.substring(6));
        } else if (sessionNumber.length() == 9) {
            displaySessionNumber = String.format("%s %s %s", sessionNumber.substring(0, 3), sessionNumber.substring(3, 6), sessionNumber.substring(6));
        } else if (sessionNumber.length() == 10) {
            displaySessionNumber = String.format("%s %s %s", sessionNumber.substring(0, 3), sessionNumber.substring(3, 7), sessionNumber.substring(7));
        } else {
            displaySessionNumber = sessionNumber;
        }

        return displaySessionNumber;
    }

    /**
     * Joins the localized topic word and the current _ref_count with a space.
     */
    public static String generateDefaultTopic() {
        return String.format("%s %d", ApplicationDelegate.getString(R.string.Topic), _ref_count);
    }

    /**
     * The default category and the organization category use localized labels in place of their
     * stored names; any other category shows its own name, and null gives "".
     */
    public static String getCategoryDisplayTitle(UserCategory category) {
        if (category == null) {
            return "";
        }

        if (category.isDefault()) {
            return ApplicationDelegate.getString(R.string.Default_Category);
        } else if (category.isOrg()) {
            return ApplicationDelegate.getString(R.string.Business_Library);
        } else {
            return category.getName();
        }
    }

    /**
     * Returns -1, 0, 10 or 20; isPendingSocialChannel treats 10 and 20 as pending. Social
     * conversations take the status from the client member, and all others map the relation
     * status.
     */
    public static int getChannelStatus(BinderObject binderObject) {
        if (isSocialConversation(binderObject)) {
            UserRelation relation = MEPCoreManager.getInstance().getRelationManager().findRelation(binderObject);
            // A social conversation with no relation gives -1 before any member is examined.
            if (relation == null) {
                return -1;
            }

            BinderMember clientMember = RelationManager.findClientMember(binderObject);
            if (clientMember == null) {
                Log.w(TAG, "Get channel[id={}] status failed, no client member", binderObject.getObjectId());
                return -1;
            }

            // Deleted client member
            if (clientMember.isDeleted()) {
                return 20;
            }

            if (clientMember.getStatus() == 0) {
                return 0;
            }

            return 10;
        }

        // Outside social conversations only relation status 200 (giving 0) and 100 (giving 10) are
        // mapped; every other status, or a missing relation, is logged and gives -1.
        UserRelation relation = MEPCoreManager.getInstance().getRelationManager().findRelation(binderObject);
        if (relation != null) {
            int status = relation.getStatus();
            if (status == 200) {
                return 0;
            } else if (status == 100) {
                return 10;
            }
        }

        Log.w(TAG, "Get channel[id={}] status failed, relation={}", binderObject.getObjectId(), relation);
        return -1;
    }

    /**
     * Only my relation conversations report a time; anything else, or a missing client member,
     * gives 0. The BinderObject overload also accepts collaborator conversations.
     */
    public static long getClientInvitedTime(UserBinder binder) {
        UserBinder userBinder = binder;
        if (RelationManager.isMyRelationConversation(userBinder)) {
            BinderMember client = RelationManager.findClientMember(userBinder);
            return client != null ? client.getInvitedTime() : 0;
        }
        return 0;
    }

    /**
     * Merges the ACL content edit time with the chat config's delete limit. -1 on either side
     * counts as not set, so the other value is used, and when both are set the smaller wins.
     * Example: ACL 600000 with config 300000 gives 300000; ACL -1 with config 300000 also gives
     * 300000. A null config returns the ACL value.
     */
    public static long getCommentDeleteExpireTime(ChatConfig chatConfig) {
        long time = MEPCoreManager.getInstance().getACLManager().getContentEditTime();
        if (chatConfig != null) {
            long commentDeleteTime = chatConfig.getDeleteExpireTime();
            if (time == -1) {
                time = commentDeleteTime;
            } else if (commentDeleteTime != -1) {
                time = Math.min(time, commentDeleteTime);
            }
        }
        return time;
    }

    public static long getCommentEditExpireTime(ChatConfig chatConfig) {
        // When message editing is turned off the result is 0 and no ACL or config value is read.
        // Otherwise the merge follows the delete-time rules, using the config's modify limit.
        if (!MXUIFeatureConfig.isEditMessageEnabled()) {
            return 0;
        }

        long time = MEPCoreManager.getInstance().getACLManager().getContentEditTime();
        if (chatConfig != null) {
            long commentEditTime = chatConfig.getModifyExpireTime();
            if (time == -1) {
                time = commentEditTime;
            } else if (commentEditTime != -1) {
                time = Math.min(time, commentEditTime);
            }
        }
        return time;
    }

    /**
     * Joins the first names of invitees other than the current user, skipping null entries and
     * empty first names. The counter is raised before the check, so the loop stops after the
     * fourth name: invitees A through E give "A, B, C, D". A null or empty list gives "".
     */
    public static String getDefaultTopic(List<Invitee> members) {
        String topic = "";
        if (members != null) {
            int i = 0;
            for (Invitee inv : members) {
                if (inv == null) {
                    continue;
                }

                if (inv.isMyself()) {
                    continue;
                }

                //after invite new guest which name is empty
                String name = inv.getFirstName();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                if (TextUtils.isEmpty(topic)) {
                    topic = String.format("%s", name);
                } else {
                    topic = String.format("%s, %s", topic, name);
                }
                i++;

                if (i > 3) {
                    break;
                }
            }
        }
        return topic;
    }

    /**
     * An active instant meet ends one hour (3,600,000 ms) after its actual start, and an active
     * scheduled meet at its scheduled end. A past meet uses its actual end, falling back to the
     * scheduled end. If the value is still 0, start plus one hour is used; for example, a start of
     * T with no end gives T + 3600000.
     */
    public static long getDisplayMeetEndTime(UserBinder userBinder) {
        long endTime = 0;
        if (isActiveMeet(userBinder)) {
            if (isInstantMeet(userBinder)) {
                endTime = userBinder.getMeetStartTime() + 3600 * 1000;
            } else {
                endTime = userBinder.getScheduledEndTime();
            }
        } else {
            endTime = userBinder.getMeetEndTime();
            if (endTime == 0) {
                endTime = userBinder.getScheduledEndTime();
            }
        }
        // Default to one hour after the meet start time if no end time is known
        if (endTime == 0) {
            endTime = userBinder.getMeetStartTime() + 3600 * 1000;
        }
        return endTime;
    }

    /**
     * Active instant meets show the actual start and active scheduled meets the scheduled start.
     * Past meets show the actual start, or the scheduled start when the actual one is 0.
     */
    public static long getDisplayMeetStartTime(UserBinder userBinder) {
        long startTime = 0;
        if (isActiveMeet(userBinder)) {
            if (isInstantMeet(userBinder)) {
                startTime = userBinder.getMeetStartTime();
            } else {
                startTime = userBinder.getScheduledStartTime();
            }
        } else {
            startTime = userBinder.getMeetStartTime();
            if (startTime == 0) {
                startTime = userBinder.getScheduledStartTime();
            }
        }
        return startTime;
    }

    /**
     * Rules are tried in order: ACD channel name, inbox, relation conversation, my private
     * conversation, then the binder's own name or its member names. A social-type suffix is
     * appended at the end. Returns early with no suffix for the ACD and inbox cases.
     */
    public static String getDisplayTitle(UserBinder userBinder) {
        Context context = ApplicationDelegate.getContext();
        String title = "";
        if (userBinder == null) {
            return title;
        }
        // For the ACD channel, use the name of the ACD channel matching the sequence.
        if (userBinder.isACD()) {
            ACDChannel channel = MEPChannelUtil.findACDChannelBySequence(userBinder.getACDChannelSequence());
            if (channel != null) {
                return channel.getName();
            }
        }
        // An internal user whose inbox has no client falls through to the later rules. Any other
        // user, including one with no profile, gets the group name at once.
        if (userBinder.isInbox()) {
            // Get the group name when user log in as group
            Me myProfile = MyProfileInteractorImpl.getInstance().getCurrentUser();
            if (myProfile != null && myProfile.isInternalUser()) {
                BinderMember client = findClientFromInboxConversation(userBinder);
                if (client != null) {
                    String name = UserNameUtil.getActorFullName(client);
                    return name + " (" + context.getString(R.string.inbox) + ")";
                }
            } else {
                return MEPCoreManager.getInstance().getGroupManager().getGroupObject().getName();
            }
        }

        if (RelationManager.isMyRelationConversation(userBinder)) {
            // Conversation name
            UserObject peerMember;
            // Local conversations find the peer from the owner and members, while synced ones use
            // the relation-based lookup, which can also look at deleted owners.
            if (userBinder.isLocal()) { //check the conversation is in local or not
                peerMember = BinderUtil.findPeerFromPrivateConversation(userBinder);
            } else {
                peerMember = BinderUtil.findPeerFromRelationConversation(userBinder);
            }
            if (peerMember != null) {
                String name = UserNameUtil.getActorFullName(peerMember);
                title = name;

            } else {
                // Fall back to the owner's name
                String name = UserNameUtil.getActorFullName(userBinder.getOwner());
                title = name;
            }

        } else if (BinderUtil.isMyPrivateConversation(userBinder)) {
            UserObject peer = BinderUtil.findPeerFromPrivateConversation(userBinder);
            // With no peer found, the current user's own name is shown.
            if (peer == null) { // My private conversation
                peer = MyProfileInteractorImpl.getInstance().getCurrentUser();
            }

            String name = UserNameUtil.getActorFullName(peer);
            title = name;

        } else {
            // Conversations and relations start from an empty name, so their stored names are
            // never shown and member names are always used when an inner binder exists.
            String name = userBinder.isConversation() || userBinder.isRelation() ? "" : userBinder.getName();
            boolean nameFromTriplePlay = "Conversation".equalsIgnoreCase(name) || "Chat".equalsIgnoreCase(name) || "New Chat".equalsIgnoreCase(name);
            // Example: an unnamed project binder becomes a list of up to three member names, while
            // a project binder named "Budget" keeps that name. joinMemberNames returns the
            // localized group chat label when no names are collected.
            if ((TextUtils.isEmpty(name) || (userBinder.isConversation() && (nameFromTriplePlay || userBinder.getMemberCount() <= 2))) && userBinder.getInnerBinder() != null) {
                List<BinderMember> members = userBinder.getInnerBinder().getMembers();
                name = joinMemberNames(members);
            }
            title = name;
        }

        // Social types 10, 30 and 20 each add their own localized label in parentheses; any other
        // type leaves the title as it is.
        int socialType = userBinder.getSocialType();
        if (socialType == 10) {
            title = title + " (" + context.getString(R.string.social_wechat) + ")";
        } else if (socialType == 30) {
            title = title + " (" + context.getString(R.string.social_whatsapp) + ")";
        } else if (socialType == 20) {
            title = title + " (" + context.getString(R.string.social_line) + ")";
        }
        return title;
    }

    /**
     * Same merge as getCommentDeleteExpireTime, using the config's file delete limit: -1 on either
     * side defers to the other, otherwise the smaller value wins.
     */
    public static long getFileDeleteExpireTime(ChatConfig chatConfig) {
        long time = MEPCoreManager.getInstance().getACLManager().getContentEditTime();
        if (chatConfig != null) {
            long fileDeleteTime = chatConfig.getFileDeleteExpireTime();
            if (time == -1) {
                time = fileDeleteTime;
            } else if (fileDeleteTime != -1) {
                time = Math.min(time, fileDeleteTime);
            }
        }
        return time;
    }

    /**
     * Builds a slash-separated path of folder names from the top folder down to the file's own
     * folder, with a trailing slash and without the file name. A file in C, inside B, inside A
     * gives "A/B/C/". A file with no parent gives "".
     */
    public static String getFullPathOfFile(BinderFile file) {
        BinderFolder parent = file.getParent();
        if (parent == null) {
            return "";
        }
        List<BinderFolder> ancestors = getAncestorFolders(parent);
        StringBuffer path = new StringBuffer();
        path.append(parent.getName());
        path.append('/');

        // getAncestorFolders lists the nearest ancestor first, so each one is put in front of the
        // path built so far, leaving the farthest ancestor at the start.
        for (BinderFolder ancestor : ancestors) {
            String tmp = path.toString();
            path = new StringBuffer();
            path.append(ancestor.getName());
            path.append('/');
            path.append(tmp);
        }

        return path.toString();
    }

    /**
     * Uses the binder's name. When that name is empty, or the binder is a conversation with a
     * generic name or at most two members, it is replaced by the localized meet topic built from
     * the current user's first name. If the current user is not among the members, the original
     * name is kept, even when it is empty.
     */
    public static String getMeetTopic(UserBinder userBinder) {
        String topic = "";
        if (userBinder == null) {
            return topic;
        }

        topic = userBinder.getName();
        boolean nameFromTriplePlay = "Conversation".equalsIgnoreCase(topic) || "Chat".equalsIgnoreCase(topic) || "New Chat".equalsIgnoreCase(topic);
        if ((TextUtils.isEmpty(topic) || (userBinder.isConversation() && (nameFromTriplePlay || userBinder.getMemberCount() <= 2))) && userBinder.getInnerBinder() != null) {
            List<BinderMember> members = userBinder.getInnerBinder().getMembers();

            if (members != null && members.size() > 0) {
                for (BinderMember bm : members) {
                    if (bm.isMyself()) {
                        topic = ApplicationDelegate.getString(R.string._Meet, UserNameUtil.getActorFirstName(bm));
                        break;
                    }
                }
            }
        }
        return topic;
    }

    public static String getMeetTopicForUserBinder(UserBinder userBinder) {
        String topic = "";
        Context context = ApplicationDelegate.getContext();
        UserObject myProfile = MyProfileInteractorImpl.getInstance().getCurrentUser();
        // Relation and social conversations combine the owner's first name and the first external
        // member's first name with "+". When there is no external member the text ends in "+".
        if (userBinder.isRelation() || isSocialConversation(userBinder)) {
            topic = userBinder.getOwner().getFirstName() + "+";
            for (BinderMember bm : userBinder.getInnerBinder().getMembers()) {
                if (bm.isExternalUser()) {
                    topic += bm.getFirstName();
                    break;
                }
            }
            topic = context.getString(R.string._Meet, topic);
        } else if (userBinder.isConversation()) {
            String topic_right = "";
            UserObject owner = userBinder.getOwner();
            UserObject peer = BinderUtil.findNonOwnerPeerFromPrivateConversation(userBinder);

            // A conversation with no peer uses the owner's first name alone. An external peer
            // always follows the owner. With an internal peer the current user's name comes first,
            // so an owner A with the current user B as peer gives "B+A".
            if (peer == null) {
                topic_right = owner.getFirstName();
            } else if (peer.isExternalUser()) {
                topic_right = owner.getFirstName() + "+" + peer.getFirstName();
            } else {
                if (owner.isMyself()) {
                    topic_right = owner.getFirstName() + "+" + peer.getFirstName();
                } else {
                    topic_right = peer.getFirstName() + "+" + owner.getFirstName();
                }
            }
            topic = context.getString(R.string._Meet, topic_right);
        } else { // public
            // Other binders use the current user's first name for an inbox, and the x_Meet string
            // filled with getDisplayTitle for everything else.
            if (userBinder.isInbox()) {
                topic = context.getString(R.string._Meet, myProfile.getFirstName());
            } else {
                topic = context.getString(R.string.x_Meet, getDisplayTitle(userBinder));
            }
        }
        return topic;
    }

    /**
     * Frequency type 1 gives the daily text when the interval is at most 1, otherwise the
     * every-N-days text. Types 2 and 3 list the selected days: the brackets from toString are cut
     * off and a space is added after each comma. Type 2 uses the weekly or every-N-weeks text,
     * type 3 the monthly text whatever the interval. No selected days, any other type, or a null
     * model gives "".
     */
    public static String getRepeatMeetFrequencyDescription(RepeatEntity frequencyModel) {
        String desc = "";
        if (frequencyModel != null) {
            if (frequencyModel.getFreqType() == 1) {
                if (frequencyModel.getInterval() <= 1) {
                    desc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_daily);
                } else {
                    desc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_days, frequencyModel.getInterval());
                }
            } else if (frequencyModel.getFreqType() == 2 || frequencyModel.getFreqType() == 3) {
                // toString is called before the size check, so getSelectDays must not return null
                // even when the result is going to be empty.
                String daysString = frequencyModel.getSelectDays().toString();
                daysString = daysString.substring(1, daysString.length() - 1).replaceAll(",", ", ");
                if (frequencyModel.getSelectDays().size() > 0) {
                    if (frequencyModel.getFreqType() == 2) {
                        if (frequencyModel.getInterval() <= 1) {
                            desc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_weekly_days, daysString);
                        } else {
                            desc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_weeks_days, String.valueOf(frequencyModel.getInterval()), daysString);
                        }
                    } else if (frequencyModel.getFreqType() == 3) {
                        desc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_monthly, daysString);
                    }
                }
            }
        }
        return desc;
    }

    /**
     * Same rules as getRepeatMeetFrequencyDescription, but each case picks the "_flow" variant of
     * the string.
     */
    public static String getRepeatMeetFrequencyDescriptionForFlow(RepeatEntity frequencyModel) {
        String desc = "";
        if (frequencyModel != null) {
            if (frequencyModel.getFreqType() == 1) {
                if (frequencyModel.getInterval() <= 1) {
                    desc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_daily_flow);
                } else {
                    desc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_days_flow, frequencyModel.getInterval());
                }
            } else if (frequencyModel.getFreqType() == 2 || frequencyModel.getFreqType() == 3) {
                String daysString = frequencyModel.getSelectDays().toString();
                daysString = daysString.substring(1, daysString.length() - 1).replaceAll(",", ", ");
                if (frequencyModel.getSelectDays().size() > 0) {
                    if (frequencyModel.getFreqType() == 2) {
                        if (frequencyModel.getInterval() <= 1) {
                            desc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_weekly_days_flow, daysString);
                        } else {
                            desc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_weeks_days_flow, String.valueOf(frequencyModel.getInterval()), daysString);
                        }
                    } else if (frequencyModel.getFreqType() == 3) {
                        desc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_monthly_flow, daysString);
                    }
                }
            }
        }
        return desc;
    }

    /**
     * Only a meet with exactly two members has a second participant: the first member that is
     * neither the current user nor a team. Anything else gives null.
     */
    public static BinderMember getSecondParticipant(UserBinder meet) {
        if (meet == null) {
            return null;
        }

        if (meet.isMeet() && meet.getMemberCount() == 2) {
            for (final BinderMember bm : meet.getInnerBinder().getMembers()) {
                if (!bm.isMyself() && !bm.isTeam()) {
                    return bm;
                }
            }
        }

        return null;
    }

    /**
     * Keeps digit characters only, so "123 456-789" becomes "123456789". Character.isDigit also
     * accepts digits from other scripts.
     */
    public static String getSessionNumber(Editable s) {
        StringBuffer sb = new StringBuffer();
        final int len = s.length();
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            if (Character.isDigit(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Sorting uses the same start time the UI displays.
     */
    public static long getSortMeetStartTime(UserBinder userBinder) {
        long startTime = getDisplayMeetStartTime(userBinder);
        return startTime;
    }

    /**
     * A started meet uses its actual start and an unstarted meet its creation time. Other binders
     * use the last feed timestamp, falling back to the inner binder's update time when that is 0
     * or negative.
     */
    public static long getTimeStamp(UserBinder userBinder) {
        long timestamp = 0;
        // Get the time stamp of the binder
        if (userBinder.isMeet()) {
            if (userBinder.isMeetStarted()) {
                timestamp = userBinder.getMeetStartTime();
            } else {
                timestamp = userBinder.getCreatedTime();
            }
        } else {
            timestamp = userBinder.getLastFeedTimestamp();
            if (timestamp <= 0) {
                timestamp = userBinder.getInnerBinder().getUpdatedTime();
            }
        }
        return timestamp;
    }

    /**
     * Feed types 600 to 609 each choose a localized phrase; 600 and 601 share one. Any other type,
     * including 605, returns "".
     */
    public static String getTodoActivityDescription(BinderFeed feed) {
        String desc = "";
        if (feed.getType() == 0) {
            return desc;
        }
        switch (feed.getType()) {
            case 600:
            case 601:
                desc = ApplicationDelegate.getString(R.string.created_this_to_do);
                break;
            case 602:
                desc = ApplicationDelegate.getString(R.string.updated_this_to_do);
                break;
            case 603:
                desc = ApplicationDelegate.getString(R.string.deleted_this_to_do);
                break;
            case 604:
                // A non-empty assignee name selects the "assigned to" text filled with the full
                // name from the feed; otherwise the text reports the assignee as removed.
                BinderMember assignee = feed.getEffectedUser();
                String assigneeName = UserNameUtil.getEffectedActorFullNameFromFeed(feed);
                if (assignee != null && !TextUtils.isEmpty(assignee.getName())) {
                    desc = ApplicationDelegate.getString(R.string.assigned_to, assigneeName);
                } else {
                    desc = ApplicationDelegate.getString(R.string.removed_the_assignee);
                }
                break;
            case 606:
                if (feed.isTodoAttachmentDeleted()) {
                    //deleted an attachment
                    desc = ApplicationDelegate.getString(R.string.deleted_an_attachment);
                } else {
                    //added an attachment
                    desc = ApplicationDelegate.getString(R.string.added_an_attachment);
                }
                break;
            case 607:
                BinderTodo activityTodo = feed.getActivityTodo();
                if (activityTodo != null) {
                    if (activityTodo.getDueDate() == 0) {
                        desc = ApplicationDelegate.getString(R.string.due_date_was_removed);
                    } else {
                        desc = ApplicationDelegate.getString(R.string.set_due_date, AndroidUtils.formatDueDate(activityTodo.getDueDate()));
                    }
                }
                break;
            case 608:
                desc = ApplicationDelegate.getString(R.string.completed_this_to_do);
                break;
            case 609:
                desc = ApplicationDelegate.getString(R.string.reopened_this_to_do);
                break;
            default:
                break;
        }
        return desc;
    }

    /**
     * A new interactor is created for each query, and the result reaches resultCallback
     * asynchronously.
     */
    public static void getUserBinderFromBinderId(String binderId, final Interactor.Callback<UserBinder> resultCallback) {
        UserBindersInteractorImpl ubi = new UserBindersInteractorImpl();
        ubi.queryBinder(binderId, resultCallback);
    }

    /**
     * True when some non-null member is an organization member whose team id exactly equals orgId.
     * A null binder, empty id or empty member list gives false.
     */
    public static boolean haveOrgMemberWithID(UserBinder userBinder, String orgId) {
        if (userBinder == null || TextUtils.isEmpty(orgId)) {
            return false;
        }

        List<BinderMember> members = userBinder.getInnerBinder().getMembers();
        if (members == null || members.isEmpty()) {
            return false;
        }

        for (BinderMember member : members) {
            if ((member != null)
                    && member.isOrg()
                    && (member.getTeam() != null)
                    && Objects.equals(member.getTeam().getTeamId(), orgId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same search as haveOrgMemberWithID, but over members flagged as teams.
     */
    public static boolean haveTeamMemberWithID(UserBinder userBinder, String teamId) {
        if (userBinder == null || TextUtils.isEmpty(teamId)) {
            return false;
        }

        List<BinderMember> members = userBinder.getInnerBinder().getMembers();
        if (members == null || members.isEmpty()) {
            return false;
        }

        for (BinderMember member : members) {
            if ((member != null)
                    && member.isTeam()
                    && (member.getTeam() != null)
                    && Objects.equals(member.getTeam().getTeamId(), teamId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A meet is active exactly when isPastMeet is false.
     */
    public static boolean isActiveMeet(final UserBinder userBinder) {
        return !isPastMeet(userBinder);
    }

    /**
     * Compares both directions as sets: each contact must match some member, and each member must
     * match some contact, except the current user as a person and bots. Example: members {me, X,
     * bot} with contacts {X} gives true. Repeats are not counted, and a null list on either side
     * gives true.
     */
    public static boolean isBinderMembersSameAsInvitees(List<BinderMember> members, List<ContactInfo> contacts) {
        if (members == null || contacts == null) {
            return true;
        }

        for (ContactInfo info : contacts) {
            if (!exist(members, info)) {
                return false;
            }
        }

        Iterator<BinderMember> iterator = members.iterator();
        while (iterator.hasNext()) {
            final BinderMember member = iterator.next();
            if (!member.isTeam() && member.isMyself()) {
                continue;
            }

            if (member.isBot())
                continue;

            if (!exist(contacts, member)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pending means getChannelStatus returned 10.
     */
    public static boolean isClientPending(UserBinder userBinder) {
        return getChannelStatus(userBinder) == 10;
    }

    /**
     * The rule lives in ConversationManager; this passes whether the current user is external.
     */
    public static boolean isCollaboratorConversation(UserBinder userBinder) {
        UserObject uo = MyProfileInteractorImpl.getInstance().getCurrentUser();
        return ConversationManager.isCollaboratorConversation(userBinder, uo.isExternalUser());
    }

    /**
     * True when the full configured domain string occurs in the URL and the path has exactly three
     * segments, the first being "room", such as /room/a/b. A missing factory, empty domain, domain
     * without host or malformed domain gives false.
     */
    public static boolean isCustomPersonalUrl(String personalUrl) {
        if (TextUtils.isEmpty(personalUrl)) return false;

        BizServerFactory bizServerFactory = ApplicationDelegate.getInstance().getBizServerFactory();
        if (bizServerFactory != null) {
            String bizDomain = bizServerFactory.getProvider().getDomainUrl();
            if (!TextUtils.isEmpty(bizDomain)) {
                try {
                    URL url = new URL(bizDomain);
                    String host = url.getHost();

                    if (TextUtils.isEmpty(host)) return false;

                    Uri personalUri = Uri.parse(personalUrl);
                    List<String> segments = personalUri.getPathSegments();
                    String head = "room";

                    // contains is a plain substring test against the whole domain string, scheme
                    // included, not a comparison of hosts.
                    return personalUrl.contains(bizDomain) && segments != null && segments.size() == 3 && segments.get(0).equals(head);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * A binder is deactivated when it is inactivated, when it is an inbox with a deleted external
     * member, or when it is a conversation or relation whose owner or peer is missing, deleted or
     * disabled. Pending social relation channels are never deactivated, and every other binder
     * type gives false.
     */
    public static boolean isDeactivated(BinderObject binder) {
        if (binder == null) {
            return false;
        }

        if (binder.isInactivated()) {
            return true;
        }

        // For Inbox conversation, check the deleted status from the deleted members.
        if (isInboxInactivated(binder)) {
            return true;
        }

        if (binder.isConversation()) {
            BinderMember owner = binder.getOwner();
            BinderMember peer = BinderUtil.findNonOwnerPeerFromPrivateConversation(binder);
            // Each member is first resolved to its relation or contact record, so the disabled
            // flag is read from that record when one exists.
            return owner == null ||
                    owner.isDeleted() ||
                    BinderUtil.resolveContact(owner).isDisabled() ||
                    peer == null ||
                    peer.isDeleted() ||
                    BinderUtil.resolveContact(peer).isDisabled();
        } else if (binder.isRelation()) {
            if (isPendingSocialChannel(binder)) {
                return false;
            }

            BinderMember owner = binder.getOwner();
            BinderMember peer = BinderUtil.findNonOwnerPeerFromPrivateConversation(binder);
            return owner == null ||
                    owner.isDeleted() ||
                    BinderUtil.resolveContact(owner).isDisabled() ||
                    peer == null ||
                    peer.isDeleted() ||
                    BinderUtil.resolveContact(peer).isDisabled();

        }

        return false;
    }

    /**
     * Same rules as the BinderObject overload, applied to a UserBinder.
     */
    public static boolean isDeactivated(UserBinder binder) {
        if (binder == null) {
            return false;
        }

        if (binder.isInactivated()) {
            return true;
        }

        // For Inbox conversation, check the deleted status from the deleted members.
        if (isInboxInactivated(binder)) {
            return true;
        }

        if (binder.isConversation()) {
            BinderMember owner = binder.getOwner();
            BinderMember peer = BinderUtil.findNonOwnerPeerFromPrivateConversation(binder);
            return owner == null ||
                    owner.isDeleted() ||
                    BinderUtil.resolveContact(owner).isDisabled() ||
                    peer == null ||
                    peer.isDeleted() ||
                    BinderUtil.resolveContact(peer).isDisabled();
        } else if (binder.isRelation()) {
            if (isPendingSocialChannel(binder)) {
                return false;
            }

            BinderMember owner = binder.getOwner();
            BinderMember peer = BinderUtil.findNonOwnerPeerFromPrivateConversation(binder);
            return owner == null ||
                    owner.isDeleted() ||
                    BinderUtil.resolveContact(owner).isDisabled() ||
                    peer == null ||
                    peer.isDeleted() ||
                    BinderUtil.resolveContact(peer).isDisabled();
        }

        return false;
    }

    /**
     * True for an inbox with no internal member at all, disabled ones included. A non-inbox or a
     * null member list gives false; an empty list gives true.
     */
    public static boolean isInboxHasNoGuest(BinderObject binder) {
        if (!binder.isInbox())
            return false;

        List<BinderMember> members = binder.getMembers();
        if (members == null)
            return false;

        for (final BinderMember bm : members) {
            if (bm.isInternalUser()) return  false;
        }

        return true;
    }

    /*
     * For Inbox conversation, check the deleted status from the deleted members.
     */
    public static boolean isInboxInactivated(UserBinder binder) {
        if (!binder.isInbox()) {
            return false;
        }
        List<BinderMember> deletedMembers = binder.getInnerBinder().getDeletedMembers();
        if (deletedMembers != null) {
            for (BinderMember member : deletedMembers) {
                if (member.isExternalUser()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Iterates getDeletedMembers directly, so an inbox here must return a non-null list.
     */
    public static boolean isInboxInactivated(BinderObject binderObject) {
        if (binderObject.isInbox()) {
            for (BinderMember member : binderObject.getDeletedMembers()) {
                if (member.isExternalUser()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike isInboxHasNoGuest, disabled internal users are ignored, so an inbox whose only
     * internal member is disabled gives true.
     */
    public static boolean isInboxWithoutGuest(BinderObject binderObject) {
        if (!binderObject.isInbox()) {
            return false;
        }

        for (BinderMember member : binderObject.getMembers()) {
            if (member.isInternalUser() && !member.isDisabled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Instant means the scheduled start is exactly 0; a null binder gives false.
     */
    public static boolean isInstantMeet(UserBinder userBinder) {
        if (userBinder == null) {
            return false;
        }
        return userBinder.getScheduledStartTime() == 0;
    }

    /**
     * Accepted means RSVP status 10 or binder status 0. Exception meets are never accepted.
     */
    public static boolean isMeetAccepted(UserBinder meet, boolean memberStatusInside) {
        if (meet == null) return false;

        if (meet.isExceptionMeet())
            return false;

        return meet.getRSVPStatus(memberStatusInside) == 10 ||
                meet.getStatus() == 0;
    }

    /**
     * Only a meet with a positive scheduled end can be expired, so an unscheduled meet that
     * isPastMeet reports as past is still not expired.
     */
    public static boolean isMeetExpired(final UserBinder meet) {
        return meet.getScheduledEndTime() > 0 && BinderUtil.isPastMeet(meet);
    }

    /**
     * True when the URL holds the configured host followed by "/" and exactly nine digits at its
     * end; find allows any text before the host. "host/123456789" matches, while both
     * "host/12345678" and "host/1234567890" fail.
     */
    public static boolean isMeetLink(String strTargetUrl) {

        if (TextUtils.isEmpty(strTargetUrl)) {
            return false;
        }

        Log.d(TAG, "isMeetLink(), strTargetUrl={}", strTargetUrl);

        BizServerFactory bizServerFactory = ApplicationDelegate.getInstance().getBizServerFactory();
        if (bizServerFactory != null) {
            String strDomain = bizServerFactory.getProvider().getDomainUrl();
            Log.d(TAG, "isMeetLink(), strDomain={}", strDomain);
            if (!TextUtils.isEmpty(strDomain)) {
                try {
                    URL url = new URL(strDomain);
                    String strHost = url.getHost();
                    String strRegEx = strHost + "/[0-9]{9}$";
                    Pattern pattern = Pattern.compile(strRegEx);
                    return pattern.matcher(strTargetUrl).find();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * A conversation is my collaborator conversation when the current user is external or owns it.
     */
    public static boolean isMyCollaboratorConversation(UserBinder userBinder) {
        if (!userBinder.isConversation()) {
            return false;
        }

        UserObject uo = MyProfileInteractorImpl.getInstance().getCurrentUser();
        return uo.isExternalUser() || userBinder.isOwner();
    }

    /**
     * Same rule as the UserBinder overload, with ownership read from the owner member.
     */
    public static boolean isMyCollaboratorConversation(BinderObject binderObject) {
        if (!binderObject.isConversation()) {
            return false;
        }

        UserObject uo = MyProfileInteractorImpl.getInstance().getCurrentUser();
        return uo.isExternalUser() || binderObject.getOwner().isMyself();
    }

    public static boolean isMyPrivateConversation(UserBinder userBinder) {
        return ConversationManager.isMyPrivateConversation(userBinder);
    }

    /**
     * An ended meet is past. A started meet that has not ended is never past, however late it is.
     * An unstarted meet becomes past MEET_EXTENDED_TIME after its scheduled end: ending at 11:00
     * and checked at 19:01 it is past. One whose scheduled end is 0 is past at once.
     */
    public static boolean isPastMeet(final UserBinder userBinder) {
        if (userBinder.isMeetEnded()) {
            return true;
        }

        final long endExcludeJBHTime = MEET_EXTENDED_TIME;
        if (!userBinder.isMeetStarted() && !userBinder.isMeetEnded() &&
                userBinder.getScheduledEndTime() + endExcludeJBHTime < System.currentTimeMillis()) {
            return true;
        }

        return false;
    }

    /**
     * Only social conversations can be pending, and only with channel status 20 or 10; a null
     * binder gives false.
     */
    public static boolean isPendingSocialChannel(UserBinder userBinder) {
        if (userBinder == null) {
            return false;
        }
        return isSocialConversation(userBinder) && (getChannelStatus(userBinder) == 20 ||
                getChannelStatus(userBinder) == 10);
    }

    /**
     * Every binder type not excluded by these five checks counts as a project.
     */
    public static boolean isProjectConversation(BinderObject binderObject) {
        return !binderObject.isConversation()
                && !binderObject.isRelation()
                && !binderObject.isACD()
                && !binderObject.isSR()
                && !binderObject.isSubscription();
    }

    /**
     * Equal when both are the same instance, or when both id and object id match. getId and
     * getObjectId must not be null on the left.
     */
    public static boolean isSameMeet(UserBinder lhs, UserBinder rhs) {
        if (rhs == null || lhs == null) {
            return false;
        }

        if (lhs == rhs) {
            return true;
        }

        return lhs.getId().equals(rhs.getId()) && lhs.getObjectId().equals(rhs.getObjectId());
    }

    /**
     * Two different instances with an empty or null binder id are never equal, even if both are
     * empty.
     */
    public static boolean isSameUserBinder(UserBinder lhs, UserBinder rhs) {
        if (rhs == null || lhs == null) {
            return false;
        }

        if (lhs == rhs) {
            return true;
        }

        if (TextUtils.isEmpty(lhs.getBinderId()) || TextUtils.isEmpty(rhs.getBinderId())) {
            return false;
        } else {
            return lhs.getBinderId().equals(rhs.getBinderId());
        }
    }

    /**
     * Editable means not started, not an exception meet and not past; it says nothing about who is
     * asking.
     */
    private static boolean isMeetEditable(UserBinder binder) {
        if (binder == null) return false;

        if (binder.isMeetStarted())
            return false;

        if (binder.isExceptionMeet())
            return false;

        return isActiveMeet(binder);
    }

    /**
     * Any non-zero social type counts as social.
     */
    public static boolean isSocialConversation(UserBinder userBinder) {
        return userBinder.getSocialType() != 0;
    }

    /**
     * Approval is needed unless the current user is in the binder as owner or delegate. A null
     * binder, or a user not in it, also needs approval.
     */
    public static boolean requestNeedApproval(BinderObject bo) {
        boolean isOwner = false;
        boolean isDelegate = false;
        if (bo != null) {
            BinderMember clientUserInBinder = bo.getMyselfInBinder();
            if (clientUserInBinder != null && clientUserInBinder.isOwner()) {
                isOwner = true;
            }
            if (clientUserInBinder != null && clientUserInBinder.isDelegate()) {
                isDelegate = true;
            }
        }
        return !isOwner && !isDelegate;
    }

    /**
     * A single member gives a name only when it is the current user. With more members, nulls,
     * bots and the current user as a person are skipped and at most three names are joined: owner
     * X with members A, B, C gives "X, A, B". An empty result becomes the localized group chat
     * label.
     */
    private static String joinMemberNames(List<BinderMember> members) {
        String name = "";
        if (members.size() == 1) {
            BinderMember member = members.get(0);
            if (member != null && member.isMyself()) {
                name = UserNameUtil.getMemberFullName(member);
            }
        } else {
            // The list passed in is sorted in place, so the caller's list order changes to owner
            // first, then ascending sequence.
            Collections.sort(members, OWNER_FIRST_COMPARATOR);
            int i = 0;
            for (BinderMember member : members) {
                if (member == null) {
                    continue;
                }
                if (member.isBot()) { // Exclude bot member
                    continue;
                }

                String memberName = UserNameUtil.getMemberFullName(member);

                //only team object not do the skip operation
                if (!member.isTeam() && member.isMyself()) {
                    continue;
                }

                if (TextUtils.isEmpty(name)) {
                    name = String.format("%s", memberName);
                } else {
                    name = String.format("%s, %s", name, memberName);
                }

                i++;
                if (i >= 3) {
                    break;
                }
            }
        }

        return TextUtils.isEmpty(name) ? ApplicationDelegate.getString(R.string.Group_Chat) : name;
    }

    /**
     * Same rule as the UserBinder overload.
     */
    public static boolean canInviteBackupUser(BinderObject binderObject) {
        if (binderObject == null)
            return false;

        return binderObject.isRelation() || isCollaboratorConversation(binderObject);
    }

    /**
     * Same rule as the UserBinder overload: access type 200 or more and not deactivated.
     */
    public static boolean canWrite(BinderObject binderObject) {
        if (binderObject == null) {
            return false;
        }
        return binderObject.getAccessType() >= 200 && !isDeactivated(binderObject);
    }

    /**
     * Find the external client member from the inbox conversation, looking at the current members
     * first and then at the deleted users.
     *
     * @return the client member
     */
    public static BinderMember findClientFromInboxConversation(BinderObject binderObject) {
        // Live members are searched before deleted users, skipping the current user and bots, and
        // the first external user found wins. With no match in either list the result is null.
        for (final BinderMember bm : binderObject.getMembers()) {
            if (bm.isMyself()) continue;

            if (bm.isBot())
                continue;

            if (bm.isExternalUser()) {
                return bm;
            }
        }

        List<BinderMember> deletedUsers = binderObject.getDeletedUsers();
        for (BinderMember member : deletedUsers) {
            if (member.isMyself())
                continue;

            if (member.isBot())
                continue;

            if (member.isExternalUser()) {
                return member;
            }
        }

        return null;
    }

    /**
     * Find the opposite of the owner member from the private conversation(1-to-1 conversation)
     */
    public static BinderMember findNonOwnerPeerFromPrivateConversation(BinderObject binderObject) {
        return ConversationManager.findNonOwnerPeerMember(binderObject);
    }

    /**
     * Check the conversation is my private conversation.
     */
    public static boolean isMyPrivateConversation(BinderObject binderObject) {
        return ConversationManager.isMyPrivateConversation(binderObject);
    }

    /**
     * Same rule as the UserBinder overload.
     */
    public static boolean isPendingSocialChannel(BinderObject binderObject) {
        if (binderObject == null) {
            return false;
        }
        return isSocialConversation(binderObject) && (getChannelStatus(binderObject) == 20 ||
                getChannelStatus(binderObject) == 10);
    }

    public static boolean isSocialConversation(BinderObject userBinder) {
        return userBinder.getSocialType() != 0;
    }

    /**
     * Check the conversation is a collaborator conversation.
     */
    public static boolean isCollaboratorConversation(BinderObject binderObject) {
        UserObject uo = MyProfileInteractorImpl.getInstance().getCurrentUser();
        return ConversationManager.isCollaboratorConversation(binderObject, uo.isExternalUser());
    }

    /**
     * Same rule as the UserBinder overload: the non-owner member when the current user owns the
     * conversation, otherwise the owner.
     */
    public static BinderMember findPeerFromPrivateConversation(BinderObject binderObject) {
        BinderMember owner = binderObject.getOwner();
        return owner.isMyself() ?
                findNonOwnerPeerFromPrivateConversation(binderObject) :
                owner;
    }

    /**
     * Same peer rules as the UserBinder overload, reading deleted owners and inactive time
     * straight from the binder object.
     */
    public static UserObject findPeerFromRelationConversation(final BinderObject conversation) {
        BinderMember peerMember = null;
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            peerMember = ConversationManager.findClientMember(conversation);
        } else {
            if (conversation.isInactivated()) {
                peerMember = findLatestMemberBefore(conversation.getInactiveTime(),
                        conversation.getRawDeletedOwners());
            }

            // Fall back to the owner of the conversation
            if (peerMember == null) {
                peerMember = conversation.getOwner();
            }
        }

        if (peerMember == null) {
            Log.w(TAG, "Can not find peer from my relation conversation(id={})", conversation.getObjectId());
            return null;
        }

        MEPContactManager contactMgr = MEPCoreManager.getInstance().getMEPContactManager();
        UserRelation relation = contactMgr.findRelation(peerMember.getUserId());
        return relation != null ? relation : peerMember;
    }

    /**
     * Unlike the UserBinder overload, collaborator conversations also report the client's invited
     * time.
     */
    public static long getClientInvitedTime(BinderObject conversation) {
        if (RelationManager.isMyRelationConversation(conversation) ||
                isCollaboratorConversation(conversation)) {
            BinderMember client = RelationManager.findClientMember(conversation);
            return client != null ? client.getInvitedTime() : 0;
        }
        return 0;
    }

    /**
     * The listener needs a UserBinder, which is looked up by binder id. When none is found, adding
     * stays allowed.
     */
    public static boolean canAddUserInChat(BinderObject binderObject) {
        MEPClientDelegate.OnAddUserInChatListener addUserInChatListener =
                ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getAddUserInChatListener();
        boolean result = true;
        if (addUserInChatListener != null && binderObject != null) {
            Log.d(TAG, "canAddUserInChat: callback to third-party");
            UserBinder userBinder = UserBinderUtils.getUserBinder(binderObject.getBinderId());
            if (userBinder != null) {
                result = addUserInChatListener.canAddUserInChat(new MEPChatImpl(new ChatImpl(userBinder)));
            }
        }
        Log.d(TAG, "canAddUserInChat: result={}", result);
        return result;
    }

    /**
     * Same topic rules as getMeetTopicForUserBinder, except that the conversation branch has no
     * separate case for a missing peer.
     */
    public static String getMeetTopic(BinderObject binderObject) {
        String topic = "";
        Context context = ApplicationDelegate.getContext();
        UserObject myProfile = MyProfileInteractorImpl.getInstance().getCurrentUser();
        if (binderObject.isRelation() || isSocialConversation(binderObject)) {
            topic = binderObject.getOwner().getFirstName() + "+";
            for (BinderMember bm : binderObject.getMembers()) {
                if (bm.isExternalUser()) {
                    topic += bm.getFirstName();
                    break;
                }
            }
            topic = context.getString(R.string._Meet, topic);
        } else if (binderObject.isConversation()) {
            String topic_right = "";
            UserObject owner = binderObject.getOwner();
            UserObject peer = BinderUtil.findNonOwnerPeerFromPrivateConversation(binderObject);

            if (peer.isExternalUser()) {
                topic_right = owner.getFirstName() + "+" + peer.getFirstName();
            } else {
                if (owner.isMyself()) {
                    topic_right = owner.getFirstName() + "+" + peer.getFirstName();
                } else {
                    topic_right = peer.getFirstName() + "+" + owner.getFirstName();
                }
            }
            topic = context.getString(R.string._Meet, topic_right);
        } else { // public
            if (binderObject.isInbox()) {
                topic = context.getString(R.string._Meet, myProfile.getFirstName());
            } else {
                topic = context.getString(R.string.x_Meet, getDisplayTitle(binderObject));
            }
        }
        return topic;
    }

    /**
     * Formats the typed session number in place as groups of digits separated by spaces.
     * The original text is restored if it contains anything other than digits, spaces or a
     * leading '+'.
     */
    public static void formatSessionNumber(Editable text) {
        // Text of three characters or fewer is left as it is. A copy is taken before the spaces
        // are stripped so the text can be restored whole.
        int length = text.length();
        if (length <= 3) {
            return;
        }
        int i = 0;
        CharSequence saved = text.subSequence(0, length);
        stripSpaces(text);
        int strippedLength = text.length();
        int[] spacePositions = new int[3];
        int spaceCount = 0;
        int state = 1;
        int digitCount = 0;
        for (int pos = 0; pos < strippedLength; pos++) {
            char ch = text.charAt(pos);
            if (ch == ' ') {
                state = 4;
                continue;
            }
            // After stripping, spaces are inserted before the fourth and seventh digits: "1234567"
            // becomes "123 456 7" and "1234567890" becomes "123 456 7890". This differs from the
            // 3-4-3 grouping the String overload gives ten digits.
            if (ch >= '0' && ch <= '9') {
                if (state == 2) {
                    // A digit after a leading '+' restores the original text
                    text.replace(0, strippedLength, saved);
                    return;
                }
                if (state == 3 || (state != 4 && (digitCount == 3 || digitCount == 6))) {
                    spacePositions[spaceCount++] = pos;
                }
                digitCount++;
                state = 1;
                continue;
            }
            // A '+' is allowed only as the first character; if a digit then follows it, the
            // original text is put back.
            if (ch == '+' && pos == 0) {
                state = 2;
                continue;
            }
            // Any other character restores the original text
            text.replace(0, strippedLength, saved);
            return;
        }
        for (; i < spaceCount; i++) {
            // Each earlier insertion shifts the later positions right by one, so the i-th recorded
            // position is moved by i.
            int insertAt = spacePositions[i] + i;
            text.replace(insertAt, insertAt, " ");
        }
        // Remove trailing spaces
        for (int end = text.length(); end > 0; end--) {
            int last = end - 1;
            if (text.charAt(last) != ' ') {
                break;
            }
            text.delete(last, end);
        }
    }

    /**
     * Mirror of the other exist overload: per member, only the first key both sides have is
     * compared, email, then user id (team id for teams), then entity id. members must not be null.
     */
    public static boolean exist(List<BinderMember> members, ContactInfo contactInfo) {
        if (contactInfo == null) {
            return false;
        }

        int size = members.size();
        String imail = contactInfo.getEmail();
        String iuser = contactInfo.getUserId();
        String iId = null;
        if (contactInfo.getUserObject() instanceof EntityBase) {
            iId = ((EntityBase) contactInfo.getUserObject()).getId();
        }

        for (int i = 0; i < size; i++) {
            BinderMember binderMember = members.get(i);
            if (binderMember == null) {
                continue;
            }
            String beeMail = binderMember.getEmail();
            String beeUser = binderMember.getUserId();
            if (binderMember.isTeam()) {
                beeUser = binderMember.getTeam().getTeamId();
            }
            String beeId = binderMember.getId();

            if (!TextUtils.isEmpty(imail) &&
                    !TextUtils.isEmpty(beeMail)) {
                if (TextUtils.equals(imail, beeMail)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(iuser) &&
                    !TextUtils.isEmpty(beeUser)) {
                if (TextUtils.equals(iuser, beeUser)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(iId) &&
                    !TextUtils.isEmpty(beeId)) {
                if (TextUtils.equals(iId, beeId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The index moves on only past a non-space, so runs of spaces are removed in full without
     * skipping characters.
     */
    private static void stripSpaces(Editable text) {
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == ' ')
                text.delete(i, i + 1);
            else
                i++;
        }
    }

    /**
     * Returns the chain above the folder, nearest first, without the folder itself; a folder with
     * no parent gives an empty list, and null gives null.
     */
    private static List<BinderFolder> getAncestorFolders(BinderFolder folder) {
        if (folder == null) {
            return null;
        }
        List<BinderFolder> ancestors = new ArrayList<>();
        BinderFolder parent = folder.getParent();
        while (parent != null) {
            ancestors.add(parent);
            parent = parent.getParent();
        }
        return ancestors;
    }

    /**
     * Get the channel status of user binder.
     *
     * @param userBinder
     * @return 0, 10 or 20, or -1 if the status can not be determined
     */
    public static int getChannelStatus(UserBinder userBinder) {
        if (isSocialConversation(userBinder)) {
            UserRelation relation = MEPCoreManager.getInstance().getRelationManager().findRelation(userBinder);
            if (relation == null) {
                return -1;
            }

            BinderMember clientMember = RelationManager.findClientMember(userBinder);
            if (clientMember == null) {
                Log.w(TAG, "Get channel[id={}] status failed, no client member", userBinder.getBinderId());
                return -1;
            }

            // Deleted client member
            if (clientMember.isDeleted()) {
                return 20;
            }

            if (clientMember.getStatus() == 0) {
                return 0;
            }

            return 10;
        }

        UserRelation relation = MEPCoreManager.getInstance().getRelationManager().findRelation(userBinder);
        if (relation != null) {
            int status = relation.getStatus();
            if (status == 200) {
                return 0;
            } else if (status == 100) {
                return 10;
            }
        }

        Log.w(TAG, "Get channel[id={}] status failed, relation={}", userBinder.getBinderId(), relation);
        return -1;
    }

    /**
     * Only members created strictly before the time count; on equal creation times the first one
     * seen is kept. An empty list, or no earlier member, gives null.
     */
    private static BinderMember findLatestMemberBefore(final long time, List<BinderMember> members) {
        BinderMember newestMember = null;
        for (BinderMember bm : members) {
            if (bm.getCreateTime() < time) {
                if (newestMember == null || newestMember.getCreateTime() < bm.getCreateTime()) {
                    newestMember = bm;
                }
            }
        }
        return newestMember;
    }

    /**
     * Prefers the relation record, then the contact record, then the object itself, so the result
     * is never null for a non-null input.
     */
    private static UserObject resolveContact(UserObject uo) {
        MEPContactManager contactMgr = MEPCoreManager.getInstance().getMEPContactManager();
        UserRelation relation = contactMgr.findRelation(uo.getUserId());
        if (relation != null) {
            return relation;
        }

        UserContact contact = contactMgr.findContact(uo.getUserId());
        if (contact != null) {
            return contact;
        }

        return uo;
    }

    /**
     * Same title rules as the UserBinder overload, except that members are read from the binder
     * object itself, with no inner binder check.
     */
    public static String getDisplayTitle(BinderObject userBinder) {
        Context context = ApplicationDelegate.getContext();
        String title = "";
        if (userBinder == null) {
            return title;
        }
        // For the ACD channel, use the name of the ACD channel matching the sequence.
        if (userBinder.isACD()) {
            ACDChannel channel = MEPChannelUtil.findACDChannelBySequence(userBinder.getACDChannelSequence());
            if (channel != null) {
                return channel.getName();
            }
        }
        if (userBinder.isInbox()) {
            // Get the group name when user log in as group
            Me myProfile = MyProfileInteractorImpl.getInstance().getCurrentUser();
            if (myProfile != null && myProfile.isInternalUser()) {
                BinderMember client = findClientFromInboxConversation(userBinder);
                if (client != null) {
                    String name = UserNameUtil.getActorFullName(client);
                    return name + " (" + context.getString(R.string.inbox) + ")";
                }
            } else {
                return MEPCoreManager.getInstance().getGroupManager().getGroupObject().getName();
            }
        }

        if (RelationManager.isMyRelationConversation(userBinder)) {
            // Conversation name
            UserObject peerMember;
            if (userBinder.isLocal()) { //check the conversation is in local or not
                peerMember = BinderUtil.findPeerFromPrivateConversation(userBinder);
            } else {
                peerMember = BinderUtil.findPeerFromRelationConversation(userBinder);
            }
            if (peerMember != null) {
                String name = UserNameUtil.getActorFullName(peerMember);
                title = name;

            } else {
                // Fall back to the owner's name
                String name = UserNameUtil.getActorFullName(userBinder.getOwner());
                title = name;
            }

        } else if (BinderUtil.isMyPrivateConversation(userBinder)) {
            UserObject peer = BinderUtil.findPeerFromPrivateConversation(userBinder);
            if (peer == null) { // My private conversation
                peer = MyProfileInteractorImpl.getInstance().getCurrentUser();
            }

            String name = UserNameUtil.getActorFullName(peer);
            title = name;

        } else {
            String name = userBinder.isConversation() || userBinder.isRelation() ? "" : userBinder.getName();
            boolean nameFromTriplePlay = "Conversation".equalsIgnoreCase(name) || "Chat".equalsIgnoreCase(name) || "New Chat".equalsIgnoreCase(name);
            if (TextUtils.isEmpty(name) || (userBinder.isConversation() && (nameFromTriplePlay || userBinder.getMemberCount() <= 2))) {
                List<BinderMember> members = userBinder.getMembers();
                name = joinMemberNames(members);
            }
            title = name;
        }

        if (userBinder.getSocialType() == 10) {
            title = title + " (" + context.getString(R.string.social_wechat) + ")";
        } else if (userBinder.getSocialType() == 30) {
            title = title + " (" + context.getString(R.string.social_whatsapp) + ")";
        } else if (userBinder.getSocialType() == 20) {
            title = title + " (" + context.getString(R.string.social_line) + ")";
        }
        return title;
    }

    /**
     * Starts from the binder name stored in the feed. It is replaced by up to three member names
     * when empty, or when the feed's binder is a conversation with a generic name (compared
     * ignoring case) or at most two members. Example: a five-member conversation named "chat"
     * shows member names. getInnerBinder must not be null.
     */
    public static String getDisplayTitle(BinderFeed feed) {
        if (feed == null) {
            return "";
        }
        String name = feed.getBinderName();
        boolean nameFromTriplePlay = "Conversation".equalsIgnoreCase(name) || "Chat".equalsIgnoreCase(name) || "New Chat".equalsIgnoreCase(name);
        BinderObject binderObject = feed.getInnerBinder();
        if (TextUtils.isEmpty(name) || (binderObject.isConversation() && (nameFromTriplePlay || binderObject.getMemberCount() <= 2))) {
            List<BinderMember> members = binderObject.getMembers();
            name = joinMemberNames(members);
        }
        return name;
    }
}
