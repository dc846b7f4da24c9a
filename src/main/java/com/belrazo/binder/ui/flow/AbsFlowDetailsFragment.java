/*
 * Shows the details of one flow, with a header row and a RecyclerView of its feed items, and sends
 * user actions on to a presenter of type T. The presenter answers through the FlowDetailsView
 * callbacks, such as onFlowDataReady, setListData and the notifyItems* methods, which fill the
 * FlowDetailsAdapter and refresh the header view holder. The fragment itself owns the text and
 * voice input box, an inline box for editing an existing comment, the due-date and reminder
 * pickers, the long-press context menu and voice-comment playback. onCreate must run before
 * onCreateViewLazy: it builds mFlow from the arguments, gets the presenter from the subclass and
 * initializes it, and the view step later attaches the view with onViewCreate. The context menu,
 * the edit box and the save button share the fields mEditComment, mEditFeed and mType, so the
 * order in which those fields are set and cleared matters.
 */
package com.belrazo.binder.ui.flow;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpLazyFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.PingUserAlertsManager;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.todo.TodoAttachmentsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDatePickerDialog;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.todo.detail.assignee.SelectAssigneeFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCapabilityHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import ext.org.apache.commons.lang3.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

/**
 * T is the presenter type, K is the type of the object the flow is attached to (cast from
 * flow.getBaseObject() on the first data load), and V is the header view holder that a subclass
 * builds in createHeaderViewHolder. Subclasses must supply the presenter, the header holder and
 * the context menu for the header row. They may override the empty hooks (initToolbar,
 * updateHeaderView, deleteBaseObjQuietly, otherMenuHandler and others) to add behaviour.
 */
