/*
 * Shows the signed-in user's own profile screen: avatar, name, job title, presence, email, phone
 * and display ID, plus account-security, email-digest and default-notification controls. The
 * fragment binds its views and wires click handlers in onViewCreated, then hands itself to the
 * presenter as its MyProfileContract.View. The presenter pushes data back through showUserInfo and
 * showPresence. Edit, back and email/phone edit taps are forwarded to a host-supplied
 * ActionListener. Two creation flags in the arguments ("from_outside", "from_account") hide parts
 * of the screen when it is opened from elsewhere or from settings.
 */
package com.belrazo.mepsdk.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.UserPhoneNumberUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.util.GroupJoinLinkHandler;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.util.PresenceUtil;
import com.belrazo.mepsdk.verified.EmailVerifiedActivity;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;
import com.belrazo.mepsdk.widget.MXPresenceTextView;
import com.belrazo.mepsdk.widget.MXProfileDetailItemView;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

public class MyClientProfileDetailFragment extends MXFragment implements MyProfileContract.View {
    private static final String TAG = "MyClientProfileDetailFragment";

    /**
     * The presenter is created with the fragment. It is attached in onViewCreated, released from
     * the view in onDestroyView and cleaned up in onDestroy.
     */
    private MyProfileContract.Presenter presenter = new MyProfilePresenter();

    private MXCoverView avatarView;
    private TextView nameView;
    private TextView titleView;
    private MXPresenceTextView presenceStatusView;
    private View presenceGroup;
    private MXProfileDetailItemView emailItem;
    private MXProfileDetailItemView phoneItem;
    private ImageView editEmailButton;
    private ImageView editPhoneButton;
    private MXProfileDetailItemView userIdItem;
    private FloatingActionButton editButton;
    private View sendEmailUpdatesItem;
    private View changePasswordItem;
    private ActionListener actionListener;
    private RadioButton mentionsRadio;
    private RadioGroup notificationRadios;
    /**
     * Copied from the "from_account" argument in onCreate. When true, the presence row is kept
     * hidden, both at bind time and in showPresence.
     */
    private boolean fromAccount = false;
    private TextView emailVerifyView;
    /**
     * The last user passed to showUserInfo. It stays null until then, so email-verify taps are
     * ignored before the first update.
     */
    private UserObject user = null;

    /**
     * This and the other empty overrides (through notifySubscriptionsDeleted, plus
     * showPresenceInfo and showQrCodeImage) are contract callbacks this screen does not use.
     */
    @Override
    public void showUpdatesCount(int count) {

    }

    @Override
    public void showPendingInvitesCount(int count) {

    }

    @Override
    public void setQuickLinksData(List<QuickLinkData> quickLinks) {

    }

    @Override
    public void notifyQuickLinksCreated(List<QuickLinkData> list) {

    }

    @Override
    public void notifyQuickLinksUpdated(List<QuickLinkData> list) {

    }

    @Override
    public void notifyQuickLinkFeedsDeleted(List<BinderFeed> list) {

    }

    @Override
    public void notifySubscriptionsDeleted(Collection<UserBinder> collection) {

    }

    @Override
    public void clearData() {
        // Resets the stored "tag_sso_login" preference to false whenever the presenter asks the
        // view to clear its data.
        SPUtils.put(getContext(), "tag_sso_login", false);
    }

    /**
     * Host callbacks for navigation and editing. Every call site reads the field and null-checks
     * it, so with no listener set the taps do nothing.
     */
    public interface ActionListener {
        void onBackClicked();

        void onEditEmailClicked(String seed);

        void onEditPhoneClicked(String seed);

        void onEditClicked();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are only logged and are not passed on to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            Log.d(TAG, "Activity request[{}] receive failure result[{}]", requestCode, resultCode);
            return;
        }

