/*
 * Shows the signed-in client's profile screen: avatar, name, subtitle, help and support, privacy
 * policy, QR scanning, a logout dialog and, in the M0 app, an account-switch badge. Lifecycle
 * callbacks drive everything: onViewCreated binds views from the group object, subscribes to it
 * and attaches the presenter. Group updates then call onUpdated, and the presenter pushes user
 * data through showUserInfo. onStart and onStop start and cancel a 10-second badge refresh.
 * onDestroyView unsubscribes and detaches the presenter; onDestroy releases it. QR scanning goes
 * from a module install or camera permission to a scanner activity, whose result comes back
 * through onActivityResult under request code 1001.
 */
package com.belrazo.mepsdk.profile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.module.ModuleRegistry;

import com.belrazo.applink.AppLinkUtils;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.ExtBadgeView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.account.AccountActivity;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.support.SupportActivity;
import com.belrazo.mepsdk.util.GroupJoinLinkHandler;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.util.MepAppUtil;
import com.belrazo.mepsdk.util.PoweredByUtil;
import com.belrazo.mepsdk.util.SSOHelper;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;
import com.belrazo.mepsdk.widget.MXProfileItemView;
import com.belrazo.spi.module.QRScannerModule;
import com.belrazo.spi.provider.QRScannerProvider;
import com.belrazo.util.Log;
import com.belrazo.util.ThreadHelper;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Most MyProfileContract.View methods are left empty here, so only user info, QR-scan results and
 * logout reach the UI.
 */
public class MyClientProfileFragment extends MXFragment implements MyProfileContract.View, GroupObject.OnSubscribeListener {
    private final static String TAG = MyClientProfileFragment.class.getSimpleName();

    private MXCoverView avatarView;
    private TextView nameView;
    private TextView emailView;
    private TextView brandNameView;
    private View contactSupportView;
    private View policiesView;
    private View policiesSingleView;
    private View logoutView;
    private View helpCenterView;
    private MXProfileItemView helpSupportItem;
    private View helpCardView;

    private ActionListener actionListener;
    private ImageView poweredByLogo;
    private ExtBadgeView switchAccountBadge;
    /**
     * Periodic job created in onStart and cancelled in onStop. It is null outside the M0 app,
     * where it is never scheduled.
     */
    private ThreadHelper.Task<Void> refreshTask;

    /**
     * Created with the fragment and initialized in the constructor. It gets its view only in
     * onViewCreated and is cleaned up in onDestroy.
     */
    private MyProfileContract.Presenter presenter = new MyProfilePresenter();

    public MyClientProfileFragment() {
        presenter.initialize(null);
    }

