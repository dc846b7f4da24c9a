/*
 * Decides whether to warn the user that chat members they are about to ping are out of office,
 * offline or idle, and shows that warning as an indefinite Snackbar. checkIfNeedShowAlert stores
 * its arguments, filters the members through getEffectiveMembers and asks PresenceManager for
 * their presence; the answer then goes to checkOooStatus for internal current users or to
 * checkOfflineIdleStatus for everyone else. The static sCacheValue JSON string records, per
 * userId, the updatedTime already alerted, and every instance in the process shares it. The inner
 * dialog's Snackbar callback subscribes the owner presence listener while the alert is visible and
 * unsubscribes it on dismissal.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXBackupUserItemView;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class PingUserAlertsManager {
    private static final String TAG = "PingUserAlertsManager";
    private final PresenceManager presenceManager;
    /**
     * The members, userIds, binder and actionListener fields hold the arguments of the last
     * enabled checkIfNeedShowAlert call, so that presenceListener can rerun the same check when
     * the owner's presence changes.
     */
    private List<BinderMember> members;
    private List<String> userIds;
    private UserBinder binder;
    /**
     * Filled by getEffectiveMembers with every non-bot member it sees, keyed by userId;
     * checkOfflineIdleStatus uses it to tell whether the owner's backup user is already in the
     * chat.
     */
    private final Map<String, BinderMember> membersById;
    private OnActionListener actionListener;
    private Context context;
    private View view;
    /**
     * cache data of last show time:
     * key userId, value updatedTime
     */
    public static String sCacheValue = "";
    private PingUserAlertsDialog alertDialog;
    /**
     * Set only by checkOfflineIdleStatus, which resets it to null at the start of each run;
     * non-null means the owner named a backup user who is not in membersById.
     */
    private UserObject notInvitedBackupUser;
    /**
     * Captured from the binder in checkOfflineIdleStatus and cleared when the Snackbar is
     * dismissed; while it is null, presenceListener ignores every update.
     */
    private UserObject owner;

    /**
     * Reacts only to updates for the current owner, and only after a non-invited backup user was
     * found. If the owner is still out of office with the same backup user, nothing happens. If
     * the backup user changed, or the owner is out of office with none, the cache is cleared and
     * the check is rerun. Any other status just hides the alert.
     */
    private final PresenceManager.Listener presenceListener = new PresenceManager.Listener() {
        @Override
        public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> presencies) {
            for (PresenceInteractor.PresenceData p : presencies) {
                if (owner == null || !owner.getUserId().equals(p.userId)) {
                    continue;
                }
                if (notInvitedBackupUser == null) {
                    continue;
                }
                if (isOoo(p) && p.backupUser != null) {
                    if (!Objects.equals(notInvitedBackupUser.getUserId(), p.backupUser.getUserId())) {
                        // Emptying the cache makes getLastShowTime return -1 for everyone, so the
                        // rerun cannot skip the owner's entry as already shown.
                        sCacheValue = "";
                        checkIfNeedShowAlert(binder, userIds, members, actionListener);
                    }
                } else if (isOoo(p) && p.backupUser == null) {
                    dismiss();
                    sCacheValue = "";
                    checkIfNeedShowAlert(binder, userIds, members, actionListener);
                } else {
                    dismiss();
                }
            }
        }
    };

    /**
     * Ties the presence subscription to the Snackbar's visibility, so owner updates are only heard
     * while an alert is on screen.
     */
    private final Snackbar.Callback snackbarCallback = new Snackbar.Callback() {
        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            if (presenceManager != null) {
                presenceManager.unsubscribe(presenceListener);
            }
            // Clearing owner here makes presenceListener ignore any update that arrives after
            // dismissal.
            owner = null;
        }

        @Override
        public void onShown(Snackbar snackbar) {
            if (presenceManager != null) {
                presenceManager.subscribe(presenceListener);
            }
        }
    };

    public PingUserAlertsManager(Context context, View view) {
        this.context = context;
        this.view = view;
        presenceManager = MEPCoreManager.getInstance().getPresenceManager();
        alertDialog = new PingUserAlertsDialog();
        membersById = new HashMap<>();
    }

    /**
     * Entry point. The result arrives asynchronously in the queryList callback; on error it is
     * only logged and no alert appears. When the feature is disabled, the stored fields are left
     * unchanged. Bot entries are removed from the caller's members list in place by
     * getEffectiveMembers.
     */
    public void checkIfNeedShowAlert(final UserBinder binder, final List<String> userIds, List<BinderMember> members, OnActionListener actionListener) {
        if (!FeatureConfig.isUserPresenceEnabled()) {
            return;
        }
        this.binder = binder;
        this.userIds = userIds;
        this.members = members;
        this.actionListener = actionListener;
        // effect is null when a two-member chat has a member with an empty userId, or when a
        // larger chat has no userIds; it is empty when nobody qualifies.
        final List<BinderMember> effect = getEffectiveMembers(binder, userIds, members);
        if (effect == null || effect.isEmpty()) {
            return;
        }
        presenceManager.queryList(effect, new Interactor.Callback<List<PresenceInteractor.PresenceData>>() {
            @Override
            public void onCompleted(List<PresenceInteractor.PresenceData> presenceDataList) {
                checkPresence(effect, presenceDataList, binder);
            }

            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "checkIfNeedShowAlert mPresenceManager.queryList: errorCode {} message {}", i, s);
            }
        });
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss2();
        }
    }

    public UserObject getNotInvitedBackupUser() {
        return notInvitedBackupUser;
    }

    /**
     * Internal current users are only warned about out-of-office members; other users are also
     * warned about offline and idle members and may be offered the owner's backup user.
     */
    private void checkPresence(List<BinderMember> members, List<PresenceInteractor.PresenceData> presenceDataList, UserBinder binder) {
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            Log.d(TAG, "checkPresence: isInternalUser");
            checkOooStatus(members, presenceDataList, binder);
        } else {
            Log.d(TAG, "checkPresence: isExternalUser");
            checkOfflineIdleStatus(members, presenceDataList, binder);
        }
    }

    /**
     * Sorts the fresh presence entries into out-of-office, offline and idle lists, builds one
     * message for all of them, shows it and records their updatedTime in the cache. It returns
     * before the UI and the cache are touched when no list gains an entry.
     */
    private void checkOfflineIdleStatus(List<BinderMember> members, List<PresenceInteractor.PresenceData> presenceDataList, UserBinder binder) {
        Log.d(TAG, "checkOfflineIdleStatus: presenceDataList:{}", presenceDataList);
        List<PresenceInteractor.PresenceData> oooData = new ArrayList<>();
        List<PresenceInteractor.PresenceData> offlineData = new ArrayList<>();
        List<PresenceInteractor.PresenceData> idleData = new ArrayList<>();
        // Reset so that a backup user from an earlier check cannot carry over into this alert.
        notInvitedBackupUser = null;
        owner = binder.getOwner();
        boolean isExternalUser = MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser();
        for (PresenceInteractor.PresenceData presenceData : presenceDataList) {
            if (isOoo(presenceData)) {
                // An entry is skipped when its updatedTime equals the cached value, so each
                // presence change alerts once. For example, with cache {"u1":"5"}, u1 out of
                // office with updatedTime 5 is skipped, and with 7 it is added.
                if (presenceData.updatedTime != getLastShowTime(presenceData.userId)) {
                    oooData.add(presenceData);
                }
            } else if (isIdle(presenceData)) {
                // Idle members who have push notifications are reported as idle, and only when the
                // org ACL enables idle alerts. Idle members without push are reported as offline.
                // Statuses matched by neither isOoo nor isIdle go into no list.
                if (isIdleWithPush(presenceData)) {
                    boolean idleAlertEnabled = isIdleAlertEnabled();
                    if (idleAlertEnabled && presenceData.updatedTime != getLastShowTime(presenceData.userId)) {
                        idleData.add(presenceData);
                        Log.d(TAG, "checkOfflineIdleOooStatus:idleList userId:{} updatedTime:{}", presenceData.userId, presenceData.updatedTime);
                    }
                } else {
                    if (presenceData.updatedTime != getLastShowTime(presenceData.userId)) {
                        offlineData.add(presenceData);
                        Log.d(TAG, "checkOfflineIdleOooStatus:offlineList userId:{} updatedTime:{}", presenceData.userId, presenceData.updatedTime);
                    }
                }
            }
            // Runs for every entry whatever its status, but only the owner's entry can set the
            // backup user, and only when that user is not already a known member.
            if (isExternalUser && BinderUtil.canInviteBackupUser(binder)) {
                if (presenceData.userId.equals(owner.getUserId())) {
                    if (presenceData.backupUser != null && !membersById.containsKey(presenceData.backupUser.getUserId())) {
                        notInvitedBackupUser = presenceData.backupUser;
                    }
                }
            }
        }
        Log.d(TAG, "checkOfflineIdleOooStatus: oooList:{}", oooData);
        Log.d(TAG, "checkOfflineIdleOooStatus: offlineList:{}", offlineData);
        Log.d(TAG, "checkOfflineIdleOooStatus: idleList:{}", idleData);
        if (oooData.isEmpty() && offlineData.isEmpty() && idleData.isEmpty()) {
            return;
        }
        // Names are collected in the order out of office, offline, idle. A presence entry with no
        // matching member adds no name, so namesList can be shorter than totalSize.
        List<String> namesList = new ArrayList<>();
        for (PresenceInteractor.PresenceData p : oooData) {
            for (BinderMember m : members) {
                if (TextUtils.equals(m.getUserId(), p.userId)) {
                    namesList.add(UserNameUtil.getActorFullName(m, binder));
                }
            }
        }
        for (PresenceInteractor.PresenceData p : offlineData) {
            for (BinderMember m : members) {
                if (TextUtils.equals(m.getUserId(), p.userId)) {
                    namesList.add(UserNameUtil.getActorFullName(m, binder));
                }
            }
        }
        for (PresenceInteractor.PresenceData p : idleData) {
            for (BinderMember m : members) {
                if (TextUtils.equals(m.getUserId(), p.userId)) {
                    namesList.add(UserNameUtil.getActorFullName(m, binder));
                }
            }
        }
        Log.d(TAG, "checkOfflineIdleOooStatus: nameList:{}", namesList.toString());
        int totalSize = oooData.size() + offlineData.size() + idleData.size();
        String message = "";
        String detail = "";
        boolean showOfflineLabel = false;
        boolean showIdleLabel = false;
        // With several users, a single combined message is used. It mentions the backup user only
        // when one was found and the binder allows adding users. The offline label is set even
        // when all of them are out of office, so getIconResource shows the offline icon.
        if (totalSize != 1) {
            message = (notInvitedBackupUser != null && BinderUtil.canAddUserInChat(binder))
                    ? context.getString(
                    R.string.The_following_users_are_currently_offline__if_you_have_any_urgent_issues_feel_free_to_chat_with_Y,
                    StringUtils.join(namesList, ", "), UserNameUtil.getDisplayName(notInvitedBackupUser)
            ) : context.getString(R.string.Ping_user_alert_msg_more_than_one_user, StringUtils.join(namesList, ", "));
            showOfflineLabel = true;
        } else {
            if (idleData.size() == 1) {
                message = context.getString(R.string.Ping_user_alert_msg_idle, StringUtils.join(namesList, ", "));
                showIdleLabel = true;
            } else if (offlineData.size() == 1) {
                message = context.getString(R.string.Ping_user_alert_msg_offline, StringUtils.join(namesList, ", "));
                showOfflineLabel = true;
            } else if (oooData.size() == 1) {
                // A non-negative index selects preset text through getOooMessage, and a custom
                // message is then ignored; a negative index falls back to the user's own message.
                // Either way the detail may stay empty.
                if (oooData.get(0).index >= 0) {
                    detail = getOooMessage(oooData.get(0).index);
                } else if (!TextUtils.isEmpty(oooData.get(0).message)) {
                    detail = oooData.get(0).message;
                }
                // With no detail the plain out-of-office message is used; otherwise the second
                // variant is used, which the dialog pairs with the quoted detail.
                if (TextUtils.isEmpty(detail)) {
                    message = (notInvitedBackupUser != null && BinderUtil.canAddUserInChat(binder)) ?
                            context.getString(R.string.X_is_currently_out_of_office_if_you_have_any_urgent_issues_feel_free_to_chat_with_Y,
                                    StringUtils.join(namesList, ", "), UserNameUtil.getDisplayName(notInvitedBackupUser))
                            : context.getString(R.string.Ping_user_alert_msg_ooo, StringUtils.join(namesList, ", "));
                    detail = "";
                } else {
                    message = (notInvitedBackupUser != null && BinderUtil.canAddUserInChat(binder)) ?
                            context.getString(R.string.X_is_currently_out_of_office_if_you_have_any_urgent_issues_feel_free_to_chat_with_Y,
                                    StringUtils.join(namesList, ", "), UserNameUtil.getDisplayName(notInvitedBackupUser))
                            : context.getString(R.string.Ping_user_alert_msg_ooo_2, StringUtils.join(namesList, ", "));
                }
            }
        }
        // The cache is written only after the alert is shown, so later checks skip these same
        // updates; the saved list holds exactly the entries that were alerted.
        alertDialog.showAlert(context, view, message, detail, showOfflineLabel, showIdleLabel, notInvitedBackupUser, owner, actionListener, snackbarCallback);
        List<PresenceInteractor.PresenceData> allDataList = new ArrayList<>();
        allDataList.addAll(oooData);
        allDataList.addAll(offlineData);
        allDataList.addAll(idleData);
        saveLastShowTime(allDataList);
    }

    /**
     * Variant for internal current users: only out-of-office entries count. No backup user or
     * owner is passed to the dialog, so no invite row appears. The owner field is not set here, so
     * presenceListener stays idle unless an earlier check set it.
     */
    private void checkOooStatus(List<BinderMember> members, List<PresenceInteractor.PresenceData> presenceDataList, UserBinder binder) {
        Log.d(TAG, "checkOOOStatus: presenceDataList:{}", presenceDataList);
        List<PresenceInteractor.PresenceData> oooData = new ArrayList<>();
        for (PresenceInteractor.PresenceData presenceData : presenceDataList) {
            if (isOoo(presenceData)) {
                if (presenceData.updatedTime != getLastShowTime(presenceData.userId)) {
                    oooData.add(presenceData);
                }
            }
        }
        Log.d(TAG, "checkOOOStatus: oooList:{}", oooData);
        if (oooData.isEmpty()) {
            return;
        }
        List<String> namesList = new ArrayList<>();
        for (PresenceInteractor.PresenceData p : oooData) {
            for (BinderMember m : members) {
                if (TextUtils.equals(m.getUserId(), p.userId)) {
                    namesList.add(UserNameUtil.getActorFullName(m, binder));
                }
            }
        }

        String message = "";
        String detail = "";
        boolean showOfflineLabel = false;
        boolean showIdleLabel = false;
        // Several users get the multi-user message and the offline label, which gives the offline
        // icon; a single user gets the out-of-office message, with the detail when one exists.
        if (oooData.size() != 1) {
            message = context.getString(R.string.Ping_user_alert_msg_more_than_one_user, StringUtils.join(namesList, ", "));
            showOfflineLabel = true;
        } else {
            if (oooData.get(0).index >= 0) {
                detail = getOooMessage(oooData.get(0).index);
            } else if (!TextUtils.isEmpty(oooData.get(0).message)) {
                detail = oooData.get(0).message;
            }
            if (TextUtils.isEmpty(detail)) {
                detail = "";
                message = context.getString(R.string.Ping_user_alert_msg_ooo, StringUtils.join(namesList, ", "));
            } else {
                message = context.getString(R.string.Ping_user_alert_msg_ooo_2, StringUtils.join(namesList, ", "));
            }
        }
        alertDialog.showAlert(context, view, message, detail, showOfflineLabel, showIdleLabel, null, null, actionListener, snackbarCallback);
        saveLastShowTime(oooData);
    }

    private boolean isIdle(PresenceInteractor.PresenceData p) {
        return p.status == 300;
    }

    /**
     * Narrower than isIdle: it also requires the push notification flag, and
     * checkOfflineIdleStatus uses it to split idle members from offline ones.
     */
    private boolean isIdleWithPush(PresenceInteractor.PresenceData p) {
        return p.status == 300 && p.hasPushNtf;
    }

    /**
     * Reads the org-level switch from the ACL manager on every call, so a changed setting applies
     * to the next check.
     */
    private boolean isIdleAlertEnabled() {
        boolean idleAlertEnabled = MEPCoreManager.getInstance().getACLManager().isIdleAlertEnable();
        Log.d(TAG, "checkOrgConfig: idleAlertEnabled: {}", idleAlertEnabled);
        return idleAlertEnabled;
    }

    /**
     * Returns -1 when the cache is empty or when it cannot be parsed. JSONObject.get throws
     * JSONException for a userId with no entry, and that is caught, so an unknown user also yields
     * -1 and any real updatedTime differs from it.
     */
    private long getLastShowTime(String userId) {
        long result = -1;
        //load data
        String savedData = sCacheValue;
        Log.d(TAG, "getPingUserAlertLastShowTime: sCacheValue: {}", savedData);
        if (!TextUtils.isEmpty(savedData)) {
            JSONObject json;
            try {
                json = new JSONObject(savedData);
                // Values are stored as strings by saveLastShowTime, which is why the cast to
                // String holds.
                String time = (String) json.get(userId);
                Log.d(TAG, "getPingUserAlertLastShowTime: userId: {} -> value: {}", userId, time);
                result = Long.parseLong(time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Merges into the existing cache instead of replacing it, so entries for users not in this
     * list are kept; if the old string cannot be parsed, the write starts from an empty object.
     */
    private void saveLastShowTime(List<PresenceInteractor.PresenceData> presenceDataList) {
        JSONObject json = new JSONObject();
        String savedData =  sCacheValue;
        if (!TextUtils.isEmpty(savedData)) {
            try {
                json = new JSONObject(savedData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            for (PresenceInteractor.PresenceData p : presenceDataList) {
                if (isOoo(p)) {
                    json.put(p.userId, String.valueOf(p.updatedTime));
                } else {
                    json.put(p.userId, String.valueOf(p.updatedTime));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //save data
        String value = json.toString();
        Log.d(TAG, "updateUserTag, value: {}", value);
        sCacheValue = value;
    }

    /**
     * Removes bots from the caller's members list in place and records every other member in
     * membersById. A two-member chat yields the one member who is not the current user. A larger
     * chat yields, for each userId in order, the first member that is internal, not group-pending
     * and not a bot.
     */
    private List<BinderMember> getEffectiveMembers(UserBinder binder, List<String> userIds, List<BinderMember> members) {
        List<BinderMember> effect = new ArrayList<>();
        if (binder == null || members == null) {
            Log.d(TAG, "getEffectMemberForPingUserAlerts: {}", effect.toString());
            return effect;
        }
        Iterator<BinderMember> it = members.iterator();

        while (it.hasNext()) {
            BinderMember m = it.next();
            if (m.isBot()) {
                it.remove();
            } else {
                membersById.put(m.getUserId(), m);
            }
        }
        // The size is checked after bots are removed, so a chat with two people and one bot is
        // treated as one-to-one.
        if (members.size() == 2) {
            BinderMember effectMember = null;
            for (BinderMember m : members) {
                if (TextUtils.isEmpty(m.getUserId())) {
                    effectMember = null;
                    // Any member without a userId cancels the whole two-member check by returning
                    // null instead of an empty list.
                    return null;
                }
                if (m.isMyself()) {
                    continue;
                }
                // When neither member is the current user, the later one in the list wins.
                effectMember = m;
            }
            if (effectMember != null && effectMember.isInternalUser()
                    && !effectMember.isGroupPendingUser() && !effectMember.isBot()
                    && (!binder.isACD() || effectMember.getStatus() != 10)) {
                effect.add(effectMember);
            }
        } else {
            if (userIds == null || userIds.isEmpty()) {
                // An empty or null userIds list in a larger chat means nobody was targeted, so
                // null is returned.
                return effect = null;
            }
            for (String userId : userIds) {
                for (BinderMember member : members) {
                    if (TextUtils.equals(userId, member.getUserId())
                            && member.isInternalUser() && !member.isGroupPendingUser()
                            && !member.isBot()) {
                        effect.add(member);
                        break;
                    }
                }
            }
        }
        Log.d(TAG, "getEffectMemberForPingUserAlerts: {}", effect.toString());
        return effect;
    }

    /**
     * Owns at most one Snackbar with a custom inflated layout. Its view fields are only filled by
     * createSnackbar, so showEntity must create the Snackbar before it touches them.
     */
    class PingUserAlertsDialog {
        private static final String TAG = "PingUserAlertsDialog";
        private Snackbar snackbar;
        TextView messageView;
        TextView detailView;
        private ImageView logoView;
        private MXBackupUserItemView backupUserView;
        private TextView dismissView;
        private TextView inviteView;
        private ImageView closeView;
        private ImageView foldView;

        private View anchorView;
        private boolean shown = false;

        private Snackbar.Callback snackbarCallback;
        private OnActionListener actionListener;

        public PingUserAlertsDialog() {
        }

        /**
         * If a Snackbar is already showing on the same anchor view, its content is updated in
         * place without calling show again. Otherwise a Snackbar is created when there is none or
         * the anchor changed, then filled and shown.
         */
        private void showEntity(AlertEntity entity) {
            if (snackbar != null && shown && anchorView == entity.view) {
                Log.d(TAG, "showEntity: isShown, entity={}", entity);
                // An empty message leaves the previous text in place instead of blanking it.
                if (messageView != null && !TextUtils.isEmpty(entity.message)) {
                    messageView.setText(entity.message);
                }
                if (detailView != null) {
                    detailView.setVisibility(View.GONE);
                    if (!com.belrazo.isdk.util.TextUtils.isEmpty(entity.detail)) {
                        // The detail is wrapped in quotation marks; updateBackupUserView may hide
                        // it again behind the fold arrow.
                        detailView.setText("\"" + entity.detail + "\"");
                        detailView.setVisibility(View.VISIBLE);
                    }
                }
                logoView.setImageResource(getIconResource(entity));
                updateBackupUserView(entity.owner, entity.backupUser, !TextUtils.isEmpty(entity.detail));
                shown = true;
            } else {
                Log.d(TAG, "showEntity: entity={}", entity);
                if (snackbar == null || anchorView != entity.view) {
                    anchorView = entity.view;
                    snackbar = createSnackbar(entity);
                }
                if (messageView != null && !TextUtils.isEmpty(entity.message)) {
                    messageView.setText(entity.message);
                }
                if (detailView != null) {
                    detailView.setVisibility(View.GONE);
                    if (!com.belrazo.isdk.util.TextUtils.isEmpty(entity.detail)) {
                        detailView.setText("\"" + entity.detail + "\"");
                        detailView.setVisibility(View.VISIBLE);
                    }
                }
                logoView.setImageResource(getIconResource(entity));
                updateBackupUserView(entity.owner, entity.backupUser, !TextUtils.isEmpty(entity.detail));
                shown = true;
                snackbar.show();
            }
        }

        /**
         * Offline takes precedence over idle, and the out-of-office icon is the default when
         * neither flag is set.
         */
        private int getIconResource(AlertEntity entity) {
            int resId = R.drawable.ic_out_of_office_solid;
            if (entity.hasOfflineUser) {
                resId = R.drawable.ic_offline;
            } else if (entity.hasIdleUser) {
                resId = R.drawable.ic_idle;
            }
            return resId;
        }

        /**
         * The listener and callback are stored before showEntity, because createSnackbar registers
         * the stored snackbarCallback on a new Snackbar.
         */
        private void showAlert(Context context, View view, String message, String detail, boolean showOfflineLabel, boolean showIdleLabel, UserObject backupUser, UserObject owner,
                               OnActionListener actionListener, Snackbar.Callback snackbarCallback) {
            AlertEntity entity = new AlertEntity(context, view, message, detail, showOfflineLabel, showIdleLabel, backupUser, owner);
            this.actionListener = actionListener;
            this.snackbarCallback = snackbarCallback;
            showEntity(entity);
        }

        /**
         * With a backup user and permission to add users, the invite and dismiss buttons replace
         * the close icon. A detail message is then collapsed behind a fold arrow that toggles it
         * and rotates between 0 and 90 degrees. In every other case only the close icon remains.
         */
        private void updateBackupUserView(final UserObject owner, UserObject backupUser, boolean hasDetailMessage) {
            Log.d(TAG, "updateBackupUserInfoView: backupUser={}, hasDetailMessage={}", backupUser, hasDetailMessage);
            // Reads the outer binder field, so it reflects the binder of the last enabled check.
            if (backupUser != null && BinderUtil.canAddUserInChat(binder)) {
                backupUserView.setVisibility(View.VISIBLE);
                dismissView.setVisibility(View.VISIBLE);
                inviteView.setVisibility(View.VISIBLE);
                closeView.setVisibility(View.GONE);
                backupUserView.showBackupUserInfo(backupUser, false);
                inviteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a network connection, the tap is ignored and the alert stays
                        // open.
                        if (!AndroidUtils.checkNetwork(context)) {
                            Log.w(TAG, "onClick: no internet connection!");
                            return;
                        }
                        if (actionListener != null) {
                            // The listener receives the owner, not the backup user; the receiver
                            // decides whom to invite.
                            actionListener.inviteMember(owner);
                        }
                        dismiss2();
                    }
                });
                if (hasDetailMessage) {
                    detailView.setVisibility(View.GONE);
                    foldView.setVisibility(View.VISIBLE);
                    foldView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (detailView.getVisibility() == View.VISIBLE) {
                                detailView.setVisibility(View.GONE);
                                foldView.setRotation(0);
                            } else {
                                detailView.setVisibility(View.VISIBLE);
                                foldView.setRotation(90);
                            }
                        }
                    });
                } else {
                    foldView.setVisibility(View.GONE);
                }
            } else {
                backupUserView.setVisibility(View.GONE);
                dismissView.setVisibility(View.GONE);
                inviteView.setVisibility(View.GONE);
                closeView.setVisibility(View.VISIBLE);
                foldView.setVisibility(View.GONE);
            }
        }

        /**
         * Uses LENGTH_INDEFINITE, so the alert stays until a button or another dismissal closes
         * it. The default Snackbar content at child 0 is hidden, and the inflated layout is
         * inserted in its place with zero padding. The Close and Dismiss buttons both call
         * dismiss2.
         */
        private Snackbar createSnackbar(AlertEntity entity) {
            Log.d(TAG, "createSnackbar: entity: {}", entity.toString());
            Snackbar snackbar = Snackbar.make(entity.view, entity.message, Snackbar.LENGTH_INDEFINITE);
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
            layout.getChildAt(0).setVisibility(View.GONE);
            layout.setBackground(ApplicationDelegate.getDrawable(R.drawable.ooo_alert__white_background));
            View bottomContainer = LayoutInflater.from(entity.context).inflate(R.layout.layout_ping_user_alerts_dialog, null);
            messageView = bottomContainer.findViewById(R.id.tv_message);
            detailView = bottomContainer.findViewById(R.id.tv_detail);
            logoView = bottomContainer.findViewById(R.id.iv_logo);
            backupUserView = bottomContainer.findViewById(R.id.backup_user_view);
            dismissView = bottomContainer.findViewById(R.id.tv_dismiss);
            inviteView = bottomContainer.findViewById(R.id.tv_invite);
            closeView = bottomContainer.findViewById(R.id.iv_close);
            foldView = bottomContainer.findViewById(R.id.iv_fold);
            foldView.setRotation(0);

            // do not force dark mode
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(entity.context)) {
                layout.setForceDarkAllowed(false);
            }
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss2();
                }
            });
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss2();
                }
            });
            layout.setPadding(0, 0, 0, 0);
            layout.addView(bottomContainer, 0);

            // Registered once per created Snackbar, which is how onShown and onDismissed reach the
            // outer presence subscription.
            snackbar.addCallback(snackbarCallback);
            return snackbar;
        }

        /**
         * The reference is dropped only when the Snackbar reports itself shown; otherwise it is
         * kept, and because shown is now false, the next showEntity calls show on it again.
         */
        public void dismiss2() {
            shown = false;
            if (snackbar != null) {
                if (snackbar.isShown() || shown) {
                    snackbar.dismiss();
                    snackbar = null;
                }
            }
        }
    }

    /**
     * Carries one alert's content from showAlert to showEntity; the two label flags drive
     * getIconResource.
     */
    class AlertEntity {
        Context context;
        View view;
        String message;
        String detail;
        boolean hasOfflineUser;
        final boolean hasIdleUser;
        UserObject backupUser;
        UserObject owner;

        public AlertEntity(Context context, View view, String message, String detail, boolean hasOfflineUser, boolean hasIdleUser, UserObject backupUser, UserObject owner) {
            this.context = context;
            this.view = view;
            this.message = message;
            this.detail = detail;
            this.hasOfflineUser = hasOfflineUser;
            this.hasIdleUser = hasIdleUser;
            this.backupUser = backupUser;
            this.owner = owner;
        }

        @Override
        public String toString() {
            return "Entity{" +
                    "context=" + context +
                    ", view=" + view +
                    ", message='" + message + '\'' +
                    ", detail='" + detail + '\'' +
                    ", hasOfflineUser='" + hasOfflineUser + '\'' +
                    ", hasIdleUser='" + hasIdleUser + '\'' +
                    ", backupUser='" + backupUser + '\'' +
                    '}';
        }
    }

    /**
     * Only index 1 maps to preset text; every other index gives an empty string, which callers
     * treat as having no detail.
     */
    private static String getOooMessage(int i) {
        String message = "";
        if (i == 1) {
            message = ApplicationDelegate.getString(R.string.Im_currently_out_of_office);
        }
        return message;
    }

    private boolean isOoo(PresenceInteractor.PresenceData p) {
        return p.status == 400;
    }

    /**
     * Called with the binder owner when the invite button is tapped with a network connection; the
     * implementer performs the invite.
     */
    public interface OnActionListener {
        public void inviteMember(UserObject user);
    }
}
