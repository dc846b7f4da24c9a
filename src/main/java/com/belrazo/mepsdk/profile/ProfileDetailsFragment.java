/*
 * Shows one user's profile: avatar, name, job info, presence state and message, contact rows,
 * shared conversations, chat/call buttons, an organization quick link, a backup-user invite and,
 * on the viewer's own profile, edit and settings entries. newInstance packs the user and optional
 * binder into arguments as Parceler-wrapped value objects, and onCreate rebuilds them and creates
 * a PresencePresenter and a ContactProfilePresenterImpl. onViewCreated binds every view before
 * attaching both presenters, which then push data back through showUserInfo, showPresenceInfo and
 * showSharedBinders. The last presence data is cached so a binder-membership change can redraw the
 * backup-user section, and a Handler re-runs the presence query while offline-with-notification
 * text needs refreshing. Presenters are detached in onDestroyView and cleaned up in onDestroy
 * after the pending query is removed.
 */
package com.belrazo.mepsdk.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor.PresenceData;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.chat.BinderViewModel;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.UserPhoneNumberUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserRelationVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contact.ContactProfilePresenterImpl;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.data.DataState;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.profile.presence.PresenceMessage;
import com.belrazo.mepsdk.profile.presence.SharedConversationsAdapter;
import com.belrazo.mepsdk.quicklink.QuickLinkBrowser;
import com.belrazo.mepsdk.quicklink.QuickLinkCallback;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.util.PresenceUtil;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.MXBackupUserItemView;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;
import com.belrazo.mepsdk.widget.MXPresenceTextView;
import com.belrazo.mepsdk.widget.MXProfileDetailItemView;
import com.belrazo.mepsdk.widget.MXProfileDetailItemView2;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/**
 * Implements both presenters' view contracts so they can call back into this fragment; its own
 * OnClickListener role covers only the view-all link.
 */
