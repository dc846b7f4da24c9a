/*
 * Screen for editing a user's first and last name, taking the user from the "UserObjectVO"
 * fragment argument. The fields are filled from that user, and each edit recomputes whether Save
 * is enabled by comparing against the stored names. On Save, a blank first name shows a
 * required-field error; otherwise the inputs are locked and the trimmed names go to the presenter.
 * The presenter reports back through updateSuccess, which either closes with RESULT_OK or unlocks
 * the inputs and shows an error dialog.
 */
package com.belrazo.mepsdk.profile;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

public class EditNameFragment extends MvpFragment<EditNameContract.Presenter> implements EditNameContract.View {

    private MenuItem editMenuItem;
    private BrandingTextInputEditText firstNameEdit;
    private BrandingTextInputEditText lastNameEdit;
    private BrandingTextInputLayout firstNameLayout;
    private BrandingTextInputLayout lastNameLayout;
    private UserObject user;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // Parceler wrapper unwrapped to a UserObject; when the argument is absent the user
            // stays null.
            UserObjectVO userObjectVO = Parcels.unwrap(getArguments().getParcelable("UserObjectVO"));
            if (userObjectVO != null) {
                user = userObjectVO.toUserObject();
            }
        }

        mPresenter = new EditNamePresenter();
        // The presenter receives the user here, before any view exists; the view is attached at
        // the end of onViewCreated.
        mPresenter.initialize(user);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit_client_name, menu);
        editMenuItem = menu.findItem(R.id.menu_edit);
        // Nothing has changed yet when the menu is built, so Save starts disabled.
        setSaveEnabled(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_name, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        } else if (item.getItemId() == R.id.menu_edit) {
            String firstName = firstNameEdit.getText().toString();
            String lastName = lastNameEdit.getText().toString();
            // A first name of only spaces counts as empty; the error is shown and no update is
            // sent.
            if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(firstName.trim())) {
                if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(firstName.trim())) {
                    String error = ApplicationDelegate.getString(R.string.Required_field);
                    firstNameLayout.setError(error);
                    return super.onOptionsItemSelected(item);
                }
            }

            if (mPresenter != null) {
                // Inputs and Save stay locked until updateSuccess(false) unlocks them, which
                // prevents duplicate submissions.
                firstNameLayout.setEnabled(false);
                lastNameLayout.setEnabled(false);
                setSaveEnabled(false);

                // Names are trimmed here, but updateSaveState compares the untrimmed field text.
                mPresenter.updateGroupMember(firstName.trim(), lastName.trim());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        setupToolbar();

        firstNameLayout = view.findViewById(R.id.ti_first_name);
        firstNameEdit = view.findViewById(R.id.et_fn);
        firstNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveState();
                // Clears the required-field error as soon as any text is typed into the first
                // name.
                if (!TextUtils.isEmpty(s.toString())) {
                    firstNameLayout.setErrorEnabled(false);
                }
            }
        });

        lastNameEdit = view.findViewById(R.id.et_ln);
        lastNameLayout = view.findViewById(R.id.ti_last_name);
        lastNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveState();
            }
        });

        if (user != null) {
            // setText fires the watchers, so updateSaveState runs and disables Save because the
            // fields equal the stored names.
            firstNameEdit.setText(user.getFirstName());
            lastNameEdit.setText(user.getLastName());
        }

        // Attached after the fields are populated.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void updateSuccess(boolean success) {
        if (success) {
            // RESULT_OK tells the calling activity that the name changed.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            // Unlocks everything that the Save click disabled, so the user can retry.
            setSaveEnabled(true);
            firstNameLayout.setEnabled(true);
            lastNameLayout.setEnabled(true);
            AndroidUtils.showSomethingWrongBrandingDialog(getActivity(), null);


        }
    }

    private void setSaveEnabled(boolean enabled) {
        if (editMenuItem != null) {
            editMenuItem.setEnabled(enabled);
            // Disabled icons use the branding's disabled filter rather than a fixed grey.
            editMenuItem.getIcon().setColorFilter(enabled ? OrgBranding.getInstance().getBrandingColorFilter() : OrgBranding.getInstance().getDisabledColorFilter());
        }
    }

    private void setupToolbar() {
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        }
    }

    /**
     * Reads user's names, so it depends on a user having been passed in the arguments.
     */
    private void updateSaveState() {
        String firstName = firstNameEdit.getText().toString();
        String lastName = lastNameEdit.getText().toString();

        // Exact, untrimmed comparison: for stored "Ann" and "Lee", fields "Ann"/"Lee" disable
        // Save, while "Ann " enables it.
        if (firstName.equals(user.getFirstName()) && lastName.equals(user.getLastName())) {
            setSaveEnabled(false);
        } else {
            setSaveEnabled(true);
        }
    }
}
