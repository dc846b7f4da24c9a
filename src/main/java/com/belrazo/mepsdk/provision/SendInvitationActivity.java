/*
 * Collects a new contact's name, email address or phone number, sends an invitation through
 * UserProvisionViewModel, and then moves on to a follow-up screen chosen by how the activity was
 * launched. The static factory methods put boolean extras on the launch intent, and onCreate reads
 * them into flags that pick the toolbar title, the internal or client invite call and the path
 * taken after success. Observable callbacks and LiveData observers on the view model keep the
 * Invite and Next menu items enabled and colored. The invited-status callback shows a spinner,
 * routes on success or offers a retry dialog. A local "action_close_activity" broadcast lets this
 * screen and others finish together, and every registration made in onCreate is undone in
 * onDestroy.
 */
package com.belrazo.mepsdk.provision;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.i18n.phonenumbers.Phonenumber;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.VerticalButtonAlertDialog;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserRelationVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contact.ContactProfilePresenterImpl;
import com.belrazo.mepsdk.internal.landing.CreateChatActivity;
import com.belrazo.mepsdk.profile.UserProfileContract;
import com.belrazo.mepsdk.social.CreateSocialChannelActivity;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

public class SendInvitationActivity extends MXActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = "SendInvitationActivity";

    private boolean openRelationChat = false;

    /**
     * Read from the "open_profile" extra in onCreate and passed to CreateSocialChannelActivity
     * when Next is pressed.
     */
    private boolean openProfile = false;

    /**
     * Chooses submitInternalInvite over submitInvite, the toolbar title, the branch taken in
     * onSuccess, and whether onClose sends the internal-success broadcast.
     */
    private boolean inviteInternalUser = false;

    /**
     * Set by the send-invite factories; it overrides the toolbar title and is passed on to
     * InputUserInfoFragment.
     */
    private boolean inviteFromSendInvite = false;

    /**
     * When true, onSuccess opens a direct chat with the invited person instead of showing the sent
     * dialog; onSuccess checks this before the group flag.
     */
    private boolean isFromDirectConversation = false;

    /**
     * When true, onSuccess notifies and finishes, and updateMenuItems retitles the invite item as
     * an uppercase "Add".
     */
    private boolean isFromGroupConversation = false;

    private ViewPager viewPager;

    private FragmentPagerAdapter pagerAdapter;

    private UserProvisionViewModel viewModel;

    private MenuItem inviteMenuItem;

    private MenuItem nextMenuItem;

    private AlertDialog promptDialog;

    private UserProfileContract.Presenter presenter;

    /**
     * Created on the thread that constructs the activity and used only to delay success routing by
     * 100 ms.
     */
    private Handler handler = new Handler();

    /**
     * Shared by the name, email, message, submit-enabled and matched-member fields. It tells them
     * apart by the identity of sender: matched-member changes either send the invite or lock the
     * menu, and any other field only invalidates the menu.
     */
    private Observable.OnPropertyChangedCallback generalCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender == viewModel.getMatchedMember()) {
                // An empty matched member lets the invitation go ahead through invite().
                if (viewModel.getMatchedMember().get() == null) {
                    invite();
                } else {
                    // a user already exists for the email or phone number,
                    // so disable the invite menu in case user press more than once.
                    Log.i(TAG, "email or phone name user exist");
                    if (inviteMenuItem != null && inviteMenuItem.isVisible()) {
                        // Removes the progress spinner that the SENDING status placed on the item.
                        inviteMenuItem.setActionView(null); // reset action view
                        inviteMenuItem.setEnabled(false);

                        // The whole title is spanned with the branding disabled color, so the
                        // locked item looks like one disabled by updateMenuItems.
                        SpannableString s = new SpannableString(
                                inviteMenuItem.getTitle());
                        s.setSpan(
                                new ForegroundColorSpan(OrgBranding.getInstance().getDisabledColor()),
                                0, s.length(), 0);
                        inviteMenuItem.setTitle(s);
                    }
                }
            } else {
                // Invalidating makes the framework rebuild the menu, which runs
                // onCreateOptionsMenu and then updateMenuItems with the new input.
                invalidateOptionsMenu();
            }
        }
    };

    private Observable.OnPropertyChangedCallback invitedStatusCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // ViewModelProviders returns the same activity-scoped instance that is held in
            // viewModel, so this reads the same status field it is registered on.
            UserProvisionViewModel.InvitedStatus status = ViewModelProviders.of(SendInvitationActivity.this).get(UserProvisionViewModel.class).getInvitedStatus().get();
            // inviteMenuItem is dereferenced without a check, so status changes must come after
            // onCreateOptionsMenu has run. Statuses other than these three are ignored.
            if (status == UserProvisionViewModel.InvitedStatus.SENDING) {
                inviteMenuItem.setActionView(R.layout.toolbar_item_progress);
            } else if (status == UserProvisionViewModel.InvitedStatus.SUCCESS) {
                onSuccess();
            } else if (status == UserProvisionViewModel.InvitedStatus.FAILED) {
                showErrorDialog();
            }
        }
    };

    /**
     * This observer, and validityObserver below, is registered with this activity as lifecycle
     * owner, so it only fires while the activity is active. Both simply refresh the menu items.
     */
    private Observer<Phonenumber.PhoneNumber> phoneNumberObserver = new Observer<Phonenumber.PhoneNumber>() {
        @Override
        public void onChanged(@Nullable Phonenumber.PhoneNumber phoneNumber) {
            updateMenuItems();
        }
    };

    private Observer<Boolean> validityObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
            updateMenuItems();
        }
    };

    private Observer<Boolean> flagObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
            updateMenuItems();
        }
    };

    /**
     * Get the start intent of {@link SendInvitationActivity}
     *
     * @param context An Activity or Application object for launching the new activity.
     * @return Intent The start intent of {@link SendInvitationActivity}
     */
    public static Intent getStartIntent(@NonNull Context context, @NonNull UserRelation relation) {
        // UserRelation is copied into a UserRelationVO and wrapped with Parceler under "relation";
        // onCreate unwraps it and uses it to prefill the form.
        Intent intent = new Intent(context, SendInvitationActivity.class);
        // An Application context has no task of its own, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK; each factory below repeats this check.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        UserRelationVO vo = new UserRelationVO();
        vo.copyFrom(relation);
        intent.putExtra("relation", Parcels.wrap(vo));

        return intent;
    }

    /**
     * After success, opens a direct chat with the invitee. isInviteInternal decides whether the
     * peer is looked up by email or phone, or taken from the created relation.
     */
    public static Intent getStartIntentForDirectConversation(
            @NonNull Context context, boolean isInviteInternal) {
        Intent intent = new Intent(context, SendInvitationActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("is_from_direct_conversation", true);
        intent.putExtra("invite_internal_user", isInviteInternal);

        return intent;
    }

    /**
     * After success, posts the contact-added event and finishes, so the caller can add the person
     * to its group.
     */
    public static Intent getStartIntentForGroupConversation(
            @NonNull Context context, boolean isInviteInternal) {
        Intent intent = new Intent(context, SendInvitationActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("is_from_group_conversation", true);
        intent.putExtra("invite_internal_user", isInviteInternal);

        return intent;
    }

    /**
     * After success, onClose sends both the internal-success broadcast and the close broadcast.
     */
    public static Intent getStartIntentForInviteInternal(@NonNull Context context) {
        Intent intent = new Intent(context, SendInvitationActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("invite_internal_user", true);

        return intent;
    }

    /**
     * Like the internal invite, but the toolbar title becomes Send_Invitation instead of
     * Menu_Invite_Internal_User.
     */
    public static Intent getStartIntentForInviteInternalBySendInvite(@NonNull Context context) {
        Intent intent = new Intent(context, SendInvitationActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("invite_internal_user", true);
        intent.putExtra("invite_from_send_invite", true);

        return intent;
    }

    public static Intent getStartIntentForProfile(@NonNull Context context) {
        Intent intent = new Intent(context, SendInvitationActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("open_profile", true);

        return intent;
    }

    public static Intent getStartIntentForRelationChat(@NonNull Context context) {
        Intent intent = new Intent(context, SendInvitationActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("open_relation_chat", true);

        return intent;
    }

    /**
     * Exactly one of the two mode extras is set; onCreate reads "open_relation_chat" first
     * whenever both are present.
     */
    public static Intent getStartIntentFromSendInvite(@NonNull Context context, boolean openRelationChat) {
        Intent intent = new Intent(context, SendInvitationActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (openRelationChat) {
            intent.putExtra("open_relation_chat", true);
        } else {
            intent.putExtra("open_profile", true);
        }
        intent.putExtra("invite_from_send_invite", true);

        return intent;
    }

    /**
     * The result does not come back from here: the view model's invited status later drives
     * invitedStatusCallback to show the spinner, to route through onSuccess or to show the error
     * dialog.
     */
    private void invite() {
        UIDevice.hideSoftKeyboard(this);

        if (inviteInternalUser) {
            viewModel.submitInternalInvite();
        } else {
            viewModel.submitInvite();
        }
    }

    /**
     * Next is handled here: changed input first starts a registration check for the contact, and
     * this call then returns without opening the channel.
     */
    private void openSocialChannel() {
        // check whether there's any change to phone number or email address
        if (viewModel.hasInputChanged()) {
            // if yes change, check registration for phone number or email first
            viewModel.checkContactRegistration();
            return;
        }

        UIDevice.hideSoftKeyboard(this);
        // getValue() is unboxed, so the LiveData must already hold a value. With phone numbers,
        // the E.164 and formatted numbers are sent with a null email; otherwise only the email is
        // sent.
        if (viewModel.getUsePhoneNumberLiveData().getValue()) {
            this.startActivity(
                    CreateSocialChannelActivity.getStartIntent(this,
                            viewModel.getFirstName().get(),
                            viewModel.getLastName().get(),
                            null,
                            viewModel.getE164PhoneNumber(),
                            viewModel.getFormattedPhoneNumber(),
                            openProfile));
        } else {
            this.startActivity(
                    CreateSocialChannelActivity.getStartIntent(this,
                            viewModel.getFirstName().get(),
                            viewModel.getLastName().get(),
                            viewModel.getEmailAddress().get(),
                            null,
                            null,
                            openProfile));
        }
    }

    /**
     * Offers group chat, direct chat or Skip with the created relation. The name falls back to an
     * empty string when there is no relation. Skip dismisses the dialog, which runs onClose
     * through the dismiss listener.
     */
    private void showInvitationSentDialog() {
        final UserRelation relation = viewModel.getCreatedRelation();
        VerticalButtonAlertDialog.Builder builder =
                new VerticalButtonAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_invitation_sent))
                .setMessage(getString(R.string.start_conversation_with, relation != null ? relation.getName() : ""))
                .setPositiveButton(R.string.new_group_conversation,
                        (dlg, which) -> createGroupConversation())
                .setNeutralButton(R.string.new_direct_conversation,
                        (dlg, which) -> createDirectConversation(viewModel.getCreatedRelation()))
                .setNegativeButton(R.string.Skip, (dlg, which) -> dlg.dismiss()).setCancelable(false);

        promptDialog = builder.create();
        promptDialog.setOnDismissListener(dialog -> onClose());
        promptDialog.show();
    }

    /**
     * The enabled state for both items comes from the view model's input validity. Each item is
     * only changed while it is visible, and its title is recolored: branding color when enabled,
     * disabled color when not.
     */
    private void updateMenuItems() {
        boolean enable = isInviteEnabled();
        if (inviteMenuItem != null && inviteMenuItem.isVisible()) {
            inviteMenuItem.setEnabled(enable);

            SpannableString s;
            // In group mode the title is rebuilt from the Add resource each time instead of
            // reusing the current title.
            if (isFromGroupConversation) {
                String addButtonText = getString(R.string.Add).toUpperCase();
                s = new SpannableString(addButtonText);
            } else {
                CharSequence menuTitle = inviteMenuItem.getTitle();
                s = new SpannableString(menuTitle);
            }

            OrgBranding branding = OrgBranding.getInstance();
            int color = enable ? branding.getBrandingColor() : branding.getDisabledColor();
            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
            inviteMenuItem.setTitle(s);
        }

        // Next gets the same enabled state and color rule, with its text always reset from the
        // Next resource.
        if (nextMenuItem != null && nextMenuItem.isVisible()) {
            nextMenuItem.setEnabled(enable);

            String next = ApplicationDelegate.getString(R.string.Next);
            SpannableString s = new SpannableString(next);

            int color = enable ? OrgBranding.getInstance().getBrandingColor() : OrgBranding.getInstance().getDisabledColor();
            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
            nextMenuItem.setTitle(s);
        }
    }

    /**
     * Finishes this activity whenever "action_close_activity" arrives by local broadcast. This
     * includes the broadcasts sent by this activity's own onClose and by the presenter view in
     * createDirectConversation.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_close_activity".equals(action)) {
                Log.i(TAG, "onReceive: ACTION_CLOSE_ACTIVITY");
                finish();
            }
        }
    };

    /**
     * Ends the invite flow: it posts the contact-added event and, for internal invites, sends the
     * success broadcast before the close broadcast, so listeners receive it first. It then
     * finishes.
     */
    private void onClose() {
        Log.d(TAG, "onClose: ");
        notifyContactAdded();
        Log.d(TAG, "onClose: mIsFromDirectConversation={}, mIsFromGroupConversation={}, mIsInviteInternal={}",
                isFromDirectConversation, isFromGroupConversation, inviteInternalUser);
        if (inviteInternalUser) {
            Intent intent = new Intent("action_invite_internal_user_success");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        Intent intent = new Intent("action_close_activity");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * The spinner is cleared at once; routing waits 100 ms and is skipped if the activity is
     * already finishing. The checks run in order: direct, group, internal, then client. For
     * example, a launch from getStartIntentForDirectConversation(ctx, true) leads to
     * createDirectConversationWithInternal.
     */
    private void onSuccess() {
        inviteMenuItem.setActionView(null);
        handler.postDelayed(() -> {
            if (isFinishing()) {
                return;
            }
            Log.d(TAG, "onSuccess: mIsInviteInternal={}, mIsFromDirectConversation={}, mIsFromGroupConversation={}",
                    inviteInternalUser, isFromDirectConversation, isFromGroupConversation);
            if (isFromDirectConversation) {
                if (inviteInternalUser) {
                    createDirectConversationWithInternal();
                } else {
                    createDirectConversationWithClient();
                }
            } else if (isFromGroupConversation) {
                notifyContactAdded();
                finish();
            } else if (inviteInternalUser) {
                onClose();
            } else {
                showInvitationSentDialog();
            }
        }, 100);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        // Only the positive button of the dialog shown with tag "dialog_error" retries; positive
        // buttons of other dialogs only reach the superclass.
        if ("dialog_error".equals(dialog.getTag())) {
            invite();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_invite_user);

        // Registered before anything else, so a close broadcast from another screen finishes this
        // one even while it is being set up.
        IntentFilter filter = new IntentFilter("action_close_activity");
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);

        viewModel = getViewModel();

        // Callbacks are attached before the form is prefilled below, so setting the names or email
        // from a relation already fires generalCallback and refreshes the menu.
        viewModel.getFirstName().addOnPropertyChangedCallback(generalCallback);
        viewModel.getLastName().addOnPropertyChangedCallback(generalCallback);
        viewModel.getEmailAddress().addOnPropertyChangedCallback(generalCallback);
        viewModel.getInvitationMessage().addOnPropertyChangedCallback(generalCallback);
        viewModel.getInvitedStatus().addOnPropertyChangedCallback(invitedStatusCallback);
        viewModel.getMatchedMember().addOnPropertyChangedCallback(generalCallback);

        viewModel.getPhoneNumberLiveData().observe(this, phoneNumberObserver);
        viewModel.getUsePhoneNumberLiveData().observe(this, validityObserver);
        viewModel.getSubmitEnabled().addOnPropertyChangedCallback(generalCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // setElevation exists from API 21 on. The toolbar is flat when phone sign-up is enabled
        // and otherwise gets a 4 dp shadow, converted to pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (viewModel.isPhoneNumberSignUpEnabled()) {
                toolbar.setElevation(0);
            } else {
                toolbar.setElevation(UIDevice.dip2px(this, 4.0F));
            }
        }

        final ViewPager viewPager = (ViewPager) super.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        this.viewPager = viewPager;

        UserRelation relation = null;
        if (getIntent() != null) {
            Parcelable parcel = getIntent().getParcelableExtra("relation");
            Object object = Parcels.unwrap(parcel);
            // Only a UserRelationVO extra prefills the form, and only with non-empty first name,
            // last name and email.
            if (object instanceof UserRelationVO) {
                relation = ((UserRelationVO) object).toUserRelation();
                String firstName = relation.getFirstName();
                if (!TextUtils.isEmpty(firstName)) {
                    viewModel.getFirstName().set(firstName);
                }

                String lastName = relation.getLastName();
                if (!TextUtils.isEmpty(lastName)) {
                    viewModel.getLastName().set(lastName);
                }

                String emailAddress = relation.getEmail();
                if (!TextUtils.isEmpty(emailAddress)) {
                    viewModel.getEmailAddress().set(emailAddress);
                }
            }

            // hasExtra picks one mode: when both extras are present, open_profile is never read.
            if (getIntent().hasExtra("open_relation_chat")) {
                openRelationChat = getIntent().getBooleanExtra("open_relation_chat", false);
            } else if (getIntent().hasExtra("open_profile")) {
                openProfile = getIntent().getBooleanExtra("open_profile", false);
            }

            inviteInternalUser = getIntent().getBooleanExtra("invite_internal_user", false);
            inviteFromSendInvite = getIntent().getBooleanExtra("invite_from_send_invite", false);
            isFromDirectConversation =
                    getIntent().getBooleanExtra("is_from_direct_conversation", false);
            isFromGroupConversation =
                    getIntent().getBooleanExtra("is_from_group_conversation", false);
            Log.d(TAG, "onCreate: mIsFromDirectConversation={}, mIsFromGroupConversation={}",
                    isFromDirectConversation, isFromGroupConversation);

        }

        // Null when no relation extra was given, which the view model receives as "no existing
        // relation".
        viewModel.setExistingRelation(relation);

        // Title priority: Send_Invitation wins, then the internal or client invite title.
        String title = inviteFromSendInvite ? getString(R.string.Send_Invitation) :
                getString(inviteInternalUser ? R.string.Menu_Invite_Internal_User : R.string.Menu_Invite_Client);
        getSupportActionBar().setTitle(title);

        // Built after the flags are read, because the adapter passes inviteInternalUser and
        // inviteFromSendInvite to its fragment.
        pagerAdapter = new Adapter(getSupportFragmentManager(), relation);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Stores the item references used by the callbacks and forces Invite visible. Every
     * invalidateOptionsMenu call reruns this and resets the items' enabled state and colors.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_invite_new_client, menu);
        inviteMenuItem = menu.findItem(R.id.menu_invite);
        nextMenuItem = menu.findItem(R.id.menu_next);
        inviteMenuItem.setVisible(true);
        updateMenuItems();

        return true;
    }

    /**
     * Removes every callback and observer added in onCreate, so the longer-lived view model no
     * longer refers to this activity. It also dismisses a showing prompt dialog and tears down any
     * chat presenter.
     */
    @Override
    protected void onDestroy() {
        viewModel.getFirstName().removeOnPropertyChangedCallback(generalCallback);
        viewModel.getLastName().removeOnPropertyChangedCallback(generalCallback);
        viewModel.getEmailAddress().removeOnPropertyChangedCallback(generalCallback);
        viewModel.getInvitationMessage().removeOnPropertyChangedCallback(generalCallback);
        viewModel.getInvitedStatus().removeOnPropertyChangedCallback(invitedStatusCallback);
        viewModel.getMatchedMember().removeOnPropertyChangedCallback(generalCallback);
        viewModel.getSubmitEnabled().removeOnPropertyChangedCallback(generalCallback);

        viewModel.getUsePhoneNumberLiveData().removeObserver(validityObserver);
        viewModel.getPhoneNumberLiveData().removeObserver(phoneNumberObserver);

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);

        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }

        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
            presenter = null;
        }

        super.onDestroy();
    }

    /**
     * Home/close is not handled here; the toolbar navigation listener in onCreate finishes the
     * activity.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_invite) {
            invite();
        } else if (itemId == R.id.menu_next) {
            openSocialChannel();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Email is preferred over phone for finding the internal member. The lookup is asynchronous
     * under a progress indicator. On error, progress is only hidden and the activity stays open,
     * and with neither value nothing happens at all.
     */
    private void createDirectConversationWithInternal() {
        Log.d(TAG, "createDirectConversationWithInternal: ");
        final String emailAddress = viewModel.getEmailAddress().get();
        final String phoneNumber = viewModel.getE164PhoneNumber();
        if (!TextUtils.isEmpty(emailAddress)) {
            showProgress();
            viewModel.findByEmailAddress(emailAddress, new Interactor.Callback<BizGroupMember>() {
                @Override
                public void onCompleted(BizGroupMember result) {
                    // The found member goes straight to createDirectConversation, whose presenter
                    // view finishes this activity once progress is hidden.
                    createDirectConversation(result);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    hideProgress();
                }
            });

        } else if (!TextUtils.isEmpty(phoneNumber)) {
            showProgress();
            viewModel.findByPhoneNumber(phoneNumber, new Interactor.Callback<BizGroupMember>() {
                @Override
                public void onCompleted(BizGroupMember result) {
                    createDirectConversation(result);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    hideProgress();
                }
            });
        }
    }

    private boolean isInviteEnabled() {
        return viewModel.isInviteInputValid();
    }

    /**
     * The contact key is the email when one is entered; otherwise it is the E.164 phone number,
     * with extra_arg_is_email telling listeners which one it is. The event is posted on the
     * default EventBus.
     */
    private void notifyContactAdded() {
        Log.d(TAG, "notifyContactAdded: ");
        String emailAddress = viewModel.getEmailAddress().get();
        String phoneNumber = viewModel.getE164PhoneNumber();

        Bundle args = new Bundle();

        if (!TextUtils.isEmpty(emailAddress)) {
            args.putBoolean("extra_arg_is_email", true);
            args.putString("extra_arg_contacts_key", emailAddress);
        } else {
            args.putBoolean("extra_arg_is_email", false);
            args.putString("extra_arg_contacts_key", phoneNumber);
        }

        ActionEvent event = new ActionEvent(205);
        event.setArguments(args);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // do nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // DO nothing
    }

    @Override
    public void onClick(View v) {
        // DO nothing
    }

    /**
     * Holds a single InputUserInfoFragment, built once in the constructor, so getCount is always 1
     * and position 0 is the only valid page.
     */
    public class Adapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public Adapter(FragmentManager fragmentManager, UserRelation relation) {
            super(fragmentManager);
            // relation == null is passed as the first flag, marking a form with no prefilled
            // relation.
            fragments.add(InputUserInfoFragment.newInstance(relation == null, inviteInternalUser, inviteFromSendInvite));
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Scoped to this activity, so the fragment pages can share the same view model instance
     * through the activity.
     */
    private UserProvisionViewModel getViewModel() {
        return ViewModelProviders.of(this).get(UserProvisionViewModel.class);
    }

    private void showErrorDialog() {
        // Rebuilding the menu drops the spinner action view that SENDING set on the invite item.
        invalidateOptionsMenu();
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        // 3000: no network connection
        if (viewModel.getErrorCode() == 3000) {
            builder.setTitle(R.string.No_Internet_Connection)
                    .setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.setTitle(R.string.Something_went_wrong)
                    .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }
        // Retry uses this activity as listener, which leads to onClickPositive and, for the
        // "dialog_error" tag, to a new invite().
        builder.setPositiveButton(R.string.Retry, this).setNegativeButton(R.string.Dismiss);
        showDialog(builder.create(), "dialog_error");
    }

    private void createDirectConversationWithClient() {
        Log.d(TAG, "createDirectConversationWithClient: ");
        // For client invites the peer is the relation the view model created, not a looked-up
        // member.
        createDirectConversation(viewModel.getCreatedRelation());
    }

    /**
     * Starts a new chat screen with the invited relation as its only contact.
     */
    private void createGroupConversation() {
        UserRelation relation = viewModel.getCreatedRelation();
        List<ContactInfo> contacts = new ArrayList<>();
        contacts.add(new ContactInfo(relation));
        this.startActivity(CreateChatActivity.getStartIntent(SendInvitationActivity.this, contacts));
    }

    /**
     * A null peer is logged and ignored. Any earlier presenter is cleaned up first, so only one
     * presenter is ever held and onDestroy can release it.
     */
    private void createDirectConversation(UserObject userObject) {
        if (userObject == null) {
            Log.w(TAG, "createDirectConversation: invalid peer!");
            return;
        }

        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        presenter = new ContactProfilePresenterImpl();
        presenter.initialize(userObject);
        // Of the view methods, only hideProgress and showError act. hideProgress ends the flow by
        // broadcasting close and finishing; showError only logs the message.
        presenter.onViewCreate(new UserProfileContract.View() {
            @Override
            public void showProgress() {

            }

            @Override
            public void hideProgress() {
                SendInvitationActivity.this.hideProgress();
                Intent intent = new Intent("action_close_activity");
                LocalBroadcastManager.getInstance(SendInvitationActivity.this).sendBroadcast(intent);
                SendInvitationActivity.this.finish();
            }

            @Override
            public void showUserInfo(UserObject userObject) {

            }

            @Override
            public void showSharedBinders(List<UserBinder> binders) {

            }

            @Override
            public void showError(String errorMsg) {
                Log.e(TAG, "showError: errorMsg={}", errorMsg);
            }

            @Override
            public void checkWelcomeMessageShow() {

            }

            @Override
            public void exitCurrentPage() {

            }

            @Override
            public void navigateToCall(UserObject userObject) {

            }

            @Override
            public void showAudioCallProgress() {

            }

            @Override
            public void showCallFailedAlert() {

            }
        });
        // Starts the chat through the presenter; the activity stays open until the presenter calls
        // hideProgress.
        presenter.startChat(false);
    }
}
