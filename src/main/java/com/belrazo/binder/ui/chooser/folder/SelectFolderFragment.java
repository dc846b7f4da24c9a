/*
 * Lets the user browse the folders of one binder and pick a destination for a copy, move or save
 * action. onCreate builds the presenter from the fragment arguments and creates the list adapter.
 * onViewCreated wires the toolbar, search box, buttons and list, and only then hands the view to
 * the presenter, which answers through setListItems, navigateTo and notifyFolderItemsAdded.
 * Tapping a folder or the toolbar's up arrow goes through loadFiles, which records currentFolder
 * before asking the presenter to open it, and search text is remembered per folder so it can be
 * restored on the way back up. The action button may show a warning first, then confirmSelection
 * passes the choice to the presenter and closes the UI.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.chooser.file.FilesAdapter;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class SelectFolderFragment extends MvpFragment<SelectFolderPresenter> implements SelectFolderView, View.OnClickListener, FilesAdapter.OnFileItemClickListener, DividerItemDecoration.OnDividerListener, AlertDialogFragment.ViewDelegate {
    public static final String TAG = SelectFolderFragment.class.getName();

    private ClearableEditText searchEditText;
    private SelectFolderAdapter adapter;
    /**
     * Null means the binder's root level; getCurrentFolderKey and the up-navigation both rely on
     * that meaning.
     */
    private BinderFolder currentFolder = null;
    private Handler handler = new Handler();
    /**
     * Saved search text per folder, keyed by getCurrentFolderKey, so a filter typed in one folder
     * is not applied to another.
     */
    private final Map<String, String> searchTexts = new HashMap<>();
    /**
     * Set by the up-navigation just before loadFiles, so the next setListItems reapplies the saved
     * filter; it is cleared after that single use.
     */
    private boolean restoreSearch = false;
    private ActionBar actionBar;

    /**
     * Registered in onCreate and unregistered in onDestroy; onChanged does nothing.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {

        }
    };
    private Button createFolderButton;
    private Button actionButton;
    private RecyclerView folderRecyclerView;
    private TextView emptyView;
    /**
     * Read from the arguments; at root level it decides whether the up arrow pops this fragment or
     * closes the whole adaptive UI.
     */
    private boolean jumpToSelectFolder = false;

    public static final String ARG_FILE_LIST = "arg_file_list";
    /**
     * Its value picks the action button's label and tag in onViewCreated and the warning dialog in
     * showActionWarning.
     */
    public static final String ARG_ACTION_TYPE = "action_type";

    public static final String ACTION_COPY = "action_copy";
    public static final String ACTION_COPY_PAGES = "action_copy_pages";
    public static final String ACTION_COPY_FEED_RESOURCE = "action_copy_feed_resource";
    public static final String ACTION_MOVE_FILES = "action_move_files";
    public static final String ACTION_MOVE_PAGES = "action_move_pages";
    public static final String ACTION_SAVE = "action_save";
    public static final String ACTION_SNAP_SCREEN = "action_snap_screen";
    public static final String ACTION_SNAP_PAGE = "action_snap_page";

    public static final String ARG_JUMP_TO_SELECT_FOLDER_FRAGMENT = "arg_jump_to_select_folder_fragment";

    /**
     * Done starts disabled; the text watcher set up in getView enables it once the name has
     * non-blank text. The tag "create_folder_dlg" is what getView, onClickPositive and
     * hideDialogKeyboard match on.
     */
    private void showCreateFolderDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Folder_Name);
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setPositiveEnable(false);

        super.showDialog(builder.create(), "create_folder_dlg");
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // The builder receives this fragment as its view delegate, so the tag decides which
        // content to build; other tags get no custom view.
        if ("create_folder_dlg".equals(dialog.getTag())) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_folder, null);
            final AlertDialogFragment dialogf = dialog;
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.Enter_Folder_Name);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Trimming means a name of only spaces, such as "   ", keeps Done disabled.
                    if (s == null || s.toString().trim().length() <= 0) {
                        dialogf.setPositiveEnable(false);
                    } else {
                        dialogf.setPositiveEnable(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            return view;
        }
        return null;
    }

    /**
     * currentFolder is updated only when a presenter exists, so without a binder argument,
     * navigation leaves both the list and the stored folder unchanged.
     */
    @Override
    public void loadFiles(BinderFolder parent) {
        if (mPresenter != null) {
            this.currentFolder = parent;
            mPresenter.openFolder(parent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created only when a "UserBinderVO" argument unwraps to a binder;
        // otherwise mPresenter stays unset here and every presenter call below is skipped.
        if (getArguments() != null) {
            jumpToSelectFolder = getArguments().getBoolean(ARG_JUMP_TO_SELECT_FOLDER_FRAGMENT, false);
            UserBinderVO userBinder = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            if (userBinder != null) {
                UserBinder currentBinder = userBinder.toUserBinder();
                // Mock a BinderObject to load the binder
                BinderObject binderObj = new BinderObject();
                binderObj.setObjectId(currentBinder.getBinderId());
                // The "lazy_unload_board" flag defaults to false when absent.
                mPresenter = new SelectFolderPresenterImpl(getArguments().getBoolean("lazy_unload_board", false));
                mPresenter.initialize(binderObj);
            }
        }
        // The adapter is created regardless of arguments and before any view exists, so the
        // presenter callbacks and onViewCreated can always reach it.
        adapter = new SelectFolderAdapter(this);
        adapter.registerAdapterDataObserver(adapterObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The action view of the branding menu item is reused as a Cancel label.
        super.onCreateOptionsMenu(menu, inflater);
        // the menu belong to the Fragment
        inflater.inflate(R.menu.menu_branding_text, menu);

        View menuItem = menu.findItem(R.id.menu_item_text).getActionView();
        TextView brandingTextView = (TextView) menuItem.findViewById(R.id.tv_menu_branding_text);
        brandingTextView.setText(R.string.Cancel);
        brandingTextView.setBackground(null);
        brandingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel ends the adaptive UI with RESULT_CANCELED and no data, without calling
                // the presenter.
                UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        FragmentActivity activity = getActivity();
        // The toolbar, title and up-navigation are wired only for an AppCompatActivity; otherwise
        // actionBar stays null and updateTitle does nothing.
        if (activity instanceof AppCompatActivity) {
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_select_files);
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);

            actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);

                // A null currentFolder or one with an empty name shows the default Select_Folder
                // title.
                updateTitle(currentFolder);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Below root, going up loads the parent; loadFiles sets currentFolder first,
                    // so getCurrentFolderKey then returns the parent's key, or "root_directory"
                    // when the parent is null.
                    if (currentFolder != null) {
                        restoreSearch = true;
                        loadFiles(currentFolder.getParent());

                        // restore search text when navigate back to last search folder
                        if (searchEditText != null) {
                            // If the user had typed "report" while in the parent, that text is put
                            // back with the cursor at its end; otherwise the box is emptied and
                            // unfocused.
                            if (searchTexts.containsKey(getCurrentFolderKey())) {
                                String searchText = searchTexts.get(getCurrentFolderKey());
                                searchEditText.requestFocus();
                                searchEditText.setText(searchText);
                                searchEditText.setSelection(searchText.length());
                            } else {
                                searchEditText.clearSearch();
                                searchEditText.clearFocus();
                            }
                        }
                    } else {
                        // At root level there is nothing above, so the fragment is left.
                        if (!jumpToSelectFolder) {
                            UIDevice.popFragment(getActivity());
                        } else {
                            UIDevice.destroyAdaptiveUI(getActivity());
                        }
                    }
                }
            });
        }

        searchEditText = (ClearableEditText) rootView.findViewById(R.id.et_search);
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextChanged(String newText) {
                Log.d(TAG, "Search edit text changed, newText={}", newText);
                // Filtering runs on each change, and the text is stored under the current folder;
                // empty text removes the entry so returning here shows an unfiltered list.
                adapter.getFilter().filter(newText);

                if (!TextUtils.isEmpty(newText)) {
                    searchTexts.put(getCurrentFolderKey(), newText);
                } else {
                    searchTexts.remove(getCurrentFolderKey());
                }
            }

            @Override
            public void onTextCleared() {
                // ignore
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the soft keyboard.
                if (!hasFocus) {
                    AndroidUtils.hideSoftKeyboard(getActivity(), rootView);
                }
            }
        });

        folderRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        emptyView = (TextView) rootView.findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);

        createFolderButton = (Button) rootView.findViewById(R.id.btn_create_new_folder);
        createFolderButton.setOnClickListener(this);

        actionButton = (Button) rootView.findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);
        // Any action type that is not a copy, move or save type hides the button, so onClick never
        // reaches the warning logic for such types.
        final String actionType = getActionType();
        if (isCopyAction(actionType)) {
            actionButton.setTag(actionType);
            actionButton.setText(R.string.Copy_here);
        } else if (isMoveFilesAction(actionType)) {
            actionButton.setTag(ACTION_MOVE_FILES);
            actionButton.setText(R.string.Move_here);
        } else if (isMovePagesAction(actionType)) {
            actionButton.setTag(ACTION_MOVE_PAGES);
            actionButton.setText(R.string.Move_here);
        } else if (isSaveAction(actionType)) {
            actionButton.setTag(actionType);
            actionButton.setText(R.string.Save);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), null);
        decoration.setOnDividerListener(this);
        folderRecyclerView.addItemDecoration(decoration);
        folderRecyclerView.setLayoutManager(layoutManager);

        // Don't show selection box
        adapter.setSelectable(false);
        folderRecyclerView.setAdapter(adapter);
        folderRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change hides the keyboard.
                AndroidUtils.hideSoftKeyboard(getActivity(), recyclerView);


            }
        });

        // Called last because the presenter's callbacks, such as setListItems, use the buttons and
        // adapter assigned above.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void notifyFolderChanged(BinderFolder oldParent, BinderFolder newParent) {

    }

    @Override
    public void notifyFolderItemsAdded(List<BinderFolder> items) {
        // A null list is ignored and null entries are skipped; the adapter is re-sorted after each
        // added folder.
        if (items != null && adapter != null) {
            for (BinderFolder file : items) {
                if (file != null) {
                    adapter.add(file);
                    adapter.sort();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_action) {
            // A warning appears only when a binder argument exists and its id differs from
            // "sourceBoardId". For example, binder "B1" with source "B2" warns, while "B1" with
            // "B1" confirms at once. TextUtils.equals treats two nulls as equal.
            final UserBinder defaultBinder = getUserBinder();
            final String sourceBinderId = getSourceBoardId();
            if (defaultBinder != null && !TextUtils.equals(defaultBinder.getBinderId(), sourceBinderId)) {
                showActionWarning();
            } else {
                confirmSelection();
            }
        } else if (viewId == R.id.btn_create_new_folder) {
            showCreateFolderDialog();
        }
    }

    private boolean isMoveFilesAction(String actionType) {
        return ACTION_MOVE_FILES.equals(actionType);
    }

    @Deprecated
    private boolean isMovePagesAction(String actionType) {
        return ACTION_MOVE_PAGES.equals(actionType);
    }

    /**
     * All three save-style types share the Save label and the save warning path.
     */
    private boolean isSaveAction(String actionType) {
        return (ACTION_SAVE.equals(actionType) || ACTION_SNAP_SCREEN.equals(actionType) || ACTION_SNAP_PAGE.equals(actionType));
    }

    private UserBinder getUserBinder() {
        // A new binder object is unwrapped and converted on every call, so callers get separate
        // instances.
        final UserBinderVO userBinder = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        return userBinder != null ? userBinder.toUserBinder() : null;
    }

    /**
     * Save types use the check-and-maybe-show variant with its flag set to true; copy and move
     * types always go through showShareFileWarningDialog. In both cases the dialog's click
     * callback runs confirmSelection.
     */
    private void showActionWarning() {
        final String actionType = getActionType();
        final UserBinder userBinder = getUserBinder();
        if (isSaveAction(actionType)) {
            AndroidUtils.checkIfShowShareFileWarningDialog(getContext(),
                    true, userBinder,  currentFolder, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmSelection();
                        }
                    });
        } else if (isCopyAction(actionType) || isMoveFilesAction(actionType) || isMovePagesAction(actionType)) {
            AndroidUtils.showShareFileWarningDialog(getContext(),
                    userBinder, currentFolder, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmSelection();
                        }
                    });
        }
    }

    /**
     * Matches all three copy variants; the button keeps the exact variant as its tag.
     */
    private boolean isCopyAction(String actionType) {
        return ACTION_COPY.equals(actionType) || ACTION_COPY_PAGES.equals(actionType) || ACTION_COPY_FEED_RESOURCE.equals(actionType);
    }

    private String getActionType() {
        // Without arguments there is no action type, and callers treat that like an unknown type.
        if (getArguments() == null) {
            return null;
        }
        String actionType = getArguments().getString(ARG_ACTION_TYPE);
        return actionType;
    }

    /**
     * Folders are keyed by their sequence number as a string; the root level has no folder and
     * uses the fixed key "root_directory".
     */
    private String getCurrentFolderKey() {
        if (currentFolder != null) {
            return String.valueOf(currentFolder.getSequence());
        }
        return "root_directory";
    }

    /**
     * Null when no arguments are set, which onClick's comparison handles through TextUtils.equals.
     */
    private String getSourceBoardId() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("sourceBoardId");
    }

    /**
     * Only the title changes here; the list contents arrive separately through setListItems.
     */
    @Override
    public void navigateTo(BinderFolder folder) {
        updateTitle(folder);
    }

    @Override
    public void setListItems(List<BinderFolder> folderItems, List<BinderFile> fileItems) {

        // Both buttons are enabled each time a listing arrives.
        createFolderButton.setEnabled(true);
        actionButton.setEnabled(true);

        if (adapter != null) {
            // The adapter is rebuilt from scratch. A saved filter is applied before items are
            // added, and a folder with no saved text passes null to setFilterString. Folders are
            // added before files, then everything is sorted once.
            adapter.clear();
            if (restoreSearch) {
                String savedSearchText = searchTexts.get(getCurrentFolderKey());
                adapter.setFilterString(savedSearchText);
                restoreSearch = false;
            }
            if (folderItems != null) {
                for (BinderFolder folder : folderItems) {
                    adapter.add(folder);
                }
            }
            if (fileItems != null) {
                for (final BinderFile file : fileItems) {
                    adapter.add(file);
                }
            }
            adapter.sort();
        }
    }

    /**
     * A null action bar, such as in a non-AppCompat host, leaves the title untouched.
     */
    private void updateTitle(BinderFolder folder) {
        if (actionBar != null) {
            String title;
            if (folder != null && !TextUtils.isEmpty(folder.getName())) {
                title = folder.getName();
                actionBar.setTitle(title);
            } else {
                actionBar.setTitle(R.string.Select_Folder);
            }
        }
    }

    /**
     * Only folder cells react; taps on files, out-of-range positions and null items are ignored.
     */
    @Override
    public void onFileCellClick(View view, int position, long id) {
        if (adapter == null) {
            return;
        }
        DecoratedFile item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        boolean isFolder = item.isFolder();
        if (isFolder){
            openFolderItem(item);
        }
    }

    /**
     * The remaining list callbacks have no effect in this chooser.
     */
    @Override
    public void onFileUploadCanceled(View view, int position, long id) {

    }

    @Override
    public void onFileInfoClick(View view, int position, long id) {

    }

    @Override
    public void signFile(int position) {

    }

    @Override
    public void declineSignFile(int position) {

    }

    @Override
    public void onViewModeClick(View view, int position, long id) {

    }

    @Override
    public void onFileCellSelected(View checkView, int position, long id, boolean isChecked) {
    }

    /**
     * The cast relies on the caller having checked isFolder. loadFiles runs first, so
     * currentFolder already points to the child when the search is cleared; the parent's saved
     * text stays in searchTexts for the way back.
     */
    private void openFolderItem(DecoratedFile item) {
        if (item != null) {
            loadFiles((BinderFolder) item.getSource());
        }

        if (searchEditText != null) {
            searchEditText.clearSearch();
            searchEditText.clearFocus();
            AndroidUtils.hideSoftKeyboard(getContext(), searchEditText);
        }
    }

    /**
     * Dividers are switched off for every row.
     */
    @Override
    public boolean isDividerEnabled(RecyclerView recyclerView, int position, long id) {
        return false;
    }

    /**
     * The presenter receives the binder and the full argument bundle, which carries the action
     * type and source. The UI is closed even when there is no presenter.
     */
    private void confirmSelection() {
        // callback presenter
        if (mPresenter != null) {
            mPresenter.onFolderSelected(getUserBinder(), getArguments());
        }

        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // The raw, untrimmed name is sent, so surrounding spaces are kept; the keyboard is hidden
        // whether or not a folder is created.
        if ("create_folder_dlg".equals(tag)) {
            Dialog dl = dialog.getDialog();
            EditText editText = (EditText) dl.findViewById(R.id.editText);
            String folderName = editText.getText().toString();
            if (!TextUtils.isEmpty(folderName)) {
                if (mPresenter != null) {
                    mPresenter.createFolder(folderName);
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("action_confirm_dlg".equals(tag)) {
            // A confirmation dialog with this tag leads to the same path as a click on the action
            // button without a warning.
            confirmSelection();
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        // The base handling runs first, then the keyboard opened for the folder-name field is
        // hidden.
        super.onClickNegative(dialog);
        hideDialogKeyboard(dialog);
    }

    /**
     * Only the create-folder dialog has a text field, so other tags are left alone.
     */
    private void hideDialogKeyboard(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            Dialog dl = dialog.getDialog();
            EditText editText = (EditText) dl.findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        }
    }
}
