/*
 * Reads capability limits and flags from UserCapInteractorImpl and applies them to meetings,
 * conversation members, file uploads and chat history. getCapValue and getCapFlag read cap type 1,
 * while the MeetOwner getters and getSessionUserMaxValue read type 0; flags are stored as numbers,
 * where nonzero means true. Most check methods compare a count, size or time against a limit and
 * treat a limit of 0 or less as no limit. On overrun they notify the UserActionExceededCallback
 * from MXUICustomizer, show a dialog or post an ActionEvent, then return true.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUserActionExceededCallback;
import com.belrazo.binder.sdk.UserActionExceededCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.EventListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserCapUtil {

    /**
     * Defaults to true, so an unset capability allows recording.
     */
    public static boolean getAllowMeetRecording() {
        return getCapFlag("allow_meet_recording", true);
    }

    public static boolean getMeetOwnerAllowMeetRecording() {
        // Reads the same flag as getAllowMeetRecording, but for cap type 0 instead of 1.
        return getCapFlagForType(0, "allow_meet_recording", true);
    }

    public static boolean getAllowMeetVOIP() {
        return getCapFlag("allow_meet_voip", true);
    }

    public static boolean getMeetOwnerAllowMeetVOIP() {
        return getCapFlagForType(0, "allow_meet_voip", true);
    }

    public static boolean getAllowMeetTelephony() {
        return getCapFlag("allow_meet_telephony", true);
    }

    public static boolean getMeetOwnerAllowMeetTelephony() {
        return getCapFlagForType(0, "allow_meet_telephony", true);
    }

    public static long getMeetOwnerDurationValue() {
        // Cap type 0 duration limit, 0 when unset.
        return getCapValueForType(0, "meet_duration_max", 0);
    }

    public static long getOriginalBoardHistoryMaxValue() {
        return getCapValue("board_history_max", 0);
    }

    /**
     * Returns the earliest timestamp of visible binder history, or 0 if unlimited.
     */
    public static long getBoardHistoryMax() {
        // With now at 1,000,000 and a cap of 400,000, the result is 600,000. A cap of 0, or a cap
        // larger than now, yields 0, which means no cutoff.
        long now = System.currentTimeMillis();
        UserBinder binder = ApplicationDelegate.getInstance().getOpenedBinder();
        if (binder != null) {
            final long updated = binder.getUpdatedTime();
            if (now < updated) {
                // use the binder's update time when it is later than the local clock
                now = updated;
            }
        }
        long capVal = getOriginalBoardHistoryMaxValue();
        long maxTime = 0;
        // The now >= capVal guard keeps the cutoff from going negative.
        if (capVal > 0 && now >= capVal) {
            maxTime = now - capVal;
        }
        return maxTime;
    }

    public static long getUserBoardsMax() {
        return getCapValue("user_boards_max", 0);
    }

    public static long getBoardUsersMax() {
        return getCapValue("board_users_max", 0);
    }

    public static boolean checkBinderUsersLimitation(long numUsers) {
        long numMax = getBoardUsersMax();
        // True when one more member would exceed the limit. With a max of 10, 9 users gives false
        // and 10 users gives true.
        if ((numMax > 0) && (numUsers > (numMax - 1))) {
            UserActionExceededCallback callback = MXUICustomizer.getUserActionExceededCallback();
            if (callback != null) {
                callback.onNumberOfChatMemberExceeded();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param bChat whether the exceeded callback is notified
     */
    public static boolean checkSessionUsersLimitation(boolean bChat, long numUsers) {
        // Starts from the type-1 limit (default 9999) and switches to the type-0 limit while a
        // meeting is in progress.
        long numMax = getSessionUserMax();

        if (LiveMeetManager.isMeetInProgress()) {
            numMax = getSessionUserMaxValue();
        }

        // With a max of 5, 5 users trips the check. The callback gets the limit and the would-be
        // count numUsers + 1.
        if ((numMax > 0) && (numUsers > (numMax - 1))) {
            if (bChat && MXUICustomizer.getUserActionExceededCallback() != null) {
                MXUICustomizer.getUserActionExceededCallback().onNumberOfMeetMemberExceeded(numMax, numUsers + 1);
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkSessionUsersLimitationEqual(boolean chat, long numUsers) {
        long numMax = getSessionUserMax();

        if (LiveMeetManager.isMeetInProgress()) {
            numMax = getSessionUserMaxValue();
        }

        // Trips one member earlier than checkSessionUsersLimitation, at numUsers >= numMax - 1, so
        // a max of 5 with 4 users already returns true.
        if (numMax > 0 && numUsers >= (numMax - 1)) {
            if (chat && MXUICustomizer.getUserActionExceededCallback() != null) {
                UserActionExceededCallback callback = MXUICustomizer.getUserActionExceededCallback();
                callback.onNumberOfMeetMemberExceeded(numMax, numUsers + 1);
            }
            return true;
        } else {
            return false;
        }
    }

    public static long getSessionUserMax() {
        return getCapValue("session_users_max", 9999);
    }

    public static long getSessionUserMaxValue() {
        return getCapValueForType(0, "session_users_max", 9999);
    }

    public static boolean checkSessionOwnerLimitation(boolean chat, long maxMembers) {
        // Always uses the type-0 limit, whatever the meeting state; otherwise it follows the same
        // rule as checkSessionUsersLimitation.
        long numMax = getSessionUserMaxValue();
        if ((numMax > 0) && (maxMembers > (numMax - 1))) {
            if (chat) {
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback().onNumberOfMeetMemberExceeded(numMax, maxMembers + 1);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkSessionOwnerLimitationEqual(boolean chat, long maxMembers) {
        long numMax = getSessionUserMaxValue();
        // The Equal form trips one member earlier, at maxMembers >= numMax - 1.
        if (numMax > 0 && maxMembers >= (numMax - 1)) {
            if (chat) {
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback().onNumberOfMeetMemberExceeded(numMax, maxMembers + 1);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static void showUsersNumLimitationDialog(Context context) {
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(context);
        builder.setMessage(R.string.Maximum_participants_reached_please_try_removing_some_and_trying_again)
                .setPositiveButton(R.string.Dismiss, null);

        builder.show();
    }

    /**
     * Checks only the client body-size limit and shows nothing; a null file returns false.
     */
    public static boolean checkClientMaxBodySize(FileInfo file) {
        if (file == null) {
            return false;
        }

        long numMax = getClientFileSizeMax();
        if (numMax > 0 && file.getSize() > numMax) {
            return true;
        }

        return false;
    }

    /**
     * An empty path returns false; otherwise the size from MXFileUtil goes through
     * checkFileSize(long).
     */
    public static boolean checkFileSize(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        return checkFileSize(MXFileUtil.getFileSize(filePath));
    }

    public static boolean checkFileSize(FileInfo file) {
        if (file == null) {
            return false;
        }
        return checkFileSize(file.getSize());
    }

    /**
     * Non-positive sizes pass. The client limit is checked before the cloud limit, so a file over
     * both shows only the client alert and posts ActionEvent 190. A file over only the cloud limit
     * shows the storage dialog and posts 191.
     */
    public static boolean checkFileSize(long fileSize) {
        if (fileSize <= 0) {
            return false;
        }

        long clientSizeLimit = getClientFileSizeMax();
        long cloudSizeLimit = getUserCloudMax();

        if (clientSizeLimit > 0 && fileSize > clientSizeLimit) {
            ApplicationDelegate.getInstance().showFileLimitationAlertDialog(clientSizeLimit);
            EventBus.getDefault().post(new ActionEvent(190));
            return true;
        }

        if (cloudSizeLimit > 0 && fileSize > cloudSizeLimit) {
            ApplicationDelegate.getInstance().showMaxCloudStorageDialog(cloudSizeLimit);
            EventBus.getDefault().post(new ActionEvent(191));
            return true;
        }

        return false;
    }

    /**
     * Each file is checked alone first, returning at the first one over a limit. Then the summed
     * size is compared with >= against the cloud limit. For example, three 40-unit files under a
     * cloud limit of 100 pass singly but total 120, so ActionEvent 191 is posted without a dialog.
     */
    public static boolean checkFileSize(List<String> fileNames) {
        if (fileNames == null) {
            return false;
        }

        long filesSize = 0;
        for (String file : fileNames) {
            if (checkFileSize(file)) {
                return true;
            }
            filesSize += MXFileUtil.getFileSize(file);
        }

        if (getUserCloudMax() > 0 && filesSize >= getUserCloudMax()) {
            EventBus.getDefault().post(new ActionEvent(191));
            return true;
        }
        return false;
    }

    /**
     * Works like the path-list version, but takes sizes from FileInfo.
     */
    public static boolean checkFilesSize(List<FileInfo> files) {
        if (files == null) {
            return false;
        }

        long filesSize = 0;
        for (FileInfo file : files) {
            if (checkFileSize(file)) {
                return true;
            }
            filesSize += file.getSize();
        }
        if (getUserCloudMax() > 0 && filesSize >= getUserCloudMax()) {
            EventBus.getDefault().post(new ActionEvent(191));
            return true;
        }
        return false;
    }

    public static void showBoardUsersMaxDialog(Context context, int current, long max) {
        // The title adds "(current/max)" on a new line, for example "(12/10)".
        String title = context.getResources().getString(R.string.Member_limit_reached) + "\n(" + current + "/" + max + ")";
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(R.string.Youve_already_invited_the_maximum_number_of_members_to_this_conversation)
                .setPositiveButton(R.string.Dismiss, null);
        builder.show();
    }

    /**
     * config the max cloud storage limit for each user
     */
    public static long getUserCloudMax() {
        return getCapValue("user_cloud_max", 0);
    }

    /**
     * config the client upload file size limit
     */
    public static long getClientFileSizeMax() {
        return getCapValue("client_max_body_size", 0);
    }

    /**
     * config the max meeting duration
     */
    public static long getMeetDurationMax() {
        return getCapValue("meet_duration_max", 0);
    }

    public static boolean checkSessionDurationLimitation(long duration) {
        long numMax = getMeetDurationMax();
        // True when duration exceeds a nonzero limit. Only a callback that is an
        // MXUserActionExceededCallback is notified; other callbacks are passed over.
        if ((numMax > 0) && (duration > numMax)) {
            UserActionExceededCallback callback = MXUICustomizer.getUserActionExceededCallback();
            if (callback instanceof MXUserActionExceededCallback) {
                MXUserActionExceededCallback callback2 = (MXUserActionExceededCallback) callback;
                if (callback != null) {
                    callback2.onSessionDurationExceededWhenSchedule(numMax);
                }
            }
            return true;
        }
        return false;
    }

    public static boolean checkBinderLimitationErrorCode(int errorCode) {
        // Codes 413 and 120 count as member-limit errors. The limit itself is passed as the user
        // count, so whenever a limit is set the check trips and fires the callback.
        if (errorCode == 413 || errorCode == 120) {
            long boardUsersMax = getBoardUsersMax();
            checkBinderUsersLimitation(boardUsersMax);
            return true;
        }
        return false;
    }

    public static boolean checkMeetLimitationErrorCode(int errorCode) {
        // Codes 120 and 130. The limit is passed as the count, and checkSessionUsersLimitation
        // then picks its own limit according to the meeting state.
        if (errorCode == 120 || errorCode == 130) {
            long sessionUsersMax = getSessionUserMax();
            if (LiveMeetManager.isMeetInProgress() && !LiveMeetManager.getInst().isHost()) {
                sessionUsersMax = getSessionUserMaxValue();
            }
            checkSessionUsersLimitation(true, sessionUsersMax);
            return true;
        }
        return false;
    }

    public static boolean checkJoinMeetLimitationErrorCode(String meetId, int errorCode) {
        // Codes 413 and 130. Hosts go through checkSessionUsersLimitation, and everyone else
        // through the join-meet variant so the callback can receive meetId.
        if (errorCode == 413 || errorCode == 130) {
            long sessionUsersMax = getSessionUserMax();
            if (!LiveMeetManager.getInst().isHost()) {
                sessionUsersMax = getSessionUserMaxValue();
            }
            if (LiveMeetManager.getInst().isHost()) {
                checkSessionUsersLimitation(true, sessionUsersMax);
            } else {
                checkSessionUsersLimitationWhenJoinMeet(meetId, sessionUsersMax);
            }
            return true;
        }
        return false;
    }

    public static boolean checkSessionUsersLimitationWhenJoinMeet(String meetId, long numUsers) {
        long numMax = getSessionUserMax();
        if (!LiveMeetManager.getInst().isHost()) {
            numMax = getSessionUserMaxValue();
        }

        // Hosts get onNumberOfMeetMemberExceeded. Non-hosts get the join-meet callback with meetId
        // when the callback is an MXUserActionExceededCallback, and the plain callback otherwise.
        if ((numMax > 0) && (numUsers > (numMax - 1))) {
            UserActionExceededCallback callback = MXUICustomizer.getUserActionExceededCallback();
            if (callback != null) {
                if (LiveMeetManager.getInst().isHost()) {
                    callback.onNumberOfMeetMemberExceeded(numMax, numUsers + 1);
                } else if (callback instanceof MXUserActionExceededCallback) {
                    MXUserActionExceededCallback callback2 = (MXUserActionExceededCallback) callback;
                    callback2.onNumberOfMeetMemberExceededWhenJoinMeet(meetId, numMax);
                } else {
                    callback.onNumberOfMeetMemberExceeded(numMax, numUsers + 1);
                }
            }
            return true;
        }
        return false;
    }

    public static boolean checkCObjectFeedLimitation(BinderFeed feed, EventListener<Long> listener) {
        // A null feed counts as handled.
        if (feed == null) {
            return true;
        }

        boolean handled = false;
        long capValue = getOriginalBoardHistoryMaxValue();
        long maxTime = getBoardHistoryMax();
        // A cutoff of 0 means unlimited history. A feed older than the cutoff is handled, and both
        // the listener and the exceeded callback receive the raw cap value, not the cutoff time.
        if ((maxTime != 0) && (feed.getTimestamp() < maxTime)) {
            handled = true;

            if (listener != null) {
                listener.onEvent(capValue);
            }
            if (MXUICustomizer.getUserActionExceededCallback() != null) {
                MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(capValue);
            }
        }
        return handled;
    }

    public static boolean checkBoardUsersNumLimitation(Context context, int numMembers) {
        long maxMembers = getBoardUsersMax();
        // Shows the dialog only when members strictly exceed the limit, for example 11 of 10.
        if ((maxMembers > 0) && (numMembers > maxMembers)) {
            showBoardUsersMaxDialog(context, numMembers, maxMembers);
        }
        return false;
    }

    public static boolean checkBoardUsersNumLimitationEqual(Context context, int numMembers) {
        long maxMembers = getBoardUsersMax();
        // Trips already at the limit, for example 10 of 10, and returns true after showing the
        // dialog.
        if ((maxMembers > 0) && (numMembers >= maxMembers)) {
            showBoardUsersMaxDialog(context, numMembers, maxMembers);
            return true;
        }
        return false;
    }

    public static long getTeamMemberMax() {
        // Defaults to 40 when unset.
        return getCapValue("team_members_max", 40);
    }

    private static long getCapValue(String capType, long defValue) {
        // Every untyped read uses cap type 1.
        return UserCapInteractorImpl.getInstance().getValue(1, capType, defValue);
    }

    private static boolean getCapFlag(String capType, boolean defFlag) {
        // The default flag is encoded as 1 or 0, and any nonzero stored value reads as true.
        long value = UserCapInteractorImpl.getInstance().getValue(1, capType, defFlag ? 1 : 0);
        return value != 0;
    }

    private static long getCapValueForType(int type, String capType, long defValue) {
        return UserCapInteractorImpl.getInstance().getValue(type, capType, defValue);
    }

    private static boolean getCapFlagForType(int type, String capType, boolean value) {
        long flag = UserCapInteractorImpl.getInstance().getValue(type, capType, value ? 1 : 0);
        return flag != 0;
    }
}
