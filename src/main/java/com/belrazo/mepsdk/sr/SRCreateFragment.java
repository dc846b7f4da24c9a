/*
 * Builds the screen where a user picks a channel type, enters a title and description, and
 * attaches files before submitting a new request to the presenter. onCreate creates the presenter
 * and the share-file helper. onViewCreated binds the views, registers this view with the presenter
 * and restores saved attachments. The presenter then calls back setTypes, showProgress,
 * hideProgress and showError. Files chosen through the helper arrive in the create and upload
 * callbacks and build up in AttachmentAdapter2. The submit menu item is enabled only when the
 * title, description and type are all set, and a finished submission closes the host activity.
 */
package com.belrazo.mepsdk.sr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingOutlinedButton;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.tiper.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;

public class SRCreateFragment extends MvpFragment<SRCreateContract.SRCreatePresenter> implements
        View.OnClickListener, SRLeaveMessageShareFileHelper.OnShareFileCallback,
        SRLeaveMessageShareFileHelper.OnFileSelectorListener, SRCreateContract.View, TextWatcher {
    public static final String TAG = "SRCreateFragment";
    /**
     * Stays null until onCreateOptionsMenu runs, which is why setInputsEnabled and
     * setSubmitEnabled both check it before use.
     */
    MenuItem submitMenuItem;
    private MaterialSpinner typeSpinner;
    private ChannelTypeAdapter typeAdapter;
    private BrandingTextInputEditText titleEditText;
    private BrandingTextInputEditText descEditText;
    private BrandingTextInputLayout titleLayout;
    private BrandingTextInputLayout descLayout;
    private BrandingOutlinedButton addAttachmentButton;
    private LinearLayout chatButtonsLayout;
    private ImageView closeAddFileView;
    private ConstraintLayout closeLayout;
    private RecyclerView attachmentRecyclerView;
    private AttachmentAdapter2 attachmentAdapter;
    /**
     * Created in onCreate. It receives activity results, shows and hides the file selector, and
     * reports chosen files back through this fragment's callbacks.
     */
    private SRLeaveMessageShareFileHelper shareFileHelper;

    @Override
    public void onCopyBinderFiles(String binderId, List<BinderFile> binderFiles) {

    }

    /**
     * While disabled, the submit item's title is replaced by a progress layout, and passing null
     * restores the plain title. Each view is null-checked because progress callbacks can arrive
     * before the menu or views exist.
     */
    private void setInputsEnabled(boolean enable) {
        if (submitMenuItem != null) {
            if (enable) {
                submitMenuItem.setActionView(null);
            } else {
                submitMenuItem.setActionView(R.layout.toolbar_item_progress);
            }
        }
        if (titleEditText != null) {
            titleEditText.setEnabled(enable);
        }
        if (descEditText != null) {
            descEditText.setEnabled(enable);
        }
        if (addAttachmentButton != null) {
            addAttachmentButton.setEnabled(enable);
        }
    }

    /**
     * Only bitmaps with a non-empty path become attachments. For example, two bitmaps where one
     * has an empty path add a single file.
     */
    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> bitmapInfos) {
        List<FileInfo> fileInfos = new ArrayList<>();
        for (ImageProcessor.BitmapInfo bitmapInfo : bitmapInfos) {
            if (!TextUtils.isEmpty(bitmapInfo.path)) {
                fileInfos.add(FileInfo.fromPath(bitmapInfo.path));
            }
        }
        attachmentAdapter.addFiles(fileInfos);
    }

    @Override
    public void createGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String info) {

    }

    @Override
    public void createUrlFile(String url, String title) {

    }

    @Override
    public void createWhiteboardFile() {

    }

    @Override
    public void createWebNote(String noteId, String title) {

    }

    @Override
    public void createRemoteDesktopFile(XeAgent agent, Entry entry) {

    }

    @Override
    public void createVideoFile(ImageProcessor.VideoInfo videoInfo) {
        // With no video or no uri, nothing is added and the list stays unchanged.
        if (videoInfo == null || videoInfo.uri == null) {
            return;
        }
        FileInfo fileInfo = FileInfo.fromUri(getContext(), videoInfo.uri);
        attachmentAdapter.addFile(fileInfo);
    }

    /**
     * Reaching the end of progress means creation finished, so inputs are re-enabled and the host
     * activity is closed. showError, by contrast, keeps the screen open.
     */
    @Override
    public void hideProgress() {
        super.hideProgress();
        setInputsEnabled(true);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results stop here and are never forwarded to the share-file helper.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        shareFileHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Tapping add attachment hides the keyboard, then opens the selector. The close layout
        // copies whatever visibility the chat buttons have at that moment.
        if (v.getId() == R.id.sr_add_attachment_button) {
            UIDevice.hideSoftKeyboard(getActivity());
            if (chatButtonsLayout != null) {
                shareFileHelper.showFileSelector(getChildFragmentManager(), null, "SR");
            }
            if (closeLayout != null) {
                closeLayout.setVisibility(chatButtonsLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            }
        } else if (v.getId() == R.id.sr_close_add_file
                || v.getId() == R.id.et_sr_title
                || v.getId() == R.id.et_sr_desc
                || v.getId() == R.id.ti_sr_title
                || v.getId() == R.id.ti_sr_desc) {
            shareFileHelper.hideFileSelector();
            closeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before any view exists, so onViewCreated and the options
        // menu can rely on it.
        mPresenter = new SRCreatePresentImpl();
        mPresenter.initialize(null);

        // This fragment serves as the host, the share-file callback and the selector listener.
        // Because no binder id is set, chosen files are only collected here rather than uploaded
        // to a binder.
        shareFileHelper = new SRLeaveMessageShareFileHelper(this, mPermissionHelper, this, this);
        shareFileHelper.setBinderId(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_create_sr_submit, menu);
        submitMenuItem = menu.findItem(R.id.menu_item_sr_submit);
        // The menu can be built after text was already typed, so the submit state is recomputed as
        // soon as the item exists.
        updateSubmitState();
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_sr_create, container, false);
        return mRootView;
    }

    /**
     * Releases both the presenter and the helper when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        if (shareFileHelper != null) {
            shareFileHelper.cleanup();
        }
    }

    /**
     * The selector's visibility drives both the chat buttons and the close layout, keeping them in
     * step.
     */
    @Override
    public void onFileSelectorHidden() {
        chatButtonsLayout.setVisibility(View.GONE);
        closeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFileSelectorShown() {
        chatButtonsLayout.setVisibility(View.VISIBLE);
        closeLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            getActivity().finish();
        } else if (itemId == R.id.menu_item_sr_submit) {
            if (mPresenter != null) {
                // Submits the current spinner selection, both texts and the adapter's live file
                // list. The list is the adapter's own list, not a copy.
                mPresenter.createSRBinder((ACDChannel) typeSpinner.getSelectedItem(),
                        titleEditText.getText().toString(),
                        descEditText.getText().toString(),
                        attachmentAdapter.getFiles());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each attachment is saved as its path, or else as its uri string. Files with neither are
        // dropped. On restore paths are read back with fromPath and uris with fromUri.
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> uris = new ArrayList<>();
        List<FileInfo> fileInfos = attachmentAdapter.getFiles();
        for (FileInfo fileInfo : fileInfos) {
            if (fileInfo.getPath() != null) {
                paths.add(fileInfo.getPath());
            } else if (fileInfo.getUri() != null) {
                uris.add(fileInfo.getUri().toString());
            }
        }
        // These keys must match the ones read back in onViewCreated.
        outState.putStringArrayList("paths", paths);
        outState.putStringArrayList("uris", uris);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke in either text field re-evaluates whether submit is allowed.
        updateSubmitState();
    }

    @Override
    public void onViewCreated(@NonNull android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The options menu, and with it the submit item, is enabled only when the activity exists
        // and has an action bar. Otherwise submitMenuItem stays null.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
                setHasOptionsMenu(true);
            }
        }
        chatButtonsLayout = view.findViewById(R.id.layout_chat_buttons);
        closeAddFileView = view.findViewById(R.id.sr_close_add_file);
        closeAddFileView.setOnClickListener(this);
        closeLayout = view.findViewById(R.id.close_layout);
        titleLayout = view.findViewById(R.id.ti_sr_title);
        titleLayout.setOnClickListener(this);
        descLayout = view.findViewById(R.id.ti_sr_desc);
        descLayout.setOnClickListener(this);
        titleEditText = view.findViewById(R.id.et_sr_title);
        titleEditText.addTextChangedListener(this);
        titleEditText.setOnClickListener(this);
        descEditText = view.findViewById(R.id.et_sr_desc);
        // While a finger is down, the parent is told not to intercept touches, so the multi-line
        // description can scroll inside a scrolling parent. The request is released on ACTION_UP,
        // where ACTION_MASK strips the pointer index bits. Returning false lets the EditText still
        // handle the event normally.
        descEditText.setOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });
        descEditText.addTextChangedListener(this);
        descEditText.setOnClickListener(this);
        addAttachmentButton = view.findViewById(R.id.sr_add_attachment_button);
        // The add attachment button is hidden when the feature config does not allow adding files.
        addAttachmentButton.setVisibility(MXUIFeatureConfig.canAddFile() ? android.view.View.VISIBLE : android.view.View.GONE);
        addAttachmentButton.setOnClickListener(this);
        attachmentRecyclerView = view.findViewById(R.id.sr_attachment_recyclerview);
        FixedLinearLayoutManager linearLayoutManager = new FixedLinearLayoutManager(getContext());
        attachmentRecyclerView.setLayoutManager(linearLayoutManager);
        attachmentAdapter = new AttachmentAdapter2();
        attachmentRecyclerView.setAdapter(attachmentAdapter);
        typeSpinner = view.findViewById(R.id.ti_sr_types);
        // The callback supplies the spinner's display text. It also calls updateSubmitState
        // whenever it renders an ACDChannel, which is how choosing a type re-evaluates submit.
        // Anything that is not a channel shows as empty text.
        typeSpinner.setCallback(o -> {
            if (o instanceof ACDChannel) {
                updateSubmitState();
                return ((ACDChannel) o).getName();
            }
            return "";
        });
        // Starts with an empty list, which setTypes fills once the presenter delivers channels.
        typeAdapter = new ChannelTypeAdapter(getContext(), android.R.layout.simple_spinner_item, new ArrayList<>());
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setOnItemSelectedListener(new MaterialSpinner.i() {
            @Override
            public void a(MaterialSpinner adapterView) {

            }

            @Override
            public void a(MaterialSpinner adapterView, android.view.View view, int i, long l) {

            }
        });
        typeSpinner.setAdapter(typeAdapter);
        // Registration comes after the adapter is attached, so the presenter's setTypes call has
        // an adapter to fill.
        mPresenter.onViewCreate(this);

        // Restores every path first and then every uri, so the original interleaving is lost. For
        // example, a saved order of [uriA, pathB] comes back as [pathB, uriA].
        if (savedInstanceState != null) {
            ArrayList<String> paths = savedInstanceState.getStringArrayList("paths");
            if (paths != null) {
                for (String path : paths) {
                    attachmentAdapter.addFile(FileInfo.fromPath(path));
                }
            }
            ArrayList<String> uris = savedInstanceState.getStringArrayList("uris");
            if (uris != null) {
                for (String uri : uris) {
                    attachmentAdapter.addFile(FileInfo.fromUri(getContext(), Uri.parse(uri)));
                }
            }
        }

        // Runs after the views are bound, so the helper's selector callbacks can reach
        // chatButtonsLayout and closeLayout.
        if (shareFileHelper != null) {
            shareFileHelper.checkFileSelector(getChildFragmentManager());
        }
    }

    /**
     * Incoming channels are appended and then the whole list is re-sorted by sequence. A single
     * incoming type is selected at index 0 automatically. With two or more, nothing is selected
     * and submit stays disabled until the user picks one.
     */
    @Override
    public void setTypes(List<ACDChannel> types) {
        if (types != null) {
            typeAdapter.addAll(types);
            typeAdapter.sort(SRCreateContract.typeComparator);
            typeAdapter.notifyDataSetChanged();
            if (types.size() == 1) {
                typeSpinner.setSelection(0);
            }
        }
    }

    @Override
    public void setSRBinder(UserBinder binder) {

    }

    @Override
    public void showContentSizeNotAllowed() {
        // The maximum file size from the feature config is formatted for display and inserted into
        // the message.
        String result = MXFileUtil.formatFileSize(MXUIFeatureConfig.getFileEntryOptions().getMaxFileSize());
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_size_not_allowed, result), new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    public void showContentTypeNotAllowed() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_type_not_allowed), new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Inputs are re-enabled so the user can correct the entry and retry, and the screen stays
     * open.
     */
    @Override
    public void showError(String msg) {
        super.showError(msg);
        setInputsEnabled(true);
    }

    @Override
    public void showLargerFileUploadAlert() {

    }

    @Override
    public void dismissLargerFileAlertDialog() {

    }

    /**
     * This only disables the inputs and swaps in the menu progress view. No separate progress UI
     * is shown from here.
     */
    @Override
    public void showProgress() {
        setInputsEnabled(false);
    }

    @Override
    public void showUploadFileErrorDialog(int errCode, String errMsg) {
        AndroidUtils.showUploadFileErrorDialog(getContext(), errCode, errMsg);
    }

    /**
     * Adds each non-empty path as an attachment, the same way the overload with doNotShowAgain
     * does.
     */
    @Override
    public void uploadFile(BinderFolder targetFolder, List<String> paths) {
        List<FileInfo> fileInfos = new ArrayList<>();
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                fileInfos.add(FileInfo.fromPath(path));
            }
        }
        attachmentAdapter.addFiles(fileInfos);
    }

    /**
     * Submit is allowed only when both fields are non-empty and a type is selected. For example,
     * title "A", an empty description and a selected type leave submit disabled.
     */
    private void updateSubmitState() {
        // -1 means no type is selected in the spinner
        if (TextUtils.isEmpty(titleEditText.getText().toString())
                || TextUtils.isEmpty(descEditText.getText().toString())
                || typeSpinner.getSelection() == -1) {
            setSubmitEnabled(false);
        } else {
            setSubmitEnabled(true);
        }
    }

    @Override
    public void uploadFile(BinderFolder targetFolder, List<String> paths, boolean doNotShowAgain) {
        List<FileInfo> fileInfos = new ArrayList<>();
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                fileInfos.add(FileInfo.fromPath(path));
            }
        }
        attachmentAdapter.addFiles(fileInfos);
    }

    /**
     * Null uris are skipped, and each remaining uri is resolved through the context into a
     * FileInfo.
     */
    @Override
    public void uploadFileFromUri(BinderFolder targetFolder, List<Uri> uris, boolean doNotShowAgain) {
        List<FileInfo> fileInfos = new ArrayList<>();
        for (Uri uri : uris) {
            if (uri != null) {
                fileInfos.add(FileInfo.fromUri(getContext(), uri));
            }
        }
        attachmentAdapter.addFiles(fileInfos);
    }

    /**
     * Nothing happens when the item is missing or hidden. Besides toggling enabled, the title is
     * recolored across its full length with the branding color or the disabled color.
     */
    private void setSubmitEnabled(boolean enabled) {
        if (submitMenuItem != null && submitMenuItem.isVisible()) {
            submitMenuItem.setEnabled(enabled);
            SpannableString title = new SpannableString(ApplicationDelegate.getString(R.string.Submit));
            title.setSpan(new ForegroundColorSpan(enabled ? OrgBranding.getInstance().getBrandingColor() : OrgBranding.getInstance().getDisabledColor()), 0, title.length(), 0);
            submitMenuItem.setTitle(title);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Keeps attachments in insertion order and shows one row per file. There is no duplicate
     * check, so adding the same file twice shows two rows. Every add redraws the whole list.
     */
    private class AttachmentAdapter2 extends RecyclerView.Adapter<AttachmentAdapter2.AttachmentViewHolder2> {
        private List<FileInfo> files = new ArrayList<>();

        public void addFiles(List<FileInfo> fileInfos) {
            files.addAll(fileInfos);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        public void addFile(FileInfo fileInfo) {
            files.add(fileInfo);
            notifyDataSetChanged();
        }

        /**
         * Returns the live list itself, so the submit and save-state code see every file added up
         * to that moment.
         */
        public List<FileInfo> getFiles() {
            return files;
        }

        @NonNull
        @Override
        public AttachmentViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            android.view.View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sr_item_attachment, parent, false);
            return new AttachmentViewHolder2(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AttachmentViewHolder2 holder, int position) {
            // Each row shows only the file's name.
            holder.nameView.setText(files.get(position).getName());
        }

        class AttachmentViewHolder2 extends RecyclerView.ViewHolder {
            private TextView nameView;

            public AttachmentViewHolder2(@NonNull android.view.View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.attachment_name);
            }
        }
    }

    /**
     * ArrayAdapter renders items with toString by default, so getDropDownView sets each row's text
     * to the channel name. It also widens each drop-down row to match its parent.
     */
    private class ChannelTypeAdapter extends ArrayAdapter<ACDChannel> {

        public ChannelTypeAdapter(@NonNull Context context, int resource, @NonNull List<ACDChannel> objects) {
            super(context, resource, objects);
        }

        @Override
        public android.view.View getDropDownView(int position, @Nullable android.view.View convertView, @NonNull ViewGroup parent) {
            ACDChannel item = getItem(position);
            android.view.View dropDownView = super.getDropDownView(position, convertView, parent);
            TextView typeNameView = dropDownView.findViewById(android.R.id.text1);
            typeNameView.setText(item.getName());
            ViewGroup.LayoutParams layoutParams = dropDownView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dropDownView.setLayoutParams(layoutParams);
            return dropDownView;
        }
    }
}
