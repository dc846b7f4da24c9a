/*
 * Builds the signed-in user's profile screen. It shows the avatar, name and presence, the counts
 * of updates and pending invites, and the contacts row. It also holds a collapsible horizontal
 * quick-link strip with a paging indicator, a collapsible personal QR code, and the help, policies
 * and logout rows. The fragment is a passive view for MyProfilePresenter: it creates and
 * initializes the presenter in onCreate, binds its views, then attaches itself in onViewCreated.
 * The presenter then pushes data back through the show, set and notify callbacks. Loading is lazy,
 * because presenter.lazyInit runs only after the fragment is reported visible. Organization
 * settings come from the core group object, which the fragment subscribes to while its view
 * exists, so onUpdated can recompute help, policy, presence and row visibility.
 */
package com.belrazo.mepsdk.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.applink.AppLinkUtils;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.LazyFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.HorizontalPagingIndicator;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contact.ContactsActivity;
import com.belrazo.mepsdk.dashboard.DashboardQuickLinksAdapter;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.dashboard.QuickLinkListFragment;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.profile.pending.PendingInvitesFragment;
import com.belrazo.mepsdk.profile.updates.UpdatesFragment;
import com.belrazo.mepsdk.support.SupportActivity;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.util.MepAppUtil;
import com.belrazo.mepsdk.util.PoweredByUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;
import com.belrazo.mepsdk.widget.MXPresenceDotTextView;
import com.belrazo.mepsdk.widget.MXProfileItemView;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Acts as the presenter's view, as the click target for quick-link items, and as a group-object
 * subscriber so that changes to organization settings arrive in onUpdated.
 */
