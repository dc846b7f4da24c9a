/*
 * Collects a new user's first name, last name, optional display ID and either an email address or
 * a phone number, and pushes every edit into a UserProvisionViewModel shared with the host
 * activity. Text watchers and the phone view's watcher write into the view model's observable
 * fields. A property-changed callback listens back on the view model's matched member and invited
 * status, showing dialogs or inline errors and locking inputs while an invite is being sent. Tabs
 * switch between email and phone entry, and the import button opens the system contact picker for
 * the current mode, once permission is granted, to fill the fields. The view model is fetched in
 * onCreate and setupTabs reads it in onViewCreated, so that order must hold; onDestroy unregisters
 * the callbacks added in those two methods.
 */
package com.belrazo.mepsdk.provision;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.content.CursorLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserPhoneNumberUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.util.Log;

/**
 * The fragment registers itself as the phone number watcher, the click listener for the import
 * button and the tab selection listener, so those callbacks below are the entry points for user
 * actions.
 */
public class InputUserInfoFragment extends MvpFragment
        implements EditPhoneNumberView.PhoneNumberWatcher, View.OnClickListener, TabLayout.BaseOnTabSelectedListener {
    private static final String TAG = "InputUserInfoFragment";

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private TabLayout tabLayout;
    private EditPhoneNumberView phoneNumberView;
    /**
     * Obtained in onCreate with the activity as scope, so other fragments in the same activity see
     * the same instance and the same entered values.
     */
    private UserProvisionViewModel viewModel;
    private TextInputLayout emailInputLayout;
    private TextInputLayout userIdLayout;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private EditText userIdEditText;
    /**
     * Read from the arguments; it is passed to the view model and picks which group setting
     * decides whether the display ID field is shown.
     */
    private boolean isInviteInternal;
    /**
     * Only changes what the Cancel button of the user-exists dialog does.
     */
    private boolean isFromSendInvite;

    /**
     * One callback is registered on two observables, so it tells them apart by comparing the
     * sender with each observable's identity.
     */
    private Observable.OnPropertyChangedCallback propertyChangedCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender == viewModel.getMatchedMember()) {
                BizGroupMember user = viewModel.getMatchedMember().get();
                String errorMsg = null;
                // The status is read from its own field each time the matched member changes, so
                // the branch follows whatever status is current at that moment.
                UserProvisionViewModel.AccountRegisteredStatus status = viewModel.getRegisteredStatus().get();
                // The three dialog cases leave errorMsg null, so no inline error is set for them.
                if (status == UserProvisionViewModel.AccountRegisteredStatus.CLIENT_ALREADY_ASSIGNED_TO_YOU) {
                    showClientAssignedError();
                } else if (status == UserProvisionViewModel.AccountRegisteredStatus.USER_ALREADY_EXISTS_WITH_DIFF_NAME) {
                    showUserExistsError(user);
                } else if (status == UserProvisionViewModel.AccountRegisteredStatus.USER_DEACTIVATED) {
                    showUserDeactivatedError();
                } else if (status == UserProvisionViewModel.AccountRegisteredStatus.EMAIL_ALREADY_IN_USE) {
                    // The last three statuses produce an inline message instead of a dialog.
                    errorMsg = getResources().getString(R.string.Email_address_already_in_use);
                } else if (status == UserProvisionViewModel.AccountRegisteredStatus.PHONE_ALREADY_IN_USE) {
                    errorMsg = getResources().getString(R.string.Phone_number_already_in_use);
                } else if (status == UserProvisionViewModel.AccountRegisteredStatus.USER_ALREADY_EXISTS_IN_CONTACTS) {
                    errorMsg = getResources().getString(R.string.This_user_already_exists_in_your_contacts);
                }
                // isShown picks whichever input the current tab shows; if neither is visible the
                // message is dropped.
                if (emailInputLayout.isShown()) {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        emailInputLayout.setError(errorMsg);
                        // The error stays on only when a matched member exists; with a null member
                        // the message is set and then switched off again.
                        emailInputLayout.setErrorEnabled(user == null ? false : true);
                    }
                } else if (phoneNumberView.isShown()) {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        phoneNumberView.setError(errorMsg);
                        phoneNumberView.setErrorEnabled(user == null ? false : true);
                    }
                }

            } else if (sender == viewModel.getInvitedStatus()) {
                UserProvisionViewModel.InvitedStatus status = viewModel.getInvitedStatus().get();
                // Inputs are locked only while the status is SENDING; any other status, including
                // a failure, enables them again.
                setInputsEnabled(status != UserProvisionViewModel.InvitedStatus.SENDING);
            }
        }
    };

    /**
     * Reads the whole field rather than the changed range and stores it trimmed, so leading or
     * trailing spaces never reach the view model.
     */
    private TextWatcher firstNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            viewModel.getFirstName().set(firstNameEditText.getText().toString().trim());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher lastNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            viewModel.getLastName().set(lastNameEditText.getText().toString().trim());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The display ID field is stored in the view model's job title field, untrimmed.
     */
    private TextWatcher userIdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            viewModel.getJobTitle().set(userIdEditText.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Besides storing the untrimmed address, each keystroke drops the view model's cached email
     * check and hides the error, so a stale "already in use" message disappears as soon as the
     * user edits the address.
     */
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            viewModel.getEmailAddress().set(emailEditText.getText().toString());
            viewModel.clearCheckedEmail();
            emailInputLayout.setErrorEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_SCROLL:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            return false;
        }
    };

    /**
     * Shortcut for a client invite that did not come from the send-invite flow.
     */
    public static Fragment newInstance(boolean editable) {
        return newInstance(editable, false, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The email branch passes the URI on unchecked because handleEmailContact tests it for
        // null itself; the phone branch tests it here.
        if (requestCode == PICK_EMAIL_CONTACT_REQ_CODE) {
            Log.i(TAG, "onActivityResult: pick email, resultCode={}", resultCode);
            if (resultCode == Activity.RESULT_OK) {
                handleEmailContact(data.getData());
            }
        } else if (requestCode == PICK_PHONE_CONTACT_REQ_CODE) {
            Log.i(TAG, "onActivityResult: pick phone number, resultCode={}", resultCode);
            if (resultCode == Activity.RESULT_OK) {
                Uri contactUri = data.getData();
                if (contactUri != null) {
                    handlePhoneContact(contactUri);
                }
            }
        }

        // The superclass still receives every result, including request codes this method does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the import container is wired to this listener.
        if (v.getId() == R.id.container_import) {
            onImportClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both flags keep their default of false.
        Bundle args = getArguments();
        if (args != null) {
            isInviteInternal = args.getBoolean("arg_is_invite_internal", false);
            isFromSendInvite = args.getBoolean("arg_is_from_send_invite", false);
        }
        Log.d(TAG, "onCreate: mIsInviteInternal={}, mIsFromSendInvite={}", isInviteInternal, isFromSendInvite);

        viewModel = ViewModelProviders.of(getActivity()).get(UserProvisionViewModel.class);
        // The flag is handed over before any other view model call so that later work in the view
        // model sees the right invite type.
        viewModel.setInviteInternal(isInviteInternal);
        // Both observers are added before the view exists; setInputsEnabled therefore checks each
        // view for null.
        viewModel.getMatchedMember().addOnPropertyChangedCallback(propertyChangedCallback);
        viewModel.getInvitedStatus().addOnPropertyChangedCallback(propertyChangedCallback);
        viewModel.loadInvitationMessage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRootView is a field inherited from MvpFragment.
        mRootView = inflater.inflate(R.layout.fragment_input_user_info, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Removes what onViewCreated and onCreate registered, so the activity-scoped view model
        // does not keep calling into this destroyed fragment.
        firstNameEditText.removeTextChangedListener(firstNameWatcher);
        lastNameEditText.removeTextChangedListener(lastNameWatcher);
        emailEditText.removeTextChangedListener(emailWatcher);
        viewModel.getMatchedMember().removeOnPropertyChangedCallback(propertyChangedCallback);
        viewModel.getInvitedStatus().removeOnPropertyChangedCallback(propertyChangedCallback);
        tabLayout.removeOnTabSelectedListener(this);
        super.onDestroy();
    }

    @Override
    public void onPhoneNumberChanged(Phonenumber.PhoneNumber phoneNumber) {
        // Mirrors the email watcher: store the new number, forget the cached check for the old
        // number and hide any error.
        viewModel.getPhoneNumberLiveData().setValue(phoneNumber);
        viewModel.clearCheckedPhoneNumber();

        phoneNumberView.setErrorEnabled(false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * The tab tag decides which input is visible; the view model's phone mode is true only for the
     * phone tag, so any other tag switches it to email mode without changing visibility.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Object tag = tab.getTag();
        if ("email_addr".equals(tag)) {
            phoneNumberView.setVisibility(View.GONE);
            emailInputLayout.setVisibility(View.VISIBLE);
        } else if ("phone_num".equals(tag)) {
            emailInputLayout.setVisibility(View.GONE);
            phoneNumberView.setVisibility(View.VISIBLE);
        }
        viewModel.getUsePhoneNumberLiveData().setValue("phone_num".equals(tag));

        // Errors on both inputs are cleared so a message from the other mode does not remain when
        // switching back.
        emailInputLayout.setErrorEnabled(false);
        phoneNumberView.setErrorEnabled(false);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // setupTabs must run here because the final onTabSelected call in this method reads the
        // first tab it adds.
        setupTabs();

        firstNameEditText = (EditText) view.findViewById(R.id.et_fn);
        firstNameLayout = (TextInputLayout) view.findViewById(R.id.ti_first_name);
        firstNameEditText.addTextChangedListener(firstNameWatcher);

        lastNameEditText = (EditText) view.findViewById(R.id.et_ln);
        lastNameLayout = (TextInputLayout) view.findViewById(R.id.ti_last_name);
        lastNameEditText.addTextChangedListener(lastNameWatcher);

        userIdLayout = (TextInputLayout) view.findViewById(R.id.ti_user_id);
        // && binds tighter than ||, so the field shows when client display IDs are editable and
        // the invite is for a client, or internal display IDs are editable and the invite is
        // internal.
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().allowEditClientDisplayID() && !isInviteInternal
                || MEPCoreManager.getInstance().getGroupManager().getGroupObject().allowEditInternalDisplayID()
                        && isInviteInternal) {
            userIdLayout.setVisibility(View.VISIBLE);
        } else {
            userIdLayout.setVisibility(View.GONE);
        }

        userIdEditText = (EditText) view.findViewById(R.id.et_user_id);
        userIdEditText.addTextChangedListener(userIdWatcher);

        emailEditText = (EditText) view.findViewById(R.id.et_email);
        emailEditText.addTextChangedListener(emailWatcher);
        emailInputLayout = (TextInputLayout) view.findViewById(R.id.ti_email);

        // not allow to edit
        if (!isEditable()) {
            // In locked mode, fields are prefilled from the view model; a non-empty first name
            // locks both name fields, while an empty one leaves both editable. For example, first
            // "Ana" and last "" gives two disabled fields.
            boolean firstNameEditEnabled = true;
            String first = viewModel.getFirstName().get();
            if (!TextUtils.isEmpty(first)) {
                firstNameEditText.setText(first);
                firstNameEditText.setEnabled(false);
                firstNameEditEnabled = false;
            }

            String last = viewModel.getLastName().get();
            lastNameEditText.setText(last);
            lastNameEditText.setEnabled(firstNameEditEnabled);

            String title = viewModel.getJobTitle().get();
            userIdEditText.setText(title);
            // Only the layout is disabled here, not the edit text inside it.
            userIdLayout.setEnabled(false);

            String email = viewModel.getEmailAddress().get();
            // The email field is locked only when the view model already holds an address;
            // otherwise it stays open for input.
            if (!TextUtils.isEmpty(email)) {
                emailEditText.setText(email);
                emailEditText.setEnabled(false);
            }
        }

        phoneNumberView = (EditPhoneNumberView) view.findViewById(R.id.epnv_input_ext_user);
        phoneNumberView.setFragmentManager(getFragmentManager());
        // Phone edits arrive through onPhoneNumberChanged.
        phoneNumberView.setPhoneNumberWatcher(this);

        ((ImageView) view.findViewById(R.id.email_phone_number_switch_icon)).setImageResource(R.drawable.ic_import_from_contacts);
        ((TextView) view.findViewById(R.id.email_phone_number_switch_text)).setText(R.string.Import_from_Contacts);
        View forgetBtn = view.findViewById(R.id.container_import);
        forgetBtn.setOnClickListener(this);

        phoneNumberView.clearFocus();

        // TabLayout selects the first tab when it is added, which happens in setupTabs before this
        // fragment is registered as listener, so that selection was never reported; calling
        // onTabSelected directly syncs visibility and the view model's mode. setupTabs always adds
        // the email tab, so tab 0 exists.
        onTabSelected(tabLayout.getTabAt(0));
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // When the fragment stops being visible the soft keyboard is hidden, using the first name
        // field as the window token source.
        super.setUserVisibleHint(visible);
        if (!visible) {
            UIDevice.hideSoftKeyboard(getContext(), firstNameEditText);
        }
    }

    /**
     * The email tab is always added and the phone tab only when phone sign-up is enabled; whether
     * phone is primary only decides the order. With one tab the strip is hidden, for example
     * primary phone but phone disabled gives just the email tab and no strip.
     */
    private void setupTabs() {
        int tabCount = 0;
        if (viewModel.isPhoneNumberSignUpPrimary()) {
            if (viewModel.isPhoneNumberSignUpEnabled()) {
                tabLayout.addTab(tabLayout.newTab().setText(R.string.By_Phone).setTag("phone_num"));
                tabCount++;
            }

            tabLayout.addTab(tabLayout.newTab().setText(R.string.By_Email).setTag("email_addr"));
            tabCount++;
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.By_Email).setTag("email_addr"));
            tabCount++;

            if (viewModel.isPhoneNumberSignUpEnabled()) {
                tabLayout.addTab(tabLayout.newTab().setText(R.string.By_Phone).setTag("phone_num"));
                tabCount++;
            }
        }

        // The listener is added after the tabs, so the automatic selection of the first tab is not
        // reported here.
        tabLayout.addOnTabSelectedListener(this);

        tabLayout.setTabTextColors(Color.BLACK, OrgBranding.getInstance().getBrandingColor());
        tabLayout.setSelectedTabIndicatorColor(OrgBranding.getInstance().getBrandingColor());
        tabLayout.setVisibility(tabCount > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The Dismiss button only closes the dialog.
     */
    private void showClientAssignedError() {
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(R.string.error_client_assigned);
        builder.setMessage(R.string.error_client_assigned_msg);
        builder.setPositiveButton(R.string.Dismiss, (dialog, which) -> {

        });
        builder.show();
    }

    /**
     * On dismiss the submit-enabled observable is notified, so anything bound to it re-reads its
     * value.
     */
    private void showUserDeactivatedError() {
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(R.string.error_user_deactivated);
        builder.setMessage(R.string.error_user_deactivated_msg);
        builder.setPositiveButton(R.string.Dismiss, (dialog, which) -> {
            viewModel.getSubmitEnabled().notifyChange();
        });
        builder.show();
    }

    /**
     * The argument keys must match those read in onCreate and isEditable.
     */
    public static Fragment newInstance(boolean editable, boolean isInternal, boolean isFromSendInvite) {
        Fragment fragment = new InputUserInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean("editable", editable);
        args.putBoolean("arg_is_invite_internal", isInternal);
        args.putBoolean("arg_is_from_send_invite", isFromSendInvite);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * loadInBackground runs the query synchronously on the calling thread. The first row of the
     * picked phone entry gives the number and contact id, then a second query on the data table
     * fetches that contact's structured-name rows, sorted by given name, and only the first is
     * used.
     */
    private void handlePhoneContact(Uri contactUri) {
        Cursor cursor = new CursorLoader(getContext(), contactUri, null, null, null, null).loadInBackground();
        String phoneNum = null;
        String firstName = null;
        String lastName = null;

        if (cursor != null && cursor.moveToFirst()) {
            phoneNum = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

            String[] projection = {
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME};
            // The MIME type and contact id are bound as selection arguments rather than
            // concatenated into the query text.
            String selection = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?";
            String[] selectionArgs = {
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    contactId};
            Cursor nameCursor = new CursorLoader(getContext(), ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs,
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME).loadInBackground();
            if (nameCursor != null) {
                // The loop breaks after one row, so it acts as a single moveToNext on a possibly
                // empty cursor.
                while (nameCursor.moveToNext()) {
                    firstName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                    lastName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                    break;
                }
                nameCursor.close();
            }

            Log.i(TAG, "handlePhoneContact: phone={},family={},given={}", phoneNum, lastName, firstName);

            // Missing values are written as empty strings, so an import always replaces what was
            // typed; setting the text also runs the watchers, which copy the values into the view
            // model.
            phoneNumberView.setE164PhoneNumber(TextUtils.isEmpty(phoneNum) ? "" : phoneNum);
            firstNameEditText.setText(TextUtils.isEmpty(firstName) ? "" : firstName);
            lastNameEditText.setText(TextUtils.isEmpty(lastName) ? "" : lastName);
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Both pickers share one permission request code; each request gets its own listener.
     */
    private static final int PICK_PHONE_CONTACT_REQ_CODE = 100;
    private static final int PICK_EMAIL_CONTACT_REQ_CODE = 101;
    private static final int READ_CONTACTS_PERMISSION_REQ_CODE = 20130;

    /**
     * Nothing happens when the inherited permission helper is null; the picker opens only after
     * the contacts permission is granted.
     */
    private void pickEmailContact() {
        if (mPermissionHelper != null) {
            mPermissionHelper.checkAndRequestPermissions(getContext(), READ_CONTACTS_PERMISSION_REQ_CODE, new PermissionHelper.ResultListener() {

                @Override
                public void onAllPermissionsGranted(int reqCode) {
                    Log.d(TAG, "pickEmailContact: ");
                    // to load contacts from contacts picker
                    Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                    // The email content type limits the picker to email entries, so the returned
                    // URI points to a row whose DATA column holds the address.
                    intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
                    startActivityForResult(intent, PICK_EMAIL_CONTACT_REQ_CODE);
                }
            });
        }
    }

    /**
     * With no matched user no dialog appears. The message matches the visible input; if neither is
     * shown the dialog has only a title. Continue sends the invite anyway.
     */
    private void showUserExistsError(UserObject user) {
        if (user == null) {
            Log.d(TAG, "showUserExistsWithDiffNameError: user not exists");
            return;
        }

        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(R.string.error_user_exists);
        if (emailInputLayout.isShown()) {
            builder.setMessage(getString(R.string.error_email_exists_with_diff_name, user.getName(), user.getEmail()));
        } else if (phoneNumberView.isShown()) {
            builder.setMessage(getString(R.string.error_phone_number_exists_with_diff_name, user.getName(), UserPhoneNumberUtil.formatInternational(user.getPhoneNum())));
        }
        builder.setPositiveButton(R.string.Continue, (dialog, which) -> {
            viewModel.sendInvite();
        });
        builder.setNegativeButton(R.string.Cancel, (dialog, which) -> {
            Log.d(TAG, "showUserExistsWithDiffNameError: mIsFromSendInvite={}", isFromSendInvite);
            // Cancel only closes the flow when it came from send-invite; otherwise the dialog just
            // closes and the user stays on the form.
            if (isFromSendInvite) {
                // A local broadcast lets other receivers listening for this action close too,
                // before this activity finishes.
                final Intent intent = new Intent("action_close_activity");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                getActivity().finish();
            }
        });
        builder.show();
    }

    /**
     * Same as pickEmailContact but restricted to phone entries, with its own result code so
     * onActivityResult can tell them apart.
     */
    private void pickPhoneContact() {
        if (mPermissionHelper != null) {
            mPermissionHelper.checkAndRequestPermissions(getContext(), READ_CONTACTS_PERMISSION_REQ_CODE, new PermissionHelper.ResultListener() {

                @Override
                public void onAllPermissionsGranted(int reqCode) {
                    Log.d(TAG, "pickPhoneContact: ");
                    // to load contacts from contacts picker
                    Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, PICK_PHONE_CONTACT_REQ_CODE);
                }
            });
        }
    }

    /**
     * Follows the same steps as handlePhoneContact but reads the email DATA column and fills the
     * email field; a null URI is ignored.
     */
    private void handleEmailContact(Uri contactUri) {
        if (contactUri != null) {
            CursorLoader loader = new CursorLoader(getContext(), contactUri, null, null, null, null);
            Cursor cursor = loader.loadInBackground();

            String emailAdd = null;
            String firstName = null;
            String lastName = null;

            if (cursor != null && cursor.moveToFirst()) {
                emailAdd = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));

                String[] projection = {
                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME};
                String selection = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?";
                String[] selectionArgs = {
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                        contactId};
                Cursor nameCursor = new CursorLoader(getContext(), ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs,
                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME).loadInBackground();
                if (nameCursor != null) {
                    while (nameCursor.moveToNext()) {
                        firstName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        lastName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                        break;
                    }
                    nameCursor.close();
                }

                Log.i(TAG, "handleEmailContact: email={},family={},given={}", emailAdd, lastName, firstName);

                emailEditText.setText(TextUtils.isEmpty(emailAdd) ? "" : emailAdd);
                firstNameEditText.setText(TextUtils.isEmpty(firstName) ? "" : firstName);
                lastNameEditText.setText(TextUtils.isEmpty(lastName) ? "" : lastName);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The picker is chosen from the tag of the selected tab, not its position, because tab order
     * depends on which mode is primary.
     */
    private void onImportClicked() {
        int position = tabLayout.getSelectedTabPosition();
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if ("email_addr".equals(tab.getTag())) {
            pickEmailContact();
        } else if ("phone_num".equals(tab.getTag())) {
            pickPhoneContact();
        }
    }

    /**
     * Missing arguments or a missing key both mean false, which puts onViewCreated into locked
     * mode.
     */
    private boolean isEditable() {
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean("editable");
    }

    /**
     * Each view is null-checked because the invited status callback can fire from onCreate's
     * registration before onViewCreated has looked the views up.
     */
    private void setInputsEnabled(boolean flag) {
        if (firstNameEditText != null) {
            firstNameEditText.setEnabled(flag);
        }
        if (firstNameLayout != null) {
            firstNameLayout.setEnabled(flag);
        }
        if (lastNameEditText != null) {
            lastNameEditText.setEnabled(flag);
        }
        if (lastNameLayout != null) {
            lastNameLayout.setEnabled(flag);
        }
        if (userIdEditText != null) {
            userIdEditText.setEnabled(flag);
        }
        if (userIdLayout != null) {
            userIdLayout.setEnabled(flag);
        }
        if (emailEditText != null) {
            emailEditText.setEnabled(flag);
        }
        if (emailInputLayout != null) {
            emailInputLayout.setEnabled(flag);
        }
        if (phoneNumberView != null) {
            phoneNumberView.setEnabled(flag);
        }
    }
}
