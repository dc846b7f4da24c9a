/*
 * Shows the signing status of one signature file as a list, one row per signee in signing order.
 * onCreate reads the file and the binder id from the fragment arguments and passes them to a
 * SignStatusPresenterImpl. onViewCreated sets up the toolbar and the adapter, then hands the view
 * to the presenter. The presenter calls back showActivity to fill the list, or
 * showFileWasDeletedError when the file is removed. A nested adapter draws the rows, and its view
 * holder maps each signee's numeric status to a label and an optional subtitle.
 */
package com.belrazo.binder.ui.files.sign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

public class SignStatusFragment extends MvpListFragment<SignStatusPresenter> implements SignStatusView {
    /**
     * Built from the BinderFileVO argument in onCreate; onViewCreated and showActivity both read
     * it, so the fragment expects that argument to be present.
     */
    private SignatureFile signatureFile;
    /**
     * Created in onViewCreated before the presenter receives the view, so it already exists when
     * showActivity runs.
     */
    private SigneeAdapter signeeAdapter;
    /**
     * The creator's full name, used to format the deleted-file alert message.
     */
    private String creatorName;

    /**
     * Runs when the deleted-file alert is cancelled and tears the screen down through UIDevice.
     */
    private void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the argument handling below, because each value read
        // from the arguments is forwarded to it.
        mPresenter = new SignStatusPresenterImpl();

