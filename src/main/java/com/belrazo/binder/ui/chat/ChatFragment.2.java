package com.belrazo.binder.ui.chat;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.BinderCapabilityHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener,
        View.OnFocusChangeListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener,
        VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, ChatPendingClientTipViewHolder.OnActionListener,
        ACDStatusViewHolder.StatusListener {

    private TextView titleView;
    private ImageView avatarView;
    private View headerView;

    ListView listView;

    private ChatConfig chatConfig;
    private Map<BinderMember, Long> memberTimestamps = new HashMap<>();

    private boolean contextMenuDisabled;

    // Builds the long-press menu for the feed under the pressed list row
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            // When disabled, the method returns before the base call, so not even base items
            // appear.
            if (contextMenuDisabled) {
                return;
            }
            // Base items are added before any feed-specific ones, so they come first in the menu.
            ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);
            // The cast assumes the menu was opened from an AdapterView row.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            DecoratedFeed decoFeed = (DecoratedFeed) listView.getItemAtPosition(
                    info.position);
            // A row with no feed keeps only the base items.
            if (decoFeed == null) {
                return;
            }
            // Any edit in progress is cancelled before the menu is built, even if no feed items
            // get added.
            cancelEditing();

            int feedType = decoFeed.getFeedType();
            BinderFeed feed = decoFeed.getOriginalFeed();
            int feedStatus = feed.getType();
            // Stays false when the feed has no flow. Bookmark items are also skipped in that case.
            boolean isBookmarked = false;
            BinderFlow flow = feed.getFlow();
            if (flow != null) {
                isBookmarked = flow.isBookmarked();
            }
            // The feed-level favorite flag is kept apart from the flow bookmark. Both can show a
            // "Bookmark" label, but under different ids (110 versus 112/116).
            boolean bmscomment = feed.isFavorite();

            // A new helper is built on each long-press, so capabilities reflect the binder at that
            // moment.
            BinderCapabilityHelper binderCapabilityHelper = new BinderCapabilityHelper(feed.getBinderObject(), mPresenter.ownerHasDelegate());

            // All three windows are computed up front, whatever the branch. Edit and delete use
            // separate expiry values, so a comment can stay deletable after it stops being
            // editable, or the other way round.
            boolean canEditComment = BinderFeedUtil.isEditOrDeleteTimeValid(feed, BinderUtil.getCommentEditExpireTime(chatConfig));
            boolean canDeleteComment = BinderFeedUtil.isEditOrDeleteTimeValid(feed, BinderUtil.getCommentDeleteExpireTime(chatConfig));
            boolean canDeleteFile = BinderFeedUtil.isEditOrDeleteTimeValid(feed, BinderUtil.getFileDeleteExpireTime(chatConfig));

            // A non-null chatConfig always overrides the flag, even when the flag is on and the
            // config setting is off.
            boolean enableShowMenuForTextAudioMassage = Flaggr.getInstance().isEnabled(R.bool.enable_show_menu_for_text_audio_massage);
            if (chatConfig != null) {
                enableShowMenuForTextAudioMassage = chatConfig.isMessageFeedMenuEnabled();
            }

            // Every item uses group 1 and order 0, so the menu shows items in the order they are
            // added here. Reordering the add calls reorders the menu.
            if (feedType == 1) {
                // When message menus are off, this type keeps only the base items.
                if (!enableShowMenuForTextAudioMassage) {
                    return;
                }
                if (flow != null) {
                    if (binderCapabilityHelper.canReplyComment()) {
                        menu.add(1, 102, 0,
                                getString(R.string.Reply));
                    }
                    if (binderCapabilityHelper.canBookmark()) {
                        if (isBookmarked) {
                            menu.add(1, 116, 0,
                                    getString(R.string.Remove_bookmark));
                        } else {
                            menu.add(1, 112, 0,
                                    getString(R.string.Bookmark));
                        }
                    }
                }
                if (binderCapabilityHelper.canFavorite()) {
                    menu.add(1, 110, 0,
                            getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                }

                if (binderCapabilityHelper.canForwardMessage()) {
                    menu.add(1, 103, 0, getString(R.string.Copy_to));
                }

                if (binderCapabilityHelper.canCopyMessage()) {
                    menu.add(1, 100, 0, getString(R.string.Copy));
                }

                // Edit needs all three checks: the edit window, the feed's own rule and the
                // capability.
                if (canEditComment && BinderFeedUtil.canEdit(feed) && binderCapabilityHelper.canEdit()) {
                    menu.add(1, 111, 0, getString(R.string.Edit));
                }
                if (binderCapabilityHelper.canAddTodo()) {
                    menu.add(1, 104, 0,
                            getString(R.string.Add_a_To_Do));
                }

                if (binderCapabilityHelper.canCreateApproval()) {
                    menu.add(1, 147, 0,
                            getString(R.string.create_approval));
                }

                if (binderCapabilityHelper.canCreateAcknowledgement()) {
                    menu.add(1, 148, 0,
                            getString(R.string.create_acknowledgement));
                }

                if (binderCapabilityHelper.canPin()) {
                    // Pin and link preview both read the feed's comment without a null check, so
                    // this type is expected to always carry one.
                    menu.add(1, 143, 0, !TextUtils.isEmpty(feed.getBinderComment().getPinId()) ? getString(R.string.Unpin) : getString(R.string.Pin));
                }

                if (binderCapabilityHelper.canRemoveLinkPreview(feed.getBinderComment())) {
                    menu.add(1, 144, 0, getString(R.string.Remove_Link_Preview));
                }

                if (canDeleteComment && BinderFeedUtil.canDelete(feed) && binderCapabilityHelper.canDelete()) {
                    // The recall flag changes only the label. The item id stays 101 either way.
                    menu.add(1, 101, 0,
                            Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? getString(R.string.Recall) : getString(R.string.Delete));
                }
                if (!feed.isSentFromMyself()) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            } else if (feedType == 0) {
                if (!enableShowMenuForTextAudioMassage) {
                    return;
                }
                if (flow != null) {
                    if (binderCapabilityHelper.canReplyComment()) {
                        menu.add(1, 102, 0,
                                getString(R.string.Reply));
                    }
                    if (binderCapabilityHelper.canBookmark()) {
                        if (isBookmarked) {
                            menu.add(1, 116, 0,
                                    getString(R.string.Remove_bookmark));
                        } else {
                            menu.add(1, 112, 0,
                                    getString(R.string.Bookmark));
                        }
                    }
                }
                if (binderCapabilityHelper.canFavorite()) {
                    menu.add(1, 110, 0,
                            getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                }
                if (canDeleteComment && BinderFeedUtil.canDelete(feed) && binderCapabilityHelper.canDelete()) {
                    // Same label choice as the branch above, but under id 105 instead of 101.
                    menu.add(1, 105, 0,
                            Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? getString(R.string.Recall) : getString(R.string.Delete));
                }
                if (!feed.isSentFromMyself()) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            } else if (feedType == 24) {
                // Audio comments never get Copy or Edit below, only Favorite, Delete and Mark as
                // unread.
                boolean isAudioComment = BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed));
                if (feedStatus == 102) {
                    if (binderCapabilityHelper.canFavorite() && flow.getBaseObjectType() != 80) {
                        menu.add(1, 110, 0,
                                getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                    }

                    // Copy and Edit are hidden for audio comments.
                    if (!isAudioComment && binderCapabilityHelper.canCopyMessage()) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }

                    if (!isAudioComment && canEditComment && BinderFeedUtil.canEdit(feed) && binderCapabilityHelper.canEdit()) {
                        menu.add(1, 121, 0,
                                getString(R.string.Edit));
                    }
                    if (canDeleteComment && BinderFeedUtil.canDelete(feed) && binderCapabilityHelper.canDelete()) {
                        menu.add(1, 119, 0,
                                getString(R.string.Delete));
                    }
                } else if (feedStatus == 260) {
                    // Deleted feeds get no Favorite, Copy, Edit or Delete, but Mark as unread
                    // below still applies.
                    if (!decoFeed.isDeleted()) {
                        if (binderCapabilityHelper.canFavorite()) {
                            menu.add(1, 110, 0,
                                    getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                        }

                        if (!isAudioComment && binderCapabilityHelper.canCopyMessage()) {
                            menu.add(1, 100, 0, getString(R.string.Copy));
                        }

                        if (!isAudioComment && canEditComment && BinderFeedUtil.canEdit(feed) && binderCapabilityHelper.canEdit()) {
                            menu.add(1, 121, 0,
                                    getString(R.string.Edit));
                        }
                        if (canDeleteComment && BinderFeedUtil.canDelete(feed) && binderCapabilityHelper.canDelete()) {
                            menu.add(1, 124,
                                    0, getString(R.string.Delete));
                        }
                    }
                }
                // Added for every status of this type, outside the status checks above.
                if (!feed.isSentFromMyself()) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            } else if (feedType == 11) {
                if (!decoFeed.isDeleted()) {
                    BinderTodo todo = feed.getTodo();
                    if (todo != null) {
                        if (binderCapabilityHelper.canReply()) {
                            menu.add(1, 138, 0,
                                    getString(R.string.Reply));
                        }
                        // Favorite and Mark as unread (below) are limited to statuses 600 and 601,
                        // while Pin takes only 600.
                        if ((feedStatus == 600 || feedStatus == 601) && binderCapabilityHelper.canFavorite()) {
                            menu.add(1, 110, 0,
                                    getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                        }
                        if (!todo.isCompleted() && binderCapabilityHelper.canCopyTo()) {
                            menu.add(1, 107, 0,
                                    getString(R.string.Copy_to));
                        }
                        if (binderCapabilityHelper.canPin() && feedStatus == 600) {
                            menu.add(1, 143, 0, !TextUtils.isEmpty(todo.getPinId()) ? getString(R.string.Unpin) : getString(R.string.Pin));
                        }

                        // Delete needs the to-do to be open and the current user to have edit
                        // control over it.
                        if (!todo.isCompleted() && binderCapabilityHelper.canDelete() && binderCapabilityHelper.hasTodoEditableControl(todo)) {
                            menu.add(1, 108, 0,
                                    getString(R.string.Delete));
                        }
                        if (feedStatus == 600 || feedStatus == 601) {
                            if (!feed.isSentFromMyself()) {
                                menu.add(1, 141, 0,
                                        getString(R.string.Mark_as_Unread));
                            }
                        }
                    }
                }
            } else if (feedType == 8 || feedType == 5 || feedType == 10 || feedType == 7 || feedType == 12 || feedType == 28) {
                // Only feeds already on the server get a menu
                if (!feed.isServerFeed()) {
                    return;
                }
                // While the resource is converting, Editable by, Reply and Bookmark are hidden.
                // The items after this block still appear.
                if (!decoFeed.isResourceConverting()) {
                    // Only internal users get the "Editable by" option for web notes
                    BinderPage page = feed.getFirstPage();
                    if (BinderPageUtil.isWebNote(page)) {
                        // Only internal users get Editable by, and only for web notes.
                        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
                            menu.add(1, 142, 0, getString(R.string.Editable_by));
                        }
                    }

                    if (flow != null) {
                        // A file with no first page counts as non-preview. It gets Reply only when
                        // the non-preview flag is on.
                        boolean isNonPreviewFile = feed.getFirstPage() == null;
                        Log.d("ChatFragment", "onCreateContextMenu: feedType={}, isNonPreviewFile={}", feedType, isNonPreviewFile);
                        if ((Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_non_preview_file) || !isNonPreviewFile)) {
                            if (binderCapabilityHelper.canReply()) {
                                menu.add(1, 102, 0,
                                        getString(R.string.Reply));
                            }
                        }
                        if (binderCapabilityHelper.canBookmark()) {
                            if (isBookmarked) {
                                menu.add(1, 116, 0,
                                        getString(R.string.Remove_bookmark));
                            } else {
                                menu.add(1, 112, 0,
                                        getString(R.string.Bookmark));
                            }
                        }
                    }
                }
                if (binderCapabilityHelper.canFavorite()) {
                    menu.add(1, 110, 0,
                            getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                }
                // An empty page list gives a null page. That null is then passed to both
                // copy-address checks below.
                BinderPage page = feed.getPages().size() > 0 ? (BinderPage) feed.getPages().get(0) : null;
                if (BinderPageUtil.canCopyAddress(page) && binderCapabilityHelper.canCopyAddress()) {
                    menu.add(1, 115, 0,
                            getString(R.string.copy_address));
                }
                // Among the file-like types, only type 7 offers Copy.
                if (feedType == 7) {
                    if (binderCapabilityHelper.canCopyMessage()) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }
                }
                if (binderCapabilityHelper.canMoveTo()) {
                    menu.add(1, 140, 0,
                            getString(R.string.Move_to));
                }

                if (binderCapabilityHelper.canCopyTo()) {
                    menu.add(1, 117, 0,
                            getString(R.string.Copy_to));
                }

                if (binderCapabilityHelper.canShare()) {
                    menu.add(1, 113, 0,
                            getString(R.string.Share));
                }

                if (binderCapabilityHelper.canAddTodo()) {
                    menu.add(1, 139, 0,
                            getString(R.string.Add_a_To_Do));
                }

                if (binderCapabilityHelper.canCreateApproval()) {
                    menu.add(1, 149, 0,
                            getString(R.string.create_approval));
                }

                if (binderCapabilityHelper.canCreateAcknowledgement()) {
                    menu.add(1, 150, 0,
                            getString(R.string.create_acknowledgement));
                }

                // The copy-address check is negated here, so one page offers either Copy address
                // or Download.
                if (!BinderPageUtil.canCopyAddress(page) && binderCapabilityHelper.canDownload()) {
                    menu.add(1, 114, 0,
                            getString(R.string.Download));
                }

                if (binderCapabilityHelper.canPin()) {
                    // The feed's file is read without a null check for every type in this group.
                    menu.add(1, 143, 0, !TextUtils.isEmpty(feed.getFile().getPinId()) ? getString(R.string.Unpin) : getString(R.string.Pin));
                }

                // Three conditions must all hold: the delete window, the file's own rule and the
                // capability.
                if (canDeleteFile && BinderFileUtil.canDeleteFile(feed.getFile()) && binderCapabilityHelper.canDeleteFile()) {
                    menu.add(1, 136, 0,
                            getString(R.string.Delete));
                }

                if (!feed.isSentFromMyself()) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            } else if (feedType == 25) {
                if (!decoFeed.isDeleted()) {
                    if (binderCapabilityHelper.canFavorite()) {
                        menu.add(1, 110, 0,
                                getString(decoFeed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    // Type 605 is handled as a comment. Other types are handled as a to-do
                    // reference.
                    if (feed.getType() == 605) {
                        boolean isAudioComment = BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed));
                        if (!isAudioComment && binderCapabilityHelper.canCopyMessage()) {
                            menu.add(1, 100, 0, getString(R.string.Copy));
                        }

                        if (!isAudioComment && BinderFeedUtil.canEdit(feed) && binderCapabilityHelper.canEdit() && canEditComment) {
                            menu.add(1, 125, 0, getString(R.string.Edit));
                        }
                        if (BinderFeedUtil.canDelete(feed) && binderCapabilityHelper.canDelete() && canDeleteComment) {
                            menu.add(1, 126, 0, getString(R.string.Delete));
                        }
                        if (!feed.isSentFromMyself()) {
                            menu.add(1, 141, 0,
                                    getString(R.string.Mark_as_Unread));
                        }
                    } else {
                        BinderReference todoReference = feed.getTodoReference();
                        // A deleted reference stops here, after the Favorite item may already have
                        // been added.
                        if (todoReference.isDeleted()) {
                            return;
                        }
                        if (binderCapabilityHelper.canCopyTo()) {
                            menu.add(1,
                                    128, 0,
                                    getString(R.string.Copy_to));
                        }

                        if (binderCapabilityHelper.canShare()) {
                            menu.add(1, 130, 0, getString(R.string.Share));
                        }

                        if (BinderReferenceUtil.canSaveToAlbum(todoReference) && binderCapabilityHelper.canDownload()) {
                            menu.add(1, 132, 0, getString(R.string.Download));
                        }

                        // Deletable only while every referenced file is still within its delete window
                        boolean canDelete = true;
                        // A null or empty list leaves canDelete true, so the remaining checks
                        // alone decide whether Delete is shown.
                        List<EntityBase> fileList = todoReference.getFiles();
                        long expireTime = BinderUtil.getFileDeleteExpireTime(chatConfig);
                        if (fileList != null) {
                            for (EntityBase entity : fileList) {
                                BinderFile file = null;
                                if (entity instanceof BinderFile) {
                                    file = (BinderFile) entity;
                                } else if (entity instanceof BinderPage) {
                                    file = ((BinderPage) entity).getFile();
                                }

                                // The first file outside the delete window stops the scan and
                                // hides Delete for the whole reference.
                                if (!BinderFileUtil.isEditOrDeleteTimeValid(file, expireTime)) {
                                    canDelete = false;
                                    break;
                                }
                            }
                        }
                        // The to-do is read without a null check. Completed to-dos never offer
                        // Delete.
                        if (!feed.getTodo().isCompleted() && canDelete && BinderReferenceUtil.canDelete(todoReference) && binderCapabilityHelper.canDelete()) {
                            menu.add(1, 127, 0, getString(R.string.Delete));
                        }

                        if (!feed.isSentFromMyself()) {
                            menu.add(1, 141, 0,
                                    getString(R.string.Mark_as_Unread));
                        }
                    }
                }
            } else if (feedType == 9) {
                // A deleted meeting keeps only the base items.
                if (feed.isMeetDeleted()) {
                    return;
                }
                if (flow != null) {
                    if (binderCapabilityHelper.canReply()) {
                        menu.add(1, 102, 0,
                                getString(R.string.Reply));
                    }
                }
                // Type 804 never gets Share, yet it is the only type in this branch that can get
                // Mark as unread.
                if (feed.getType() == 804) {
                    Log.w("ChatFragment", "onCreateContextMenu: ignore to share meet record resource!");
                } else if (binderCapabilityHelper.canShareMeet()) {
                    menu.add(1, 113, 0,
                            getString(R.string.Share));
                }
                UserBinder meet = feed.getMeet();
                // The meeting needs write access as well as the edit check before Edit is shown.
                boolean canDeleteMeet = BinderUtil.canWrite(meet);
                if (BinderUtil.canEditMeet(meet) && binderCapabilityHelper.canEdit() && canDeleteMeet) {
                    menu.add(1, 118, 0,
                            getString(R.string.Edit));
                }

                if (!feed.isSentFromMyself() && feed.getType() == 804) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            } else if (feedType == 22) {
                SignatureFile signatureFile = feed.getSignatureFile();
                if (signatureFile == null) return;
                int signStatus = signatureFile.getSignStatus();
                // Status 40 is not in the set checked just below, so Reply is never added twice
                // for one signature feed.
                if (signStatus == 40 && flow != null && binderCapabilityHelper.canReplySignature()) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }
                // Statuses 0 and 20 qualify outright. Status 30 qualifies only when the current
                // user signed it.
                if (signStatus == 0 || signStatus == 20
                        || (signStatus == 30 && feed.isSelfSigned())) {
                    if (flow != null) {
                        if (binderCapabilityHelper.canReplySignature()) {
                            menu.add(1, 102, 0, getString(R.string.Reply));
                        }
                        if (binderCapabilityHelper.canBookmark()) {
                            if (isBookmarked) {
                                menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                            } else {
                                menu.add(1, 112, 0, getString(R.string.Bookmark));
                            }
                        }
                    }
                    // Status 0 gets Reply and Bookmark but never Favorite.
                    if (signStatus != 0 && binderCapabilityHelper.canFavorite()) {
                        menu.add(1, 110, 0, getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    SignatureFile originalSignatureFile = feed.getOriginalSignatureFile();

                    // Pin is shown only for self-signed feeds or status 20, which is narrower than
                    // the enclosing check.
                    if (binderCapabilityHelper.canPin() && (feed.isSelfSigned() || signStatus == 20)) {
                        menu.add(1, 143, 0, !TextUtils.isEmpty(originalSignatureFile.getPinId()) ? getString(R.string.Unpin) : getString(R.string.Pin));
                    }

                    if (BinderFileUtil.canDeleteSignature(originalSignatureFile) && binderCapabilityHelper.canDeleteSignature() && canDeleteFile) {
                        menu.add(1, 135, 0, getString(R.string.Delete));
                    }
                }
                // Mark as unread depends only on status 20 or 30 and the sender, not on who
                // signed.
                if ((signStatus == 20
                        || signStatus == 30) && !feed.isSentFromMyself()) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            } else if (feedType == 15) {
                if (binderCapabilityHelper.canReply()) {
                    menu.add(1, 102, 0,
                            getString(R.string.Reply));
                }
                if (binderCapabilityHelper.canFavorite()) {
                    menu.add(1, 110, 0,
                            getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                }
                // The flow's base object is cast to BinderComment. An audio comment gets no Edit.
                if (flow != null && !BinderCommentUtil.isAudioComment((BinderComment) flow.getBaseObject())) {
                    if (BinderFeedUtil.canEdit(feed) && binderCapabilityHelper.canEdit() && canEditComment) {
                        menu.add(1, 122, 0,
                                getString(R.string.Edit));
                    }
                }
                if (BinderFeedUtil.canDelete(feed) && binderCapabilityHelper.canDelete() && canDeleteComment) {
                    menu.add(1, 134, 0,
                            getString(R.string.Delete));
                }
                if (!feed.isSentFromMyself()) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            } else if (feedType == 2) {
                if (!decoFeed.isDeleted()) {
                    boolean isAudioComment = BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed));
                    if (binderCapabilityHelper.canFavorite()) {
                        menu.add(1, 110, 0,
                                getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    if (!isAudioComment && binderCapabilityHelper.canCopyMessage()) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }
                    if (!isAudioComment && BinderFeedUtil.canEdit(feed) && binderCapabilityHelper.canEdit() && canEditComment) {
                        menu.add(1, 123, 0, getString(R.string.Edit));
                    }
                    if (BinderFeedUtil.canDelete(feed) && binderCapabilityHelper.canDelete() && canDeleteComment) {
                        menu.add(1, 124, 0, getString(R.string.Delete));
                    }
                    if (!feed.isSentFromMyself()) {
                        menu.add(1, 141, 0,
                                getString(R.string.Mark_as_Unread));
                    }
                }
            } else if (feedType == 29 || feedType == 32) {
                BinderTransaction transaction = feed.getTransaction();
                if (binderCapabilityHelper.canReply()) {
                    // This branch passes string resource ids directly to menu.add instead of
                    // resolved strings.
                    menu.add(1, 102, 0, R.string.Reply);
                }

                // A missing transaction or type 0 gets only Reply, Mark as unread and Pin.
                if (transaction == null || transaction.getType() == 0) {
                    if (feed.getType() == 1220) {
                        if (!feed.isSentFromMyself()) {
                            menu.add(1, 141, 0, R.string.Mark_as_Unread);
                        }
                    }
                    if (binderCapabilityHelper.canPin()) {
                        menu.add(1, 143, 0, !TextUtils.isEmpty(feed.getTransaction().getPinId()) ? R.string.Unpin : R.string.Pin);
                    }
                } else {
                    boolean isCreator = transaction.getCreator().isMyself();
                    boolean isClosed = transaction.isClosed();
                    // This window is taken from the transaction's creation time, not from the
                    // chatConfig expiry values used for comments and files.
                    boolean canDeleteTransaction = BinderFeedUtil.isEditOrDeleteTimeValid(transaction.getCreatedTime());
                    // Change due date and Delete (below) are only for the creator while the
                    // transaction is open.
                    if (isCreator && !isClosed) {
                        menu.add(1, 145, 0, R.string.Change_Due_Date);
                    }
                    if (binderCapabilityHelper.canPin()) {
                        menu.add(1, 143, 0, !TextUtils.isEmpty(feed.getTransaction().getPinId()) ? R.string.Unpin : R.string.Pin);
                    }
                    if (isCreator && !isClosed && canDeleteTransaction) {
                        menu.add(1, 146, 0, R.string.Delete);
                    }
                    if (feed.getType() == 1220) {
                        if (!feed.isSentFromMyself()) {
                            menu.add(1, 141, 0, R.string.Mark_as_Unread);
                        }
                    }
                }
            } else if (feedType == 6) {
                // This type offers only Mark as unread.
                if (!feed.isSentFromMyself()) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            }
        }
    };
}
