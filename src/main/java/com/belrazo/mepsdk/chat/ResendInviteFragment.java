/*
 * Lets the user correct a relation's email or phone number and sends its invitation again.
 * onCreate builds the presenter from the "UserBinderVO" argument; onViewCreated wires the fields
 * and then calls onViewCreate, after which the presenter fills them through updateViews. resend()
 * chooses email or phone and shows progress, and every outcome hides it. An email or phone
 * conflict keeps the screen open with an inline error, while any other error or result finishes
 * the activity, with isSuccess telling the two apart.
 */
package com.belrazo.mepsdk.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Sends a relation's invitation again, to the email (or phone number) shown, which the user may
 * correct first. The result goes back to the caller (request 141) as "UserBinderVO" and
 * "isSuccess".
 */
public class ResendInviteFragment extends MvpFragment<ResendInviteContract.Presenter> implements ResendInviteContract.View {
    private static final String TAG = "ResendInviteFragment";

    /**
     * Kept as received so the result can hand the same VO back to the caller.
     */
    private UserBinderVO binderVO;
    private EditText emailView;
    private EditPhoneNumberView phoneView;
    private TextView errorView;
    private Button resendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is required; a missing one fails here since it is not checked.
        binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        UserBinder binder = binderVO.toUserBinder();
        mPresenter = new ResendInvitePresenter();
        mPresenter.initialize(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.fragment_resend_invite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.Resend_Invite);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        emailView = (EditText) view.findViewById(R.id.et_email);
        phoneView = (EditPhoneNumberView) view.findViewById(R.id.et_phone);
        phoneView.setFragmentManager(getChildFragmentManager());
        // When hidden, the phone field is ignored by resend(), so only an email can be sent.
        phoneView.setVisibility(mPresenter.isPhoneNumberSignUpEnabled() ? View.VISIBLE : View.GONE);
        errorView = (TextView) view.findViewById(R.id.tv_error);
        resendButton = (Button) view.findViewById(R.id.btn_resend);
        resendButton.setOnClickListener(v -> resend());
        mPresenter.onViewCreate(this);
    }

    /**
     * An entered email is used; otherwise the phone number.
     */
    private void resend() {
        errorView.setVisibility(View.GONE);
        String email = emailView.getText().toString().trim();
        // A hidden field counts as an empty phone.
        String phone = phoneView.getVisibility() == View.VISIBLE ? phoneView.getE164Number() : "";
        boolean isEmail = !TextUtils.isEmpty(email);
        // With both empty nothing happens: no progress is shown and the presenter is not called.
        if (!isEmail && TextUtils.isEmpty(phone)) {
            return;
        }
        showProgress();
        mPresenter.resendInvitation(isEmail, email, phone);
    }

    @Override
    public void updateViews(BinderObject binderObject, UserRelation relation) {
        if (relation == null) {
            Log.w(TAG, "updateViews: no relation");
            return;
        }
        // The email field is always overwritten, while the phone field keeps its current value
        // when the relation has no number.
        emailView.setText(relation.getEmail());
        if (!TextUtils.isEmpty(relation.getPhoneNum())) {
            phoneView.setE164PhoneNumber(relation.getPhoneNum());
        }
    }

    @Override
    public void showEmailExistError(BizGroupMember member) {
        hideProgress();
        // The screen stays open with this error so the user can enter another address.
        errorView.setText(R.string.Email_address_already_in_use);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPhoneExistError(BizGroupMember member) {
        hideProgress();
        errorView.setText(R.string.Phone_number_already_in_use);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(int errorCode) {
        hideProgress();
        Log.e(TAG, "showError: errorCode={}", errorCode);
        // Any error other than a conflict ends the screen as a failed result.
        updateResendResult(false);
    }

    @Override
    public void updateResendResult(boolean success) {
        hideProgress();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (success) {
            // The toast is shown only on success; a failure finishes silently.
            UIDevice.showShortToast(activity, R.string.FR_Tip_invite_sent);
        }
        Intent data = new Intent();
        data.putExtra("UserBinderVO", Parcels.wrap(binderVO));
        data.putExtra("isSuccess", success);
        // RESULT_OK is set for failures as well, so callers must read isSuccess to know the
        // outcome.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
