/*
 * Lets the user pick the channel (default, LINE, WeChat or WhatsApp) for a new conversation with
 * an existing client or with a new client described by plain argument strings, then asks the
 * presenter to create it. onViewCreated reads the contact details, builds the channel list and
 * hint text, and hands the view to the presenter. createChannel first has the presenter check
 * whether the selected item's email or phone is already registered. The answer comes back through
 * showAccountRegisteredMessage, which either marks the item with an error or goes on to
 * submitChannelCreation. Success ends in openPendingConversation; failure ends in showFailedMsg,
 * which undoes the disabled state and offers a retry.
 */
package com.belrazo.mepsdk.social;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.util.MepAppUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class SelectChannelFragment extends MXFragment implements ICreateChannelController, ChannelContract.View {
    public static final String TAG = "SelectChannelFragment";

    private RecyclerView recyclerView;
    private View invitationContainer;
    private TextView nameView;
    private TextView subtitleView;
    private TextInputEditText messageInput;

    private ChannelContract.Presenter presenter;
    /**
     * Last channel the user tapped, or last item whose typed email or phone passed validation;
     * stays null until one of these happens, and createChannel and submitChannelCreation then fall
     * back to the default channel.
     */
    private SocialChannelsAdapter.ChannelItem selectedItem;

    /**
     * Set only on the new-client path in onViewCreated and used by submitChannelCreation when
     * there is no client object.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNum;
    /**
     * When true, openPendingConversation shows the client's profile instead of opening the chat;
     * read only from the new-client arguments.
     */
    private boolean openProfile = false;

    private OnCreateChannelListener channelListener;
    private SocialChannelsAdapter adapter;

    /**
     * Reads the flag that both factory methods store, so a fragment created without arguments
     * hides the default channel.
     */
    private boolean isShowBelrazoChannel() {
        if (getArguments() == null)
            return false;
        return getArguments().getBoolean("show_belrazo_channel", false);
    }

    /**
     * Copies the client into a parcelable value object, because a UserObject is not stored in the
     * Bundle directly; getClientObject reverses this on every call.
     */
    public static Fragment newInstance(UserObject clientObj, boolean isShowBelrazoChannel) {
        Fragment f = new SelectChannelFragment();
        Bundle bundle = new Bundle();

        UserObjectVO userObjectVO = new UserObjectVO();
        userObjectVO.copyFrom(clientObj);

        bundle.putParcelable("client", Parcels.wrap(userObjectVO));
        bundle.putBoolean("show_belrazo_channel", isShowBelrazoChannel);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Writes the flag into the caller's bundle itself and uses it as the arguments, so its
     * new-client keys are what onViewCreated reads when no client can be unwrapped.
     */
    public static Fragment newInstance(Bundle bundle, boolean isShowBelrazoChannel) {
        Fragment f = new SelectChannelFragment();
        bundle.putBoolean("show_belrazo_channel", isShowBelrazoChannel);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter lives from onCreate to onDestroy, while the view is attached in
        // onViewCreated and detached in onDestroyView, so it can outlast one view.
        presenter = new ChannelContract.Presenter();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_channel, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            // Nulled so that submitChannelCreation, which checks for null, does nothing after
            // destruction.
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserObject user = getClientObject();

        MXCoverView mxCoverView = (MXCoverView) view.findViewById(R.id.user_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);

        boolean hasValidPhoneNumber = false;
        // Starts as true so that, when no client object exists, the later check of a present but
        // invalid number cannot fire.
        boolean isValidPhoneNumber = true;
        boolean hasValidEmail = false;
        // Stays true only when no client object is found; it then enables WhatsApp without any
        // phone check.
        boolean isExternalUser = true;

        if (user != null) {
            phoneNum = user.getPhoneNum();
            email = user.getEmail();

            hasValidPhoneNumber = !TextUtils.isEmpty(phoneNum);
            // An existing client needs a non-empty number that also passes the E.164 check; new
            // clients get only the emptiness check.
            isValidPhoneNumber = hasValidPhoneNumber && MepAppUtil.isValidE164PhoneNumber(phoneNum);
            hasValidEmail = !TextUtils.isEmpty(email);
            isExternalUser = false;

            MXCoverViewHelper.loadAvatar(mxCoverView, user, false);
            nameView.setText(UserNameUtil.getDisplayName(user));
            subtitleView.setText(formatContactInfo(email, phoneNum));
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                phoneNum = bundle.getString("is_new_client_phone_num");
                firstName = bundle.getString("is_new_client_first_name");
                lastName = bundle.getString("is_new_client_last_name");
                email = bundle.getString("is_new_client_email");
                openProfile = bundle.getBoolean("open_profile", false);
                String formattedPhoneNum = bundle.getString("is_new_client_format_phone_num");

                hasValidEmail = !TextUtils.isEmpty(email);
                hasValidPhoneNumber = !TextUtils.isEmpty(phoneNum);

                // A blank UserObject gives the avatar its placeholder, since a new client has no
                // stored user.
                MXCoverViewHelper.loadAvatar(mxCoverView, new UserObject(), false);
                String fullName = CoreStringUtil.getFullName(firstName, lastName, email, "");
                nameView.setText(fullName);
                subtitleView.setText(formatContactInfo(email, phoneNum));
            }
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_channels);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is told whether email and phone are already known, which can decide whether
        // an item asks for them to be typed in.
        adapter = new SocialChannelsAdapter(getFragmentManager(), hasValidEmail, hasValidPhoneNumber);
        adapter.setOnItemClickListener(item -> selectChannel(item));
        // Typed contact edits arrive here: a valid value makes that item the selection, and the
        // right menu is enabled or disabled to match, while an invalid value leaves the previous
        // selection in place.
        adapter.setOnDataChangeListener(new SocialChannelsAdapter.OnDataChangeListener() {
            @Override
            public void onEmailChanged(SocialChannelsAdapter.ChannelItem item, String email, boolean isValid) {
                if (isValid)
                    selectedItem = item;
                if (channelListener != null)
                    channelListener.updateRightMenuStatus(isValid);
            }

            @Override
            public void onPhoneNumberChanged(SocialChannelsAdapter.ChannelItem item, Phonenumber.PhoneNumber number, boolean isValid) {
                if (isValid)
                    selectedItem = item;
                if (channelListener != null)
                    channelListener.updateRightMenuStatus(isValid);
            }
        });
        recyclerView.setAdapter(adapter);

        // channel types: 0 default, 10 WeChat, 20 LINE, 30 WhatsApp
        List<SocialChannelsAdapter.ChannelItem> items = new ArrayList<>();
        // Rows appear in the order they are added here: default, LINE, WeChat, WhatsApp, each only
        // when the group allows it.
        if (isShowBelrazoChannel())
            items.add(new SocialChannelsAdapter.ChannelItem(-1, -1, 0, true, email, phoneNum));
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().hasLine()) {
            items.add(new SocialChannelsAdapter.ChannelItem(R.drawable.selector_social_line, R.string.social_line, 20, true, email, phoneNum));
        }
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().hasWeChat()) {
            items.add(new SocialChannelsAdapter.ChannelItem(R.drawable.selector_social_wechat, R.string.social_wechat, 10, true, email, phoneNum));
        }
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().hasWhatsApp()) {
            // For an existing client with an empty number, or with one that fails the E.164 check,
            // WhatsApp is listed but disabled; for a new client it is always enabled.
            boolean isEnabled = isExternalUser || (hasValidPhoneNumber && isValidPhoneNumber);
            items.add(new SocialChannelsAdapter.ChannelItem(R.drawable.selector_social_whatsapp, R.string.social_whatsapp, 30, isEnabled, email, phoneNum));
        }
        adapter.setItems(items);

        invitationContainer = view.findViewById(R.id.invitation_container);
        TextView requiredHintView = (TextView) view.findViewById(R.id.tv_phone_number_required);
        // Only one hint is shown, chosen in this order: a missing phone when WhatsApp is on, then
        // a missing email when WeChat or WhatsApp is on, otherwise the layout's default visibility
        // unless a present number failed validation.
        if (!hasValidPhoneNumber && MEPCoreManager.getInstance().getGroupManager().getGroupObject().hasWhatsApp()) {
            requiredHintView.setText(R.string.phone_number_is_required);
            requiredHintView.setVisibility(View.VISIBLE);
        } else if (!hasValidEmail && (MEPCoreManager.getInstance().getGroupManager().getGroupObject().hasWeChat() || MEPCoreManager.getInstance().getGroupManager().getGroupObject().hasWhatsApp())) {
            requiredHintView.setText(R.string.An_email_address_is_required_to_create_a_conversation_on_WeChat_and_WhatsApp);
            requiredHintView.setVisibility(View.VISIBLE);
        } else if (hasValidPhoneNumber && !isValidPhoneNumber) {
            requiredHintView.setVisibility(View.GONE);
        }
        messageInput = (TextInputEditText) view.findViewById(R.id.et_msg);

        // Done last, so the presenter finds every view reference already set.
        presenter.onViewCreate(this);
    }

    @Override
    public void checkWelcomeMessageShow() {
        // Does nothing until a channel is selected; only the default channel can show the welcome
        // message, and only if the group allows it.
        if (selectedItem != null) {
            setWelcomeMessageVisible(selectedItem.channelType == 0);
        }
    }

    @Override
    public void createChannel() {
        // A typed email is checked before a typed phone; with neither valid, creation goes ahead
        // with no registration check.
        if (selectedItem != null && selectedItem.isEmailValid()) {
            presenter.checkEmailRegistered(selectedItem.getEmail());
        } else if (selectedItem != null && selectedItem.isPhoneValid()) {
            presenter.checkPhoneNumberRegistered(selectedItem.getPhoneNumber());
        } else {
            submitChannelCreation();
        }
    }

    @Override
    public void openPendingConversation(UserBinder userBinder) {
        // The close broadcast goes out before the new screen starts, and the host activity
        // finishes afterwards in every case. If the profile is wanted but no relation is found,
        // nothing new opens.
        Intent finishIntent = new Intent("action_close_activity");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(finishIntent);

        if (openProfile) {
            UserRelation relation = MEPCoreManager.getInstance().getRelationManager().findRelation(userBinder);
            if (relation != null) {
                startActivity(ProfileDetailsActivity.getStartIntent(getActivity(), relation));
            }
        } else {
            new OpenChat(getContext(), null).execute(userBinder);
        }

        getActivity().finish();
    }

    @Override
    public void setOnCreateChannelListener(OnCreateChannelListener listener) {
        this.channelListener = listener;
    }

    @Override
    public void showAccountRegisteredMessage(BizGroupMember member) {
        String message = null;
        // A member that is neither internal nor external leaves the message null, yet the item is
        // still marked and creation stops.
        if (member != null && member.isInternalUser()) {
            message = getResources().getString(R.string.This_user_already_exists_in_your_contacts);
        } else if (member != null && member.isExternalUser()) {
            message = getResources().getString(R.string.this_client_already_exists);
        }

        // A null member means the contact is not registered, so creation proceeds; otherwise the
        // typed text is kept, the error is shown on the row and the menu is reset.
        if (selectedItem != null && member != null) {
            selectedItem.setTextRetained(true);
            selectedItem.setErrorMessage(message);
            adapter.updateItem(selectedItem);
            channelListener.resetMenu(false);
        } else {
            submitChannelCreation();
        }
    }

    @Override
    public void showFailedMsg(int errorCode, String errorMessage) {
        Log.e(TAG, "errorCode=" + errorCode + ",errorMessage=" + errorMessage);
        AlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());

        // 3000: no network connection
        if (errorCode == 3000) {
            builder.setTitle(R.string.No_Internet_Connection)
                    .setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.setTitle(R.string.Something_went_wrong)
                    .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }

        // Retry resets the menu and runs createChannel again from the start, so the registration
        // check is repeated and not just the final submit.
        builder.setNegativeButton(R.string.Dismiss, null).setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (channelListener != null) {
                    channelListener.resetMenu(true);
                }
                createChannel();
            }
        }).show();

        // Undoes what submitChannelCreation did: rows become selectable again, the dimmed
        // invitation area returns to full opacity and the message input is enabled.
        if (channelListener != null) {
            channelListener.resetMenu(false);
        }
        if (adapter != null) {
            adapter.setAllSelected(true);
        }

        if (messageInput != null) {
            messageInput.setEnabled(true);
        }

        if (invitationContainer != null) {
            invitationContainer.setAlpha(1f);
        }
    }

    @Override
    public void showInvitationMessage(String message) {
        if (messageInput != null) {
            messageInput.setText(message);
        }
    }

    /**
     * Locks the screen while the request is pending by disabling row selection, dimming the
     * invitation area to 40% opacity and disabling the input; showFailedMsg reverses all three.
     */
    private void submitChannelCreation() {
        if (adapter != null) {
            adapter.setAllSelected(false);
        }
        if (invitationContainer != null) {
            invitationContainer.setAlpha(0.4f);
        }
        if (messageInput != null) {
            messageInput.setEnabled(false);
        }

        if (presenter != null) {
            String message = messageInput.getText().toString();
            // Blank or whitespace-only text falls back to the built-in welcome string, so the
            // presenter always receives a non-empty message.
            if (TextUtils.isEmpty(message.trim())) {
                message = ApplicationDelegate.getString(R.string.Welcome_Thank_you_for_accepting_my_invitation);
            }

            String email = null;
            String phoneNumber = null;
            if (selectedItem != null) {
                email = selectedItem.getEmail();
            }

            if (selectedItem != null) {
                phoneNumber = selectedItem.getPhoneNumber();
            }

            // With nothing selected, email and phone stay null and the default channel is used.
            int channelType = 0;
            if (selectedItem != null)
                channelType = selectedItem.channelType;
            // A new client is created from the stored name parts plus the selected item's contact
            // values; an existing client passes its object, and its contact values are not sent
            // from here.
            if (getClientObject() == null) {
                presenter.createChannel(firstName, lastName, email, phoneNumber, channelType, message);
            } else {
                presenter.createChannel(getClientObject(), channelType, message);
            }
        }
    }

    /**
     * Email is preferred. Only when it is empty is the phone shown, reformatted in international
     * style. Because the parse uses no default region, only numbers that carry a leading + and
     * country code can parse; any other number throws and is shown raw. With both empty the result
     * is the empty or null phone value.
     */
    private String formatContactInfo(String email, String phoneNum) {
        String contactInfo = email;
        if (TextUtils.isEmpty(email)) {
            contactInfo = phoneNum;
            if (!TextUtils.isEmpty(phoneNum)) {
                try {
                    Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse(phoneNum, null);
                    String formattedPhoneNumber = PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    contactInfo = formattedPhoneNumber;
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return contactInfo;
    }

    private void setWelcomeMessageVisible(boolean visible) {
        // The group setting overrides the caller, so a disabled welcome message hides the
        // invitation area even for the default channel.
        boolean shouldShowInvitationContainer = visible && MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableWelcomeMessage();
        invitationContainer.setVisibility(shouldShowInvitationContainer ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilt from the arguments on each call, so callers get a fresh conversion every time.
     */
    private UserObject getClientObject() {
        if (getArguments() == null) return null;

        UserObjectVO userObjectVO = Parcels.unwrap(getArguments().getParcelable("client"));
        return userObjectVO != null ? userObjectVO.toUserObject() : null;
    }

    /**
     * The parameter shadows the field; the assignment stores the tapped item before visibility and
     * the listener are updated.
     */
    private void selectChannel(SocialChannelsAdapter.ChannelItem selectedItem) {
        this.selectedItem = selectedItem;
        setWelcomeMessageVisible(selectedItem.channelType == 0);
        if (channelListener != null) {
            channelListener.onChannelSelected(selectedItem);
        }
    }
}