public class ProfileDetailsFragment extends MXFragment implements PresenceContract.View,
        UserProfileContract.View, View.OnClickListener {

    private static final String TAG = "ProfileDetailsFragment";

    /**
     * Host navigation callback; it may be null, so every use is null-checked.
     */
    private ActionListener actionListener;
    /**
     * Profile subject rebuilt in onCreate; view setup dereferences it directly, so the arguments
     * are expected to carry one.
     */
    private UserObject user;
    /**
     * Conversation the profile was opened from, or null when no BinderObjectVO argument was given;
     * it drives the member listener, the quick-link binder id and the backup-user checks.
     */
    private BinderObject binder;
    private ContactProfilePresenterImpl contactProfilePresenter;
    private PresenceContract.Presenter presenter;
    /**
     * Last presence data from the presenter, kept so the binder-members observer can redraw the
     * backup-user section without a new query; it becomes null when the presenter reports null.
     */
    private PresenceData presenceData;
    private BinderViewModel binderViewModel;
    /**
     * Set on the first onStart so later onStart calls do not add duplicate LiveData observers.
     */
    private boolean observersRegistered;

    /**
     * Flags read from the arguments; see onCreate for their defaults.
     */
    private boolean hideChatMeet;
    private boolean hideEditButton;
    private boolean hideChangePassword;

    private MXCoverView avatarView;
    private TextView nameView;
    private TextView titleView;
    private TextView companyView;
    private MXPresenceTextView presenceStatusView;

    private View presenceGroup;
    private View presenceMsgGroup;
    private View callGroup;
    private View quickLinksGroup;
    private View externalBadge;
    private View externalText;

    private TextView oooTimeView;
    private TextView presenceMsgView;

    private BrandingTextView callButton;
    private BrandingTextView chatButton;
    private MXProfileDetailItemView emailItem;
    private MXProfileDetailItemView phoneItem;
    private MXProfileDetailItemView phoneExtItem;
    private MXProfileDetailItemView userIdItem;
    private MXProfileDetailItemView quickLinkItem;

    private RecyclerView sharedConversationsList;
    private SharedConversationsAdapter sharedConversationsAdapter;
    private View viewAllGroup;
    private TextView viewAllView;
    private TextView sharedConversationTitle;
    private TextView emptyLayoutView;

    private TextView contactInfoTitle;
    private View contactInfoDivider;

    private FloatingActionButton editButton;
    private MXProfileDetailItemView2 changePasswordItem;
    private MXProfileDetailItemView2 welcomeMsgItem;
    private View generalSettingsView;

    private View backupUserDivider;
    private TextView backupUserHint;
    private MXBackupUserItemView backupUserView;

    /**
     * Message handler
     */
    private final Handler handler = new Handler();
    /**
     * The task to query the user's presence state.
     */
    private final Runnable queryRunnable = new Runnable() {

        /**
         * @inheritDoc
         */
        @Override
        public void run() {
            // The result returns through showPresenceInfo, which may post this task again, so the
            // query repeats for as long as it keeps returning a non-negative refresh interval.
            presenter.query();
        }
    };

    /**
     * Stores everything in a Bundle so the system can recreate the fragment; the user is wrapped
     * as a UserRelationVO when it is a UserRelation and as a UserObjectVO otherwise.
     */
    static ProfileDetailsFragment newInstance(UserObject user, BinderObject binder,
            boolean hideChatMeet, boolean hideEditButton, boolean hideChangePassword) {
        ProfileDetailsFragment fragment = new ProfileDetailsFragment();
        Bundle args = new Bundle();
        // The subtype is checked first so a UserRelation keeps its relation data instead of being
        // reduced to a plain user object.
        if (user instanceof UserRelation) {
            args.putParcelable("user", Parcels.wrap(UserRelationVO.from((UserRelation) user)));
        } else {
            args.putParcelable("user", Parcels.wrap(UserObjectVO.from(user)));
        }

        // The binder key is omitted when binder is null, and onCreate then leaves the field null.
        if (binder != null) {
            args.putParcelable("BinderObjectVO", Parcels.wrap(BinderObjectVO.from(binder)));
        }

        args.putBoolean("hide_chat_meet", hideChatMeet);
        args.putBoolean("hide_edit_button", hideEditButton);
        args.putBoolean("hide_change_password", hideChangePassword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The stored value-object type decides which entity is rebuilt, mirroring the branch
            // in newInstance.
            Object obj = Parcels.unwrap(args.getParcelable("user"));
            if (obj != null) {
                if (obj instanceof UserRelationVO) {
                    user = ((UserRelationVO) obj).toUserRelation();
                } else {
                    user = ((UserObjectVO) obj).toUserObject();
                }
            }
            BinderObjectVO vo =
                    (BinderObjectVO) Parcels.unwrap(args.getParcelable("BinderObjectVO"));
            binder = vo != null ? vo.toBinderObject() : null;
            hideChatMeet = args.getBoolean("hide_chat_meet", false);
            hideEditButton = args.getBoolean("hide_edit_button", false);
            // Change password defaults to hidden when the flag is absent, while chat/meet and edit
            // default to shown.
            hideChangePassword = args.getBoolean("hide_change_password", true);
        }

        // Presenters are created before any view exists; they are only attached to the view in
        // onViewCreated.
        presenter = new PresencePresenter(user);
        contactProfilePresenter = new ContactProfilePresenterImpl();
        contactProfilePresenter.initialize(user);

        // The view model is scoped to this fragment; binder events are subscribed only when a
        // binder was passed, since its object id is needed.
        binderViewModel = ViewModelProviders.of(this, MXViewModelFactory.getInstance(
                ApplicationDelegate.getInstance().getApplication())).get(BinderViewModel.class);
        if (this.binder != null) {
            binderViewModel.subscribeBinderListener(binder.getObjectId());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_profile_detail, container, false);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.profile_detail_toolbar);
        if (activity != null) {
            // The toolbar becomes the support action bar with an up arrow and no title;
            // setHasOptionsMenu lets onOptionsItemSelected receive the home click.
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                setHasOptionsMenu(true);
            }
        }

        sharedConversationsList = view.findViewById(R.id.share_conversation_list);
        sharedConversationsList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        sharedConversationsAdapter = new SharedConversationsAdapter(
                new SharedConversationsAdapter.ActionListener() {
                    @Override
                    public void onItemClick(View itemView, UserBinder binder) {
                        // Tapping a shared conversation opens that chat directly.
                        new OpenChat(getActivity(), null).execute(binder);
                    }
                });
        sharedConversationsList.setAdapter(sharedConversationsAdapter);

        viewAllGroup = view.findViewById(R.id.view_all_group);
        viewAllView = view.findViewById(R.id.view_all);
        viewAllView.setOnClickListener(this);
        sharedConversationTitle = view.findViewById(R.id.share_conversation_title);
        emptyLayoutView = view.findViewById(R.id.empty_layout);

        avatarView = view.findViewById(R.id.profile_detail_avatar);
        nameView = view.findViewById(R.id.profile_detail_name);

        userIdItem = view.findViewById(R.id.profile_detail_misc_user_id);
        titleView = view.findViewById(R.id.profile_detail_title);
        companyView = view.findViewById(R.id.profile_detail_company);

        callGroup = view.findViewById(R.id.profile_detail_misc_call_group);

        callButton = view.findViewById(R.id.profile_detail_misc_call);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An active meeting takes priority: the floating meeting view goes full screen and
                // no new call starts.
                if (LiveMeetManager.isMeetInProgress()) {
                    MeetFloatingViewMgr.getInstance().switchToFullScreen();
                    return;
                }

                // The presenter may consume the click itself, in which case nothing further
                // happens here.
                if (contactProfilePresenter != null && contactProfilePresenter.notifyCallButtonClicked()) {
                    return;
                }

                MEPCoreManager.getInstance().getACLManager().showMeetVideo();

                // The meet title joins both first names with a plus; for example, current user Ann
                // and profile user Bob give the argument "Ann+Bob" for the _Meet string.
                String title = ApplicationDelegate.getString(R.string._Meet,
                        MyProfileInteractorImpl.getInstance()
                                .getCurrentUser().getFirstName() + "+"
                                + user.getFirstName());

                contactProfilePresenter.startCall(title);
            }
        });

        externalBadge = view.findViewById(R.id.profile_detail_external_badge);
        externalText = view.findViewById(R.id.profile_detail_external_text);

        chatButton = view.findViewById(R.id.profile_detail_misc_chat);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactProfilePresenter.startChat(false);
            }
        });

        presenceStatusView = view.findViewById(R.id.profile_detail_presence_status);

        presenceGroup = view.findViewById(R.id.profile_detail_presence_group);
        // This is only the initial state; showPresenceInfo recomputes it once data arrives.
        boolean enable = FeatureConfig.isUserPresenceEnabled();
        presenceGroup.setVisibility(enable ? View.VISIBLE : View.GONE);

        presenceMsgGroup = view.findViewById(R.id.profile_detail_presence_msg_group);
        // The message area stays hidden until presence data says it should show.
        presenceMsgGroup.setVisibility(View.GONE);
        oooTimeView = view.findViewById(R.id.profile_detail_presence_ooo_time);
        presenceMsgView = view.findViewById(R.id.profile_detail_presence_msg);

        quickLinksGroup = view.findViewById(R.id.profile_detail_quick_links_group);
        quickLinkItem = view.findViewById(R.id.profile_detail_quick_link);
        quickLinkItem.setSubtitleTextColor(OrgBranding.getInstance().getBrandingColor());
        // Builds a quick-link request from the organization's customized link plus a JWT payload
        // for this user, asks the presenter to sign it, then opens the link browser with the token
        // in the "jwt" extra.
        quickLinkItem.setOnClickListener(v -> {
            QuickLinkData quickLinkData = new QuickLinkData();
            quickLinkData.setUrl(
                    MEPCoreManager.getInstance().getGroupManager().getGroupObject().getCustomizeLink());
            String binderId = null;
            // Local binders contribute no binder id, so the payload is generated with null.
            if (binder != null && !binder.isLocal()) {
                binderId = binder.getBinderId();
            }
            quickLinkData.setPayload(
                    QuickLinkCallback.genJwtPayload(user, binderId));
            quickLinkData.setIdentity("JWT");

            contactProfilePresenter.createJwtToken(quickLinkData, new ApiCallback<String>() {
                @Override
                public void onCompleted(String jwt) {
                    Intent intent = QuickLinkBrowser.getStartIntent(requireActivity(), quickLinkData);
                    intent.putExtra("jwt", jwt);
                    startActivity(intent);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // ignored
                }
            });

        });


        contactInfoTitle = view.findViewById(R.id.contact_info_title);
        contactInfoDivider = view.findViewById(R.id.contact_info_divider);
        emailItem = view.findViewById(R.id.profile_detail_misc_email);
        emailItem.setSubtitleTextColor(OrgBranding.getInstance().getBrandingColor());
        emailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SENDTO with a mailto URI targets email apps only; the intent is started only
                // when UIDevice reports an app can handle it.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                String displayEmail = MEPUIUtil.getDisplayEmail(user);
                intent.setData(Uri.parse("mailto:" + displayEmail));
                if (UIDevice.isIntentAvailable(getActivity(), intent)) {
                    startActivity(intent);
                }
            }
        });

        phoneItem = view.findViewById(R.id.profile_detail_misc_phone);
        phoneItem.setIcon(R.drawable.ic_phone);
        phoneItem.setSubtitleTextColor(OrgBranding.getInstance().getBrandingColor());
        phoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only pre-fills the dialer and places no call; it uses the
                // unformatted display number, not the international form shown in the subtitle.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String displayPhoneNumber = MEPUIUtil.getDisplayPhoneNumber(user);
                intent.setData(Uri.parse("tel:" + displayPhoneNumber));
                if (UIDevice.isIntentAvailable(getActivity(), intent)) {
                    startActivity(intent);
                }
            }
        });

        // The extension row is display-only; no click listener is attached.
        phoneExtItem = view.findViewById(R.id.profile_detail_misc_phone_ext);
        phoneExtItem.setIcon(R.drawable.ic_phone_ext);

        editButton = view.findViewById(R.id.profile_detail_edit);
        // The edit button appears only on the viewer's own profile when not suppressed, and the
        // click is forwarded to the host.
        if (user.isMyself() && !hideEditButton) {
            editButton.show();
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onEditClicked();
                    }
                }
            });
        } else {
            editButton.hide();
        }

        // The settings block exists only on the viewer's own profile when change password is not
        // suppressed; the account-security header and change-password row are set to GONE here.
        if (user.isMyself() && !hideChangePassword) {
            View settings = view.findViewById(R.id.tv_account_security);
            changePasswordItem = view.findViewById(R.id.item_change_password);
            settings.setVisibility(View.GONE);
            changePasswordItem.setVisibility(View.GONE);
            changePasswordItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                    startActivity(intent);
                }
            });

            generalSettingsView = view.findViewById(R.id.tv_general_settings);
            welcomeMsgItem = view.findViewById(R.id.item_edit_welcome_msg);
            // Called after welcomeMsgItem and generalSettingsView are assigned, since
            // checkWelcomeMessageShow returns early while either is null.
            checkWelcomeMessageShow();
            welcomeMsgItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.navigateToStack(getActivity(), EditInvitationMessageFragment.class,
                            null);
                }
            });
        }

        backupUserHint = view.findViewById(R.id.profile_detail_presence_backup_user_hint);
        backupUserDivider = view.findViewById(R.id.profile_detail_presence_backup_user_divider);
        backupUserView = view.findViewById(R.id.backup_user_view_profile_detail);

        // Presenters are attached last, so any show* callback they make finds every view already
        // bound.
        presenter.onViewCreate(this);
        contactProfilePresenter.onViewCreate(this);
        // Shared conversations are fetched only for other users; showSharedBinders also ignores
        // the viewer's own profile.
        if (!user.isMyself()) {
            contactProfilePresenter.retrieveSharedBinders();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the presenters from the view; the handler task is only removed in onDestroy.
        presenter.onViewDestroy();
        contactProfilePresenter.onViewDestroy();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The pending presence query is removed before cleanup so the runnable cannot call the
        // presenter after it is cleaned up.
        handler.removeCallbacks(queryRunnable);
        presenter.cleanup();
        contactProfilePresenter.cleanup();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();

        // Both observers are tied to this fragment's lifecycle and registered once, on the first
        // onStart.
        if (observersRegistered) {
            return;
        }
        observersRegistered = true;
        // REQUESTING shows progress; COMPLETED broadcasts action_back_to_chat_stream and finishes
        // the host activity; FAILED shows a branded error dialog; any other state is ignored.
        binderViewModel.getInviteMemberState().observe(this, new Observer<DataState<Boolean>>() {
            @Override
            public void onChanged(DataState<Boolean> dataState) {
                DataState.State state = dataState.getState();
                if (state == DataState.State.REQUESTING) {
                    showProgress();
                } else if (state == DataState.State.COMPLETED) {
                    hideProgress();
                    // back to chat stream
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                            new Intent("action_back_to_chat_stream"));
                    requireActivity().finish();
                } else if (state == DataState.State.FAILED) {
                    hideProgress();
                    AndroidUtils.showSomethingWrongBrandingDialog(getActivity(), null);
                }
            }
        });
        // Membership changes can alter the isMember check, so the backup-user section is
        // recomputed from the cached presence data.
        binderViewModel.getBinderMembersChangedState().observe(this, new Observer<List<BinderMember>>() {
            @Override
            public void onChanged(List<BinderMember> binderMembers) {
                // refresh the backup user section
                if (presenceData != null) {
                    updateBackupUser(presenceData);
                }
            }
        });

    }

    /**
     * @inheritDoc
     */
    @Override
    public void onClick(View v) {
        // Only the view-all link is registered with this listener.
        if (v.getId() == R.id.view_all) {
            if (actionListener != null) {
                actionListener.onSharedConversationsClicked();
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void showPresenceInfo(PresenceData data) {
        Log.d(TAG, "showPresenceInfo(), {}",
                data == null ? "" : data.toString());
        // Stored before the null check, so a null report clears the cache and stops member-change
        // refreshes of the backup section.
        presenceData = data;

        if (data == null) {
            return;
        }

        boolean userPresenceEnabled = FeatureConfig.isUserPresenceEnabled();
        boolean showOOOOnly = FeatureConfig.isShowOOOOnly();

        // Presence shows when enabled and showOOOOnly is off; with showOOOOnly on, it shows only
        // for status 400; with presence disabled, it is always gone.
        presenceGroup.setVisibility(
                (userPresenceEnabled && !showOOOOnly
                        || userPresenceEnabled && showOOOOnly &&
                        data.status == 400)
                        ? View.VISIBLE : View.GONE
        );

        // Offline-with-notification text depends on elapsed time since accessedTime, so any
        // earlier refresh is cancelled and a new one is queued; a negative interval means no
        // further refresh.
        if (data.isOfflineWithNtf()) {
            presenceStatusView.setStatus(data.status,
                    PresenceUtil.offlineWithNtfText(data.accessedTime), data.type);

            // remove all previous scheduled task and enqueue a new one
            handler.removeCallbacks(queryRunnable);

            long interval = PresenceUtil.offlineWithNtfTextRefreshInterval(data.accessedTime);
            if (interval >= 0) {
                handler.postDelayed(queryRunnable, interval);
            }
        } else {
            // A customized status shows its title; passing null lets the view choose its own text
            // for the status.
            presenceStatusView.setStatus(data.status, data.isCustomized ? data.title : null, data.type);
        }

        // For status 400, an endTime of 0 gives "From <start>"; a positive endTime gives "start -
        // end" unless both format to the same string, for example start and end on the same day
        // show one date; a negative endTime shows only the start.
        if (data.status == 400) {
            presenceMsgGroup.setVisibility(View.VISIBLE);
            String fromDateStr = PresenceUtil.formatDate(data.startTime);
            String toDateStr = PresenceUtil.formatDate(data.endTime);
            if (data.endTime == 0) {
                fromDateStr = ApplicationDelegate.getString(R.string.From_date, fromDateStr);
            } else if (data.endTime > 0) {
                if (!fromDateStr.equals(toDateStr)) {
                    fromDateStr += " - " + toDateStr;
                }
            }

            oooTimeView.setVisibility(View.VISIBLE);
            oooTimeView.setText(fromDateStr);

            // A non-negative index selects a predefined message, and an empty result hides the
            // message; otherwise the free-text message is shown if present, or hidden if not.
            if (data.index >= 0) {
                String defaultMessage = PresenceMessage.getDefaultOOOMessage(data.index);
                if (TextUtils.isEmpty(defaultMessage)) {
                    presenceMsgView.setVisibility(View.GONE);
                } else {
                    presenceMsgView.setText(defaultMessage);
                    presenceMsgView.setVisibility(View.VISIBLE);
                }
            } else if (!TextUtils.isEmpty(data.message)) {
                presenceMsgView.setText(data.message);
                presenceMsgView.setVisibility(View.VISIBLE);
            } else {
                presenceMsgView.setVisibility(View.GONE);
            }

        } else if (data.isCustomized && !TextUtils.isEmpty(data.message)) {
            presenceMsgGroup.setVisibility(View.VISIBLE);
            oooTimeView.setVisibility(View.GONE);
            presenceMsgView.setVisibility(View.VISIBLE);
            presenceMsgView.setText(data.message);
        } else {
            presenceMsgGroup.setVisibility(View.GONE);
        }
        // The backup-user section is recomputed on every non-null presence update.
        updateBackupUser(data);
    }

    /**
     * Compares the binder owner's id with the user's id; it dereferences binder and its owner, and
     * updateBackupUser calls it only after the earlier checks pass.
     */
    private boolean isBinderOwner(BinderObject binder, UserObject user) {
        return binder.getOwner().getUserId().equals(user.getUserId());
    }

    /**
     * @inheritDoc
     */
    @Override
    public void showSharedBinders(List<UserBinder> userBinders) {

        // The viewer's own profile never lists shared conversations.
        if (user.isMyself()) {
            return;
        }

        // Null or empty input shows the title with the empty-state view and hides view-all.
        if (userBinders == null || userBinders.isEmpty()) {

            // These fields are only assigned in onViewCreated, hence the null checks.
            if (sharedConversationTitle != null) {
                sharedConversationTitle.setVisibility(View.VISIBLE);
            }

            if (emptyLayoutView != null) {
                emptyLayoutView.setVisibility(View.VISIBLE);
            }

            if (viewAllGroup != null) {
                viewAllGroup.setVisibility(View.GONE);
            }
        } else {

            if (sharedConversationTitle != null) {
                sharedConversationTitle.setVisibility(View.VISIBLE);
            }

            if (emptyLayoutView != null) {
                emptyLayoutView.setVisibility(View.GONE);
            }

            // Lists longer than five are cut to the first five rows, and the link shows the total;
            // for example, eight binders give five rows and View_All_x with 8.
            if (userBinders.size() > 5) {
                sharedConversationsAdapter.setData(userBinders.subList(0, 5));
                if (viewAllView != null) {
                    viewAllView.setText(ApplicationDelegate.getString(
                            R.string.View_All_x, userBinders.size()));
                }

                if (viewAllGroup != null) {
                    viewAllGroup.setVisibility(View.VISIBLE);
                }
            } else {
                sharedConversationsAdapter.setData(userBinders);
                if (viewAllGroup != null) {
                    viewAllGroup.setVisibility(View.GONE);
                }
            }

            // The adapter is refreshed in full after setData.
            sharedConversationsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void showUserInfo(UserObject currentUser) {
        // Everything displayed comes from the user field; the currentUser argument is used only
        // for the external/internal checks below.
        MXCoverViewHelper.loadAvatar(avatarView, user, false);
        nameView.setText(UserNameUtil.getActorFullName(user));
        setExternalBadgeVisibility(MEPUIUtil.canShowExternalBadge(user) ? View.VISIBLE : View.GONE);
        // External users have title and company hidden; for others, each row is hidden
        // individually when its text is empty.
        if (user.isExternalUser()) {
            setJobInfoVisibility(View.GONE);
        } else {
            setJobInfoVisibility(View.VISIBLE);

            String title = user.getJobTitle();
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

            String company = user.getOrgName();
            companyView.setText(company);
            companyView.setVisibility(TextUtils.isEmpty(company) ? View.GONE : View.VISIBLE);
        }

        // Chat and call are hidden on the viewer's own profile, for disabled users, and when
        // hideChatMeet is set and currentUser is external; otherwise each button follows the
        // presenter's permission and is re-enabled.
        if (user.isMyself() || (hideChatMeet && currentUser.isExternalUser())
                || user.isDisabled()) {
            callGroup.setVisibility(View.GONE);
        } else {
            boolean canChat = contactProfilePresenter.canChat();
            boolean canMeet = contactProfilePresenter.canMeet();
            if (!canChat && !canMeet) {
                callGroup.setVisibility(View.GONE);
            } else {
                callGroup.setVisibility(View.VISIBLE);
                chatButton.setVisibility(canChat ? View.VISIBLE : View.GONE);
                callButton.setVisibility(canMeet ? View.VISIBLE : View.GONE);
                callButton.setEnabled(true);
                chatButton.setEnabled(true);
            }
        }

        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        // The quick link appears only when an internal currentUser views an external user and the
        // organization has its customized link enabled.
        if (user.isExternalUser() && currentUser.isInternalUser() &&
                groupObject.isCustomizeLinkEnabled()) {
            quickLinksGroup.setVisibility(View.VISIBLE);
            quickLinkItem.setSubtitle(groupObject.getCustomizeLinkLabel());
        } else {
            quickLinksGroup.setVisibility(View.GONE);
        }

        // Becomes true when any of the four contact rows is shown, and then the header and divider
        // are shown too; for example, with only an email present, the header appears above a
        // single row.
        boolean showContactSub = false;
        boolean canShowContactInfo = MEPUIUtil.canShowContactInfo(user);

        String email = MEPUIUtil.getDisplayEmail(user);
        boolean showEmail = canShowContactInfo && !TextUtils.isEmpty(email);
        if (showEmail) {
            showContactSub = true;
        }
        // Subtitles are set even for hidden rows, so the rows always hold the latest values.
        emailItem.setSubtitle(email);
        emailItem.setVisibility(showEmail ? View.VISIBLE : View.GONE);

        // The phone is shown in international format, while the dial action uses the raw number.
        String phoneNumber = UserPhoneNumberUtil.formatInternational(MEPUIUtil.getDisplayPhoneNumber(user));
        boolean showPhoneNumber = canShowContactInfo && !TextUtils.isEmpty(phoneNumber);
        if (showPhoneNumber) {
            showContactSub = true;
        }
        phoneItem.setSubtitle(phoneNumber);
        phoneItem.setVisibility(showPhoneNumber ? View.VISIBLE : View.GONE);

        String ext = user.getExtPhoneNum();
        boolean showExtPhoneNumber = canShowContactInfo && !TextUtils.isEmpty(ext);
        if (showExtPhoneNumber) {
            showContactSub = true;
        }
        phoneExtItem.setSubtitle(ext);
        phoneExtItem.setVisibility(showExtPhoneNumber ? View.VISIBLE : View.GONE);

        String displayID = user.getDisplayId();
        // The display ID also requires the global canShowDisplayID setting.
        boolean showDisplayId =
                canShowContactInfo && MEPUIUtil.canShowDisplayID() && !TextUtils.isEmpty(displayID);
        if (showDisplayId) {
            showContactSub = true;
        }
        userIdItem.setSubtitle(displayID);
        userIdItem.setVisibility(showDisplayId ? View.VISIBLE : View.GONE);

        contactInfoTitle.setVisibility(showContactSub ? View.VISIBLE : View.GONE);
        contactInfoDivider.setVisibility(showContactSub ? View.VISIBLE : View.GONE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showAudioCallProgress() {
        MXProgressHUD.show(getActivity(), getString(R.string.Connecting));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void navigateToCall(UserObject user) {
        Bundle bundle = new Bundle();
        // The user is wrapped in a UserImpl, which is stored as a Parcelable under
        // "call_peer_user" for the audio call screen.
        bundle.putParcelable("call_peer_user", new UserImpl(user));
        Navigator.navigateToAudioCall(getContext(), null, bundle);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is consumed even when no listener is set, so the default up navigation never
            // runs.
            case android.R.id.home:
                if (actionListener != null) {
                    actionListener.onBackClicked();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exitCurrentPage() {
        // Does nothing when hideChatMeet is set or no listener is attached.
        if (actionListener != null && !hideChatMeet) {
            actionListener.onBackClicked();
        }
    }

    private void setJobInfoVisibility(int visibility) {
        titleView.setVisibility(visibility);
        companyView.setVisibility(visibility);
    }

    /**
     * Implemented by the host to handle navigation requested from this profile.
     */
    public interface ActionListener {

        void onSharedConversationsClicked();

        void onEditClicked();

        void onBackClicked();
    }

    /**
     * The && chain runs left to right: the signed-in user (read from MyProfileInteractorImpl, not
     * the field) must be external, status must be 400, a backup user must exist, the binder must
     * allow backup invites, the profile user must own it and the backup user must not already be a
     * member; adding to chat must also be allowed.
     */
    private void updateBackupUser(PresenceData data) {
        UserObject backupUser = data.backupUser;
        boolean showBackupUser = MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser();
        showBackupUser = showBackupUser && data.status == 400;
        showBackupUser = showBackupUser && backupUser != null;
        showBackupUser = showBackupUser && BinderUtil.canInviteBackupUser(binder);
        showBackupUser = showBackupUser && isBinderOwner(binder, user) && !isMember(binder, backupUser);
        if (showBackupUser && BinderUtil.canAddUserInChat(binder)) {
            backupUserDivider.setVisibility(View.VISIBLE);
            backupUserHint.setVisibility(View.VISIBLE);
            backupUserView.setVisibility(View.VISIBLE);
            String backupUserName = UserNameUtil.getDisplayName(backupUser);
            backupUserHint.setText(getResources().getString(R.string.If_you_need_assistance_during_this_time_you_can_add_x_to_this_conversation, backupUserName));
            // The add button is rebound on each refresh; the view model call's progress and
            // outcome arrive through the invite-state observer registered in onStart.
            backupUserView.setAddButtonOnClickListener(v -> {
                // Without a network connection, the click only logs a warning.
                if (!AndroidUtils.checkNetwork(requireActivity())) {
                    Log.w(TAG, "onClick: no internet connection!");
                    return;
                }
                // Returns without inviting when UserCapUtil reports the member count is at the
                // limit.
                if (isMemberLimitReached(binder)) {
                    // do nothing
                    return;
                }

                binderViewModel.inviteBackupUser(user.getUserId());
            });

            backupUserView.showBackupUserInfo(backupUser, false);
        } else {
            // hide backup user layout
            backupUserDivider.setVisibility(View.GONE);
            // Every part of the section is hidden whenever any condition fails.
            backupUserView.setVisibility(View.GONE);
            backupUserHint.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan matching user ids; it dereferences the member list and the given user.
     */
    private boolean isMember(BinderObject binder, UserObject user) {
        for (BinderMember member : binder.getMembers()) {
            if (member.getUserId().equals(user.getUserId())) {
                return true;
            }
        }
        return false;
    }

    private boolean isMemberLimitReached(BinderObject binder) {
        int memberCount = binder.getMemberCount();
        // Delegates the limit comparison for the current member count to UserCapUtil.
        return UserCapUtil.checkBoardUsersNumLimitationEqual(getContext(), memberCount);
    }

    private void setExternalBadgeVisibility(int visibility) {
        externalBadge.setVisibility(visibility);
        externalText.setVisibility(visibility);
    }

    @Override
    public void checkWelcomeMessageShow() {
        // These views are bound only on the viewer's own profile with change password shown, so
        // calls in other cases, including from the presenter, return here.
        if (welcomeMsgItem == null || generalSettingsView == null) {
            return;
        }
        if (user == null || !user.isMyself()) {
            return;
        }
        // One organization flag controls both the General Settings header and the welcome-message
        // row.
        boolean welcomeMsgEnabled = MEPCoreManager.getInstance().getGroupManager()
                .getGroupObject().enableWelcomeMessage();
        generalSettingsView.setVisibility(welcomeMsgEnabled ? View.VISIBLE : View.GONE);
        welcomeMsgItem.setVisibility(welcomeMsgEnabled ? View.VISIBLE : View.GONE);
    }
}
