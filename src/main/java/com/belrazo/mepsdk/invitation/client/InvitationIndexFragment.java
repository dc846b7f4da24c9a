/*
 * Shows the invite screen for clients or internal users, as chosen by a fragment argument. From it
 * the user can copy the invite link, share it by email, SMS, WhatsApp, WeChat or a system chooser,
 * open the QR code screen, or start a form-based invitation. The presenter is created in onCreate
 * and asked for flags and names while views are bound in onViewCreated; only then is it attached.
 * It answers through showInvitationLink, showRefreshBar, refreshLinkSuccess and showError. The
 * shared isRefreshing flag swaps the link for a progress bar, greys the refresh footer and makes
 * share taps do nothing.
 */
package com.belrazo.mepsdk.invitation.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.QuickConnectFragment;
import com.belrazo.mepsdk.provision.SendInvitationActivity;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the view the presenter drives and as the click listener for the copy button, the
 * QR code card and the send-invitation row.
 */
public class InvitationIndexFragment extends MvpFragment<InvitationIndexContract.ClientIndexPresenter> implements View.OnClickListener, InvitationIndexContract.ClientIndexView {
    private static final String TAG = "InvitationIndexFragment";
    /**
     * Tags identify share targets in SharedAppItem; the adapter's click handler dispatches on
     * these tags, not on the displayed labels.
     */
    public static final String SHARED_APP_TAG_EMAIL = "email";
    public static final String SHARED_APP_TAG_SMS = "sms";
    public static final String SHARED_APP_TAG_WECHAT = "wechat";
    public static final String SHARED_APP_TAG_WHATSAPP = "whatsapp";
    public static final String SHARED_APP_TAG_MORE_OPTIONS = "more_options";

    /**
     * These package names restrict a share intent to one app, and they also decide whether that
     * app appears in the grid.
     */
    public static final String WHATSAPP_PACKAGENAME = "com.whatsapp";
    public static final String WECHAT_PACKAGENAME = "com.tencent.mm";
    /**
     * shareViaApp sets this activity class as the explicit component for WeChat, so the intent
     * targets that one activity.
     */
    public static final String WECHAT_CONTACT_CLASS_NAME = "com.tencent.mm.ui.tools.ShareImgUI";
    /**
     * These schemes are used to check for a handling app in populateShareApps and as the data of
     * the ACTION_SENDTO intents.
     */
    public static final String EMAIL_SCHEME = "mailto:";
    public static final String SMS_SCHEME = "smsto:";

    /**
     * Column count of the share grid; for example, five targets fill one row of three and a second
     * row of two.
     */
    public static final int SHARE_APP_COLUMN_COUNT = 3;

    /**
     * Argument keys: the first selects the internal-user flow, and the second is passed on to the
     * send-invitation screen for client invites.
     */
    public static final String ARG_INVITE_IS_INTERNAL = "arg_invite_is_internal";
    public static final String ARG_INVITE_CLIENT_FROM_TIMELINE = "arg_invite_client_from_timeline";

    /**
     * Set once in onCreate from the arguments, and false when there are none. It switches the
     * title, the texts, which cards are visible and which invitation intent is built.
     */
    private boolean isInternal;
    private View rootLayout;
    private TextView inviteLinkText;
    private TextView refreshLinkText;
    private TextView copyLinkButton;
    private RecyclerView shareAppList;
    private TextView shareLinkSubtitle;
    private View sendInvitationLayout;
    private TextView sendInvitationSubtitle;
    private View qrCodeCard;
    private View shareLinkCard;
    private ProgressBar refreshProgressBar;
    /**
     * True while a link request is shown as pending; the share grid's click handler reads it to
     * ignore taps.
     */
    private boolean isRefreshing;

