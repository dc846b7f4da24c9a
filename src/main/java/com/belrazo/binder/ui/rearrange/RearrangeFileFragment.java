/*
 * Hosts a two-column grid where the user selects pages of one binder file, deletes some of them,
 * and saves the remaining pages as a new file under a name they choose. The file arrives in the
 * fragment arguments and goes to the presenter in onCreate, and the presenter is handed this view
 * in onViewCreated. setListItems then builds the adapter, whose data-change observer keeps the
 * selection count, the delete button and the Finish item up to date. Finish compares the adapter's
 * pages with the originals and, if they differ, opens a rename dialog. A confirmed name then goes
 * through an existence check before the presenter creates the file, and a name conflict reopens
 * the dialog.
 */
package com.belrazo.binder.ui.rearrange;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import com.wonshinhyo.dragrecyclerview.DragRecyclerView;
import com.wonshinhyo.dragrecyclerview.g;

import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.parceler.Parcels;

public class RearrangeFileFragment extends MvpFragment<RearrangeFileContract.PresenterImpl> implements RearrangeFileContract.View, DragPagesAdapter.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "RearrangeFileFragment";
    private static final String TAG_RENAME_DIALOG = "rename_dlg";
    private DragRecyclerView recyclerView;
    private DragPagesAdapter adapter;
    private TextView selectedItemsText;
    private ImageView deleteButton;
    /**
     * Page list of the file as it arrived, kept as the baseline that hasPageOrderChanged compares
     * against; stays null when the arguments carry no file.
     */
    private List<BinderPage> pages;
    private BinderFile file;
    private TextView finishView;

    @Override
    public void onPageClick(View view, int position, long itemId) {

    }

    /**
     * Runs on each selection change, so the counter text and the delete button's enabled state
     * always match the adapter's current selection.
     */
    @Override
    public void onPageSelected(View view, int position, long itemId, boolean isCheckBoxAction) {
        updateSelectedCount();
        updateDeleteButtonState();
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Only the rename dialog gets a custom body; any other dialog gets null here. The text
        // comes from the "defaultText" extra set in showRenameDialog and is fully selected so that
        // typing replaces it.
        if (TAG_RENAME_DIALOG.equals(dialog.getTag())) {
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = dialogView.findViewById(R.id.editText);
            editText.setSingleLine();
            Bundle args = dialog.getArguments();
            if (args != null) {
                editText.setText(args.getString("defaultText", ""));
            }
            editText.selectAll();
            return dialogView;
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_file_delete) {
            deleteSelectedPages();
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        if (TAG_RENAME_DIALOG.equals(dialog.getTag())) {
            AndroidUtils.hideSoftKeyboard(getContext(), dialog.getDialog().findViewById(R.id.editText));
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        if (TAG_RENAME_DIALOG.equals(dialog.getTag())) {
            EditText editText = dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);

            // A name that is empty or only whitespace does not proceed: the dialog is shown again
            // with the original file's base name as its default.
            String newName = editText.getText().toString();
            if (TextUtils.isEmpty(newName.trim())) {
                showRenameDialog(null, false);
                return;
            }

            Bundle args = dialog.getArguments();
            if (args != null) {
                // The "entity" extra is present only when showRenameDialog had a file; with no
                // extras nothing happens after the keyboard is hidden.
                Object obj = Parcels.unwrap(args.getParcelable("entity"));
                if (obj instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) obj).getItemId());
                    file.setObjectId(((BinderFileVO) obj).getObjectId());
                    // The trimmed name is passed on, so leading or trailing spaces never reach the
                    // generated file name.
                    performFinish(newName.trim());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments are missing, file and pages stay null, the presenter is still
        // initialized with null, and hasPageOrderChanged will report no change.
        file = getFileFromArguments();
        if (file != null) {
            pages = file.getPages();
        }

        mPresenter = new RearrangeFileContract.PresenterImpl();
        mPresenter.initialize(file);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_branding_text, menu);
        finishView = menu.findItem(R.id.menu_item_text).getActionView().findViewById(R.id.tv_menu_branding_text);
        finishView.setText(R.string.Finish);
        finishView.setBackground(null);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When nothing differs from the original pages, Finish closes the screen without
                // creating a file; otherwise the user must first confirm a name.
                if (hasPageOrderChanged()) {
                    showRenameDialog(null, false);
                } else {
                    UIDevice.destroyAdaptiveUI(getActivity());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_rearrange_file, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in setListItems, so the observer is not
        // kept by an adapter whose views are gone.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = view.findViewById(R.id.toolbar_rearrange_file);
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }

        selectedItemsText = view.findViewById(R.id.tv_selected_items);
        recyclerView = view.findViewById(R.id.rv_pages);
        // Two pages are shown per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        deleteButton = view.findViewById(R.id.btn_file_delete);
        deleteButton.setOnClickListener(this);

        // Must run after recyclerView and deleteButton are assigned, because setListItems and the
        // state updates use them.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void setListItems(List<BinderPage> dataList) {
        adapter = new DragPagesAdapter(getContext(), this, dataList);
        // The two-int callback clears the selection and redraws the whole list; the one-int
        // callback does nothing.
        adapter.a(new g() {
            @Override
            public void a(int from, int to) {
                adapter.deselectAll();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void a(int position) {

            }
        });
        // The fields read by adapterObserver's callbacks exist once this runs, so counts refresh
        // on full data changes from now on.
        adapter.registerAdapterDataObserver(adapterObserver);

        recyclerView.setAdapter(adapter);
        // Pages are selected by checkbox only; item clicks and dragging are turned off, so the
        // change this screen allows is removing selected pages.
        adapter.setCheckBoxVisible(true);
        adapter.setItemClickEnabled(false);
        adapter.setDragEnabled(false);
        adapter.setSelectable(true);
    }

    @Override
    public void showProcessingTip() {
        // Informs the user that the pages are being processed, then closes the screen at once
        // instead of waiting for the result.
        UIDevice.showLongToast(getContext(), R.string.rearrange_pages_tip);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Returns true when the adapter's list has a different size from, or does not equal, the
     * original list. For example 5 original pages with 2 deleted gives 3 against 5, so true. It
     * returns false when there is no adapter, the adapter list is null or empty, or the original
     * list is null.
     */
    private boolean hasPageOrderChanged() {
        if (adapter != null) {
            List<BinderPage> temps = adapter.a();
            boolean notEmpty = temps != null && temps.size() > 0;
            if (notEmpty && pages != null) {
                boolean sameSize = pages.size() == temps.size();
                return !sameSize || !pages.equals(temps);
            }
        }
        return false;
    }

    private void deleteSelectedPages() {
        if (adapter != null) {
            adapter.deleteSelected();
        }
    }

    /**
     * The button is enabled only when at least one page but not every page is selected. With 5
     * pages, selecting 3 enables it, while selecting all 5 disables it, so deleting can never
     * leave the file with zero pages.
     */
    private void updateDeleteButtonState() {
        int selectedCount = 0;
        if (adapter != null) {
            selectedCount = adapter.getSelectedCount();
        }
        boolean visible = selectedCount > 0 && selectedCount != adapter.getItemCount();

        if (deleteButton != null) {
            deleteButton.setEnabled(visible);
        }
    }

    private void updateSelectedCount() {
        int selectedCount = 0;
        if (adapter != null) {
            selectedCount = adapter.getSelectedCount();
        }

        if (selectedItemsText != null) {
            // Shown as the count followed by the localized word, e.g. "3 Selected".
            selectedItemsText.setText(String.format("%d %s", selectedCount, ApplicationDelegate.getString(R.string.SELECTED)));
        }

        if (finishView != null) {
            // Finish stays usable only while the adapter still holds at least one page.
            finishView.setEnabled(adapter != null && adapter.getItemCount() > 0);
        }
    }

    private void performFinish(final String name) {
        // If a new file with the same name exists in the binder, then inform users to change the name.
        if (file != null && file.isDeleted()) {
            Log.w(TAG, "performFinish: the original file is deleted!");
            UIDevice.destroyAdaptiveUI(getActivity());
            return;
        }

        String old = BinderPageUtil.getPageName(file);
        final String fileName;
        // The new name takes the extension of the original page name. For example, name "Report"
        // with original "scan.png" gives "Report.png", and an empty original name gives
        // "Report.pdf".
        if (!TextUtils.isEmpty(old)) {
            fileName = String.format("%s.%s", name, FilenameUtils.getExtension(old));
        } else {
            fileName = String.format("%s.pdf", name);
        }

        mPresenter.checkFileExists(fileName, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean exists) {
                Log.i(TAG, "checkFileExists: {}", exists);
                // Only when the name is free and the adapter still has pages does the presenter
                // create the file; note it receives the bare name, not fileName with its
                // extension.
                if (adapter != null && !exists) {
                    List<BinderPage> pages = adapter.a();
                    if (pages != null && pages.size() > 0) {
                        mPresenter.createNewFile(pages, name);
                    } else {
                        Log.w(TAG, "performFinish: cannot create a file with empty pages!");
                    }
                } else if (exists) {
                    // A taken name reopens the dialog with a conflict message and the rejected
                    // name prefilled so the user can edit it.
                    showRenameDialog(name, true);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Only error code 404 reopens the dialog with the original name; any other error
                // leaves the screen as it is with no feedback.
                if (errCode == 404) {
                    showRenameDialog(null, false);
                }
            }
        });
    }

    /**
     * The dialog's Bundle carries "entity" (the file's ids and signature flag, read back in
     * onClickPositive), "defaultText" (read in getView) and "extension". With sameExists false the
     * default is the original base name; with true it is the given name.
     */
    private void showRenameDialog(final String name, boolean sameExists) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setPositiveButton(R.string.Save, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle extras = new Bundle();
        if (file != null) {
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setItemId(file.getId());
            fileVO.setObjectId(file.getObjectId());
            fileVO.setSignFile(file instanceof SignatureFile);
            extras.putParcelable("entity", Parcels.wrap(fileVO));
        }

        String old = BinderPageUtil.getPageName(file);
        if (sameExists) {
            if (!TextUtils.isEmpty(name)) {
                // The conflict message is added only when a name exists; defaultText is stored
                // even when name is null.
                builder.setMessage(ApplicationDelegate.getString(R.string.file_name_conflict, name));
            }
            extras.putString("defaultText", name);
        } else {
            builder.setMessage(R.string.rearrange_rename_dlg_content);
            extras.putString("defaultText", CoreFileUtil.getFileNameNoExtend(old));
        }
        extras.putString("extension", FilenameUtils.getExtension(old));
        builder.setExtras(extras);
        builder.setView(this);
        builder.setTitle(R.string.rearrange_rename_dlg_title);
        super.showDialog(builder.create(), TAG_RENAME_DIALOG);
    }

    private BinderFile getFileFromArguments() {
        if (getArguments() == null) {
            return null;
        }

        Object object = Parcels.unwrap(getArguments().getParcelable("vo"));
        // The cast assumes the "vo" argument unwraps to a BinderFileVO; any other type throws
        // ClassCastException, while an absent value yields null.
        BinderFileVO vo = (BinderFileVO) object;
        if (vo != null) {
            // The signature flag decides whether the file is rebuilt as a SignatureFile, which
            // showRenameDialog later records again through its instanceof check.
            return vo.isSignFile() ? vo.toSignatureFile() : vo.toBinderFile();
        }
        return null;
    }

    /**
     * Only full-change notifications are handled, so range-specific adapter events do not refresh
     * the counter or buttons.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateDeleteButtonState();
            updateSelectedCount();
        }
    };
}
