/*
 * Screen for browsing one binder's folders and picking files from it. onCreate builds a
 * BinderObject from the "binder_id" argument and creates the presenter. onViewCreated wires the
 * toolbar, search box, list and adapter, then hands the view to the presenter, which answers
 * through setListItems with a folder's contents. Tapping a folder row calls loadFiles to open it;
 * back, from the toolbar or onBack, loads the parent and restores the search text saved for that
 * folder. Checked rows show the Select menu item, and tapping it passes the picks and the fragment
 * arguments to the presenter and closes the screen.
 */
package com.belrazo.binder.ui.chooser.file;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFilesFragment extends MvpFragment<SelectFilesPresenter> implements View.OnClickListener,
        FilesAdapter.OnFileItemClickListener,
        com.belrazo.binder.ui.widget.DividerItemDecoration.OnDividerListener,
        MXActivity.IBackPressedListener, SelectFilesView {
    /**
     * Argument key for a list of Integer page types. When it is present, only files whose first
     * page has a listed type are shown.
     */
    public final static String ARG_PAGE_TYPE_WHITE_LIST = "page_type_white_list";
    private RecyclerView recyclerView;
    private SelectFilesAdapter adapter;
    private ActionBar actionBar;
    private MenuItem doneMenuItem;
    private ClearableEditText searchEditText;
    /**
     * Glide builder with no disk caching, centerInside, a placeholder image and a cross-fade; it
     * is built in onViewCreated.
     */
    private RequestBuilder<Drawable> thumbnailRequestBuilder;

    private BinderObject binderObject;

    private ArrayList<Integer> pageTypeWhiteList;

    /**
     * Null means the binder's root. Together with the folder's sequence, this gives the key under
     * which search text is stored.
     */
    private BinderFolder currentFolder = null;
    /**
     * Search text per folder key. An entry is removed when the text becomes empty, so going back
     * to that folder clears the search.
     */
    private final Map<String, String> searchTextByFolder = new HashMap<>();
    /**
     * Set just before a parent folder is loaded, so the next setListItems reapplies that folder's
     * saved filter; setListItems then resets it.
     */
    private boolean navigatingBack = false;

    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public boolean isDividerEnabled(RecyclerView parent, final int position, final long itemId) {
        if (adapter == null) {
            return false;
        }

        DecoratedFile file = adapter.getItem(position);
        if (file == null) {
            return false;
        }

        return !file.isFolderHeader() && !file.isFileHeader()
                && !file.isFolder();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onBack() {
        if (currentFolder != null) {
            navigatingBack = true;
            loadFiles(currentFolder.getParent());
            if (searchEditText != null) {
                if (searchTextByFolder.containsKey(getCurrentFolderKey())) {
                    String text = searchTextByFolder.get(getCurrentFolderKey());
                    searchEditText.requestFocus();
                    searchEditText.setText(text);
                    searchEditText.setSelection(text.length());
                } else {
                    searchEditText.clearSearch();
                    searchEditText.clearFocus();
                }
            }
            return true;
        }
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a "binder_id" argument, binderObject stays null and loadFiles does nothing; the
        // presenter is still initialized, with null.
        String binderId = getArguments().getString("binder_id", null);
        pageTypeWhiteList = getArguments().getIntegerArrayList(ARG_PAGE_TYPE_WHITE_LIST);
        if (binderId != null) {
            binderObject = new BinderObject();
            binderObject.setObjectId(binderId);
        }

        mPresenter = new SelectFilesPresenterImpl();
        mPresenter.initialize(binderObject);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_branding_text, menu);

        doneMenuItem = menu.findItem(R.id.menu_item_text);
        TextView mMenuBranding = (TextView) doneMenuItem.getActionView().findViewById(R.id.tv_menu_branding_text);
        mMenuBranding.setText(R.string.Select);
        mMenuBranding.setBackground(null);
        mMenuBranding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });

        doneMenuItem.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    /**
     * currentFolder is set before openFolder, so the folder key and title used while the new
     * contents arrive already refer to the new folder. Picks are dropped because they belonged to
     * the previous folder's rows.
     */
    private void loadFiles(BinderFolder folder) {
        if (binderObject == null) {
            return;
        }

        currentFolder = folder;
        if (adapter != null) {
            adapter.removeAllSelectedFiles();
        }
        if (doneMenuItem != null ) {
            doneMenuItem.setVisible(false);
        }
        updateTitle(folder);
        mPresenter.openFolder(folder);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFileCellClick(View v, int position, long itemId) {
        if (adapter == null) {
            return;
        }
        DecoratedFile file = adapter.getItem(position);
        if (file != null && file.isFolder()) {
            loadFiles((BinderFolder)file.getSource());
        }

        if (searchEditText != null) {
            searchEditText.clearSearch();
            searchEditText.clearFocus();
            AndroidUtils.hideSoftKeyboard(getContext(), searchEditText);
        }
    }

    @Override
    public void onFileCellSelected(View v, int position, long itemId, boolean isSelected) {
        boolean hasSelections = false;
        if (adapter != null) {
            List<DecoratedFile> selectedFiles =  adapter.setSelectedFilesByPosition(position, isSelected);
            hasSelections = !selectedFiles.isEmpty();
        }

        if (doneMenuItem != null) {
            doneMenuItem.setVisible(hasSelections);
        }

    }

    @Override
    public void onFileInfoClick(View v, int position, long itemId) {

    }

    @Override
    public void onFileUploadCanceled(View v, int position, long itemId) {

    }

    @Override
    public void onViewModeClick(View v, int position, long itemId) {

    }

    @Override
    public void signFile(int position) {

    }

    @Override
    public void declineSignFile(int position) {

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_select_files);
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(toolbar);
            actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // Prepare menu items.
            setHasOptionsMenu(true);
            updateTitle(currentFolder);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                // Same up-one-level logic as onBack, except that at the root this forwards to the
                // activity's onBackPressed instead of returning false.
                @Override
                public void onClick(View view) {
                    if (currentFolder != null) {
                        navigatingBack = true;
                        loadFiles(currentFolder.getParent());
                        if (searchEditText != null) {
                            if (searchTextByFolder.containsKey(getCurrentFolderKey())) {
                                String text = searchTextByFolder.get(getCurrentFolderKey());
                                searchEditText.requestFocus();
                                searchEditText.setText(text);
                                searchEditText.setSelection(text.length());
                            } else {
                                searchEditText.clearSearch();
                                searchEditText.clearFocus();
                            }
                        }

                    } else {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                }
            });
        }

        adapter = new SelectFilesAdapter(this, thumbnailRequestBuilder);
        searchEditText = (ClearableEditText) view.findViewById(R.id.et_search);
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextCleared() {}

            @Override
            public void onTextChanged(String text) {
                adapter.getFilter().filter(text);
                if (!TextUtils.isEmpty(text)) {
                    searchTextByFolder.put(getCurrentFolderKey(), text);
                } else {
                    searchTextByFolder.remove(getCurrentFolderKey());
                }
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the soft keyboard.
                if (!hasFocus) {
                    AndroidUtils.hideSoftKeyboard(getActivity(), view);
                }
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        thumbnailRequestBuilder =  Glide.with(ApplicationDelegate.getContext())
                .asDrawable()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                .centerInside()
                .placeholder(R.drawable.file_unknownfile))
                .transition(DrawableTransitionOptions.withCrossFade());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ApplicationDelegate.getContext(), null);
        dividerItemDecoration.setOnDividerListener(this);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(null);
        adapter.setSelectable(true);
        adapter.setSingleSelection(isSingleSelect());
        adapter.setUploadingSelectable(isUploadingSelect());
        // Stable ids are enabled before setAdapter; RecyclerView refuses to change this setting
        // once the adapter has observers. The ids come from getItemId's item sequence.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                AndroidUtils.hideSoftKeyboard(getActivity(), recyclerView);
            }
        });

        View bottomContainer = view.findViewById(R.id.bottom_container);
        bottomContainer.setVisibility(View.GONE);

        // Called last, after the adapter exists, because the presenter answers through
        // setListItems, which uses the adapter.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        if (adapter != null) {
            adapter.clear();
            adapter.setSelectable(true);
            adapter.setSingleSelection(isSingleSelect());
            if (navigatingBack) {
                String text = searchTextByFolder.get(getCurrentFolderKey());
                adapter.setFilterString(text);
                navigatingBack = false;
            }

            if (folders != null) {
                for (BinderFolder folder : folders) {
                    adapter.add(folder);
                }
            }
            if (files != null) {
                for (BinderFile file : files) {
                    if (isFileAllowed(file)) {
                        adapter.add(file);
                    }
                }
            }
            adapter.sort();
        }
    }

    private boolean isSingleSelect() {
        return getArguments().getBoolean("single_select", false);
    }

    private boolean isUploadingSelect() {
        return getArguments().getBoolean("uploading_select", false);
    }

    /**
     * The adapter's live selected list and the original arguments are passed on, and then the
     * screen is closed.
     */
    private void submitSelection() {
        if (adapter == null) {
            return;
        }
        List<DecoratedFile> selectedFiles = adapter.getSelectedFiles();
        mPresenter.onFilesSelected(selectedFiles, getArguments());
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void updateTitle(BinderFolder folder) {
        if (actionBar != null) {
            if (folder != null && !TextUtils.isEmpty(folder.getName())) {
                actionBar.setTitle(folder.getName());
            } else {
                actionBar.setTitle(R.string.Select_files);
            }
        }
    }

    private boolean isFileAllowed(BinderFile file) {
        // A null file is rejected. With no whitelist, every file is allowed; otherwise the file's
        // first page must have a listed type, and a file without a first page is rejected.
        if (file == null) {
            return false;
        }
        if (pageTypeWhiteList == null) {
            return true;
        }
        BinderPage firstPage = file.getFirstPage();
        return isPageTypeAllowed(firstPage);
    }

    private boolean isPageTypeAllowed(BinderPage page) {
        if (page == null) {
            return false;
        }
        for (Integer type : pageTypeWhiteList) {
            if (type == page.getType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The folder's sequence is the key for its search text, and the root uses the fixed key
     * "root_directory".
     */
    private String getCurrentFolderKey() {
        if (currentFolder != null) {
            return String.valueOf(currentFolder.getSequence());
        } else {
            return "root_directory";
        }

    }
}
