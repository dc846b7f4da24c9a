package com.belrazo.binder.ui.flow.todo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.VerticalButtonAlertDialog;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.FlowShareFileHelper;
import com.belrazo.binder.ui.todo.EditingTodoControlsFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.DataState;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class TodoDetailsFragment extends AbsFlowDetailsFragment<TodoDetailsPresenterImpl, BinderTodo, TodoFlowViewHolder> implements TodoDetailsView {
    public static final String TAG = TodoDetailsFragment.class.getSimpleName();

    /**
     * Feed position passed in as "feed_sequence" (0 when absent); the View in Timeline item uses
     * it to open the chat at that entry.
     */
    private long feedSequence;

    /**
     * Finishes the host activity on an "action_kill_activity" broadcast; it is registered with
     * LocalBroadcastManager, so only in-process broadcasts reach it.
     */
    BroadcastReceiver killActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("action_kill_activity")){
                getActivity().finish();
            }
        }
    };

    @Override
    protected boolean canEdit() {
        Log.d(TAG, "canEdit() binderTodo={}, isCompleted={}", mBaseObject,
                (mBaseObject != null && mBaseObject.isCompleted()));
        return mBaseObject != null && !mBaseObject.isCompleted() && super.canWrite();
    }

    /**
     * A pin edit type of 0 on the binder lets anyone pin. Any other value, or no binder object
     * yet, falls back to whether the current user is internal.
     */
    public boolean canPin() {
        if(mBinderObject != null && mBinderObject.getPinEditType() == 0) {
            return true;
        }
        return MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
    }

    @Override
    public void closeView() {
        Log.i(TAG, "closeView");
        onClose();
    }

    private void copyTo() {
        Log.i(TAG, "clickOnCopyTo");
        if (mPresenter != null) {
            mPresenter.copyOrMoveTo(false);
        }
    }

    /**
     * Asks for confirmation before deleting. Only the confirm button reaches the presenter;
     * cancelling does nothing.
     */
    private void confirmDelete() {
        Log.i(TAG, "clickOnDelete");
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item), R.string.Delete, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        if(mPresenter != null) {
                            mPresenter.delete();
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    /**
     * Deletes the to-do immediately, with no confirmation dialog.
     */
    public void deleteBinderTodo() {
        if(mPresenter != null) {
            mPresenter.delete();
        }
    }

    @Override
    protected void deleteReplyFeedQuietly(BinderFeed replyFeed) {
        mPresenter.deleteTodoComment(replyFeed);
    }

    public void deleteTodoAttachment(BinderReference reference) {
        if(mPresenter != null) {
            mPresenter.deleteTodoAttachment(reference);
        }
    }

    @Override
    protected String getBinderId() {
        String id = "";
        if (mBaseObject != null) {
            id = mBaseObject.getBinderId();
        }
        return id;
    }

    @Override
    protected long getDueDate() {
        long dueDate = super.getDueDate();
        if(dueDate == 0) {
            if(mBaseObject != null) {
                dueDate = mBaseObject.getDueDate();
            }
        }
        return dueDate;
    }

    @Override
    protected BinderFeed getOriginalFeed() {
        return mBaseObject.getOriginalFeed();
    }

    @Override
    protected boolean getPriority() {
        return mBaseObject.isMarked();
    }

    @Override
    protected long getReminderTime() {
        return mBaseObject.getReminderTime();
    }

    @Override
    protected TodoDetailsPresenterImpl getPresenter() {
        return new TodoDetailsPresenterImpl();
    }

    @Override
    protected TodoFlowViewHolder createHeaderViewHolder() {
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_todo_details, null, false);
        return new TodoFlowViewHolder(getContext(), mRootView, this);
    }

    @Override
    protected boolean hasAddFile() {
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                .getObject(getBinderId(), "ChatController");
        boolean enabled = true;
        if (chatController != null && chatController.getChatConfig() != null) {
            enabled = chatController.getChatConfig().isAddFileEnabled();
        }
        return mPresenter != null && mPresenter.hasAddFile() && enabled;
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            int text = data.getIntExtra("state_code", -1);
            if (text == DataState.State.COMPLETED.ordinal()) {
                View contentView = getActivity().findViewById(android.R.id.content);
                if (contentView == null) {
                    return;
                }
                SnackbarUtil.show(contentView, R.string.Saved_successfully, Snackbar.LENGTH_SHORT);
            } else if (text == DataState.State.FAILED.ordinal()) {
                AndroidUtils.showSomethingWrongBrandingDialog(getContext(), null);
            }
        }
    }

    @Override
    public void onAttachmentItemClick() {
        Fragment fragment = new TodoAttachmentsFragment();
        fragment.setTargetFragment(this, 256);
        Bundle args = new Bundle();
        BinderTodoVO vo = new BinderTodoVO();
        vo.copyFrom(mBaseObject);
        args.putParcelable("arg_todo", Parcels.wrap(vo));
        UIDevice.pushFragment(getActivity(), fragment, args, true, TodoAttachmentsFragment.TAG);
    }

    @Override
    public void onBinderDataReady(BinderTodo binderTodo) {
        mBaseObject = binderTodo;
        if (mBinderObject == null) {
            mBinderObject = new BinderObject();
            mBinderObject.setObjectId(binderTodo.getBinderId());
        }
        if(mViewHolder != null) {
            mViewHolder.setBaseObject(mBaseObject);
            mViewHolder.setCanWrite(canWrite());
            mViewHolder.setActivity(getActivity());
        }
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        updateInputBox();

        if(canWrite() && isShowSoftKeyboard()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyBoard(true);
                }
            }, 1000);

        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("delete_todo_attachment_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String gid = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderReference reference = new BinderReference();
                reference.setObjectId(gid);
                reference.setId(itemId);
                deleteTodoAttachment(reference);
            }
        } else {
            super.onClickPositive(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter("action_kill_activity");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(killActivityReceiver, filter);

        // The to-do arrives as a Parceler-wrapped BinderTodoVO and is converted back to a
        // BinderTodo.
        if(getArguments().containsKey("BinderTodoVO")) {
            mBaseObject = ((BinderTodoVO)Parcels.unwrap(getArguments().getParcelable("BinderTodoVO"))).toBinderTodo();
        }
        // The share helper and chat config are set up only when a to-do was supplied, since both
        // are keyed by its binder id.
        if (mBaseObject != null) {
            mShareHelper = new FlowShareFileHelper(this, mPermissionHelper, this, this);
            mShareHelper.setBinderId(mBaseObject.getBinderId());
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                    .getObject(mBaseObject.getBinderId(), "ChatController");
            if (mChatController != null) {
                mChatConfig = mChatController.getChatConfig();
            }
        }
        feedSequence = getArguments().getLong("feed_sequence", 0L);
        mPresenter.setBaseObject(mBaseObject);
        if(getArguments().containsKey("arg_start_from_tag")) {
            int from = getArguments().getInt("arg_start_from_tag");
            mPresenter.setFromMytodoList(from == 1 || from == 4);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Editing Controls appears only for internal users who can edit.
        if(canEdit() && MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            menu.add(Menu.NONE, 1024, Menu.NONE, R.string.Editing_Controls);
        }
        // Without an ACL manager, internal sharing counts as allowed. Copy to is offered only for
        // a loaded, incomplete to-do.
        if(MEPCoreManager.getInstance().getACLManager() != null?
                MEPCoreManager.getInstance().getACLManager().canShareInternally():true) {
            if (mBaseObject != null && !mBaseObject.isCompleted()) {
                menu.add(0, 1004, 0, R.string.Copy_to);
            }
        }
        // Opened from the overview, the pin label refers to the conversation and View in Timeline
        // is added. Otherwise only the plain Pin/Unpin label is used. An empty pin id means the
        // item is not pinned, so the Pin wording is shown.
        if(isFromOverview()) {
            if(canPin()) {
                menu.add(Menu.NONE, 1026, Menu.NONE, getString(TextUtils.isEmpty(mBaseObject.getPinId())? R.string.Pin_to_Conversation : R.string.Unpin_from_Conversation));
            }
            menu.add(Menu.NONE, 1023, Menu.NONE, R.string.View_in_Timeline);
        }else if(canPin()) {
            menu.add(Menu.NONE, 1026, Menu.NONE, getString(TextUtils.isEmpty(mBaseObject.getPinId())? R.string.Pin : R.string.Unpin));
        }
        // Delete needs a non-overview entry and edit rights. External users also need a loaded
        // to-do whose editable editor type is 0. The early return only skips Delete, because
        // nothing else follows.
        if(! isFromOverview() && canEdit()) {
            if(!MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser() && (mBaseObject == null || mBaseObject.getEditableEditorType() != 0)) {
                return;
            }
            menu.add(Menu.NONE, 1002, Menu.NONE, R.string.Delete);
        }
    }

    @Override
    public void onDeleteAttachment(EntityBase bao) {
        if (bao instanceof FlowReference) {
            showDeleteFlowAttachmentDialog((FlowReference) bao);
        } else if (bao instanceof BinderReference) {
            showDeleteTodoAttachmentDialog((BinderReference) bao);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(killActivityReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1004:
                copyTo();
                break;
            case 1008:
                moveTo();
                break;
            case 1024: {
                // enter Editing Controls page
                Bundle args = new Bundle();
                BinderTodoVO binderTodoVO = new BinderTodoVO();
                binderTodoVO.copyFrom(mBaseObject);
                args.putParcelable("BinderTodoVO", Parcels.wrap(binderTodoVO));
                // Uses request code 1 so the outcome is reported in onActivityResult.
                UIDevice.showAdaptiveUIForResult(getActivity(), this, 1, Navigator.getActivity(8), EditingTodoControlsFragment.class.getName(), args);
            }
            break;
            case 1026: {
                // An empty pin id means the item is currently unpinned, so this request pins it;
                // otherwise it unpins.
                boolean isPin = TextUtils.isEmpty(mBaseObject.getPinId());
                mPresenter.updatePinStatus("todo", mBaseObject.getId(), isPin);
            }
            break;
            case 1002:
                confirmDelete();
                break;
            case 1023:
                // Opens the binder's chat positioned at feedSequence.
                MEPClient.openChat(mBaseObject.getBinderId(), feedSequence, null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar vToolbar = view.findViewById(R.id.toolbar_flow_detail);
        vToolbar.setVisibility(View.VISIBLE);
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity)activity;
            appCompatActivity.setSupportActionBar(vToolbar);
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                BinderMember creator = mBaseObject.getCreator();
                long createTime = mBaseObject.getCreatedTime();
                actionBar.setTitle(UserNameUtil.getMemberFullName(creator));
                actionBar.setSubtitle(DateFormatNewUtil.formatTime(createTime));
            }
            setHasOptionsMenu(true);
        }
        // The back icon closes the screen through the same onClose used by closeView.
        vToolbar.setNavigationIcon(R.drawable.mep_btn_back);
        vToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        // Toolbar children at positions 1 and 2 are taken to be the avatar and the title text.
        // Both open the creator's profile, so a change in the toolbar's child order changes which
        // views respond.
        View childAvatar = vToolbar.getChildAt(1);
        if (childAvatar != null) {
            childAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mBaseObject != null) {
                        showMemberProfile(mBaseObject.getCreator());
                    }
                }
            });
        }

        View childTextView = vToolbar.getChildAt(2);
        if (childTextView != null) {
            childTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mBaseObject != null) {
                        showMemberProfile(mBaseObject.getCreator());
                    }
                }
            });
        }

        // Lets the share helper reattach to a file selector in the child fragment manager.
        if(mShareHelper != null) {
            mShareHelper.checkFileSelector(getChildFragmentManager());
        }
    }

    @Override
    protected void otherMenuHandler(MenuItem menuItem, DecoratedFeed entryVO) {
        if(entryVO == null) return;
        BinderFeed feed = entryVO.getOriginalFeed();
        BinderComment comment = feed.getTodoComment();
        switch (menuItem.getItemId()) {
            case 1020:
                String text = BinderCommentUtil.getComment(comment);
                ClipboardUtil.copyToClipboard(getActivity(), text);
                break;
            case 1013:
                showDeleteTodoAttachmentDialog(feed.getTodoReference());
                break;
            case 1021:
                // Saves the feed and comment being edited, with edit type 5, so that sendEditText
                // then updateTodoComment can send the change against that feed.
                mEditFeed = entryVO.getOriginalFeed();
                mEditComment = comment;
                mType = 5;
                startEditMessage();
                break;
            case 1022:
                // The enable_show_delete_message flag decides between a confirmation dialog and an
                // immediate delete.
                if(Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyConfirm(entryVO.getOriginalFeed());
                } else {
                    deleteReplyFeedQuietly(entryVO.getOriginalFeed());
                }
                break;
        }
    }

    @Override
    public void selectTargetBinder(boolean isCopy) {
        Bundle args = new Bundle();
        args.putInt("action_id", 180);
        args.putInt("arg_start_from_tag", 3);
        args.putBoolean("show_current_binder", !isCopy);
        if(mBaseObject != null) {
            args.putString("sourceBoardId", mBaseObject.getBinderId());
        }

        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(8), ForwardBinderFragment.class, args);
    }

    @Override
    protected void sendEditText() {
        if (mEditor == null)
            return;
        String message = mEditor.getText().toString();
        updateTodoComment(message);
    }

    @Override
    public void setReminderDate(long time) {
        Log.i(TAG, "setReminderDate: time={}", time);
        if(mViewHolder != null) {
            mViewHolder.setRemindMe(time);
        }
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    /**
     * A null reference shows nothing. The ids go into the dialog's extras, and the
     * "delete_todo_attachment_dlg" tag routes the positive click back to onClickPositive.
     */
    protected void showDeleteTodoAttachmentDialog(BinderReference bao) {
        if (bao != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment));
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle bundle = new Bundle();
            bundle.putString("objectId", bao.getObjectId());
            bundle.putString("itemId", bao.getId());
            builder.setExtras(bundle);
            super.showDialog(builder.create(), "delete_todo_attachment_dlg");
        }
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showPinMessage(boolean isPin) {
        View contentView = getActivity().findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        SnackbarUtil.show(contentView, isPin? R.string.Pinned_item_added : R.string.Pinned_item_removed, Snackbar.LENGTH_LONG);
    }

    @Override
    public void showUnableToCompleteTodoDialog() {
        if(MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            VerticalButtonAlertDialog.Builder builder = new VerticalButtonAlertDialog.Builder(getContext());
            builder.setTitle(R.string.Unable_to_complete)
                    .setMessage(R.string.This_todo_can_only_be_completed_by_assignees)
                    .setNegativeButton(R.string.Dismiss, null)
                    .setPositiveButton(R.string.Editing_Controls, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle args = new Bundle();
                    BinderTodoVO binderTodoVO = new BinderTodoVO();
                    binderTodoVO.copyFrom(mBaseObject);
                    args.putParcelable("BinderTodoVO", Parcels.wrap(binderTodoVO));
                    UIDevice.showAdaptiveUIForResult(getActivity(), TodoDetailsFragment.this, 1, Navigator.getActivity(8), EditingTodoControlsFragment.class.getName(), args);
                }
            });
            builder.show();
        } else {
            BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
            builder.setTitle(R.string.Unable_to_complete)
                    .setMessage(R.string.This_field_was_locked_by_internal_users_so_that_only_the_assignee_can_complete_it)
                    .setCancelable(false)
                    .setNegativeButton(R.string.Dismiss, null);
            builder.show();
        }
    }

    @Override
    public void showUnableToEditTodoDialog() {
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(R.string.Unable_to_edit)
                    .setMessage(R.string.Editing_of_this_todo_was_locked_by_internal_users)
                    .setCancelable(false)
                    .setNegativeButton(R.string.Dismiss, null);
        builder.show();
    }

    @Override
    public void updateHeaderView() {
        if(getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Passes the feed saved by the edit action and the user ids mentioned in the text, then clears
     * mEditFeed so the next send does not reuse it.
     */
    public void updateTodoComment(String content) {
        mPresenter.updateTodoComment(mEditFeed, content, getMentionedUserIds(content));
        mEditFeed = null;
    }

    @Override
    public void updateUI() {
        Log.i(TAG, "updateUI");
        if(mViewHolder != null) {
            mViewHolder.updateTaskInfo(mBaseObject);
        }
    }

    private void moveTo() {
        Log.i(TAG, "clickOnMove");
        if (mPresenter != null) {
            mPresenter.copyOrMoveTo(true);
        }
    }

    /**
     * Start tag 4 marks entry from the overview; a missing tag means it was not.
     */
    private boolean isFromOverview() {
        return super.getArguments().containsKey("arg_start_from_tag")
                && super.getArguments().getInt("arg_start_from_tag") == 4;
    }

    /**
     * No profile opens for disabled or deleted members, when the user profile page flag is off, or
     * when the fragment has no activity.
     */
    private void showMemberProfile(BinderMember member) {
        if (member.isDisabled() || member.isDeleted()) {
            return;
        }
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = ProfileDetailsActivity.getStartIntent(activity, member, true, true);
        startActivity(intent);
    }
}
