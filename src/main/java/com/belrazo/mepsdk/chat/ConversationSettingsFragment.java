/*
 * Runs a chat conversation's settings screen. It covers the header cover or avatar that fades as
 * the app bar collapses, the member, guest and bot lists, the notification-level menu, the pin
 * count, email, add-member, and the leave, delete, duplicate and report buttons. onCreate unwraps
 * the UserBinder from the arguments, builds the presenter and three adapters, and subscribes to
 * ACL updates, a local broadcast and an activity-scoped pending-client view model. onViewCreated
 * binds every view and only then hands the fragment to the presenter, which drives the screen
 * through the update and show methods. Confirmation dialogs are told apart by tag strings, and
 * onClickPositive turns a confirmed tag into a presenter call. Teardown mirrors setup:
 * onDestroyView releases the keyboard listener and notifies the presenter, and onDestroy cleans
 * the presenter and drops both subscriptions.
 */
package com.belrazo.mepsdk.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chat.ChatClientPendingViewModel;
import com.belrazo.binder.ui.chat.ChatPendingClientTipViewHolder;
import com.belrazo.binder.ui.chat.SingletonNameViewModelFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.SoftKeyboardListener;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.ACLManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.RelationManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chat.pin.PinFragment;
import com.belrazo.mepsdk.contact.TeamProfileDetailsActivity;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.support.SupportActivity;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

/**
 * Fills several roles at once: the presenter's View, the app bar offset listener, the click
 * listener for the two toolbar icons, and the action listener for the pending-client tip's invite
 * and request buttons. Dialog content and button callbacks come through the getView,
 * onClickPositive and onClickNegative overrides inherited from MXFragment.
 */