    /**
     * Finishes the host activity when a local broadcast with the close action arrives, so whoever
     * sends that broadcast can close this screen.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_close_activity".equals(action)) {
                Log.i(TAG, "onReceive: ACTION_CLOSE_ACTIVITY");
                getActivity().finish();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers only with the app-local broadcast manager, so system-wide broadcasts with this
        // action are not received.
        IntentFilter filter = new IntentFilter("action_close_activity");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(closeReceiver, filter);

        if (getArguments() != null) {
            isInternal = getArguments().getBoolean(ARG_INVITE_IS_INTERNAL, false);
        }

        // The presenter must exist before onViewCreated, which asks it for flags and token state
        // while binding views.
        mPresenter = new InvitationIndexPresenterImpl();
        mPresenter.initialize(isInternal);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_client_index, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(closeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar becomes the support action bar with a close icon as its up button;
        // onOptionsItemSelected turns that home item into a back press.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(isInternal ? R.string.Menu_Invite_Internal_User : R.string.Menu_Invite_Client);
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close);
                setHasOptionsMenu(true);
            }
        }

        rootLayout = view.findViewById(R.id.root_layout);

        shareLinkCard = view.findViewById(R.id.card_share_link_layout);
        shareLinkCard.setVisibility(mPresenter.isInvitationLinkEnabled() ? View.VISIBLE : View.GONE);

        copyLinkButton = (TextView) view.findViewById(R.id.tv_invite_link_copy);
        copyLinkButton.setOnClickListener(this);

        inviteLinkText = (TextView) view.findViewById(R.id.tv_invite_link);

        shareLinkSubtitle = (TextView) view.findViewById(R.id.tv_share_invite_link_subtitle);
        // The subtitle and the refresh footer are visible only for internal invites, but the
        // footer is still filled in below for both flows.
        shareLinkSubtitle.setVisibility(isInternal ? View.VISIBLE : View.GONE);

        refreshProgressBar = (ProgressBar) view.findViewById(R.id.pb_refresh);

        refreshLinkText = (TextView) view.findViewById(R.id.tv_refresh);
        refreshLinkText.setVisibility(isInternal ? View.VISIBLE : View.GONE);
        // Builds the footer with an enabled, branding-coloured refresh label before the presenter
        // has reported anything.
        updateRefreshLinkFooter(true);

        shareAppList = (RecyclerView) view.findViewById(R.id.rc_share_invite_link);
        // The share grid is filled only when the presenter enables invitation links.
        if (mPresenter.isInvitationLinkEnabled()) {
            shareLinkCard.setVisibility(View.VISIBLE);
            populateShareApps();
        } else {
            shareLinkCard.setVisibility(View.GONE);
        }

        sendInvitationLayout = view.findViewById(R.id.send_invitation_layout);
        sendInvitationLayout.setOnClickListener(this);

        sendInvitationSubtitle = (TextView) view.findViewById(R.id.tv_send_invitation_subtitle);
        sendInvitationSubtitle.setText(ApplicationDelegate.getString(R.string.Enter_user_details_and_send_invitation_from_app));

        qrCodeCard = view.findViewById(R.id.card_share_qr_code);
        // The QR card shows only for client invites with QR enabled; an internal invite with QR
        // enabled still gets GONE.
        qrCodeCard.setVisibility(!mPresenter.isQrCodeEnabled() || isInternal ? View.GONE : View.VISIBLE);
        qrCodeCard.setOnClickListener(this);

        // Attaches the presenter last, after every view field is assigned, so any view callback it
        // triggers can reach the views.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    /**
     * Rebuilds the footer as enabled, which re-reads the token state and its update time. The
     * confirmation snackbar is shown only when showFooter is true.
     */
    @Override
    public void refreshLinkSuccess(boolean showFooter) {
        updateRefreshLinkFooter(true);
        if (showFooter) {
            SnackbarUtil.show(rootLayout, ApplicationDelegate.getString(R.string.Link_refreshed), 0);
        }
    }

