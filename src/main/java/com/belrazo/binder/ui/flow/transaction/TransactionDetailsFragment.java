/*
 * Shows a transaction's details on a flow screen. It sets up the toolbar and options menu, passes
 * step actions and pin toggles to a TransactionContract.PresenterImpl, and sends the presenter's
 * step, status and attachment callbacks on to a TransactionViewHolder. Once flow data is ready,
 * the presenter subscribes to the transaction and step lists and fetches attachments. A download
 * first passes a permission check, then asks the presenter for a URL, and finally hands that URL
 * to DownloadUtils. The menu depends on whether the screen was opened from the overview.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;

import java.util.List;

public abstract class TransactionDetailsFragment extends
        AbsFlowDetailsFragment<TransactionContract.PresenterImpl, BinderTransaction, TransactionViewHolder>
        implements TransactionContract.View, TransactionViewHolder.TransactionButtonActions {

    public static final String TAG = "TransactionDetailsFragment";

    /**
     * Every callback below checks this for null, so step, status and attachment updates that
     * arrive before it is assigned are dropped.
     */
    public TransactionViewHolder mViewHolder;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The read-attachment list lives in the application-wide delegate, so without this clear
        // its entries would outlive this screen.
        ApplicationDelegate.getInstance().getReadAttachmentList().clear();
    }

    @Override
    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_flow_detail);
        // Whether the toolbar shows is decided by canShowToolbar, which this fragment inherits or
        // has overridden by a subclass.
        mToolbar.setVisibility(canShowToolbar() ? View.VISIBLE : View.GONE);
        mToolbar.setTitleTextAppearance(getContext(), R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, so a late click does
                // nothing.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // Without this call onCreateOptionsMenu is never invoked and the pin and timeline items
        // never appear.
        setHasOptionsMenu(true);
        // The cast assumes the host is an AppCompatActivity, and the up arrow shown here is
        // handled as android.R.id.home in onOptionsItemSelected.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected boolean isFromOverview() {
        // Returns true only when the start tag argument exists and equals 5; for example, a tag of
        // 3 or a missing tag gives false.
        return getArguments() != null && getArguments().containsKey("arg_start_from_tag") && getArguments().getInt("arg_start_from_tag") == 5;
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v,
                                                 ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void updateHeaderView() {
        // The title is set only after both the base object has loaded and initToolbar has assigned
        // the toolbar.
        if (mBaseObject != null && mToolbar != null) {
            mToolbar.setTitle(mBaseObject.getTitle());
        }
    }

    @Override
    public void onTransactionAttachmentItemClick(EntityBase entityBase) {
        // isFromOverview is passed so the attachment viewer gets the same entry point this screen
        // was opened with.
        Navigator.navigateToAttachmentsPageView(getActivity(), mBinderObject, mBaseObject, entityBase, null, true, true, false, isFromOverview());
    }

    @Override
    public void doActionAfterReadAttachment() {
        if (mViewHolder != null) {
            mViewHolder.doActionAfterReadAttachment();
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String fileName) {
        // This ends the chain started by preDownloadAttachment. The presenter resolves a URL, and
        // the string is parsed into a Uri for DownloadUtils together with the file name.
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl), fileName);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String msg) {
    }

    @Override
    public void notifyTransactionUpdated() {
        // Status updates can arrive after the fragment is detached, and they are skipped then.
        if (getActivity() == null) {
            return;
        }
        if (mViewHolder != null) {
            mViewHolder.updateStatus();
        }
    }

    @Override
    public void notifyStepsCreated(List<BinderTransaction.Step> stepList) {
        // Each of the three step notifications reloads the whole step list and ignores the list it
        // is given.
        if (mViewHolder != null) {
            mViewHolder.reloadSteps();
        }
    }

    @Override
    public void notifyStepsUpdated(List<BinderTransaction.Step> stepList) {
        if (mViewHolder != null) {
            mViewHolder.reloadSteps();
        }
    }

    @Override
    public void notifyStepsDeleted(List<BinderTransaction.Step> stepList) {
        if (mViewHolder != null) {
            mViewHolder.reloadSteps();
        }
    }

    @Override
    public void onReopen(BinderTransaction.Step step) {
        if (mPresenter != null) {
            // The step is reopened against the transaction shown on screen.
            mPresenter.reopenStep(mBaseObject, step);
        }
    }

    @Override
    public void onAction(BinderTransaction.Step step, BinderTransaction.StepAction action, int position) {
        if (mPresenter != null) {
            // The chosen action and the step's list position are passed through unchanged to the
            // presenter.
            mPresenter.submitStep(mBaseObject, step, action, position);
        }
    }

    @Override
    public void showPinMessage(boolean isPinOperation) {
        // The message is picked by isPinOperation. Invalidating the menu rebuilds it so the Pin or
        // Unpin label follows the new pin state.
        SnackbarUtil.show(mRootView, isPinOperation ? R.string.Pinned_item_added :
                R.string.Pinned_item_removed, 0);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private boolean canPin() {
        // A pin edit type of 0 lets anyone pin. Any other type, or a missing binder object, leaves
        // the choice to whether the current user is internal.
        if (mBinderObject != null && mBinderObject.getPinEditType() == 0) {
            return true;
        } else {
            return MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // For example, when the screen comes from the overview with an empty pin id, it gets "Pin
        // to Conversation" at order 2 plus "View in Timeline" at order 3. Otherwise only the short
        // Pin or Unpin item is added.
        if (isFromOverview()) {
            if (canPin()) {
                // Item id 1026 must match the pin branch in onOptionsItemSelected.
                menu.add(Menu.NONE, 1026, 2, getString(TextUtils.isEmpty(mBaseObject.getPinId()) ? R.string.Pin_to_Conversation : R.string.Unpin_from_Conversation));
            }
            menu.add(Menu.NONE, 1023, 3, R.string.View_in_Timeline);
        } else {
            if (canPin()) {
                menu.add(Menu.NONE, 1026, 2, getString(TextUtils.isEmpty(mBaseObject.getPinId()) ? R.string.Pin : R.string.Unpin));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home arrow finishes the activity, while the toolbar's navigation click calls
            // onBackPressed.
            getActivity().finish();
        } else if (id == 1026) {
            if (mPresenter != null) {
                // An empty pin id means the transaction is not pinned, so this selection pins it;
                // a set id makes it an unpin. The presenter's reply comes back through
                // showPinMessage.
                boolean isPinOperation = TextUtils.isEmpty(mBaseObject.getPinId());
                mPresenter.updatePinStatus("transaction", mBaseObject.getId(), isPinOperation);
            }
        } else if (id == 1023) {
            // Opens the binder's chat at the feed sequence taken from the arguments.
            MEPClient.openChat(mBaseObject.getBinderId(), getFeedSequence(), null);
        }
        return super.onOptionsItemSelected(item);
    }

    private long getFeedSequence() {
        // Falls back to 0 when there are no arguments or the feed_sequence key is absent.
        return getArguments() != null ? getArguments().getLong("feed_sequence", 0L) : 0L;
    }

    @Override
    protected TransactionContract.PresenterImpl getPresenter() {
        // Each call builds a new presenter instance rather than reusing one.
        return new TransactionContract.PresenterImpl();
    }

    @Override
    public void onFlowDataReady(BinderFlow binderFlow) {
        // The base class handles the flow first, so its state is set before the presenter
        // subscribes.
        super.onFlowDataReady(binderFlow);
        if (mPresenter != null) {
            mPresenter.subscribeTransList();
            mPresenter.subscribeStepList();
            mPresenter.fetchAttachments();
        }
    }

    @Override
    public void preDownloadAttachment(final EntityBase data) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Only files and pages can be downloaded; any other attachment type is ignored.
        if (data instanceof BinderFile) {
            // The download starts only once every permission is granted. Casting the presenter to
            // PageElementsDataProvider requires it to implement that interface.
            mPermissionHelper.checkAndRequestPermissions(activity, 20160, new PermissionHelper.ResultListener() {
                @Override
                public void onAllPermissionsGranted(int requestCode) {
                    DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) mPresenter, (BinderFile) data, false, new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadPages(String documentId, List<BinderPage> pages, boolean convert) {
                            // The presenter may be gone by the time this callback fires, hence the
                            // null check.
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(documentId, pages, convert);
                            }
                        }

                        @Override
                        public void onDownloadResource(String documentId, BinderResource resource) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(documentId, resource);
                            }
                        }
                    });
                }
            });
        } else if (data instanceof BinderPage) {
            mPermissionHelper.checkAndRequestPermissions(activity, 20160, new PermissionHelper.ResultListener() {
                @Override
                public void onAllPermissionsGranted(int requestCode) {
                    // Pages go through downloadByPage, and the result comes back through the same
                    // two callbacks used for files.
                    DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) mPresenter, (BinderPage) data, true, new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadPages(String documentId, List<BinderPage> pages, boolean convert) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(documentId, pages, convert);
                            }
                        }

                        @Override
                        public void onDownloadResource(String documentId, BinderResource resource) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(documentId, resource);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void showAttachmentList(List<BinderReference> attachmentList) {
        if (mViewHolder != null) {
            // Hands the fetched attachment references to the view holder for display.
            mViewHolder.setTransactionAttachment(attachmentList);
        }
    }
}
