/*
 * Opens a chat-settings screen for one binder. The use case puts a copy of the binder into a start
 * intent. The nested activity unpacks that copy in onCreate and shows the settings fragment first.
 * Member-list, email and add-members screens are stacked on top of it through listeners that the
 * fragments call back into. A back-stack listener shows the topmost managed fragment, hides the
 * one beneath it, and finishes the activity when none remain. Chosen contacts come back through
 * addMembers, which checks the board user cap, loads a binder interactor lazily, turns the
 * contacts into invitees, sends them, and then checks whether the owner must approve.
 */
package com.belrazo.mepsdk.domain;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chat.AddMembersFragment;
import com.belrazo.mepsdk.chat.ConversationSettingEmailFragment;
import com.belrazo.mepsdk.chat.ConversationSettingMembersFragment;
import com.belrazo.mepsdk.chat.ConversationSettingsFragment;
import com.belrazo.mepsdk.chat.IAddMembersController;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Use case whose argument is the binder to open. execute starts the activity and does not invoke
 * the listener passed to the constructor.
 */
public class OpenChatSetting extends UseCase<UserBinder, ApiCallback<Void>> {

    /**
     * Used both to build the start intent and to start it, so a non-activity context gets the
     * new-task flag in createStartIntent.
     */
    private Context context;
    /**
     * Forwarded as the intent extra "extra_is_from_timeline". onCreate copies it into the settings
     * fragment's arguments as "extra_arg_is_from_timeline".
     */
    private boolean fromTimeline;

    public OpenChatSetting(Context context, ApiCallback<Void> listener, boolean fromTimeline) {
        super(listener);
        this.context = context;
        this.fromTimeline = fromTimeline;
    }

    @Override
    public void execute(UserBinder userBinder) {
        // The binder is copied into a UserBinderVO inside createStartIntent, so the activity works
        // on its own copy rather than on this object.
        Intent i = ChatSettingActivity.createStartIntent(context, userBinder, fromTimeline);
        context.startActivity(i);
    }

    @Override
    public void dispose() {

    }

    public interface TitleFragment {
        String getTitle();
    }

    /**
     * Hosts every settings fragment in R.id.layout_fragment. As the add-members fragment's
     * OnDataChangeListener, it receives the chosen contacts through addMembers.
     */
    public static class ChatSettingActivity extends MXActivity implements IAddMembersController.OnDataChangeListener {
        private static final String TAG = "ChatSettingActivity";
        /**
         * Fragment tags
         */
        private static final String settingsFragmentTag = "ConversationSettingsFragment";
        private static final String emailFragmentTag = "ConversationSettingEmailFragment";
        private static final String membersFragmentTag = "ConversationSettingMembersFragment";
        private static final String addMembersFragmentTag = "AddMembersFragment";

        /**
         * Assigned only when onCreate creates a fresh settings fragment. After the activity is
         * recreated it stays null, because the restored fragment is reused instead.
         */
        private ConversationSettingsFragment settingsFragment;
        private IAddMembersController addMembersController;
        /**
         * Rebuilt in onCreate from the "chat" extra. It stays null if that extra is missing or
         * does not unwrap to a UserBinderVO. showAddMembers reads it whenever the current user is
         * not external.
         */
        private UserBinder binder;
        /**
         * Created on the first invite and reused for later ones. onDestroy cleans it up and sets
         * it to null, which also makes sendInvites do nothing.
         */
        private BinderInteractor interactor;

        /**
         * Holds only the binder id as its object id. BinderUtil.requestNeedApproval reads it after
         * invites succeed.
         */
        private BinderObject binderObject;//for storing binderId

        /**
         * The existing members last passed to showAddMembers, used there to preselect them in the
         * add-members fragment.
         */
        List<BinderMember> selectedMembers = null;

        /**
         * Lets the full member list open the add-members screen. onCreate attaches it again to a
         * restored member-list fragment, because recreated fragments are new instances without
         * listeners set through setters.
         */
        private final ConversationSettingMembersFragment.ActionListener membersActionListener = new ConversationSettingMembersFragment.ActionListener() {
            @Override
            public void onAddMemberClicked(List<BinderMember> existing) {
                showAddMembers(existing);
            }
        };

