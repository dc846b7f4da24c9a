/*
 * Final step of the change flow, where the user types a new password. The verified current
 * password arrives through the ARG_PWD argument. Password rules are requested through the listener
 * when the view is created and are applied to the MXPasswordView when setPasswordRules is called.
 * On tap the new password is checked locally, and only a passing one is handed to the listener
 * with the current password. The listener must be set before the view is created, because
 * onViewCreated calls it.
 */
package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXPasswordView;

public class ChangePasswordFragment extends MXFragment implements View.OnClickListener {
    private MXPasswordView passwordView;
    private Button changeButton;
    private ChangePasswordListener listener;

    void setListener(ChangePasswordListener l) {this.listener = l;}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.changePasswordButton) {
            // Without a network connection the click is ignored and nothing is submitted.
            if (!AndroidUtils.checkNetwork(getContext())) return;

            UIDevice.hideSoftKeyboard(getActivity(), passwordView);
            passwordView.removeFocus();
            // checkPassword validates locally, using whatever rules have been set; a failing
            // password only shows the error and sends no request.
            if (!passwordView.checkPassword(passwordView.getPassword())) {
                passwordView.showError(true);
            } else {
                // The current password comes from the arguments the activity set when the
                // verification succeeded.
                String currentPassword = getArguments().getString(ChangePasswordActivity.ARG_PWD);
                listener.onChangePassword(currentPassword, passwordView.getPassword());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_change_password, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow goes through the activity's onBackPressed, so it follows the same
            // back-navigation rules as the device Back button.
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if(activity != null) {
            Toolbar toolbar = view.findViewById(R.id.changePasswordToolbar);
            // The fragment installs its own toolbar as the action bar; setHasOptionsMenu makes the
            // home item reach onOptionsItemSelected.
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        passwordView = view.findViewById(R.id.password_view);
        passwordView.setHintText(ApplicationDelegate.getString(R.string.Hint_New_Password));
        // Whether a show-password toggle appears follows the current group's setting.
        passwordView.setPasswordVisibilityToggleEnabled(MEPCoreManager.getInstance()
                .getGroupManager()
                .getGroupObject().isPasswordShowButtonEnabled());
        passwordView.requestPasswordFocus();

        changeButton = view.findViewById(R.id.changePasswordButton);
        changeButton.setOnClickListener(this);

        TextView textView2 = view.findViewById(R.id.changePasswordTextView2);

        // The rules are requested each time the view is created and arrive later through
        // setPasswordRules.
        listener.requestPasswordRules();
    }

    public void setPasswordRules(JsonResponseData passwordRules) {
        // passwordView is null until onViewCreated has run, so rules arriving earlier are ignored.
        if(passwordView != null) {
            passwordView.setPasswordRuleVos(passwordRules);
        }
    }

    interface ChangePasswordListener {
        /**
         * Changes the user's password.
         * @param currentPassword the verified current password
         * @param newPassword the new password
         */
        void onChangePassword(String currentPassword, String newPassword);

        void requestPasswordRules();
    }
}