public abstract class AbsFlowDetailsFragment<T extends AbsFlowDetailsPresenter, K extends EntityBase, V extends BaseFlowDetailsViewHolder> extends MvpLazyFragment<T>
    implements FlowDetailsView, InputBoxHelper.OnInputBoxListener, View.OnClickListener, FlowShareFileHelper.OnShareFileCallback, MXActivity.IBackPressedListener,
        FlowDetailsAdapter.FlowDetailsAdapterNotification, BaseFlowDetailsViewHolder.OnItemClickListener, TodoDatePickerDialog.OnCustomButtonListener,
        VoiceFeedHelper.OnVoiceCommentListener, FlowShareFileHelper.OnFileSelectorListener {
    public static final String TAG = AbsFlowDetailsFragment.class.getSimpleName();

    /**
     * onClickPositive matches a dialog shown under this tag and then calls deleteBaseObjQuietly.
     */
    public static final String TAG_DELETE_BASE_OBJ = "delete_base_obj_dlg";
    /**
     * The due-date picker is shown under this tag. onCreateViewLazy looks it up again to reattach
     * the custom-button listener, and onCustomButtonClick uses the tag to know that the due date,
     * not the reminder, should be reset to 0.
     */
    public static final String FLOW_DUE_DATE_DLG = "FLOW_DUE_DATE_DLG";
    protected static final int MENU_ID_FLOW_EDIT = 1001;
    protected static final int MENU_ID_FLOW_DELETE = 1002;
    protected static final int MENU_ID_FLOW_COPY = 1003;
    protected static final int MENU_ID_FLOW_COPY_TO = 1004;
    protected static final int MENU_ID_FLOW_SHARE = 1005;
    protected static final int MENU_ID_FLOW_DOWNLOAD = 1006;
    protected static final int MENU_ID_FLOW_COPY_ADDRESS = 1007;
    protected static final int MENU_ID_FLOW_MOVE_TO = 1008;
    protected static final int MENU_ID_FLOW_ATTACHMENT_COPY_TO = 1009;
    protected static final int MENU_ID_FLOW_ATTACHMENT_SHARE = 1010;
    protected static final int MENU_ID_FLOW_ATTACHMENT_DOWNLOAD = 1011;

    protected static final int MENU_ID_FLOW_ATTACHMENT_DELETE = 1012;
    protected static final int MENU_ID_TODO_ATTACHMENT_DELETE = 1013;
    protected static final int MENU_ID_FLOW_POSITION_COPY = 1014;
    protected static final int MENU_ID_FLOW_POSITION_EDIT = 1015;
    protected static final int MENU_ID_FLOW_POSITION_DELETE = 1016;
    protected static final int MENU_ID_PAGE_COMMENT_COPY = 1017;
    protected static final int MENU_ID_PAGE_COMMENT_EDIT = 1018;
    protected static final int MENU_ID_PAGE_COMMENT_DELETE = 1019;
    protected static final int MENU_ID_TODO_COMMENT_COPY = 1020;
    protected static final int MENU_ID_TODO_COMMENT_EDIT = 1021;
    protected static final int MENU_ID_TODO_COMMENT_DELETE = 1022;
    protected static final int MENU_ID_VIEW_IN_TIMELINE = 1023;
    protected static final int MENU_ID_TODO_EDITING_CONTROLS = 1024;
    protected static final int MENU_ID_DELETE_URL_PREVIEW = 1025;
    protected static final int MENU_ID_PIN = 1026;
    protected static final int MENU_ID_CHANGE_DUE_DATE = 1027;
    protected static final int MENU_ID_TRANSACTION_DELETE = 1028;

    /**
     * Edit modes recorded in mType. In this class only handleContextMenuItem assigns it, and
     * always with TYPE_EDIT_FLOW_FEED.
     */
    public final static int TYPE_EDIT_FLOW_FEED = 1;
    public final static int TYPE_EDIT_BASE_OBJECT_FEED = 2;
    public final static int TYPE_EDIT_POSITIN_COMMENT = 3;
    public final static int TYPE_EDIT_PAGE_COMMENT = 4;
    public final static int TYPE_EDIT_TODO_COMMENT = 5;

    /**
     * Set from the "BinderFlowVO" argument in onCreate and replaced in onFlowDataReady. Several
     * getters (getPriority, getReminderTime) read it without a null check, so they expect a flow
     * to be present.
     */
    protected BinderFlow mFlow;
    protected K mBaseObject;
    /**
     * Null until onFlowDataReady. Each call then builds a new BinderObject whose only set field is
     * the object id, taken from the flow's binder id. Methods that call
     * mBinderObject.getUserBinder() or getObjectId() without a check (mention lookups,
     * onBinderClick, the file-selector gate) depend on that call having happened.
     */
    protected BinderObject mBinderObject;

    /**
     * Looked up in onCreate from ActionListenerManager under the flow's binder id and the key
     * "ChatController", so it stays null when there is no flow or nothing is registered.
     * mChatConfig is null in the same cases. canCopyMessage then allows copying, and the
     * BinderUtil expire-time helpers receive null.
     */
    protected ChatControllerImpl mChatController;
    protected ChatConfig mChatConfig;

    /**
     * Created lazily in checkShowPingUserAlerts and set to null in onDestroyView. Because of this,
     * a view created later gets a manager bound to its own snackbar holder rather than the old
     * one.
     */
    private PingUserAlertsManager mPingUserAlertsManager;

    public ContextMenuRecyclerView mRecyclerView;
    protected FlowDetailsAdapter mAdapter;
    private View mSnackbarHolder;
    protected InputBoxHelper mInputBoxHelper;
    /**
     * Created on the first audio click. onPause and onDestroy release it and set it to null, so
     * playback state does not survive a pause.
     */
    private VoiceFeedHelper mVoiceFeedHelper;
    /**
     * Built in onCreate with an empty list and filled by reloadBinderMembers and reloadBots.
     * setupMentionAdapter attaches it to the inputs only for conversations that are not public.
     */
    private MentionedPeopleAdapter<UserObject> mMentionedPeopleAdapter;

    protected LinearLayout mInputLayout;
    protected LinearLayout mEditMsgLayout;
    protected EmojiconAutoMentionedTextView mEditor;
    protected TextView mSaveTv;

    /**
     * Created in onCreate only when a flow was passed in, so every use of it is guarded by a null
     * check.
     */
    protected FlowShareFileHelper mShareHelper;

    /**
     * mType and mEditFeed are set when the Edit menu item is chosen. sendEditText uses the type of
     * mEditFeed to choose between the offline comment update and updateFlowComment.
     */
    public int mType = TYPE_EDIT_FLOW_FEED;
    public BinderFeed mEditFeed = null;
    /**
     * handleContextMenuItem sets it to the comment of the long-pressed feed for every menu
     * selection. clearEditMessage, updateFlowComment, the copy branch, the default branch and
     * deleteReplyFeedQuietly clear it again.
     */
    protected BinderComment mEditComment;
    /**
     * A single listener serves both to show the large-file alert and as the handle that
     * dismissLargerFileAlertDialog passes to MXAlertDialog. It resets itself to null when the
     * alert is cancelled.
     */
    private MXAlertDialog.OnAlertDialogListener mLargerFileAlertListener = null;

    /**
     * Read from the "arg_flow_show_is_half" argument in onCreate, with false as the default.
     */
    protected boolean mIsHalfShow = false;
    protected V mViewHolder;
    protected Toolbar mToolbar;
    /**
     * Set to true on every onScrolled callback and back to false only when the scroll state
     * returns to idle.
     */
    private boolean mIsScrolling;
    /**
     * Set just before this user sends text or voice. The next notifyItemsAdded then scrolls to the
     * end once and resets the flag, so items that arrive from others do not move the list.
     */
    protected boolean mIsSendByMyself = false;
    protected Handler mHandler = new Handler();
    /**
     * True between onStartRecording and onStopRecording. playNextVoiceFeed checks it and leaves
     * the screen rotation lock alone while a recording is in progress.
     */
    protected boolean mIsRecording;

    public AbsFlowDetailsFragment() {
        // A retained instance keeps its fields, including the presenter, mFlow and the helpers,
        // across configuration changes. Only the view is rebuilt through onCreateViewLazy, which
        // is why that method reattaches listeners to dialogs that are already showing.
        setRetainInstance(true);
    }

    protected boolean canCopyMessage() {
        // With no chat config available, copying is allowed.
        return mChatConfig == null || mChatConfig.isCopyMessageEnabled();
    }

    protected boolean canEdit() {
        return this.canWrite();
    }

    protected boolean canForwardMessage() {
        // Permission comes from BinderCapabilityHelper, which also takes into account whether the
        // owner has a delegate. If the binder object has not been loaded yet, forwarding is
        // allowed and a warning is logged.
        if (mBinderObject != null) {
            BinderCapabilityHelper helper = new BinderCapabilityHelper(mBinderObject, mPresenter.ownerHasDelegate());
            return helper.canForwardMessage();
        } else {
            Log.w(TAG, "canForwardMessage: invalid binder object!");
            return true;
        }
    }

    protected boolean canShowToolbar() {
        // Defaults to showing the toolbar when there are no arguments, or when the "show_toolbar"
        // key is missing.
        return getArguments() == null || getArguments().getBoolean("show_toolbar", true);
    }

    protected boolean canWrite() {
        // Returns false until the presenter exists, so views set up earlier than that treat the
        // user as read-only.
        if (mPresenter != null) {
            return mPresenter.canWrite();
        }

        return false;
    }

    @Override
    public void checkShowPingUserAlerts(final List<String> splittedNames, final List<BinderMember> members) {
        // Created on the first call for each view and then reused. It keeps the mSnackbarHolder it
        // was given at that moment.
        if (mPingUserAlertsManager == null) {
            mPingUserAlertsManager = new PingUserAlertsManager(getActivity(), mSnackbarHolder);
        }

        // No alert is checked until onFlowDataReady has created the binder object. The invite
        // callback captures the members list passed into this call and invites the backup user
        // only when UserCapUtil's limit check, given that list's size, returns false.
        if (mBinderObject != null) {
            mPingUserAlertsManager.checkIfNeedShowAlert(mBinderObject.getUserBinder(), splittedNames, members, new PingUserAlertsManager.OnActionListener() {
                @Override
                public void inviteMember(UserObject userObject) {
                    if (!UserCapUtil.checkBoardUsersNumLimitationEqual(getContext(), members.size())) {
                        mPresenter.inviteBackupUser(userObject.getUserId());
                    }
                }
            });
        }

    }

    @Override
    public void createGeoLocation(ImageProcessor.BitmapInfo bbi, String filename) {
        Log.i(TAG, "createGeoLocation");
        if (mPresenter != null) {
            mPresenter.createLocationFile(bbi, filename);
        }
    }

    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> images) {
        Log.i(TAG, "createImageFiles");
        if (mPresenter != null) {
            mPresenter.createImageFiles(images);
        }

    }

    @Override
    public void createRemoteDesktopFile(XeAgent agent, Entry entry) {
        Log.i(TAG, "createRemoteDesktopFile");
        if (mPresenter != null) {
            mPresenter.importAgentFiles(agent, entry);
        }

    }

    @Override
    public void createUrlFile(String name, String url) {
        Log.i(TAG, "createUrlFile");
        if (mPresenter != null) {
            mPresenter.createUrlFile(name, url);
        }

    }

    @Override
    public void createVideoFile(ImageProcessor.VideoInfo videoInfo) {
        Log.i(TAG, "createVideoFile");
        if (mPresenter != null) {
            mPresenter.createVideoFile(videoInfo);
        }

    }

    @Override
    public void createWebNote(String name, String url) {
        Log.i(TAG, "createWebNote");
        if (mPresenter != null) {
            mPresenter.createWebFile(name, url, 0, 0, null);
        }

    }

    @Override
    public void createWhiteboardFile() {
        Log.i(TAG, "createWhiteboardFile");
        if (mPresenter == null) {
            return;
        }

        // The title is the localized "Whiteboard" string, an underscore and the current local
        // date-time string. The two values from AndroidUtils.getWidthAndHeight are passed on as
        // the page size, in the order they are returned.
        String whiteboardTitle = ApplicationDelegate.getString(R.string.Whiteboard) + "_" + DateFormatUtil.getLocalDateTimeString(getActivity());
        int[] sizeInfo = AndroidUtils.getWidthAndHeight(getActivity().getApplication());
        mPresenter.createWhiteboardFile(sizeInfo[0], sizeInfo[1], whiteboardTitle);
    }

    /**
     * Delete the attachment of the flow/todo
     */
    protected void deleteFlowAttachment(FlowReference reference) {
        mPresenter.deleteFlowAttachment(reference);
    }

    /**
     * Delete reply message quietly
     */
    protected void deleteReplyFeedQuietly(BinderFeed feed) {
        // Acts only while mEditComment is set. The menu path sets it just before calling here. The
        // confirmation-dialog path depends on the value left by the menu selection that opened the
        // dialog, because the FLOW_DELETE branch does not clear it.
        if (mEditComment != null) {
            if (mPresenter != null) {
                mPresenter.deleteTextMessage(feed);
                mEditComment = null;
            }
        }

    }

    @Override
    public void dismissLargerFileAlertDialog() {
        // Has an effect only while an alert shown by showLargerFileUploadAlert has not been
        // cancelled, because cancelling sets the listener back to null.
        if (mLargerFileAlertListener != null) {
            MXAlertDialog.dismissAlertByListener(mLargerFileAlertListener);
        }
    }

    protected String getBinderId() {
        // Returns an empty string until onFlowDataReady has created the binder object.
        String binderId = "";
        if (mBinderObject != null) {
            binderId = mBinderObject.getUserBinder().getBinderId();
        }
        return binderId;
    }

    protected long getDueDate() {
        // Returns 0 when there is no flow. showDueDatePicker treats 0 (or less) as "no due date".
        long dueDate = 0;
        if (mFlow != null) {
            dueDate = mFlow.getDueDate();
        }
        return dueDate;
    }

    public MentionedPeopleAdapter getMentionedPeopleAdapter() {
        return mMentionedPeopleAdapter;
    }

    public List<String> getMentionedUserIds(String todoName) {
        // Resolves the @names in the text against every person and bot loaded into the mention
        // adapter, together with the binder. It needs both the adapter and the binder object to
        // exist.
        List<String> allNames = MentionedPeopleUtil.getMentionedUserIds(todoName, mMentionedPeopleAdapter.getOriginalValues(), mBinderObject.getUserBinder());
        return allNames;
    }

    protected BinderFeed getOriginalFeed() {
        if (mFlow != null) {
            return mFlow.getOriginalFeed();
        }

        return null;
    }

    protected boolean getPriority() {
        return mFlow.isMarked();
    }

    protected long getReminderTime() {
        return mFlow.getReminderTime();
    }

    @Override
    public void hideBottomPanel() {
        if (mShareHelper != null) {
            mShareHelper.hideFileSelector();
        }
    }

    protected boolean isShowBaseObject() {
        // Unlike canShowToolbar, this and the next two flags call getArguments() directly, so they
        // require the fragment to have been created with arguments. A missing key gives the
        // default shown.
        if (super.getArguments().containsKey("arg_flow_show_base_info")) {
            return super.getArguments().getBoolean("arg_flow_show_base_info", true);
        }
        return true;
    }

    protected boolean isShowBinderName() {
        if (super.getArguments().containsKey("arg_flow_detail_show_binder_name")) {
            return super.getArguments().getBoolean("arg_flow_detail_show_binder_name", false);
        }
        return false;
    }

    protected boolean isShowSoftKeyboard() {
        if (super.getArguments().containsKey("arg_flow_detail_show_keyboard")) {
            return super.getArguments().getBoolean("arg_flow_detail_show_keyboard");
        }
        return false;
    }

    public void makeTodo(boolean isMake) {
        if (!isMake) {
            onCloseTodo();
        } else {
            if (mFlow != null) {
                if (!mFlow.hasTodoFlag()) {
                    if (!TextUtils.isEmpty(mFlow.getName())) {
                        this.onMakeTodo(mFlow.getName());
                    }

                    mViewHolder.mTaskNameEd.requestFocus();
                    mViewHolder.mTaskNameEd.setSelection(mViewHolder.mTaskNameEd.getText().length());
                    AndroidUtils.showSoftKeyboard(getActivity(), mViewHolder.mTaskNameEd);
                }
            }
        }
        if (mViewHolder.mFlowTodoDetailLayout != null) {
            mViewHolder.mFlowTodoDetailLayout.setVisibility(isMake ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void navigateToBotAutoLink(String link) {
        // An empty link is ignored. A malformed link only logs the MalformedURLException before
        // openURL is called.
        if (!TextUtils.isEmpty(link)) {
            URL url = null;
            try {
                url = new URL(link);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            UIDevice.openURL(getActivity(), url);
        }
    }

    @Override
    public void notifyBaseObjectDelete() {
        onClose();
    }

    @Override
    public void notifyBaseObjectUpdate() {
        if (mAdapter != null) {
            // Any change to the base object redraws the whole list, because the header row shows
            // it.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyChecklistUpdate() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsAdded(List<BinderFeed> items) {
        if (mAdapter == null)
            return;
        // New feeds are appended to the adapter. The scroll below runs even when the list is
        // empty, as long as this user just sent something.
        if (items != null && !items.isEmpty()) {
            mAdapter.addAll(items);
        }

        if (mIsSendByMyself) {
            // The 600 ms delay gives the adapter time to lay out the new rows before the smooth
            // scroll to the end starts.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
                }
            }, 600);
            mIsSendByMyself = false;
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderFeed> items) {
        if (mAdapter == null)
            return;
        if (items != null && !items.isEmpty()) {
            for (BinderFeed feed : items) {
                // If a feed being removed is the voice comment that is playing, playback is
                // stopped (and the rotation lock released) before its row goes away.
                VoiceFeedHelper helper = mVoiceFeedHelper;
                if (helper != null && helper.isCurFeedPlaying(feed)) {
                    tryToStopMediaPlayer();
                }
                mAdapter.remove(feed);
            }
        }
    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> items) {
        if (mAdapter == null)
            return;
        if (items != null && !items.isEmpty()) {
            for (BinderFeed feed : items) {
                mAdapter.update(feed);
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the window pan rather than resize when the keyboard opens. The editor's focus
        // listener later switches between resize and pan as the edit box gains and loses focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one onSetAssignee uses when it opens the assignee picker. A
        // result with no data calls assignTo(null), while a "vo" extra is turned back into either
        // a binder member or a team member. Results with any other request code go to the share
        // helper, which opened the file pickers.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Object object = Parcels.unwrap(data.getParcelableExtra("vo"));
                    if (object instanceof BinderMemberVO) {
                        BinderMember binderMember = ((BinderMemberVO) object).toBinderMember();
                        if (mPresenter != null) {
                            mPresenter.assignTo(binderMember);
                        }
                    } else if (object instanceof TeamMemberVO) {
                        TeamMember teamMember = ((TeamMemberVO) object).toTeamMember();
                        if (mPresenter != null) {
                            mPresenter.assignTo(teamMember);
                        }
                    }
                } else {
                    if (mPresenter != null) {
                        mPresenter.assignTo(null);
                    }
                }
            }
        } else {
            if (mShareHelper != null) {
                mShareHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAddButtonClicked(View v) {
        // The presenter may handle the add button itself. Only when it returns false does the file
        // selector open, behind the two-factor check.
        if (!mPresenter.handleAddButtonClick()) {
            checkAndShowFileSelector(v);
        }
    }

    @Override
    public void onAttachmentItemClick() {
        // Opens the attachment list for this flow with a snapshot copied into a BinderFlowVO. The
        // target fragment is this one, with request code 256.
        Fragment fragment = new TodoAttachmentsFragment();
        fragment.setTargetFragment(this, 256);
        Bundle args = new Bundle();
        BinderFlowVO vo = new BinderFlowVO();
        vo.copyFrom(mFlow);
        args.putParcelable("arg_base_object", Parcels.wrap(vo));
        UIDevice.pushFragment(getActivity(), fragment, args, true, TodoAttachmentsFragment.TAG);
    }

    protected void onAudioButtonClick(DecoratedFeed feed) {
        // The helper is created on demand here because onPause and onDestroy throw it away.
        if (mVoiceFeedHelper == null) {
            ensureVoiceFeedHelper();
        }

        if (mVoiceFeedHelper != null) {
            mVoiceFeedHelper.play(feed);
        }
    }


    @Override
    public boolean onBack() {
        // Back first closes an open file selector. Only a second press closes the screen.
        // Returning true always consumes the event.
        if (mShareHelper != null && mShareHelper.isFileSelectorShown()) {
            mShareHelper.hideFileSelector();
        } else {
            this.onClose();
        }
        return true;
    }

    @Override
    public void onBinderClick(View v) {
        // Asks the chat screen to open this binder with a local broadcast. The original feed is
        // attached when it exists, and "arg_open_todo_detail" is set to false. mBinderObject must
        // already be loaded.
        Intent intent = new Intent(SdkIntent.ACTION_OPEN_CHAT);
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(mBinderObject.getUserBinder());
        intent.putExtra("UserBinderVO", Parcels.wrap(userBinderVO));

        if (getOriginalFeed() != null) {
            BinderFeedVO binderFeedVO = new BinderFeedVO();
            binderFeedVO.copyFrom(getOriginalFeed());
            intent.putExtra("BinderFeedVO", Parcels.wrap(binderFeedVO));
        }

        intent.putExtra("arg_open_todo_detail", false);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onBinderMemberCreated(List<BinderMember> members) {
        // If the backup user that the ping alert offered to invite is now among the members, the
        // alert is dismissed, since the invite is no longer needed.
        if (mPingUserAlertsManager != null) {
            UserObject userObject = mPingUserAlertsManager.getNotInvitedBackupUser();
            if (userObject != null) {
                boolean contain = BinderUtil.containUser(members, userObject);
                if (contain) {
                    // already invited
                    mPingUserAlertsManager.dismiss();
                }
            }
        }
    }

    @Override
    public boolean onCheckAudioRecordPermission() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        // Returns false both when there is no activity and when a permission request has just been
        // started, so recording does not begin in either case.
        if (PermissionHelper.hasPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
            return true;
        }
        mPermissionHelper.checkAndRequestPermissions(activity, 20190, null);
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel discards the edit. Save ignores blank text, and just closes the box when the text
        // equals the original comment. Otherwise it sends the new text.
        if (id == R.id.tv_cancel) {
            clearEditMessage();
        } else if (id == R.id.tv_save) {
            String msg = "";
            if (mEditor != null) {
                msg = mEditor.getText().toString();
            }
            if (TextUtils.isEmpty(msg.trim())) {
                return;
            }

            String oldMsg = BinderCommentUtil.getComment(mEditComment);
            if (mEditor != null && StringUtils.equals(msg, oldMsg)) {
                clearEditMessage();
                return;
            }

            // sendEditText must run before clearEditMessage, because clearing sets mEditComment to
            // null and updateFlowComment reads it.
            sendEditText();
            clearEditMessage();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        // Each confirmation dialog stored the ids it needs in its arguments under "objectId" and
        // "itemId". Only those two fields are copied into a new FlowReference or BinderFeed before
        // the delete call.
        if ("delete_flow_attachment_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String id = bundle.getString("itemId");
                FlowReference ref = new FlowReference();
                ref.setObjectId(objectId);
                ref.setId(id);
                deleteFlowAttachment(ref);
            }
        } else if ("delete_chat_reply_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String id = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(id);
                deleteReplyFeedQuietly(feed);
            }
        } else if (TAG_DELETE_BASE_OBJ.equals(tag)) {
            deleteBaseObjQuietly();
        }
    }

    @Override
    public void onClose() {
        if (mPresenter != null) {
            // The presenter is told about the close before the adaptive container removes this
            // screen.
            mPresenter.sendCloseEvent();
        }
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onCloseTodo() {
        if (mPresenter == null || !mFlow.hasTodoFlag()) {
            return;
        }
        mPresenter.closeTodo();
    }

    @Override
    public void onCompleteTodo(boolean isComplete) {
        Log.i(TAG, "onCompleteTodo");
        if (mPresenter != null) {
            mPresenter.completeTodo(isComplete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 18 is the group that mContextMenuListener uses for every item it adds. Items from
        // other groups go straight to super, and super's result is always returned.
        if (item.getGroupId() == 18) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCopyBinderFiles(String targetBinderId, List<BinderFile> files) {
        Log.i(TAG, "onCopyBinderFiles");
        if (mPresenter != null) {
            mPresenter.copyBinderFiles(targetBinderId, files);
        }
    }

    /**
     * Called once in onCreate. Its result becomes mPresenter and is initialized with the flow from
     * the arguments, which may be null.
     */
    protected abstract T getPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The soft keyboard starts hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The flow comes from the arguments as a parceled VO. Without the "BinderFlowVO" key,
        // mFlow stays null until the presenter delivers data.
        if (super.getArguments().containsKey("BinderFlowVO")) {
            BinderFlowVO vo = (BinderFlowVO) Parcels.unwrap(super.getArguments().getParcelable("BinderFlowVO"));
            mFlow = vo.toBinderFlow();
        }

        mIsHalfShow = getArguments().getBoolean("arg_flow_show_is_half", false);

        mMentionedPeopleAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());

        mPresenter = getPresenter();
        mPresenter.initialize(mFlow);
        if (mFlow != null) {
            // The share helper, its binder id and the chat controller lookup all depend on the
            // flow, so none of them exist when the screen was opened without one.
            mShareHelper = new FlowShareFileHelper(this, mPermissionHelper, this, this);
            mShareHelper.setBinderId(mFlow.getBinderId());
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mFlow.getBinderId(), "ChatController");
            if (mChatController != null) {
                mChatConfig = mChatController.getChatConfig();
            }
        }
    }

    @Override
    public void onCreateAudioFeed(String path) {
        Log.i(TAG, "onCreateAudioFeed: path={}", path);
        if (mPresenter != null) {
            mPresenter.createAudioFeed(path);
        }
    }

    /**
     * Called on each view creation. The result becomes adapter position 0, which the context menu
     * sends to onCreateBaseObjectContextMenu.
     */
    protected abstract V createHeaderViewHolder();

    /**
     * Runs when the TAG_DELETE_BASE_OBJ dialog is confirmed. It does nothing here.
     */
    protected void deleteBaseObjQuietly() {
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        // The layout must be inflated and set before initToolbar, updateHeaderView and the
        // findViewById calls that follow.
        View view = mInflater.inflate(R.layout.fragment_abs_flow_details, null, false);
        setContentView(view);

        initToolbar();

        updateHeaderView();

        mSnackbarHolder = this.findViewById(R.id.snackbar_holder);

        mRecyclerView = (ContextMenuRecyclerView) findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new FlowDetailsAdapter(this);

        mViewHolder = createHeaderViewHolder();
        mViewHolder.setShownBinderName(isShowBinderName());
        mAdapter.setHeaderViewHolder(mViewHolder);

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
               // Dragging the list closes the file selector. Reaching idle ends the scrolling
               // state set in onScrolled.
               if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                   if (mShareHelper != null) {
                       mShareHelper.hideFileSelector();
                   }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                   mIsScrolling = false;
               }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mIsScrolling = true;
            }
        });

        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A smaller bottom edge means the list was squeezed, for example by the keyboard.
                // After 100 ms it scrolls to the last row. lastPos > 0 skips the case where the
                // header is the only row: a header plus three feeds gives a count of 4 and lastPos
                // 3, while a header alone gives lastPos 0 and no scroll.
                if (bottom < oldBottom) {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int lastPos = mRecyclerView.getAdapter().getItemCount() - 1;
                            if (lastPos > 0) {
                                mRecyclerView.smoothScrollToPosition(lastPos);
                            }
                        }
                    }, 100);
                }
            }
        });
        mRecyclerView.setOnCreateContextMenuListener(mContextMenuListener);

        // The add button starts in the state given by hasAddFile, which is false unless a subclass
        // overrides it. updateOwnerCapTags re-reads it later.
        mInputBoxHelper = InputBoxHelper.Builder().init(getActivity(), view).setAddButtonEnable(hasAddFile())
                .setVoiceButtonEnable(hasShowVoiceButton()).setListener(this);
        mInputLayout = (LinearLayout) this.findViewById(R.id.layout_input_box);
        // Without a flow there is nothing to reply to, so the input box is hidden.
        mInputLayout.setVisibility(mFlow == null ? View.GONE : View.VISIBLE);

        if (getActivity() != null) {
            // Date pickers that are still showing under these tags are looked up again after the
            // view is rebuilt, so that their clear button reports to this fragment through
            // onCustomButtonClick.
            FragmentManager fm = getActivity().getFragmentManager();
            if (fm != null) {
                TodoDatePickerDialog todoDatePickerDialog = (TodoDatePickerDialog) fm.findFragmentByTag(FLOW_DUE_DATE_DLG);
                if (todoDatePickerDialog != null) {
                    todoDatePickerDialog.setOnCustomButtonListener(this);
                }
                todoDatePickerDialog = (TodoDatePickerDialog) fm.findFragmentByTag("REMIND_DATE_PICKER");
                if (todoDatePickerDialog != null) {
                    todoDatePickerDialog.setOnCustomButtonListener(this);
                }
            }
        }

        mEditMsgLayout = (LinearLayout) this.findViewById(R.id.layout_edit_message_box);
        mEditor = (EmojiconAutoMentionedTextView) this.findViewById(R.id.et_msg_input);
        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // While the inline editor has focus, the window resizes so the edit box stays
                // above the keyboard. Once focus leaves, it goes back to panning.
                if (getActivity() != null) {
                    if (hasFocus) {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            }
        });
        mEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Save is enabled only when the text has more than whitespace. onClick checks the
                // same condition again with trim().
                boolean enable = !TextUtils.isEmpty(charSequence.toString().trim());
                if (mSaveTv != null) {
                    mSaveTv.setEnabled(enable);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        this.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mSaveTv = (TextView) this.findViewById(R.id.tv_save);
        mSaveTv.setOnClickListener(this);

        if (mPresenter != null) {
            // The presenter is attached only after every view and listener above is wired, because
            // its callbacks may touch them straight away.
            mPresenter.onViewCreate(this);
        }

        // Any change to the back stack, such as another screen being pushed, stops the input box.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(new androidx.fragment.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.i(TAG, "onBackStackChanged");

                if (mInputBoxHelper != null) {
                    mInputBoxHelper.stop();
                }
            }
        });
    }

    @Override
    public void onCustomButtonClick(String tag, View view) {
        // The custom button appears only when a date already existed. Both branches send 0, which
        // getDueDate and getReminderTime (checked with > 0) treat as no date.
        if (FLOW_DUE_DATE_DLG.equals(tag)) {
            if (mPresenter != null) {
                mPresenter.setDueDate(0);
            }
        } else if ("REMIND_DATE_PICKER".equals(tag)) {
            if (mPresenter != null) {
                mPresenter.setRemindMe(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter and helpers, and detaches the header holder's action listener.
        // Both edit fields are set to null so no edit survives the fragment.
        if (mPresenter != null) {
            mPresenter.cleanup();
        }

        if (mShareHelper != null) {
            mShareHelper.cleanup();
            mShareHelper = null;
        }

        if (mVoiceFeedHelper != null) {
            mVoiceFeedHelper.cleanup();
            mVoiceFeedHelper = null;
        }

        if (mViewHolder != null) {
            mViewHolder.mActionListener = null;
            mViewHolder = null;
        }

        mEditComment = null;
        mEditFeed = null;
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            // The view goes away while the retained instance lives on. The alert manager is
            // dropped because it holds the old snackbar holder view.
            mPresenter.onViewDestroy();
        }
        mPingUserAlertsManager = null;

        super.onDestroyView();
    }

    @Override
    public void onDiscardRecording() {
        // Discarding a recording only logs a warning.
        Log.w(TAG, "The operation not supported!");
    }

    @Override
    public void onFileSelectorHidden() {
        Log.i(TAG, "onFileSelectorHidden");
        if (mInputBoxHelper != null) {
            // Keeps the add button's checked state in step with the selector, including when the
            // selector closes because of back or a drag.
            mInputBoxHelper.setAddButtonChecked(false);
        }
    }

    @Override
    public void onFileSelectorShown() {
        Log.i(TAG, "onFileSelectorShown");
        if (mInputBoxHelper != null) {
            mInputBoxHelper.setAddButtonChecked(true);
        }
    }

    @Override
    public void onFlowDataReady(BinderFlow flow) {
        // A null flow keeps the previous mFlow, mBaseObject and binder object, but the holder and
        // views below are still refreshed.
        if (flow != null) {
            mFlow = flow;
            if (mBaseObject == null) {
                // Only the first loaded base object is kept. Later loads leave mBaseObject as it
                // was.
                mBaseObject = (K) flow.getBaseObject();
            }

            // init binder data
            mBinderObject = new BinderObject();
            mBinderObject.setObjectId(flow.getBinderId());
        }
        if (mViewHolder != null) {
            mViewHolder.setFlow(flow);
            mViewHolder.setBaseObject(mBaseObject);
            mViewHolder.setCanWrite(canWrite());
            mViewHolder.setActivity(getActivity());
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        updateHeaderView();
        // Write access comes from BinderUtil, checked against the newly rebuilt binder object. If
        // it is granted and the arguments asked for the keyboard, the keyboard opens after 1000 ms
        // so the refreshed views are laid out first.
        boolean canWriteObj = BinderUtil.canWrite(mBinderObject);
        updateViewsAfterRoleChange(canWriteObj);
        if (canWriteObj && isShowSoftKeyboard()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyBoard(true);
                }
            }, 1000);
        }
    }

    @Override
    public void onItemClick(FlowDetailsAdapter.FlowDetailsAdapterNotificationType type, DecoratedFeed item, View v, Object data) {
        // Only audio and attachment clicks are handled. Every other notification type is ignored.
        switch (type) {
            case AUDIO:
                onAudioButtonClick(item);
                break;
            case ATTACHMENT:
                handleAttachmentClick(item);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMakeTodo(String todoName) {
        if (mPresenter != null) {
            mPresenter.makeTodo(todoName, getMentionedUserIds(todoName));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While in the background the presenter is marked as not in front. Playback stops, and the
        // voice helper is released so a new one is built on the next audio click.
        if (mPresenter != null) {
            mPresenter.setFront(false);
        }

        if (mVoiceFeedHelper != null) {
            tryToStopMediaPlayer();
            mVoiceFeedHelper.cleanup();
            mVoiceFeedHelper = null;
        }

        if (mInputBoxHelper != null) {
            mInputBoxHelper.stop();
        }
    }

    @Override
    public void onPlayCompleted(DecoratedFeed df) {
        // When one voice comment ends, playNextVoiceFeed decides whether to continue with the next
        // one.
        playNextVoiceFeed(df);
    }

    @Override
    public void onPlayStateChanged(DecoratedFeed df) {
        VoiceFeedHolder holder = null;
        // Only a row that is currently visible is updated. Rows off screen are drawn again from
        // the feed when they are bound.
        if (mRecyclerView != null && mAdapter != null) {
            int pos = mAdapter.getPositionByDecoratedFeed(df);
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = llm.findLastVisibleItemPosition();
                if (pos >= firstVisibleItemPosition && pos <= lastVisibleItemPosition) {
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(pos);
                    if (viewHolder != null && viewHolder instanceof FlowItemsViewHolder) {
                        holder = ((FlowItemsViewHolder) viewHolder).mVoiceCommentHolder;
                    }
                }
            }
        }
        // The play button's tag must still be this exact feed. A recycled row that now shows
        // another feed keeps its own state.
        if (holder != null && holder.ivPlay != null && holder.ivPlay.getTag() == df) {
            holder.updateAudioState(df);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // Marks the presenter as in front again, undoing onPause.
            mPresenter.setFront(true);
        }
    }

    @Override
    public void onSendText(String msg) {
        // Text made only of spaces and newlines is not sent. For example "  \n " becomes empty
        // after both replacements.
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.replaceAll(" ", "").replaceAll("\n", ""))) {
            mIsSendByMyself = true;
            if (mPresenter != null) {
                mPresenter.sendTextMessage(msg, MentionedPeopleUtil.getMentionedUserIds(msg, mMentionedPeopleAdapter.getOriginalValues(), mBinderObject.getUserBinder()));
            }
        }
    }

    @Override
    public void onSendVoice(String filePath, long duration) {
        // Set before the presenter call so the new voice item is scrolled into view when it is
        // added.
        mIsSendByMyself = true;
        if (mPresenter != null) {
            String subject = getActivity().getString(R.string.Audio);
            mPresenter.sendVoiceMessage(filePath, duration, subject);
        }
    }

    @Override
    public void onSetAssignee() {
        Bundle args = new Bundle();
        args.putString("binder_id", getBinderId());

        if (mBaseObject instanceof BinderTodo) {
            BinderTodoVO vo = new BinderTodoVO();
            vo.copyFrom((BinderTodo) mBaseObject);
            args.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        }
        UIDevice.showAdaptiveUIForResult(getActivity(),
                this, 100, Navigator.getActivity(8), SelectAssigneeFragment.class.getName(), args);
    }

    @Override
    public void onSetDueDate() {
        showDueDatePicker();
    }

    @Override
    public void onSetPriority() {
        Log.i(TAG, "onSetPriority");
        if (mPresenter != null) {
            // Toggles the flag: the presenter receives the opposite of the flow's current marked
            // state.
            mPresenter.flagTodo(!getPriority());
        }
    }

    @Override
    public void onSetReminderDate() {
        // reminder date
        TodoDatePickerDialog todoDatePickerDialog = new TodoDatePickerDialog();
        // One Calendar is shared by the date step and the time step. It starts at now, or at the
        // existing reminder, which also turns on the clear button. The date step sets year, month
        // and day. The time step then sets hour and minute, leaving seconds and milliseconds as
        // they were.
        final Calendar calendar = Calendar.getInstance();
        long date = getReminderTime();
        if (date > 0) {
            calendar.setTimeInMillis(date);
            Bundle args = new Bundle();
            args.putBoolean("showCustomButton", true);
            todoDatePickerDialog.setArguments(args);
        }

        todoDatePickerDialog.setOnCustomButtonListener(this);
        todoDatePickerDialog.initialize(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                calendar.set(year, month, day);

                // The last argument false asks for a 12-hour clock. The picker opens at the hour
                // and minute already in the calendar.
                final TimePickerDialog tpd = TimePickerDialog.newInstance(
                    TimeSetListenerProxy.newInstance(new TimeSetListenerProxy.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(int hour, int minute, int second) {
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minute);
                            if (mPresenter != null) {
                                mPresenter.setRemindMe(calendar.getTimeInMillis());
                            }
                        }
                    }), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false
                );
                tpd.enableSeconds(false);
                // Hours change in steps of 1 and minutes in steps of 5.
                tpd.setTimeInterval(1, 5);

                Calendar now = Calendar.getInstance();

                boolean isToday = DateUtils.isToday(calendar.getTimeInMillis());

                // For today, the earliest time allowed is the current time. For example, at
                // 14:07:30 nothing before 14:07:30 can be picked. On any later day every time from
                // 00:00:00 is allowed.
                if (isToday) {
                    int h = now.get(Calendar.HOUR_OF_DAY);
                    int m = now.get(Calendar.MINUTE);
                    int s = now.get(Calendar.SECOND);
                    tpd.setMinTime(h, m, s);
                } else {
                    // disable time, use 00:00:00.
                    tpd.setMinTime(0, 0, 0);
                }

                tpd.setAccentColor(OrgBranding.getInstance().getBrandingColor());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    boolean isDark = AndroidUtils.isDarkMode(getContext());
                    tpd.setThemeDark(isDark);
                }
                AndroidUtils.showTimePickerDlg(AbsFlowDetailsFragment.this, tpd, "REMIND_TIME_PICKER_DLG");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(new Date());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean isDark = AndroidUtils.isDarkMode(getContext());
            todoDatePickerDialog.setThemeDark(isDark);
        }
        // The date picker does not allow days before today.
        todoDatePickerDialog.setMinDate(calendarNow);
        todoDatePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        AndroidUtils.showDatePickerDlg(this, todoDatePickerDialog, "REMIND_DATE_PICKER");
    }

    @Override
    public void onStartRecording() {
        // Recording start is broadcast and any voice playback is stopped, so audio is not played
        // while recording.
        mIsRecording = true;
        notifyVoiceRecordState(true);
        tryToStopMediaPlayer();
    }

    @Override
    public void onStopRecording() {
        mIsRecording = false;
        notifyVoiceRecordState(false);
    }

    @Override
    public void onTouchUp() {
        // Lifting the finger only broadcasts the end state. mIsRecording is left for
        // onStopRecording to change.
        notifyVoiceRecordState(false);
    }

    @Override
    public void onUpdateTodoDes(String des) {
        Log.i(TAG, "onUpdateTodoDes {}", des);
        if (mPresenter != null) {
            mPresenter.updateTodoDes(des);
        }
    }

    @Override
    public void onUpdateTodoName(String name) {
        Log.i(TAG, "onUpdateTodoName {}", name);
        if (mPresenter != null) {
            mPresenter.updateTodoName(name, getMentionedUserIds(name));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mShareHelper != null) {
            // Lets the share helper pick up a file selector child fragment that is still present
            // when the view is rebuilt.
            mShareHelper.checkFileSelector(getChildFragmentManager());
        }
    }

    @Override
    public void onWhiteboardCreatedSuccess(BinderFile binderFile) {
        if (mFlow != null && binderFile != null && binderFile.getFirstPage() != null) {
            // The page view opens only when the new file's first page has type 0. The binder
            // object passed on carries only the flow's binder id.
            if (binderFile.getFirstPage().getType() == 0) {
                BinderObject binderObj = new BinderObject();
                binderObj.setObjectId(mFlow.getBinderId());
                Navigator.navigateToPageView(getActivity(), binderObj, binderFile);
            }
        }

    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        // After members or bots are added, the adapter is attached to the inputs again, because
        // the presenter may only now know whether the conversation is public.
        MentionedPeopleUtil.addBinderMembers(mMentionedPeopleAdapter, members);

        setupMentionAdapter();
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mMentionedPeopleAdapter, bots);

        setupMentionAdapter();
    }

    protected void sendEditText() {
        if (mEditor == null)
            return;
        String msg = mEditor.getText().toString();
        // Uses the same blank check as onSendText. Only spaces and newlines are removed before
        // testing for empty.
        if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.replaceAll(" ", "").replaceAll("\n", ""))) {
            return;
        }
        if (mEditFeed != null) {
            // Feeds of type 102 are updated through the presenter's offline comment update,
            // together with mentions. Every other type goes to updateFlowComment, which uses
            // mEditComment. Nothing is sent when no feed was chosen for editing, but the keyboard
            // is still hidden.
            if (mEditFeed.getType() == 102) {
                if (mPresenter != null) {
                    mPresenter.updateCommentOffline(mEditFeed, msg, null, getMentionedUserIds(msg));
                }
            } else {
                // update the flow comment.
                updateFlowComment(msg);
            }
        }
        UIDevice.hideSoftKeyboard(mEditor.getContext(), mEditor);
    }

    @Override
    public void setListData(List<BinderFeed> items) {
        if (items == null)
            return;

        // The first feed of the unfiltered list is taken before filtering, and each feed is
        // compared with it to drop the signature-created activity.
        BinderFeed firstFeed = null;
        List<DecoratedFeed> results = new ArrayList<DecoratedFeed>();
        if (!items.isEmpty()) {
            firstFeed = items.get(0);
        }
        for (BinderFeed feed : items) {
            if (!BinderFeedUtil.isSupportedFlowActivity(feed)) {
                Log.w(TAG, "setListData: not supported feed type: {}", feed.getType());
                continue;
            }

            if (BinderFeedUtil.isCreatedSignatureActivity(firstFeed, feed)) {
                Log.w(TAG, "setListData: signature created feed is not supported!");
                continue;
            }

            DecoratedFeed df = DecoratedFeed.wrap(feed);
            results.add(df);
        }
        // The filtered list replaces the adapter's data completely.
        mAdapter.setData(results);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showBinderDeletedAlert() {
        if (getActivity() == null) {
            return;
        }

        // Closing the alert closes the screen, since the binder no longer exists.
        MXAlertDialog.showAlert(getContext(), getString(R.string.Msg_flow_binder_deleted), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                onClose();
            }
        });
    }

    protected void showDeleteFlowAttachmentDialog(FlowReference ref) {
        // The reference's ids travel in the dialog extras, and onClickPositive reads them back
        // under the "delete_flow_attachment_dlg" tag.
        if (ref != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            String deleteMsg = ApplicationDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment);
            builder.setMessage(deleteMsg);
            builder.setPositiveButton(R.string.Delete, AbsFlowDetailsFragment.this);
            builder.setNegativeButton(R.string.Cancel, AbsFlowDetailsFragment.this);
            Bundle extras = new Bundle();
            extras.putString("objectId", ref.getObjectId());
            extras.putString("itemId", ref.getId());
            builder.setExtras(extras);
            final AlertDialogFragment dlgFragment = builder.create();
            super.showDialog(dlgFragment, "delete_flow_attachment_dlg");
        }
    }

    protected void showDeleteReplyConfirm(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        // The feed's ids travel in the dialog extras, and onClickPositive reads them back under
        // the "delete_chat_reply_dlg" tag to delete the reply.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String titleMsg = ApplicationDelegate.getString(R.string.Delete_Reply);
        String deleteMsg = ApplicationDelegate.getString(R.string.Delete_your_reply);
        builder.setTitle(titleMsg);
        builder.setMessage(deleteMsg);
        builder.setPositiveButton(R.string.Delete, AbsFlowDetailsFragment.this);
        builder.setNegativeButton(R.string.Cancel, AbsFlowDetailsFragment.this);
        Bundle extras = new Bundle();
        extras.putString("objectId", feed.getObjectId());
        extras.putString("itemId", feed.getId());
        builder.setExtras(extras);
        final AlertDialogFragment dlgFragment = builder.create();
        super.showDialog(dlgFragment, "delete_chat_reply_dlg");
    }

    @Override
    public void showInviteErrorDlg() {
        AndroidUtils.showSomethingWrongBrandingDialog(getActivity(), null);
    }

    @Override
    public void showLargerFileUploadAlert() {
        // The listener is created once and reused while the alert has not been cancelled, so
        // dismissLargerFileAlertDialog can find the current alert.
        if (mLargerFileAlertListener == null) {
            mLargerFileAlertListener = new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    mLargerFileAlertListener = null;
                }
            };
        }

        MXAlertDialog.showAlert(getActivity(), getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation),
            mLargerFileAlertListener);
    }

    @Override
    public void showUnableToCompleteTodoDialog() {

    }

    @Override
    public void showUnableToEditTodoDialog() {

    }

    protected void showSoftKeyBoard(boolean isShow) {
        if (mInputBoxHelper != null) {
            mInputBoxHelper.showSoftKeyboard(isShow);
        }
    }

    @Override
    public void showUploadFileErrorDialog(int error, String uploadingTagertName) {
        AndroidUtils.showUploadFileErrorDialog(getContext(), error, uploadingTagertName);
    }

    protected void startEditMessage() {
        // Needs mEditComment, which the context menu sets. The old text is loaded with the cursor
        // at its end.
        if (mEditComment == null) {
            return;
        }

        String oldMsg = BinderCommentUtil.getComment(mEditComment);

        if (mEditMsgLayout != null) {
            mEditMsgLayout.setVisibility(View.VISIBLE);
        }

        if (mEditor != null) {
            mEditor.setText(oldMsg);
            mEditor.setSelection(oldMsg.length());

            // The 200 ms delay lets the newly visible edit box be laid out before it takes focus
            // and opens the keyboard.
            getActivity().getWindow().getDecorView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mEditor != null) {
                        mEditor.requestFocus();
                        UIDevice.showSoftKeyboard(mEditor.getContext(), mEditor);
                    }
                }
            }, 200);
        }
    }

    public void tryToStopMediaPlayer() {
        if (mVoiceFeedHelper != null) {
            mVoiceFeedHelper.stop();
        }

        // Playback stops, and the rotation lock taken during playback is released on every API
        // level except Android O (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
    }

    public void updateFlowComment(String msg){
        if (mPresenter != null) {
            // Sends the new text together with the users mentioned in it. mEditComment is cleared
            // whether or not a presenter exists.
            mPresenter.updateTextMessage(mEditComment, msg, MentionedPeopleUtil.getMentionedUserIds(msg, mMentionedPeopleAdapter.getOriginalValues(), mBinderObject.getUserBinder()));
        }
        mEditComment = null;
    }

    protected void updateInputBox() {
        if (mInputLayout != null) {
            // The input box follows write access: it is shown when canWrite is true and hidden
            // otherwise.
            mInputLayout.setVisibility(canWrite() ? View.VISIBLE : View.GONE);

        }
    }

    @Override
    public void updateOwnerCapTags() {
        if (mInputBoxHelper != null) {
            mInputBoxHelper.setAddButtonEnable(hasAddFile());
        }
    }

    @Override
    public void updateViewsAfterRoleChange(boolean isAdded) {
        // Refreshes the header, the input box and the holder. When write access is lost, any open
        // edit is discarded as well.
        updateHeaderView();
        updateInputBox();
        if (mViewHolder != null) {
            mViewHolder.updateViewsAfterRoleChange(isAdded);
        }

        if (!isAdded) {
            clearEditMessage();
        }
    }

    @Override
    public void uploadFile(BinderFolder folder, List<String> files) {
        // Uploads from file paths default to useTmp false.
        uploadFile(folder, files, false);
    }

    @Override
    public void uploadFile(BinderFolder folder, List<String> files, boolean useTmp) {
        Log.i(TAG, "uploadFile");
        if (mPresenter != null) {
            mPresenter.uploadFiles(folder, files, useTmp);
        }
    }

    @Override
    public void uploadFileFromUri(BinderFolder folder, List<Uri> uris, boolean showConfirm) {
        if (mPresenter != null) {
            mPresenter.uploadFilesFromUri(folder, uris, showConfirm);
        }
    }

    private void ensureVoiceFeedHelper() {
        if (mVoiceFeedHelper == null) {
            mVoiceFeedHelper = new VoiceFeedHelper(this);
        }
    }

    private void showDueDatePicker() {
        Log.d(TAG, "onDueDateClicked");
        TodoDatePickerDialog todoDatePickerDialog = new TodoDatePickerDialog();
        final Calendar calendar = Calendar.getInstance();
        // Starts from the existing due date, which also turns on the clear button, or from now.
        // Only year, month and day are changed when a date is picked, so the time of day stays as
        // it was in the calendar.
        if (getDueDate() > 0) {
            calendar.setTimeInMillis(getDueDate());
            Bundle args = new Bundle();
            args.putBoolean("showCustomButton", true);
            todoDatePickerDialog.setArguments(args);
        }

        todoDatePickerDialog.setOnCustomButtonListener(this);
        todoDatePickerDialog.initialize(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                calendar.set(year, month, day);
                if (mPresenter != null) {
                    mPresenter.setDueDate(calendar.getTimeInMillis());
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(new Date());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean isDark = AndroidUtils.isDarkMode(getContext());
            todoDatePickerDialog.setThemeDark(isDark);
        }
        todoDatePickerDialog.setMinDate(calendarNow);
        todoDatePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        AndroidUtils.showDatePickerDlg(this, todoDatePickerDialog, FLOW_DUE_DATE_DLG);
    }

    private void setupMentionAdapter() {
        // The adapter is told which binder it serves. In a public conversation it is not attached
        // to the input box, the header or the editor, so mention suggestions are not offered
        // there.
        if (mMentionedPeopleAdapter != null && mPresenter != null) {
            mMentionedPeopleAdapter.setInboxBinder(mPresenter.getBinderObject());
        }

        boolean isPublicBinder = mPresenter != null ? mPresenter.isPublicConversation() : false;
        if (!isPublicBinder) {
            if (mInputBoxHelper != null) {
                mInputBoxHelper.setMentionedPeopleAdapter(mMentionedPeopleAdapter);
            }

            if (mViewHolder != null) {
                mViewHolder.setMentionedPeopleAdapter(mMentionedPeopleAdapter);
            }

            if (mEditor != null) {
                mEditor.setAdapter(mMentionedPeopleAdapter);
                mEditor.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                    @Override
                    public void onPerformFiltering(CharSequence filterString) {
                        if (mMentionedPeopleAdapter != null) {
                            mMentionedPeopleAdapter.setFilterString(filterString.toString());
                        }
                    }

                    @Override
                    public void onPopupShowing() {
                        if (mMentionedPeopleAdapter != null) {
                            MentionedPeopleUtil.updatePresences(mMentionedPeopleAdapter);
                        }
                    }
                });
            }
        }
    }

    private void clearEditMessage() {
        // Empties and hides the edit box, drops the comment being edited, and hides the keyboard
        // from the activity's content view. It needs an attached activity.
        if (mEditor != null) {
            mEditor.setText("");
        }
        if (mEditMsgLayout != null) {
            mEditMsgLayout.setVisibility(View.GONE);
        }
        mEditComment = null;

        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
    }

    /**
     * Builds the long-press menu. The header row, position 0, is delegated to the subclass. For
     * feed rows, every item uses group 18 so onContextItemSelected sends it to
     * handleContextMenuItem.
     */
    private View.OnCreateContextMenuListener mContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            if (menuInfo == null)
                return;

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (info.position == 0) {
                onCreateBaseObjectContextMenu(menu, view, menuInfo);
            } else {
                DecoratedFeed df = null;

                if (mAdapter != null) {
                    df = mAdapter.getItem(info.position);
                }
                if (df == null) {
                    return;
                }

                // Any edit still open is closed before a new menu is shown, so a later selection
                // starts from a clean edit state.
                clearEditMessage();

                BinderFeed feed = df.getOriginalFeed();
                // Edit, delete and file-delete windows are checked separately against the feed's
                // time, each with its own expiry from the chat config. For example, a feed older
                // than the edit window can still offer Delete if the delete window is longer.
                boolean editFlag = BinderFeedUtil.isEditOrDeleteTimeValid(feed, BinderUtil.getCommentEditExpireTime(mChatConfig));
                boolean delFlag = BinderFeedUtil.isEditOrDeleteTimeValid(feed, BinderUtil.getCommentDeleteExpireTime(mChatConfig));
                boolean delFileFlag = BinderFeedUtil.isEditOrDeleteTimeValid(feed, BinderUtil.getFileDeleteExpireTime(mChatConfig));
                switch (feed.getType()) {
                    // Types 102, 260 and 605 follow the same rules with different menu ids. Copy
                    // appears for non-audio comments when copying is allowed. Edit and Delete
                    // appear only on this user's items with write access, Edit only for non-audio
                    // comments inside the edit window, and Delete only when the delete flag is on
                    // and inside the delete window. Types 260 and 605 also skip deleted items.
                    case 102: {
                        if (!(BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)))) {
                            if (canCopyMessage()) {
                                menu.add(18, MENU_ID_FLOW_COPY, 0, getString(R.string.Copy));
                            }
                        }

                        if (df.isMyself() && canWrite()) {
                            if (!(BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)))) {
                                if (editFlag) {
                                    menu.add(18, MENU_ID_FLOW_EDIT, 0, getString(R.string.Edit));
                                }
                            }

                            if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                if (delFlag) {
                                    menu.add(18, MENU_ID_FLOW_DELETE, 0, getString(R.string.Delete));
                                }
                            }
                        }
                        break;
                    }
                    case 606: {
                        BinderTodo todo = feed.getTodo();
                        boolean isDeleteEnable = !feed.getTodoReference().isDeleted() && todo != null && !todo.isCompleted();
                        if (isDeleteEnable && mPresenter.ownerHasDelegate()) {
                            isDeleteEnable = mPresenter.isDelegateOrOwner();
                        } else {
                            isDeleteEnable = isDeleteEnable && canWrite();
                        }
                        if (isDeleteEnable) {
                            menu.add(18, MENU_ID_TODO_ATTACHMENT_DELETE, 0, getString(R.string.Delete));
                        }
                        break;
                    }
                    case 260: {
                        if (!df.isDeleted()) {
                            if (!(BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)))) {
                                if (canCopyMessage()) {
                                    menu.add(18, MENU_ID_PAGE_COMMENT_COPY, 0, getString(R.string.Copy));
                                }
                            }

                            if (df.isMyself() && canWrite()) {
                                if (!(BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)))) {
                                    if (editFlag) {
                                        menu.add(18, MENU_ID_PAGE_COMMENT_EDIT, 0, getString(R.string.Edit));
                                    }
                                }

                                if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                    if (delFlag) {
                                        menu.add(18, MENU_ID_PAGE_COMMENT_DELETE, 0, getString(R.string.Delete));
                                    }
                                }

                            }
                        }
                        break;
                    }
                    case 605: {
                        if (!df.isDeleted()) {

                            if (!(BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)))) {
                                if (canCopyMessage()) {
                                    menu.add(18, MENU_ID_TODO_COMMENT_COPY, 0, getString(R.string.Copy));
                                }
                            }

                            if (df.isMyself() && canWrite()) {
                                if (!(BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)))) {
                                    if (editFlag) {
                                        menu.add(18, MENU_ID_TODO_COMMENT_EDIT, 0, getString(R.string.Edit));
                                    }
                                }

                                if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                    if (delFlag) {
                                        menu.add(18, MENU_ID_TODO_COMMENT_DELETE, 0, getString(R.string.Delete));
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Builds the menu for the header row at position 0, which shows the base object.
     */
    protected abstract void onCreateBaseObjectContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);

    @Override
    public void onDeleteAttachment(EntityBase entityBase) {

    }

    protected void initToolbar() {

    }

    /**
     * The base screen has no header of its own to refresh; subclasses that show the base object
     * in the toolbar override this.
     */
    @Override
    public void updateHeaderView() {
    }

    /**
     * The add-file button is off by default. Subclasses that allow files return true.
     */
    protected boolean hasAddFile() {
        return false;
    }

    protected boolean hasShowVoiceButton() {
        return true;
    }

    @Override
    public void onChecklistClick() {

    }

    @Override
    public void onTransactionAttachmentItemClick(EntityBase entityBase) {

    }

    @Override
    public void showAcknowledgeDialog() {

    }

    private void playNextVoiceFeed(DecoratedFeed targetDf) {
        // Playback continues only with the next feed by the same actor. When there is no such
        // feed, the rotation lock is released unless a recording is in progress.
        DecoratedFeed df = mAdapter.getNextFeed(targetDf);
        if (df != null && targetDf != null) {
            BinderFeed nextFeed = df.getOriginalFeed();
            BinderFeed targetFeed = targetDf.getOriginalFeed();
            if (TextUtils.equals(nextFeed.getActorId(), targetFeed.getActorId())) {
                onAudioButtonClick(df);
                return;
            }
        }
        if (!mIsRecording) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
    }

    private void checkAndShowFileSelector(View anchorView) {
        // The chat controller is looked up under the binder object's id. If it has a two-factor
        // listener, the selector opens only after that check reports true. Errors are just logged.
        final ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinderObject.getObjectId(), "ChatController");
        if (controller != null && controller.get2FAActionListener() != null) {
            controller.get2FAActionListener().onAction(anchorView, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "AbsFlowDetailsFragment check2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        if (mShareHelper != null) {
                            mShareHelper.showFileSelector(getChildFragmentManager(), mBinderObject.getObjectId());
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "AbsFlowDetailsFragment check2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
            if (mShareHelper != null) {
                mShareHelper.showFileSelector(getChildFragmentManager(), mBinderObject.getObjectId());
            }
        }
    }

    private void handleAttachmentClick(DecoratedFeed feed) {
        Log.i(TAG, "onAttachmentClick: feed={}", feed);
        if (feed == null) {
            return;
        }

        BinderFeed originalFeed = feed.getOriginalFeed();
        Log.i(TAG, "onAttachmentClick: feed={}", originalFeed);
        if (originalFeed != null) {
            if (originalFeed.getType() == 606) {
                if (!originalFeed.getTodoReference().isDeleted()) {
                    List<EntityBase> attachedFiles = originalFeed.getAttachedFiles();
                    if (attachedFiles != null && !attachedFiles.isEmpty()) {
                        EntityBase attachedFile = attachedFiles.get(0);
                        if (attachedFile != null) {
                            Navigator.navigateToAttachmentsPageView(getContext(), mBinderObject, (BinderTodo) mBaseObject,
                                attachedFile);
                        }
                    }
                }
            } else {
                if (!originalFeed.getFlowReference().isDeleted()) {
                    List<EntityBase> attachedFiles = originalFeed.getAttachedFiles();
                    navigateToAttachment(attachedFiles);
                }
            }
        }
    }

    private void navigateToAttachment(List<EntityBase> attachedFiles) {
        if (attachedFiles == null || attachedFiles.isEmpty()) {
            return;
        }
        EntityBase entityBase = attachedFiles.get(0);
        if (mBinderObject == null || entityBase == null) {
            return;
        }
        // Only pages and files can be opened. Any other attached entity is ignored.
        if (entityBase instanceof BinderPage || entityBase instanceof BinderFile) {
            Navigator.navigateToAttachmentsPageView(getContext(), mBinderObject, mFlow, entityBase);
        }
    }

    private void handleContextMenuItem(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        DecoratedFeed selected = null;

        if (mAdapter != null) {
            selected = mAdapter.getItem(info.position);
        }

        if (selected == null) {
            return;
        }

        // The comment of the chosen feed is stored before the switch because edit, delete and copy
        // all read mEditComment. Branches that do not use it clear it again.
        mEditComment = BinderFeedUtil.getComment(selected.getOriginalFeed());

        switch (item.getItemId()) {
            case MENU_ID_FLOW_EDIT:
                if (mEditComment != null) {
                    mEditFeed = selected.getOriginalFeed();
                    mType = TYPE_EDIT_FLOW_FEED;
                    startEditMessage();
                }
                break;
            case MENU_ID_FLOW_DELETE:
                // A feature flag decides whether deleting a reply asks for confirmation first or
                // deletes straight away.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyConfirm(selected.getOriginalFeed());
                } else {
                    deleteReplyFeedQuietly(selected.getOriginalFeed());
                }
                break;
            case MENU_ID_FLOW_COPY: {
                if (mEditComment != null) {
                    String plainTxt = BinderCommentUtil.getNormalComment(mEditComment);
                    ClipboardUtil.copyToClipboard(getActivity(), plainTxt);
                    mEditComment = null;
                }
                break;
            }
            case MENU_ID_FLOW_ATTACHMENT_DELETE:
                ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinderObject.getObjectId(), "ChatController");
                if (controller != null && controller.get2FAActionListener() != null) {
                    // selected is reassigned above, so it is not effectively final. An effectively
                    // final copy is needed before the anonymous callback can capture it.
                    DecoratedFeed finalSelected = selected;
                    controller.get2FAActionListener().onAction(mRecyclerView, new ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            Log.i(TAG, "AbsFlowDetailsFragment check2FA: onCompleted() called with: result = {}", result);
                            if (result) {
                                showDeleteFlowAttachmentDialog(finalSelected.getOriginalFeed().getFlowReference());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "AbsFlowDetailsFragment check2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                        }
                    });
                } else {
                    Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
                    showDeleteFlowAttachmentDialog(selected.getOriginalFeed().getFlowReference());
                }
                break;
            default:
                // Menu ids not handled here go to the subclass with mEditComment cleared.
                mEditComment = null;
                otherMenuHandler(item, selected);
            break;
        }
    }
    /**
     * Handles the menu ids this class does not. It does nothing here.
     */
    protected void otherMenuHandler(MenuItem item, DecoratedFeed selected) {
    }

    private void notifyVoiceRecordState(boolean state) {
        // Recording start and end are broadcast locally with the state under
        // "key_voice_message_record", so other components can react.
        Intent intent = new Intent(SdkIntent.ACTION_VOICE_MESSAGE_RECORD_START_END);
        intent.putExtra("key_voice_message_record", state);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
