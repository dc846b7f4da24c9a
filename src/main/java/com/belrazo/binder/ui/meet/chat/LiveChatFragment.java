/*
 * Shows a live meeting chat as a list with a text input, a send button and an add button that
 * opens a file upload panel, and hands every user action to a LiveChatPresenter, which sends
 * messages and download results back through the LiveChatView callbacks. The presenter is created
 * and initialized with the binder id in onCreate, bound to this view in onViewCreated, unbound in
 * onDestroyView and cleaned up in onDestroy. Files picked through FlowShareFileHelper come back
 * through the create and upload callbacks, where each Uri becomes a FileInfo passed to the
 * presenter. A download checks permissions first, lets DownloadUtils choose between pages and a
 * resource, asks the presenter for a URL and starts the download in onRequestDownloadUrlSuccess.
 */
package com.belrazo.binder.ui.meet.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flow.FlowShareFileHelper;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.List;

public class LiveChatFragment extends MXListFragment implements LiveChatView, View.OnClickListener, View.OnLongClickListener,
        FlowShareFileHelper.OnShareFileCallback, FlowShareFileHelper.OnFileSelectorListener, LiveChatAdapter.OnActionListener {

    final static String logTag = "LiveChatFragment";

    /**
     * Created in onCreate and set to null in onDestroy, so callbacks that can arrive later check
     * it for null.
     */
    private LiveChatPresenter presenter;
    private LiveChatAdapter chatAdapter;
    private ImageButton sendButton;
    private EditText commentInput;
    private LinearLayout chatButtonsLayout;
    private BrandingImageButton addButton;
    private ImageView backgroundView;
    private OnLiveChatEventListener eventListener;

    /**
     * Opens the file selector and receives its activity results; cleaned up and cleared in
     * onDestroy.
     */
    protected FlowShareFileHelper mShareHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is passed as both the share-file callback and the file selector listener,
        // so picked files come back through the create and upload methods below.
        this.mShareHelper = new FlowShareFileHelper(this, mPermissionHelper, this, this, "MEET_CHAT");
        presenter = new LiveChatPresenterImpl();
        // Initialized before any view exists; the binder id comes from the fragment arguments, not
        // from the view.
        presenter.initialize(getBinderId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_chat, container, false);
        return mRootView;
    }

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            LiveChatFragment.super.onCreateContextMenu(menu, v, menuInfo);
            MxChatMessage chat = null;
            // The cast assumes the menu was opened from the list view, whose context menu info
            // carries the pressed position.
            AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            chat = (MxChatMessage) getListView().getItemAtPosition(adapterContextMenuInfo.position);

            // Only text messages can be copied
            if (chat != null && chat.getType() == 1) {
                // The Copy item gets order 0, and onContextItemSelected recognises the copy action
                // by that order.
                menu.add(0, 1, 0, R.string.Copy);
                UIDevice.hideSoftKeyboard(getActivity(), commentInput);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the list dividers, then attaches the adapter and the context menu listener to
        // the same list view.
        super.getListView().setDivider(null);
        chatAdapter = new LiveChatAdapter(getContext(), this);
        super.getListView().setAdapter(chatAdapter);
        super.getListView().setOnCreateContextMenuListener(contextMenuListener);

        chatButtonsLayout = view.findViewById(R.id.layout_chat_buttons);
        addButton = view.findViewById(R.id.iv_addbutton);
        // The add button is shown only when the group allows file upload in meeting chat and the
        // feature config allows adding files; otherwise it is GONE.
        boolean uploadEnabled = MEPCoreManager.getInstance().getGroupManager().getGroupObject().isMeetingChatFileUploadEnabled();
        boolean canAddFile = MXUIFeatureConfig.canAddFile();
        addButton.setVisibility(uploadEnabled && canAddFile ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(this);
        sendButton = (ImageButton) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        EditText input = view.findViewById(R.id.et_comments);
        this.commentInput = input;
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text is trimmed first, so input made only of spaces leaves the send button
                // disabled.
                boolean hasInput = s != null && s.toString().trim().length() > 0;
                if (sendButton != null) {
                    // Sending also needs the presenter's permission, so typing cannot enable the
                    // button while sending is blocked.
                    sendButton.setEnabled(hasInput && presenter.canSendMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // A null event comes from the soft keyboard's send action; with a hardware key
                    // only ACTION_UP sends, so one key press does not send twice.
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        sendComment(sendButton);
                    }
                }
                // Returning false lets the default editor action handling run as well.
                return false;
            }
        });

        if (presenter != null) {
            // Binds this view to the presenter before updateView asks it whether sending is
            // allowed.
            presenter.onViewCreate(this);
        }

        backgroundView = view.findViewById(R.id.iv_chat_background);
        // setForceDarkAllowed exists only from API 29, so the dark-mode grey tint on the
        // background is applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null) {
            if (AndroidUtils.isDarkMode(getContext())) {
                backgroundView.setForceDarkAllowed(false);
                backgroundView.setColorFilter(getResources().getColor(R.color.mxGrey60));
            }
        }

        // Runs last because it needs the input, the send and add buttons, and the presenter all in
        // place.
        updateView();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        MxChatMessage message = null;
        try {
            // A failed lookup leaves the message null, and the method then returns false.
            message = (MxChatMessage) super.getListView().getItemAtPosition(adapterContextMenuInfo.position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (message == null) {
            return false;
        }
        // The item's order, not its id, selects the copy action.
        int itemId = item.getOrder();
        if (itemId == 0) {
            ClipboardUtil.copyToClipboard(getContext(), message.getMessage());
            UIDevice.showShortToast(getContext(), R.string.Copied_Successfully);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_send) {
            sendComment(view);
        } else if (id == R.id.iv_addbutton) {
            handleAddButtonClick();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    @Override
    public void onDestroy() {
        // Ensure to hide keyboard when exit chat view
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());
        // The presenter is cleaned up and cleared before the share helper, and both before the
        // superclass teardown.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        if (mShareHelper != null) {
            mShareHelper.cleanup();
            mShareHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Unbinds the view while the presenter itself lives on until onDestroy.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    public void updateView() {
        // The input and add button follow the presenter's permission alone; the send button also
        // needs non-empty text.
        boolean canSend = presenter.canSendMessage();
        commentInput.setEnabled(canSend);
        sendButton.setEnabled(canSend && !TextUtils.isEmpty(commentInput.getText()));
        addButton.setEnabled(canSend);
    }

    @Override
    public void onDownloadFile(final BinderFile file) {
        if (file == null) return;
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        // The download starts only after every requested permission is granted.
        mPermissionHelper.checkAndRequestPermissions(activity, 20160, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                // The cast requires the presenter to also implement PageElementsDataProvider.
                DownloadUtils.downloadByFile(LiveChatFragment.this.getActivity(), (PageElementsDataProvider) presenter, file, new DownloadUtils.OnDownloadCallback() {
                    @Override
                    public void onDownloadPages(String fileName, List<BinderPage> objects, boolean isPDF) {
                        // The presenter may already be null if the fragment was destroyed while
                        // the download was being prepared.
                        if (presenter != null) {
                            presenter.requestDownloadUrl(fileName, objects, isPDF);
                        }
                    }

                    @Override
                    public void onDownloadResource(String fileName, BinderResource resource) {
                        if (presenter != null) {
                            presenter.requestDownloadUrl(fileName, resource, file);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setListItems(List<ChatMessage> entities) {
        if (entities != null && !entities.isEmpty()) {
            // Adds all messages with change notification off, then notifies once, so the list
            // refreshes once per batch instead of once per message.
            chatAdapter.setNotifyOnChange(false);
            for (ChatMessage comment : entities) {
                chatAdapter.add((MxChatMessage) comment);
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHostChanged(boolean isChanged) {
        // Only refreshes the rows already in the adapter, since host-related actions are drawn per
        // row.
        if (chatAdapter != null) {
            // Need update host action for each items.
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> infos) {
        Log.i(logTag, "createImageFiles");
        // Each picked image's Uri becomes its own FileInfo and is shared separately.
        for (int i = 0; i < infos.size(); i++) {
            ImageProcessor.BitmapInfo info = infos.get(i);
            FileInfo fileInfo = FileInfo.fromUri(getActivity(), info.uri);
            if (presenter != null) {
                presenter.onShareFileFromUri(fileInfo);
            }
        }
    }

    @Override
    public void createRemoteDesktopFile(XeAgent xeAgent, Entry entry) {

    }

    @Override
    public void createVideoFile(ImageProcessor.VideoInfo info) {
        Log.i(logTag, "createVideoFile");
        FileInfo fileInfo = FileInfo.fromUri(getActivity(), info.uri);
        if (presenter != null) {
            presenter.onShareFileFromUri(fileInfo);
        }
    }

    @Override
    public void createGeoLocation(ImageProcessor.BitmapInfo info, String mapId) {

    }

    @Override
    public void createWebNote(String fileName, String url) {

    }

    @Override
    public void createWhiteboardFile() {
        // do nothing
    }

    @Override
    public void createUrlFile(String title, String url) {
        // do nothing
    }

    @Override
    public void uploadFileFromUri(BinderFolder folder, List<Uri> uris, boolean allowMultiple) {
        for (int i = 0; i < uris.size(); i++) {
            Uri uri = uris.get(i);
            FileInfo fileInfo = FileInfo.fromUri(getActivity(), uri);
            if (presenter != null) {
                presenter.onShareFileFromUri(fileInfo);
            }
        }
    }

    @Override
    public void uploadFile(BinderFolder folder, List<String> paths) {

    }

    @Override
    public void uploadFile(BinderFolder folder, List<String> paths, boolean isCopy) {

    }

    @Override
    public void onCopyBinderFiles(String s, List<BinderFile> list) {

    }

    @Override
    public void onRequestDownloadUrlSuccess(String url, String fileName, BinderFile binderFile) {
        // Starts the download of the resolved URL under the given file name, then posts a download
        // activity log for the file.
        DownloadUtils.download(getActivity(), Uri.parse(url.toString()), fileName);
        PostActivityUtil.postFileDownloadActivityLog(binderFile);
    }

    @Override
    public void onRequestDownloadUrlFailed(int resultCode, String errorMessage) {

    }

    @Override
    public void notifyItemUpdated(List<ChatMessage> chatMessages) {
        // Refreshes the whole list instead of the given messages only.
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsAdded(List<ChatMessage> chatMessages) {
        if (chatAdapter != null && chatMessages != null) {
            for (ChatMessage chatMessage : chatMessages) {
                // Messages are added one at a time, so the adapter may refresh after each one.
                chatAdapter.add((MxChatMessage) chatMessage);
            }
        }
    }

    @Override
    public void notifyItemRemoved(List<ChatMessage> chatMessages) {
        if (chatAdapter != null && chatMessages != null) {
            for (ChatMessage chatMessage : chatMessages) {
                chatAdapter.remove((MxChatMessage) chatMessage);
            }
        }
    }

    public void setOnLiveChatEventListener(OnLiveChatEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the share helper handles activity results here.
        if (mShareHelper != null) {
            mShareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void showImportFileDialog() {
        if (mShareHelper != null) {
            // The selector is opened with the retained child fragment manager and the binder id.
            mShareHelper.showFileSelector(getRetainedChildFragmentManager(), getBinderId());
        }
    }

    @Override
    public void onFileSelectorShown() {
        // Keeps the add button's selected state in step with the selector, since
        // handleAddButtonClick toggles from that state.
        addButton.setSelected(true);
    }

    @Override
    public void onFileSelectorHidden() {
        addButton.setSelected(false);
    }

    public void toggleAddBtn() {
        if (addButton != null) {
            addButton.setSelected(!addButton.isSelected());
        }
    }

    /**
     * If the upload panel is open but sending is no longer allowed, closes it by the same path as
     * tapping the add button.
     */
    public void checkIfNeedCloseUploadFileView() {
        boolean canSend = presenter.canSendMessage();
        if (addButton.isSelected()) {
            if (!canSend) {
                handleAddButtonClick();
            }
        }
    }

    private void handleAddButtonClick() {
        // The button's selected state is toggled first, because updateUploadPanel decides from it
        // whether to open or close the panel.
        toggleAddBtn();
        updateUploadPanel();
    }

    private void updateUploadPanel() {
        if (chatButtonsLayout != null && addButton != null) {
            // The keyboard is hidden in both cases; when opening, the input keeps focus while the
            // buttons and file selector appear.
            UIDevice.hideSoftKeyboard(commentInput.getContext(), commentInput);
            if (addButton.isSelected()) {
                commentInput.requestFocus();
                chatButtonsLayout.setVisibility(View.VISIBLE);
                showImportFileDialog();
            } else {
                chatButtonsLayout.setVisibility(View.GONE);
                if (mShareHelper != null) mShareHelper.hideFileSelector();
            }
        }
    }

    private void sendComment(View view) {
        AndroidUtils.hideSoftKeyboard(view.getContext(), view);
        Editable text = commentInput.getText();
        // Only empty text is rejected here; text made only of spaces is still sent.
        if (text == null || text.length() == 0) return;
        if (presenter != null) {
            presenter.sendMessage(text.toString());
        }
        // The input is cleared even when no presenter is left to send the text.
        commentInput.setText("");
    }

    private String getBinderId() {
        // Returns an empty string when the fragment has no arguments; otherwise returns whatever
        // the "binder_id" argument holds.
        String binderId = "";
        if (getArguments() != null) {
            binderId = getArguments().getString("binder_id");
        }
        return binderId;
    }

    public interface OnLiveChatEventListener {
        void onChatWindowClosed(View chatButtonWindow);
    }
}
