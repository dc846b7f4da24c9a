/*
 * Drives a screen for starting an instant meeting, where the user edits a topic, adds invitees and
 * taps Start. onCreate reads the fragment arguments, builds a default topic, creates the presenter
 * with the initial invitees and seeds an activity-scoped MembersCountViewModel from the
 * presenter's member list. onViewCreated binds the views and only then hands itself to the
 * presenter, which calls back through the CallNowView methods. Invitee changes from the picker or
 * from row removal update both InviteMembersHelper and the view model, then recompute the
 * participant-limit warning. Start checks the session user cap, then either warns that a meet is
 * already running or passes the topic, binder, call config and invitees to the presenter.
 */
package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingMaterialSwitch;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.mepsdk.util.MembersCountViewModel;
import com.belrazo.sdk.common.impl.UserImpl;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.parceler.Parcels;

public class CallNowFragment extends MXFragment implements CallNowView, InviteMembersHelper.ClickEventListener {
    public static String TAG = CallNowFragment.class.getName();
    /**
     * Initial invitees unwrapped from the "invitees" argument; stays null when that key is absent
     * and is passed unchanged to presenter.initialize.
     */
    List<EntityVO> invitees = null;
    private CallNowPresenter presenter;
    private InviteMembersHelper inviteMembersHelper;
    private TextView meetAlertView, callTopicView;
    private EditText meetNumberInput;
    private BrandingMaterialSwitch allVideoSwitch;
    private LinearLayout membersLayout;
    /**
     * When true, the topic label, the topic input and the members layout are all hidden, and the
     * helper is never bound to a root view.
     */
    private boolean showCallTopic;
    /**
     * Comes from the "arg_default_meet_topic" argument or is built from the user's name in
     * onCreate; it prefills the input and replaces an empty topic at start.
     */
    private String defaultMeetTopic;
    /**
     * Obtained with the activity as owner, so it lives as long as the host activity rather than
     * this fragment.
     */
    private MembersCountViewModel membersCountViewModel;
    private Toolbar toolbar;
    private MenuItem startMenuItem;