public class MyProfileFragment extends LazyFragment implements MyProfileContract.View,
        DashboardQuickLinksAdapter.OnActionClickListener, GroupObject.OnSubscribeListener {
    private final static String TAG = MyProfileFragment.class.getSimpleName();

    private TextView brandNameText;
    private MXCoverView coverView;
    private TextView nameText;
    private TextView titleText;

    //contacts
    private MXProfileItemView contactsItem;

    //updates and pending invites
    private MXProfileItemView updatesItem;
    private MXProfileItemView pendingInvitesItem;
    private View firstGroup;

    private MXPresenceDotTextView presenceDot;

    //quick links
    private View quickLinkDivider;
    private MXProfileItemView quickLinksItem;
    private View quickLinkSpacer;
    private RecyclerView quickLinksView;
    private HorizontalPagingIndicator pagingIndicator;

    /**
     * Created in onCreate, before any view exists, so presenter callbacks can fill it even while
     * the strip is collapsed; the RecyclerView attaches it in onViewCreated.
     */
    private DashboardQuickLinksAdapter quickLinksAdapter;

    private ImageView poweredByLogo;

    private View help_card;

    /**
     * Created in onCreate and kept until onDestroy calls cleanup, so it outlives individual views,
     * which attach through onViewCreate and detach through onViewDestroy.
     */
    private MyProfileContract.Presenter presenter;
    //personal QR code
    private MXProfileItemView personalQrCodeItem;
    private View personalQrCodeLayout;
    private ImageView qrCodeImage;
    private View personalQrCodeGroup;

    // policies
    private View policiesGroup;
    private View policiesSingleGroup;

    private View help_support_item;
    private View help_center_item;
    private View contact_support_item;
    private View abstract_group;
    private View policies_single_divider;
    private View logout_button;
    /**
     * Set by the first visible hint and never reset here, so every later onViewCreated calls
     * preloadData again for the new view.
     */
    private boolean preloaded = false;

    /**
     * Together with hasQrCode, records which of the two sections sharing quickLinkDivider has
     * content; setQuickLinksData and showQrCodeImage hide the divider only when the other flag is
     * false.
     */
    boolean hasQuickLinks = false;
    boolean hasQrCode = false;

    /**
     * Shows either the presence dot or the subtitle, never both. The dot appears only when
     * presence is enabled in FeatureConfig and the presenter's Me is non-null and internal;
     * otherwise the title appears. The null checks let this run from preloadData when a visible
     * hint arrives before onViewCreated.
     */
    private void updatePresenceVisibility() {
        Me me = presenter.getMe();
        boolean enable = FeatureConfig.isUserPresenceEnabled() && me != null && me.isInternalUser();
        if (presenceDot != null)
            presenceDot.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (titleText != null)
            titleText.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks for confirmation first. On confirm, a logout listener supplied through the client
     * delegate takes over entirely and receives the logout button as its view; only when no
     * listener is set does the presenter log out itself.
     */
    private void showLogoutDialog() {
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setMessage(R.string.Are_you_sure_you_want_to_log_out)
                .setPositiveButton(R.string.Log_Out, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActionListener<Void> listener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getOnLogoutButtonListener();
                        if (listener != null) {
                            Log.i(TAG, "on logout button clicked: callback to 3rd party");
                            listener.onAction(logout_button, null);
                        } else {
                            presenter.logout();
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null);
        // Colors are applied after show() because an AlertDialog creates its buttons only then,
        // and getButton would return null before that.
        AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ApplicationDelegate.getColor(R.color.mxRed));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(OrgBranding.getInstance().getBrandingColor());
        // setForceDarkAllowed exists from API 29 (Q), so only there is the brand-colored Cancel
        // text kept out of automatic dark recoloring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setForceDarkAllowed(false);
        }
    }

    @Override
    public void clearData() {
        // Writes false under this preference key; the value is stored outside the fragment and so
        // persists after it is destroyed.
        SPUtils.put(getContext(), "tag_sso_login", false);
    }

    @Override
    public void notifyQuickLinkFeedsDeleted(List<BinderFeed> feeds) {
        // The adapter drops the deleted feeds. Once nothing is left, the header and divider are
        // hidden, and the indicator is recomputed for the new count.
        quickLinksAdapter.notifyQuickLinkFeedsDelete(feeds);
        if (quickLinksAdapter != null && quickLinksAdapter.getItemCount() == 0) {
            if (quickLinkDivider != null) {
                quickLinkDivider.setVisibility(View.GONE);
            }
            if (quickLinksItem != null) {
                quickLinksItem.setVisibility(View.GONE);
            }
        }
        updatePagingIndicator();
    }

    @Override
    public void notifyQuickLinksCreated(List<QuickLinkData> links) {
        // An empty list changes nothing, not even the indicator. Otherwise the header and divider
        // are revealed if hidden, and the links are appended to the adapter's existing data
        // instead of replacing it as setQuickLinksData does.
        if (!links.isEmpty()) {
            if (quickLinkDivider != null && quickLinkDivider.getVisibility() == View.GONE) {
                quickLinkDivider.setVisibility(View.VISIBLE);
            }
            if (quickLinksItem != null && quickLinksItem.getVisibility() == View.GONE) {
                quickLinksItem.setVisibility(View.VISIBLE);
            }
            if (quickLinksAdapter != null) {
                quickLinksAdapter.addAll(links);
                quickLinksAdapter.notifyDataSetChanged();
            }
            updatePagingIndicator();
        }
    }

    @Override
    public void notifyQuickLinksUpdated(List<QuickLinkData> links) {
        // The adapter applies the changed links itself; the indicator is then recomputed from the
        // adapter's current count.
        quickLinksAdapter.notifyQuickLinksUpdate(links);
        updatePagingIndicator();
    }

    @Override
    public void notifySubscriptionsDeleted(Collection<UserBinder> binders) {
        // A null collection skips removal but still runs the emptiness check and indicator refresh
        // below. Otherwise each binder is removed one by one, and the list is redrawn once
        // afterwards.
        if (binders != null) {
            for (UserBinder binder : binders) {
                quickLinksAdapter.deleteSubscription(binder);
            }
            quickLinksAdapter.notifyDataSetChanged();
        }
        if (quickLinksAdapter != null && quickLinksAdapter.getItemCount() == 0) {
            if (quickLinkDivider != null) {
                quickLinkDivider.setVisibility(View.GONE);
            }
            if (quickLinksItem != null) {
                quickLinksItem.setVisibility(View.GONE);
            }
        }
        updatePagingIndicator();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments 1 and this are passed straight to the adapter, and this then receives
        // onItemClick. Creating the adapter here rather than with the view lets it survive view
        // recreation.
        quickLinksAdapter = new DashboardQuickLinksAdapter(getActivity(), 1, this);
        presenter = new MyProfilePresenter();
        // Initialized with null and no view; the view is attached only at the end of
        // onViewCreated.
        presenter.initialize(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_profile, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only when the fragment itself is destroyed, which comes after onDestroyView has
        // already detached the view from the presenter.
        presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the subscription made in onViewCreated, so onUpdated reaches this fragment only
        // while its views are bound; the presenter is then told the view is gone.
        MEPCoreManager.getInstance().getGroupManager().getGroupObject().unsubscribe(this);
        presenter.onViewDestroy();
    }

    @Override
    public void onError(int errorCode, String message) {

    }

    @Override
    public void onItemClick(QuickLinkData data) {
        // MORE is a sentinel item compared by identity, and tapping it opens the full quick-link
        // list through showAdaptiveUI. Any other link goes to the registered quick-link listener
        // with only the link data set, and nothing happens when no listener is registered.
        if (data == DashboardQuickLinksAdapter.MORE) {
            Log.d(TAG, "onItemClick: click more");
            UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8),
                    QuickLinkListFragment.class.getName(), null, QuickLinkListFragment.TAG);
        } else {
            MEPClientInternal.QuickLinkListener quickLinkListener = MEPClientInternal.getQuickLinkListener();
            if (quickLinkListener != null) {
                quickLinkListener.onQuickLinkClick(null, null, data, null);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // Recomputed on every start, so the choice between dot and title reflects the feature flag
        // and the current user at that moment.
        updatePresenceVisibility();
    }

    @Override
    public void onSubscribed() {
    }

    /**
     * Called by the group object when organization settings change, and recomputes the same help
     * and policy visibility that onViewCreated sets up. shouldHideHelp is true when there is no
     * group object or when it does not enable help support.
     */
    @Override
    public void onUpdated() {
        updatePresenceVisibility();

        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        boolean shouldHideHelp = !(groupObject != null && groupObject.showHelpSupport());

        boolean hidePolicies = MEPCoreManager.getInstance().getGroupManager().getGroupObject().hideTermsPrivacy();
        if (null != help_support_item) {
            help_support_item.setVisibility(shouldHideHelp ? View.GONE : View.VISIBLE);
        }
        if (null != help_card) {
            help_card.setVisibility(shouldHideHelp ? View.GONE : View.VISIBLE);
        }
        if (null != policiesGroup) {
            policiesGroup.setVisibility(hidePolicies ? View.GONE : View.VISIBLE);
        }
        if (null != policiesSingleGroup) {
            // The single policies row and its divider appear only when help is hidden and policies
            // are not. For example, help hidden with policies shown makes both visible, while help
            // shown or policies hidden makes both GONE; the divider below uses the negated form of
            // the same test.
            policiesSingleGroup.setVisibility(shouldHideHelp && !hidePolicies ? View.VISIBLE : View.GONE);
        }
        if (null != policies_single_divider) {
            policies_single_divider.setVisibility(!shouldHideHelp || hidePolicies ? View.GONE : View.VISIBLE);
        }

        // Direct-invitation and ACL settings are read again too, so the updates, pending-invites
        // and contacts rows and their enclosing group are recomputed.
        refreshGroupVisibility();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView versionText = view.findViewById(R.id.tv_version);
        versionText.setText(String.format("%s (%s)",
                AndroidUtils.getVersionName(getContext(), "7.16.10"),
                AndroidUtils.getVersionCode(getContext(), 221117)));
        versionText.setVisibility(View.GONE);

        brandNameText = view.findViewById(R.id.tv_brand_name);
        // The brand-name line shows only when AppLinkUtils.isM0App reports true, using the group's
        // brand name or name; otherwise it is removed from the layout.
        if (AppLinkUtils.isM0App(getActivity())) {
            //Just show brand name of m0
            brandNameText.setText(MEPCoreManager.getInstance().getGroupManager().getGroupObject().getBrandNameOrName());
            brandNameText.setVisibility(View.VISIBLE);
        } else {
            brandNameText.setVisibility(View.GONE);
        }
        coverView = view.findViewById(R.id.profile_avatar);
        nameText = view.findViewById(R.id.profile_name);
        titleText = view.findViewById(R.id.profile_title);
        presenceDot = view.findViewById(R.id.dot_presence);

        contactsItem = view.findViewById(R.id.profile_contacts_group);
        contactsItem.setOnClickListener((v) ->  {
            startActivity(ContactsActivity.getStartIntent(getContext()));
        });

        updatesItem = view.findViewById(R.id.profile_updates_group);
        updatesItem.setOnClickListener((v) -> {
            UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8),
                    UpdatesFragment.class.getName(), null, "UpdatesFragment");
        });

        pendingInvitesItem = view.findViewById(R.id.profile_pending_invites_group);
        pendingInvitesItem.setOnClickListener((v) -> {
            UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8),
                    PendingInvitesFragment.class.getName(), null, "PendingInvitesFragment");
        });

        firstGroup = view.findViewById(R.id.first_group);
        // Called only after the three rows and firstGroup are bound, because
        // refreshGroupVisibility reads all four without null checks.
        refreshGroupVisibility();

        abstract_group = view.findViewById(R.id.profile_abstract_group);
        abstract_group.setOnClickListener((v) -> {
            // Uses the Me the presenter holds at click time, not the one present when the view was
            // bound.
            startActivity(ProfileDetailsActivity.getStartIntentFromMyProfile(getActivity(), presenter.getMe(), false));
        });

        updatePresenceVisibility();

        quickLinkDivider = view.findViewById(R.id.quick_link_divider);
        quickLinksItem = view.findViewById(R.id.item_quick_links);
        // Quick links start collapsed: the arrow points down and the list, spacer and indicator
        // are hidden. The header and divider stay hidden until setQuickLinksData or
        // notifyQuickLinksCreated reports links.
        quickLinksItem.setInfoTextDrawable(R.drawable.ic_profile_arrow_down);

        quickLinkSpacer = view.findViewById(R.id.quick_link_spacer);
        quickLinkSpacer.setVisibility(View.GONE);

        pagingIndicator = view.findViewById(R.id.paging_indicator);
        pagingIndicator.setVisibility(View.GONE);

        quickLinksView = view.findViewById(R.id.rv_quick_links);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        quickLinksView.setLayoutManager(layoutManager);
        quickLinksView.setAdapter(quickLinksAdapter);
        quickLinksView.setVisibility(View.GONE);
        quickLinksItem.setVisibility(View.GONE);
        quickLinkDivider.setVisibility(View.GONE);
        quickLinksItem.setOnClickListener((v) -> {
                    // Expanding shows the list and spacer and lets updatePagingIndicator decide
                    // about the indicator; collapsing hides all three whatever the link count.
                    if (quickLinksView.getVisibility() == View.GONE) {
                        quickLinksView.setVisibility(View.VISIBLE);
                        quickLinkSpacer.setVisibility(View.VISIBLE);
                        updatePagingIndicator();
                        quickLinksItem.setInfoTextDrawable(R.drawable.ic_profile_arrow_up);
                    } else {
                        quickLinksView.setVisibility(View.GONE);
                        quickLinkSpacer.setVisibility(View.GONE);
                        pagingIndicator.setVisibility(View.GONE);
                        quickLinksItem.setInfoTextDrawable(R.drawable.ic_profile_arrow_down);
                    }
                }
        );
        pagingIndicator.init(quickLinksView);

        personalQrCodeGroup = view.findViewById(R.id.profile_personal_qrcode_group);
        // The QR group stays hidden until showQrCodeImage delivers a supported bitmap. Its inner
        // layout is a separate section that starts collapsed and is toggled by personalQrCodeItem.
        personalQrCodeGroup.setVisibility(View.GONE);

        personalQrCodeLayout = view.findViewById(R.id.layout_personal_qr_code);
        personalQrCodeLayout.setVisibility(View.GONE);

        personalQrCodeItem = view.findViewById(R.id.item_personal_qrcode);
        personalQrCodeItem.setInfoTextDrawable(R.drawable.ic_profile_arrow_down);
        personalQrCodeItem.setOnClickListener((v) -> {
            if (personalQrCodeLayout.getVisibility() == View.GONE) {
                personalQrCodeLayout.setVisibility(View.VISIBLE);
                personalQrCodeItem.setInfoTextDrawable(R.drawable.ic_profile_arrow_up);
            } else {
                personalQrCodeLayout.setVisibility(View.GONE);
                personalQrCodeItem.setInfoTextDrawable(R.drawable.ic_profile_arrow_down);
            }
        });

        qrCodeImage = view.findViewById(R.id.iv_qr_code);

        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        // Same rule as in onUpdated: with no group object, help is hidden.
        boolean shouldHideHelp = !(groupObject != null && groupObject.showHelpSupport());
        help_card = view.findViewById(R.id.card_view_help);
        help_support_item = view.findViewById(R.id.item_help_support);
        help_support_item.setVisibility(shouldHideHelp ? View.GONE : View.VISIBLE);
        help_card.setVisibility(shouldHideHelp ? View.GONE : View.VISIBLE);
        help_center_item = view.findViewById(R.id.profile_help_center);
        help_center_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MepAppUtil.openHelpCenter(getContext());
            }
        });
        contact_support_item = view.findViewById(R.id.profile_contact_support);
        contact_support_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportActivity.actionStart(getActivity(), false);
            }
        });

        boolean hidePolicies = MEPCoreManager.getInstance().getGroupManager().getGroupObject().hideTermsPrivacy();
        // One listener serves both policy rows, so either row opens the same privacy policy.
        View.OnClickListener policiesListener = (v) -> MepAppUtil.openPrivacyPolicy(getContext());
        policiesGroup = view.findViewById(R.id.profile_policies);
        policiesGroup.setVisibility(hidePolicies ? View.GONE : View.VISIBLE);
        policiesGroup.setOnClickListener(policiesListener);
        policiesSingleGroup = view.findViewById(R.id.profile_policies_single);
        policiesSingleGroup.setOnClickListener(policiesListener);
        policiesSingleGroup.setVisibility(!shouldHideHelp || hidePolicies ? View.GONE : View.VISIBLE);
        policies_single_divider = view.findViewById(R.id.divider_policies_single);
        policies_single_divider.setVisibility(!shouldHideHelp || hidePolicies ? View.GONE : View.VISIBLE);

        logout_button = view.findViewById(R.id.profile_logout);
        logout_button.setVisibility(View.GONE);
        logout_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        poweredByLogo = view.findViewById(R.id.powered_by_belrazo);
        PoweredByUtil.showPoweredLogo(poweredByLogo, ApplicationDelegate.getContext());
        poweredByLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoweredByUtil.openUrlByBrowser(getActivity(), true);
            }
        });
        // Branding can hide the powered-by logo after showPoweredLogo has set it up; tapping it
        // opens the powered-by URL in a browser.
        poweredByLogo.setVisibility(Branding.getInstance().shouldHideBelrazoLogo() ? View.GONE : View.VISIBLE);

        // Subscribing and attaching the presenter come last, after the views are bound, so
        // callbacks from either can reach them.
        MEPCoreManager.getInstance().getGroupManager().getGroupObject().subscribe(this);
        presenter.onViewCreate(this);

        //load data
        if (preloaded) {
            // Covers a visible hint that arrived before this view existed, and any recreated view:
            // loading runs here whenever it was already requested.
            preloadData();
        }
    }

    @Override
    public void setQuickLinksData(List<QuickLinkData> links) {
        // Replaces the adapter's data. For null or empty input, hasQuickLinks becomes false and
        // the header hides. The divider hides only if no QR code shares it, and null becomes an
        // empty list so the adapter never receives null. For non-empty input, the header and
        // divider are shown. The indicator is refreshed only while the list is expanded, since
        // collapsing hides it anyway.
        if (links == null || links.isEmpty()) {
            hasQuickLinks = false;
            if (!hasQrCode)
                quickLinkDivider.setVisibility(View.GONE);
            quickLinksItem.setVisibility(View.GONE);
            if (quickLinksAdapter != null) {
                if (links == null) {
                    links = new ArrayList<>();
                }
                quickLinksAdapter.setData(links);
                quickLinksAdapter.notifyDataSetChanged();
            }
        } else {
            hasQuickLinks = true;
            quickLinkDivider.setVisibility(View.VISIBLE);
            quickLinksItem.setVisibility(View.VISIBLE);
            if (quickLinksAdapter != null) {
                quickLinksAdapter.setData(links);
                quickLinksAdapter.notifyDataSetChanged();
            }
        }
        if (quickLinksView.getVisibility() == View.VISIBLE) {
            updatePagingIndicator();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint(), isVisibleToUser={}", isVisibleToUser);
        // Loads at most once: the first visible hint sets preloaded and runs preloadData, and
        // later hints do nothing.
        if (isVisibleToUser && !preloaded) {
            preloaded = true;
            preloadData();
        }
    }

    @Override
    public void showMEPWindow() {
        MEPClientInternal.showMEPWindow(ApplicationDelegate.getContext());
    }

    @Override
    public void showPendingInvitesCount(int count) {
        Log.d(TAG, "showPendingInvitesCount: count={}", count);

        if (pendingInvitesItem != null) {
            // The count is shown as plain decimal text, so 0 displays "0"; the null check covers
            // calls made before the row is bound.
            pendingInvitesItem.setInfoText(String.valueOf(count));
        }
    }

    @Override
    public void showPresence(PresenceInteractor.PresenceData data, Me me) {

    }

    @Override
    public void showPresenceInfo(PresenceInteractor.PresenceData presence) {
        Log.d(TAG, "showPresenceInfo(), {}", presence.toString());

        boolean customized = presence.isCustomized;
        if (presence.status == 300 && TextUtils.isEmpty(presence.title)) {
            ApplicationDelegate.getString(R.string.Presence_Invisible);
        }
        presenceDot.setStatus(presence);
    }

    @Override
    public void showQrCodeImage(Bitmap bitmap, boolean isSupport) {
        // Only a supported, non-null bitmap shows the QR group and sets hasQrCode, which forces
        // the shared divider visible. Otherwise the divider stays only if quick links still exist.
        if (isSupport && bitmap != null) {
            qrCodeImage.setImageBitmap(bitmap);
            personalQrCodeGroup.setVisibility(View.VISIBLE);
            hasQrCode = true;
            quickLinkDivider.setVisibility(View.VISIBLE);
        } else {
            hasQrCode = false;
            if (!hasQuickLinks)
                quickLinkDivider.setVisibility(View.GONE);
            personalQrCodeGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUpdatesCount(int count) {
        Log.d(TAG, "showUpdatesCount: count={}", count);

        if (updatesItem != null) {
            updatesItem.setInfoText(String.valueOf(count));
        }
    }

    @Override
    public void showUserInfo(Me me) {
        // Avatar, full name and subtitle all come from the same Me; the title set here may still
        // be hidden by updatePresenceVisibility.
        MXCoverViewHelper.loadAvatar(coverView, me, false);
        nameText.setText(UserNameUtil.getActorFullName(me));
        titleText.setText(MEPUIUtil.getSubtitle(me));
    }

    private void preloadData() {
        Log.d(TAG, "preloadData: ");
        // presenter is null when a visible hint arrives before onCreate. Loading then waits for
        // onViewCreated, which calls this again because preloaded is already true.
        if (presenter != null) {
            presenter.lazyInit();
            // Presence visibility depends on presenter.getMe(), so it is recomputed right after
            // lazyInit.
            updatePresenceVisibility();
        } else {
            Log.d(TAG, "preloadData: presenter object is null!!");
        }
    }

    /**
     * Tablets never show the indicator. On phones, more than 4 links pass 3, 3 or 4 links pass the
     * count minus one, and 2 or fewer hide it, with 0 always passed as the second argument. For
     * example, 6 links give updateData(3, 0), 4 give updateData(3, 0), 3 give updateData(2, 0),
     * and 2 give GONE.
     */
    private void updatePagingIndicator() {
        if (AndroidUtils.isTablet(getContext())) {
            Log.d(TAG, "checkPagingIndicatorVisibility: always hidden on tablet");
            pagingIndicator.setVisibility(View.GONE);
            return;
        }
        if (quickLinksAdapter != null) {
            int total = quickLinksAdapter.getCount();
            Log.d(TAG, "checkPagingIndicatorVisibility: total={}", total);
            if (total > 4) {
                pagingIndicator.updateData(3, 0);
                pagingIndicator.setVisibility(View.VISIBLE);
            } else if (total > 2) {
                pagingIndicator.updateData(total - 1, 0);
                pagingIndicator.setVisibility(View.VISIBLE);
            } else {
                pagingIndicator.setVisibility(View.GONE);
            }
        }
    }

    private void updateContactsVisibility() {
        // Both flags default to true, so without an ACL manager the contacts row shows; with one,
        // it shows only when meetings and calendar are both enabled.
        boolean meetEnabled = true;
        boolean calendarEnabled = true;
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            meetEnabled = MEPCoreManager.getInstance().getACLManager().isMeetingEnabled();
            calendarEnabled = MEPCoreManager.getInstance().getACLManager().isCalendarEnabled();
        }

        contactsItem.setVisibility(meetEnabled && calendarEnabled ? View.VISIBLE : View.GONE);
    }

    private void refreshGroupVisibility() {
        updateUpdatesVisibility();
        updatePendingInvitesVisibility();
        updateContactsVisibility();

        // The group hides when none of its three rows is visible. For example, direct invitation
        // enabled plus meetings disabled makes all three GONE, which hides the group.
        firstGroup.setVisibility(contactsItem.getVisibility() == View.VISIBLE ||
                        updatesItem.getVisibility() == View.VISIBLE || pendingInvitesItem.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
    }

    private void updateUpdatesVisibility() {
        // Updates and pending invites share one rule: each shows only when direct invitation is
        // disabled for the group.
        updatesItem.setVisibility(!MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableDirectInvitation()
                ? View.VISIBLE : View.GONE);
    }

    private void updatePendingInvitesVisibility() {
        pendingInvitesItem.setVisibility(!MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableDirectInvitation()
                ? View.VISIBLE : View.GONE);
    }
}
