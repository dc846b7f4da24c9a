/*
 * Shows a service request's conversation feed with a reply box, and lets the user send, edit and
 * delete replies, attach files, and mark the request complete or reopen it. onCreate unwraps the
 * binder from the arguments and builds the presenter, the share-file helper and the chat
 * controller. onViewCreated wires the toolbar, the feed adapter and the input views, then hands
 * the view to the presenter, which pushes feeds, attachments and status changes back through the
 * View callbacks. The routingStatus field is shared state: the options menu, the context menu and
 * the status banner all read it, and presenter callbacks overwrite it. Edit mode swaps inputBox
 * for editMessageBox, and editingFeed remembers which reply is being edited until Save is pressed.
 */
package com.belrazo.mepsdk.sr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCapabilityHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;

import java.util.List;

import org.parceler.Parcels;

/**
 * Acts as the presenter's view, as the text watcher for the main input, as the click listener for
 * send/add/save/cancel, as the share-file helper's callback and file-selector listener, and as the
 * adapter's attachment click listener, so most behaviour arrives here through those interfaces.
 */
public class SRDetailFragment extends MvpFragment<SRDetailContract.SRListPresenter> implements SRDetailContract.View, TextWatcher, View.OnClickListener, SRLeaveMessageShareFileHelper.OnShareFileCallback, SRLeaveMessageShareFileHelper.OnFileSelectorListener, SRFeedAdapter.AttachmentClickListener {

    public static final String TAG = "SRDetailFragment";


    /**
     * Item ids added to the long-press context menu in group 1 and dispatched in
     * onContextItemSelected.
     */
    public static final int MENU_ID_CHAT_EDIT = 101;
    public static final int MENU_ID_CHAT_DELETE = 102;
    /**
     * Starts as the inflated view from onCreateView and is replaced in initViews by the
     * R.id.root_layout child; it anchors the snackbar shown in closeSuccess.
     */
    private View rootLayout;

    private RecyclerView feedList;
    private SRFeedAdapter feedAdapter;

    private ChatControllerImpl chatController;

    private UserBinder binder;

    private EmojiconAutoMentionedTextView inputText;
    private BrandingImageButton sendButton;
    private View sendTextLayout;
    private BrandingImageButton addButton;
    private LinearLayout chatButtons;
    private LinearLayout inputBox;
    private LinearLayout editMessageBox;
    private EmojiconAutoMentionedTextView editText;
    private BrandingTextView cancelButton;
    private BrandingTextView saveButton;
    /**
     * Set by startEditComment and read when Save is pressed; hideEditMessageBox does not clear it,
     * so it keeps the last edited feed after the box closes.
     */
    private BinderFeed editingFeed;
    private SRLeaveMessageShareFileHelper shareFileHelper;
    /**
     * Snapshot of the binder's routing status taken in onCreate, later overwritten by
     * updateSRBinderStatus and closeSuccess; 10 and 20 count as open, 30 as reopenable and 40 as
     * final throughout this class.
     */
    private long routingStatus;
    private RelativeLayout inputLayout;