    /**
     * Sets up the toolbar as action bar with a tinted close icon.
     */
    private void setupToolbar() {
        // Skipped while detached; the casts require the host to be an AppCompatActivity.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.chat_action_close);
            // The multiply color has zero RGB channels, so every icon pixel's color becomes the
            // toolbar icon color while its alpha is kept, painting the icon solid in that color.
            toolbar.getNavigationIcon().setColorFilter(new LightingColorFilter(0xFF000000, ApplicationDelegate.getColor(R.color.mx_toolbar_icon_color)));
        }
    }

    private void startCall() {
        String topic = meetNumberInput.getText().toString();
        // Only a null or zero-length topic falls back to the default; a whitespace-only topic is
        // sent as typed.
        if (StringUtils.isEmpty(topic)) {
            topic = defaultMeetTopic;
        }
        UIDevice.hideSoftKeyboard(getActivity(), meetNumberInput);

        // Both are created in onCreate, so this only guards against a call after they were never
        // set.
        if (presenter != null && inviteMembersHelper != null) {
            // Audio always starts on and video off; recording follows the ACL auto-record setting.
            final CallModel.CallConfig config = new CallModel.CallConfig();
            config.isAudioOn = true;
            MEPCoreManager.getInstance().getACLManager().showMeetVideo();
            // Video starts off regardless of the meet video setting
            config.isVideoOn = false;
            config.isRecordOn = MEPCoreManager.getInstance().getACLManager().autoRecordMeet();
            // getOriginalBinder is called twice, unwrapping the argument each time; both results
            // are null unless a "UserBinderVO" argument exists.
            config.originalBinder = getOriginalBinder();
            presenter.startMeet(topic, getOriginalBinder(), config, inviteMembersHelper.getInvitees());
        }
    }

    /**
     * Returning false keeps the all-video switch and its layout hidden in onViewCreated and makes
     * navigateToMeet pass false for video whatever the switch shows.
     */
    private boolean isMeetVideoEnabled() {
        MEPCoreManager.getInstance().getACLManager().showMeetVideo();
        // The video option is always hidden
        return false;
    }

    private void startMeetOrWarn() {
        // Only one live meet may run, so a running one blocks Start with the start variant of the
        // alert instead of creating a second meet.
        if (LiveMeetManager.isMeetInProgress()) {
            showUnableToStartAlert(false);
        } else {
            startCall();
        }
    }

    private void updateParticipantLimitWarning() {
        // The count compared with the cap is the size of the full user map the view model returns,
        // not just the helper's invitees.
        membersCountViewModel.fetchAllUsers(new Interactor.Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> result) {
                long max = UserCapUtil.getSessionUserMax();
                // A max of 0 or less means no cap and hides the warning; for example max 10 with
                // 12 users shows the message followed by "(12/10)".
                if (max > 0 && result.size() > max) {
                    meetAlertView.setText(String.format(Locale.getDefault(),
                            "%s (%d/%d)",
                            getString(R.string.This_meeting_exceeds_maximum_number_of_participants),
                            result.size(),
                            max));
                    meetAlertView.setVisibility(View.VISIBLE);
                } else {
                    meetAlertView.setVisibility(View.GONE);
                }
            }

            // Errors leave the warning in whatever state it was last set.
            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public void clickOnInvite(View view) {
        // The cap check receives the total minus one; when it reports the limit reached, the
        // picker is not opened at all.
        boolean disallow = UserCapUtil.checkSessionUsersLimitationEqual(true, membersCountViewModel.getTotalUsersNum() - 1);
        if (disallow) {
            return;
        }

        // The picker gets the helper's invitees plus the presenter's team members, while the view
        // model's current members travel separately as "initial_members".
        List<ContactInfo> members = new ArrayList<>();
        members.addAll(inviteMembersHelper.getInvitees());
        members.addAll(presenter.getFromTeamMembers());
        Intent intent = InviteActivity.getStartIntent(getActivity(), members, true, presenter.isPrivateMeetingEnabled(), 23);
        intent.putParcelableArrayListExtra("initial_members", new ArrayList<>(membersCountViewModel.getCurrentMemberParcelableList()));
        // Request code 100 is the one onActivityResult handles.
        startActivityForResult(intent, 100);
    }

    @Override
    public void navigateToCall(UserObject user) {
        Bundle bundle = new Bundle();
        // The peer is wrapped in UserImpl under "call_peer_user" for the audio call screen to
        // read.
        bundle.putParcelable("call_peer_user", new UserImpl(user));
        Navigator.navigateToAudioCall(getContext(), null, bundle);
    }

    @Override
    public void navigateToMeet() {

        // With isMeetVideoEnabled returning false, the second flag is always false.
        LiveMeetManager.getInst().setMeetFlags(true, isMeetVideoEnabled() ? allVideoSwitch.isChecked() : false);
        Navigator.navigateToMeet(ApplicationDelegate.getContext(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // Cancelling the picker changes nothing; on OK the warning is refreshed even when
                // no contacts came back.
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<ContactInfo> contacts = data.getParcelableArrayListExtra("contacts");
                    if (contacts != null) {
                        // The same contacts go to the helper, the presence query and the view
                        // model so the displayed rows and the counted total stay in step.
                        inviteMembersHelper.addMemberList(contacts);
                        presenter.queryPresenceStatus(contacts);
                        membersCountViewModel.addMemberList(contacts);
                    }
                    updateParticipantLimitWarning();
                }
                break;
            default:
                // Every other request code is left to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClose() {
        UIDevice.hideSoftKeyboard(getActivity(), meetNumberInput);
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments, showCallTopic stays false, invitees null and the topic empty, so the
        // name-based default below is used.
        if (getArguments() != null) {
            showCallTopic = getArguments().getBoolean("is_show_call_topic", false);
            if (getArguments().containsKey("invitees")) {
                invitees = Parcels.unwrap(getArguments().getParcelable("invitees"));
            }
            defaultMeetTopic = getArguments().getString("arg_default_meet_topic", "");
        }
        inviteMembersHelper = new InviteMembersHelper(getActivity(),
                0,
                false,
                this);

        inviteMembersHelper.setItemInfoVisible(false);

        // The default topic uses the user's first name, or the full name when that is empty,
        // formatted into the _Meet string.
        if (TextUtils.isEmpty(defaultMeetTopic)) {
            String userName = MyProfileInteractorImpl.getInstance().getCurrentUser().getFirstName();
            if (TextUtils.isEmpty(userName)) {
                userName = MyProfileInteractorImpl.getInstance().getCurrentUser().getName();
            }
            defaultMeetTopic = ApplicationDelegate.getString(R.string._Meet, userName);
        }

        // The presenter must be initialized before seeding the view model, because
        // getAllMemberList reads the invitees it was given.
        presenter = new CallNowPresenterImpl();
        presenter.initialize(invitees);

        MXViewModelFactory factory = MXViewModelFactory.getInstance(ApplicationDelegate.getInstance().getApplication());
        membersCountViewModel = ViewModelProviders.of(getActivity(), factory).get(MembersCountViewModel.class);
        membersCountViewModel.setInitialMemberList(presenter.getAllMemberList(), null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_call_now, menu);

        startMenuItem = menu.findItem(R.id.menu_start);
        // The Start title is colored over its whole length with the organization branding color.
        if (startMenuItem != null) {
            SpannableString startItemTitleColor = new SpannableString(ApplicationDelegate.getString(R.string.Start));
            startItemTitleColor.setSpan(new ForegroundColorSpan(OrgBranding.getInstance().getBrandingColor()), 0, startItemTitleColor.length(), 0);
            startMenuItem.setTitle(startItemTitleColor);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_call_now, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenter cleanup happens here, after onDestroyView, and the progress HUD tied to the
        // activity is dismissed.
        if (presenter != null) {
            presenter.cleanup();
        }
        MXProgressHUD.destroy(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter drops its view here but lives on until onDestroy.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_start) {
            // The check receives the total minus one, yet the alert shows the full total; for
            // example 11 users with max 10 reads "(11/10)".
            if (UserCapUtil.checkSessionUsersLimitation(false, membersCountViewModel.getTotalUsersNum() - 1)) {
                long max = UserCapUtil.getSessionUserMax();
                long total = membersCountViewModel.getTotalUsersNum();
                MXAlertDialog.showAlert(
                        ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Unable_to_start),
                        String.format(
                                Locale.getDefault(),
                                "%s (%d/%d)",
                                ApplicationDelegate.getString(R.string.Already_invited_maximum_number_of_people_for_a_meeting),
                                total,
                                max),
                        R.string.Dismiss,
                        null);
            } else {
                startMeetOrWarn();
            }
        } else if (itemId == android.R.id.home) {
            // The home button closes the activity directly.
            getActivity().finish();
        }
        // Every item, handled or not, still returns the base class result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the topic input with the keyboard 300 ms after each resume.
        UIDevice.showSoftKeyboardDelayed(meetNumberInput, getActivity(), 300L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.tool_bar);
        setupToolbar();
        meetAlertView = view.findViewById(R.id.tv_meet_alert);
        callTopicView = view.findViewById(R.id.tv_call_topic);

        // All three views follow showCallTopic together: true hides them, false shows them.
        callTopicView.setVisibility(showCallTopic ? View.GONE : View.VISIBLE);
        meetNumberInput = view.findViewById(R.id.et_meet_number);
        meetNumberInput.setVisibility(showCallTopic ? View.GONE : View.VISIBLE);
        meetNumberInput.setText(defaultMeetTopic);
        membersLayout = view.findViewById(R.id.layout_members);
        membersLayout.setVisibility(showCallTopic ? View.GONE : View.VISIBLE);
        if (!showCallTopic) {
            // The helper only renders members when the members layout is visible.
            inviteMembersHelper.setRootView(membersLayout);
        }

        allVideoSwitch = view.findViewById(R.id.all_video_switch);
        allVideoSwitch.setVisibility(isMeetVideoEnabled() ? View.VISIBLE : View.GONE);
        // The switch state is stored in preferences keyed by the domain URL, so each server domain
        // keeps its own choice.
        allVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                SPUtils.put(getContext(), ApplicationDelegate.getInstance().getDomainUrl(), checked);
            }
        });
        // Defaults to false when nothing is stored; because the listener is already attached,
        // restoring the checked state writes the same value back.
        boolean videoOn = (Boolean) SPUtils.get(getContext(), ApplicationDelegate.getInstance().getDomainUrl(), Boolean.FALSE);
        allVideoSwitch.setChecked(videoOn);
        View videoOnLayout = view.findViewById(R.id.video_on_layout);
        videoOnLayout.setVisibility(isMeetVideoEnabled() ? View.VISIBLE : View.GONE);

        if (presenter != null) {
            // Attached last so any callback from the presenter finds every view already bound.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void remove(ContactInfo contactInfo) {
        // Removes the contact from the counted members and then refreshes the warning.
        membersCountViewModel.removeMember(contactInfo);
        updateParticipantLimitWarning();
    }

    @Override
    public void setAttendeeItems(List<ContactInfo> attendeeItems) {
        // The helper's list is replaced, presence is queried for its resulting invitees, and the
        // warning is recomputed.
        inviteMembersHelper.setMemberList(attendeeItems, true);
        presenter.queryPresenceStatus(inviteMembersHelper.getInvitees());
        updateParticipantLimitWarning();
    }

    @Override
    public void showAlert() {
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(R.string.Msg_Unable_Start_Meet), null);
    }

    @Override
    public void showAudioCallProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Connecting));
    }

    @Override
    public void showSomethingWentWrong() {
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(R.string.Something_went_wrong_Please_try_again),
                R.string.Dismiss,
                null);
    }

    @Override
    public void showStartMeetProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Starting));
    }

    @Override
    public void updatePresenceStatus(List<ContactInfo> attendeeItems) {
        // The passed list is not read; rows are just redrawn with the updated presence data.
        if (inviteMembersHelper != null) {
            inviteMembersHelper.notifyDataSetChanged();
        }
    }

    private UserBinder getOriginalBinder() {
        UserBinder wrappedInstance = null;
        // Null results when there are no arguments or no "UserBinderVO" key.
        if (getArguments() != null) {
            if (getArguments().containsKey("UserBinderVO")) {
                UserBinderVO binderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
                wrappedInstance = binderVO.toUserBinder();
            }
        }

        return wrappedInstance;
    }

    private void showUnableToStartAlert(boolean isJoin) {
        // isJoin picks the join or start message; this class only passes false.
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(isJoin ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet), null);
    }
}
