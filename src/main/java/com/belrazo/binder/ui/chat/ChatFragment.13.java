package com.belrazo.binder.ui.chat;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.material.card.MaterialCardView;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.binder.ui.action.NewActionActivity;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.pageview.EditableByActivity;
import com.belrazo.binder.ui.share.ShareMenuHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen for one binder. Besides the list it receives voice-comment, emoji grid, emoji
 * backspace, pending-client tip and ACD status callbacks.
 */
public class ChatFragment extends MvpFragment<ChatPresenter>
        implements ChatView, View.OnClickListener, View.OnFocusChangeListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener,
        VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        ChatPendingClientTipViewHolder.OnActionListener,
        ACDStatusViewHolder.StatusListener {
    private static int sPageSize = 20;
    private ImageButton voiceButton;
    private LinearLayout maskLayout;
    private BrandingImageButton sendButton2;
    private MaterialCardView cardView;
    private TextView titleView;
    private TextView subtitleText;
    private FlexibleRichTextView richTextView;
    private View headerView, descriptionView, actionView, footerView;
    private UserBinder binder;
    ListView listView;
    private DecoratedFeed selectedFeed = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    private MentionedPeopleAdapter mentionAdapter;
    private VoiceFeedHelper voiceFeedHelper;
    /**
     * Set when the user marks a feed unread from the menu and the mask view was hidden.
     */
    private boolean badgeDismissed = false;

    /**
     * Runs the action for a context-menu item on the chat list, picked by its numeric item id. The
     * row comes from the position stored in the menu info. Some cases return early when the feed
     * or a needed child object is null, so they do nothing for that row.
     */
    private void handleContextMenuItem(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        // A position outside the current list count is logged and dropped before it reaches
        // getItemAtPosition.
        if (position < 0 || position >= getListItemCount()) {
            Log.i("ChatFragment", "java.lang.IndexOutOfBoundsException  return");
            return;
        }
        final DecoratedFeed ntf = (DecoratedFeed) listView.getItemAtPosition(info.position);
        if (ntf == null)
            return;
        final BinderFeed feed = ntf.getOriginalFeed();
        int menuId = item.getItemId();
        switch (menuId) {
            case 100:
                // copy the comment text, or the web page URL for feed type 7
                if (ntf.getFeedType() == 7) {
                    String webURL = BinderFeedUtil.getWebPageURLWithFeedObject(feed);
                    ClipboardUtil.copyToClipboard(getActivity(), webURL);
                } else {
                    BinderComment comment = BinderFeedUtil.getComment(feed);
                    String commentText = BinderCommentUtil.getNormalComment(comment);
                    ClipboardUtil.copyToClipboard(getActivity(), commentText);
                }
                break;

            case 101:
                // With the delete-message flag on, the dialog handles every case. Otherwise a
                // message with replies goes through a confirmation first, and one without replies
                // is deleted at once.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message))
                    showDeleteMessageDialog(feed);
                else if (BinderFeedUtil.getRepliesCommentCount(feed) > 0) {
                    confirmDeleteMessage(feed);
                } else {
                    if (mPresenter != null) mPresenter.deleteFeed(feed, false);
                }
                break;

            case 102:
                openFlow(ntf, true);
                break;

            // Rich text is forwarded when it is not empty, otherwise the plain text is forwarded.
            // The URL preview is added only when the group enables link previews.
            case 103: {
                // forward the comment to another binder
                BinderComment comt = feed.getBinderComment();
                String data = null;
                if (comt == null)
                    return;
                if(!TextUtils.isEmpty(comt.getRichText())){
                    data = comt.getRichText();
                } else
                    data = comt.getText();
                Bundle args = new Bundle();
                args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
                args.putBoolean("show_current_binder", false);
                args.putString("data", data);
                if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableShowPreviewsForLinks()) {
                    args.putString("url_preview", comt.getURLPreview());
                }
                args.putInt("action_id", 114);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class.getName(), args,
                        "forward_binder_fragment");
                break;
            }

            case 104: {
                // create a to-do from the comment text
                BinderComment comment = feed.getBinderComment();
                if (comment == null)
                    return;
                String text = comment.getText();
                // A to-do is made only from non-empty plain text. Mentioned user ids are resolved
                // from that text against the mention adapter's original values and this binder.
                if (!TextUtils.isEmpty(text)) {
                    if (mPresenter != null)
                        mPresenter.createTodo(text, null,
                                MentionedPeopleUtil.getMentionedUserIds(text, mentionAdapter.getOriginalValues(), binder));
                }
                break;
            }

            case 105:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message))
                    showDeleteMessageDialog(feed);
                else {
                    if (feed != null)
                        if (mPresenter != null) mPresenter.deleteFeed(feed, false);
                    // Playback stops only when the deleted feed is the one now playing, so
                    // deleting a different voice message leaves current audio running.
                    if (voiceFeedHelper != null && voiceFeedHelper.isCurFeedPlaying(ntf))
                        tryToStopMediaPlayer();
                }
                break;

            case 106: {
                if (feed == null)
                    return;
                BinderTodo todo = feed.getTodo();
                if (todo == null)
                    return;
                String name = todo.getName();
                ClipboardUtil.copyToClipboard(getActivity(), name);
                break;
            }

            case 107:
                if (feed != null && feed.getTodo() != null)
                    onForwardTodo(feed.getTodo());
                break;

            case 108:
                showDeleteConfirmDialog(feed, "delete_todo_dlg");
                break;

            case 110:
                if (feed == null)
                    return;
                showAddToDoDialog(feed);
                break;

            case 111:
                editComment(ntf, feed.getBinderComment());
                break;

            case 112:
                if (mPresenter != null) mPresenter.setFlowBookmark(feed.getFlow(), true);
                break;

            case 113:
                // share a meet, a file resource or a file
                if (ntf.getFeedType() == 9) {
                    UserBinder meet = feed.getMeet();
                    if (ntf.getOriginalFeed().getType() == 804) {
                        mPresenter.fetchMeetRecordUrlForShare(ntf.getOriginalFeed(), meet, feed.getMeetRecordSequence());
                    } else {
                        if (meet != null) {
                            String url = meet.getMeetUrl();
                            if (!TextUtils.isEmpty(url))
                                ShareMenuHelper.sharePlainText(url);
                        }
                    }
                } else if (ntf.isFileFeed())
                    shareFeedResource(feed, feed.getResource());
                else
                    requestFileShareUrl(feed.getFile());
                break;

            // The whole feed is the download target. The file and page fields are cleared first so
            // an earlier file or page choice is not used along with it.
            case 114:
                selectedFeed = ntf;
                selectedFile = null;
                selectedPage = null;
                onDownloadRes();
                break;

            case 115:
                BinderPageUtil.onCopyAddress(feed.getFirstPage());
                break;

            case 116:
                if (mPresenter != null) mPresenter.setFlowBookmark(feed.getFlow(), false);
                break;

            // Pages take precedence. With pages, only the first page's file goes into the file
            // list, but the full page list is passed along. Without pages, the resource's file is
            // used, and failing that every file of the feed.
            case 117: {
                List<BinderFile> files = new ArrayList<>();
                List<BinderPage> pages = feed.getPages();
                if (CollectionUtil.isEmpty(pages)) {
                    BinderResource resource = feed.getResource();
                    if (resource != null)
                        files.add(resource.getFile());
                    else
                        files.addAll(feed.getFiles());
                } else {
                    files.add(pages.get(0).getFile());
                }
                copyFeedResources(feed, files, pages);
                break;
            }

            case 118:
                onEditMeetClick(feed);
                break;

            case 119:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message))
                    showDeleteReplyDialog(feed, "delete_chat_reply_dlg");
                else if (feed != null)
                    if (mPresenter != null) mPresenter.deleteFlowComment(feed);
                break;

            case 120:
                showDeleteFileDialog(feed, "delete_flow_attachment_dlg");
                break;

            case 121:
                editComment(ntf, BinderFeedUtil.getComment(feed));
                break;

            case 122:
                editComment(ntf, feed.getPositionComment());
                break;

            case 123:
                editComment(ntf, feed.getPageComment());
                break;

            case 124:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message))
                    showDeleteReplyDialog(feed, "delete_page_reply_dlg");
                else if (feed != null)
                    if (mPresenter != null) mPresenter.deletePageComment(feed);
                break;

            case 125:
                editComment(ntf, feed.getTodoComment());
                break;

            case 126:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message))
                    showDeleteReplyDialog(feed, "delete_todo_reply_dlg");
                else if (feed != null)
                    if (mPresenter != null) mPresenter.deleteTodoComment(feed);
                break;

            case 127:
                showDeleteFileDialog(feed, "delete_todo_attachment_dlg");
                break;

            // Pages in a to-do reference are turned into their files, so the page list handed on
            // stays empty.
            case 128: {
                List<BinderFile> files = new ArrayList<>();
                List<BinderPage> pages = new ArrayList<>();
                for (EntityBase file : feed.getTodoReference().getFiles()) {
                    if (file instanceof BinderFile)
                        files.add((BinderFile) file);
                    else if (file instanceof BinderPage)
                        files.add(((BinderPage) file).getFile());
                }
                copyFeedResources(feed, files, pages);
                break;
            }
            // Unlike the to-do case, pages in a flow reference are kept as pages rather than
            // turned into files.
            case 129: {
                List<BinderFile> files = new ArrayList<>();
                List<BinderPage> pages = new ArrayList<>();
                for (EntityBase file : feed.getFlowReference().getFiles()) {
                    if (file instanceof BinderFile)
                        files.add((BinderFile) file);
                    else if (file instanceof BinderPage)
                        pages.add((BinderPage) file);
                }
                copyFeedResources(feed, files, pages);
                break;
            }
            case 130: {
                List<BinderFile> files = new ArrayList<>();
                for (EntityBase file : feed.getTodoReference().getFiles()) {
                    if (file instanceof BinderFile)
                        files.add((BinderFile) file);
                    else if (file instanceof BinderPage)
                        files.add(((BinderPage) file).getFile());
                }
                requestFileShareUrl(files.get(0));
                break;
            }
            // Only BinderFile entries are collected. Pages in the flow reference are skipped here.
            case 131: {
                List<BinderFile> files = new ArrayList<>();
                for (EntityBase file : feed.getFlowReference().getFiles()) {
                    if (file instanceof BinderFile)
                        files.add((BinderFile) file);
                }
                requestFileShareUrl(files.get(0));
                break;
            }
            case 132: {
                List<BinderFile> files = new ArrayList<>();
                List<BinderPage> pagees = new ArrayList<>();
                for (EntityBase file : feed.getTodoReference().getFiles()) {
                    if (file instanceof BinderFile)
                        files.add((BinderFile) file);
                    else if (file instanceof BinderPage)
                        pagees.add((BinderPage) file);
                }
                // Files take precedence: the first file is chosen, and the first page is used only
                // when the reference holds no file. selectedFeed is cleared so the single object
                // is the target.
                if (!files.isEmpty()) {
                    selectedFile = files.get(0);
                } else if (!pagees.isEmpty()) {
                    selectedPage = pagees.get(0);
                }
                selectedFeed = null;
                onDownloadRes();
                break;
            }
            case 133: {
                List<BinderFile> files = new ArrayList<>();
                List<BinderPage> pagees = new ArrayList<>();
                for (EntityBase file : feed.getFlowReference().getFiles()) {
                    if (file instanceof BinderFile)
                        files.add((BinderFile) file);
                    else if (file instanceof BinderPage)
                        pagees.add((BinderPage) file);
                }
                if (!files.isEmpty()) {
                    selectedFile = files.get(0);
                } else if (!pagees.isEmpty()) {
                    selectedPage = pagees.get(0);
                }
                selectedFeed = null;
                onDownloadRes();
                break;
            }

            case 134:
                showDeleteConversationDialog(feed);
                break;

            case 135:
                showDeletePageDialog(feed);
                break;

            case 136:
                showDeleteFileDialog(feed, "delete_pages_dlg");
                break;

            case 137:
                showDeleteConfirmDialog(feed, "delete_pure_todo_dlg");
                break;

            case 138:
                openTodo(feed.getTodo());
                break;

            case 139:
                showDeleteSignFileDialog(feed);
                break;

            // Same order as the copy case but yields one file: the first page's file, else the
            // resource's file, else the feed's first file.
            case 140: {
                BinderFile file;
                List<BinderPage> pagees = feed.getPages();
                if (CollectionUtil.isEmpty(pagees)) {
                    BinderResource resource = feed.getResource();
                    if (resource != null)
                        file = resource.getFile();
                    else
                        file = feed.getFiles().get(0);
                } else {
                    file = pagees.get(0).getFile();
                }
                moveFileToFolder(file);
                break;
            }

            // The mask is hidden and the badge marked dismissed only when the mask view exists.
            // The feed is marked unread either way.
            case 141: {
                if (feed == null)
                    return;
                if (maskLayout != null) {
                    maskLayout.setVisibility(View.GONE);
                    badgeDismissed = true;
                }
                if (mPresenter != null) {
                    mPresenter.setFeedMaskAsUnread(feed);
                }
                break;
            }

            // A feed without a first page only logs a warning, and the editable-by screen is not
            // opened.
            case 142: {
                if (feed == null) return;
                BinderPage page = feed.getFirstPage();
                if (page != null) {
                    Log.d("ChatFragment", "MENU_ID_EDITABLE_BY: open editable by page");

                    Intent intent = EditableByActivity.getStartIntent(getContext(), page);
                    startActivity(intent);
                } else {
                    Log.w("ChatFragment", "MENU_ID_EDITABLE_BY: invalid page!");
                }
                break;
            }

            // Each branch reads the pin id of the object behind the feed type. An empty pin id
            // means the object is not pinned, so pin becomes true and the call pins it. A
            // non-empty id unpins it. A feed type not listed here sends an empty type and id with
            // pin true.
            case 143: {
                // toggle the pin state of the feed's object
                boolean pin = true;
                String type = "";
                String id = "";
                if (ntf.getFeedType() == 1) {
                    pin = TextUtils.isEmpty(feed.getBinderComment().getPinId());
                    id = feed.getBinderComment().getId();
                    type = "comment";
                } else if (ntf.getFeedType() == 8 ||
                        ntf.getFeedType() == 5 ||
                        ntf.getFeedType() == 10 ||
                        ntf.getFeedType() == 7 ||
                        ntf.getFeedType() == 12 ||
                        ntf.getFeedType() == 28) {
                    pin = TextUtils.isEmpty(feed.getFile().getPinId());
                    id = feed.getFile().getId();
                    type = "file";
                } else if (ntf.getFeedType() == 11) {
                    pin = TextUtils.isEmpty(feed.getTodo().getPinId());
                    id = feed.getTodo().getId();
                    type = "todo";
                } else if (ntf.getFeedType() == 22) {
                    pin = TextUtils.isEmpty(feed.getOriginalSignatureFile().getPinId());
                    id = feed.getOriginalSignatureFile().getId();
                    type = "signature";
                } else if (ntf.getFeedType() == 29 ||
                        ntf.getFeedType() == 32) {
                    pin = TextUtils.isEmpty(feed.getTransaction().getPinId());
                    id = feed.getTransaction().getId();
                    type = "transaction";
                }
                mPresenter.updatePinStatus(type, id, pin);
                break;
            }

            case 144:
                mPresenter.deleteURLPreview(feed.getBinderComment());
                break;

            // The expiry date can be changed only on a transaction that is still open.
            case 145: {
                BinderTransaction transaction = feed.getTransaction();
                if (transaction != null && !transaction.isClosed()) {
                    showDatePicker(feed, transaction.getExpiryDate());
                }
                break;
            }
            case 146:
                confirmDeleteTransaction(feed);
                break;
            // Items 147 and 149 open the new-action screen with 10, items 148 and 150 with 20.
            // Both pass the current binder id and the feed.
            case 147:
            case 148:
            case 149:
            case 150:
                startActivity(menuId == 147 || menuId == 149
                        ? NewActionActivity.getStartIntent(requireContext(), binder.getBinderId(), 10, feed)
                        : NewActionActivity.getStartIntent(requireContext(), binder.getBinderId(), 20, feed));
                break;
            default:
                break;
        }
    }

    /**
     * Sets the record button's look for a state value. 104 shows the stop icon with no background
     * or tint. 103 shows the record icon on a branded circle with the foreground tint. 101 and 102
     * show the record icon with no background. Other values leave the button as it is, and nothing
     * happens before the button exists.
     */
    private void updateRecordButton(int type) {
        if (voiceButton == null)
            return;
        switch (type) {
            case 104:
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
                break;
            case 103:
                voiceButton.setImageResource(R.drawable.chat_action_record);
                Drawable bg = getResources().getDrawable(R.drawable.blue_circle_bg);
                bg.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setBackgroundDrawable(bg);
                voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
                break;
            case 101:
            case 102:
                voiceButton.setBackgroundDrawable(null);
                // An enabled button gets the branding tint and a disabled one gets the disabled
                // tint, so the button's state can be read from its color.
                if (voiceButton.isEnabled())
                    voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                else {
                    voiceButton.setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
                }
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;
            default:
        }
    }
}