public class ConversationSettingsFragment extends MXFragment implements ConversationSettingsContract.View,
        AppBarLayout.OnOffsetChangedListener,
        View.OnClickListener,
        ChatPendingClientTipViewHolder.OnActionListener {

    private static final String TAG = "ConversationSettingsFragment";
    /**
     * Argument key under which onCreate expects a Parcels-wrapped UserBinderVO.
     * showDuplicateConversation writes the same literal when it starts the duplicate screen.
     */
    public static final String ARG_USER_BINDER = "user_binder";
    private AppBarLayout appBarLayout;
    private MXCoverView expandCover, expandAvatar, collapseCover, collapseAvatar;
    private AppCompatImageView backButton, editButton;
    private View expandCoverMask, collapseCoverMask;
    private View collapseGroup;
    private TextView nameText;
    private View memberBadge;
    private TextView memberBadgeText;
    private View notificationGroup;
    private TextView pinText;
    private TextView notificationText;
    private View emailGroup;
    private TextView memberCountText;
    private RecyclerView membersRecycler;
    private View membersMoreGroup;
    private View membersMoreButton;
    private MaterialButton leaveButton;
    private MaterialButton deleteButton;
    /**
     * Set once in onCreate from the arguments. onCreate, onViewCreated and updateAbstractView call
     * methods on it directly, so the fragment must be created with a UserBinderVO argument.
     */
    private UserBinder binder;
    private RecyclerView guestRecycler;
    private View guestGroup;
    private View guestMoreButton;
    private NestedScrollView scrollView;
    private View addMembersView, addMembersBgView, addGuestView;
    private TextView canAddGuestInfoText;
    /**
     * Created and initialized in onCreate. Many lifecycle methods (onStart, onHiddenChanged,
     * onDestroyView) use it without a null check, so they depend on onCreate having run first.
     */
    private ConversationSettingsContract.Presenter presenter;
    /**
     * Receives the binder, unlike the guest and bot adapters. It is given at most five members at
     * a time by updateMemberView.
     */
    private ConversationSettingsMemberAdapter memberAdapter;
    private ConversationSettingsMemberAdapter guestAdapter;

    /**
     * Full member list from the last updateMemberView call, while memberAdapter shows at most
     * five. This list is what the "view all" button hands to the host.
     */
    private final List<BinderMember> declaredMembers = new ArrayList<>();

    /**
     * Host callbacks for navigation and messages. Each use checks for null, so taps that need it
     * do nothing until setActionListener is called.
     */
    private ActionListener actionListener = null;

    private View pendingClientView;
    private ChatPendingClientTipViewHolder pendingClientTipHolder;
    /**
     * Created in onViewCreated and removed in onDestroyView, so it lives exactly as long as the
     * view.
     */
    private SoftKeyboardListener keyboardListener;
    /**
     * Scroll position captured when the soft keyboard opens. It is scrolled back to when the
     * keyboard closes, so the page returns to where the user was.
     */
    private int savedScrollY = 0;
    /**
     * Resolved once in onCreate. onOffsetChanged uses only its red, green and blue parts,
     * supplying its own alpha.
     */
    private int whiteColor;
    private MaterialButton duplicateButton;
    private View buttonsDivider;
    private ConversationSettingsMemberAdapter botAdapter;
    private TextView botCountText;
    private View botGroup;
    private RecyclerView botsRecyclerView;
    /**
     * Holds only the binder id. It keys the pending-client view model and is passed to the profile
     * screen when a member row is tapped.
     */
    private BinderObject binderObject;

    /**
     * Full guest list from the last updateMemberView call, passed to the host by the guest "view
     * all" button.
     */
    private final List<BinderMember> guestMembers = new ArrayList<>();
    /**
     * Obtained through ViewModelProviders.of(getActivity()), so it is scoped to the hosting
     * activity rather than to this fragment.
     */
    private ChatClientPendingViewModel pendingViewModel;
    private ACLManager aclManager;
    /**
     * Re-runs updateLeaveView whenever ACL rules change. The delete button's visibility depends on
     * aclManager.canDeleteConversation(), which this listener keeps current.
     */
    private final ACLManager.Listener aclListener = new ACLManager.Listener() {
        @Override
        public void onUpdated() {
            updateLeaveView();
        }
    };

    /**
     * Passes this fragment to setView, so the dialog's body comes from getView, and both buttons
     * report back to onClickPositive or onClickNegative. The tag given here is the only thing
     * those callbacks match on.
     */
    private void showRenameDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialogFragment.Builder builder;
        builder = new AlertDialogFragment.Builder(activity);
        builder.setTitle(R.string.Rename_Conversation)
                .setView(this)
                .setPositiveButton(R.string.Save, this)
                .setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "rename_conversation_dialog");
    }

    @Override
    public void exit() {
        if (actionListener != null) {
            actionListener.onExit();
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        if ("rename_conversation_dialog".equals(dialog.getTag())) {
            final Activity activity = getActivity();
            if (activity == null) return null;
            View content;
            LayoutInflater inflater = activity.getLayoutInflater();
            content = inflater.inflate(R.layout.layout_dialog_with_branding_edit, null);
            EditText editText = content.findViewById(R.id.edit_dialog);
            TextInputLayout til = content.findViewById(R.id.edit_layout_dialog);
            til.setHint(ApplicationDelegate.getString(R.string.Conversation_Name));

            editText.setText(presenter.getTitle());
            editText.selectAll();
            return content;
        } else {
            return super.getView(dialog);
        }
    }

    @Override
    public void notifyPresenceUpdated(List<? extends UserObject> users) {
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
        if (guestAdapter != null) {
            guestAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 141: request code of the resend invitation view
        if (requestCode == 141 && resultCode == Activity.RESULT_OK) {
            if (pendingClientTipHolder != null) {
                int socialType = data.getBooleanExtra("isSuccess", false) ? 200 : 0;
                pendingClientTipHolder.setButtonType(socialType);
                pendingClientTipHolder.updateClientStatus();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_conversation_settings_toolbar_back) {
            if (actionListener != null) {
                actionListener.onBackClicked();
            }
        } else if (id == R.id.iv_conversation_settings_toolbar_edit) {
            showRenameDialog();
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        super.onClickNegative(dialog);

        final String tag = dialog.getTag();
        if ("rename_conversation_dialog".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.edit_dialog);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);

        final String tag = dialog.getTag();
        if ("rename_conversation_dialog".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.edit_dialog);
            final String newName = editText.getText().toString();
            // Two checks are needed: the first skips an empty field, and the second skips input
            // such as "   " that trims to nothing.
            if (!TextUtils.isEmpty(newName)) {
                final String trimmedName = newName.trim();
                if (!TextUtils.isEmpty(trimmedName)) {
                    presenter.renameConversation(trimmedName);
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("delete_conversation_dialog".equals(tag)) {
            presenter.delete();
        } else if ("leave_conversation_dialog".equals(tag)) {
            presenter.leave();
        } else if ("remove_member_dlg".equals(tag)) {
            Bundle bundle = dialog.getArguments();
            if (bundle != null) {
                // Reads the BinderMemberVO that confirmRemoveMember wrapped under "entity" and
                // attached with setExtras.
                Object vo = Parcels.unwrap(bundle.getParcelable("entity"));
                if (vo instanceof BinderMemberVO) {
                    BinderMember member = ((BinderMemberVO) vo).toBinderMember();
                    if (presenter != null) {
                        presenter.removeMember(member);
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        int level = menuIdToNotificationLevel(item.getItemId());
        if (level != -1) { // A notification level menu item has been selected
            item.setChecked(true);
            presenter.updateNotificationLevel(level);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aclManager = MEPCoreManager.getInstance().getACLManager();
        aclManager.subscribe(aclListener);
        IntentFilter intentFilter = new IntentFilter("action_back_to_chat_stream");
        // Registered through LocalBroadcastManager, so it hears only broadcasts sent inside this
        // app process through the same manager. It stays registered until onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, intentFilter);
        if (getArguments() != null) {
            Parcelable element = getArguments().getParcelable(ARG_USER_BINDER);
            Object unwrappedValue = Parcels.unwrap(element);
            if (unwrappedValue instanceof UserBinderVO) {
                binder = ((UserBinderVO) unwrappedValue).toUserBinder();
            }
        }
        presenter = new ConversationSettingsPresenter();
        presenter.initialize(binder);
        memberAdapter = new ConversationSettingsMemberAdapter(getContext(), binder);
        guestAdapter = new ConversationSettingsMemberAdapter(getContext());
        botAdapter = new ConversationSettingsMemberAdapter(getContext());
        whiteColor = getResources().getColor(R.color.mxWhite);
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        // The factory is given the instance that ChatClientPendingViewModel.getInstance returns
        // for this binder. The provider is scoped to the activity, so later requests from the same
        // activity reuse the stored view model.
        SingletonNameViewModelFactory factory = new SingletonNameViewModelFactory(ChatClientPendingViewModel.getInstance(binderObject));
        pendingViewModel = ViewModelProviders.of(getActivity(), factory).get(ChatClientPendingViewModel.class);
        pendingViewModel.subscribe();
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        if (v == notificationGroup) {
            menu.add(Menu.NONE, 100, Menu.NONE, R.string.All_Activities);
            if (presenter.showTodo()) {
                menu.add(Menu.NONE, 200, Menu.NONE, R.string.Mentions_Assigned_ToDos);
            } else {
                menu.add(Menu.NONE, 200, Menu.NONE, R.string.Mentions);
            }
            menu.add(Menu.NONE, 300, Menu.NONE, R.string.Nothing_Muted);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.mep_fragment_conversation_settings, container, false);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
        }
        if (aclManager != null) {
            aclManager.unsubscribe(aclListener);
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        keyboardListener.removeGlobalLayoutListener();
        presenter.onViewDestroy();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        presenter.setVisible(!isHidden);
    }

    /**
     * Built in onViewCreated around gestureListener and fed by touchListener for
     * notificationGroup.
     */
    private GestureDetector gestureDetector;
    /**
     * Only the single tap does anything: it opens the notification context menu. Scrolls, flings
     * and long presses are ignored.
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // From API 24, showContextMenu(x, y) anchors the menu at the tap point. Older versions
            // only offer the form without coordinates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                notificationGroup.showContextMenu(e.getX(), e.getY());
            else
                notificationGroup.showContextMenu();

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };
    /**
     * Sends every event to the detector and returns true, consuming it. The view's own touch
     * handling therefore never runs, so the long press that registerForContextMenu normally relies
     * on does not open the menu; the single tap does.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };

    /**
     * Fades the header masks to white as the app bar collapses. Example with totalScrollRange 200
     * and offset 150: the top mask alpha is 150 and the bottom mask alpha is 2 * (200 - 150) =
     * 100. The collapsed group is visible because 150 > 100. At offset 50 the collapsed group
     * stays invisible. Both alphas are capped at 255.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        Log.d(TAG, "onOffsetChanged(), verticalOffset: {}", verticalOffset);
        // verticalOffset is 0 when fully expanded and grows negative as the bar collapses, so its
        // absolute value is the distance collapsed.
        int offset = Math.abs(verticalOffset);
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        Log.d(TAG, "totalScrollRange: {}", totalScrollRange);

        int alpha = Math.min(255, offset);
        int bottomAlpha = totalScrollRange - offset;
        // Clamped because the offset can exceed the scroll range, which would otherwise produce a
        // negative alpha.
        if (bottomAlpha < 0) {
            bottomAlpha = 0;
        }
        bottomAlpha = Math.min(255, 2 * bottomAlpha);

        int topColor = Color.argb(alpha, Color.red(whiteColor), Color.green(whiteColor), Color.blue(whiteColor));
        int bottomColor = Color.argb(bottomAlpha, Color.red(whiteColor), Color.green(whiteColor), Color.blue(whiteColor));
        if (offset <= totalScrollRange / 2) {
            collapseGroup.setVisibility(View.INVISIBLE);
        } else {
            collapseGroup.setVisibility(View.VISIBLE);
            // The collapsed mask's colour changes only while the group is visible. While it is
            // invisible, the mask keeps its last colour.
            collapseCoverMask.setBackgroundColor(bottomColor);
        }
        expandCoverMask.setBackgroundColor(topColor);
    }

    @Override
    public void onSendInvitation(View view) {
        if (presenter != null && presenter.notifyResendRelationInvite()) {
            Log.i(TAG, "onSendInvitation: notify callback");
            return;
        }
        if (pendingClientTipHolder != null) {
            pendingClientTipHolder.switchToInProgress();
        }
        if (presenter != null) {
            presenter.resendInvitation(view);
        }
    }

    @Override
    public void onSendRequest(View view) {
        if (pendingClientTipHolder != null) {
            pendingClientTipHolder.switchToInProgress();
        }
        if (presenter != null) {
            presenter.reactiveSocialConnection(view);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.setVisible(true);
    }

    @Override
    public void onUserRelationPending(boolean pendingOut) {
        if (pendingClientView != null) {
            boolean isShowResendInvite = true;
            if (presenter != null) {
                isShowResendInvite = presenter.showResendInviteView();
            }
            Log.i(TAG, "onUserRelationPending: canShow={}", isShowResendInvite);
            pendingClientView.setVisibility(pendingOut && isShowResendInvite ? View.VISIBLE : View.GONE);
        }
        if (pendingOut) {
            if (pendingClientTipHolder != null) {
                pendingClientTipHolder.updateClientStatus();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = view.findViewById(R.id.conversation_settings_toolbar);
            toolbar.setTitle(null);
            // The toolbar becomes the support action bar with its title and home-up arrow
            // disabled. setHasOptionsMenu is called only when an action bar is present.
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                setHasOptionsMenu(true);
            }
        }
        expandCover = view.findViewById(R.id.conversation_settings_cover);
        expandAvatar = view.findViewById(R.id.conversation_settings_avatar);
        collapseCover = view.findViewById(R.id.cover_conversation_settings_toolbar);
        collapseAvatar = view.findViewById(R.id.avatar_conversation_settings_toolbar);
        appBarLayout = view.findViewById(R.id.abl_conversation_settings);
        appBarLayout.addOnOffsetChangedListener(this);
        backButton = view.findViewById(R.id.iv_conversation_settings_toolbar_back);
        editButton = view.findViewById(R.id.iv_conversation_settings_toolbar_edit);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        expandCoverMask = view.findViewById(R.id.v_conversation_settings_expand_cover_mask);
        collapseCoverMask = view.findViewById(R.id.v_conversation_settings_collapse_cover_mask);
        collapseGroup = view.findViewById(R.id.fl_conversation_settings_collapse_group);
        nameText = view.findViewById(R.id.conversation_settings_name);
        memberBadge = view.findViewById(R.id.conversation_settings_member_badge);
        memberBadgeText = view.findViewById(R.id.conversation_settings_member_badge_text);
        notificationGroup = view.findViewById(R.id.conversation_settings_notification_group);
        // This is only the starting state; updateNotificationView later overrides it, and for
        // external users the presenter decides.
        notificationGroup.setVisibility(FeatureConfig.isChatNotificationsSettingHidden() ? View.GONE : View.VISIBLE);

        gestureDetector = new GestureDetector(notificationGroup.getContext(), gestureListener);
        notificationGroup.setOnTouchListener(touchListener);
        // Required so that showContextMenu on this view reaches onCreateContextMenu.
        registerForContextMenu(notificationGroup);
        pinText = view.findViewById(R.id.conversation_settings_pin_text);
        // The pin row is hidden for social conversations.
        view.findViewById(R.id.conversation_settings_pin_group).setVisibility(BinderUtil.isSocialConversation(binder)?View.GONE:View.VISIBLE);
        view.findViewById(R.id.conversation_settings_pin_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the binder id and the caller's from-timeline flag, which defaults to
                // false when absent, to PinFragment.
                Bundle bundle = new Bundle();
                bundle.putString("binderId", binder.getBinderId());
                if(getArguments() != null) {
                    bundle.putBoolean("extra_arg_is_from_timeline", getArguments().getBoolean("extra_arg_is_from_timeline", false));
                }
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                        PinFragment.class.getName(), bundle, "PinFragment");
            }
        });
        notificationText = view.findViewById(R.id.conversation_settings_notification_text);
        emailGroup = view.findViewById(R.id.conversation_settings_email_group);
        // Decided once when the view is created. For a local binder a tap shows the unavailable
        // message instead of opening email.
        if (presenter.showEmail()) { // Show email group
            emailGroup.setVisibility(View.VISIBLE);
            emailGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        if (binder != null && binder.isLocal()) {
                            actionListener.showFeatureUnavailableMsg();
                        } else {
                            actionListener.onEmailClicked(presenter.getEmail());
                        }
                    }
                }
            });
        } else {
            emailGroup.setVisibility(View.GONE);
        }
        memberCountText = view.findViewById(R.id.conversation_settings_member_count);
        membersRecycler = view.findViewById(R.id.conversation_settings_members);
        // Nested scrolling is turned off so the lists scroll with the outer NestedScrollView
        // rather than on their own.
        membersRecycler.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        membersRecycler.setNestedScrollingEnabled(false);
        membersRecycler.setAdapter(memberAdapter);

        guestCountText = view.findViewById(R.id.conversation_settings_guest_count);
        guestRecycler = view.findViewById(R.id.conversation_settings_guest);
        guestRecycler.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        guestRecycler.setNestedScrollingEnabled(false);
        guestRecycler.setAdapter(guestAdapter);

        // A team row opens the team profile. A user row is ignored if the user is disabled or
        // deleted, if the profile-page flag is off, or if a system user is tapped inside an inbox
        // binder.
        memberAdapter.setOnItemClickListener(new ConversationSettingsMemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BinderMember member) {
                if (member.isTeam()) {
                    startActivity(TeamProfileDetailsActivity.getStartIntent(getActivity(), member.getTeam()));
                } else {
                    if (member.isDisabled() || member.isDeleted()) {
                        return;
                    }
                    if (!Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
                        return;
                    }
                    if (binder != null && binder.isInbox()) {
                        if (member.isSystemUser()) {
                            return;
                        }
                    }

                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    Intent intent = ProfileDetailsActivity.getStartIntent(activity, member, binderObject, true, true);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, BinderMember member) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                PopupMenu popupMenu = new PopupMenu(activity, view);
                MemberPopupMenu.populate(popupMenu, member, binder, presenter.getBinderObject(), presenter.isBinderDelegate(), presenter.isSuspended());
                if (popupMenu.getMenu().size() == 0) {
                    return;
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == Menu.FIRST) { // Make owner
                            makeOwner(member);
                        }
                        if (item.getItemId() == Menu.FIRST + 1) { // Remove member
                            confirmRemoveMember(member);
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        // Same behaviour as the member listener above, except there is no inbox system-user check
        // on tap.
        guestAdapter.setOnItemClickListener(new ConversationSettingsMemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BinderMember member) {
                if (member.isTeam()) {
                    startActivity(TeamProfileDetailsActivity.getStartIntent(getActivity(), member.getTeam()));
                } else {
                    if (member.isDisabled() || member.isDeleted()) {
                        return;
                    }
                    if (!Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
                        return;
                    }

                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    Intent intent = ProfileDetailsActivity.getStartIntent(activity, member, binderObject, true, true);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, BinderMember member) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                PopupMenu popupMenu = new PopupMenu(activity, view);
                MemberPopupMenu.populate(popupMenu, member, binder, presenter.getBinderObject(), presenter.isBinderDelegate(), presenter.isSuspended());
                if (popupMenu.getMenu().size() == 0) {
                    return;
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == Menu.FIRST) { // Make owner
                            makeOwner(member);
                        }
                        if (item.getItemId() == Menu.FIRST + 1) { // Remove member
                            confirmRemoveMember(member);
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        membersMoreGroup = view.findViewById(R.id.conversation_settings_members_more_group);
        membersMoreButton = view.findViewById(R.id.conversation_settings_members_more);
        // Hands the host the full declaredMembers list, not the five shown, with isGuest false.
        membersMoreButton.setOnClickListener(view1 -> {
            // Show more members view
            if (actionListener != null) {
                actionListener.onViewAllMemberClicked(binder, declaredMembers, false);
            }
        });

        guestMoreButton = view.findViewById(R.id.conversation_settings_guest_more);
        // Hands the host the full guest list with isGuest true.
        guestMoreButton.setOnClickListener(view1 -> {
            if (actionListener != null) {
                actionListener.onViewAllMemberClicked(binder, guestMembers, true);
            }
        });

        guestGroup = view.findViewById(R.id.conversation_settings_guest_group);

        addMembersView = view.findViewById(R.id.layout_add_members);
        addMembersView.setOnClickListener(view1 -> {
            // When the client delegate supplies an add-chat-member listener and a binder exists,
            // the binder id goes to that listener and the built-in flow is skipped. The cast
            // assumes the delegate is an MEPClientDelegateImpl. Otherwise the host receives
            // presenter.getAllMembersAndTeams().
            MEPClientDelegateImpl clientDelegate = (MEPClientDelegateImpl)MEPClient.getClientDelegate();
            com.belrazo.sdk.common.ActionListener<String> addListener = clientDelegate.getAddChatMemberListener();
            if (addListener != null && binder != null) {
                Log.i(TAG, "callback to third-party for adding chat member");
                addListener.onAction(null, binder.getBinderId());
                return;
            }

            // Add members
            if (actionListener != null) {
                actionListener.onAddMemberClicked(presenter.getAllMembersAndTeams());
            }
        });

        addMembersBgView = view.findViewById(R.id.layout_add_members_bg);
        addGuestView = view.findViewById(R.id.tv_add_guest);

        canAddGuestInfoText = view.findViewById(R.id.tv_can_add_guest_info);

        leaveButton = view.findViewById(R.id.conversation_settings_leave);
        // Leave and delete only open confirmation dialogs. The actual action runs in
        // onClickPositive.
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveDialog();
            }
        });
        deleteButton = view.findViewById(R.id.conversation_settings_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        MaterialButton reportButton = view.findViewById(R.id.conversation_settings_report);
        reportButton.setOnClickListener(clickedView -> SupportActivity.actionStart(getActivity(), true));
        // Only ever made visible here; without the tip-off flag the button keeps its layout
        // visibility.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_tip_off)) {
            reportButton.setVisibility(View.VISIBLE);
        }

        scrollView = view.findViewById(R.id.conversation_settings_scroll);
        keyboardListener = SoftKeyboardListener.setListener(getActivity(), new SoftKeyboardListener.OnSoftKeyboardChangeListener() {
            @Override
            public void onKeyboardHide(int keyboardHeight) {
                scrollView.smoothScrollTo(0, savedScrollY);
            }

            @Override
            public void onKeyboardShow(int keyboardHeight) {
                savedScrollY = scrollView.getScrollY();
            }
        });

        // The tip starts hidden, and onUserRelationPending alone decides when it appears.
        pendingClientView = view.findViewById(R.id.layout_pending_client);
        pendingClientTipHolder = new ChatPendingClientTipViewHolder();
        pendingClientTipHolder.init(getActivity(), pendingViewModel, pendingClientView, binder.getSocialType(), this);
        pendingClientView.setVisibility(View.GONE);

        buttonsDivider = view.findViewById(R.id.conversation_settings_buttons_divider);
        // Hidden until one of the update methods runs updateButtonsDivider.
        buttonsDivider.setVisibility(View.GONE);
        duplicateButton = view.findViewById(R.id.conversation_settings_duplicate);
        duplicateButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
        duplicateButton.setOnClickListener(clickedView -> showDuplicateConversation());

        botCountText = view.findViewById(R.id.conversation_settings_bot_count);
        botGroup = view.findViewById(R.id.conversation_settings_bot_group);
        botsRecyclerView = view.findViewById(R.id.conversation_settings_bot);
        botsRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        botsRecyclerView.setNestedScrollingEnabled(false);
        botsRecyclerView.setAdapter(botAdapter);

        presenter.onViewCreate(this);
    }

    @Override
    public void openResendInvitationView(View v) {
        Bundle bundle = new Bundle();
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 141,
                MXStackActivity.class, ResendInviteFragment.class.getName(), bundle);
    }

    /**
     * Until the host calls this, taps that rely on the listener are silently dropped.
     */
    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        presenter.setVisible(isVisibleToUser);
    }

    @Override
    public void showError(int errorCode, DialogInterface.OnClickListener listener) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        final BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(activity);
        // 3000: network error
        if (errorCode == 3000) {
            builder.setTitle(R.string.No_Internet_Connection)
                    .setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.setTitle(R.string.Something_went_wrong)
                    .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }
        builder.setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, listener)
                .show();
    }

    @Override
    public void showPendingInviteTip() {
        UIDevice.showLongToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    @Override
    public void showPinCount(int count) {
        if(pinText != null){
            pinText.setText(""+count);
        }
    }

    @Override
    public void updateAbstractView() {
        if (presenter.hasSocialUser() ||
                presenter.isConversation() ||
                binder.isRelation() ||
                !presenter.isOwner() ||
                !FeatureConfig.isRenameChatEnabled()) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
        nameText.setText(presenter.getTitle());
        if (binder.hasCover() || BinderUtil.isMyPrivateConversation(binder)
                || RelationManager.isMyRelationConversation(binder)) {
            expandAvatar.setVisibility(View.VISIBLE);
            collapseAvatar.setVisibility(View.VISIBLE);
            // This local shadows the field but carries the same binder id.
            final BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(binder.getBinderId());
            MXCoverViewHelper.loadCover(expandAvatar, binderObject);
            MXCoverViewHelper.loadCover(collapseAvatar, binderObject);
            expandCover.setVisibility(View.GONE);
            collapseCover.setVisibility(View.GONE);
        } else {
            expandCover.setVisibility(View.VISIBLE);
            collapseCover.setVisibility(View.VISIBLE);
            final BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(binder.getBinderId());
            MXCoverViewHelper.loadCover(expandCover, binderObject);
            MXCoverViewHelper.loadCover(collapseCover, binderObject);
            expandAvatar.setVisibility(View.GONE);
            collapseAvatar.setVisibility(View.GONE);
        }
        memberBadge.setVisibility(MEPUIUtil.canShowExternalBadge(binder) ? View.VISIBLE : View.GONE);
        memberBadgeText.setVisibility(presenter.isExternal() ? View.GONE : View.VISIBLE);
        memberBadgeText.setText(MEPUIUtil.canShowExternalBadge(binder) ? R.string.Client : R.string.internal);

        updateAddMemberView();
    }

    @Override
    public void updateBotsView(List<BinderMember> bots, int size) {
        if (bots == null || bots.isEmpty()) {
            botCountText.setVisibility(View.GONE);
            botGroup.setVisibility(View.GONE);
        } else {
            botCountText.setVisibility(View.VISIBLE);
            botGroup.setVisibility(View.VISIBLE);
            botCountText.setText(ApplicationDelegate.getQuantityString(R.plurals.x_Integrations, size, size));
            botAdapter.setMembers(bots);
        }
        updateButtonsDivider();
    }

    @Override
    public void updateDuplicateView() {
        if (presenter.canDuplicate()) {
            duplicateButton.setVisibility(View.VISIBLE);
        } else {
            duplicateButton.setVisibility(View.GONE);
        }
        updateButtonsDivider();
    }

    @Override
    public void updateLeaveView() {
        // Delete needs both the presenter and, when aclManager exists, the ACL rule to allow it.
        // For example, canDelete true with the ACL denying hides the delete button.
        boolean canLeave = presenter.canLeave();
        boolean canDelete = presenter.canDelete();
        if (aclManager != null) {
            canDelete = canDelete && aclManager.canDeleteConversation();
        }
        if (canLeave || canDelete) {
            leaveButton.setVisibility(canLeave ? View.VISIBLE : View.GONE);
            deleteButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        } else {
            leaveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        updateButtonsDivider();
    }

    @Override
    public void updateMemberView(final List<BinderMember> members, int membersCount, final List<BinderMember> guests, int guestsCount) {
        if (members == null) {
            return;
        }

        // Save all of declared members
        declaredMembers.clear();
        declaredMembers.addAll(members);

        // Save guests
        guestMembers.clear();
        if (guests != null) {
            guestMembers.addAll(guests);
        }

        // Set member count
        memberCountText.setText(ApplicationDelegate.getQuantityString(R.plurals.x_Members, membersCount, membersCount));

        // For example, 7 members shows the first five and the "view all" group. subList returns a
        // view backed by the list passed in, not a copy.
        if (members.size() > 5) {// show and update "View All Members"
            // show first 5 members
            memberAdapter.setMembers(members.subList(0, 5));
            membersMoreGroup.setVisibility(View.VISIBLE);
        } else { // don't show "View All Members"
            memberAdapter.setMembers(members);
            membersMoreGroup.setVisibility(View.GONE);
        }

        updateAddMemberView();

        if (guests != null && !guests.isEmpty()) {
            guestCountText.setVisibility(View.VISIBLE);
            guestGroup.setVisibility(View.VISIBLE);
            canAddGuestInfoText.setVisibility(View.GONE);
            guestCountText.setText(ApplicationDelegate.getQuantityString(R.plurals.x_Guests, guestsCount, guestsCount));
            if (guests.size() > 5) {
                guestAdapter.setMembers(guests.subList(0, 5));
                guestMoreButton.setVisibility(View.VISIBLE);
            } else {
                guestAdapter.setMembers(guests);
                guestMoreButton.setVisibility(View.GONE);
            }
        } else {
            guestCountText.setVisibility(View.GONE);
            guestGroup.setVisibility(View.GONE);
            guestMoreButton.setVisibility(View.GONE);
        }
        // The guest-info text ends hidden whichever branch ran.
        canAddGuestInfoText.setVisibility(View.GONE);

        updateButtonsDivider();

        // Update presence of members
        membersRecycler.post(() -> {
            if (presenter != null) {
                List<BinderMember> allMembers = new ArrayList<>();
                allMembers.addAll(memberAdapter.getMembers());
                allMembers.addAll(guestAdapter.getMembers());

                // Remove team members
                Iterator<BinderMember> iterator = allMembers.listIterator();
                while (iterator.hasNext()) {
                    BinderMember member = iterator.next();
                    if (member.isTeam()) {
                        iterator.remove();
                    }
                }

                presenter.queryUserPresence(allMembers);
            }
        });
    }

    @Override
    public void updateNotificationView() {
        if (presenter.isExternal()) {
            notificationGroup.setVisibility(presenter.showClientNotificationSettings() ? View.VISIBLE : View.GONE);
        } else {
            notificationGroup.setVisibility(FeatureConfig.isChatNotificationsSettingHidden() ? View.GONE : View.VISIBLE);
        }
        notificationText.setText(notificationLevelLabel(presenter.getNotificationLevel()));
    }

    @Override
    public void updateResendResult(UserBinder conversation, boolean success) {
        if (pendingClientTipHolder != null) {
            pendingClientTipHolder.setButtonType(success ? 200 : 0);
            pendingClientTipHolder.updateClientStatus();
        }
    }

    @Override
    public void updateSuspendedState(boolean isSuspended) {
        if (pendingViewModel != null) {
            pendingViewModel.setSuspended(isSuspended);
        }
    }

    /**
     * The Leave button is drawn in the danger colour. Confirming reaches onClickPositive under the
     * "leave_conversation_dialog" tag.
     */
    private void showLeaveDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialogFragment.Builder builder = null;
        builder = new AlertDialogFragment.Builder(activity);
        builder.setTitle(R.string.Leave_Conversation_x)
                .setMessage(R.string.You_will_need_to_be_invited)
                .setPositiveButton(R.string.Leave, this, ApplicationDelegate.getColor(R.color.mxColorDanger))
                .setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "leave_conversation_dialog");
    }

    /**
     * canAddUserInChat is computed on the first call and kept for the fragment's life, so later
     * binder changes do not alter it. The add row is enabled only for a non-local binder, tinted
     * with the branding filter or the disabled filter. When the add row is hidden, addGuestView is
     * left as it was.
     */
    private void updateAddMemberView() {
        // Computed once and cached
        if (canAddUserInChat == null) {
            canAddUserInChat = BinderUtil.canAddUserInChat(binder);
        }
        Log.d(TAG, "updateAddMemberView: mCanAddUserInChat={}", canAddUserInChat);

        if (presenter.canInvite() && canAddUserInChat) {
            // Show add members view
            addMembersView.setVisibility(View.VISIBLE);
            boolean enabled = binder != null && !binder.isLocal();
            addMembersView.setEnabled(enabled);
            if (enabled) {
                addMembersBgView.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            } else {
                addMembersBgView.getBackground().setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
            }

            if (presenter.canInviteGuest()) {
                // Show add guest view as long as user can add guests
                addGuestView.setVisibility(View.VISIBLE);
            } else {
                addGuestView.setVisibility(View.GONE);
            }
        } else {
            // Hide add members view
            addMembersView.setVisibility(View.GONE);
        }
    }

    /**
     * A null view counts as not visible, so divider checks are harmless before views are bound.
     */
    private boolean isVisible(View view) {
        if (view == null) {
            return false;
        }
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * The divider shows when an action button is visible and there is either a bot group, a guest
     * group, or no "view all" row. For example, with only Leave visible, 7 members and no guests
     * or bots, the "view all" row is visible, so the divider is hidden; with 3 members it is
     * shown.
     */
    private void updateButtonsDivider() {
        if (buttonsDivider == null) {
            return;
        }

        if ((isVisible(duplicateButton) || isVisible(leaveButton) || isVisible(deleteButton))
            && (isVisible(botGroup) || !isVisible(membersMoreGroup) || isVisible(guestGroup))) {
            buttonsDivider.setVisibility(View.VISIBLE);
        } else {
            buttonsDivider.setVisibility(View.GONE);
        }
    }

    // Notification levels: 0 all, 10 mentions, 20 nothing
    private int notificationLevelLabel(int level) {
        // Levels other than 10 and 20, including 0, fall to "All Activities".
        switch (level) {
            case 10:
                if (presenter != null && presenter.showTodo()) {
                    return R.string.Mentions_Assigned_ToDos;
                }
                return R.string.Mentions;
            case 20:
                return R.string.Nothing_Muted;
            default:
                return R.string.All_Activities;
        }
    }

    /**
     * Inverse of the ids added in onCreateContextMenu. -1 marks an item that is not a notification
     * level.
     */
    private static int menuIdToNotificationLevel(int id) {
        switch (id) {
            case 100: return 0;
            case 200: return 10;
            case 300: return 20;
            default: return -1;
        }
    }

    /**
     * The Delete button is drawn in the danger colour. Confirming reaches onClickPositive under
     * the "delete_conversation_dialog" tag.
     */
    private void showDeleteDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialogFragment.Builder builder = null;
        builder = new AlertDialogFragment.Builder(activity);
        builder.setTitle(R.string.Delete_Conversation)
                .setMessage(R.string.You_wont_be_able_to_recover)
                .setPositiveButton(R.string.Delete, this, ApplicationDelegate.getColor(R.color.mxColorDanger))
                .setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "delete_conversation_dialog");
    }

    private void confirmRemoveMember(BinderMember member) {
        // The checks run in order: a local binder shows the unavailable message (only when a host
        // listener exists), a null member stops, and an external remove listener takes over if
        // present. Otherwise a confirmation dialog opens.
        if (actionListener !=null && binder != null && binder.isLocal()) {
            actionListener.showFeatureUnavailableMsg();
            return;
        }

        if (member == null) {
            return;
        }

        MEPClientDelegateImpl clientDelegate = (MEPClientDelegateImpl)MEPClient.getClientDelegate();
        com.belrazo.sdk.common.ActionListener<ChatMember> removeListener = clientDelegate.getRemoveChatMemberListener();
        if (removeListener != null) {
            Log.i(TAG, "callback to third-party for removing chat member");
            removeListener.onAction(null, new ChatMemberImpl(member));
            return;
        }

        AlertDialogFragment.Builder builder;
        builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Msg_remove_member, UserNameUtil.getDisplayName(member)));
        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeButton(R.string.NO, this);

        // Only the item id and object id are stored. onClickPositive turns this back into a
        // BinderMember through toBinderMember.
        EntityVO vo = new BinderMemberVO();
        vo.setItemId(member.getId());
        vo.setObjectId(member.getObjectId());

        Bundle bundle = new Bundle();
        bundle.putParcelable("entity", Parcels.wrap(vo));
        builder.setExtras(bundle);

        super.showDialog(builder.create(), "remove_member_dlg");
    }

    private void makeOwner(BinderMember member) {
        // Acts at once, with no confirmation dialog, unlike removal.
        presenter.makeOwner(member);
    }

    private void showDuplicateConversation() {
        // The duplicate screen gets a copy of the binder under the same "user_binder" key that
        // onCreate reads.
        Bundle bundle = new Bundle();
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        bundle.putParcelable("user_binder", Parcels.wrap(vo));
        Intent intent = new Intent(getActivity(), DuplicateConversationActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Implemented by the host. Every call from this fragment is skipped while no listener is set.
     */
    public interface ActionListener {
        void onBackClicked();
        void onExit();
        void onEmailClicked(String email);
        void onViewAllMemberClicked(UserBinder binder, List<BinderMember> members, boolean isGuest);
        void onAddMemberClicked(List<BinderMember> declaredMembers);
        void showFeatureUnavailableMsg();
    }

    /**
     * Finishes the hosting activity when the back-to-chat-stream broadcast arrives. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_back_to_chat_stream".equals(action)) {
                getActivity().finish();
            }
        }
    };

    /**
     * null means not yet computed; updateAddMemberView fills it on its first call.
     */
    private Boolean canAddUserInChat = null;

    /**
     * Bound in onViewCreated alongside the guest list and shown only when there are guests.
     */
    private TextView guestCountText;
}
