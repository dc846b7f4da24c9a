/*
 * Shows the email verification screen in one of two modes. In the first, the current external user
 * asks for their own verification email. In the second, a request is sent for another user, and
 * only when a relation to that user is found. onCreate rebuilds the user from the Parcels-wrapped
 * arguments, sets the mode flag and creates the presenter. onViewCreated attaches and initializes
 * the presenter, looks up the relation, binds the views, then sets the texts, contact row and
 * button. A tap calls the presenter, which answers through the progress, success and error
 * callbacks.
 */
package com.belrazo.mepsdk.verified;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserRelationVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import org.parceler.Parcels;

public class EmailVerifiedFragment extends MXFragment implements EmailVerifiedContract.View {
    public static final String TAG = "EmailVerifiedFragment";
    public static final String ARG_USER = "user";

    private UserObject user;
    private EmailVerifiedContract.Presenter presenter;

    private View progressbarLayout;
    private Button sendButton;
    private MXCoverView coverView;
    private TextView contactTitle;
    private TextView contactSubtitle;
    private View contactItemLayout;
    private TextView hintText;
    private TextView relationHintText;
    /**
     * Set in onViewCreated and null when the user is null or no relation is found, which hides the
     * send button and shows the relationship hint.
     */
    private UserRelation relation = null;
    /**
     * True only for a non-null user who is both the current user and external; every other case
     * uses the other-user mode.
     */
    private boolean isSelfExternal = false;

    /**
     * Wraps the user like EmailVerifiedActivity.actionStart does, so onCreate can rebuild either a
     * UserRelation or a plain UserObject.
     */
    public static EmailVerifiedFragment newInstance(UserObject user) {
        EmailVerifiedFragment fragment = new EmailVerifiedFragment();
        Bundle arguments = new Bundle();
        if (user instanceof UserRelation) {
            UserRelationVO userRelationVO = UserRelationVO.from((UserRelation) user);
            arguments.putParcelable(ARG_USER, Parcels.wrap(userRelationVO));
        } else {
            UserObjectVO userObjectVO = UserObjectVO.from(user);
            arguments.putParcelable(ARG_USER, Parcels.wrap(userObjectVO));
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Reads views and relation, so it can only run after onViewCreated has bound them and done the
     * lookup.
     */
    private void updateViews() {
        if (isSelfExternal) {
            sendButton.setText(R.string.Send_verification_email);
            hintText.setText(R.string.To_confirm_your_identity_we_recommend_verifying_your_email_address);
            relationHintText.setVisibility(View.GONE);
        } else {
            sendButton.setText(R.string.Send_Verification_Request);
            hintText.setText(R.string.To_confirm_client_identity_you_may_want_to_have_them_verify_their_eamil);
            if (relation == null) {
                relationHintText.setVisibility(View.VISIBLE);
                relationHintText.setText(R.string.You_must_have_a_relationship_with_the_client_to_request_verification);
            } else {
                relationHintText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void hideProgressbar() {
        // Runs after both success and failure, so the button comes back either way; after success
        // it stays disabled by onSentSuccess.
        progressbarLayout.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            Object obj = Parcels.unwrap(args.getParcelable(ARG_USER));
            // Any non-null value that is not a UserRelationVO is cast to UserObjectVO.
            if (obj != null) {
            if (obj instanceof UserRelationVO) {
                user = ((UserRelationVO) obj).toUserRelation();
            } else {
                user = ((UserObjectVO) obj).toUserObject();
            }
        }
        }

        // The null check short-circuits first, so a missing user gives false and the other-user
        // mode.
        isSelfExternal = (user != null && user.isMyself() && user.isExternalUser());

        // Created here but not attached to this view until onViewCreated.
        presenter = new EmailVerifiedPresenter();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_verified, container, false);
    }

    @Override
    public void onSentSuccess() {
        // Disabling keeps a second request from being sent after success; the label depends on the
        // mode.
        sendButton.setEnabled(false);
        if (isSelfExternal) {
            sendButton.setText(R.string.Verification_email_sent);
        } else {
            sendButton.setText(R.string.Verification_Request_Sent);
        }
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize sets the relation manager, and findUserRelation below returns null until that
        // has happened.
        presenter.onViewCreate(this);
        presenter.initialize(null);

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_email_verified);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // getActivity() is null once the fragment is detached.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

        sendButton = (Button) view.findViewById(R.id.btn_email_verified_send);
        sendButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                sendVerificationRequest();
            }
        });
        progressbarLayout = view.findViewById(R.id.layout_email_verified_progressbar);

        hintText = (TextView) view.findViewById(R.id.tv_email_verified_hint2);
        relationHintText = (TextView) view.findViewById(R.id.tv_email_verified_hint3);

        coverView = (MXCoverView) view.findViewById(R.id.coverview_contact_item);
        contactTitle = (TextView) view.findViewById(R.id.tv_contact_item_title);
        contactSubtitle = (TextView) view.findViewById(R.id.tv_contact_item_subtitle);
        contactItemLayout = view.findViewById(R.id.layout_email_verified_contact_item);

        // A null user skips the lookup, leaving relation null, so the button is hidden and the
        // relationship hint shown.
        if (user != null) {
            relation = presenter.findUserRelation(user.getUserId());
        }

        // All three steps read relation or isSelfExternal, so they come after the lookup.
        updateViews();
        showContactItem(user);
        updateSendButton(user);
    }

    @Override
    public void showErrorDialog() {
        FragmentActivity activity = getActivity();
        // The presenter's error callback can arrive after the fragment has left its activity, in
        // which case no dialog is shown.
        if (activity == null)
            return;

        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(activity);
        builder.setTitle(R.string.Something_went_wrong)
               .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
               .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                   }
               });

        builder.show();
    }

    @Override
    public void showProgressbar() {
        progressbarLayout.setVisibility(android.view.View.VISIBLE);
        sendButton.setVisibility(android.view.View.GONE);
    }

    /**
     * Only hides the button, in the other-user mode with no relation; otherwise the button keeps
     * the visibility it was inflated with.
     */
    private void updateSendButton(UserObject user) {
        if (!isSelfExternal && relation == null) {
            sendButton.setVisibility(android.view.View.GONE);
            return;
        }
    }

    private void sendVerificationRequest() {
        // The retry listener calls this method again, so each retry repeats the network check
        // before sending.
        boolean isOnline = AndroidUtils.checkDeviceNetworkWithRetry(getActivity(), new AndroidUtils.OnAlertDialogListener() {
            @Override
            public void onRetry() {
                sendVerificationRequest();
            }
        });

        if (isOnline) {
            if (isSelfExternal) {
                presenter.sendVerificationEmailForSelf();
            } else {
                // The button is visible in this mode only when a relation was found, which needed
                // a non-null user, so user is set here.
                presenter.sendVerificationEmail(user.getUserId());
            }
        }
    }

    private void showContactItem(UserObject user) {
        // The contact row is filled only for another user; in self mode it keeps its inflated
        // state.
        if (isSelfExternal) {
            return;
        }
        contactItemLayout.setVisibility(View.VISIBLE);

        String displayName = UserNameUtil.getDisplayName(user);
        contactTitle.setText(displayName);

        String subtitle = MEPUIUtil.getSubtitle(user);
        contactSubtitle.setText(subtitle);

        MXCoverViewHelper.loadAvatar(coverView, user, false);
    }
}
