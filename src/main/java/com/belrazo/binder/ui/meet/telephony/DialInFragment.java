/*
 * Shows how to phone into the live meeting: a call-in location and number, the meeting id, the
 * caller's participant number and an optional password. A DialInPresenterImpl is created in
 * onCreate with the last saved location and number. Once onViewCreated has bound the views, the
 * presenter fills them through the DialInView setters. Tapping the location opens
 * SelectRegionFragment for a result under request code 11, and the returned pair is saved and
 * shown. Tapping the number asks for confirmation; the presenter then builds the full dial string
 * and hands it back to dial.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;

import ext.org.apache.commons.lang3.StringUtils;

/**
 * Shows the dial-in information of the current meeting.
 */
public class DialInFragment extends MXFragment implements DialInView, View.OnClickListener {
    private static final String TAG = "DialInFragment";
    /**
     * Bundle and result-extra keys shared with SelectRegionFragment. It reads the current pair
     * from its arguments under these keys and returns the picked pair under the same keys.
     */
    public static final String EXTRA_KEY_LOCATION = "extra_key_location";
    public static final String EXTRA_KEY_NUMBER = "extra_key_number";

    private DialInPresenter presenter;

    private TextView tvLocation;
    private TextView tvNumber;
    private TextView tvMeetId;
    private TextView tvParticipantNumber;
    private TextView tvMeetInfo;
    private TextView tvMeetingPassword;
    private LinearLayout passwordLayout;

    /**
     * Closes this screen through the same adaptive UI helper that opened it; wired to the toolbar
     * navigation icon.
     */
    private void onClose(){
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void dial(String dialString) {
        // An empty dial string is ignored. The string goes into a tel: URI sent with ACTION_DIAL,
        // so the dialer opens pre-filled and the user still places the call; NEW_TASK lets the
        // dialer start as its own task.
        if (!TextUtils.isEmpty(dialString)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialString));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 11, the code used when opening
        // SelectRegionFragment in onClick, is handled. The pair is written through
        // LiveMeetManager, the helper onCreate reads the last call-in data from, and then shown at
        // once.
        if (Activity.RESULT_OK == resultCode && 11 == requestCode) {
            String location = (String) data.getExtras().get("extra_key_location");
            String number = (String) data.getExtras().get("extra_key_number");
            LiveMeetManager.writeLastCallInData(getContext(), location, number);
            setLocationNumber(location, number);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Passes the pair on screen so the region list can mark it as selected; if the views are
        // not bound yet, the bundle goes out empty.
        if (viewId == R.id.layout_location) {
            Bundle ext = new Bundle();
            if (tvLocation != null) {
                ext.putString(EXTRA_KEY_LOCATION, tvLocation.getText().toString());
                ext.putString(EXTRA_KEY_NUMBER, tvNumber.getText().toString());
            }
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 11, Navigator.getActivity(8), SelectRegionFragment.class.getName(), ext, null);
        } else if (viewId == R.id.tv_number) {
            onNumberClicked(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before any view and only stores the saved pair here; it reads
        // meeting data when onViewCreated calls onViewCreate.
        presenter = new DialInPresenterImpl();
        presenter.initialize(LiveMeetManager.readLastCallInData(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_dial_in, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Nulling the field after cleanup makes the confirm callback in onNumberClicked do nothing
        // if the dialog outlives the fragment.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Only detaches the view; the presenter stays for a recreated view until onDestroy.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    //asks for confirmation before dialing the clicked number
    public void onNumberClicked(View view) {
        if (view == null) {
            return;
        }

        final String number = ((TextView)view).getText().toString();
        if (StringUtils.isEmpty(number)) {
            return;
        }

        // The app's label is read from the package manager and formatted into the second line of
        // the confirmation message.
        final String APP_NAME = ApplicationDelegate.getContext().getPackageManager().getApplicationLabel(
                ApplicationDelegate.getContext().getApplicationInfo()).toString();
        String message = getString(R.string.Dial_confirm);
        message += "\n";
        message += String.format(getString(R.string.Dial_return), APP_NAME);
        MXAlertDialog.showConfirmDialog(getActivity(),
                null,
                message,
                R.string.Dial,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        // The raw number is passed; the presenter appends the meeting id and
                        // participant number before dialing.
                        if (presenter != null) {
                            presenter.onSelectPhoneNumber(number);
                        }
                    }

                    @Override
                    public void onCancelled() {
                        // no op
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar_dial_in);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        // All views must be found before presenter.onViewCreate below, because it immediately
        // calls the setters that write into them.
        mRootView.findViewById(R.id.layout_location).setOnClickListener(this);
        tvLocation = (TextView) mRootView.findViewById(R.id.tv_location);
        tvNumber = (TextView) mRootView.findViewById(R.id.tv_number);
        tvNumber.setOnClickListener(this);
        tvMeetId = (TextView) mRootView.findViewById(R.id.tv_meet_id);
        tvParticipantNumber = (TextView) mRootView.findViewById(R.id.tv_participant_number);

        tvMeetInfo = (TextView) mRootView.findViewById(R.id.tv_meet_info);
        tvMeetInfo.setText(ApplicationDelegate.getString(R.string.information));

        passwordLayout = (LinearLayout) mRootView.findViewById(R.id.dial_in_password_layout);
        tvMeetingPassword = (TextView) mRootView.findViewById(R.id.tv_meeting_password);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * To show the mobile number and location.
     * @param location
     *          This is to input the parameter of location to show.
     * @param number
     *          This is to input the parameter of mobile number.
     */
    @Override
    public void setLocationNumber(String location, String number) {
        // Empty values are skipped, so the previous text stays, including the layout's own text
        // when nothing was set yet.
        if (tvLocation != null && !StringUtils.isEmpty(location)) {
            tvLocation.setText(location);
        }
        if (tvNumber != null && !StringUtils.isEmpty(number)) {
            tvNumber.setText(number);
        }
    }

    //Display the meet id in groups of three characters
    @Override
    public void setMeetId(String meetId) {
        if (tvMeetId != null && !TextUtils.isEmpty(meetId)) {
            // Inserts a space after each complete run of three characters, e.g. 1234567 becomes
            // 123 456 7; a shorter remainder is left as is.
            tvMeetId.setText(meetId.replaceAll("(.{3})", "$1 "));
        }
    }

    //To show the meeting password
    @Override
    public void setMeetPassword(String pwd) {
        // Unlike the other setters there is no null check, so this must run only after
        // onViewCreated has bound passwordLayout and tvMeetingPassword. An empty or null password
        // hides the row and clears the text.
        passwordLayout.setVisibility(TextUtils.isEmpty(pwd) ? TextView.GONE : TextView.VISIBLE);
        tvMeetingPassword.setText(TextUtils.isEmpty(pwd) ? "" : pwd);
    }

    //To show the participant number
    @Override
    public void setParticipantNumber(String participantNumber) {
        if (tvParticipantNumber != null && !StringUtils.isEmpty(participantNumber)) {
            tvParticipantNumber.setText(participantNumber);
        }
    }
}