        FragmentActivity activity = getActivity();
        // When detached there is no activity to hand the scan result to, so the result falls
        // through to the default handling.
        if (activity == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1001: {
                // Request 1001 carries the scanned text in the "result" extra. It is parsed as a
                // Uri and passed to the group-join link handler together with the hosting
                // activity.
                String result = data.getStringExtra("result");
                Log.d(TAG, "scan result: {}", result);
                Uri uri = Uri.parse(result);
                GroupJoinLinkHandler.handleScanResult(activity, uri);
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Convenience overload that always passes fromSettings = false.
     */
    public static MyClientProfileDetailFragment newInstance(boolean fromOutside) {
        return newInstance(fromOutside, false);
    }

    public static MyClientProfileDetailFragment newInstance(boolean fromOutside, boolean fromSettings) {
        MyClientProfileDetailFragment fragment = new MyClientProfileDetailFragment();
        Bundle args = new Bundle();
        // "from_outside" is only written when true, while "from_account" is always written. Both
        // readers default to false when a key is absent.
        if (fromOutside) {
            args.putBoolean("from_outside", true);
        }
        args.putBoolean("from_account", fromSettings);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the flag on each call rather than caching it. A fragment with no arguments counts as
     * not from outside.
     */
    private boolean isFromOutside() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("from_outside", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            fromAccount = args.getBoolean("from_account", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_my_client_profile_detail, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.presenter.onViewDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed (returns true) even when no listener is set, so it never
        // reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            final ActionListener listener = this.actionListener;
            if (listener != null) {
                listener.onBackClicked();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar's own navigation icon bypasses the ActionListener and triggers the
        // activity's back handling directly.
        if ((AppCompatActivity) getActivity() != null) {
            ((Toolbar) view.findViewById(R.id.ext_profile_toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != getActivity()) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }

        this.avatarView = (MXCoverView) view.findViewById(R.id.ext_profile_avatar);
        this.nameView = (TextView) view.findViewById(R.id.ext_profile_name);
        this.titleView = (TextView) view.findViewById(R.id.ext_profile_title);

        this.presenceStatusView = (MXPresenceTextView) view.findViewById(R.id.ext_profile_detail_presence_status);
        this.presenceGroup = view.findViewById(R.id.ext_profile_detail_presence_group);
        boolean presenceEnabled = FeatureConfig.isUserPresenceEnabled();
        // Initial visibility before any presence data arrives. showPresence recomputes it later
        // with the OOO-only rule.
        presenceGroup.setVisibility(!fromAccount && presenceEnabled ? View.VISIBLE : View.GONE);

        this.emailItem = (MXProfileDetailItemView) view.findViewById(R.id.ext_profile_email);
        this.phoneItem = (MXProfileDetailItemView) view.findViewById(R.id.ext_profile_phone);
        this.phoneItem.setIcon(R.drawable.ic_phone);
        this.editEmailButton = view.findViewById(R.id.iv_email_ed);
        // The current subtitle text of the row is passed as the seed value for the edit flow.
        this.editEmailButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onEditEmailClicked(emailItem.getSubtitle().toString());
            }
        });
        this.editPhoneButton = view.findViewById(R.id.iv_phone_ed);
        this.editPhoneButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onEditPhoneClicked(phoneItem.getSubtitle().toString());
            }
        });

        this.userIdItem = (MXProfileDetailItemView) view.findViewById(R.id.ext_profile_user_id);

        View tvAccountSecurity = view.findViewById(R.id.tv_account_security);
        changePasswordItem = view.findViewById(R.id.item_change_password);
        // SSO users get neither the account-security header nor the change-password row. This may
        // be overridden again below for outside launches.
        boolean ssoUser = MEPUIUtil.isSSOUser(MyProfileInteractorImpl.getInstance().getCurrentUser());
        tvAccountSecurity.setVisibility(ssoUser ? View.GONE : View.VISIBLE);
        changePasswordItem.setVisibility(ssoUser ? View.GONE : View.VISIBLE);
        changePasswordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start Change password activity
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        // The right-hand text of the email row acts as the verify link. showUserInfo hides it on
        // every update.
        this.emailVerifyView = this.emailItem.getRightTextView();
        if (emailVerifyView != null) {
            emailVerifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user != null) {
                        EmailVerifiedActivity.actionStart(getActivity(), user);
                    }
                }
            });
        }

        MEPCoreManager.getInstance().getGroupManager().getGroupObject();

        this.editButton = view.findViewById(R.id.ext_profile_edit);
        this.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ActionListener listener = actionListener;
                if (listener != null) {
                    listener.onEditClicked();
                }
            }
        });

        this.sendEmailUpdatesItem = view.findViewById(R.id.send_email_updates);
        // The digest row appears only when the group enables digest email and the current user has
        // a non-empty email. For example, digest enabled but email "" gives GONE.
        boolean visible = MEPCoreManager.getInstance().getGroupManager().getGroupObject().isEnableDigestEmail() && !TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getCurrentUser().getEmail());
        this.sendEmailUpdatesItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.sendEmailUpdatesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.navigateToStack(getActivity(), EmailUpdateFragment.class, null);
            }
        });

        // Launches from outside override the earlier SSO and digest visibility decisions and
        // always hide these controls and the edit button.
        if (isFromOutside()) {
            tvAccountSecurity.setVisibility(View.GONE);
            changePasswordItem.setVisibility(View.GONE);
            sendEmailUpdatesItem.setVisibility(View.GONE);
            editButton.hide();
        }

        // Shared by all three radio choices. It only logs, so the radio selection is not reverted
        // if the update fails.
        Interactor.Callback<Void> callback = new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "updateDefaultNotificationSettings: completed");
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                Log.e(TAG, "updateDefaultNotificationSettings: errorCode={}, message={}", errCode,
                        errorMsg);
            }

        };

        mentionsRadio = (RadioButton)view.findViewById(R.id.radio_mentions);
        notificationRadios = (RadioGroup) view.findViewById(R.id.int_profile_notification_radios);
        int defaultNotificationSetting = MyProfileInteractorImpl.getInstance().getDefaultNotificationSettings();
        // Maps the stored setting to a radio: 0 is all, 10 is mentions, 20 is nothing. Any other
        // value leaves no radio checked. The check happens before the change listener is attached,
        // so restoring the saved value sends no update.
        switch (defaultNotificationSetting) {
            case 20: {
                notificationRadios.check(R.id.radio_nothing);
                break;
            }
            case 10: {
                notificationRadios.check(R.id.radio_mentions);
                break;
            }
            case 0: {
                notificationRadios.check(R.id.radio_all);
                break;
            }
        }

        // The mentions option gets a longer label when the presenter reports that to-dos are
        // shown.
        if (presenter.showTodo()) {
            mentionsRadio.setText(R.string.Mentions_Assigned_ToDos);
        } else {
            mentionsRadio.setText(R.string.Mentions);
        }

        notificationRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Without network the handler stops. The retry lambda re-enters this same method
                // with the same group and checked ID, so the update is sent once connectivity is
                // confirmed.
                if (!AndroidUtils.checkDeviceNetworkWithRetry(getContext(), () -> onCheckedChanged(group, checkedId))) {
                    return;
                }

                // Inverse of the mapping used when restoring: radio_all sends 0, radio_mentions
                // 10, radio_nothing 20.
                if (checkedId == R.id.radio_all) {
                    MyProfileInteractorImpl.getInstance().updateDefaultNotificationSettings(0, callback);
                } else if (checkedId == R.id.radio_mentions) {
                    MyProfileInteractorImpl.getInstance().updateDefaultNotificationSettings(10, callback);
                } else if (checkedId == R.id.radio_nothing){
                    MyProfileInteractorImpl.getInstance().updateDefaultNotificationSettings(20, callback);
                }
            }
        });

        // Called last, after every view field is bound and every listener attached, so any view
        // callback the presenter makes finds the fields set.
        presenter.onViewCreate(this);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void showPresenceInfo(PresenceInteractor.PresenceData presenceData) {
    }

    @Override
    public void showMEPWindow() {
        MEPClientInternal.showMEPWindow(getActivity());
    }

    @Override
    public void showQrCodeImage(Bitmap qrCodeBitmap, boolean enable) {

    }

    @Override
    public void showPresence(PresenceInteractor.PresenceData data, Me user) {

        boolean presenceEnabled = FeatureConfig.isUserPresenceEnabled();
        boolean showOOOOnly = FeatureConfig.isShowOOOOnly();
        // The row is shown only when not opened from the account settings and presence is enabled.
        // In OOO-only mode it additionally needs status equal to 400. For example, enabled with
        // OOO-only and status 400 gives visible, while the same config with another status gives
        // GONE.
        boolean show = !fromAccount && ((presenceEnabled && !showOOOOnly) ||
                (presenceEnabled && showOOOOnly && data.status == 400));

        presenceGroup.setVisibility(show ? View.VISIBLE : View.GONE);

        // Offline-with-notification users get text derived from their last access time. Otherwise
        // a title is passed only when the status is customized, and null in all other cases.
        if (data.isOfflineWithNtf()) {
            presenceStatusView.setStatus(data.status, PresenceUtil.offlineWithNtfText(data.accessedTime), data.type);
        } else {
            presenceStatusView.setStatus(data.status, data.isCustomized ? data.title : null, data.type);
        }
    }


    @Override
    public void showUserInfo(Me user) {
        // Kept for the email-verify link handler.
        this.user = user;
        MXCoverViewHelper.loadAvatar(avatarView, user, false/*hasVideoInfo*/);

        final String jobTitle = user.getJobTitle();
        String displayId = user.getDisplayId();
        boolean isExternalUser = user.isExternalUser();
        // The verify link is hidden on every update, so it only reappears if something else makes
        // it visible.
        emailVerifyView.setVisibility(View.GONE);
        nameView.setText(UserNameUtil.getActorFullName(user));

        // External users never show a job title, and an empty title also hides the row.
        if (isExternalUser || TextUtils.isEmpty(jobTitle)) {
            titleView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(jobTitle)) {
            titleView.setText(jobTitle);
            titleView.setVisibility(View.VISIBLE);
        }

        MEPCoreManager.getInstance().getGroupManager().getGroupObject().isDisableClientFromEditingNameAndContactInfo();

        // Prefers the account email and falls back to the display email. The row is hidden when
        // both are empty. The edit button is hidden on every update.
        String email = user.getEmail();
        if (TextUtils.isEmpty(email)) {
            email = user.getDisplayEmail();
        }
        this.emailItem.setSubtitle(email);
        this.emailItem.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        this.editEmailButton.setVisibility(View.GONE);

        // Same fallback as email, then formatted as an international number. Visibility is decided
        // on the formatted value.
        String phoneNum = user.getPhoneNum();
        if (TextUtils.isEmpty(phoneNum)) {
            phoneNum = user.getDisplayPhoneNum();
        }
        phoneNum = UserPhoneNumberUtil.formatInternational(phoneNum);
        this.phoneItem.setSubtitle(phoneNum);
        this.phoneItem.setVisibility(TextUtils.isEmpty(phoneNum) ? View.GONE : View.VISIBLE);
        this.editPhoneButton.setVisibility(View.GONE);

        // The display ID row needs both the global display-ID permission and a non-empty ID.
        // Otherwise it is hidden.
        if (!MEPUIUtil.canShowDisplayID() || TextUtils.isEmpty(displayId)) {
            this.userIdItem.setVisibility(View.GONE);
        } else {
            this.userIdItem.setSubtitle(displayId);
            this.userIdItem.setVisibility(View.VISIBLE);
        }
    }

}