    @Override
    public void clearData() {
        // Resets the stored "tag_sso_login" preference to false when the contract asks the view to
        // clear its data.
        SPUtils.put(getContext(), "tag_sso_login", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results end here without reaching super, so nothing downstream sees
        // them.
        if (resultCode != Activity.RESULT_OK) {
            Log.d(TAG, "Activity request[{}] receive failure result[{}]", requestCode, resultCode);
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // 1001 is the request code startQrScan passes to both the camera permission request and
        // the scanner, so only scanner results take this branch.
        if (requestCode == 1001) {
            String uriString = data.getStringExtra("result");
            Log.d(TAG, "scan result: {}", uriString);
            Uri uri = Uri.parse(uriString);
            GroupJoinLinkHandler.handleScanResult(activity, uri);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The switch-account menu and its badge exist only in the M0 app, matching the M0-only
        // refresh task in onStart.
        if (AppLinkUtils.isM0App(getContext())) {
            inflater.inflate(R.menu.menu_account_tab, menu);
            MenuItem menuSwitchAccount = menu.findItem(R.id.menu_account_switch);
            View view = menuSwitchAccount.getActionView();
            ImageView imageView = view.findViewById(R.id.iv_action_item_switch_account_icon);
            // Dims the switch-account icon; setImageAlpha takes a value from 0 to 255.
            imageView.setImageAlpha(153);
            // Kept in a field so later badge refreshes can update it. updateBadgeCount null-checks
            // it because the refresh may run before the menu is built.
            switchAccountBadge = view.findViewById(R.id.tv_action_item_switch_account_badge);
            view.setOnClickListener(v -> AccountActivity.actionStart(getActivity()));
            updateBadgeCount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_my_client_profile, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter lives as long as the fragment, so it is cleaned up here and not in
        // onDestroyView.
        presenter.cleanup();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the subscribe call at the end of onViewCreated, so a recreated view does not
        // leave a stale listener.
        MEPCoreManager.getInstance().getGroupManager().getGroupObject().unsubscribe(this);
        presenter.onViewDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is consumed even when no listener is set, so it never falls
        // through to super.
        if (item.getItemId() == android.R.id.home) {
            if (actionListener != null) {
                actionListener.onBackClicked();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (AppLinkUtils.isM0App(getContext())) {
            // doInBackground does no work; the task exists only so that onSuccess runs
            // updateBadgeCount every 10 seconds while the fragment is started.
            refreshTask = new ThreadHelper.Task<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    updateBadgeCount();
                }

                @Override
                public void onFail(Throwable t) {

                }

                @Override
                public Void doInBackground() throws Throwable {
                    return null;
                }

                @Override
                public void onCancel() {

                }
            };
            ThreadHelper.executeByCpuAtFixRate(refreshTask, 10, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (AppLinkUtils.isM0App(getContext())) {
            ThreadHelper.cancel(refreshTask);
        }
    }

    @Override
    public void onSubscribed() {

    }

    @Override
    public void onError(int errCode, String errMsg) {

    }

    @Override
    public void onUpdated() {
        // Recomputed on each group update. The help card keeps its current expanded or collapsed
        // state when help stays available and is collapsed when it is not.
        boolean canGoHelp = MEPCoreManager.getInstance().getGroupManager().getGroupObject() != null && MEPCoreManager.getInstance().getGroupManager().getGroupObject().showHelpSupport();
        boolean hideTermsPrivacy = MEPCoreManager.getInstance().getGroupManager().getGroupObject().hideTermsPrivacy();
        if (helpSupportItem != null) {
            helpSupportItem.setVisibility(canGoHelp ? View.VISIBLE : View.GONE);
            if (canGoHelp) {
                // When help remains available, only the arrow is resynced to whatever state the
                // card is already in.
                if (helpCardView.getVisibility() == View.GONE) {
                    helpCardView.setVisibility(View.GONE);
                    helpSupportItem.setInfoTextDrawable(R.drawable.ic_profile_arrow_down);
                } else {
                    helpCardView.setVisibility(View.VISIBLE);
                    helpSupportItem.setInfoTextDrawable(R.drawable.ic_profile_arrow_up);
                }
            } else {
                helpCardView.setVisibility(View.GONE);
                helpSupportItem.setInfoTextDrawable(R.drawable.ic_profile_arrow_down);
            }
        }

        if (policiesView != null) {
            policiesView.setVisibility(hideTermsPrivacy ? View.GONE : View.VISIBLE);
        }
        if (policiesSingleView != null) {
            // The single policy link shows only when help is unavailable and terms are not hidden.
            // For example, canGoHelp=false and hideTermsPrivacy=false shows both policy views,
            // while canGoHelp=true hides this one.
            policiesSingleView.setVisibility(canGoHelp || hideTermsPrivacy ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null) {
            Toolbar toolbar = view.findViewById(R.id.ext_profile_toolbar);
            // Setting the toolbar as the action bar makes the home button and menu callbacks reach
            // this fragment.
            appCompatActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }
        view.findViewById(R.id.profile_upper_group).setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onUserProfileClicked();
            }
        });

        TextView versionView = (TextView) view.findViewById(R.id.tv_version);
        // Both calls take a fallback value; the label is filled in but then hidden on the next
        // line.
        versionView.setText(String.format("%s (%s)", AndroidUtils.getVersionName(getContext(), "7.16.10"), AndroidUtils.getVersionCode(getContext(), 221117)));
        versionView.setVisibility(View.GONE);

        brandNameView = view.findViewById(R.id.tv_brand_name);

        // The brand name is shown only in the M0 app, the same gate used for the switch-account
        // menu.
        if (AppLinkUtils.isM0App(getActivity())) {
            brandNameView.setText(MEPCoreManager.getInstance().getGroupManager().getGroupObject().getBrandNameOrName());
            brandNameView.setVisibility(View.VISIBLE);
        } else {
            brandNameView.setVisibility(View.GONE);
        }
        avatarView = view.findViewById(R.id.ext_profile_avatar);
        nameView = view.findViewById(R.id.ext_profile_name);
        emailView = view.findViewById(R.id.ext_profile_email);

        boolean canGoHelp = MEPCoreManager.getInstance().getGroupManager().getGroupObject() != null && MEPCoreManager.getInstance().getGroupManager().getGroupObject().showHelpSupport();

        helpCardView = view.findViewById(R.id.card_view_help);
        helpSupportItem = view.findViewById(R.id.item_help_support);
        helpSupportItem.setVisibility(canGoHelp ? View.VISIBLE : View.GONE);
        helpSupportItem.setInfoTextDrawable(R.drawable.ic_profile_arrow_down);
        // Toggles the help card open or closed and flips the arrow to match; onUpdated applies the
        // same mapping between card state and arrow.
        helpSupportItem.setOnClickListener(v -> {
            if (helpCardView.getVisibility() == View.GONE) {
                helpCardView.setVisibility(View.VISIBLE);
                helpSupportItem.setInfoTextDrawable(R.drawable.ic_profile_arrow_up);
            } else {
                helpCardView.setVisibility(View.GONE);
                helpSupportItem.setInfoTextDrawable(R.drawable.ic_profile_arrow_down);
            }
        });

        helpCenterView = view.findViewById(R.id.ext_profile_help_center);
        helpCenterView.setOnClickListener(v -> MepAppUtil.openHelpCenter(getContext()));

        contactSupportView = view.findViewById(R.id.ext_profile_contact_support);
        contactSupportView.setOnClickListener(v -> SupportActivity.actionStart(getActivity(), false));

        boolean hideTermsPrivacy = MEPCoreManager.getInstance().getGroupManager().getGroupObject().hideTermsPrivacy();

        policiesView = view.findViewById(R.id.ext_profile_policies);
        policiesView.setVisibility(hideTermsPrivacy ? View.GONE : View.VISIBLE);
        policiesView.setOnClickListener(v -> MepAppUtil.openPrivacyPolicy(getContext()));
        policiesSingleView = view.findViewById(R.id.profile_policies_single);
        policiesSingleView.setOnClickListener(v -> {
            MepAppUtil.openPrivacyPolicy(getContext());
        });
        policiesSingleView.setVisibility(canGoHelp || hideTermsPrivacy ? View.GONE : View.VISIBLE);

        View scan = view.findViewById(R.id.ext_profile_scan);
        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        // Scanning is offered only when the group enables QR codes and the client is not signed in
        // through SSO.
        if (groupObject.enableQrCode() && !SSOHelper.isClientUsingSso()) {
            scan.setVisibility(View.VISIBLE);
            scan.setOnClickListener(v -> startQrScan());
        } else {
            scan.setVisibility(View.GONE);
        }

        logoutView = view.findViewById(R.id.profile_logout);
        // The logout row is always hidden here, so its dialog is reachable only if something makes
        // it visible later.
        logoutView.setVisibility(View.GONE);
        logoutView.setOnClickListener((View v) -> showLogoutDialog());

        poweredByLogo = view.findViewById(R.id.powered_by_belrazo);
        PoweredByUtil.showPoweredLogo(poweredByLogo, ApplicationDelegate.getContext());
        poweredByLogo.setOnClickListener((View v) -> PoweredByUtil.openUrlByBrowser(getActivity(), true));
        // Branding decides whether the logo shows, after PoweredByUtil has set its image and click
        // target.
        poweredByLogo.setVisibility(Branding.getInstance().shouldHideBelrazoLogo() ? View.GONE : View.VISIBLE);
        // Subscribing before the presenter attaches means group updates can reach onUpdated once
        // views are bound. onDestroyView undoes it.
        MEPCoreManager.getInstance().getGroupManager().getGroupObject().subscribe(this);
        presenter.onViewCreate(this);
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public interface ActionListener {
        void onBackClicked();

        void onUserProfileClicked();
    }

    @Override
    public void showMEPWindow() {
        MEPClientInternal.showMEPWindow(getActivity());
    }

    @Override
    public void showUserInfo(Me me) {
        // Called by the presenter with the current user; the subtitle comes from MEPUIUtil rather
        // than a raw email field.
        MXCoverViewHelper.loadAvatar(avatarView, me, false);
        nameView.setText(UserNameUtil.getActorFullName(me));
        emailView.setText(MEPUIUtil.getSubtitle(me));
    }

    @Override
    public void showPresenceInfo(PresenceInteractor.PresenceData pd) {
    }

    @Override
    public void showPresence(PresenceInteractor.PresenceData pd, Me me) {
    }

    @Override
    public void setQuickLinksData(List<QuickLinkData> data) {
    }

    @Override
    public void notifyQuickLinksCreated(List<QuickLinkData> data) {
    }

    @Override
    public void notifyQuickLinksUpdated(List<QuickLinkData> data) {
    }

    @Override
    public void notifyQuickLinkFeedsDeleted(List<BinderFeed> data) {
    }

    @Override
    public void notifySubscriptionsDeleted(Collection<UserBinder> data) {

    }

    @Override
    public void showUpdatesCount(int count) {

    }

    @Override
    public void showPendingInvitesCount(int count) {

    }

    private void updateBadgeCount() {
        // The count arrives asynchronously, so the badge is null-checked again in the callback.
        // Errors leave the badge unchanged.
        AccountManager.getInstance().queryTotalInactiveBadgeNumber(new Interactor.Callback<Integer>() {
            @Override
            public void onCompleted(Integer count) {
                Log.v(TAG, "Update badge number {}", count);
                if (switchAccountBadge != null) {
                    switchAccountBadge.setBadgeCount(count);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    private void showLogoutDialog() {
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setMessage(R.string.Are_you_sure_you_want_to_log_out)
                .setPositiveButton(R.string.Log_Out,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout runs only from the positive button; Cancel just dismisses
                                // the dialog.
                                if (presenter != null) {
                                    presenter.logout();
                                }
                            }
                        })
                .setNegativeButton(R.string.Cancel, null);

        AlertDialog dialog = builder.show();
        // Button colours are set after show() because AlertDialog creates its buttons only then.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ApplicationDelegate.getColor(R.color.mxRed));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(OrgBranding.getInstance().getBrandingColor());
        // Force dark exists only on Android Q and above, so the call is guarded by SDK version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setForceDarkAllowed(false);
    }

    private void startQrScan() {
        FragmentActivity activity = getActivity();
        // The fragment may be detached, for example when the install callback calls back into this
        // method later.
        if (activity == null) {
            return;
        }
        QRScannerModule scannerModule = (QRScannerModule) ModuleRegistry.getModule(QRScannerProvider.class);
        if (ModuleRegistry.getListener() != null && scannerModule == null) {
            // Scanner module is not installed yet: request it and retry once installed.
            ModuleRegistry.getListener().install("QRScanner", installState -> {
                Log.i(TAG, "onInstallStateUpdated: module={}, state={}",
                        "QRScanner", installState);
                if (installState == ModuleRegistry.InstallState.INSTALLED) {
                    startQrScan();
                } else {
                    MepAppUtil.showModuleUnavailableAlert(getActivity());
                }
            });
        } else {
            final QRScannerModule finalModule = scannerModule;
            // Camera permission is requested first, and the scan starts only once it is granted.
            // If no module could be found, the grant does nothing.
            mPermissionHelper.checkAndRequestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    1001, new PermissionHelper.ResultListener() {
                        @Override
                        public void onAllPermissionsGranted(int requestCode) {
                            if (finalModule != null) {
                                // The scanner reports back to this fragment with code 1001, which
                                // onActivityResult matches to parse the result URI.
                                finalModule.scan(MyClientProfileFragment.this, 1001);
                            }
                        }
                    });
        }
    }

    @Override
    public void showQrCodeImage(Bitmap qrCode, boolean isPublishedQrCode) {
        // not needed by MyClientProfileFragment.
    }
}
