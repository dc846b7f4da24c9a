/*
 * Binds one file, folder or signature file from a files list into a row view that can take part in
 * multi-selection. The constructor looks up whichever child views the inflated layout has and
 * registers this holder as their click listener. bind stores the item and view mode, then fills
 * the name, page count, subtitle, selection visuals, icons and any signature status, using
 * loadFileImage to choose between a page thumbnail and a file-type icon. onClick sends each tap
 * either to the item listener by view id or through the MultiSelector. setImportMode must be
 * called before bind, because bind and loadFileImage read importMode.
 */
package com.belrazo.binder.ui.files;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.file.FilesAdapter;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;

/**
 * Row holder for the files list; selection state comes from the MultiSelector passed to
 * SwappingHolder, and user actions are reported to FilesAdapter.OnFileItemClickListener.
 */
public class FileViewHolder extends SwappingHolder implements View.OnClickListener {

    private static final String TAG = "FileViewHolder";

    /**
     * When true, folders show a checkbox while selecting, and a folder tap goes through the
     * selection branch of onClick instead of opening the folder.
     */
    private final boolean showFolderCheckbox;
    /**
     * Extra gate for file checkboxes; even when selecting, a file's checkbox stays hidden if this
     * is false.
     */
    private final boolean fileCheckboxEnabled;
    /**
     * Its background is swapped between the branded selected border and the plain item border, in
     * both bind and onClick.
     */
    private RelativeLayout fileLayout;
    private final RelativeLayout folderLayout;
    private final TextView nameView;
    private final TextView detailsView;
    private final TextView pageNumsView;
    private final ImageView viewModeIcon;
    public final ImageView icon;
    public final ImageView thumbnail;
    private final ImageView groupIndicator;
    /**
     * Hidden on every bind and tagged with the bound DecoratedFile.
     */
    public final ProgressBar pbUploading;
    private final ImageView webIndicator;
    private final ImageView whiteboardIndicator;
    private final CheckBox checkBox;
    private final ImageView infoIcon;

    private final ImageView cancelIcon;
    private final ImageView mediaPlayIcon;
    private ImageView gifPlayButton;

    private final TextView statusView;
    private final View actionContainer;
    private final LinearLayout signeeList;
    private final Button declineButton;
    private final Button signButton;
    private final ImageView signIndicator;

    private boolean folderClickable = true;
    /**
     * Makes loadFileImage load thumbnails as in TILE mode, and keeps folders at full opacity
     * during selection.
     */
    private boolean importMode = false;
    private FilesAdapter.OnFileItemClickListener itemListener;
    /**
     * Set by bind; onClick ignores taps while this is still null, and loadFileImage reads the page
     * and source from it.
     */
    private DecoratedFile decoratedFile;
    /**
     * Set by bind and read later by loadFileImage and setSubtitle; before the first bind it is
     * null.
     */
    private FilesAdapter.FileViewMode viewMode;

    /**
     * When false, bind hides the info icon on files and folders as though selection were in
     * progress.
     */
    private boolean selectionAllowed;
    private View thumbnailLayout;

    /**
     * Delegates with showFolderCheckbox false; the context menu listener is not passed on.
     */
    public FileViewHolder(View itemView, MultiSelector selector, FilesAdapter.OnFileItemClickListener itemListener, View.OnCreateContextMenuListener contextMenuListener, boolean selectionAllowed) {
        this(itemView, selector, false, itemListener, selectionAllowed);
    }

    /**
     * Delegates with fileCheckboxEnabled true.
     */
    public FileViewHolder(View itemView, MultiSelector selector, boolean showFolderCheckbox, FilesAdapter.OnFileItemClickListener itemListener, boolean selectionAllowed) {
        this(itemView, selector, showFolderCheckbox, true, itemListener, selectionAllowed);
    }