        private final ConversationSettingsFragment.ActionListener settingsActionListener = new ConversationSettingsFragment.ActionListener() {

            @Override
            public void onAddMemberClicked(List<BinderMember> existing) {
                showAddMembers(existing);
            }

            @Override
            public void onViewAllMemberClicked(UserBinder binder, List<BinderMember> members, boolean canInvite) {
                // Added on top with its own back-stack entry, so back pops it. The back-stack
                // listener then hides the settings fragment beneath it.
                ConversationSettingMembersFragment fragment = ConversationSettingMembersFragment.newInstance(binder, members, canInvite);
                fragment.setActionListener(membersActionListener);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.layout_fragment, fragment, membersFragmentTag)
                        .addToBackStack(null).commit();
            }

            @Override
            public void onBackClicked() {
                // Goes through the activity's onBackPressed, so when only the settings entry
                // remains the whole activity closes instead of leaving an empty container.
                onBackPressed();
            }

            @Override
            public void onEmailClicked(String email) {
                // The address reaches the email fragment under the argument key "email". The same
                // animations are used for entering and for popping.
                Fragment fragment = new ConversationSettingEmailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit)
                        .add(R.id.layout_fragment, fragment, emailFragmentTag)
                        .addToBackStack(null).commit();
            }

            @Override
            public void onExit() {
                // Finishes the whole activity, whatever is on the back stack.
                finish();
            }