    private TextView agentClose;
    private View agentCloseLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sr_detail, container, false);
        rootLayout = view;
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry the parcelled UserBinderVO under this key, because every
        // following line in onCreate dereferences binder.
        UserBinderVO binderVO = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (binderVO != null) {
            binder = binderVO.toUserBinder();
        }
        routingStatus = binder.getRoutingStatus();
        mPresenter = new SRDetailPresenterImpl();
        mPresenter.initialize(binder);
        // The fragment is passed as host, as the share-file callback and as the file-selector
        // listener, so uploads and selector visibility come back to the methods further down.
        shareFileHelper = new SRLeaveMessageShareFileHelper(this, this.mPermissionHelper, this, this);
        shareFileHelper.setBinderId(binder.getBinderId());

        // The chat controller is built for the same binder and given a default ChatConfig;
        // onDestroy releases it.
        chatController = new ChatControllerImpl(new ChatImpl(binder));
        setupChatConfig();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar becomes the support action bar with a close icon as the up indicator; the
        // options menu is only enabled when an action bar exists, so the Complete/Reopen item
        // appears only then.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
                setHasOptionsMenu(true);
            }
        }

        feedList = (RecyclerView) view.findViewById(R.id.sr_feed_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        // Fixed size and disabled nested scrolling let the list scroll on its own; the layout
        // manager measures its children automatically.
        feedList.setHasFixedSize(true);
        feedList.setNestedScrollingEnabled(false);
        feedList.setLayoutManager(layoutManager);
        // The adapter gets the binder, the badge colour and channel sequence from the arguments,
        // and this fragment as the listener for attachment taps.
        feedAdapter = new SRFeedAdapter();
        feedAdapter.setSRBinder(binder);
        feedAdapter.setTypeBadgeColor(getTypeBadgeColor());
        feedAdapter.setChannelSequence(getChannelSequence());
        feedAdapter.setClickListener(this);
        feedList.setAdapter(feedAdapter);
        // Long-pressing the list calls onCreateContextMenu here, which asks the adapter for the
        // feed that was selected.
        feedList.setOnCreateContextMenuListener(this);

        // initViews runs before the presenter receives the view, so the adapter and input widgets
        // already exist if the presenter pushes feeds or status right away.
        initViews(view);
        mPresenter.onViewCreate(this);
        if (shareFileHelper != null) {
            shareFileHelper.checkFileSelector(getChildFragmentManager());
        }
    }

    /**
     * Reads the channel sequence from the arguments, falling back to 0 when the key is absent.
     */
    private long getChannelSequence() {
        return super.getArguments().getLong("type_channel_sequence", 0);
    }

    private void initViews(final View view) {
        rootLayout = view.findViewById(R.id.root_layout);
        view.findViewById(R.id.iv_voice).setVisibility(View.GONE);
        chatButtons = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);
        inputBox = (LinearLayout) view.findViewById(R.id.layout_input_box);
        inputText = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_input);
        // Without permission to send chat messages the text field is hidden; onCreateContextMenu
        // applies the same check to hide Edit and Delete.
        if (!MEPCoreManager.getInstance().getACLManager().canSendChatMessage()) { // ACL: cannot send chat message
            inputText.setVisibility(View.GONE);
        }
        inputText.addTextChangedListener(this);
        sendButton = (BrandingImageButton) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        sendTextLayout = view.findViewById(R.id.layout_send_text);
        addButton = (BrandingImageButton) view.findViewById(R.id.iv_addbutton);
        // The attach button only shows when the feature config allows adding files.
        addButton.setVisibility(MXUIFeatureConfig.canAddFile() ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(this);

        editMessageBox = (LinearLayout) view.findViewById(R.id.layout_edit_message_box);
        editText = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_msg_input);
        // The edit box's watcher only toggles Save: it is disabled while the trimmed text is
        // empty, so an edit of only spaces cannot be saved.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (saveButton != null) {
                    saveButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                }
            }
        });
        cancelButton = (BrandingTextView) view.findViewById(R.id.tv_cancel);
        saveButton = (BrandingTextView) view.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        agentClose = (TextView) view.findViewById(R.id.agent_close);
        inputLayout = (RelativeLayout) view.findViewById(R.id.input_layout);
        agentCloseLine = view.findViewById(R.id.agent_close_line);
        // Applies the current routingStatus to the banner and input area once all status views
        // have been found.
        refreshStatusViews();
    }

    /**
     * Only onTextChanged does work for the main input; the other two watcher callbacks are
     * required by the interface.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shows the send button only while there is text, and gives the send layout a 44dp right
     * margin when empty and none otherwise; fresh LayoutParams are built each call, so any rules
     * set on the old params in XML are replaced.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (sendButton != null) {
            sendButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
        if (sendTextLayout != null) {
            RelativeLayout.LayoutParams sendTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (!TextUtils.isEmpty(s)) {
                sendTextLayoutParams.setMargins(0, 0, 0, 0);
            } else {
                sendTextLayoutParams.setMargins(0, 0, UIDevice.dip2px(getActivity(), 44.0f), 0);
            }
            sendTextLayout.setLayoutParams(sendTextLayoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        // Send ignores whitespace-only input but posts the untrimmed text, then clears the field,
        // which fires onTextChanged again and hides the send button.
        if (v.getId() == R.id.btn_send) {
            String text = inputText.getText().toString();
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            mPresenter.createComment(text);
            if (inputText != null) {
                inputText.setText("");
            }
        } else if (v.getId() == R.id.iv_addbutton) {
            UIDevice.hideSoftKeyboard(getActivity());
            shareFileHelper.showFileSelector(getChildFragmentManager(), binder.getBinderId(), "SR");
        } else if (v.getId() == R.id.tv_cancel) {
            hideEditMessageBox();
        } else if (v.getId() == R.id.tv_save) {
            // Save compares the stored comment with the trimmed edit text and only asks the
            // presenter to edit when they differ, passing the untrimmed text; the box closes
            // either way, but with no editingFeed nothing happens.
            if (editingFeed != null) {
                String text = BinderCommentUtil.getComment(editingFeed.getBinderComment());
                if (!text.equals(editText.getText().toString().trim())) {
                    mPresenter.editBinderComment(editingFeed, editText.getText().toString());
                }
                hideEditMessageBox();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up/close button ends the whole activity rather than popping the fragment.
        if (id == android.R.id.home) {
            getActivity().finish();
        } else if (id == R.id.menu_item_sr_submit) {
            if (mPresenter != null) {
                // A request in status 30 can be reopened; otherwise it is marked as complete
                if (routingStatus == 30L) {
                    mPresenter.updateSRBinderStatus(10);
                } else {
                    new BrandingAlertDialog.Builder(getContext())
                            .setTitle(ApplicationDelegate.getString(R.string.Mark_as_complete))
                            .setMessage(ApplicationDelegate.getString(R.string.You_are_unable_to_reopen_requests_once_marked_as_complete_Are_you_sure_you_want_to_continue))
                            .setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), null)
                            .setPositiveButton(ApplicationDelegate.getString(R.string.Complete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The keyboard and the file selector are dismissed before the
                                    // request is finalized, since the input area is hidden once
                                    // the status becomes 40.
                                    UIDevice.hideSoftKeyboard(getActivity());
                                    shareFileHelper.hideFileSelector();
                                    mPresenter.updateSRBinderStatus(40);
                                }
                            })
                            .show();
                }
            }
        }
        // The superclass result is returned even after the item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds Edit and Delete only when the user may send messages, the request is open (10 or 20),
     * and the adapter has a selected feed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (!MEPCoreManager.getInstance().getACLManager().canSendChatMessage()) { // ACL: cannot send chat message
            return;
        }
        // Disable delete and edit menu unless the request is open.
        if (routingStatus != 20L && routingStatus != 10L) {
            return;
        }
        BinderFeed feed = feedAdapter.getSelectBinderFeed();
        if (feed == null) {
            return;
        }
        // Capability checks come from the feed's own binder object and are combined with the
        // feed-level checks and the time windows below.
        BinderCapabilityHelper capabilityHelper = new BinderCapabilityHelper(feed.getBinderObject(), false);
        // Comment modifies/deletion is only allowed for specific time
        boolean isEditDeleteTimeValid = BinderFeedUtil.isEditOrDeleteTimeValid(feed, BinderUtil.getCommentEditExpireTime(null));
        // Delete uses its own expiry window, so a reply can still be deletable after its edit
        // window has passed, or the other way round.
        boolean isDeleteTimeValid = BinderFeedUtil.isEditOrDeleteTimeValid(feed, BinderUtil.getCommentDeleteExpireTime(null));
        if (isEditDeleteTimeValid && BinderFeedUtil.canEdit(feed) && capabilityHelper.canEdit()) {
            menu.add(1, MENU_ID_CHAT_EDIT, 0, getString(R.string.Edit));
        }
        if (isDeleteTimeValid && BinderFeedUtil.canDelete(feed) && capabilityHelper.canDelete()) {
            menu.add(1, MENU_ID_CHAT_DELETE, 0, getString(R.string.Delete));
        }
    }

    /**
     * With no selected feed the item falls through to the superclass; Edit opens the edit box with
     * the feed's comment and Delete asks for confirmation.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        BinderFeed binderFeed = feedAdapter.getSelectBinderFeed();
        if (binderFeed == null) {
            return super.onContextItemSelected(item);
        }
        switch (item.getItemId()) {
            case MENU_ID_CHAT_EDIT:
                startEditComment(binderFeed, binderFeed.getBinderComment());
                return true;
            case MENU_ID_CHAT_DELETE:
                showDeleteDialog(binderFeed);
                return true;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Scrolls after a 20 ms delay so the RecyclerView can process the preceding
     * notifyDataSetChanged; lists of one or zero items are not scrolled, and with 5 items it
     * scrolls to position 4.
     */
    private void scrollToBottom() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (feedAdapter == null || feedAdapter.getItemCount() <= 1) {
                    return;
                }
                if (feedList != null) {
                    feedList.smoothScrollToPosition(feedAdapter.getItemCount() - 1);
                }
            }
        }, 20l);
    }

    /**
     * Reads the badge colour from the arguments, defaulting to the first entry of
     * AppDefs.TYPE_BADGE_COLORS.
     */
    private String getTypeBadgeColor() {
        return super.getArguments().getString("type_badge_color", AppDefs.TYPE_BADGE_COLORS[0]);
    }

    /**
     * Gives the chat controller a default ChatConfig; it is only called from onCreate, right after
     * the controller is built.
     */
    private void setupChatConfig() {
        ChatConfig chatConfig = new ChatConfig();
        if (chatController != null) {
            chatController.setChatConfig(chatConfig);
        }
    }

    /**
     * Only successful results reach the share-file helper; cancelled or failed picks are dropped
     * here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (shareFileHelper != null) {
            shareFileHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The submit item is titled Reopen unless the status is 10 or 20, where it reads Complete, is
     * tinted over its full length with the branding colour, and is hidden at 40;
     * updateSRBinderStatus invalidates the menu so this runs again.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_create_sr_submit, menu);
        MenuItem item = menu.findItem(R.id.menu_item_sr_submit);
        SpannableString s;
        if (routingStatus != 20L && routingStatus != 10L) {
            s = new SpannableString(ApplicationDelegate.getString(R.string.Reopen));
        } else {
            s = new SpannableString(ApplicationDelegate.getString(R.string.Complete));
        }
        int color = OrgBranding.getInstance().getBrandingColor();
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
        item.setTitle(s);

        item.setVisible(routingStatus != 40L);
    }

    /**
     * New feeds are appended in the adapter, the whole list is redrawn, and the view scrolls to
     * the newest entry.
     */
    @Override
    public void notifyFeedsAdd(List<BinderFeed> binderFeeds) {
        if (feedAdapter != null) {
            feedAdapter.notifyFeedsAdd(binderFeeds);
            feedAdapter.notifyDataSetChanged();
        }
        scrollToBottom();
    }

    /**
     * Replaces the adapter's feeds completely and scrolls to the end, unlike deletes, which keep
     * the scroll position.
     */
    @Override
    public void setFeeds(List<BinderFeed> binderFeeds) {
        if (feedAdapter != null) {
            feedAdapter.setBinderFeeds(binderFeeds);
            feedAdapter.notifyDataSetChanged();
        }
        scrollToBottom();
    }

    /**
     * The updated feeds are not passed on; the adapter is only told to redraw everything.
     */
    @Override
    public void notifyFeedsUpdate(List<BinderFeed> binderFeeds) {
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the feeds from the adapter and redraws without scrolling.
     */
    @Override
    public void notifyFeedsDelete(List<BinderFeed> binderFeeds) {
        if (feedAdapter != null) {
            feedAdapter.notifyFeedsDelete(binderFeeds);
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When the request's binder is deleted the hosting activity is closed.
     */
    @Override
    public void binderDeleted() {
        getActivity().finish();
    }

    /**
     * Only the number of attachments reaches the adapter; a null list counts as 0.
     */
    @Override
    public void setAttachments(List<BinderFile> attachments) {
        if (feedAdapter != null) {
            feedAdapter.setAttachmentCount(attachments == null ? 0 : attachments.size());
        }
    }

    /**
     * Stores the new status, rebuilds the options menu so its title and visibility follow, and
     * refreshes the banner and input area.
     */
    @Override
    public void updateSRBinderStatus(int status) {
        routingStatus = status;
        getActivity().invalidateOptionsMenu();
        refreshStatusViews();
    }

    /**
     * Records the final status 40 and shows a snackbar on rootLayout; the menu and banner are not
     * refreshed here.
     */
    @Override
    public void closeSuccess() {
        routingStatus = 40L;
        if (rootLayout != null) {
            SnackbarUtil.show(rootLayout, R.string.Request_completed, 0);
        }
    }

    @Override
    public void onCopyBinderFiles(String targetName, List<BinderFile> files) {

    }

    /**
     * Both uploadFile overloads send the same presenter call; the isDeleteSrcFile flag is not
     * passed on.
     */
    @Override
    public void uploadFile(BinderFolder folder, List<String> filepathList, boolean isDeleteSrcFile) {
        if (mPresenter != null) {
            mPresenter.uploadFiles(folder, filepathList);
        }
    }

    @Override
    public void uploadFile(BinderFolder folder, List<String> filepathList) {
        if (mPresenter != null) {
            mPresenter.uploadFiles(folder, filepathList);
        }
    }

    /**
     * One image goes through createImageFile, any other count, including an empty list, goes
     * through createImageFiles; no extra argument is given in either case.
     */
    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> infoList) {
        if (infoList.size() == 1) {
            ImageProcessor.BitmapInfo info = infoList.get(0);
            if (mPresenter != null) {
                mPresenter.createImageFile(info, null);
            }
        } else {
            if (mPresenter != null) {
                mPresenter.createImageFiles(infoList, null);
            }
        }
    }

    @Override
    public void createVideoFile(ImageProcessor.VideoInfo videoInfo) {
        if (mPresenter != null) {
            mPresenter.createVideoFile(videoInfo, null);
        }
    }

    @Override
    public void createWebNote(String s, String name) {

    }

    @Override
    public void createWhiteboardFile() {

    }

    @Override
    public void createRemoteDesktopFile(XeAgent xeAgent, Entry entry) {

    }

    @Override
    public void createUrlFile(String name, String url) {

    }

    @Override
    public void createGeoLocation(ImageProcessor.BitmapInfo info, String name) {

    }

    /**
     * Uri uploads go to the presenter in the same way; isDeleteSrcFile is not passed on here
     * either.
     */
    @Override
    public void uploadFileFromUri(BinderFolder folder, List<Uri> uriList, boolean isDeleteSrcFile) {
        if (mPresenter != null) {
            mPresenter.uploadFilesFromUri(folder, uriList);
        }
    }

    @Override
    public void showLargerFileUploadAlert() {

    }

    @Override
    public void dismissLargerFileAlertDialog() {

    }

    /**
     * Shows the shared upload error dialog with the code and message from the helper.
     */
    @Override
    public void showUploadFileErrorDialog(int errorCode, String errorMessage) {
        AndroidUtils.showUploadFileErrorDialog(getContext(), errorCode, errorMessage);
    }

    /**
     * The chat button row is shown only while the helper's file selector is shown, and hidden
     * again in onFileSelectorHidden.
     */
    @Override
    public void onFileSelectorShown() {
        if (chatButtons != null) {
            chatButtons.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFileSelectorHidden() {
        if (chatButtons != null) {
            chatButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Picks what to open in order: the page of a page comment, then the page of a position comment
     * reached through the feed's flow, then the file when the feed has no first page, else the
     * first non-deleted page.
     */
    @Override
    public void onAttachmentClick(BinderFeed binderFeed) {
        if (binderFeed == null)
            return;

        if (binderFeed.getPageComment() != null) {
            BinderPage page = binderFeed.getPageComment().getPage();
            if (page != null) {
                openAttachment(binderFeed, page);
                return;
            }
        }

        BinderPage binderPage = null;
        if (binderFeed.getFlow() != null && binderFeed.getFlow().getBaseObject() != null
                && (binderFeed.getFlow().getBaseObject() instanceof BinderPositionComment)) {
            binderPage = ((BinderPositionComment) binderFeed.getFlow().getBaseObject()).getPage();
            if (binderPage != null) {
                openAttachment(binderFeed, binderPage);
                return;
            }
        }

        if (binderFeed.getFirstPage() == null) {
            openAttachment(binderFeed, binderFeed.getFile());
            return;
        }

        // The loop stops at the first page that is not deleted, so for pages [deleted A, B] it
        // opens B; if every page is deleted binderPage ends as the last one, and a null page list
        // leaves it null so openAttachment does nothing.
        List<BinderPage> pages = binderFeed.getPages();
        if (pages != null) {
            for (int i = 0; i < pages.size(); ++i) {
                binderPage = pages.get(i);
                if (binderPage != null && !binderPage.isDeleted())
                    break;
            }
        }

        openAttachment(binderFeed, binderPage);
    }

    /**
     * Only pages and files open the page viewer; null arguments and other entity types are
     * ignored.
     */
    private void openAttachment(BinderFeed binderFeed, EntityBase entityBase) {
        if (binderFeed == null || entityBase == null) {
            return;
        }
        if (entityBase instanceof BinderPage || entityBase instanceof BinderFile) {
            Navigator.navigateToPageView(getActivity(), binderFeed.getBinderObject(), entityBase);
        }
    }

    /**
     * Deletion happens only after the user confirms in the dialog, and is skipped if the presenter
     * is gone.
     */
    private void showDeleteDialog(final BinderFeed binderFeed) {
        if (binderFeed == null) {
            return;
        }
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Delete_Reply)
                .setMessage(R.string.Delete_your_reply)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPresenter != null) {
                            mPresenter.deleteBinderComment(binderFeed);
                        }
                    }
                }).show();
    }

    /**
     * editingFeed is set before the comment is checked, so a feed without a comment is still
     * remembered while the edit box stays closed.
     */
    private void startEditComment(BinderFeed binderFeed, BinderComment binderComment) {
        if (binderFeed == null || inputText == null) {
            return;
        }
        editingFeed = binderFeed;
        String comment = null;
        if (binderComment != null) {
            comment = BinderCommentUtil.getComment(binderComment);
        } else {
            return;
        }

        if (inputBox != null) {
            inputBox.setVisibility(View.GONE);
        }
        // The edit box replaces the input box, the cursor goes to the end of the text, and focus
        // plus keyboard are requested 200 ms later so the box is visible first.
        editMessageBox.setVisibility(View.VISIBLE);
        editText.setText(comment);
        editText.setSelection(comment.length());
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                UIDevice.showSoftKeyboard(editText.getContext(), editText);
            }
        }, 200);
    }

    /**
     * Restores the normal input box and hides the keyboard using the edit field's window token; it
     * is used for both Cancel and Save.
     */
    private void hideEditMessageBox() {
        if (editMessageBox != null) {
            editMessageBox.setVisibility(View.GONE);
        }
        if (inputBox != null) {
            inputBox.setVisibility(View.VISIBLE);
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void showContentTypeNotAllowed() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_type_not_allowed), new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    public void showContentSizeNotAllowed() {
        // The size limit in the message is formatted from the feature config's maximum file size.
        String maxSize = MXFileUtil.formatFileSize(MXUIFeatureConfig.getFileEntryOptions().getMaxFileSize());
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_size_not_allowed, maxSize), new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Statuses 40 and 30 dim the feed to half opacity, hide the input area and show the banner
     * with the matching text; any other status restores full opacity and input and hides the
     * banner.
     */
    private void refreshStatusViews() {
        // Status 40 is finalized, status 30 needs to be reopened before replying
        if (routingStatus == 40L || routingStatus == 30L){
            if (feedList != null) {
                feedList.setAlpha(0.5f);
            }
            if (inputLayout != null) {
                inputLayout.setVisibility(View.GONE);
            }
            if (agentCloseLine != null) {
                agentCloseLine.setVisibility(View.VISIBLE);
            }
            if (agentClose != null) {
                agentClose.setVisibility(View.VISIBLE);
                if (routingStatus == 40L) {
                    agentClose.setText(R.string.This_request_is_finalized_and_cant_be_reopened);
                } else {
                    agentClose.setText(R.string.Reopen_this_request_to_enable_replies);
                }
            }
        } else {
            if (feedList != null) {
                feedList.setAlpha(1.0f);
            }
            if (inputLayout != null) {
                inputLayout.setVisibility(View.VISIBLE);
            }
            if (agentCloseLine != null) {
                agentCloseLine.setVisibility(View.GONE);
            }
            if (agentClose != null) {
                agentClose.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Releases the chat controller, the presenter and the share-file helper before the fragment is
     * destroyed; the controller field is nulled afterwards.
     */
    @Override
    public void onDestroy() {
        if (chatController != null) {
            chatController.cleanup();
            chatController = null;
        }
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        if (shareFileHelper != null) {
            shareFileHelper.cleanup();
        }
        super.onDestroy();
    }
}