    /**
     * Each view is looked up by id and may be null when the layout lacks it, so the same holder
     * can serve layouts with different subsets of views.
     */
    public FileViewHolder(View itemView, MultiSelector selector, boolean showFolderCheckbox, boolean fileCheckboxEnabled, FilesAdapter.OnFileItemClickListener itemListener, boolean selectionAllowed) {
        super(itemView, selector);
        this.showFolderCheckbox = showFolderCheckbox;
        this.fileCheckboxEnabled = fileCheckboxEnabled;
        this.itemListener = itemListener;
        this.selectionAllowed = selectionAllowed;
        // A tap on the row itself reaches onClick, which falls through the id checks to the folder
        // or selection branches.
        itemView.setOnClickListener(this);

        fileLayout = (RelativeLayout) itemView.findViewById(R.id.file_layout);
        folderLayout = (RelativeLayout) itemView.findViewById(R.id.folder_layout);

        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        pageNumsView = (TextView) itemView.findViewById(R.id.file_page_nums);
        viewModeIcon = (ImageView) itemView.findViewById(R.id.iv_view_mode);
        if (viewModeIcon != null) {
            viewModeIcon.setOnClickListener(this);
        }
        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        infoIcon = (ImageView) itemView.findViewById(R.id.iv_info);
        if (infoIcon != null) {
            infoIcon.setOnClickListener(this);
        }
        detailsView = (TextView) itemView.findViewById(R.id.tv_details);
        groupIndicator = (ImageView) itemView.findViewById(R.id.group_indicator_container);
        pbUploading = (ProgressBar) itemView.findViewById(R.id.pb_uploading);
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);
        // Both indicators start hidden.
        if(webIndicator != null) webIndicator.setVisibility(View.GONE);
        whiteboardIndicator = (ImageView) itemView.findViewById(R.id.whiteboard_indicator);
        if(whiteboardIndicator != null) whiteboardIndicator.setVisibility(View.GONE);
        cancelIcon = (ImageView) itemView.findViewById(R.id.iv_cancel);
        if (cancelIcon != null) {
            cancelIcon.setOnClickListener(this);
        }
        mediaPlayIcon = (ImageView) itemView.findViewById(R.id.iv_media_play);
        gifPlayButton = itemView.findViewById(R.id.iv_gif_play_btn);
        if (gifPlayButton != null) {
            gifPlayButton.setOnClickListener(this);
        }

