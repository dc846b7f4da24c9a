/*
 * Shows the signed-in internal user's own profile: avatar, name, job title, company, contact rows,
 * presence and out-of-office state, the default notification level, and links to the
 * welcome-message and email-update screens. The fragment owns its presenter. onCreate initializes
 * it, onViewCreated binds every view before passing the fragment to presenter.onViewCreate, and
 * showUserInfo and showPresence then fill those views. onDestroyView and onDestroy release things
 * in reverse order. It also subscribes to the core group object so that onUpdated can re-toggle
 * the availability section. The from_outside and from_account arguments hide parts of the screen,
 * and back and edit clicks are passed to a host-supplied ActionListener.
 */
package com.belrazo.mepsdk.profile;

import android.content.Intent;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.UserPhoneNumberUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.profile.presence.EditPresenceActivity;
import com.belrazo.mepsdk.profile.presence.PresenceMessage;
import com.belrazo.mepsdk.util.PresenceUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;
import com.belrazo.mepsdk.widget.MXPresenceTextView;
import com.belrazo.mepsdk.widget.MXProfileItemView2;
import com.belrazo.util.Log;

/**
 *
 * A simple {@link MXFragment} subclass to display the profile details of the internal user.
 */
public class MyInternalProfileDetailFragment extends MXFragment
        implements MyInternalProfileDetailContract.View, GroupObject.OnSubscribeListener {

    private MXCoverView avatarView;
    private TextView nameView;
    private TextView titleView;
    private TextView companyView;
    private MXPresenceTextView presenceStatusView;
    private View presenceGroup;
    private View presenceMsgGroup;
    private TextView oooTimeView;
    private TextView presenceMsgView;
    private View availabilityGroup;
    private View contactGroup;
    private View otherGroup;
    private View availabilityStatusGroup;
    private View availabilityOooGroup;
    private MXPresenceTextView availabilityStatusView;
    private TextView availabilityOooStatusView;
    private MXProfileItemView2 emailItem;
    private MXProfileItemView2 phoneItem;
    private MXProfileItemView2 userIdItem;
    private View changePasswordView;
    private View editWelcomeMsgView;
    private View sendEmailUpdatesView;
    private FloatingActionButton editFab;
    private RadioGroup notificationRadios;
    private RadioButton radioAll;
    private RadioButton radioMentions;
    private RadioButton radioNothing;
    /**
     * May be null; every use checks for null, so back and edit clicks do nothing until
     * setActionListener is called.
     */
    private ActionListener actionListener;
    private ImageView emailEditButton;
    private ImageView phoneEditButton;
    /**
     * When true, the presence block stays hidden both in onViewCreated and in every later
     * showPresence call.
     */
    private boolean fromAccount = false;
    /**
     * Created with the fragment, so each instance has its own presenter: initialized in onCreate,
     * detached in onDestroyView and cleaned up in onDestroy.
     */
    private final MyInternalProfileDetailContract.Presenter presenter = new MyInternalProfileDetailPresenterImpl();

    public MyInternalProfileDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Same as passing fromAccount = false.
     */
    public static MyInternalProfileDetailFragment newInstance(boolean fromOutside) {
        return newInstance(fromOutside, false);
    }

    public static MyInternalProfileDetailFragment newInstance(boolean fromOutside, boolean fromAccount) {
        MyInternalProfileDetailFragment f = new MyInternalProfileDetailFragment();
        Bundle args = new Bundle();
        // The key is written only when true; isFromOutside reads a missing key as false, so the
        // result is the same.
        if (fromOutside) {
            args.putBoolean("from_outside", true);
        }
        args.putBoolean("from_account", fromAccount);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays false when the arguments lack the key, for example after the public
            // constructor was used without newInstance.
            fromAccount = getArguments().getBoolean("from_account", false);
        }
        // Runs before any view exists, with a null start argument.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_my_internal_profile_detail, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the subscribe at the end of onViewCreated, so group callbacks stop once the
        // views they touch are gone.
        MEPCoreManager.getInstance().getGroupManager().getGroupObject().unsubscribe(this);

        presenter.onViewDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up arrow is enabled in onViewCreated. It is consumed here even when no listener is
        // set, so the superclass never sees it.
        if (menuItem.getItemId() == android.R.id.home) {
            if (actionListener != null) {
                actionListener.onBackClicked();
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onUpdated() {
        // Group-setting callback. It only toggles the availability section and leaves the presence
        // block and its messages alone.
        boolean show = FeatureConfig.isUserPresenceEnabled();
        if (availabilityGroup != null)
            availabilityGroup.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Casts the host to AppCompatActivity. The options menu is enabled only when the toolbar
        // produced an action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.int_profile_toolbar);
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                setHasOptionsMenu(true);
            }
        }
        avatarView = view.findViewById(R.id.int_profile_avatar);
        nameView = view.findViewById(R.id.int_profile_name);
        titleView = view.findViewById(R.id.int_profile_title);
        companyView = view.findViewById(R.id.int_profile_company);
        presenceStatusView = view.findViewById(R.id.int_profile_detail_presence_status);
        presenceGroup = view.findViewById(R.id.int_profile_detail_presence_group);
        boolean show = FeatureConfig.isUserPresenceEnabled();
        // Initial state only: showPresence recomputes this visibility once presence data arrives.
        presenceGroup.setVisibility(fromAccount || !show ? View.GONE : View.VISIBLE);
        presenceMsgGroup = view.findViewById(R.id.int_profile_detail_presence_msg_group);
        // Hidden until showPresence finds an out-of-office status or a customized status with a
        // message.
        presenceMsgGroup.setVisibility(View.GONE);
        oooTimeView = view.findViewById(R.id.int_profile_detail_presence_ooo_time);
        presenceMsgView = view.findViewById(R.id.int_profile_detail_presence_msg);
        availabilityGroup = view.findViewById(R.id.int_profile_availability_group);
        contactGroup = view.findViewById(R.id.int_profile_contact_group);
        otherGroup = view.findViewById(R.id.int_profile_other_group);
        availabilityStatusGroup = view.findViewById(R.id.int_profile_availability_status_group);
        availabilityOooGroup = view.findViewById(R.id.int_profile_availability_ooo_group);
        availabilityStatusView = view.findViewById(R.id.int_profile_availability_status);
        availabilityOooStatusView = view.findViewById(R.id.int_profile_availability_ooo_status);
        emailItem = view.findViewById(R.id.int_profile_email_group);
        emailEditButton = view.findViewById(R.id.iv_email_ed);
        // Passes the text currently shown in the item, not a value fetched from the user record.
        emailEditButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onEditEmailClicked(emailItem.getTitle().toString());
            }
        });
        phoneEditButton = view.findViewById(R.id.iv_phone_ed);
        // phoneItem is looked up a few lines below. The lambda reads it only on click, after it is
        // set.
        phoneEditButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onEditPhoneClicked(phoneItem.getTitle().toString());
            }
        });
        phoneItem = view.findViewById(R.id.int_profile_phone_group);
        userIdItem = view.findViewById(R.id.int_profile_user_id_group);
        // The user id may wrap to any length, while showUserInfo caps email and phone at 3 lines.
        userIdItem.setTitleMaxLines(Integer.MAX_VALUE);
        changePasswordView = view.findViewById(R.id.int_profile_change_password);
        editWelcomeMsgView = view.findViewById(R.id.int_profile_edit_welcome_msg);
        sendEmailUpdatesView = view.findViewById(R.id.int_profile_send_email_updates);
        editFab = view.findViewById(R.id.int_profile_edit);
        // Both availability rows open the same activity and differ only by the int argument, 0
        // here and 1 for the out-of-office row.
        availabilityStatusGroup.setOnClickListener(v -> EditPresenceActivity.actionStart(getActivity(), 0));
        availabilityOooGroup.setOnClickListener(v -> EditPresenceActivity.actionStart(getActivity(), 1));
        changePasswordView.setOnClickListener(v -> startActivity(new Intent(getContext(), ChangePasswordActivity.class)));
        editWelcomeMsgView.setOnClickListener(v -> Navigator.navigateToStack(getActivity(), EditInvitationMessageFragment.class, null));
        sendEmailUpdatesView.setOnClickListener(v -> Navigator.navigateToStack(getActivity(), EmailUpdateFragment.class, null));
        editFab.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onEditClicked();
            }
        });
        // showUserInfo also keeps otherGroup hidden in this case, so later data cannot show it
        // again.
        if (isFromOutside()) {
            otherGroup.setVisibility(View.GONE);
            editFab.hide();
        }

        // Shared by all three radio choices. It only logs, so a failed update leaves the radio on
        // the new choice.
        Interactor.Callback<Void> callback = new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d("MyInternalProfileDetailFragment", "updateDefaultNotificationSettings: completed");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e("MyInternalProfileDetailFragment",
                        "updateDefaultNotificationSettings: errorCode={}, message={}",
                        errorCode, errorMessage);
            }
        };
        radioAll = view.findViewById(R.id.radio_all);
        radioMentions = view.findViewById(R.id.radio_mentions);
        radioNothing = view.findViewById(R.id.radio_nothing);
        notificationRadios = view.findViewById(R.id.int_profile_notification_radios);

        // Maps the stored level to a radio: 0 is all, 10 is mentions and 20 is nothing, the same
        // values the listener writes back. Any other value leaves no radio checked. The check
        // happens before the listener is attached, so the initial selection sends no update.
        int archiveNtfSetting = MyProfileInteractorImpl.getInstance().getDefaultNotificationSettings();
        switch (archiveNtfSetting) {
            case 0:
                notificationRadios.check(R.id.radio_all);
                break;
            case 10:
                notificationRadios.check(R.id.radio_mentions);
                break;
            case 20:
                notificationRadios.check(R.id.radio_nothing);
                break;
        }

        // The mentions label depends on whether the presenter reports to-dos as shown.
        if (presenter.showTodo()) {
            radioMentions.setText(R.string.Mentions_Assigned_ToDos);
        } else {
            radioMentions.setText(R.string.Mentions);
        }

        notificationRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Without network the helper returns false and is given a retry that re-runs this
                // handler with the same id. Until then the radio shows the new choice but nothing
                // has been sent.
                if (!AndroidUtils.checkDeviceNetworkWithRetry(getContext(), () -> onCheckedChanged(group, checkedId))) {
                    return;
                }
                if (checkedId == R.id.radio_all) {
                    MyProfileInteractorImpl.getInstance().updateDefaultNotificationSettings(0, callback);
                } else if (checkedId == R.id.radio_mentions) {
                    MyProfileInteractorImpl.getInstance().updateDefaultNotificationSettings(10, callback);
                } else if (checkedId == R.id.radio_nothing) {
                    MyProfileInteractorImpl.getInstance().updateDefaultNotificationSettings(20, callback);
                }
            }
        });

        // Views are bound first, then the subscription is made and the presenter receives the
        // view, so callbacks never find unbound fields here.
        MEPCoreManager.getInstance().getGroupManager().getGroupObject().subscribe(this);

        presenter.onViewCreate(this);
    }

    /**
     * The host must call this for back and edit clicks to have any effect.
     */
    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void showPresence(PresenceInteractor.PresenceData data, Me me) {
        // The availability row's title is the custom title only when the status is customized.
        // Example: status 300, not customized, empty title gives the Presence_Invisible string. If
        // a customized 300 status has a title, it is kept.
        String title = data.isCustomized ? data.title : null;
        // 300: invisible
        if (data.status == 300 && TextUtils.isEmpty(data.title)) {
            title = ApplicationDelegate.getString(R.string.Presence_Invisible);
        }
        // The presence block shows only when from_account is false and presence is enabled, and
        // either OOO-only mode is off or the status is 400. Example: presence on, OOO-only on,
        // status 300 hides it.
        boolean ps = FeatureConfig.isUserPresenceEnabled();
        boolean showOOO = FeatureConfig.isShowOOOOnly();
        // 400: out of office
        if (!fromAccount && ((ps && !showOOO) || (ps && showOOO && data.status == 400))) {
            presenceGroup.setVisibility(View.VISIBLE);
        } else {
            presenceGroup.setVisibility(View.GONE);
        }
        // Offline-with-notification replaces the status text with a line built from accessedTime.
        // Otherwise only a customized title is passed.
        if (data.isOfflineWithNtf()) {
            String info = PresenceUtil.offlineWithNtfText(data.accessedTime);
            presenceStatusView.setStatus(data.status, info, data.type);
        } else {
            presenceStatusView.setStatus(data.status, data.isCustomized ? data.title : null, data.type);
        }
        // Time line rules: endTime 0 gives the From_date form of the start. A positive endTime
        // whose formatted date differs from the start gives "start - end". Same-day ranges or a
        // negative endTime show the start alone.
        if (data.status == 400) {
            presenceMsgGroup.setVisibility(View.VISIBLE);
            String start = PresenceUtil.formatDate(data.startTime);
            String end = PresenceUtil.formatDate(data.endTime);
            if (data.endTime == 0) {
                start = ApplicationDelegate.getString(R.string.From_date, start);
            } else if (data.endTime > 0 && !start.equals(end)) {
                start += " - " + end;
            }
            oooTimeView.setVisibility(View.VISIBLE);
            oooTimeView.setText(start);
            // A non-negative index selects a default out-of-office message, and an empty one hides
            // the message view. A negative index falls back to the free-text message.
            if (data.index >= 0) {
                String msg = PresenceMessage.getDefaultOOOMessage(data.index);
                if (TextUtils.isEmpty(msg)) {
                    presenceMsgView.setVisibility(View.GONE);
                } else {
                    presenceMsgView.setText(msg);
                    presenceMsgView.setVisibility(View.VISIBLE);
                }
            } else if (!TextUtils.isEmpty(data.message)) {
                presenceMsgView.setText(data.message);
                presenceMsgView.setVisibility(View.VISIBLE);
            } else {
                presenceMsgView.setVisibility(View.GONE);
            }
        } else if (data.isCustomized && !TextUtils.isEmpty(data.message)) {
            // Custom status with a message: the message is shown without a time line.
            presenceMsgGroup.setVisibility(View.VISIBLE);
            oooTimeView.setVisibility(View.GONE);
            presenceMsgView.setVisibility(View.VISIBLE);
            presenceMsgView.setText(data.message);
        } else {
            presenceMsgGroup.setVisibility(View.GONE);
        }

        // Uses the title computed above, including the invisible fallback. presenceStatusView
        // instead gets the raw customized title.
        availabilityStatusView.setStatus(data.status, title, data.type);
        // While out of office, the row shows "Until" with the end date, or On when there is no
        // positive end. Otherwise it shows "Starts" when the user's scheduled start is at or after
        // now, else Off. A start time of 0 therefore gives Off.
        if (data.isOOO()) {
            if (data.endTime > 0) {
                availabilityOooStatusView.setText(getString(R.string.Until_x, PresenceUtil.formatDate(data.endTime)));
            } else {
                availabilityOooStatusView.setText(R.string.mep_On);
            }
        } else {
            // The scheduled start is read from Me, not from the presence data.
            long oooStartTime = me.getOOOStartTime();
            long cur = System.currentTimeMillis();
            if (oooStartTime >= cur) {
                availabilityOooStatusView.setText(getString(R.string.Starts_Date, PresenceUtil.formatDate(oooStartTime)));
            } else {
                availabilityOooStatusView.setText(R.string.mep_Off);
            }
        }
        // The group follows the presence flag, as in onUpdated.
        availabilityGroup.setVisibility(ps ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showUserInfo(Me me) {
        // Email falls back to the display email and phone to the display phone. Both edit buttons
        // are hidden here on every call.
        MXCoverViewHelper.loadAvatar(avatarView, me, false);
        nameView.setText(UserNameUtil.getActorFullName(me));
        String value = me.getJobTitle();
        titleView.setText(value);
        titleView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        value = me.getOrgName();
        companyView.setText(value);
        companyView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        String email = me.getEmail();
        if (TextUtils.isEmpty(email)) {
            email = me.getDisplayEmail();
        }
        emailItem.setTitle(email);
        emailItem.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        emailEditButton.setVisibility(View.GONE);
        emailItem.setTitleMaxLines(3);
        String phone = me.getPhoneNum();
        if (TextUtils.isEmpty(phone)) {
            phone = me.getDisplayPhoneNum();
        }
        // The formatted phone decides the phone row's visibility. The contact-group check below
        // uses the unformatted value.
        String formattedPhone = UserPhoneNumberUtil.formatInternational(phone);
        phoneItem.setTitle(formattedPhone);
        phoneItem.setVisibility(TextUtils.isEmpty(formattedPhone) ? View.GONE : View.VISIBLE);
        phoneEditButton.setVisibility(View.GONE);
        phoneItem.setTitleMaxLines(3);
        value = me.getDisplayId();
        userIdItem.setTitle(value);
        userIdItem.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        // value now holds the display id. The contact group hides only when email, phone and
        // display id are all empty.
        contactGroup.setVisibility(TextUtils.isEmpty(email) && TextUtils.isEmpty(phone) &&
                TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);

        // Hidden on every call, even though onViewCreated attached a click handler.
        changePasswordView.setVisibility(View.GONE);

        GroupObject group = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        boolean isWelcomeMsgOn = group.enableWelcomeMessage();
        editWelcomeMsgView.setVisibility(isWelcomeMsgOn ? View.VISIBLE : View.GONE);

        boolean isSendEmails = false;
        // The email-updates row needs both a non-empty email and digest email enabled on the
        // group.
        if (!TextUtils.isEmpty(email) && group.isEnableDigestEmail()) {
            isSendEmails = true;
        }
        sendEmailUpdatesView.setVisibility(isSendEmails ? View.VISIBLE : View.GONE);

        // The other section needs the screen not opened from outside and at least one of its two
        // rows visible.
        boolean show = !isFromOutside() && (isWelcomeMsgOn || isSendEmails);
        otherGroup.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Missing arguments or a missing key both mean false.
     */
    private boolean isFromOutside() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean("from_outside", false);
        }
        return false;
    }

    /**
     * Subscription results are ignored; only onUpdated reacts to the group object.
     */
    @Override
    public void onSubscribed() {

    }

    @Override
    public void onError(int errorCode, String message) {

    }

    /**
     * Implemented by the host. The edit-email and edit-phone callbacks receive the text currently
     * displayed in those rows.
     */
    public interface ActionListener {
        void onBackClicked();

        void onEditClicked();

        void onEditEmailClicked(String email);

        void onEditPhoneClicked(String phone);
    }

}
