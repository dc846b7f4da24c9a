package com.belrazo.binder.ui.chat;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXActionBanner;
import com.belrazo.mepsdk.widget.mxdatepicker.MXDatePickerDialog;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import java.util.Calendar;
import java.util.List;
import org.parceler.Parcels;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, ChatPendingClientTipViewHolder.OnActionListener, ACDStatusViewHolder.StatusListener {
    private static int pageSize = 20;

    ListView listView;
    ChatAdapter chatAdapter;
    private TextView titleView;
    private MXActionBanner actionBanner;

    private View contentView;
    private View headerView;
    private BrandingImageButton sendButton2;
    private EmojiconAutoMentionedTextView inputEditText;
    private RelativeLayout contentLayout;

    private View inputTextLayout;
    private ImageButton voiceButton;
    private LinearLayout attachmentContainer2;

    private View emptyHeaderView;

    private enum PageType {NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE}

    private int chatOption = 2;
    private BinderFeed editingFeed = null;
    private String chatDraftId = null;

    private boolean emptyHeaderAdded = false;

    private ChatPendingClientTipViewHolder pendingClientTipHolder;

    private boolean isTextMode = false;

    private ConversationModelDelegate conversationDelegate;

    /**
     * Deleted pages and signature files are not opened. Signature files always go to the signing
     * viewer and ignore pageType.
     */
    private void openFlowBaseObject(BinderFeed feed, PageType pageType) {
        if (null == feed) {
            return;
        }
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }
        EntityBase baseObject = flow.getBaseObject();
        if (baseObject == null) {
            return;
        }
        if (baseObject instanceof BinderPage) {
            BinderPage page = (BinderPage) baseObject;
            if (!page.isDeleted()) {
                openBaseInViewer(feed, pageType, page);
            }
        } else if (baseObject instanceof SignatureFile) {
            SignatureFile file = (SignatureFile) baseObject;
            if (file.isDeleted()) {
                return;
            }
            BinderObject binder = feed.getBinderObject();
            Navigator.navigateToViewSignAtFile(getContext(), binder, file, false);
        } else if (baseObject instanceof BinderFile) {
            openBaseInViewer(feed, pageType, (BinderFile) baseObject);
        }
    }

    /**
     * Passing true shows the edit text and attachment bar with no permission check. Passing false
     * does not hide them outright: it re-applies the ACL, so each view stays visible only where
     * sending is allowed. Nothing changes while the presenter is null.
     */
    private void setInputViewsVisible(boolean isVisible) {
        if (isVisible) {
            if (null != inputEditText) {
                inputEditText.setVisibility(View.VISIBLE);
            }
            if (null != attachmentContainer2) {
                attachmentContainer2.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != mPresenter) {
                // With no ACL manager, sending is treated as allowed.
                boolean canSend = MEPCoreManager.getInstance().getACLManager() == null ? true : MEPCoreManager.getInstance().getACLManager().canSendChatMessage();
                if (null != inputEditText) {
                    inputEditText.setVisibility(canSend ? View.VISIBLE : View.GONE);
                }

                if (null != inputTextLayout) {
                    inputTextLayout.setVisibility(canSend ? View.VISIBLE : View.GONE);
                }
                if (null != attachmentContainer2) {
                    attachmentContainer2.setVisibility(canSend ? View.VISIBLE : View.GONE);
                }

                boolean canSendVoice = MEPCoreManager.getInstance().getACLManager() == null ? true : MEPCoreManager.getInstance().getACLManager().canSendVoiceMessage() && MXUIFeatureConfig.isVoiceMessageEnabled();
                if (null != voiceButton) {
                    voiceButton.setVisibility(canSendVoice ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    private void editComment(DecoratedFeed msg, BinderComment comment) {
        // This runs before editingFeed is reassigned, so any editing state it resets belongs to
        // the previous edit.
        cancelEditing();
        editingFeed = msg.getOriginalFeed();

        // Only in chat option 0 are the send views brought up before editing starts.
        if (chatOption == 0)
            showSendMessageViews();

        setInputMode(true);
        if (editingFeed != null && inputEditText != null && comment != null) {
            chatDraftId = BinderCommentUtil.getComment(comment);
            setInputViewsVisible(true);
            inputEditText.setText(chatDraftId);
            // This puts the cursor at the end of the loaded comment text.
            inputEditText.setSelection(chatDraftId.length());
            // Focus and the soft keyboard wait 200 ms, until after the text is set and the input
            // views are made visible.
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEditText.requestFocus();
                    UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
                }
            }, 200);
        }
    }

    /**
     * Only these three feed types go through the 2FA check before the context menu.
     */
    private boolean isMediaFeedType(DecoratedFeed msg) {
        int type = msg.getOriginalFeedType();
        return type == 200 ||
                type == 201 ||
                type == 606;
    }

    /**
     * With no message, the menu opens at once. If this binder's chat controller has a 2FA listener
     * and the feed is a media type, the menu opens only when the callback reports true. A false
     * result or an error leaves it closed.
     */
    private void show2FAContextMenu(final DecoratedFeed msg, final View view) {
        Log.i("ChatFragment", "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", msg, view);
        if (msg == null) {
            getActivity().openContextMenu(view);
            return;
        }
        String binderId = msg.getOriginalFeed().getBinderId();
        // The controller is looked up per binder id under the "ChatController" key, so a binder
        // with no registered controller skips the 2FA step.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
        if (chatController != null && chatController.get2FAActionListener() != null &&
                isMediaFeedType(msg)) {
            chatController.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i("ChatFragment", "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", result);
                    if (result) {
                        getActivity().openContextMenu(view);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e("ChatFragment", "check2FABeforeShowContextMenu: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i("ChatFragment", "check2FABeforeShowContextMenu: No 2FA required");
            getActivity().openContextMenu(view);
        }
    }

    /**
     * objectId and itemId travel as extras so this fragment's click handler can tell which feed to
     * delete. The tag tells this dialog apart from others.
     */
    private void showDeleteFileDialog(BinderFeed feed, String tag) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder dlgBuilder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String message = ApplicationDelegate.getString(R.string.Msg_delete_file);
        dlgBuilder.setTitle(title);
        dlgBuilder.setMessage(message);
        dlgBuilder.setPositiveButton(ApplicationDelegate.getString(R.string.Delete), this);
        dlgBuilder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);

        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        dlgBuilder.setExtras(args);
        super.showDialog(dlgBuilder.create(), tag);
    }

    private void showCallBackDialog(BinderMember member) {
        if (member == null) {
            return;
        }
        // Deleted users get no call-back prompt.
        if (member.isDeletedUser()) {
            return;
        }
        AlertDialogFragment.Builder dlgBuilder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.You_are_about_to_make_a_call);
        String message = ApplicationDelegate.getString(R.string.You_are_about_to_call_back, UserNameUtil.getDisplayName(member));
        dlgBuilder.setTitle(title).setMessage(message);
        // The member's ids go with the dialog so the positive button can find whom to call back.
        Bundle args = new Bundle();
        args.putString("objectId", member.getObjectId());
        args.putString("itemId", member.getId());
        dlgBuilder.setExtras(args);
        dlgBuilder.setPositiveButton(R.string.Call, this);
        dlgBuilder.setNegativeButton(R.string.Cancel, this);

        super.showDialog(dlgBuilder.create(), "dial_missed_call_dlg");

    }

    /**
     * Only feeds of type 200 are searched. The first non-null playable page wins; otherwise the
     * result is null.
     */
    private BinderPage findPlayablePage(BinderFeed feed) {
        if (feed == null) {
            return null;
        }
        if (feed.getType() == 200) {
            List<BinderPage> pages = feed.getPages();
            if (pages != null) {
                for (BinderPage page : pages) {
                    if (page != null && page.isPlayable()) {
                        return page;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Only pages and files can be opened here. Media playback is stopped before navigating, and
     * nothing happens when the feed has no binder.
     */
    private void openBaseInViewer(BinderFeed feed, PageType pageType, EntityBase base) {
        if (feed == null || pageType == null || base == null) {
            return;
        }
        if (!(base instanceof BinderPage) && !(base instanceof BinderFile)) {
            return;
        }
        BinderObject binder = feed.getBinderObject();
        if (binder != null) {
            tryToStopMediaPlayer();
            switch (pageType) {
                case NORMAL_PAGE:
                    Navigator.navigateToPageView(getActivity(), binder, base);
                    break;
                case COMMENT_PAGE:
                    Navigator.navigateToCommentAtPageView(getActivity(), binder, null, base);
                    break;
                case ANNOTATE_PAGE:
                    Navigator.navigateToAnnotationAtPageView(getActivity(), binder, base, false);
                    break;
                case EDIT_PAGE:
                    Navigator.navigateToEditAtPageView(getActivity(), binder, base, false);
                    break;
                case RECORDING_PAGE:
                    Navigator.navigateToAutoRecordingAtPageView(getActivity(), binder, base);
                    break;

            }
        }
    }

    private void openAttachmentFile(BinderFeed feed, Integer i) {
        BinderResource resource = getAttachmentResource(feed, i);
        if (resource == null) {
            Log.e("ChatFragment", "No resource");
            return;
        }
        BinderFile attachment = resource.getFile();
        if (attachment != null) {
            Navigator.navigateToPageView(getActivity(), feed.getBinderObject(), attachment);
        }
    }

    /**
     * A negative index, or one at or past the end of the email attachments, yields null instead of
     * throwing.
     */
    private BinderResource getAttachmentResource(BinderFeed feed, int index) {
        if (feed == null) {
            return null;
        }
        if (index < 0) {
            return null;
        }
        List<BinderResource> attachments = feed.getEmailAttachments();
        if (index < attachments.size()) {
            return attachments.get(index);
        }
        return null;
    }

    private void fetchPublicViewUrlForShare2(BinderFeed feed, BinderResource resource) {
        if (mPresenter != null) {
            mPresenter.fetchPublicViewUrlForShare(feed, resource);
        }
    }

    private void openTodo(Object obj) {
        if (conversationDelegate != null) {
            conversationDelegate.openTodo((AbsTodo) obj, true);
        }
    }

    /**
     * Only the file's item id and object id are passed to the chooser, wrapped with Parceler.
     */
    private void moveFileToFolder(BinderFile file) {
        if (file == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", getBinderId2());

        bundle.putBoolean("only_show_folders", true);
        bundle.putInt("action_module", 2);
        bundle.putString("action_type", "action_move_files");
        // The UserBinderVO is forwarded from this fragment's own arguments, so those arguments
        // must be present.
        bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));

        BinderFileVO entity = new BinderFileVO();
        entity.setItemId(file.getId());
        entity.setObjectId(file.getObjectId());
        bundle.putParcelable("entity", Parcels.wrap(entity));

        bundle.putInt("action_id", 126);

        // jump to select folder fragment directly
        bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), bundle, SelectFolderFragment.TAG);
    }

    /**
     * The copy action type and id are set only when there are files to copy. The presenter keeps
     * the files so the chooser's result can use them later.
     */
    private void copyFeedResources(BinderFeed feed, List<BinderFile> files, List<BinderPage> pages) {
        if (feed == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", getBinderId2());
        bundle.putInt("action_module", 2);
        if (files != null && !files.isEmpty()) {
            bundle.putString("action_type", "action_copy_feed_resource");
            bundle.putInt("action_id", 124);
            if (mPresenter != null) {
                mPresenter.setCopiedFiles(files);
            }
        }

        bundle.putBoolean("only_show_folders", true);
        bundle.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        bundle.putBoolean("show_current_binder", canWrite());
        bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
        // When copying to another binder is possible, the binder picker opens first. Otherwise the
        // flow goes straight to the folder picker for the current binder.
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
        } else {
            bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), bundle, SelectFolderFragment.TAG);
        }
    }

    private void scrollToPosition(int n) {
        if (n < 0) {//n = item position
            return;
        }
        //c = row position
        int c = getListItemCount() - n;
        // The listener is registered before notifyDataSetChanged() so that it is already in place
        // for the layout pass the refresh triggers, and the scroll runs against the new rows. The
        // position is flipped because rows count from the other end: with 50 items and n = 10, the
        // row is 40.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollToPositionListener(this, c));
        chatAdapter.notifyDataSetChanged();
    }

    private void openFlow(DecoratedFeed msg, boolean isPrivateChat) {
        // Feeds whose resource is still converting are not opened.
        if (msg != null && !msg.isResourceConverting()) {
            BinderFeed feed = msg.getOriginalFeed();
            Navigator.navigateToFlow(getActivity(), feed, isPrivateChat);
        }
    }

    /**
     * Files are tried in list order. Deleted pages are skipped, and the first remaining page or
     * file is opened, so at most one viewer is started.
     */
    private void openFlowReferenceFile(BinderFeed feed, PageType pageType) {
        if (feed == null) {
            return;
        }
        FlowReference flowRef = feed.getFlowReference();
        if (flowRef == null || flowRef.isDeleted()) {
            return;
        }
        List<EntityBase> files = flowRef.getFiles();
        if (files == null || files.isEmpty()) {
            return;
        }
        for (EntityBase base : files) {
            if (base instanceof BinderPage) {
                BinderPage page = (BinderPage) base;
                if (page.isDeleted()) {
                    continue;
                }
                openBaseInViewer(feed, pageType, page);
                return;
            }
            if (base instanceof BinderFile) {
                openBaseInViewer(feed, pageType, (BinderFile) base);
                return;
            }
        }
    }

    @Override
    public void showBinderEmail(String email) {
    }

    @Override
    public void onProgressbarUpdate(ProgressBar progressBar, TextView statusTxtView, boolean isPending) {
    }

    @Override
    public void onRequestDownloadUrlFailed(int errCode, String errMsg) {
    }

    private void showRetryDialog(final UserBinder data, int error, final boolean isInvitation) {
        AlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());
        // Error 3000 gets the no-connection text; every other code gets the generic retry text.
        if (error == 3000) {
            builder.setTitle(R.string.No_Internet_Connection).setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.setTitle(R.string.Something_went_wrong).setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }
        builder.setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry repeats the original action: an invitation is resent, or otherwise
                        // the social connection is reactivated. Both use the tip holder's resend
                        // view.
                        if (isInvitation) {
                            mPresenter.resendInvitation(pendingClientTipHolder.mResendTv);
                        } else {
                            mPresenter.reactiveSocialConnection(pendingClientTipHolder.mResendTv);
                        }
                    }
                })
                .show();
    }

    private void toggleHeaderEmptyView(boolean isVisible) {
        if (isVisible) {
            if (emptyHeaderView == null) {
                emptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_header_empty_view, null);
            }
            // The flag stops the same header from being added twice. The inflated view is kept and
            // reused on later toggles.
            if (!emptyHeaderAdded) {
                listView.addHeaderView(emptyHeaderView);
                emptyHeaderAdded = true;
            }
        } else if (emptyHeaderView != null) {
            listView.removeHeaderView(emptyHeaderView);
            emptyHeaderAdded = false;
        }
    }

    private void showDatePicker(final BinderFeed feed, long currentExp) {
        Calendar selectedCal = Calendar.getInstance();

        // The current expiration is preselected only if it lies in the future; otherwise today is
        // preselected. This matches the minimum date set below.
        if (currentExp > selectedCal.getTimeInMillis()) {
            selectedCal.setTimeInMillis(currentExp);
        }

        // The earliest selectable date is today.
        new MXDatePickerDialog.Builder(requireContext())
                .setSelectionMode(1)
                .setAccentColor(OrgBranding.getInstance().getBrandingColor())
                .setMXPositiveButton(getString(R.string.OK), null)
                .setMXNegativeButton(getString(R.string.Cancel), null)
                .setMXNeutralButton(getString(R.string.Clear), null)
                .setMXTitle(getString(R.string.Select_Date))
                .setMinDate(Calendar.getInstance())
                .setSelectedDate(selectedCal)
                .setOnMXDateSetListener((year, monthOfYear, dayOfMonth, isDateSelected) -> {
                    long expirationTime = 0L;

                    if (isDateSelected) {
                        Calendar cal = Calendar.getInstance();
                        // Calendar months are zero-based, so monthOfYear goes in unchanged. The
                        // time is fixed at 00:00:01 local time on the chosen day. When no date is
                        // selected (for example after Clear), 0 is sent as the expiration.
                        cal.set(year, monthOfYear, dayOfMonth, 0, 0, 1);
                        expirationTime = cal.getTimeInMillis();
                    }

                    ChatFragment.this.mPresenter.setTransactionExpirationDate(feed, expirationTime);

                })
                .show();
    }

}
