/*
 * Shows the detail screen for one comment pinned at a position on a page, with its replies listed
 * below a header that previews the page. Context-menu choices on the pinned comment (group 20, ids
 * 1014 to 1016) and on replies (ids 1017 to 1019) copy text, start an edit or delete. An edit sets
 * mType, and sendEditText later reads it to pick which presenter update to call. The presenter
 * performs every create, update and delete, and its callbacks such as onFlowDataReady refresh the
 * toolbar title. When the arguments carry an "x" key, the header starts from an empty comment,
 * which puts the screen into new-comment mode.
 */
package com.belrazo.binder.ui.flow.position;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.mepsdk.R;

import java.util.List;

public class PositionFlowDetailsFragment extends AbsFlowDetailsFragment<PositionFlowDetailsPresenterImpl, BinderPositionComment, PositionFlowViewHolder> implements PositionFlowDetailsView {
    public static final String TAG = "PositionFlowDetailsFragment";

    /**
     * True only for a non-null comment whose commenter is the signed-in user; a non-null comment
     * is expected to have a commenter.
     */
    private boolean isMyComment(BinderComment comment) {
        return comment != null && comment.getCommenter().isMyself();
    }

    /**
     * Handles the pinned comment's own entries added in onCreateBaseObjectContextMenu; ids other
     * than 1014, 1015 and 1016 fall through untouched.
     */
    private void handleCommentMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 1014: {
                String comment = BinderCommentUtil.getComment(mBaseObject);
                ClipboardUtil.copyToClipboard(getActivity(), comment);
                break;
            }
            case 1015: {
                // Mode 3 marks the edit as targeting the pinned comment, so sendEditText sends the
                // text to updatePositionComment instead of updatePageComment.
                mEditComment = mBaseObject;
                mType = 3;
                startEditMessage();
                break;
            }
            case 1016: {
                // Deletion waits for the confirm dialog; onClickPositive performs the actual
                // delete.
                showDeleteCommentDialog();
                break;
            }
        }
    }

    private void showDeleteCommentDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.Delete_Comment));
        builder.setMessage(getResources().getString(R.string.All_the_replies_to_this_comment_will_be_deleted_as_well));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        // This tag must match the one checked in onClickPositive, or confirming the dialog deletes
        // nothing.
        super.showDialog(builder.create(), "tag_delete_position_comment");
    }

    /**
     * A saved comment has a non-empty id, so its page position becomes the title, e.g. position 3
     * shows "3". Without an id the screen is composing a new comment, so it also sets the input
     * hint and opens the keyboard.
     */
    private void updateToolbarTitle() {
        if (mToolbar != null) {
            if (mBaseObject != null && !TextUtils.isEmpty(mBaseObject.getId())) {
                mToolbar.setTitle(mBaseObject.getPagePosition() + "");
            } else {
                mToolbar.setTitle(R.string.new_comment);
                if (mInputBoxHelper != null)
                    mInputBoxHelper.setHint(R.string.Add_a_comment);
                showSoftKeyBoard(true);
            }
        }
    }

    @Override
    protected void deleteReplyFeedQuietly(BinderFeed feed) {
        mPresenter.deletePageComment(feed);
    }

    @Override
    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_flow_detail);
        mToolbar.setVisibility(View.VISIBLE);

        mToolbar.setTitleTextAppearance(getContext(), R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
        // Also called from onFlowDataReady, because the base object may still be unloaded when the
        // toolbar is first built.
        updateToolbarTitle();
    }

    @Override
    protected boolean hasShowVoiceButton() {
        return false;
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        super.onClickPositive(fragment);
        // Only the delete-comment dialog leads here; the presenter closes the screen once the
        // delete completes.
        if ("tag_delete_position_comment".equals(fragment.getTag())) {
            mPresenter.deletePositionComment();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        // Group 20 holds the pinned comment's items. The superclass is still called afterwards for
        // every item, and its result is what gets returned.
        if (groupId == 20) {
            handleCommentMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected PositionFlowViewHolder createHeaderViewHolder() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.layout_position_details, null, false);
        // Inflating with a null parent leaves the root without layout params, so full-width,
        // wrap-height RecyclerView params are set by hand.
        root.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        PositionFlowViewHolder holder = new PositionFlowViewHolder(getContext(), root, this);
        // init must run before setBaseObject, because setBaseObject reads the stored arguments to
        // decide where the page and marker coordinates come from.
        holder.init(getArguments());
        // An "x" argument means a new comment is being placed, so the header gets an empty comment
        // instead of waiting for loaded data.
        if (getArguments().containsKey("x")) {
            holder.setBaseObject(new BinderPositionComment());
        }
        return holder;
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (canCopyMessage()) {
            menu.add(20, 1014, 0, getString(R.string.Copy));
        }
        // Edit and delete are offered only on the user's own comment with write access, each
        // within its own expiry window from the chat config. Audio comments can be deleted but are
        // never offered for editing.
        if (isMyComment(mBaseObject) && canWrite()) {
            if (!BinderCommentUtil.isAudioComment(mBaseObject)) {
                if (BinderCommentUtil.isEditOrDeleteTimeValid(mBaseObject, BinderUtil.getCommentEditExpireTime(mChatConfig))) {
                    menu.add(20, 1015, 0, getString(R.string.Edit));
                }
            }
            if (BinderCommentUtil.isEditOrDeleteTimeValid(mBaseObject, BinderUtil.getCommentDeleteExpireTime(mChatConfig))) {
                menu.add(20, 1016, 0, getString(R.string.Delete));
            }
        }
    }

    @Override
    public void onFlowDataReady(BinderFlow baseObject) {
        super.onFlowDataReady(baseObject);
        updateToolbarTitle();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAdapter != null) {
            // The detail screen shows its list items without the default background.
            mAdapter.setShowBg(false);
        }
    }

    @Override
    protected void otherMenuHandler(MenuItem item, DecoratedFeed feed) {
        // Reply menu items act on the page comment inside the reply's original feed.
        BinderComment comment = feed.getOriginalFeed().getPageComment();
        switch (item.getItemId()) {
            case 1017: {
                String replyContent = BinderCommentUtil.getComment(comment);
                ClipboardUtil.copyToClipboard(getActivity(), replyContent);
                break;
            }
            case 1018: {
                mEditFeed = feed.getOriginalFeed();
                mEditComment = comment;
                // Mode 4 marks a reply edit, and mEditFeed keeps the feed so that
                // updatePageComment can find the comment to change.
                mType = 4;
                startEditMessage();
                break;
            }
            case 1019: {
                // A feature flag decides whether deleting a reply asks for confirmation first or
                // happens straight away.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyConfirm(feed.getOriginalFeed());
                } else {
                    deleteReplyFeedQuietly(feed.getOriginalFeed());
                }
                break;
            }
        }
    }

    @Override
    protected void sendEditText() {
        // Mode 3 updates the pinned comment; any other mode, such as 4, updates the reply held in
        // mEditFeed.
        if (mType == 3) {
            if (mEditor == null) return;
            updatePositionComment(mEditor.getText().toString());
        } else {
            updatePageComment(mEditor.getText().toString());
        }
    }

    @Override
    public void setListData(List<BinderFeed> entityList) {
        super.setListData(entityList);
    }

    public void updatePageComment(String comment) {
        // mEditFeed is cleared after the call, so a later edit cannot act on a stale reply.
        mPresenter.updatePageComment(mEditFeed, comment, getMentionedUserIds(comment));
        mEditFeed = null;
    }

    public void updatePositionComment(String comment) {
        mPresenter.updatePositionComment(comment);
    }

    @Override
    protected PositionFlowDetailsPresenterImpl getPresenter() {
        return new PositionFlowDetailsPresenterImpl();
    }
}
