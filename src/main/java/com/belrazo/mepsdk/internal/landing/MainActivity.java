/*
 * Hosts the tabbed main window and keeps it in step with SDK-wide state. onCreate registers a
 * hide-window broadcast receiver and a client-wide billing listener, builds the tabs through
 * setupTabs, and starts the open-in binder picker. onResume rebuilds the tabs when HomeFabHelper
 * reports a change and passes a splash-page meet link to the host. onDestroy undoes each
 * registration that onCreate made. The billing check runs both directly and through the listener,
 * so it guards against showing its dialog twice.
 */
package com.belrazo.mepsdk.internal.landing;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.share.OpenInHelper;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.common.DataUpgradingActivity;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.helper.UpgradeDialogHelper;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.util.MEPSchemeHelper;
import com.belrazo.mepsdk.util.MepAppUtil;
import com.belrazo.mepsdk.widget.NoScrollViewPager;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * The SDK's main window when the org does not use the dashboard: a pager of tabs (conversations,
 * overview, meetings or contacts, account) given by TabsProvider, with the home button over the
 * middle holder tab. In lite mode (extra "lite") there is only the conversations tab, which shows
 * its own button.
 */
public class MainActivity extends MXActivity {
    private static final String TAG = "MainActivity";
    private static final int REQUEST_OPEN_IN = 9;

    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    private FloatingActionButton fab;
    private TabContentAdapter tabContentAdapter;
    private HomeFabHelper fabHelper;
    private boolean isLite;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so it only
     * sees in-process broadcasts sent while this window exists. The action check matches the
     * filter and stops any other intent from closing the window.
     */
    private final BroadcastReceiver hideWindowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MEPClientInternal.ACTION_HIDE_MAIN_WINDOW.equals(intent.getAction())) {
                Log.i(TAG, "onReceive: ACTION_HIDE_MAIN_WINDOW");
                finish();
            }
        }
    };

    /**
     * Installed as the client-wide billing listener in onCreate. onDestroy clears it only while it
     * is still the installed one, so a newer window's listener is not removed.
     */
    private final MEPClientInternal.CheckBillingExpiredListener billingExpiredListener = new MEPClientInternal.CheckBillingExpiredListener() {
        @Override
        public void onCheckBillingExpired() {
            checkBillingExpired();
        }
    };

    public static Intent getStartIntent(Context context) {
        return getStartIntent(context, null);
    }

    /**
     * fromTag (may be null) goes in the "from_tag" extra, as for the dashboard window.
     */
    public static Intent getStartIntent(Context context, String fromTag) {
        Intent intent = new Intent(context, MainActivity.class);
        // An Application context has no task of its own, so the activity needs NEW_TASK.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!TextUtils.isEmpty(fromTag)) {
            intent.putExtra("from_tag", fromTag);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As for the dashboard: the upgrade screen is launched and the window goes on under it.
        if (MyProfileInteractorImpl.getInstance().getDataUpgradeStatus() ==
                MyProfileInteractor.DataUpgradeStatus.UPGRADING) {
            startActivity(DataUpgradingActivity.getStartIntent(this));
        }
        super.onCreate(savedInstanceState);

        LocalBroadcastManager.getInstance(this).registerReceiver(hideWindowReceiver,
                new IntentFilter(MEPClientInternal.ACTION_HIDE_MAIN_WINDOW));
        UpgradeDialogHelper.getInstance().registerUpgradeBroadcast();

        super.setContentView(R.layout.mep_activity_main);
        // Read before setupTabs, because the adapter, the tab bar's visibility and the fab all
        // depend on it.
        isLite = getIntent() != null && getIntent().getBooleanExtra("lite", false);

        viewPager = (NoScrollViewPager) findViewById(R.id.main_view_pager);
        viewPager.setNoScroll(true);
        tabLayout = (TabLayout) findViewById(R.id.main_tab_layout);
        fab = (FloatingActionButton) findViewById(R.id.main_fab);

        // Created before setupTabs, which passes it to the adapter and asks it whether to show the
        // fab.
        fabHelper = new HomeFabHelper(this);
        setupTabs();

        // The listener covers later status changes; the direct call covers a subscription that has
        // already lapsed when the window opens.
        MEPClientInternal.setBillingExpiredListener(billingExpiredListener);
        checkBillingExpired();

        UpgradeDialogHelper.getInstance().checkShowUpgrade(this);
        // Any binder picked here comes back in onActivityResult under REQUEST_OPEN_IN.
        OpenInHelper.selectBinder(this, REQUEST_OPEN_IN, getIntent());
    }

    /**
     * Builds the tabs afresh from the current permissions; the page shown before is kept when its
     * tab is still there.
     */
    private void setupTabs() {
        // The class of the current page is kept, not its position, because a rebuild can move
        // tabs. For example, if the account tab was at position 4 and a rebuild puts it at 3, the
        // loop below selects 3.
        Class<? extends Fragment> shownTab = tabContentAdapter != null
                ? tabContentAdapter.getTabClass(viewPager.getCurrentItem()) : null;

        tabContentAdapter = new TabContentAdapter(getSupportFragmentManager(), this, isLite, fabHelper);
        viewPager.setAdapter(tabContentAdapter);
        // Keeps every page alive, so switching tabs does not recreate fragments. The max keeps the
        // limit at least 1 even when there are no tabs.
        viewPager.setOffscreenPageLimit(Math.max(1, tabContentAdapter.getCount()));
        tabLayout.setupWithViewPager(viewPager);

        TabsProvider provider = tabContentAdapter.getTabsProvider();
        LayoutInflater inflater = LayoutInflater.from(this);
        int selected = 0;
        for (int i = 0; i < tabContentAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            // Each tab gets a custom view from the provider's layout. The icon is only set for a
            // nonzero resource id, and each view is null-checked because a layout may lack it.
            View tabView = inflater.inflate(provider.getTabView(i), tabLayout, false);
            ImageView icon = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
            TextView text = (TextView) tabView.findViewById(R.id.tv_tab_text);
            if (icon != null && provider.getTabIcon(i) != 0) {
                icon.setImageResource(provider.getTabIcon(i));
            }
            if (text != null) {
                text.setText(provider.getTabText(this, i));
            }
            tab.setCustomView(tabView);
            tab.setContentDescription(provider.getContentDescription(i));
            // The holder tab only makes room for the home button; it cannot be selected.
            if (provider.getTabClass(i) == HomeHolderFragment.class) {
                tab.view.setClickable(false);
                tab.view.setEnabled(false);
            }
            if (shownTab != null && provider.getTabClass(i) == shownTab) {
                selected = i;
            }
        }
        // Falls back to page 0 on the first build or when the old tab is gone. Passing false
        // switches pages without an animation.
        viewPager.setCurrentItem(selected, false);

        // Lite mode has one tab: no tab bar, and the conversations tab shows its own button.
        tabLayout.setVisibility(isLite ? View.GONE : View.VISIBLE);
        if (!isLite && fabHelper.shouldShowFab()) {
            fabHelper.setFabFeatures(fab, false);
            fab.show();
        } else {
            fab.hide();
        }
    }

    /**
     * A canceled or expired org subscription blocks the window with the billing dialog.
     */
    private void checkBillingExpired() {
        // With no group object loaded yet, there is nothing to check.
        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        if (groupObject == null) {
            return;
        }
        int status = groupObject.getGroupSubscriptionStatus();
        Log.d(TAG, "checkBillingExpired: subscriptionStatus={}", status);
        if (status != Constants.GroupSubscriptionStatus.GROUP_CANCELED_SUBSCRIPTION
                && status != Constants.GroupSubscriptionStatus.GROUP_EXPIRED_SUBSCRIPTION) {
            return;
        }
        // The dialog tag stops a second copy when both onCreate and the listener run the check. A
        // finishing window gets no dialog at all.
        if (isFinishing() || getSupportFragmentManager().findFragmentByTag(BillingExpiredDialog.TAG) != null) {
            return;
        }
        BillingExpiredDialog dialog = BillingExpiredDialog.newInstance(BillingExpiredDialog.TYPE_LINK);
        // The dialog is blocking: dismissing it closes the window.
        dialog.setDismissListener(new BillingExpiredDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        dialog.show(getSupportFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions may have changed while the window was away (ACLs, invite rights).
        if (fabHelper.isTabChanged()) {
            Log.i(TAG, "onResume: tabs changed, rebuilding");
            setupTabs();
        }
        processMeetLink();
    }

    /**
     * As for the dashboard: a launch from the splash page tells the host once about a detected
     * meet link.
     */
    private void processMeetLink() {
        // Acts only while the meet-join scheme has not been handled and the current intent came
        // from the splash page. onNewIntent updates that intent before each resume.
        if (!MEPSchemeHelper.getInstance().hasProcessedJoinMeet() && MepAppUtil.isFromSplashPage(getIntent())) {
            // The delegate is cast to MEPClientDelegateImpl to reach the listener. A null listener
            // means the host has nothing registered, so nothing happens.
            EventListener<Context> listener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getMeetLinkDetectedListener();
            if (listener != null) {
                listener.onEvent(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answers the open-in binder picker started in onCreate.
        if (requestCode == REQUEST_OPEN_IN && resultCode == Activity.RESULT_OK && data != null) {
            String message = data.getStringExtra("extra_open_in_share_text");
            // The binder is unwrapped with Parceler. Without a binder, nothing opens; the share
            // text may be null.
            UserBinderVO binderVO = Parcels.unwrap(data.getParcelableExtra("extra_open_in_binder"));
            if (binderVO != null) {
                startActivity(OpenChat.ChatActivity.getStartIntentForOpenIn(this, binderVO, message));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets onResume read the newest launch data.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hideWindowReceiver);
        UpgradeDialogHelper.getInstance().unregisterUpgradeBroadcast();
        if (MEPClientInternal.getBillingExpiredListener() == billingExpiredListener) {
            MEPClientInternal.setBillingExpiredListener(null);
        }
        super.onDestroy();
    }
}
