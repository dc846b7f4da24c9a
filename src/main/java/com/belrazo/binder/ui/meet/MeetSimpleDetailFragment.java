/*
 * Shows the details of the current live meeting and shares them as plain text. When the view is
 * created it reads the topic, meeting ID, meeting URL and binder object from the LiveMeetManager
 * singleton and fills the toolbar title, host, ID, password and link rows. The link row is shown
 * only when the group object's showMeetLink() allows it. The share button fetches the meeting's
 * phone dial-in numbers, or falls back to LiveMeetManager's cached call-in numbers. shareMeetInfo
 * then picks a text template according to whether a default dial-in number and a password exist.
 * The binderObject stored in onViewCreated is read again at share time.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.PhoneNumberInfo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.share.ShareMenuHelper;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;

import java.util.List;

public class MeetSimpleDetailFragment extends MXFragment implements View.OnClickListener {

    public static final String TAG = "MeetSimpleDetailFragment";
    private Toolbar toolbar;
    private TextView hostView;
    private TextView meetIdView;
    private TextView passwordView;
    private TextView linkView;
    private LinearLayout passwordLayout;
    private ConstraintLayout linkLayout;
    private ImageView shareButton;
    /**
     * Set in onViewCreated; shareMeetInfo rereads it to decide whether a password goes into the
     * shared text.
     */
    private BinderObject binderObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_meet_simple_detail, container, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is the close icon set up in onViewCreated, so pressing it closes the
        // whole host activity; the call still falls through to super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        // The null check covers a fragment that is not attached; a host that is not an
        // AppCompatActivity would fail at this cast.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null) {
            appCompatActivity.setSupportActionBar(toolbar);
            ActionBar actionBarSupport = appCompatActivity.getSupportActionBar();
            if (actionBarSupport != null) {
                actionBarSupport.setDisplayHomeAsUpEnabled(true);
                actionBarSupport.setHomeAsUpIndicator(R.drawable.ic_close);
                // Without this call the fragment does not receive the home-button click in
                // onOptionsItemSelected.
                setHasOptionsMenu(true);
                actionBarSupport.setTitle(LiveMeetManager.getInst().getMeetTopic());
            }
        }
        hostView = (TextView) view.findViewById(R.id.tv_host);
        meetIdView = (TextView) view.findViewById(R.id.tv_id);
        passwordView = (TextView) view.findViewById(R.id.tv_password);
        linkLayout = (ConstraintLayout) view.findViewById(R.id.link_layout);
        // The group setting is checked before the binder object, so the link row's visibility is
        // set even when the activity is finished just below.
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().showMeetLink()) {
            linkLayout.setVisibility(View.VISIBLE);
        } else {
            linkLayout.setVisibility(View.GONE);
        }
        linkView = (TextView) view.findViewById(R.id.tv_link);
        passwordLayout = (LinearLayout) view.findViewById(R.id.password_layout);
        shareButton = view.findViewById(R.id.iv_meet_share);
        shareButton.setOnClickListener(this);

        meetIdView.setText(BinderUtil.formatSessionNumber(LiveMeetManager.getInst().getMeetId()));
        binderObject = LiveMeetManager.getInst().getBinderObject();
        // Without a binder object there is no host or password to show, so the activity is closed
        // and the host, password and link views keep their layout defaults.
        if (binderObject == null) {
            getActivity().finish();
            return;
        }

        hostView.setText(UserNameUtil.getDisplayName(binderObject.getOwner()));
        // A password that TextUtils reports as empty hides the whole password row rather than
        // showing a blank value.
        if (TextUtils.isEmpty(binderObject.getMeetPassword())) {
            passwordLayout.setVisibility(View.GONE);
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
            passwordView.setText(binderObject.getMeetPassword());
        }
        linkView.setText(LiveMeetManager.getInst().getMeetUrl());
    }

    @Override
    public void onClick(View view) {
        // Only the share button registers this listener, so every click starts a share. Fresh
        // dial-in numbers are requested for the current meeting ID, and sharing happens in the
        // callback.
        LiveMeetManager.getInst().getMeetTelConf(LiveMeetManager.getInst().getMeetId(), new Interactor.Callback<List<PhoneNumberInfo>>() {
            @Override
            public void onCompleted(List<PhoneNumberInfo> result) {
                // A null or empty result and an error both fall back to the cached call-in
                // numbers, so every click still ends in a share attempt.
                if (result != null && result.size() > 0) {
                    shareMeetInfo(result);
                } else {
                    shareMeetInfo(LiveMeetManager.getInst().getTelephonyCallinNumbers());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                shareMeetInfo(LiveMeetManager.getInst().getTelephonyCallinNumbers());
            }
        });
    }

    /**
     * Builds the share text, with the bare meeting URL as the default. Only the first entry
     * flagged as default is used; a list with no default entry is treated like having no dial-in
     * number.
     */
    private void shareMeetInfo(List<PhoneNumberInfo> callInNumbers) {
        PhoneNumberInfo callInNumber = null;
        String sharedString = LiveMeetManager.getInst().getMeetUrl();
        if (callInNumbers != null) {
            for (PhoneNumberInfo number : callInNumbers) {
                if (number.isIs_default()) {
                    callInNumber = number;
                    break;
                }
            }
        }
        // All three checks must pass: a stored password whose protected flag is off still counts
        // as no password, and so does a null binder.
        boolean hasPassword = binderObject != null && binderObject.isMeetPasswordProtected() && !TextUtils.isEmpty(binderObject.getMeetPassword());
        // Four cases: number and password use the full template below; password only uses the
        // second template; number only uses the third; with neither, the bare URL from above is
        // shared unchanged.
        if (callInNumber != null && hasPassword) {
            // The dial-in argument is the number, a space, then the location. For example, number
            // "123" at location "X" becomes "123 X". The last argument is the application's
            // telephone-conference URL.
            sharedString = String.format(ApplicationDelegate.getString(R.string.I_would_like_to_share_a_meeting_link_with_you_Meeting_link_x_Meeting_Password_Meeting_ID_x_Meeting_dial_in_x_Local_dial_in_numbers_x),
                    LiveMeetManager.getInst().getMeetUrl(),
                    binderObject.getMeetPassword(),
                    LiveMeetManager.getInst().getMeetId(),
                    callInNumber.getNumber() + " " + callInNumber.getLocation(),
                    ApplicationDelegate.getInstance().getTelConfUrl());
        } else if (callInNumber == null && hasPassword) {
            // Here the password comes before the URL, unlike the other two templates.
            sharedString = String.format(ApplicationDelegate.getString(R.string.I_would_like_to_share_a_meeting_link_with_you),
                    binderObject.getMeetPassword(),
                    LiveMeetManager.getInst().getMeetUrl());
        } else if (callInNumber != null && !hasPassword) {
            sharedString = String.format(ApplicationDelegate.getString(R.string.I_would_like_to_share_a_meeting_link_with_you_Meeting_link_x_Meeting_ID_x_Meeting_dial_in_x_Local_dial_in_numbers),
                    LiveMeetManager.getInst().getMeetUrl(),
                    LiveMeetManager.getInst().getMeetId(),
                    callInNumber.getNumber() + " " + callInNumber.getLocation(),
                    ApplicationDelegate.getInstance().getTelConfUrl());
        }
        // Uses Android's TextUtils. If the URL is empty and no template applied, nothing is
        // shared.
        if (!android.text.TextUtils.isEmpty(sharedString)) {
            ShareMenuHelper.sharePlainText(sharedString);
        }
    }


}
