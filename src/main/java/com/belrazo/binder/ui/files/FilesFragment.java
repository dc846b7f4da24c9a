/*
 * Shows one binder's folders and files in a RecyclerView, in list or tile layout, and drives the
 * actions on them: open, select, move, copy, share, rename, delete, pin, sign, decline and
 * download. A FilesPresenter, built in onCreate or switchBinder once a binder id is known, loads
 * folder contents and reports back through the FilesView callbacks, which the fragment applies to
 * FilesAdapter. Most user actions go through AlertDialogFragment dialogs whose tag and argument
 * Bundle carry the target's ids, and onClickPositive picks the presenter call from that tag. A
 * ViewFlipper swaps the normal footer for the multi-select toolbar, and selectionMode suppresses
 * incremental list updates until selection ends.
 */
package com.belrazo.binder.ui.files;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.action.NewActionActivity;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent;
import com.belrazo.binder.ui.files.sign.DeclineSignReasonFragment;
import com.belrazo.binder.ui.files.sign.SignStatusFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.pageview.EditableByActivity;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCapabilityHelper;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.binder.ui.widget.ESignDownloadConfirmDialog;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.SortOrderPersistUtils;
import com.belrazo.mepsdk.util.UserOrder;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import icepick.Icepick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class FilesFragment extends MXFragment implements FilesView, View.OnClickListener,
        AdapterView.OnItemClickListener, com.belrazo.binder.ui.chooser.file.FilesAdapter.OnFileItemClickListener, PopupMenu.OnMenuItemClickListener, DividerItemDecoration.OnDividerListener, AlertDialogFragment.ViewDelegate, AlertDialogFragment.OnDismissListener {
    public static final String TAG = "files_fragment";

    /**
     * Action ids shared by showFileActionMenu, which uses them as SparseIntArray keys, and by the
     * onFolderActionSelected and onFileActionSelected switches. The other menu actions use bare
     * literals in the same key space (-10, -9, 0 to 3, 5 to 7, 10, 12), so a new constant must not
     * collide with those.
     */
    public static final int MENU_ID_RENAME = 9;
    public static final int MENU_ID_DELETE = 11;
    public static final int MENU_ID_SHARE = 4;
    private RecyclerView recyclerView;
    private View emptyView;
    private BrandingStateImageView deleteButton;
    private Button cancelButton;
    private Button selectButton;
    private ImageButton closePanelButton;
    private Button selectAllButton;
    private ImageButton moveButton;
    private ImageButton shareButton;
    private Button addFileButton;
    private View addPageContainer;
    /**
     * Outside veto on the Add button, set through showAddButton. It is only one of the conditions
     * ANDed in hasAddFile, so true does not by itself make the button visible.
     */
    private boolean addFileAllowed = true;

    private FilesAdapter filesAdapter;
    /**
     * File chosen from the Download action, waiting for the permission check and the download
     * callback in onDownloadRes. Each callback clears it after passing it on, and onDownloadRes
     * returns early while it is null.
     */
    private BinderFile pendingDownloadFile = null;
    /**
     * Signature file carried across the decline round trip: set in declineSignFile (and in
     * signFile), then read in onActivityResult when request code 125 returns with a reason.
     */
    private SignatureFile signatureFile;
    /**
     * Display name of the sign file's creator, captured when a sign file is opened or declined,
     * and substituted into the message of showFileWasDeletedError.
     */
    private String creatorName;
    /**
     * Layout managers are rebuilt on each switch by setTileMode and setListMode; the grid one is
     * also read by its own span lookup to get the column count.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Kept so onDestroy can unregister the same observer instance that onViewCreated registered.
     */
    private RecyclerView.AdapterDataObserver dataObserver;

    /**
     * Current sort key and direction, DATE and DESC until loadSortOrder or the sort menu change
     * them. openFile passes both to the page viewer so paging follows the same order as the list.
     */
    FilesAdapter.SortType mSortType = FilesAdapter.SortType.DATE;
    FilesAdapter.SortOrdering mOrdering = FilesAdapter.SortOrdering.DESC;

    /**
     * Only the cancel-upload dialog is stored here, so notifyFilesItemsUpdated can dismiss it once
     * the upload it refers to reaches the server; onDestroy drops the reference.
     */
    private AlertDialogFragment alertDialogFragment;

    /**
     * Reads the binder id from the wrapped UserBinderVO argument. Returns null when there are no
     * arguments or no such parcel, for instance when only a binder_id string was supplied.
     */
    private String getSourceBinderId() {
        if (getArguments() == null) return null;
        UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (userBinderVO == null) return null;
        return userBinderVO.toUserBinder().getBinderId();
    }

    /**
     * Deletes the folder through the presenter straight away, with no confirm dialog, unlike the
     * file path through showDeleteDialog. Sources that are not folders are ignored, as is a call
     * made while there is no presenter.
     */
    private void deleteFolder(DecoratedFile item) {
        EntityBase source = item.getSource();
        if (presenter != null && source instanceof BinderFolder) {
            presenter.deleteFolder((BinderFolder) source);
        }
    }

    /**
     * Collapses the import panel and puts the footer back as it is outside the panel: Add button
     * by hasAddFile, close button gone.
     */
    private void hideAddPanel() {
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.GONE);
        }

        if (addFileButton != null) {
            addFileButton.setVisibility(hasAddFile() ? View.VISIBLE : View.GONE);
        }

        // Must follow hiding the container: refreshEmptyState hides the Select button while
        // addPageContainer is anything but GONE, so calling it earlier would keep Select hidden.
        refreshEmptyState();

        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.GONE);
        }

        // Resets the importer's list to its first entry so the next opening of the panel starts at
        // the top.
        if (fileImportFragment != null) {
            fileImportFragment.scrollToFirstItem();
        }
    }

    /**
     * Going up a folder also closes the import panel and leaves selection mode.
     * cancelButtonPressed asks the presenter to reload the current folder before
     * backToParentFolder moves up.
     */
    private void navigateToParent() {
        hideAddPanel();
        cancelButtonPressed();
        if (presenter != null) {
            presenter.backToParentFolder();
        }
    }

    /**
     * Only item id, object id and sign-file flag of each selected file go into the dialog
     * arguments, under "files". onClickPositive uses that key to tell a multi-delete from a
     * single "entity" delete. With nothing selected, no dialog is shown.
     */
    private void onDeleteClicked() {
        if (filesAdapter != null) {
            List<BinderFile> files = filesAdapter.getSelectedFiles();
            if (files != null && !files.isEmpty()) {
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                builder.setTitle(ApplicationDelegate.getString(R.string.Confirm));
                builder.setMessage(ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_selected_files));
                builder.setPositiveButton(ApplicationDelegate.getString(R.string.Remove), this);
                builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
                Bundle args = new Bundle();
                List<BinderFileVO> binderFileVOS = new ArrayList<>();
                for (BinderFile file : files) {
                    BinderFileVO binderFileVO = new BinderFileVO();
                    binderFileVO.setItemId(file.getId());
                    binderFileVO.setObjectId(file.getObjectId());
                    // The sign flag lets onClickPositive rebuild each entry as a SignatureFile
                    // instead of a plain BinderFile before deleting.
                    binderFileVO.setSignFile(file instanceof SignatureFile);
                    binderFileVOS.add(binderFileVO);
                }
                args.putParcelable("files", Parcels.wrap(binderFileVOS));
                builder.setExtras(args);
                // Same tag as the single-item delete in showDeleteDialog; onClickPositive
                // separates the two by whether the arguments hold "entity" or "files".
                super.showDialog(builder.create(), "delete_file_dlg");
            }
        }
    }

    /**
     * Entry point from the delete button in the selection toolbar; the dialog itself is built in
     * onDeleteClicked.
     */
    private void showDeleteConfirmDialog() {
        onDeleteClicked();
    }

    /**
     * Restores the sort saved for the current user and this binder. Only the "date" keyword
     * carries a direction; "name" and "type" set just the key and leave mOrdering as it was, DESC
     * by default. Example: a stored date order with isAsc true gives DATE and ASC; a stored "type"
     * order gives TYPE with the existing ordering. An unknown keyword, or nothing stored, keeps
     * the defaults. binderObject must already be set, which onCreate does when the arguments name
     * a binder.
     */
    private void loadSortOrder() {
        final UserOrder userOrder = SortOrderPersistUtils.getUserOrder(MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId());
        if (userOrder != null) {
            final UserOrder.BinderOrder binderOrder = userOrder.get(binderObject.getObjectId());
            if (binderOrder != null) {
                final UserOrder.Order order = binderOrder.fileOrder();
                if (order != null) {
                    if (order.getKeyword().equals("name")) {
                        mSortType = FilesAdapter.SortType.NAME;
                    } else if (order.getKeyword().equals("date")) {
                        mSortType = FilesAdapter.SortType.DATE;
                        mOrdering = order.isAsc() ? FilesAdapter.SortOrdering.ASC : FilesAdapter.SortOrdering.DESC;
                    } else if (order.getKeyword().equals("type")) {
                        mSortType = FilesAdapter.SortType.TYPE;
                    }
                }
            }
        }
    }

    @Override
    public void showFooter(boolean isTab) {
        addFileButton.setVisibility(hasAddFile() ? View.VISIBLE : View.GONE);
        flipper.setVisibility(!isTab ? View.GONE : View.VISIBLE);
    }

    public static FilesFragment newInstance() {
        return new FilesFragment();
    }

    /**
     * Decides whether the social channel blocks adding files; only social conversations can be
     * restricted. When the current user is not the owner, any deleted external member restricts at
     * once; otherwise the first external member in the member list decides through isDisabled, and
     * later members are not checked. Example: members [internal, external disabled] give true,
     * [internal, external active] give false. For an owner, or when no external member exists, the
     * result falls to the channel status check, where 20 or 10 restricts.
     */
    private boolean isSocialChannelRestricted() {
        if (BinderUtil.isSocialConversation(binderObject)) {
            if (!binderObject.getOwner().isMyself()) {
                List<BinderMember> deletedMembers = binderObject.getDeletedMembers();
                for (BinderMember member : deletedMembers) {
                    if (member.isExternalUser()) {
                        return true;
                    }
                }
                List<BinderMember> members = binderObject.getMembers();
                for (BinderMember member : members) {
                    if (member.isExternalUser()) {
                        return member.isDisabled();
                    }
                }
            }
        }
        if (BinderUtil.isSocialConversation(binderObject) && (BinderUtil.getChannelStatus(binderObject) == 20 || BinderUtil.getChannelStatus(binderObject) == 10))
            return true;

        return false;
    }

    /**
     * Recomputes the selection toolbar from the adapter's current selection: the count badge,
     * whether Move and Delete are usable, and the Select All label. It runs on every cell toggle,
     * on select all, and through showFlipperChild on each mode switch.
     */
    private void updateSelectionUi() {
        if (presenter != null) {
            presenter.canWrite();
        }
        List<BinderFile> selectedFiles = null;
        boolean bEnabled;
        if (filesAdapter != null && (selectedFiles = filesAdapter.getSelectedFiles()) != null) {
            if (selectedFiles.size() > 0) {
                selectedNumView.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            } else {
                int color;
                // Dark mode is only checked from Android Q on; older releases and light mode get
                // the mxGrey08 resource.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null && AndroidUtils.isDarkMode(getContext())) {
                    color = ApplicationDelegate.getColor(R.color.mxGrey40);
                } else {
                    color = ApplicationDelegate.getColor(R.color.mxGrey08);
                }
                // LightingColorFilter multiplies each channel by the first color and adds the
                // second; multiplying by black zeroes the drawable's own color, so the badge is
                // filled flat with the chosen grey.
                selectedNumView.getBackground().setColorFilter(new LightingColorFilter(Color.BLACK, color));
            }
            // The count is formatted into the Selected string and upper-cased for the badge.
            selectedNumView.setText(ApplicationDelegate.getString(R.string.Selected, selectedFiles.size()).toUpperCase());
            // Move and Delete act on the selection, so both stay disabled while it is empty or the
            // adapter is missing.
            bEnabled = !selectedFiles.isEmpty();
            hasOnlyPagedFiles(selectedFiles);
        } else {
            bEnabled = false;
        }

        // With no ACL manager, internal sharing is treated as allowed.
        boolean canInternalShare = true;
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            canInternalShare = MEPCoreManager.getInstance().getACLManager().canShareInternally();
        }
        if (moveButton != null) {
            moveButton.setEnabled(bEnabled);
            // The Move button opens the Move/Copy popup, so it is hidden altogether when internal
            // sharing is off, whatever the selection.
            moveButton.setVisibility(canInternalShare ? View.VISIBLE : View.GONE);
        }
        if (deleteButton != null) {
            // Delete needs a non-empty selection in which every file passes canDeleteFile. When
            // not allowed the button is only disabled; its visibility is left unchanged.
            boolean deleteAllowed = canDeleteFiles(selectedFiles) && bEnabled;
            if (deleteAllowed) {
                deleteButton.setEnabled(true);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setEnabled(false);
            }
        }
        if (selectAllButton != null) {
            // The label and tag flip together; onSelectAllClicked reads the tag, so these two
            // strings must match the ones it compares.
            boolean isAllItemsSelected = filesAdapter != null && filesAdapter.isAllItemsSelected();
            selectAllButton.setText(isAllItemsSelected ? R.string.DESELECT : R.string.Select_All);
            selectAllButton.setTag(isAllItemsSelected ? "deselect" : "select_all");
        }
    }

    /**
     * Shows the active sort key in the list header; the direction appears only as the arrow added
     * in showSortMenu.
     */
    private void updateSortLabel() {
        if (mSortType == FilesAdapter.SortType.DATE) {
            sortTypeView.setText(R.string.File_Modified_Date);
        } else if (mSortType == FilesAdapter.SortType.NAME) {
            sortTypeView.setText(R.string.File_Name);
        } else if (mSortType == FilesAdapter.SortType.TYPE) {
            sortTypeView.setText(R.string.File_Type);
        }
    }

    /**
     * Flips between list (0) and tile (1) and passes write=true, so the choice is stored under
     * file_view_mode and reused as the starting mode on a fresh view.
     */
    private void toggleViewMode() {
        if (mLastViewMode == 0) {
            mLastViewMode = 1;
            setTileMode(true);
        } else {
            mLastViewMode = 0;
            setListMode(true);
        }
    }

    private ConversationModelDelegate conversationDelegate;

    /**
     * Last view mode the user picked: 0 list, 1 tile. A fresh view reads it from GlobalSettings
     * with tile as the default; a recreated view restores it through Icepick.
     */
    int mLastViewMode;

    @Override
    public void beforeFolderOpened(BinderFolder folder) {
        if (folder != null && folder.isSignFolder()) {
            setListMode(false);
            filesAdapter.showViewModeIcon(false);
        } else {
            if (mLastViewMode == 1) {
                setTileMode(false);
            } else {
                setListMode(false);
            }
            filesAdapter.showViewModeIcon(true);
        }
    }

    @Override
    public void addPageButtonClicked() {
        hideAddPanel();
    }

    @Override
    public void cancelButtonPressed() {
        selectionMode = false;
        selectedNumView.setVisibility(View.GONE);
        if (filesAdapter != null) {
            filesAdapter.setSelectable(false);
        }
        if (presenter != null) {
            presenter.reloadCurrentFolder();
        }
        // Child 0 is the normal footer; showFlipperChild also reruns updateSelectionUi, which
        // resets the badge for the cleared selection.
        showFlipperChild(0);
    }

    @Override
    public void declineSignFile(int position) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        if (filesAdapter == null) return;
        DecoratedFile item = filesAdapter.getItem(position);
        if (item == null) return;
        signatureFile = (SignatureFile) item.getSource();
        creatorName = UserNameUtil.getMemberFullName(signatureFile.getCreator());
        // Starts from a copy of this fragment's own arguments so the reason screen also receives
        // the binder keys, then adds the sign file and a binder snapshot.
        Bundle args = new Bundle(getArguments());
        args.putParcelable("KEY_SIGN_FILE", signatureFile);
        BinderObjectVO binderObjectVO = new BinderObjectVO();
        binderObjectVO.copyFrom(binderObject);
        args.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 125, Navigator.getActivity(8), DeclineSignReasonFragment.class.getName(), args);
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_create_folder, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.Enter_Folder_Name);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The folder dialog is built with its positive button disabled, so typing is
                    // what enables it.
                    if (s == null || s.toString().trim().length() <= 0) {
                        dialog.setPositiveEnable(false);
                    } else {
                        dialog.setPositiveEnable(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            return view;
        } else if ("create_todo_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_auto_mention_edit, null);
            AutoMentionedTextView editText = (AutoMentionedTextView) view.findViewById(R.id.editText);

            // Mention suggestions come from mentionedPeopleAdapter, filled by reloadBinderMembers
            // and reloadBots; the filter string follows what the user types, and presences are
            // refreshed each time the popup opens.
            editText.setAdapter(mentionedPeopleAdapter);
            editText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence constraint) {
                    if (mentionedPeopleAdapter != null) {
                        mentionedPeopleAdapter.setFilterString(constraint.toString());
                    }
                }

                @Override
                public void onPopupShowing() {
                    if (mentionedPeopleAdapter != null) {
                        MentionedPeopleUtil.updatePresences(mentionedPeopleAdapter);
                    }
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().trim().length() > 0) {
                        dialog.setPositiveEnable(true);
                    } else {
                        dialog.setPositiveEnable(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            return view;
        } else if ("rename_file_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_create_folder, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            // Single line keeps Enter from putting a line break into the new name.
            editText.setSingleLine();
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null && s.toString().trim().length() > 0) {
                        dialog.setPositiveEnable(true);
                    } else {
                        dialog.setPositiveEnable(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The watcher is attached before the default text is set, so setting it fires
            // onTextChanged and enables Rename for a non-blank name; the rename builder does not
            // disable the button up front. selectAll lets the user type over the old name at once.
            Bundle args = dialog.getArguments();
            // defaultText is the current name without its extension, put there by
            // showRenameDialog.
            String defaultText = args.getString("defaultText");
            editText.setText(defaultText);
            editText.selectAll();
            return view;
        }
        return null;
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isDividerEnabled(RecyclerView parent, int itemPosition, long itemId) {
        if (filesAdapter == null) return false;
        DecoratedFile item = filesAdapter.getItem(itemPosition);
        if (item == null) return false;
        return !(item.isFolderHeader() || item.isFileHeader() || item.isFolder());
    }

    @Override
    public void navigateTo(BinderFolder folder) {
        if (fileImportFragment != null) {
            fileImportFragment.setCurrentFolder(folder);
        }
        if (backToParentButton != null) {
            if (folder != null && backToParentButton.getVisibility() != View.VISIBLE) {
                backToParentButton.setVisibility(View.VISIBLE);
                backToParentButton.startAnimation(slideInAnimation);
            } else if (folder == null) {
                backToParentButton.setVisibility(View.GONE);
                backToParentButton.startAnimation(slideOutAnimation);
            }
        }
        if (folderNameView != null) {
            folderNameView.setVisibility(folder != null ? View.VISIBLE : View.GONE);
            // Visibility is set first and then read back, so the fade direction follows the new
            // state.
            if (folderNameView.getVisibility() == View.VISIBLE) {
                folderNameView.startAnimation(fadeInAnimation);
            } else {
                folderNameView.startAnimation(fadeOutAnimation);
            }
            boolean isShownViewModeIcon = true;
            // Sign folders get a fixed title and no view-mode toggle; type 10 folders get the
            // emails folder label instead of their own name; the root shows an empty title.
            if (folder != null && folder.isSignFolder()) {
                folderNameView.setText(R.string.Signature_Files);
                isShownViewModeIcon = false;
            } else {
                if (folder != null) {
                    folderNameView.setText(folder.getType() == 10 ? getString(R.string.Emails_Folder) : folder.getName());

                } else {
                    folderNameView.setText("");
                }
            }
            viewModeIcon.setVisibility(isShownViewModeIcon ? View.VISIBLE : View.GONE);
        }
        // The opened folder is kept wrapped in mParcelable so onViewCreated can reopen it when the
        // view is rebuilt while the fragment lives on.
        if (folder != null) {
            final BinderFolderVO vo = new BinderFolderVO();
            vo.copyFrom(folder);
            mParcelable = Parcels.wrap(vo);
        }
    }

    /**
     * Asks the presenter to open the folder; nothing happens before a presenter exists.
     */
    private void loadFiles(BinderFolder folder) {
        if (presenter != null) {
            presenter.openFolder(folder);
        }
    }

    @Override
    public void notifyFilesItemsAdded(List<BinderFile> list) {
        if (list != null && filesAdapter != null) {
            for (BinderFile file : list) {
                if (shouldShowFile(file) && filesAdapter.getItem(file) == null) {
                    filesAdapter.add(file);
                }
            }
            filesAdapter.sort();
        }
    }

    @Override
    public void notifyFilesItemsUpdated(List<BinderFile> list) {
        if (list != null && filesAdapter != null) {
            boolean bRefreshAdapter = false;
            for (BinderFile file : list) {
                if (shouldShowFile(file)) {
                    if (file.getConvertStatus() == 10) {
                        updateFileUploadProgress(file);
                    } else {
                        bRefreshAdapter = true;
                    }
                    if (bRefreshAdapter) {
                        filesAdapter.update(file);
                    }
                }
                // Dismiss the cancel-upload dialog once the file has reached the server
                if (alertDialogFragment != null && alertDialogFragment.isAdded()) {
                    // The dialog identifies its upload by objectId and itemId. This check runs for
                    // every file in the list, also in selection mode, and closes the dialog only
                    // once the matching file reports isServerFile.
                    Bundle args = alertDialogFragment.getArguments();
                    String objectId = args.getString("objectId");
                    String itemId = args.getString("itemId");
                    if (file.isServerFile()) {
                        if (file.getObjectId().equals(objectId) && file.getId().equals(itemId)) {
                            alertDialogFragment.dismiss();
                            alertDialogFragment = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void notifyFilesItemsDeleted(List<BinderFile> list) {
        if (list != null && filesAdapter != null) {
            for (BinderFile file : list) {
                if (shouldShowFile(file)) {
                    filesAdapter.remove(file);
                    filesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void notifyFilesOrderUpdated() {
        if (filesAdapter != null) {
            filesAdapter.sort();
        }
    }

    @Override
    public void notifyPagesItemsDeleted(List<BinderPage> list) {

    }

    @Override
    public void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder) {
    }

    @Override
    public void notifyFolderItemsAdded(List<BinderFolder> list) {
        if (list != null && filesAdapter != null) {
            for (BinderFolder folder : list) {
                if (shouldShowFolder(folder)) {
                    filesAdapter.add(folder);
                    filesAdapter.sort();
                }
            }
        }
    }

    @Override
    public void notifyFolderItemsDeleted(List<BinderFolder> list) {
        if (list != null && filesAdapter != null) {
            for (BinderFolder folder : list) {
                if (shouldShowFolder(folder)) {
                    filesAdapter.remove(folder);
                    filesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void notifyFolderItemsUpdated(List<BinderFolder> list) {
        if (list != null && filesAdapter != null) {
            for (BinderFolder folder : list) {
                if (shouldShowFolder(folder)) {
                    filesAdapter.update(folder);
                    filesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
            String reason = data.getStringExtra("KEY_DECLINE_REASON");
            if (presenter != null)
                presenter.declineSign(signatureFile, reason);
        }
    }

    /**
     * Returns true when the press was consumed. An open import panel is closed first; otherwise,
     * inside a subfolder, the press goes up one level. At the root with the panel closed it
     * returns false so the host handles it. The cast relies on the presenter also being a
     * FilesDataProvider.
     */
    public boolean onBackPressed() {
        if (addPageContainer != null && addPageContainer.getVisibility() == View.VISIBLE) {
            hideAddPanel();
            return true;
        }
        if (presenter != null && ((FilesDataProvider) presenter).getCurrentFolder() != null) {
            navigateToParent();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            cancelButtonPressed();
        } else if (id == R.id.btn_file_delete) {
            showDeleteConfirmDialog();
        } else if (id == R.id.btn_back_to_parent) {
            navigateToParent();
        } else if (id == R.id.btn_file_move) {
            showMoveMenu(v);
        } else if (id == R.id.btn_file_share) {
            shareSelectedFiles();
        } else if (id == R.id.btn_folder_name) {
            navigateToParent();
        } else if (id == R.id.btn_select) {
            onSelectClicked();
        } else if (id == R.id.btn_select_all) {
            onSelectAllClicked(v);
        } else if (id == R.id.btn_add_file) {
            onAddFileClicked();
        } else if (id == R.id.btn_close_panel) {
            hideAddPanel();
        } else if (id == R.id.iv_view_mode) {
            toggleViewMode();
        } else if (id == R.id.tv_sort_type || id == R.id.iv_sort_dropdown) {
            showSortMenu(v);
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        super.onClickNegative(dialog);
        hideDialogKeyboard(dialog);
    }

    @Override
    public void onClickPositive(final AlertDialogFragment dialog) {
        super.onClickPositive(dialog);

        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String folderName = editText.getText().toString();
            // Blank or whitespace-only names are dropped; the keyboard is hidden either way.
            if (!TextUtils.isEmpty(folderName) && !TextUtils.isEmpty(folderName.trim())) {
                if (presenter != null) {
                    presenter.createFolder(folderName);
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("create_todo_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String todoMessage = editText.getText().toString();
            if (todoMessage.trim().length() > 0) {
                if (presenter != null) {
                    presenter.addTodoItem(todoMessage, MentionedPeopleUtil.getMentionedUserIds(todoMessage, mentionedPeopleAdapter.getOriginalValues(), binderObject.getUserBinder()), new Interactor.Callback<BinderTodo>() {
                        @Override
                        public void onCompleted(BinderTodo todo) {
                            UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
                            if (presenter != null) {
                                if (todo != null) {
                                    Bundle arguments = dialog.getArguments();
                                    Object parcelObject = Parcels.unwrap(arguments.getParcelable("entity"));
                                    if (parcelObject instanceof BinderFileVO) {
                                        List<EntityBase> items = new ArrayList<EntityBase>();
                                        // A minimal entity carrying only id and object id is
                                        // enough to name the attachment.
                                        BinderFile file = new BinderFile();
                                        BinderFileVO fileVO = (BinderFileVO) parcelObject;
                                        file.setId(fileVO.getItemId());
                                        file.setObjectId(fileVO.getObjectId());
                                        items.add(file);
                                        presenter.addTodoAttachments(todo, items);
                                    } else if (parcelObject instanceof BinderPageVO) {
                                        List<EntityBase> items = new ArrayList<EntityBase>();
                                        BinderPage page = new BinderPage();
                                        BinderPageVO pageVO = (BinderPageVO) parcelObject;
                                        page.setId(pageVO.getItemId());
                                        page.setObjectId(pageVO.getObjectId());
                                        items.add(page);
                                        presenter.addTodoAttachments(todo, items);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            Log.e(TAG, "addTodoItem(), errorCode={}, message={}", errorCode, error);
                        }
                    });
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("delete_file_dlg".equals(tag)) {
            if (presenter != null) {
                // "entity" marks a single delete built by showDeleteDialog, "files" a multi delete
                // built by onDeleteClicked.
                if (dialog.getArguments().containsKey("entity")) {
                    Object parcelObject = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                    if (parcelObject instanceof BinderFileVO) {
                        BinderFileVO vo = (BinderFileVO) parcelObject;
                        if (vo.isSignFile()) {
                            // Sign files whose status is 30 are refused with the generic error and
                            // the presenter is not called.
                            if (vo.toSignatureFile().getSignStatus() == 30) {
                                showGenericError();
                                return;
                            }
                            presenter.deleteFiles(Arrays.asList(new BinderFile[]{vo.toSignatureFile()}));
                        } else {
                            presenter.deleteFiles(Arrays.asList(new BinderFile[]{vo.toBinderFile()}));
                        }
                    } else if (parcelObject instanceof BinderFolderVO) {
                        BinderFolder folder = new BinderFolder();
                        BinderFolderVO vo = (BinderFolderVO) parcelObject;
                        folder.setId(vo.getItemId());
                        folder.setObjectId(vo.getObjectId());
                        presenter.deleteFolder(folder);
                    }
                } else if (dialog.getArguments().containsKey("files")) {
                    Object parcelObject = Parcels.unwrap(dialog.getArguments().getParcelable("files"));
                    if (parcelObject instanceof ArrayList) {
                        ArrayList<BinderFileVO> binderFileVOS = (ArrayList<BinderFileVO>) parcelObject;
                        List<BinderFile> binderFiles = new ArrayList<BinderFile>();
                        for (BinderFileVO binderFileVO : binderFileVOS) {
                            if (binderFileVO.isSignFile()) {
                                binderFiles.add(binderFileVO.toSignatureFile());
                            } else {
                                binderFiles.add(binderFileVO.toBinderFile());
                            }
                        }
                        presenter.deleteFiles(binderFiles);
                    }
                    // Only the multi delete leaves selection mode, which also reloads the current
                    // folder.
                    cancelButtonPressed();
                }
            }
        } else if ("rename_file_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String newName = editText.getText().toString();
            // The trimmed text must be non-empty, but the name passed on is the untrimmed text.
            if (newName.trim().length() > 0) {
                if (presenter != null) {
                    Object parcelObject = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                    if (parcelObject instanceof BinderFileVO) {
                        BinderFileVO vo = (BinderFileVO) parcelObject;
                        if (vo.isSignFile()) {
                            // Same status 30 refusal as in the delete branch.
                            if (vo.toSignatureFile().getSignStatus() == 30) {
                                showGenericError();
                                return;
                            }
                            presenter.renameFile(vo.toSignatureFile(), newName);
                        } else {
                            presenter.renameFile(vo.toBinderFile(), newName);
                        }
                    } else if (parcelObject instanceof BinderFolderVO) {
                        BinderFolder folder = new BinderFolder();
                        BinderFolderVO vo = (BinderFolderVO) parcelObject;
                        folder.setId(vo.getItemId());
                        folder.setObjectId(vo.getObjectId());
                        presenter.renameFolder(folder, newName);
                    }
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("cancel_uploading_dlg".equals(tag)) {
            // Cancels by ids alone; the dialog's stored objectId and itemId are the only link to
            // the uploading file.
            if (presenter != null) {
                Bundle arguments = dialog.getArguments();
                String objectId = arguments.getString("objectId");
                String itemId = arguments.getString("itemId");
                BinderFile binderFile = new BinderFile();
                binderFile.setObjectId(objectId);
                binderFile.setId(itemId);
                presenter.cancelUploadingFile(binderFile);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Icepick.restoreInstanceState(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        if (super.getArguments() != null) {
            String binderId = super.getArguments().getString("binder_id");
            if (!TextUtils.isEmpty(binderId)) {
                binderObject = new BinderObject();
                binderObject.setObjectId(binderId);
            } else {
                UserBinderVO userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
                if (userBinderVO != null) {
                    UserBinder userBinder = userBinderVO.toUserBinder();
                    binderObject = new BinderObject();
                    binderObject.setObjectId(userBinder.getBinderId());
                }
            }
            if (binderObject != null) {
                presenter = new FilesPresenterImpl();
                presenter.initialize(binderObject);
                // The host registers a chat controller per binder under the "ChatController" key;
                // its listeners replace the built-in add, share, move, copy and 2FA handling.
                // Without one, chatConfig stays null, which hasAddFile treats as add allowed.
                chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderObject.getUserBinder().getBinderId(), "ChatController");
                if (chatController != null) {
                    chatConfig = chatController.getChatConfig();
                }
            }
        }
        mentionedPeopleAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());
        mentionedPeopleAdapter.setInboxBinder(binderObject);
        // Registers for SwitchBinderEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_files, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (filesAdapter != null) {
            filesAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        PageFeedShareHelper.getInstance().cleanup();
        alertDialogFragment = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.unregisterForContextMenu(sortTypeView);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(AlertDialogFragment dialog) {
        hideDialogKeyboard(dialog);
    }

    /**
     * Downloads pendingDownloadFile once the permissions for action id 20160 are granted.
     * containsCoc picks the COC path, which needs the file to be a SignatureFile, over the plain
     * file path. Both paths hand the presenter a token and either pages or one resource, then
     * clear pendingDownloadFile.
     */
    public void onDownloadRes(boolean containsCoc) {
        if (pendingDownloadFile == null) {
            return;
        }

        final boolean downloadCoc = containsCoc;
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        mPermissionHelper.checkAndRequestPermissions(activity, 20160, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int actionId) {
                if (downloadCoc) {
                    DownloadUtils.downloadCOC(getActivity(), (PageElementsDataProvider) presenter, (SignatureFile) pendingDownloadFile, new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadPages(String token, List<BinderPage> pages, boolean toZip) {
                            if (presenter != null)
                                presenter.requestDownloadUrl(token, pages, toZip);
                            pendingDownloadFile = null;
                        }

                        @Override
                        public void onDownloadResource(String token, BinderResource binderResource) {
                            if (presenter != null)
                                presenter.requestDownloadUrl(token, binderResource, pendingDownloadFile);
                            pendingDownloadFile = null;
                        }
                    });
                } else {
                    DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) presenter, pendingDownloadFile, new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadPages(String token, List<BinderPage> pages, boolean toZip) {
                            if (presenter != null)
                                presenter.requestDownloadUrl(token, pages, toZip);
                            pendingDownloadFile = null;
                        }

                        @Override
                        public void onDownloadResource(String token, BinderResource binderResource) {
                            if (presenter != null)
                                presenter.requestDownloadUrl(token, binderResource, pendingDownloadFile);
                            pendingDownloadFile = null;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onFileCellClick(View view, int position, long id) {
        if (filesAdapter == null) return;
        DecoratedFile item = filesAdapter.getItem(position);
        if (item == null) return;
        hideAddPanel();
        if (item.isPlaceholder()) {
            showCreateFolderDialog();
        } else if (item.isFolder()) {
            openFolder(item);
        } else {
            openFile(item);
        }
    }

    @Override
    public void onFileCellSelected(View view, int position, long id, boolean checked) {
        updateSelectionUi();
    }

    @Override
    public void onFileCopyFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onFileCopySuccess(final UserBinder targetBinder) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);

        if (selectionMode) {
            cancelButtonPressed();
        }

        UserBinder userBinderArg = getUserBinderArg();
        if (!BinderUtil.isSameUserBinder(targetBinder, userBinderArg)) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(targetBinder));
            } else {
                if (conversationDelegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                    conversationDelegate.openTargetBinderAfterCopied(targetBinder);
                }
            }
        }
    }

    @Override
    public <T> void onFileFolderRequestPublicViewUrlSuccess(T source, String url, String password, String token) {
        if (presenter != null) {
            if (chatController != null && chatController.getShareActionListener() != null) {
                ShareData shareData = new ShareData(url, token);
                chatController.getShareActionListener().onAction(null, shareData);
            } else {
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
                if (source instanceof BinderFolder) {
                    PageFeedShareHelper.getInstance().setSource((BinderFolder) source);
                    PageFeedShareHelper.getInstance().showPublicLinkOptions(url, 3);
                } else if (source instanceof BinderFile) {
                    BinderFile binderFile = (BinderFile) source;
                    BinderFileUtil.showShareOptions((PageElementsDataProvider) presenter, binderFile, url);
                } else if (source instanceof List) {
                    PageFeedShareHelper.getInstance().setSource(source);
                    PageFeedShareHelper.getInstance().showShareOptions(true, false,
                            url, 3);
                }
            }
        }
    }

    @Override
    public <T> void onFileFolderRequestPublicViewUrlFailed(T source, int errorCode, String errorMsg) {
    }

    @Override
    public void onFileInfoClick(View view, int position, long id) {
        if (filesAdapter == null) return;
        DecoratedFile item = filesAdapter.getItem(position);
        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean is2FAPass) {
                    Log.i(TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", is2FAPass);
                    if (is2FAPass) showFileActionMenu(item);
                }

                @Override
                public void onError(final int errorCode, final String errorMsg) {
                    Log.e(TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment add file 2FA: no 2FA required");
            showFileActionMenu(item);
        }
    }

    @Override
    public void onFileMoveFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_move);
    }

    @Override
    public void onFileMoveSuccess(final UserBinder targetBinder) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Move_successfully);

        if (selectionMode) {
            cancelButtonPressed();
        }
        if (chatController != null && chatController.getMoveFileEventListener() != null) {
            chatController.getMoveFileEventListener().onEvent(new ChatImpl(targetBinder));
        }

    }

    @Override
    public void onFileUploadCanceled(View view, int position, long id) {
        if (filesAdapter == null) return;
        DecoratedFile vo = filesAdapter.getItem(position);
        if (vo == null) return;
        EntityBase source = vo.getSource();
        if (source instanceof BinderFile) {
            BinderFile binderFile = (BinderFile) source;
            showCancelUploadDialog(binderFile);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        List<BinderFile> files = null;
        switch (item.getItemId()) {
            case 0://Move
                if (filesAdapter != null)
                    moveFiles(filesAdapter.getSelectedFiles());
                break;
            case 1://Copy
                files = getSelectedFiles();
                if (files != null && !files.isEmpty()) {
                    copyFiles(files);
                }
                break;
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errMsg) {
    }

    @Override
    public void onRequestDownloadUrlSuccess(String url, String fileName, BinderFile file) {
        DownloadUtils.download(getActivity(), Uri.parse(url.toString()), fileName);
        PostActivityUtil.postFileDownloadActivityLog(file);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * The open action menu and, when it was opened for a sign file, that file.
     * onSignatureFilesDeleted uses them to close a menu whose file was deleted; the dismiss
     * listener clears both.
     */
    private AlertDialog actionDialog;
    private SignatureFile selectedSignFile;

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        // Matching goes through List.contains, so it relies on SignatureFile.equals against the
        // deleted instances.
        if (actionDialog != null && selectedSignFile != null && files.contains(selectedSignFile)) {
            actionDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModeIcon = (ImageView) view.findViewById(R.id.iv_view_mode);
        viewModeIcon.setOnClickListener(this);

        sortTypeView = (TextView) view.findViewById(R.id.tv_sort_type);
        sortTypeView.setOnClickListener(this);
        listHeaderView = view.findViewById(R.id.layout_list_header);

        // Needs binderObject from onCreate, since the saved order is keyed by its object id.
        loadSortOrder();
        updateSortLabel();
        // Registers the sort label for a context menu; onDestroyView unregisters it.
        super.registerForContextMenu(sortTypeView);

        sortDropdownIcon = (ImageView) view.findViewById(R.id.iv_sort_dropdown);
        sortDropdownIcon.setOnClickListener(this);

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_from_left);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_left);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), androidx.appcompat.R.anim.abc_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), androidx.appcompat.R.anim.abc_fade_out);
        emptyView = view.findViewById(R.id.files_empty);
        flipper = (ViewFlipper) view.findViewById(R.id.flipper02);
        showFlipperChild(0);
        addPageContainer = view.findViewById(R.id.add_page_container);
        addPageContainer.setVisibility(View.GONE);
        backToParentButton = view.findViewById(R.id.btn_back_to_parent);
        backToParentButton.setOnClickListener(this);
        folderNameView = (TextView) view.findViewById(R.id.btn_folder_name);
        folderNameView.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        // The divider asks isDividerEnabled per row; it is attached in list mode and removed in
        // tile mode.
        dividerDecoration = new DividerItemDecoration(null);
        dividerDecoration.setOnDividerListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The initial write flag comes from the binder; setListItems and
        // updateViewsAfterRoleChange refresh it from the presenter later.
        filesAdapter = new FilesAdapter(this, this, BinderUtil.canWrite(binderObject));
        filesAdapter.setSortType(mSortType, mOrdering);
        // Any insert, removal or full change recomputes the empty view, the list header and the
        // Select button through refreshEmptyState; item range changes and moves are not observed.
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                refreshEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                refreshEmptyState();
            }
        };
        filesAdapter.registerAdapterDataObserver(dataObserver);

        if (savedInstanceState == null) {
            // Tile (1) is the default view mode when nothing was stored.
            mLastViewMode = GlobalSettings.read("file_view_mode", 1);
        } else {
            Icepick.restoreInstanceState(this, savedInstanceState);
        }

        // The importer is added only on a fresh start when none exists yet. Otherwise it is looked
        // up by container id in the child fragment manager and the parent fragment is attached
        // again as its listener.
        if (savedInstanceState == null && fileImportFragment == null) {
            fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), binderObject.getUserBinder().getBinderId(), false);
            Bundle args = fileImportFragment.getArguments();
            // REQUEST_FROM tells the importer it was opened from the files list.
            args.putString("REQUEST_FROM", "FILES");
            FragmentUtil.addFragmentById(getChildFragmentManager(), fileImportFragment, args, R.id.add_page_container);
        } else {
            fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.add_page_container);
            if (fileImportFragment != null) {
                fileImportFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
            }
        }

        addFileButton = (Button) view.findViewById(R.id.btn_add_file);
        addFileButton.setText(ApplicationDelegate.getString(R.string.add_format, getString(R.string.Add)));
        addFileButton.setOnClickListener(this);
        emptyTitleView = (TextView) view.findViewById(R.id.tv_empty_title);
        selectButton = (Button) view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);
        closePanelButton = (ImageButton) view.findViewById(R.id.btn_close_panel);
        closePanelButton.setOnClickListener(this);
        selectAllButton = (Button) view.findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        deleteButton = (BrandingStateImageView) view.findViewById(R.id.btn_file_delete);
        deleteButton.setOnClickListener(this);
        moveButton = (ImageButton) view.findViewById(R.id.btn_file_move);
        moveButton.setOnClickListener(this);
        shareButton = (ImageButton) view.findViewById(R.id.btn_file_share);
        shareButton.setOnClickListener(this);
        selectedNumView = (TextView) view.findViewById(R.id.file_selected_num);

        boolean hasShareOption = presenter != null && presenter.hasShareOption();
        ChatConfig config = chatConfig;
        if (config != null && hasShareOption) {
            config.isShareFileEnabled();
        }
        filesAdapter.setChatConfig(chatConfig);
        recyclerView.setAdapter(filesAdapter);
        shareButton.setVisibility(View.GONE);

        if (presenter != null) {
            // Attaches this view to the presenter before any folder is requested.
            presenter.onViewCreate(this);
        }

        // A folder remembered in mParcelable wins; otherwise only a fresh start opens the folder
        // named in the arguments and announces it with postBinderActionEvent.
        if (mParcelable != null) {
            final BinderFolderVO vo = Parcels.unwrap(mParcelable);
            loadFiles(vo.toBinderFolder());
        } else {
            if (savedInstanceState == null) {
                BinderFolder folder = getInitialFolder();
                Log.i(TAG, "onViewCreated: open folder={}", folder);
                if (folder != null) {
                    loadFiles(folder);
                    postBinderActionEvent();
                }
            }
        }
    }

    /**
     * Last opened folder, as a Parceler-wrapped BinderFolderVO, written by navigateTo.
     */
    Parcelable mParcelable;

    /**
     * Folder the caller asked to open first, from the BinderFolderVO argument; null means nothing
     * is opened here.
     */
    private BinderFolder getInitialFolder() {
        if (getArguments() == null) return null;
        BinderFolderVO folderVO = Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
        return folderVO != null ? folderVO.toBinderFolder() : null;
    }

    @Override
    public void onViewModeClick(View view, int position, long itemId) {
        toggleViewMode();
    }

    @Subscribe
    public void processEvents(SwitchBinderEvent event) {
        switchBinder(event.getBinder());
        if (event.getTrigger() == SwitchBinderEvent.Trigger.CREATE_FOLDER) {
            if (presenter != null && !TextUtils.isEmpty(event.getData())) {
                presenter.createFolder(event.getData());
            }
        }
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        MentionedPeopleUtil.addBinderMembers(mentionedPeopleAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionedPeopleAdapter, bots);
    }

    @Override
    public void setListItems(List<BinderFolder> listFolders, List<BinderFile> listFiles, boolean append, boolean topInserted, long syncTimestamp) {
        if (filesAdapter != null) {
            filesAdapter.setCanWrite(presenter != null ? presenter.canWrite() : false);
            filesAdapter.setListItems(listFolders, listFiles, append, topInserted, syncTimestamp);
            boolean isHideSelectButton = presenter != null && presenter.hasSocialUser();
            selectButton.setVisibility((isHideSelectButton || listFiles == null || (listFiles.size() == 0))
                    ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Stores the veto and applies it at once if the button exists; otherwise it takes effect the
     * next time visibility is computed.
     */
    public void showAddButton(boolean addFileAllowed) {
        this.addFileAllowed = addFileAllowed;
        if (addFileButton != null) {
            addFileButton.setVisibility(hasAddFile() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * All conditions must hold: a presenter with write access, upload allowed by the ACL (assumed
     * when there is no ACL manager), add files enabled in chatConfig (assumed when there is none),
     * the showAddButton flag, an unrestricted social channel and an active inbox.
     */
    private boolean hasAddFile() {
        boolean addFileEnabled = (chatConfig == null) || chatConfig.isAddFileEnabled();
        boolean canUpload = true;
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            canUpload = MEPCoreManager.getInstance().getACLManager().canUploadFile();
        }
        return (presenter != null && presenter.canWrite() && canUpload && addFileEnabled && addFileAllowed && !isSocialChannelRestricted() && !BinderUtil.isInboxInactivated(binderObject));
    }

    /**
     * Refused during multi-select. The Done button starts disabled and is enabled by the watcher
     * from getView once a non-blank name is typed; onClickPositive then creates the folder.
     */
    public void showCreateFolderDialog() {
        if (filesAdapter != null && filesAdapter.isSelectable()) {
            Log.w(TAG, "showCreateFolderDialog: disabled for multi selection mode");
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Folder_Name));
        builder.setView(this);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Done), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        builder.setPositiveEnable(false);
        builder.setOnDismissListener(this);
        super.showDialog(builder.create(), "create_folder_dlg");
    }

    @Override
    public void showFileWasDeletedError() {
        MXAlertDialog.showAlert(this.getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    public void showFolderDeleteAlertMsg() {
        MXAlertDialog.showAlert(this.getContext(), getString(R.string.You_cannot_delete_this_folder_as_it_contains_files_in_it), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showPinMessage(boolean isPinned) {
        SnackbarUtil.show(mRootView, isPinned ? R.string.Pinned_item_added : R.string.Pinned_item_removed, Snackbar.LENGTH_LONG);
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void signFile(int position) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        if (filesAdapter == null) return;
        DecoratedFile item = filesAdapter.getItem(position);
        if (item == null) return;
        signatureFile = (SignatureFile) item.getSource();
        BinderObjectVO objectVO = new BinderObjectVO();
        objectVO.copyFrom(binderObject);
        BinderFileVO binderFileVO = new BinderFileVO();
        binderFileVO.setObjectId(signatureFile.getObjectId());
        binderFileVO.setItemId(signatureFile.getId());
        Bundle args = new Bundle();
        args.putParcelable("BinderObjectVO", Parcels.wrap(objectVO));
        args.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), MXSignActivity.class, SignatureInitialsFragment.class.getName(), args);
    }

    /**
     * Moves the upload progress bar of one file without rebinding the list. Only a row inside the
     * visible range is touched, and the holder's tag must point back to the very same BinderFile
     * instance (identity, not equals), which keeps a recycled holder showing another file from
     * being updated.
     */
    public void updateFileUploadProgress(BinderFile file) {
        ProgressBar pbUploading = null;
        if (recyclerView != null && filesAdapter != null) {
            int childPosition = filesAdapter.getPosition(file);
            int firstVisibleItemPosition = 0;
            int lastVisibleItemPosition = 0;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

            } else if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
            }
            if (childPosition >= firstVisibleItemPosition && childPosition <= lastVisibleItemPosition) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(childPosition);
                if (holder != null && holder instanceof FileViewHolder) {
                    pbUploading = ((FileViewHolder) holder).pbUploading;
                }

            }
        }
        if (pbUploading != null) {
            DecoratedFile vo = (DecoratedFile) pbUploading.getTag();
            EntityBase source = vo.getSource();
            if (source instanceof BinderFile && source == file) {
                // Total progress is truncated to int, e.g. 42.7 becomes 42.
                int progress = (int) file.getTotalProgress();
                pbUploading.setProgress(progress);
            }
        }
    }

    private FileImportFragment fileImportFragment;

    @Override
    public void updateViewsAfterRoleChange() {
        if (addPageContainer.getVisibility() == View.GONE) {
            addFileButton.setVisibility(hasAddFile() ? View.VISIBLE : View.GONE);
        }
        boolean isCanWrite = false;
        if (filesAdapter != null) {
            isCanWrite = presenter != null && presenter.canWrite();
            filesAdapter.setCanWrite(isCanWrite);
            filesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Host chat controller for this binder; each listener it returns replaces the fragment's own
     * handling of that action.
     */
    private ChatControllerImpl chatController;

    private View backToParentButton;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private ViewFlipper flipper;
    private TextView selectedNumView;
    private TextView emptyTitleView;
    private TextView folderNameView;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private ProgressBar progressBar;
    private TextView sortTypeView;
    private ImageView sortDropdownIcon;
    private ImageView viewModeIcon;
    private View listHeaderView;
    private DividerItemDecoration dividerDecoration;

    /**
     * Null until onCreate finds a binder and after onDestroy; switchBinder replaces it.
     */
    private FilesPresenter presenter;
    private ChatConfig chatConfig;
    private BinderObject binderObject;
    /**
     * While true, incremental add, update and delete notifications are dropped by shouldShowFile
     * and shouldShowFolder; cancelButtonPressed clears it and reloads.
     */
    private boolean selectionMode;
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    /**
     * The created dialog is stored so notifyFilesItemsUpdated can close it when that upload
     * completes.
     */
    private void showCancelUploadDialog(BinderFile binderFile) {
        if (binderFile == null) return;
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Msg_confirm_cancel_upload));
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Confirm), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);

        Bundle args = new Bundle();
        args.putString("objectId", binderFile.getObjectId());
        args.putString("itemId", binderFile.getId());
        builder.setExtras(args);
        alertDialogFragment = builder.create();
        super.showDialog(alertDialogFragment, "cancel_uploading_dlg");
    }

    /**
     * Opens the import panel in place of the Add and Select buttons; hideAddPanel restores them.
     */
    private void showAddPanel() {
        if (addPageContainer != null) addPageContainer.setVisibility(View.VISIBLE);
        if (addFileButton != null) addFileButton.setVisibility(View.GONE);
        if (closePanelButton != null) closePanelButton.setVisibility(View.VISIBLE);
        if (selectButton != null) selectButton.setVisibility(View.GONE);
    }

    private void showAddTodoDialog(DecoratedFile item) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Add_a_To_Do_item));
        builder.setView(this);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Done), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        builder.setPositiveEnable(false);
        builder.setOnDismissListener(this);
        Bundle extras = new Bundle();
        EntityBase source = item.getSource();
        if (source instanceof BinderFile) {
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(source.getId());
            vo.setObjectId(source.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(vo));
        } else if (source instanceof BinderPage) {
            BinderPageVO vo = new BinderPageVO();
            vo.setItemId(source.getId());
            vo.setObjectId(source.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(vo));
        }
        builder.setExtras(extras);
        super.showDialog(builder.create(), "create_todo_dlg");
    }

    /**
     * Enters multi-select, behind a 2FA check when the host supplies one; a failed or errored
     * check leaves the mode unchanged.
     */
    private void onSelectClicked() {
        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(selectButton, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean is2FAPass) {
                    Log.i(TAG, "FilesFragment select file 2FA: onCompleted() called with: result = {}", is2FAPass);
                    if (is2FAPass) enterSelectionMode();
                }

                @Override
                public void onError(final int errorCode, final String errorMsg) {
                    Log.e(TAG, "FilesFragment select file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment select file 2FA: no 2FA required");
            enterSelectionMode();
        }
    }

    /**
     * Editable-by settings are opened for the file's first page.
     */
    private void openEditableBy(DecoratedFile item) {
        if (item == null) {
            Log.w(TAG, "onMenuEditableBy: file invalid!");
            return;
        }
        EntityBase source = item.getSource();
        if (source instanceof BinderFile) {
            BinderPage page = ((BinderFile) source).getFirstPage();
            startActivity(EditableByActivity.getStartIntent(getContext(), page));
        } else {
            Log.w(TAG, "onMenuEditableBy: unknown file!");
        }
    }

    /**
     * Opens file info with a copy of the file and its sign flag; a non-file source opens it with
     * empty arguments.
     */
    private void showFileInfo(DecoratedFile item) {
        if (item == null) {
            Log.w(TAG, "onMenuFileInfo: file invalid!");
            return;
        }
        Bundle args = new Bundle();
        EntityBase source = item.getSource();
        if (source instanceof BinderFile) {
            BinderFileVO binderFileVO = new BinderFileVO();
            binderFileVO.setSignFile(source instanceof SignatureFile);
            binderFileVO.copyFrom((BinderFile) source);
            args.putParcelable("vo", Parcels.wrap(binderFileVO));
        }
        UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, FileInfoFragment.class, args);
    }

    /**
     * SignatureFile is tested first because it is also a BinderFile. An empty pin id means the
     * item is not pinned, so true requests pinning and false unpinning.
     */
    private void togglePin(DecoratedFile item) {
        if (item == null) {
            Log.w(TAG, "onMenuEditableBy: file invalid!");
            return;
        }
        EntityBase source = item.getSource();
        if (source instanceof SignatureFile) {
            presenter.updatePinStatus("signature", source.getId(), TextUtils.isEmpty(((BinderFile) source).getPinId()));
        } else if (source instanceof BinderFile) {
            presenter.updatePinStatus("file", source.getId(), TextUtils.isEmpty(((BinderFile) source).getPinId()));
        } else {
            Log.w(TAG, "onMenuEditableBy: unknown file!");
        }
    }

    /**
     * Shows the count badge, makes cells checkable and flips to the selection toolbar (child 1).
     */
    private void enterSelectionMode() {
        selectionMode = true;
        selectedNumView.setVisibility(View.VISIBLE);
        if (filesAdapter != null)
            filesAdapter.setSelectable(true);
        showFlipperChild(1);
    }

    /**
     * Folders and files go to separate presenter share calls; other sources and a missing
     * presenter do nothing.
     */
    private void shareItem(DecoratedFile item) {
        if (item == null) {
            Log.w(TAG, "onMenuShare(), no share object.");
            return;
        }
        if (presenter != null) {
            EntityBase src = item.getSource();
            if (src instanceof BinderFolder) {
                presenter.shareFolder((BinderFolder) src);
            } else if (src instanceof BinderFile) {
                presenter.shareFile((BinderFile) src);
            }
        }
    }

    /**
     * Opens sign activities for the file with this fragment's arguments plus the file snapshot
     * flagged as a sign file.
     */
    private void showSignStatus(DecoratedFile item) {
        BinderFileVO binderFileVO = new BinderFileVO();
        binderFileVO.copyFrom((BinderFile) item.getSource());
        binderFileVO.setSignFile(true);
        Bundle args = new Bundle(getArguments());
        args.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), SignStatusFragment.class, args);
    }

    /**
     * Returns true when the list is non-empty and no non-null file in it has zero pages.
     */
    private boolean hasOnlyPagedFiles(List<BinderFile> files) {
        if (files == null || files.isEmpty()) {
            return false;
        }
        for (BinderFile file : files) {
            if (file != null && file.getPageCount() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebinds the fragment to another binder in place. The old presenter is detached and cleaned
     * up before the new one is built and attached. Only the argument key the fragment was started
     * with is rewritten, so later reads of the arguments (getSourceBinderId, getUserBinderArg,
     * moveFiles, copyFiles) follow the new binder only through that key.
     */
    private void switchBinder(UserBinder userBinder) {
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
            presenter = null;
        }
        binderObject = new BinderObject();
        binderObject.setObjectId(userBinder.getBinderId());
        if (getArguments() != null) {
            if (!TextUtils.isEmpty(getArguments().getString("binder_id"))) {
                getArguments().putString("binder_id", userBinder.getBinderId());
            } else {
                getArguments().putParcelable("UserBinderVO", Parcels.wrap(UserBinderVO.fromUserBinder(userBinder)));
            }
        }
        presenter = new FilesPresenterImpl();
        presenter.initialize(binderObject);
        presenter.onViewCreate(this);
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(userBinder.getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }
    }

    /**
     * Binder from the UserBinderVO argument, or null when there is none.
     */
    private UserBinder getUserBinderArg() {
        UserBinder userBinder = null;
        if (super.getArguments() != null) {
            UserBinderVO userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (userBinderVO != null) userBinder = userBinderVO.toUserBinder();
        }
        return userBinder;
    }

    /**
     * Builds the per-item action list as a SparseIntArray from action id to label, in three
     * branches: folders, sign files and other files. SparseIntArray keeps its keys in ascending
     * order. The click handler reads the picked row's item id back as the action id and routes it
     * to the folder or file handler.
     */
    private void showFileActionMenu(final DecoratedFile file) {
        if (file == null || file.getSource() == null) return;
        BinderCapabilityHelper capabilityHelper = new BinderCapabilityHelper(binderObject, presenter.ownerHasDelegate());
        // isEditOrDeleteValid gates only Delete, for folders and sign files; regular files get the
        // same time check inside canDeleteFile.
        final boolean isEditOrDeleteValid = BinderFileUtil.isEditOrDeleteTimeValid(file, BinderUtil.getFileDeleteExpireTime(chatConfig));
        final SparseIntArray actions = new SparseIntArray();
        if (file.isFolder()) {
            // Type 10 folders, titled as the emails folder in navigateTo, cannot be renamed.
            if (file.getFolderType() != 10) {
                if (capabilityHelper.canRename()) actions.put(MENU_ID_RENAME, R.string.Rename_Folder);
            }
            if (isEditOrDeleteValid && capabilityHelper.canDeleteFolder()) {
                actions.put(MENU_ID_DELETE, R.string.Delete_Folder);
            }
        } else if (file.isSignFile()) {
            final SignatureFile signFile = (SignatureFile) file.getSource();
            // Remembered so onSignatureFilesDeleted can close this menu if the file is deleted
            // while it is open.
            selectedSignFile = signFile;
            actions.put(-10, R.string.File_Info);
            if (BinderFileUtil.canCheckActivities(signFile, false)) {
                actions.put(3, R.string.Sign_Activities);
            }
            if (BinderFileUtil.canShareSignature(signFile) && capabilityHelper.canShareSignature()) {
                actions.put(MENU_ID_SHARE, R.string.Share);
            }
            if (BinderFileUtil.canRenameSignature(signFile) && capabilityHelper.canRename()) {
                actions.put(MENU_ID_RENAME, R.string.Rename_File);
            }
            if (capabilityHelper.canPin()) {
                actions.put(10, !TextUtils.isEmpty(signFile.getPinId()) ? R.string.Unpin : R.string.Pin);
            }
            if (isEditOrDeleteValid && BinderFileUtil.canDeleteSignature(signFile) && capabilityHelper.canDeleteSignature()) {
                actions.put(MENU_ID_DELETE, R.string.Delete_File);
            }
            if (BinderFileUtil.canDownloadSignature(signFile) && capabilityHelper.canDownloadSignature()) {
                actions.put(12, R.string.Download);
            }
        } else {
            BinderFile binderFile = (BinderFile) file.getSource();
            actions.put(-10, R.string.File_Info);
            boolean isWebNote = BinderPageUtil.isWebNote(binderFile);
            // Editable-by is offered only to internal users and only for web notes.
            if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser() && isWebNote) {
                actions.put(-9, R.string.Editable_by);
            }
            if (capabilityHelper.canMoveTo()) {
                actions.put(0, R.string.Move_to);
            }
            if (capabilityHelper.canCopyTo()) {
                actions.put(1, R.string.Copy_to);
            }
            if (BinderPageUtil.canCopyAddress(binderFile.getFirstPage()) && capabilityHelper.canCopyAddress()) {
                actions.put(2, R.string.copy_address);
            }
            if (capabilityHelper.canShare()) {
                actions.put(MENU_ID_SHARE, R.string.Share);
            }
            if (capabilityHelper.canAddTodo()) {
                actions.put(5, R.string.Add_a_To_Do);
            }
            if (capabilityHelper.canCreateApproval()) {
                actions.put(6, R.string.create_approval);
            }
            if (capabilityHelper.canCreateAcknowledgement()) {
                actions.put(7, R.string.create_acknowledgement);
            }
            if (capabilityHelper.canRename()) {
                actions.put(MENU_ID_RENAME, R.string.Rename_File);
            }
            if (capabilityHelper.canPin()) {
                actions.put(10, !TextUtils.isEmpty(binderFile.getPinId()) ? R.string.Unpin : R.string.Pin);
            }
            if (canDeleteFile(binderFile)) {
                actions.put(MENU_ID_DELETE, R.string.Delete_File);
            }
            if (capabilityHelper.canDownload()) {
                actions.put(12, R.string.Download);
            }
        }
        final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(getActivity(), actions);
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(file.getName()).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int id = (int) adapter.getItemId(which);
                if (file.isFolder()) {
                    onFolderActionSelected(file, id);
                } else {
                    onFileActionSelected(file, id);
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // show returns the dialog so it can be closed from onSignatureFilesDeleted; the dismiss
        // listener clears both tracking fields.
        actionDialog = builder.show();
        actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                actionDialog = null;
                selectedSignFile = null;
            }
        });
    }

    /**
     * Folder actions: rename reuses the file rename dialog, delete goes straight to the presenter,
     * and share reuses shareItem.
     */
    private void onFolderActionSelected(DecoratedFile item, int id) {
        switch (id) {
            case MENU_ID_RENAME:
                showRenameDialog(item);
                break;
            case MENU_ID_DELETE:
                deleteFolder(item);
                break;
            case MENU_ID_SHARE:
                shareItem(item);
                break;
        }
    }

    /**
     * Signed files cannot be renamed. The dialog gets the name without extension as default text,
     * and the target's ids, with the sign flag for sign files, under "entity".
     */
    private void showRenameDialog(DecoratedFile fileItem) {
        if (fileItem == null) return;
        if (fileItem.isSignedFile()) {
            showGenericError();
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        if (fileItem.isFolder()) {
            builder.setTitle(ApplicationDelegate.getString(R.string.Rename_Folder));
        } else {
            builder.setTitle(ApplicationDelegate.getString(R.string.Rename_File));
        }
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Rename), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        builder.setOnDismissListener(this);
        builder.setView(this);
        Bundle args = new Bundle();
        args.putString("defaultText", CoreFileUtil.getFileNameNoExtend(fileItem.getName()));
        EntityBase source = fileItem.getSource();
        if (source instanceof BinderFolder) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.setItemId(source.getId());
            binderFolderVO.setObjectId(source.getObjectId());
            args.putParcelable("entity", Parcels.wrap(binderFolderVO));
        } else if (source instanceof BinderFile) {
            BinderFileVO binderFileVO = new BinderFileVO();
            binderFileVO.setItemId(source.getId());
            binderFileVO.setObjectId(source.getObjectId());
            if (fileItem.isSignFile()) {
                binderFileVO.setSignFile(true);
            }
            args.putParcelable("entity", Parcels.wrap(binderFileVO));
        }
        builder.setExtras(args);
        super.showDialog(builder.create(), "rename_file_dlg");
    }

    /**
     * The tag set by updateSelectionUi chooses select all or deselect. It also turns selection
     * mode on, without switching the footer to the selection toolbar.
     */
    private void onSelectAllClicked(View v) {
        String type = (String) v.getTag();
        selectionMode = true;
        if (filesAdapter != null) {
            filesAdapter.setSelectable(true);
            if ("select_all".equals(type)) {
                filesAdapter.selectAll();
            } else if ("deselect".equals(type)) {
                filesAdapter.deselect();
            }
        }
        updateSelectionUi();
    }

    /**
     * Routes an action id from showFileActionMenu. Move and Copy wrap the single file in a list
     * and reuse the multi-select paths.
     */
    private void onFileActionSelected(DecoratedFile item, int id) {
        BinderFile source = item.getSource() instanceof BinderFile ? (BinderFile) item.getSource() : null;
        switch (id) {
            case -10:
                showFileInfo(item);
                break;
            case -9:
                openEditableBy(item);
                break;
            case 0:
                if (source != null) {
                    List<BinderFile> files = new ArrayList<>();
                    files.add(source);
                    moveFiles(files);
                }
                break;
            case 1:
                if (source != null) {
                    List<BinderFile> files = new ArrayList<>();
                    files.add(source);
                    copyFiles(files);
                }
                break;
            case 2:
                BinderPageUtil.onCopyAddress(source.getFirstPage());
                break;
            case 3:
                showSignStatus(item);
                break;
            case MENU_ID_SHARE:
                shareItem(item);
                break;
            case 5:
                showAddTodoDialog(item);
                break;
            case 6:
            case 7:
                if (source == null) {
                    Log.w(TAG, "fileInfoClicked: new action, invalid file!");
                } else {
                    // Approval (6) and acknowledgement (7) open the same activity with type 10 or
                    // 20 and the file.
                    Intent intent = id == 6 ? NewActionActivity.getStartIntent(requireContext(), binderObject.getObjectId(), 10, source) : NewActionActivity.getStartIntent(requireContext(), binderObject.getObjectId(), 20, source);
                    startActivity(intent);
                }
                break;
            case MENU_ID_RENAME:
                showRenameDialog(item);
                break;
            case 10:
                togglePin(item);
                break;
            case MENU_ID_DELETE:
                showDeleteDialog(item);
                break;
            case 12:
                if (source != null) {
                    // The file is parked before the choice dialog, since both dialog answers end
                    // in onDownloadRes, which reads it. Sign files that qualify for a COC get that
                    // choice; others download directly.
                    pendingDownloadFile = source;
                    if (source instanceof SignatureFile && BinderFileUtil.canDownloadCOC(((SignatureFile) source))) {
                        showESignDownloadDialog();
                    } else {
                        onDownloadRes(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The presenter keeps the files to move; the folder chooser only picks the destination, under
     * action id 126, showing folders only and opening straight at folder selection.
     */
    private void moveFiles(List<BinderFile> files) {
        if (presenter != null && files != null) {
            presenter.setMovedFiles(files);
            Bundle args = new Bundle();
            args.putString("sourceBoardId", getSourceBinderId());
            args.putBoolean("only_show_folders", true);
            args.putString("action_type", "action_move_files");
            args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
            args.putInt("action_id", 126);
            args.putInt("action_module", 5);
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
        }
    }

    /**
     * Confirms a single delete. Signed files are refused outright. The target's ids go under
     * "entity" so onClickPositive can tell it from a multi delete; the message differs for sign
     * files.
     */
    private void showDeleteDialog(DecoratedFile item) {
        if (item == null) return;
        if (item.isSignedFile()) {
            showGenericError();
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        if (item.isFolder()) {
            builder.setTitle(ApplicationDelegate.getString(R.string.Confirm));
            builder.setMessage(ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_folder));
        } else {
            builder.setTitle(ApplicationDelegate.getString(R.string.Dlg_title_delete_file));
            builder.setMessage(ApplicationDelegate.getString((item.isSignFile() ? R.string.Msg_delete_sign_file : R.string.Msg_delete_file)));
        }
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Remove), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        Bundle args = new Bundle();
        EntityBase source = item.getSource();
        if (source instanceof BinderFolder) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.setItemId(source.getId());
            binderFolderVO.setObjectId(source.getObjectId());
            args.putParcelable("entity", Parcels.wrap(binderFolderVO));
        } else if (source instanceof BinderFile) {
            BinderFileVO binderFileVO = new BinderFileVO();
            binderFileVO.setItemId(source.getId());
            binderFileVO.setObjectId(source.getObjectId());
            if (item.isSignFile()) {
                binderFileVO.setSignFile(true);
            }
            args.putParcelable("entity", Parcels.wrap(binderFileVO));
        }
        builder.setExtras(args);
        super.showDialog(builder.create(), "delete_file_dlg");
    }

    /**
     * Adding files goes to a host add-files listener first, after clearing the resource uploader
     * for this binder; otherwise through the host 2FA check; otherwise straight to the import
     * panel.
     */
    private void onAddFileClicked() {
        if (chatController != null && chatController.getAddFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, null);
            chatController.getAddFilesActionListener().onAction(null, null);
        } else if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(addFileButton, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean is2FAPass) {
                    Log.i(TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", is2FAPass);
                    if (is2FAPass) showAddPanel();
                }

                @Override
                public void onError(final int errorCode, final String errorMsg) {
                    Log.e(TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment add file 2FA: no 2FA required");
            showAddPanel();
        }
    }

    /**
     * Reruns updateSelectionUi before switching so the toolbar shows the current state as it fades
     * in. Child 0 is the normal footer, child 1 the selection toolbar.
     */
    private void showFlipperChild(int which) {
        updateSelectionUi();
        if (flipper != null) {
            flipper.setInAnimation(getActivity(), androidx.appcompat.R.anim.abc_fade_in);
            flipper.setOutAnimation(getActivity(), androidx.appcompat.R.anim.abc_fade_out);
            flipper.setDisplayedChild(which);
        }
    }

    /**
     * Tile layout: the column count comes from a resource, headers span the whole row and every
     * other cell one column. Example: with 3 columns a header takes 3 spans and files sit three to
     * a row. The list divider is removed because it applies to list rows only.
     */
    private void setTileMode(boolean write) {
        if (write) {
            GlobalSettings.write("file_view_mode", 1);
        }

        int gridColumnsCount = ApplicationDelegate.getInteger(R.integer.pages_thumb_grid_columns);
        gridLayoutManager = new GridLayoutManager(getActivity(), gridColumnsCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (filesAdapter == null || filesAdapter.isHeader(position)) {
                    return gridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        recyclerView.removeItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);

        if (viewModeIcon != null) {
            viewModeIcon.setImageResource(R.drawable.file_action_list);
            viewModeIcon.setContentDescription("Switch to list mode");
        }
        if (filesAdapter != null) {
            filesAdapter.setFileViewMode(com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode.TILE);
        }
    }

    /**
     * List layout with a fresh LinearLayoutManager and the divider decoration; write=true also
     * stores 0 as the preferred mode.
     */
    private void setListMode(boolean write) {
        if (write) {
            GlobalSettings.write("file_view_mode", 0);
        }

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);

        if (viewModeIcon != null) {
            viewModeIcon.setImageResource(R.drawable.file_action_collection);
            viewModeIcon.setContentDescription("Switch to tiled mode");
        }
        if (filesAdapter != null) {
            filesAdapter.setFileViewMode(com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode.LIST);
        }
    }

    /**
     * Ignored during multi-select so tapping a folder row does not navigate away from a selection.
     */
    private void openFolder(DecoratedFile item) {
        if (filesAdapter != null && filesAdapter.isSelectable()) {
            Log.w(TAG, "onFolderItemClick: disabled for multi selection mode");
        } else if (item != null) {
            BinderFolder folder = (BinderFolder) item.getSource();
            loadFiles(folder);
        }
    }

    /**
     * Shows the empty view instead of the list when the adapter reports empty. Select is shown
     * only when there is no social user, the list is not empty, the import panel is closed and
     * there are files. Example: a folder holding only subfolders shows the list but hides Select.
     */
    private void refreshEmptyState() {
        if (emptyView != null && filesAdapter != null) {
            boolean shouldShow = filesAdapter.showEmpty();
            emptyView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            if (recyclerView != null) {
                recyclerView.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
            }

            if (selectButton != null) {
                boolean hasSocialUser = presenter.hasSocialUser();
                boolean hasFiles = filesAdapter.hasFiles();
                selectButton.setVisibility((hasSocialUser || shouldShow || addPageContainer.getVisibility() != View.GONE || !hasFiles)
                        ? View.GONE : View.VISIBLE);
            }

            if (listHeaderView != null) {
                listHeaderView.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
            }

            if (presenter != null && emptyTitleView != null) {
                emptyTitleView.setText(getString(R.string.Add_files));
            }
        }
    }

    /**
     * Builds the sort popup. A new key resets the direction, descending for date and ascending for
     * name and type; picking the current key again flips the direction. Example: NAME ascending,
     * tap Name, gives NAME descending. The choice is applied to the adapter and saved for this
     * user and binder.
     */
    private void showSortMenu(View v) {
        android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(getActivity(), v);
        popupMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                FilesAdapter.SortType sortType = FilesAdapter.SortType.getType(item.getOrder());
                if (mSortType != sortType) {
                    mSortType = sortType;
                    if (mSortType == FilesAdapter.SortType.DATE) {
                        mOrdering = FilesAdapter.SortOrdering.DESC;
                    } else {
                        mOrdering = FilesAdapter.SortOrdering.ASC;
                    }
                } else {
                    toggleSortOrdering();
                }
                if (filesAdapter != null) {
                    filesAdapter.setSortType(mSortType, mOrdering);
                    filesAdapter.sort();
                }
                final UserOrder.Order order = new UserOrder.Order();
                // Only a date order stores its direction; name and type save just the key, so
                // after a restore loadSortOrder leaves them with whatever ordering is current.
                if (mSortType == FilesAdapter.SortType.DATE) {
                    order.by("date");
                    if (mOrdering == FilesAdapter.SortOrdering.DESC) {
                        order.desc();
                    } else {
                        order.asc();
                    }
                } else if (mSortType == FilesAdapter.SortType.NAME) {
                    order.by("name");
                } else if (mSortType == FilesAdapter.SortType.TYPE) {
                    order.by("type");
                }

                SortOrderPersistUtils.write(MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId(), binderObject.getObjectId(), order);

                updateSortLabel();
                return false;
            }
        });
        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        inflater.inflate(R.menu.menu_file_sort, menu);
        if (mSortType == null) mSortType = FilesAdapter.SortType.DATE;
        // The current key's menu item gets an arrow after a tab: up for ascending, down for
        // descending. getIndex must match the item positions in menu_file_sort.
        menu.getItem(mSortType.getIndex()).setTitle(String.format("%s\t%s", menu.getItem(mSortType.getIndex()).getTitle(), mOrdering == FilesAdapter.SortOrdering.ASC ? "\u2191" : "\u2193"));
        popupMenu.show();
    }

    private void toggleSortOrdering() {
        if (mOrdering == FilesAdapter.SortOrdering.ASC) {
            mOrdering = FilesAdapter.SortOrdering.DESC;
        } else {
            mOrdering = FilesAdapter.SortOrdering.ASC;
        }
    }

    private void showMoveMenu(View v) {

        List<BinderFile> selectedFiles = filesAdapter.getSelectedFiles();

        long expireTime = BinderUtil.getFileDeleteExpireTime(chatConfig);
        if (selectedFiles != null && expireTime >= 0) {
            for (BinderFile file : selectedFiles) {
                if (BinderFileUtil.isEditOrDeleteTimeValid(file, expireTime)) {
                    break;
                }
            }
        }

        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.MXAppTheme);
        // Move is offered only with write access and Copy only with internal sharing; with
        // neither, no popup appears.
        PopupMenu popupMenu = new PopupMenu(contextWrapper, v);
        popupMenu.setOnMenuItemClickListener(this);
        boolean canInternalShare = true;
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            canInternalShare = MEPCoreManager.getInstance().getACLManager().canShareInternally();
        }
        if (presenter != null && presenter.canWrite())
            popupMenu.getMenu().add(Menu.NONE, 0, 0, R.string.Move_to);
        if (canInternalShare) popupMenu.getMenu().add(Menu.NONE, 1, 0, R.string.Copy_to);
        if (popupMenu.getMenu().size() > 0) popupMenu.show();
    }

    /**
     * Lets the user choose between the document with its COC or the document alone; both answers
     * end in onDownloadRes.
     */
    private void showESignDownloadDialog() {
        ESignDownloadConfirmDialog dialog = new ESignDownloadConfirmDialog(getActivity());
        dialog.setListener(new ESignDownloadConfirmDialog.OnItemSelectedListener() {
            @Override
            public void onCocSelected() {
                onDownloadRes(true);
            }

            @Override
            public void onDocumentOnlySelected() {
                onDownloadRes(false);
            }
        });
        dialog.showDialog();
    }

    /**
     * Shares the whole current selection in one presenter call.
     */
    private void shareSelectedFiles() {
        List<BinderFile> selectedFiles = getSelectedFiles();
        if (presenter != null) {
            presenter.shareFiles(selectedFiles);
        }
    }

    /**
     * True when every file passes canDeleteFile; a null or empty list also gives true, so callers
     * must check the selection is non-empty themselves, as updateSelectionUi does.
     */
    private boolean canDeleteFiles(List<BinderFile> targetFiles) {
        boolean canDeleteAll = true;
        if (targetFiles != null) {
            for (BinderFile binderFile : targetFiles) {
                if (!canDeleteFile(binderFile)) {
                    canDeleteAll = false;
                    break;
                }
            }
        }
        return canDeleteAll;
    }

    /**
     * A file is deletable only inside the edit/delete time window from chatConfig, when
     * BinderFileUtil allows deleting it and when the binder capabilities allow deleting files.
     */
    private boolean canDeleteFile(BinderFile binderFile) {
        long expireTime = BinderUtil.getFileDeleteExpireTime(chatConfig);
        BinderCapabilityHelper capabilityHelper = new BinderCapabilityHelper(binderObject, presenter.ownerHasDelegate());
        return BinderFileUtil.isEditOrDeleteTimeValid(binderFile, expireTime) && BinderFileUtil.canDeleteFile(binderFile) && capabilityHelper.canDeleteFile();
    }

    private List<BinderFile> getSelectedFiles() {
        if (filesAdapter != null) {
            return filesAdapter.getSelectedFiles();
        }
        return new ArrayList<>();
    }

    /**
     * Null files are dropped, and during selection mode every file is; cancelButtonPressed reloads
     * the folder afterwards to catch up.
     */
    private boolean shouldShowFile(BinderFile file) {
        if (file == null) {
            return false;
        }
        return !selectionMode;
    }

    private boolean shouldShowFolder(BinderFolder folder) {
        if (folder == null) {
            return false;
        }
        return !selectionMode;
    }

    /**
     * The presenter keeps the files to copy. When copying to other binders is allowed, the binder
     * chooser opens first; otherwise the folder chooser opens directly. Both use action id 125.
     */
    private void copyFiles(List<BinderFile> selFiles) {
        if (presenter != null && selFiles != null) {
            presenter.setCopiedFiles(selFiles);
            Bundle args = new Bundle();
            args.putString("sourceBoardId", getSourceBinderId());
            args.putString("action_type", "action_copy");
            args.putBoolean("only_show_folders", true);
            args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
            args.putBoolean("show_current_binder", true);
            args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
            args.putInt("action_id", 125);

            if (presenter != null && presenter.hasCopyMoveToAnotherBinder()) {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
            } else {
                args.putBoolean("arg_jump_to_select_folder_fragment", true);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
            }
        }
    }

    /**
     * Posts ActionEvent 204 tagged with the source binder id after the initial folder is opened.
     */
    private void postBinderActionEvent() {
        ActionEvent event = new ActionEvent(204);
        event.setTag(getSourceBinderId());
        EventBus.getDefault().post(event);
    }

    /**
     * Sign files open in the signing viewer and record their creator's name for
     * showFileWasDeletedError; other files open in the page viewer with the list's current sort.
     */
    private void openFile(DecoratedFile item) {
        if (item != null) {
            EntityBase source = item.getSource();
            if (item.isSignFile()) {
                creatorName = UserNameUtil.getMemberFullName(((SignatureFile) item.getSource()).getCreator());
                Navigator.navigateToViewSignAtFile(getActivity(), binderObject, ((SignatureFile) item.getSource()), false);
            } else if (source instanceof BinderFile) {
                BinderFile binderFile = (BinderFile) source;
                Navigator.navigateToPageView(getActivity(), binderObject, binderFile, mSortType, mOrdering, true, null);
            }
        }
    }

    /**
     * Only the three text-input dialogs have an editText to hide the keyboard for; other tags are
     * ignored.
     */
    private void hideDialogKeyboard(AlertDialogFragment dialog) {
        EditText editText;
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("rename_file_dlg".equals(tag)) {
            editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("create_todo_dlg".equals(tag)) {
            editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        }
    }
}