            @Override
            public void showFeatureUnavailableMsg() {
                showFeatureUnavailableDialog();
            }
        };

        /**
         * Runs after each push or pop and decides visibility itself, because every screen is added
         * with add() on top of the others, not with replace().
         */
        private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getSupportFragmentManager();

                // Keep only the fragments this activity manages by tag
                List<Fragment> allFragments = new ArrayList<>(fragmentManager.getFragments());
                Iterator<Fragment> fmIter = allFragments.iterator();
                while (fmIter.hasNext()) {
                    Fragment fragment = fmIter.next();
                    String tag = fragment.getTag();
                    // Any tag other than the four managed ones is dropped, including null and
                    // "feature_unavailable_dlg". For example, [settings, members, dialog] becomes
                    // [settings, members].
                    if (isDetachableTag(tag)) {
                        fmIter.remove();
                    }
                }

                int fragmentCount = allFragments.size();
                // Reached when the settings entry itself has been popped, for example by the
                // fragment's own back handling, and nothing managed is left.
                if (fragmentCount == 0) {
                    finish();
                } else {
                    // The last managed fragment in the list is treated as the one on top.
                    Fragment fragment = allFragments.get(fragmentCount - 1);
                    // Only the fragment directly beneath is hidden. Deeper fragments keep the
                    // hidden state they got when something was pushed over them. For example,
                    // [settings, members, addMembers] shows addMembers and hides members.
                    if (fragmentCount > 1) {
                        fragmentManager.beginTransaction()
                                .show(fragment)
                                .hide(allFragments.get(fragmentCount - 2))
                                .commit();
                    } else {
                        // A lone fragment, usually settings after the member list was popped, only
                        // needs to be shown again.
                        fragmentManager.beginTransaction()
                                .show(fragment)
                                .commit();
                    }
                }
            }
        };

        /**
         * Only logs. The add-members screen stays open, so the user can retry.
         */
        private void onInviteSentFailed(int errorCode, String errorMessage) {
            Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", errorCode, errorMessage);
        }

        /**
         * Closes the add-members screen by popping it, through the single-entry rule in
         * onBackPressed.
         */
        private void onInviteSentSuccess() {
            Log.i(TAG, "onInviteSentSuccess");
            onBackPressed();
        }

        /**
         * Used instead of success when the owner has a delegate. The add-members screen is not
         * popped in that case.
         */
        private void showPendingInviteTip() {
            UIDevice.showLongToast(this, R.string.FR_Tip_invite_sent);
        }

        /**
         * Compares the resulting member count with the board user cap, where a cap of 0 means no
         * cap. With a cap of 50, a count of 51 shows the cap dialog and sends nothing, while a
         * count of 50 invites the contacts.
         */
        @Override
        public void addMembers(List<ContactInfo> contacts, List<Object> itemList, int memberCnt) {
            long limit = UserCapUtil.getBoardUsersMax();
            if (memberCnt > limit && limit != 0) {
                UserCapUtil.showBoardUsersMaxDialog(this, memberCnt, limit);
            } else
                inviteContacts(contacts);
        }

        /**
         * The settings fragment has its own back-stack entry. A count of 1 therefore means only
         * settings is open, and popping it would leave an empty screen. With settings plus members
         * (2 entries), back pops only the member list.
         */
        @Override
        public void onBackPressed() {
            FragmentManager fragmentManager = getSupportFragmentManager();
            int entryCount = fragmentManager.getBackStackEntryCount();
            if (entryCount <= 1) {
                //we need to close activity and not fragment
                finish();
                return;
            }
            fragmentManager.popBackStack();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            super.setContentView(R.layout.activity_chat_setting);
            ChatSettingActivity activity = this;

            final FragmentManager fragmentManager = activity.getSupportFragmentManager();

            // Removing before adding keeps exactly one registration of this instance's listener.
            fragmentManager.removeOnBackStackChangedListener(backStackListener);
            fragmentManager.addOnBackStackChangedListener(backStackListener);

            Parcelable parcelable = null;
            Intent intent = activity.getIntent();
            if (intent != null) {
                // The "chat" extra is the Parcels-wrapped UserBinderVO that createStartIntent
                // stores.
                parcelable = intent.getParcelableExtra("chat");
            }

            // The bundle becomes the settings fragment's arguments, so the binder is put under the
            // key "user_binder", which the fragment receives. It is then read back from the same
            // bundle to build the activity's own binder.
            Bundle args = new Bundle();
            if (parcelable != null) {
                args.putParcelable("user_binder", parcelable);
            }
            parcelable = args.getParcelable("user_binder");
            Object obj = Parcels.unwrap(parcelable);
            if (obj instanceof UserBinderVO) {
                binder = ((UserBinderVO) obj).toUserBinder();
            }

            if (binder != null) {
                binderObject = new BinderObject();
                binderObject.setObjectId(binder.getBinderId());
            }

            // The timeline flag is copied under a different key, because the fragment reads
            // "extra_arg_is_from_timeline", not the intent extra name.
            intent = activity.getIntent();
            if (intent != null) {
                boolean isFromTimeline = intent.getBooleanExtra("extra_is_from_timeline", false);
                args.putBoolean("extra_arg_is_from_timeline", isFromTimeline);
            }

            // Null only on a first launch. After recreation, the FragmentManager has already
            // restored the fragments, and the top one sits in the container.
            Fragment fragment = fragmentManager.findFragmentById(R.id.layout_fragment);
            if (fragment == null) {
                settingsFragment = new ConversationSettingsFragment();
                settingsFragment.setArguments(args);
                settingsFragment.setActionListener(settingsActionListener);
                // The settings fragment is pushed with addToBackStack too, which is why
                // onBackPressed treats one entry as "close the activity".
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.layout_fragment, settingsFragment, settingsFragmentTag)
                        .addToBackStack(null).commit();
            } else if (fragment instanceof AddMembersFragment) {
                AddMembersFragment addMembersFragment = (AddMembersFragment) fragment;
                addMembersFragment.setOnDataChangeListener(this);
            } else if (fragment instanceof ConversationSettingsFragment) {
                ((ConversationSettingsFragment) fragment).setActionListener(settingsActionListener);
            }

            // Covers every restored fragment, including ones under the top that the branches above
            // do not reach, so each gets its listener back.
            List<Fragment> allFragments = fragmentManager.getFragments();
            if (allFragments != null && allFragments.size() > 0) {
                for (Fragment fragment1 : allFragments) {
                    if (fragment1 instanceof AddMembersFragment) {
                        AddMembersFragment addMembersFragment = (AddMembersFragment) fragment1;
                        addMembersFragment.setOnDataChangeListener(ChatSettingActivity.this);
                    } else if (fragment1 instanceof ConversationSettingsFragment) {
                        ((ConversationSettingsFragment) fragment1).setActionListener(settingsActionListener);
                    } else if (fragment1 instanceof ConversationSettingMembersFragment) {
                        ((ConversationSettingMembersFragment) fragment1).setActionListener(membersActionListener);
                    }
                }
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // The listener is removed explicitly because it is registered on this activity's
            // manager in onCreate.
            getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
            if (interactor != null) {
                interactor.cleanup();
                interactor = null;
            }
        }

        private void showFeatureUnavailableDialog() {
            // The dialog is shown with a tag that isDetachableTag does not recognise, so the
            // back-stack listener ignores it when it decides visibility.
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
            builder.setMessage(R.string.feature_unavailable_detail_msg);
            builder.setTitle(R.string.feature_unavailable);
            builder.setPositiveButton(R.string.Dismiss, this);
            super.showDialog(builder.create(), "feature_unavailable_dlg");
        }

        /**
         * On the first call it creates the interactor and loads the binder, and sends invites only
         * from the load-success callback, using the captured contacts. Later calls reuse the
         * loaded interactor and send at once.
         */
        private void inviteContacts(final List<ContactInfo> contacts) {
            if (interactor == null) {
                interactor = new BinderInteractorImpl();
                interactor.init(new BinderInteractor.EmptyOnBinderCallback() {
                    @Override
                    public void onBinderLoadSuccess(boolean status) {
                        sendInvites(buildInvitees(contacts));
                    }
                });
                interactor.load(binder, null);
            } else {
                sendInvites(buildInvitees(contacts));
            }
        }

        /**
         * Puts each contact into at most one list. A non-empty user id wins, then a non-empty team
         * id, then a non-empty email. Contacts with none of these are dropped, and uniqueIds is
         * never filled.
         */
        private InviteesVO buildInvitees(List<ContactInfo> contacts) {
            InviteesVO invitees = new InviteesVO();

            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            List<String> teamIds = new ArrayList<>();
            ArrayList<String> uniqueIds = new ArrayList<>();
            invitees.setEmails(emails);
            invitees.setUserIds(userIds);
            invitees.setTeamIds(teamIds);
            invitees.setUniqueIds(uniqueIds);

            for (ContactInfo contact : contacts) {
                Object userObject = contact.getUserObject();
                // A UserObject with an empty id falls through. It is not a UserTeam, so it can
                // still be invited by its email.
                if (userObject instanceof UserObject) {
                    String userId = ((UserObject) userObject).getUserId();
                    if (!TextUtils.isEmpty(userId)) {
                        userIds.add(userId);
                        continue;
                    }
                }
                if (userObject instanceof UserTeam) {
                    String teamId = ((UserTeam) userObject).getTeamId();
                    if (!TextUtils.isEmpty(teamId)) {
                        teamIds.add(teamId);
                        continue;
                    }
                }
                if (!StringUtils.isEmpty(contact.getEmail())) {
                    emails.add(contact.getEmail());
                }
            }
            return invitees;
        }

        /**
         * Returns true for every tag except the four managed ones, including null. The back-stack
         * listener removes those fragments from its visibility logic.
         */
        private static boolean isDetachableTag(String tag) {
            if (settingsFragmentTag.equals(tag)) {
                return false;
            } else if (addMembersFragmentTag.equals(tag)) {
                return false;
            } else if (membersFragmentTag.equals(tag)) {
                return false;
            } else if (emailFragmentTag.equals(tag)) {
                return false;
            }
            return true;
        }

        /**
         * Package-private, so callers outside this package must go through
         * OpenChatSetting.execute. The flag lets an Application context start the activity outside
         * any task.
         */
        static Intent createStartIntent(Context context, UserBinder binder, boolean fromTimeline) {
            Intent intent = new Intent(context, ChatSettingActivity.class);
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(binder);
            intent.putExtra("chat", Parcels.wrap(userBinderVO));
            intent.putExtra("extra_is_from_timeline", fromTimeline);
            return intent;
        }

        /**
         * commit() only schedules the transaction. Arguments and the listener set later in this
         * method are therefore in place before the fragment is attached.
         */
        private void showAddMembers(List<BinderMember> existing) {
            selectedMembers = existing;
            AddMembersFragment addMembersFragment = new AddMembersFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment, addMembersFragment, addMembersFragmentTag)
                    .addToBackStack(null).commit();

            Bundle bundle = new Bundle();
            // Each existing member produces two entries. One is a UserObjectVO with its ids in
            // "extra_invited_members". The other is a team VO or member VO in "initial_members".
            // An empty or null list sets neither key.
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                List<Object> invitees = new ArrayList<>();
                List<Parcelable> initialMembers = new ArrayList<>();
                for (BinderMember m : selectedMembers) {
                    UserObjectVO vo = new UserObjectVO();
                    vo.setItemId(m.getId());
                    vo.setObjectId(m.getObjectId());
                    invitees.add(vo);
                    if (m.isTeam()) {
                        initialMembers.add(Parcels.wrap(UserTeamVO.from(m.getTeam())));
                    } else {
                        initialMembers.add(Parcels.wrap(BinderMemberVO.from(m)));
                    }
                }
                bundle.putParcelable("extra_invited_members", Parcels.wrap(invitees));
                bundle.putParcelableArrayList("initial_members", new ArrayList<>(initialMembers));
            }
            // Single choice mode is always requested, whatever the existing members are.
            bundle.putInt("choiceMode", ListView.CHOICE_MODE_SINGLE);
            // External users always get 2. Otherwise, relation, inbox and conversation binders get
            // 5 and others get 7. For example, an internal user on a conversation gets 5.
            int contactType;
            boolean isExternal = MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser();
            if (isExternal) {
                contactType = 2;
            } else if (binder.isRelation() || binder.isInbox() || binder.isConversation()) {
                contactType = 5;
            } else {
                contactType = 7;
            }
            bundle.putInt("contact_type", contactType);

            addMembersFragment.setArguments(bundle);
            // Registering the activity as listener is what routes selected contacts back into
            // addMembers.
            this.addMembersController = addMembersFragment;
            addMembersFragment.setOnDataChangeListener(ChatSettingActivity.this);
        }

        /**
         * Does nothing when the interactor is null, which is the case once onDestroy has run.
         */
        private void sendInvites(InviteesVO invitees) {
            if (interactor != null) {
                interactor.inviteMembers(invitees, 200,
                        null, false, false, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.d(TAG, "inviteMembers onCompleted");
                                // The owner-capability lookup only runs when the binder needs
                                // approval. Otherwise the invite counts as done straight away.
                                if (interactor != null && BinderUtil.requestNeedApproval(binderObject)) {
                                    interactor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                                        @Override
                                        public void onCompleted(Map<String, Object> response) {
                                            // Only an explicit true for "has_board_owner_delegate"
                                            // shows the pending tip. False, a missing key, or a
                                            // failed lookup all count as success and close the
                                            // add-members screen.
                                            if (response.containsKey("has_board_owner_delegate")) {
                                                boolean hasBoardOwnerDelegate = (boolean) response.get("has_board_owner_delegate");
                                                Log.i(TAG, "fetchOwnerCap: value={}", hasBoardOwnerDelegate);
                                                if (hasBoardOwnerDelegate) {
                                                    showPendingInviteTip();
                                                } else {
                                                    onInviteSentSuccess();
                                                }
                                            } else {
                                                onInviteSentSuccess();
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            onInviteSentSuccess();
                                        }
                                    });
                                } else {
                                    onInviteSentSuccess();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                                // Every failure is logged through onInviteSentFailed. Error code
                                // 120 additionally shows the users-number limitation dialog.
                                if (errorCode == 120) {
                                    UserCapUtil.showUsersNumLimitationDialog(ChatSettingActivity.this);
                                }
                                onInviteSentFailed(errorCode, errorMessage);
                            }
                        }
                );
            }
        }
    }
}
