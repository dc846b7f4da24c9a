/*
 * Collects domain, login and password from three fields and hands them to the AccountViewModel
 * scoped to the host activity, then reacts to the add-account LiveData that view model exposes. A
 * click on Add checks the fields and calls addAccount. The observer shows a progress HUD while
 * REQUESTING. On COMPLETED it resets the view model's state and asks the host, if it implements
 * AccountContract.IView, to show the account switcher; on FAILED it enables the button again and
 * shows an error. Because the view model belongs to the activity, the state outlives this
 * fragment's view.
 */
package com.belrazo.mepsdk.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.DataState;

/**
 * Adds another account: the domain of its org, the email or phone number and the password. When
 * it is added the account list comes back.
 */
public class EditAccountFragment extends MXFragment {

    private AccountViewModel viewModel;
    private EditText domainView;
    private EditText loginView;
    private EditText passwordView;
    private TextView errorView;
    private Button addButton;

    /**
     * Every state other than REQUESTING dismisses the HUD first, so a HUD left from an earlier
     * request is cleared whatever the outcome.
     */
    private final Observer<AddAccountDataState> addAccountObserver = new Observer<AddAccountDataState>() {
        @Override
        public void onChanged(AddAccountDataState state) {
            if (state == null) {
                return;
            }
            if (state.getState() == DataState.State.REQUESTING) {
                MXProgressHUD.show(getActivity());
                return;
            }
            MXProgressHUD.dismiss();
            if (state.getState() == DataState.State.COMPLETED) {
                // LiveData hands its latest value to each new observer, so the completed state is
                // reset here before leaving the screen.
                viewModel.resetAddAccountState();
                if (getActivity() instanceof AccountContract.IView) {
                    ((AccountContract.IView) getActivity()).showSwitchAccountFragment();
                }
            } else if (state.getState() == DataState.State.FAILED) {
                addButton.setEnabled(true);
                errorView.setVisibility(View.VISIBLE);
                // The already-logged-in code takes precedence over any server message; otherwise
                // the message is shown, and a generic text only when that message is empty.
                if (state.getErrorCode() == AccountViewModel.ERROR_CODE_LOGGED_IN) {
                    errorView.setText(R.string.error_user_exists);
                } else if (!TextUtils.isEmpty(state.getErrorMessage())) {
                    errorView.setText(state.getErrorMessage());
                } else {
                    errorView.setText(R.string.Something_went_wrong);
                }
            }
        }
    };

    public static EditAccountFragment newInstance() {
        return new EditAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.fragment_edit_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.Account);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        domainView = (EditText) view.findViewById(R.id.et_domain);
        loginView = (EditText) view.findViewById(R.id.et_email);
        passwordView = (EditText) view.findViewById(R.id.et_password);
        errorView = (TextView) view.findViewById(R.id.tv_error);
        addButton = (Button) view.findViewById(R.id.btn_add);
        addButton.setOnClickListener(v -> addAccount());

        viewModel = ViewModelProviders.of(requireActivity()).get(AccountViewModel.class);
        // Observing with the view's lifecycle owner removes the observer when the view is
        // destroyed, so a recreated view does not add a second observer.
        viewModel.getAddAccountState().observe(getViewLifecycleOwner(), addAccountObserver);
    }

    /**
     * A login that is no email address is taken as a phone number.
     */
    private void addAccount() {
        String domain = domainView.getText().toString().trim();
        String login = loginView.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are sent as typed.
        String pass = passwordView.getText().toString();
        // Any empty field makes the click do nothing: no message is shown and the button stays
        // enabled.
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(login) || TextUtils.isEmpty(pass)) {
            return;
        }
        errorView.setVisibility(View.GONE);
        // The button stays disabled until the observer sees FAILED, which blocks a second request
        // while one is running.
        addButton.setEnabled(false);
        boolean isPhone = !Patterns.EMAIL_ADDRESS.matcher(login).matches();
        // Only the first four values come from the form; the remaining arguments are fixed.
        viewModel.addAccount(domain, login, pass, isPhone, null, false, null, null);
    }
}
