/*
 * Shows a dialog that the user can't close. It says the current portal can't be used, offers a
 * button that emails the group's support address, and has a second button that logs out, unlinks
 * or closes the dialog. newInstance stores the dialog type in the arguments, and onCreate reads it
 * back. onViewCreated binds the views, makes this fragment the click handler for both buttons,
 * then calls updateContent, which picks the text from the user's role and falls back to the type.
 * A caller may set an OnDismissListener, which runs only when the client is not linked.
 */
package com.belrazo.mepsdk.internal.landing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.belrazo.applink.AppLinkUtils;
import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AppManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.account.AccountManager;

public class BillingExpiredDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = BillingExpiredDialog.class.getSimpleName();
    /**
     * Values stored under ARG_TYPE. updateContent tests only the two unlink values, so with
     * TYPE_LINK the text depends only on the user's role flags.
     */
    public static final int TYPE_LINK = 3;
    public static final int TYPE_UNLINK_INTERNAL = 1;
    public static final int TYPE_UNLINK_CLIENT = 2;
    public static final String ARG_TYPE = "arg_type";

    private AppCompatTextView titleView;

    private AppCompatTextView contentView;

    private MaterialButton supportButton;

    private MaterialButton logoutButton;

    /**
     * onCreate always overwrites this default from the arguments. Bundle.getInt gives 0 for a
     * missing key, and 0 matches none of the three constants.
     */
    private int dialogType = TYPE_LINK;

    private OnDismissListener dismissListener;

    /**
     * The branches are tested in order and the first match wins. An org admin always gets the
     * inactive-portal text with the support button hidden, whatever the type. If no branch
     * matches, all three strings stay empty and the button stays visible with an empty label.
     */
    private void updateContent() {
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        String title = "";
        String content = "";
        String buttonText = "";
        boolean hideButton = false;
        if (me.isOrgAdmin()) {
            title = ApplicationDelegate.getString(R.string.Your_portal_is_no_longer_active);
            content = ApplicationDelegate.getString(R.string.Please_access_your_admin_portal_on_the_web_for_more_information);
            hideButton = true;
        } else if (me.isInternalUser() || dialogType == TYPE_UNLINK_INTERNAL) {
            title = ApplicationDelegate.getString(R.string.Portal_cannot_be_accessed);
            content = ApplicationDelegate.getString(R.string.Please_contact_the_administrator_of_your_portal_to_continue);
            buttonText = ApplicationDelegate.getString(R.string.Contact_Administrator);
        } else if (me.isExternalUser() || dialogType == TYPE_UNLINK_CLIENT) {
            title = ApplicationDelegate.getString(R.string.Portal_cannot_be_accessed);
            content = ApplicationDelegate.getString(R.string.Please_contact_the_administrator_of_your_portal_to_continue);
            buttonText = ApplicationDelegate.getString(R.string.Contact_Administrator);
        }

        // Guarded because the views are bound in onViewCreated. In the code shown, that is the
        // only caller of this method.
        if (titleView != null) {
            titleView.setText(title);
        }

        if (contentView != null) {
            contentView.setText(content);
        }

        if (supportButton != null) {
            supportButton.setVisibility(hideButton ? View.GONE : View.VISIBLE);
            supportButton.setText(buttonText);
        }
    }

    /**
     * Builds a mailto: URI from the current group's support email. An activity is started only if
     * one resolves, so on a device with no mail handler the click does nothing.
     */
    private void contactSupport() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + MEPCoreManager.getInstance().getGroupManager().getGroupObject().getGroupSupportEmail()));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * There are three outcomes. If linked and AppLinkUtils.isM0App is true, it shows the HUD and
     * logs the account out. If linked otherwise, it unlinks. If not linked, it notifies the
     * listener and closes the dialog.
     */
    private void logoutOrDismiss() {
        if (MEPClient.isLinked()) {
            if (AppLinkUtils.isM0App(getContext())) {
                MXProgressHUD.show(AppManager.getInstance().getTopActivity());
                AccountManager.getInstance().logoutAccount(
                        new AccountManager.AccountListener() {
                            @Override
                            public void onLoggedOut(Account account) {
                                MXProgressHUD.dismiss();
                            }

                            // When logout moves to another account, this closes the dialog and
                            // opens the MEP window over the current top activity before it hides
                            // the HUD.
                            @Override
                            public void onSwitched(Account oldAccount, Account newAccount) {
                                BillingExpiredDialog.this.dismiss();
                                MEPClientInternal.showMEPWindow(AppManager.getInstance().getTopActivity());
                                MXProgressHUD.dismiss();
                            }

                            @Override
                            public void onDeleted(Account account) {

                            }

                            @Override
                            public void onError(int errCode, String errMessage) {

                            }
                        });
            } else {
                MEPClient.unlink(null);
            }
        } else {
            // The listener runs before dismiss(), so it sees the dialog still attached.
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            dismiss();
        }

    }

    /**
     * Use this factory rather than the constructor. Fragment arguments are restored when the
     * fragment is recreated, which lets onCreate read ARG_TYPE again.
     */
    public static BillingExpiredDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        BillingExpiredDialog dialog = new BillingExpiredDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Sends each button id to its action. Any other view id is ignored.
        if (v.getId() == R.id.button_billing_expired) {
            contactSupport();
        } else if (v.getId() == R.id.button_billing_expired_logout) {
            logoutOrDismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MXBillingExpired);
        // With this set, a back press or an outside touch does not close the dialog. Only the
        // not-linked path of the logout button, or the account-switch callback, dismisses it.
        setCancelable(false);
        dialogType = getArguments().getInt(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.billing_expired_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the progress HUD tied to the current top activity, which logoutOrDismiss may
        // have shown.
        MXProgressHUD.destroy(AppManager.getInstance().getTopActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.tv_billing_expired_title);
        contentView = view.findViewById(R.id.tv_billing_expired_content);
        supportButton = view.findViewById(R.id.button_billing_expired);
        supportButton.setOnClickListener(this);
        logoutButton = view.findViewById(R.id.button_billing_expired_logout);
        logoutButton.setOnClickListener(this);
        // Runs last, after all views are bound, so that updateContent's null checks pass and the
        // text is filled in.
        updateContent();
    }

    /**
     * Uses TAG as the fragment tag, so callers don't need to supply one.
     */
    public void show(@NonNull FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }


    /**
     * Callback for the not-linked close path of the logout button.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
