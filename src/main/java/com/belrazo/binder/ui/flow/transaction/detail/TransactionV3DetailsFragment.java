/*
 * Shows a transaction's details on top of the shared transaction details screen. The factory
 * methods pack either a flow or a user transaction into arguments. onCreate unpacks them, wires
 * sharing, chat and the presenter to the binder id when one was given, and registers for
 * processing results. Each result is posted to the main thread to reload the steps. onDestroy
 * undoes the registration and the opened-binder mark.
 */
package com.belrazo.binder.ui.flow.transaction.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.flow.FlowShareFileHelper;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment;
import com.belrazo.binder.ui.notification.MEPNotificationHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

public class TransactionV3DetailsFragment extends TransactionDetailsFragment
        implements TransactionProcessor.IProcessListener {
    public static final String TAG = "TransactionV3DetailsFragment";

    /**
     * Stores a parceled copy of the flow and turns the keyboard off. No binder id is stored, so
     * onCreate skips the sharing, chat and presenter binding.
     */
    public static TransactionV3DetailsFragment newInstance(BinderFlow flow) {
        TransactionV3DetailsFragment fragment = new TransactionV3DetailsFragment();
        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(flow);

        Bundle args = new Bundle();
        args.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));
        args.putBoolean("arg_flow_detail_show_keyboard", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The binder id stored here is what turns on sharing, chat and presenter binding in onCreate.
     */
    public static TransactionV3DetailsFragment newInstance(UserBinderTransaction transaction, boolean showToolbar) {
        final TransactionV3DetailsFragment fragment = new TransactionV3DetailsFragment();
        BinderTransactionVO binderVO = new BinderTransactionVO();
        binderVO.copyFrom(transaction);

        final Bundle arguments = new Bundle();
        arguments.putParcelable("BinderTransactionVO", Parcels.wrap(binderVO));
        arguments.putString("binderId", transaction.getBinderId());
        arguments.putBoolean("show_toolbar", showToolbar);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the transaction route supplies this key. Otherwise mBaseObject is left as it is.
        if (super.getArguments().containsKey("BinderTransactionVO")) {
            final BinderTransactionVO vo = Parcels.unwrap(super.getArguments()
                    .getParcelable("BinderTransactionVO"));
            mBaseObject = vo.toBinderTransaction();
        }
        String bid = null;
        if (super.getArguments().containsKey("binderId")) {
            bid = super.getArguments().getString("binderId");
        }

        if (bid != null) {
            mShareHelper = new FlowShareFileHelper(this, mPermissionHelper, this, this);
            mShareHelper.setBinderId(bid);
            // The controller comes from a registry keyed by binder id and may be absent, in which
            // case no chat config is read.
            ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(bid,
                    "ChatController");
            mChatController = chatController;
            if (chatController != null) {
                mChatConfig = chatController.getChatConfig();
            }
            mPresenter.setBinderId(bid);
        }

        // Paired with the unregister in onDestroy. While registered, every processing result
        // reaches onProcessResult.
        TransactionProcessor.getInstance().registerProcessListener(this);

        mPresenter.setBaseObject(mBaseObject);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TransactionProcessor.getInstance().unregisterProcessListener(this);
        MEPNotificationHelper.getInstance().setOpenedBinderId(null);
    }

    @Override
    public void onFlowDataReady(BinderFlow flow) {
        // mBaseObject is replaced before the superclass handles the flow, so that code sees the
        // flow's transaction. The opened binder id set here is cleared in onDestroy, and the
        // transaction is marked read only after the superclass has run.
        if (flow != null) {
            mBaseObject = (BinderTransaction) flow.getBaseObject();
            MEPNotificationHelper.getInstance().setOpenedBinderId(mBaseObject.getBinderId());
        }

        super.onFlowDataReady(flow);

        if (mPresenter != null) {
            mPresenter.markTransactionAsRead();
        }
    }

    @Override
    public void onProcessResult(int reqType, int targetObjType, int errorCode) {
        // Posting to the main looper runs the reload on the UI thread whichever thread delivers
        // the result. All three arguments are ignored, so every result triggers a reload, and the
        // holder is checked when the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mViewHolder != null) {
                    mViewHolder.reloadSteps();
                }
            }
        });
    }

    @Override
    public void showAcknowledgeDialog() {
        final BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        // Not cancelable, so only Confirm leads on to the action after reading the attachment, and
        // Cancel just dismisses.
        builder.setTitle(R.string.Terms_agreement)
                .setMessage(R.string.Terms_agreement_content)
                .setCancelable(false)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TransactionV3DetailsFragment.this.doActionAfterReadAttachment();
                    }
                });
        builder.show();
    }

    @Override
    public void showBinderDeletedAlert() {
        // Nothing is shown while the app is in the background. Version 300 gets the
        // transaction-specific message; other versions get the base alert.
        if (Foreground.get().isForeground()) {
            if (mBaseObject.getVersion() == 300) {
                showTransactionDeletedAlert();
            } else {
                super.showBinderDeletedAlert();
            }
        }
    }

    public void showTransactionDeletedAlert() {
        if (getActivity() == null) {
            return;
        }
        // Dismissing the alert closes this screen through onCancelled, once the fragment is
        // confirmed to still have an activity.
        MXAlertDialog.showAlert(getContext(),
                getString(R.string.This_transaction_has_been_deleted), R.string.Dismiss, new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                        TransactionV3DetailsFragment.this.onClose();
                    }
                });
    }

    @Override
    protected TransactionV3ViewHolder createHeaderViewHolder() {
        // The holder gets this fragment as click listener, button actions and process listener. It
        // is kept in mViewHolder so onProcessResult can reload its steps.
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_transaction_details_v3, null, false);
        mViewHolder = new TransactionV3ViewHolder(getContext(), mRootView, this, this, isFromOverview());
        ((TransactionV3ViewHolder) mViewHolder).setIProcessListener(this);
        return (TransactionV3ViewHolder) mViewHolder;
    }
}