    /**
     * Sets refreshLinkText to clip followed by text. The text part is drawn as a bitmap of a
     * separate TextView, coloured with the branding colour when valid or the disabled colour
     * otherwise, and it responds to taps only when valid. For a clip of 40 characters and a
     * 12-character label, the image span covers characters 40 to 52 of the 52-character string.
     */
    public void setTagEnd(String text, String clip, final boolean valid) {
        StringBuffer tv = new StringBuffer(clip);
        tv.append(text);
        SpannableString ss;
        ss = new SpannableString(tv);
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(valid ? OrgBranding.getInstance().getBrandingColor()
                : ApplicationDelegate.getColor(R.color.refresh_link_disabled_color));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (valid) {
                    confirmRefreshLink();
                }
            }
        };
        // The clickable span starts at the first occurrence of text in the combined string;
        // tapping it opens the refresh confirmation only when valid.
        ss.setSpan(clickableSpan, tv.indexOf(text),
                tv.indexOf(text) + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The bitmap must be captured before reading textView's size, because the layout inside
        // captureViewBitmap sets that size. Before that, getWidth and getHeight return 0.
        Bitmap bitmap = captureViewBitmap(textView);
        // The bounds come from the layout done in captureViewBitmap, so the image has the label's
        // natural size.
        Drawable drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(0, 0, textView.getWidth(), textView.getHeight());
        ImageSpan imageSpan = new ImageSpan(drawable);
        // The image span replaces the trailing text with the picture, so the label's colour comes
        // from the bitmap rather than from refreshLinkText's own text colour.
        ss.setSpan(imageSpan, tv.length() - text.length(),
                tv.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        refreshLinkText.setText(ss);
        // The transparent highlight hides the tap highlight, and LinkMovementMethod is what
        // delivers taps to the ClickableSpan.
        refreshLinkText.setHighlightColor(Color.TRANSPARENT);
        refreshLinkText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void showError(int code, final boolean refresh) {
        // The boolean passed is whether the code equals 3000. The first listener reruns the
        // request that failed: refreshLink when refresh is true, otherwise getShareLink.
        AndroidUtils.showCommonDialogWithRetry(getActivity(), code == 3000, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (refresh) {
                    if (mPresenter != null) {
                        mPresenter.refreshLink();
                    }
                } else {
                    if (mPresenter != null) {
                        mPresenter.getShareLink();
                    }
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For internal invites, the second listener puts the screen back into the
                // refreshing state. Because setRefreshing(true) builds the footer disabled, after
                // a failed refresh the footer is rebuilt as enabled, which makes its label
                // tappable again.
                if (isInternal) {
                    setRefreshing(true);
                    if (refresh) {
                        updateRefreshLinkFooter(true);
                    }
                }
            }
        });
    }

    @Override
    public void showInvitationLink(String link) {
        setRefreshing(false);
        if (this.inviteLinkText != null) {
            inviteLinkText.setText(link);
        }
    }

    @Override
    public void showRefreshBar() {
        // Hides the link and the copy button and shows the progress bar while a link request runs.
        setRefreshing(true);
    }

    @Override
    public void onClick(View v) {

        // Only the copy button, the QR card and the send-invitation row register this listener;
        // any other ID is ignored.
        if (v.getId() == R.id.tv_invite_link_copy) {
            copyLinkToClipboard();
        } else if (v.getId() == R.id.card_share_qr_code) {
            openQuickConnect();
        } else if (v.getId() == R.id.send_invitation_layout) {
            sendInvitation();
        }
    }

    /**
     * Picks one of four templates, by audience and by whether a brand name is set. Internal
     * invites name the org, plus the brand when there is one. Client invites name the current
     * user, together with the org when the brand is empty or the brand otherwise.
     */
    private String getInviteSubject() {
        String orgName = mPresenter.getOrgName();
        String brandName = mPresenter.getBrandName();
        if (isInternal) {
            if (TextUtils.isEmpty(brandName)) {
                return getString(R.string.Join_the_rest_of_your_team_on_the_x_Portal, orgName);
            } else {
                return getString(R.string.Join_the_rest_of_your_team_at_x_on_y, orgName, brandName);
            }
        } else {
            if (TextUtils.isEmpty(brandName)) {
                return getString(R.string.x_has_invited_you_to_join_them_on_the_y_Portal, mPresenter.getUserName(), orgName);
            } else {
                return getString(R.string.x_has_invited_you_to_join_them_on_y, mPresenter.getUserName(), brandName);
            }
        }
    }

    /**
     * Uses the same four-way choice as the subject, but embeds the link as currently shown in
     * inviteLinkText, that is, whatever showInvitationLink last set.
     */
    private String getInviteMessage() {
        String orgName = mPresenter.getOrgName();
        String brandName = mPresenter.getBrandName();
        if (isInternal) {
            if (TextUtils.isEmpty(brandName)) {
                return getString(R.string.Click_below_to_join_the_rest_of_your_team_on_the_x_Portal_y, orgName, inviteLinkText.getText());
            } else {
                return getString(R.string.Click_below_to_join_the_rest_of_your_team_on_x_y, brandName, inviteLinkText.getText());
            }
        } else {
            if (TextUtils.isEmpty(brandName)) {
                return getString(R.string.Click_the_link_below_to_join_me_on_the_x_Portal_for_dedicated_support_and_service_y, orgName, inviteLinkText.getText());
            } else {
                return getString(R.string.Click_the_link_below_to_join_me_on_x_for_dedicated_support_and_service_y, brandName, inviteLinkText.getText());
            }
        }
    }

    /**
     * Email and SMS are offered only when some app handles their scheme, WhatsApp and WeChat only
     * when they are installed, and More Options always, as the last item. The list order here is
     * the grid order.
     */
    private void populateShareApps() {
        List<SharedAppItem> sharedAppItemList = new ArrayList<>();
        if (AndroidUtils.checkAppHandle(getContext(), EMAIL_SCHEME)) {
            sharedAppItemList.add(new SharedAppItem(ApplicationDelegate.getString(R.string.Email), R.drawable.ic_share_mail, SHARED_APP_TAG_EMAIL));
        }
        if (AndroidUtils.checkAppHandle(getContext(), SMS_SCHEME)) {
            sharedAppItemList.add(new SharedAppItem(ApplicationDelegate.getString(R.string.SMS), R.drawable.ic_share_sms, SHARED_APP_TAG_SMS));
        }
        if (AndroidUtils.isAppInstalled(getContext(), WHATSAPP_PACKAGENAME)) {
            sharedAppItemList.add(new SharedAppItem(ApplicationDelegate.getString(R.string.social_whatsapp), R.drawable.ic_share_whatsapp, SHARED_APP_TAG_WHATSAPP));
        }
        if (AndroidUtils.isAppInstalled(getContext(), WECHAT_PACKAGENAME)) {
            sharedAppItemList.add(new SharedAppItem(ApplicationDelegate.getString(R.string.social_wechat), R.drawable.ic_share_wechat, SHARED_APP_TAG_WECHAT));
        }

        sharedAppItemList.add(new SharedAppItem(ApplicationDelegate.getString(R.string.More_Options), R.drawable.ic_share_more, SHARED_APP_TAG_MORE_OPTIONS));

        shareAppList.setLayoutManager(new GridLayoutManager(getContext(), SHARE_APP_COLUMN_COUNT));

        SharedAppAdapter adapter = new SharedAppAdapter();
        adapter.setItems(sharedAppItemList);
        shareAppList.setAdapter(adapter);
    }

    /**
     * Copies the displayed link text, not a presenter value, under the label "MEP". Does nothing
     * when the fragment has no activity.
     */
    private void copyLinkToClipboard() {
        Context context = getActivity();
        if (context == null) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("MEP", inviteLinkText.getText()));
        // The snackbar appears only if the clipboard reports a primary clip after the write.
        if (clipboard.hasPrimaryClip()) {
            SnackbarUtil.show(rootLayout, ApplicationDelegate.getString(R.string.Link_copied), 0);
        }
    }

    private void shareByEmail() {
        // ACTION_SENDTO with a mailto: URI limits the handlers to email apps; the subject and body
        // come from the same templates as the other share paths.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(EMAIL_SCHEME));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getInviteSubject());
        emailIntent.putExtra(Intent.EXTRA_TEXT, getInviteMessage());

        // resolveActivity guards startActivity, which would throw if no app handled the intent;
        // when there is none, the tap does nothing.
        if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    private void shareByMoreOptions() {
        // An empty package name leaves the intent unrestricted, so the chooser lists every app
        // that accepts plain-text shares.
        shareViaApp("");
    }

    private void openQuickConnect() {
        // Pushes the QR code screen with no arguments.
        Navigator.navigateToStack(getActivity(), QuickConnectFragment.class, null);
    }

    private void shareBySms() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(SMS_SCHEME));
        // SMS apps read the body from the sms_body extra; no subject is sent.
        emailIntent.putExtra("sms_body", getInviteMessage());

        if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    private void sendInvitation() {
        // Needs the fragment arguments; without them, the tap launches nothing.
        if (getArguments() == null) return;
        if (isInternal) {
            startActivity(SendInvitationActivity.getStartIntentForInviteInternalBySendInvite(getContext()));
        } else {
            // A missing timeline flag reads as false.
            boolean inviteClientFromTimeline = getArguments().getBoolean(ARG_INVITE_CLIENT_FROM_TIMELINE);
            startActivity(SendInvitationActivity.getStartIntentFromSendInvite(getContext(), inviteClientFromTimeline));
        }
    }

    private void shareToWeChat() {
        shareViaApp(WECHAT_PACKAGENAME);
    }

    private void shareToWhatsApp() {
        shareViaApp(WHATSAPP_PACKAGENAME);
    }

    private void confirmRefreshLink() {
        // Asks for confirmation because a refresh expires the previous link; only the positive
        // button calls refreshLink.
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(ApplicationDelegate.getString(R.string.Refresh_Invite_Link))
                .setMessage(ApplicationDelegate.getString(R.string.The_previous_link_will_expire_People_with_the_expired_link_will_be_unable_to_use_it_to_join_the_platform))
                .setPositiveButton(ApplicationDelegate.getString(R.string.Refresh), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPresenter != null) {
                            mPresenter.refreshLink();
                        }
                    }
                })
                .setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), null)
                .show();
    }

    /**
     * Builds a plain-text ACTION_SEND with the subject and message, restricted to packageName when
     * it is given; null or empty means no restriction.
     */
    private void shareViaApp(@Nullable String packageName) {
        Intent sharedIntent = new Intent(Intent.ACTION_SEND);
        sharedIntent.putExtra(Intent.EXTRA_SUBJECT, getInviteSubject());
        sharedIntent.setType("text/plain");
        sharedIntent.putExtra(Intent.EXTRA_TEXT, getInviteMessage());

        if (!TextUtils.isEmpty(packageName)) {
            sharedIntent.setPackage(packageName);
            // WeChat also gets an explicit component, which selects one activity inside that
            // package.
            if (packageName.equals(WECHAT_PACKAGENAME)) {
                ComponentName comp = new ComponentName(packageName, WECHAT_CONTACT_CLASS_NAME);
                sharedIntent.setComponent(comp);
            }
        }

        if (sharedIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // The chooser wraps the resolved intent and gets FLAG_ACTIVITY_NEW_TASK before launch.
            Intent chooser = Intent.createChooser(sharedIntent, getString(R.string.Share));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);
        }
    }

    /**
     * Measures the unattached view with UNSPECIFIED specs so it takes its natural content size,
     * lays it out at that size, then returns its drawing-cache bitmap.
     */
    private Bitmap captureViewBitmap(View v) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    /**
     * Toggles the refreshing state in one place. While refreshing, the footer is built disabled,
     * the link and copy button are hidden and the progress bar is shown; when done, the reverse
     * happens.
     */
    private void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
        updateRefreshLinkFooter(!isRefreshing);
        if (inviteLinkText != null) {
            inviteLinkText.setVisibility(refreshing ? View.GONE : View.VISIBLE);
        }

        if (copyLinkButton != null) {
            copyLinkButton.setVisibility(refreshing ? View.GONE : View.VISIBLE);
        }

        if (refreshProgressBar != null) {
            refreshProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Chooses the footer text. Without an invite token it is a fixed sentence; with one, it holds
     * the token's last update time from the current group, formatted by DateFormatUtil. setTagEnd
     * then appends the "Refresh Link" label, enabled or greyed according to valid.
     */
    private void updateRefreshLinkFooter(boolean valid) {
        String footerContent;
        if (!mPresenter.hasInviteToken()) {
            footerContent = ApplicationDelegate.getString(R.string.The_invite_link_wont_expire_until_you_refresh_for_a_new_one);
        } else {
            footerContent = String.format(ApplicationDelegate.getString(R.string.The_invitation_link_will_not_expire_unless_you_request_a_new_one_Last_refreshed_on_x), DateFormatUtil.formatDateTime(MEPCoreManager.getInstance().getGroupManager().getGroupObject().getOrgInvitationTokenUpdateTime(), false, true));
        }

        setTagEnd(ApplicationDelegate.getString(R.string.Refresh_Link), footerContent, valid);
    }

    /**
     * Describes one share target: the label and icon shown in the grid, and the tag that selects
     * the share action.
     */
    static class SharedAppItem {
        private String label;
        private int iconResId;
        private String tag;

        public SharedAppItem(String label, int iconResId, String tag) {
            this.label = label;
            this.iconResId = iconResId;
            this.tag = tag;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getLabel() {
            return label;
        }

        public String getTag() {
            return tag;
        }

    }

    /**
     * Declared as an inner, non-static class so item clicks can call the fragment's share methods
     * and read isRefreshing.
     */
    class SharedAppAdapter extends RecyclerView.Adapter<SharedAppAdapter.SharedAppViewHolder> {
        private List<SharedAppItem> items = new ArrayList<>();

        public SharedAppAdapter() {
        }

        /**
         * Keeps the given list as is, without notifying. populateShareApps sets it before
         * attaching the adapter, so the first layout already sees the items.
         */
        public void setItems(List<SharedAppItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public SharedAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SharedAppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_invite_client_shared_app_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SharedAppViewHolder holder, int position) {
            final SharedAppItem item = items.get(position);
            holder.icon.setImageResource(item.getIconResId());
            String text = item.getLabel();
            holder.label.setText(text);
            // The Email, SMS and More Options icons, matched by their localized labels, are tinted
            // with the branding colour; the WhatsApp and WeChat icons keep their own colours.
            if (text.equals(ApplicationDelegate.getString(R.string.Email)) || text.equals(ApplicationDelegate.getString(R.string.SMS))
                || text.equals(ApplicationDelegate.getString(R.string.More_Options))) {
                holder.icon.setColorFilter(OrgBranding.getInstance().getBrandingColor());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing while isRefreshing is set; otherwise the action is chosen by
                    // the item's tag.
                    if (isRefreshing) return;
                    if (item.getTag().equals(SHARED_APP_TAG_EMAIL)) {
                        shareByEmail();
                    } else if (item.getTag().equals(SHARED_APP_TAG_MORE_OPTIONS)) {
                        shareByMoreOptions();
                    } else if (item.getTag().equals(SHARED_APP_TAG_SMS)) {
                        shareBySms();
                    } else if (item.getTag().equals(SHARED_APP_TAG_WHATSAPP)) {
                        shareToWhatsApp();
                    } else if (item.getTag().equals(SHARED_APP_TAG_WECHAT)) {
                        shareToWeChat();
                    }
                }
            });
        }

        /**
         * Holds the icon and name views of one grid cell, looked up once for each inflated item.
         */
        class SharedAppViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView label;

            public SharedAppViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.iv_shared_app_icon);
                label = (TextView) itemView.findViewById(R.id.tv_shared_app_name);
            }
        }
    }
}