        BinderFileVO bFileVO = null;
        if (SignStatusFragment.super.getArguments() != null) {
            bFileVO = Parcels.unwrap(SignStatusFragment.super.getArguments().getParcelable("BinderFileVO"));
            signatureFile = bFileVO.toSignatureFile();
            creatorName = UserNameUtil.getMemberFullName(signatureFile.getCreator());
        }
        // The binder id from a UserBinderVO argument is wrapped in a new BinderObject so the
        // presenter can load the binder by that id.
        UserBinderVO binderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        if (binderVO != null) {
            UserBinder ub = binderVO.toUserBinder();
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(ub.getBinderId());
            mPresenter.setBinderObject(binderObject);
        }
        // A plain key_binder_id string is applied second, so when both it and a UserBinderVO are
        // present, its BinderObject replaces the first one.
        String objId = super.getArguments().getString("key_binder_id", "");
        if (!TextUtils.isEmpty(objId)) {
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(objId);
            mPresenter.setBinderObject(binderObject);
        }
        // initialize creates the presenter's binder interactor, which onViewCreate later depends
        // on, so it runs only when a file argument was found.
        if (bFileVO != null) {
            mPresenter.initialize(bFileVO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_sign_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar_sign_status);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // A non-empty placeholder title makes the Toolbar create its title TextView, so the child
        // lookup below can find that view before the real title is set.
        toolbar.setTitle(" ");
        // Index 1 is taken to be the title view; if that child is anything other than a TextView,
        // the ellipsizing is skipped and the title is still set.
        final View titleView = toolbar.getChildAt(1);
        if (titleView instanceof TextView) {
            TextView title = (TextView) titleView;
            // Long file names are shortened in the middle, so both their start and their end stay
            // visible.
            title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
        toolbar.setTitle(signatureFile.getName());
        signeeAdapter = new SigneeAdapter(getContext());

        // This must follow the adapter creation, because the presenter may call showActivity,
        // which uses signeeAdapter.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void showActivity() {
        // Clearing first stops rows from doubling if this is called more than once; the rows come
        // from this fragment's own copy of the file, not the presenter's.
        signeeAdapter.clear();
        signeeAdapter.addAll(signatureFile.getOrderedSigneesToSign());
        this.setListAdapter(signeeAdapter);
    }

    @Override
    public void showFileWasDeletedError() {
        // The message is file_has_deleted formatted with the creator name, and cancelling the
        // alert closes the screen.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK,
                new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                        closeView();
                    }
                });
    }

    /**
     * Array adapter over signees that separates creating a row (newView) from filling it
     * (bindView), keeping the row's child views in a holder stored as the view tag.
     */
    private static class SigneeAdapter extends EnhancedArrayAdapter<BinderSignee> {

        public SigneeAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            BinderSignee item = getItem(position);

            // The tag is always a SigneeViewHolder, because newView sets one on every row it
            // inflates.
            SigneeViewHolder holder = (SigneeViewHolder) view.getTag();
            holder.bind(item);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int itemViewType) {
            SigneeViewHolder holder = new SigneeViewHolder();
            // Inflated with no parent, so the root layout parameters of the item layout are not
            // applied against the list.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_signee_item, null);

            holder.avatarView = view.findViewById(R.id.iv_icon);
            holder.nameView = view.findViewById(R.id.tv_name);
            holder.subTitleView = view.findViewById(R.id.tv_sub_title);
            holder.declineReasonView = view.findViewById(R.id.tv_decline_reason);
            holder.statusView = view.findViewById(R.id.tv_status);

            view.setTag(holder);

            return view;
        }

        /**
         * Caches a row's child views, so each bind only sets content instead of searching the
         * layout again.
         */
        private static class SigneeViewHolder {
            MXAvatarImageView avatarView;
            TextView nameView;
            TextView subTitleView;
            TextView declineReasonView;
            TextView statusView;

            void bind(BinderSignee signee) {
                avatarView.setShapeType(0);
                avatarView.setAvatarPicture(UserAvatarUtil.getCachedAvatar(signee.getActor()), UserNameUtil.getInitials(signee.getActor()));
                nameView.setText(UserNameUtil.getActorFullName(signee.getActor()));

                // Both extra lines are hidden first because rows are reused; only the signed and
                // declined cases show them again.
                subTitleView.setVisibility(View.GONE);
                declineReasonView.setVisibility(View.GONE);
                // Waiting for signee to sign,
                // Signed , declined to sign
                int status = signee.getStatus();
                // Status 2 shows YOUR_TURN when the signee is the current user and SIGNING
                // otherwise; every other listed value maps to a single fixed label.
                switch (status) {
                    case 0:
                        statusView.setText(R.string.VOID);
                        break;
                    case 1:
                        statusView.setText(R.string.WAITING_TO_SIGN);
                        break;
                    case 2:
                        if (signee.getActor().isMyself()) {
                            statusView.setText(R.string.YOUR_TURN);
                        } else {
                            statusView.setText(R.string.SIGNING);
                        }
                        break;
                    case 4:
                        statusView.setText(R.string.Signed);
                        subTitleView.setVisibility(View.VISIBLE);
                        // The subtitle is the Signed label, one space, then the relative time of
                        // the signee's last update.
                        String subTitle = statusView.getContext().getString(R.string.Signed) + " " + AndroidUtils.formatRelativeTimeStampString(subTitleView.getContext(), signee.getUpdatedTime());
                        subTitleView.setText(subTitle);
                        break;
                    case 3:
                        statusView.setText(R.string.DECLINED);
                        subTitleView.setVisibility(View.VISIBLE);
                        declineReasonView.setVisibility(View.VISIBLE);
                        // A decline uses the Declined_to_sign text and two spaces before the
                        // relative time of the last update.
                        String subTitle1 = statusView.getContext().getString(R.string.Declined_to_sign) + "  " + AndroidUtils.formatRelativeTimeStampString(subTitleView.getContext(), signee.getUpdatedTime());
                        subTitleView.setText(subTitle1);
                        if (!TextUtils.isEmpty(signee.getDeclineReason())) {
                            // A reason such as too late is shown as "too late" in quotes; a null
                            // or empty reason keeps the line hidden.
                            declineReasonView.setText(String.format("\"%s\"", signee.getDeclineReason()));
                        } else {
                            declineReasonView.setVisibility(View.GONE);
                        }
                        break;
                    case 5:
                        statusView.setText(R.string.CANCELED);
                        break;
                }
            }
        }
    }

}