        statusView = (TextView) itemView.findViewById(R.id.tv_file_status);
        actionContainer = itemView.findViewById(R.id.action_container);
        signeeList = itemView.findViewById(R.id.list_signee);
        declineButton = itemView.findViewById(R.id.btn_decline);
        signButton = itemView.findViewById(R.id.btn_sign);
        if (declineButton != null) {
            declineButton.setOnClickListener(this);
        }
        if (signButton != null) {
            signButton.setOnClickListener(this);
        }
        signIndicator = itemView.findViewById(R.id.iv_sign_indicator);
        if (signIndicator != null) {
            signIndicator.setVisibility(View.GONE);
        }
        thumbnailLayout = itemView.findViewById(R.id.layout_thumbnail);
    }

    /**
     * Rebuilds the signee rows from scratch; removeAllViews comes first so a recycled holder does
     * not pile up rows from an earlier bind.
     */
    private void showSignees(SignatureFile signatureFile) {
        signeeList.removeAllViews();
        for (BinderSignee signee : signatureFile.getOrderedSigneesToSign()) {
            // Inflated with attachToRoot false so the row picks up the list's layout params and is
            // then added explicitly by addView at the end of the loop.
            View view = LayoutInflater.from(signeeList.getContext()).inflate(R.layout.layout_signee_item, signeeList, false);
            MXAvatarImageView imageView = view.findViewById(R.id.iv_icon);
            imageView.setShapeType(0);
            imageView.setAvatarPicture(UserAvatarUtil.getCachedAvatar(signee.getActor()), UserNameUtil.getInitials(signee.getActor()));
            ((TextView) (view.findViewById(R.id.tv_name))).setText(UserNameUtil.getActorFullName(signee.getActor()));

            TextView statusView = view.findViewById(R.id.tv_status);
            TextView descView = view.findViewById(R.id.tv_sub_title);
            TextView reasonView = view.findViewById(R.id.tv_decline_reason);

            // Both extra lines start hidden, and only statuses 3 and 4 turn them back on. For
            // status 4 the subtitle reads the Signed string plus the relative update time. For
            // status 3 it reads the Declined_to_sign string plus that time, and the reason is
            // wrapped by the double_quotation format.
            descView.setVisibility(View.GONE);
            reasonView.setVisibility(View.GONE);

            // A status outside the listed cases leaves the status text as it was inflated.
            switch (signee.getStatus()) {
                case 5:
                    statusView.setText(R.string.CANCELED);
                    break;
                case 3:
                    statusView.setText(R.string.DECLINED);
                    descView.setVisibility(View.VISIBLE);
                    reasonView.setVisibility(View.VISIBLE);
                    descView.setText(signeeList.getContext().getString(R.string.Declined_to_sign) + " " + AndroidUtils.formatRelativeTimeStampString(descView.getContext(), signee.getUpdatedTime()));
                    reasonView.setText(ApplicationDelegate.getString(R.string.double_quotation, signee.getDeclineReason()));
                    break;
                case 2:
                    // Status 2 shows YOUR_TURN for the current user and SIGNING for anyone else.
                    if (signee.getActor().isMyself()) {
                        statusView.setText(R.string.YOUR_TURN);
                    } else {
                        statusView.setText(R.string.SIGNING);
                    }
                    break;
                case 1:
                    statusView.setText(R.string.WAITING_TO_SIGN);

                    break;
                case 4:
                    statusView.setText(R.string.Signed);
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(signeeList.getContext().getString(R.string.Signed) + " " + AndroidUtils.formatRelativeTimeStampString(descView.getContext(), signee.getUpdatedTime()));
                    break;
                case 0:
                    statusView.setText(R.string.VOID);
                    break;
            }
            signeeList.addView(view);
        }
    }

    /**
     * Short form with null chatConfig and null privileges; with a null chatConfig, the delete
     * expiry time for folder type 10 comes from BinderUtil.getFileDeleteExpireTime(null).
     */
    public void bind(DecoratedFile file, final int position, boolean isAdmin, final FilesAdapter.FileViewMode viewMode) {
        bind(file, position, isAdmin, null, viewMode, null);
    }

    public void bind(DecoratedFile file, final int position, boolean isAdmin, ChatConfig chatConfig, final FilesAdapter.FileViewMode viewMode, BinderMemberPrivileges memberPrivileges) {
        // Stored first, because loadFileImage and setSubtitle, called further down, read these
        // fields instead of taking parameters.
        this.decoratedFile = file;
        this.viewMode = viewMode;
        if (nameView != null) {
            // Emails folder name is shown localized.
            if (file.getFolderType() == 10) {
                nameView.setText(R.string.Emails_Folder);
            }  else {
                nameView.setText(file.getName());
            }
        }

        if (pageNumsView != null) {
            if (file.getPage() != null  && file.getPage().getFile() != null) {
                int count = file.getPage().getFile().getPageCount();
                // Only multi-page files show a count: with a page count of 1 the view is hidden,
                // and with 3 it shows the _Pages string formatted with 3 at 60% opacity.
                if (count >= 2) {
                    pageNumsView.setText(ApplicationDelegate.getContext().getString(R.string._Pages, count));
                    pageNumsView.setAlpha(0.6f);
                    pageNumsView.setVisibility(View.VISIBLE);
                } else {
                    pageNumsView.setVisibility(View.GONE);
                }
            } else {
                pageNumsView.setVisibility(View.GONE);
            }
        }

        setSubtitle(file);

        if (viewModeIcon != null) {
            // The icon shows the mode a tap would switch to: in LIST mode it shows the collection
            // icon, otherwise the list icon.
            viewModeIcon.setImageResource(this.viewMode == FilesAdapter.FileViewMode.LIST ? R.drawable.file_action_collection : R.drawable.file_action_list);
        }

        if (this.viewMode == FilesAdapter.FileViewMode.LIST) {
            if (folderLayout != null) {
                folderLayout.setBackgroundResource(0);
            }
        } else {
            if (folderLayout != null) {
                folderLayout.setBackgroundResource(R.drawable.list_selector);
            }
        }
        if (folderLayout != null) {
            // Folders are dimmed to 0.3 while the selector is selectable, unless import mode is
            // on.
            folderLayout.setAlpha(mMultiSelector.isSelectable() && !importMode ? 0.3f : 1.0f);
        }

        if (checkBox != null) {
            if (file.isFolder()) {
                // Folders show a checkbox only if this holder was built with showFolderCheckbox
                // and the selector is selectable.
                checkBox.setVisibility(showFolderCheckbox && mMultiSelector.isSelectable() ? View.VISIBLE : View.GONE);
            } else {
                // A file needs selection mode, fileCheckboxEnabled, and either finished progress
                // or a selector that allows uploading items. For example, a file still uploading
                // with isUploadingSelectable false keeps its checkbox hidden.
                boolean checkboxVisible = mMultiSelector.isSelectable() && fileCheckboxEnabled && (file.isProgressDone()
                        || mMultiSelector.isUploadingSelectable());
                checkBox.setVisibility(checkboxVisible ? View.VISIBLE : View.GONE);
                if (fileLayout != null) {
                    // The background is set on every bind so a recycled row shows this position's
                    // selection; the selected border is tinted with the branding color filter.
                    if (mMultiSelector.isSelected(position, 0)) {
                        Drawable selectedBackground = fileLayout.getContext().getResources().getDrawable(R.drawable.file_item_border_selected);
                        selectedBackground.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                        fileLayout.setBackground(selectedBackground);
                    } else {
                        fileLayout.setBackgroundResource(R.drawable.item_border);
                    }
                }
            }
            // Checked state is set even when the checkbox is hidden, so a recycled row never shows
            // another position's check.
            checkBox.setChecked(mMultiSelector.isSelected(position, 0));
        }

        if (infoIcon != null) {
            // isSelecting serves here as a "hide the info icon" flag; it is forced true for
            // unfinished items, for finished sign folders and when selection is not allowed.
            // Trace: a finished regular file with the selector not selectable and selection
            // allowed keeps it false, so the icon shows.
            boolean isSelecting = mMultiSelector.isSelectable();
            if (file.isProgressDone()){
                if (file.isSignFolder()) {
                    isSelecting = true;
                }
            } else {
                isSelecting = true;
            }
            if (!selectionAllowed) {
                isSelecting = true;
            }
            if (file.isFolder()) {
                if (file.getFolderType() == 10) {
                    // Folder type 10 also needs the edit/delete time window to be valid, besides
                    // admin rights and no selection.
                    boolean canEditOrDelete = BinderFileUtil.isEditOrDeleteTimeValid(file, BinderUtil.getFileDeleteExpireTime(chatConfig));
                    infoIcon.setVisibility(isAdmin && !isSelecting && canEditOrDelete ? View.VISIBLE : View.GONE);
                } else {
                    infoIcon.setVisibility(isAdmin && !isSelecting ? View.VISIBLE : View.GONE);
                }
            } else {
                infoIcon.setVisibility(isSelecting ? View.GONE : View.VISIBLE);
            }
        }

        if (viewModeIcon != null) {
            // Hidden during selection, or when the item says its view-mode icon should not show.
            if (mMultiSelector.isSelectable() || !file.isViewModeIconVisible()) {
                viewModeIcon.setVisibility(View.GONE);
            } else {
                viewModeIcon.setVisibility(View.VISIBLE);
            }
        }

        if (mediaPlayIcon != null) {
            // The play overlay shows only once the item's progress is done.
            mediaPlayIcon.setVisibility(file.isProgressDone() ? View.VISIBLE : View.GONE);
        }
        if (file.isFolder()) {
            if (icon != null) {
                if(file.isSignFolder()){
                    if (this.viewMode == FilesAdapter.FileViewMode.LIST) {
                        icon.setImageResource(R.drawable.sign_folder);
                    } else {
                        icon.setImageResource(R.drawable.folder_sign_small);
                    }
                    // The sign indicator follows the item's flag on sign folders and is hidden on
                    // other folders.
                    signIndicator.setVisibility(file.isShowSignIndicator() ? View.VISIBLE : View.GONE);
                } else {
                    int folderType = file.getFolderType();
                    if (this.viewMode == FilesAdapter.FileViewMode.LIST) {
                        icon.setImageResource(folderType != 10 ? R.drawable.file_folder_indicator_large : R.drawable.folder_email);
                    } else {
                        icon.setImageResource(folderType != 10 ? R.drawable.folder_small : R.drawable.folder_email_small);
                    }
                    signIndicator.setVisibility(View.GONE);
                }
            }
        } else {
            if (icon != null) {
                // Files go through loadFileImage for both views, which picks a page thumbnail or a
                // type icon based on view mode and import mode.
                loadFileImage(icon, true);
            }
            if (thumbnail != null) {
                loadFileImage(thumbnail, false);
            }
        }

        if (pbUploading != null) {
            pbUploading.setVisibility(View.GONE);
            pbUploading.setTag(file);
        }

        if (cancelIcon != null) {
            cancelIcon.setVisibility(View.GONE);
        }

        // The source is cast to SignatureFile whenever isSignFile is true. Status 20 shows the
        // signee list, status 0 or 40 shows VOID, and status 30 shows Signed. The listed statuses
        // force the info icon visible, overriding the choice made above. Any other status leaves
        // these views as the previous bind left them.
        if (file.isSignFile()) {
            SignatureFile signatureFile = (SignatureFile) file.getSource();
            int status = signatureFile.getSignStatus();
            switch (status) {
                case 20:
                    //show sign status
                    if (signeeList != null) {
                        signeeList.setVisibility(View.VISIBLE);
                        showSignees(signatureFile);
                    }
                    if (statusView != null) {
                        // INVISIBLE rather than GONE keeps the status view's space in the layout
                        // while the signee list is shown.
                        statusView.setVisibility(View.INVISIBLE);
                    }
                    if (infoIcon != null) {
                        infoIcon.setVisibility(View.VISIBLE);
                    }
                    BinderSignee currentSignee = signatureFile.getCurrentSignee();
                    if (actionContainer != null && currentSignee != null) {
                        // Sign and decline actions appear only when the current signee is the
                        // user, has not submitted yet, and the ACL manager allows signing.
                        if (currentSignee.getActor().isMyself() && !currentSignee.isSubmitted() && MEPCoreManager.getInstance().getACLManager().canSignFile()) {
                            actionContainer.setVisibility(View.VISIBLE);
                            // Builds a BinderObject carrying only the source's object id to ask
                            // whether it is inactivated; if so, both buttons are disabled and
                            // decline is greyed.
                            BinderObject binderObject = new BinderObject();
                            binderObject.setObjectId(file.getSource().getObjectId());
                            if (binderObject.isInactivated()) {
                                signButton.setEnabled(false);
                                declineButton.setEnabled(false);
                                declineButton.setTextColor(ContextCompat.getColor(declineButton.getContext(), R.color.mxGrey20));
                            } else if (memberPrivileges != null) {
                                signButton.setEnabled(memberPrivileges.canSignFile());
                                declineButton.setEnabled(memberPrivileges.canSignFile());
                                declineButton.setTextColor(ContextCompat.getColor(declineButton.getContext(), memberPrivileges.canSignFile() ? R.color.mxColorDanger : R.color.mxGrey20));
                            } else {
                                declineButton.setTextColor(ContextCompat.getColor(declineButton.getContext(), R.color.mxColorDanger));
                            }
                        } else {
                            actionContainer.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 0:
                case 40:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.VOID);
                    }
                    if (infoIcon != null) {
                        infoIcon.setVisibility(View.VISIBLE);
                    }
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
                case 30:
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.Signed);
                    }
                    if (infoIcon != null) {
                        infoIcon.setVisibility(View.VISIBLE);
                    }
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Thumbnails are tried only in TILE mode or import mode and only when the item has a page.
     * Every other case falls back to a file-type icon.
     */
    private void loadFileImage(ImageView imageView, boolean isIcon) {
        BinderPage page = decoratedFile.getPage();
        // Cleared first so a recycled row never keeps the previous item's GIF play button.
        if (gifPlayButton != null) {
            gifPlayButton.setVisibility(View.GONE);
        }
        boolean imageLoaded = false;
        //Image icon loaded both on list mode and collection mode.
        //Image thumbnail loaded on tile mode or importMode mode
        if (viewMode == FilesAdapter.FileViewMode.TILE || importMode) {
            if (page != null) {
                // Page type 0 and the non-GIF branch below both go through MXImageLoader, except a
                // type 60 page without a thumbnail, which gets a static icon.
                if (page.getType() == 0) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    MXImageLoader.loadPageThumbnail(page, imageView);
                    if(thumbnailLayout != null){
                        int bgColor = ApplicationDelegate.getColor(R.color.file_preview_bg_color);
                        thumbnailLayout.setBackgroundColor(bgColor);
                    }
                } else {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if (page.isGif()) {
                        // A GIF's original is loaded right away on Wi-Fi, when it is already
                        // stored locally, or when its size is unknown or at most 2*1024*1024 =
                        // 2,097,152 bytes. For example, a 3 MB GIF on mobile data that is not yet
                        // downloaded shows the play button instead.
                        if (AndroidUtils.isWifiConnected() || page.existOriginalImage() || (page.getOriginalResource() == null || page.getOriginalResource().getContentLength() <= 2 * 1024 * 1024)) {
                            if (gifPlayButton != null) {
                                gifPlayButton.setVisibility(View.GONE);
                            }
                            BinderPageUtil.showOriginalResource(page, imageView);
                        } else {
                            if (gifPlayButton != null) {
                                gifPlayButton.setVisibility(View.VISIBLE);
                                // The page and target view are stored on the button so onClick can
                                // load the original later without the bound item.
                                gifPlayButton.setTag(R.id.tag_key_1, page);
                                gifPlayButton.setTag(R.id.tag_key_2, imageView);
                            }
                        }
                    } else {
                        if (page.getType() == 60 && !page.hasThumbnail()) {
                            // The loader tag is cleared before a static resource is set on the
                            // view.
                            imageView.setTag(R.id.glide_image_view_tag, null);
                            // Show default image icon if url thumbnail is not available.
                            imageView.setImageResource(R.drawable.file_type_url_large);
                        } else {
                            MXImageLoader.loadPageThumbnail(page, imageView);
                        }
                    }

                    if(thumbnailLayout != null){
                        int bgColor = ApplicationDelegate.getColor(R.color.file_preview_bg_color);
                        thumbnailLayout.setBackgroundColor(bgColor);
                    }
                }
                // Counts as loaded whenever a page exists in thumbnail mode, even when a GIF only
                // shows its play button.
                imageLoaded = true;
            }
        }
        // Fallback icons: a BinderFile source gets CoreFileUtil's type icon, and any other source
        // gets the default icon. The large variant, centered and with the loader tag cleared, is
        // used in TILE or import mode, and the small variant otherwise.
        if (!imageLoaded) {
            if(gifPlayButton != null){
                gifPlayButton.setVisibility(View.GONE);
            }
            if (imageView != null) {
                EntityBase entity = decoratedFile.getSource();
                if (entity instanceof BinderFile) {
                    BinderFile file = (BinderFile)entity;
                    if (viewMode == FilesAdapter.FileViewMode.TILE || importMode) {
                        imageView.setTag(R.id.glide_image_view_tag, null);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setImageResource(CoreFileUtil.getFileTypeIcon(file, true));
                    } else {
                        imageView.setImageResource(CoreFileUtil.getFileTypeIcon(file, false));
                    }
                } else {
                    if (viewMode == FilesAdapter.FileViewMode.TILE || importMode) {
                        imageView.setTag(R.id.glide_image_view_tag, null);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setImageResource(R.drawable.file_type_default_large);
                    } else {
                        imageView.setImageResource(R.drawable.file_type_default);
                    }
                }
            }

        }
    }

    public boolean isImportMode() {
        return importMode;
    }

    @Override
    public void onClick(View v) {
        // Taps before the first bind are ignored.
        if(decoratedFile == null) {
            return;
        }
        // Child view ids are checked first; a tap on the row itself falls through to the folder
        // and selection branches at the end.
        if (v.getId() == R.id.iv_info) {
            if (itemListener != null) {
                itemListener.onFileInfoClick(infoIcon, super.getLayoutPosition(), getItemId());
            }
        } else if (v.getId() == R.id.iv_cancel) {
            if (itemListener != null) {
                itemListener.onFileUploadCanceled(itemView, super.getLayoutPosition(), getItemId());
            }
        } else if (v.getId() == R.id.iv_gif_play_btn) {
            // Hides the play button and loads the original GIF with the page and view that
            // loadFileImage stored in its tags.
            v.setVisibility(View.GONE);
            BinderPageUtil.showOriginalResource((BinderPage) v.getTag(R.id.tag_key_1), (ImageView) v.getTag(R.id.tag_key_2));
        } else if (v.getId() == R.id.iv_view_mode) {
            if (itemListener != null) {
                itemListener.onViewModeClick(viewModeIcon, super.getLayoutPosition(), getItemId());
            }
        } else if (v.getId() == R.id.btn_decline) {
            if (itemListener != null) {
                itemListener.declineSignFile(getLayoutPosition());
            }
        } else if (v.getId() == R.id.btn_sign) {
            if (itemListener != null) {
                itemListener.signFile(getLayoutPosition());
            }
        } else if (decoratedFile.isFolder() && !showFolderCheckbox) {
            if (itemListener != null) {
                itemListener.onFileCellClick(itemView, super.getLayoutPosition(), getItemId());
            }
        } else if (mMultiSelector.tapSelection(this) && (decoratedFile.isProgressDone() || mMultiSelector.isUploadingSelectable())) {
            if (checkBox != null) {
                // After the selector toggles this holder, the checkbox and border follow the new
                // activated state before the listener is told.
                checkBox.setChecked(super.isActivated());
            }
            if (fileLayout != null && super.isActivated()) {
                Drawable selectedBackground = fileLayout.getContext().getResources().getDrawable(R.drawable.file_item_border_selected);
                selectedBackground.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                fileLayout.setBackground(selectedBackground);
            } else if (fileLayout != null) {
                fileLayout.setBackgroundResource(R.drawable.item_border);
            }
            if (itemListener != null) {
                itemListener.onFileCellSelected(itemView, super.getLayoutPosition(), getItemId(), super.isActivated());
            }
        } else {
            if (itemListener != null) {
                itemListener.onFileCellClick(itemView, super.getLayoutPosition(), getItemId());
            }
        }
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        if (checkBox != null) {
            checkBox.setChecked(activated);
        }
    }

    public void setFolderClickable(boolean clickable) {
        this.folderClickable = clickable;
    }

    /**
     * Colors cycle by position modulo the palette size; for example, with 5 colors, position 7
     * uses index 2. The color is also stored on the bound item, but only after bind has run.
     */
    public void setGroupBackgroundColor(int position) {
        int[] colors = AppDefs.GROUP_PAGE_COLORS;
        int color = colors[position%colors.length];
        if (decoratedFile != null) {
            decoratedFile.setFlagColor(color);
        }
        if (groupIndicator != null) {
            groupIndicator.setBackgroundColor(color);
        }
    }

    /**
     * Must be set before bind, since bind and loadFileImage read it while binding.
     */
    public void setImportMode(boolean importMode) {
        this.importMode = importMode;
    }

    /**
     * The subtitle is the Modified string with the item's update time. It is hidden in TILE mode
     * or when the text is empty, and it reads the viewMode stored by bind.
     */
    public void setSubtitle(DecoratedFile file) {
        if (detailsView == null || file == null) {
            return;
        }

        StringBuffer infoBuff = new StringBuffer();
        String modifiedTmp = ApplicationDelegate.getString(R.string.Modified,
                AndroidUtils.formatFileModifiedTimeAddYear(ApplicationDelegate.getContext(),file.getUpdatedTime()));
        infoBuff.append(modifiedTmp);
        String info = infoBuff.toString();
        detailsView.setText(info);
        detailsView.setVisibility(TextUtils.isEmpty(info) || viewMode == FilesAdapter.FileViewMode.TILE ? View.GONE : View.VISIBLE);
    }

}
