/*
 * Home screen showing a horizontal row of files and a vertical list of pending actions, driven by
 * an OverviewHomeContract presenter. onCreate builds and initializes the presenter, and
 * onCreateViewLazy inflates the layout and sets up both lists before attaching itself with
 * onViewCreate. The presenter then pushes data through setFileList, setPendingActions and the
 * progress and copy callbacks. Refreshes start from onResumeLazy and from setUserVisibleHint, with
 * initialLoad telling the presenter whether it is the first load. Long-pressing a file opens a
 * context menu whose entries depend on ACLManager permissions and are handled in
 * onContextItemSelected.
 */
package com.belrazo.mepsdk.overview;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpLazyFragment;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.core.ACLManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.track.EventTrackManager;
import com.belrazo.mepsdk.widget.HorizontalSpaceItemDecoration;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/**
 * A {@link Fragment} that displays the overviews , a home page, of MEPSDK
 */
public class OverviewFragment extends MvpLazyFragment<OverviewHomeContract.Presenter> implements OverviewHomeContract.View {
    private static final String TAG = "OverviewFragment";

    private ConstraintLayout progressLayout;
    private ConstraintLayout fileHeaderLayout;

    private View fileSeparator;
    private AppCompatTextView headerTitle;
    private BrandingTextView headerViewAll;

    private RecyclerView fileRecyclerView;
    private RecyclerView actionsRecyclerView;

    private OverViewHomeAdapter fileAdapter;
    private OverViewHomeAdapter actionsAdapter;

    private boolean activityStatusChanged;
    /**
     * Stays true until the fragment is first reported visible. It is passed to refresh so the
     * presenter can tell the first load from later ones.
     */
    private boolean initialLoad = true;

    @Override
    public void hideProgress() {
        setContentVisible(true);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 123 marks the entries this fragment adds in onCreateContextMenu, and any other
        // group goes to the default handling.
        if (item.getGroupId() != 123) {
            return super.onContextItemSelected(item);
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The target comes from the file adapter's remembered selection, not from the menu info.
        // With nothing selected the event falls through.
        GlobalSearchInteractor.Item selectedItem = fileAdapter.getSelectItem();
        if (selectedItem == null) {
            return super.onContextItemSelected(item);
        }
        EntityBase entity = selectedItem.getEntity();
        switch (item.getItemId()) {
            // Copy opens the folder-only binder chooser for the file's board. It passes a
            // BinderFileVO carrying the entity's object and item ids, wrapped with Parceler so it
            // fits in the Bundle.
            case 100: {
                Bundle bundle = new Bundle();
                bundle.putString("sourceBoardId", selectedItem.getBoardId());
                bundle.putBoolean("only_show_folders", true);
                bundle.putInt("action_module", 6);
                bundle.putString("action_type", "action_copy");
                bundle.putInt("action_id", 124);

                EntityVO entityVO = new BinderFileVO();
                entityVO.setObjectId(entity.getObjectId());
                entityVO.setItemId(entity.getId());
                bundle.putParcelable("entity", Parcels.wrap(entityVO));
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
                return true;
            }
            case 200:
                // The share helper is one shared instance, so its earlier state is cleared and the
                // current activity and entity are set before the options are shown.
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                PageFeedShareHelper.getInstance().setSource(entity);
                PageFeedShareHelper.getInstance().showShareOptions(true, false, null, 0);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            activityStatusChanged = savedInstanceState.getBoolean("activity_status_changed", false);
        }

        // Created here rather than with the view, so it exists before onCreateViewLazy calls
        // onViewCreate and before a visibility hint asks for a refresh.
        mPresenter = new OverviewHomePresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ACLManager aclManager = MEPCoreManager.getInstance().getACLManager();
        // Each entry is added only if the ACL allows it, so the menu stays empty when neither is
        // allowed. The ids 100 and 200 are matched in onContextItemSelected.
        if (aclManager.canShareInternally()) {
            menu.add(123, 100, 0, R.string.Copy_to);
        }

        if (aclManager.canDownloadFile()) {
            menu.add(123, 200, 0, R.string.Share);
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_overview);

        progressLayout = findViewById(R.id.overview_progressbar);
        fileSeparator = findViewById(R.id.file_separator);

        fileHeaderLayout = findViewById(R.id.file_header_layout);
        // Stays hidden until setFileList delivers the first file list.
        fileHeaderLayout.setVisibility(View.GONE);
        headerTitle = findViewById(R.id.tv_overview_home_header_title);
        headerTitle.setText(ApplicationDelegate.getString(R.string.Files));

        headerViewAll = findViewById(R.id.tv_overview_home_header_view_all);
        headerViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // View all opens the files overview activity and records a click event.
                startActivity(OverviewActivity.getStartIntentForFiles(getContext()));
                EventTrackManager.getInstance().addClickEvent("overview", "files_view_all");
            }
        });
        fileRecyclerView = findViewById(R.id.overview_file_recyclerview);
        fileRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        fileRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getContext(),
                R.dimen.dimen_16,
                R.dimen.dimen_16,
                R.dimen.dimen_8));
        fileAdapter = new OverViewHomeAdapter(1, getContext());
        fileRecyclerView.setAdapter(fileAdapter);

        actionsRecyclerView = findViewById(R.id.overview_actions_recyclerview);
        // When the group hides action entries, the actions list's manager and adapter are not
        // created, so actionsAdapter stays null and setPendingActions skips the update.
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().hideActionEntries()) {
            actionsRecyclerView.setVisibility(View.GONE);
        } else {
            actionsRecyclerView.setVisibility(View.VISIBLE);
            // Exceptions thrown while laying out the action rows are caught and logged, so a
            // failing layout pass does not propagate.
            actionsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (Exception e) {
                        Log.e(TAG, "IndexOutOfBoundsException");
                    }
                }
            });
            actionsAdapter = new OverViewHomeAdapter(2, getContext());
            actionsRecyclerView.setAdapter(actionsAdapter);
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) actionsRecyclerView.getItemAnimator();
            // With change animations off, updated action rows redraw in place instead of
            // cross-fading.
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
        // Called last so every view and adapter the presenter may touch is already assigned.
        mPresenter.onViewCreate(OverviewFragment.this);
    }

    @Override
    public void onOverviewFileCopyRequestFailed(int errorCode, String errorMessage) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onOverviewFileCopyRequestSuccess() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Each lazy resume reloads through the presenter and passes whether the first visibility
        // hint has arrived yet.
        mPresenter.refresh(initialLoad);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always stores true, which onCreate reads back after recreation.
        outState.putBoolean("activity_status_changed", true);
    }

    @Override
    public void setFileList(List<GlobalSearchInteractor.Item> list) {
        if (fileHeaderLayout != null) {
            fileHeaderLayout.setVisibility(View.VISIBLE);
        }

        if (fileAdapter != null) {
            // Files pass a total count of 0, while pending actions pass the presenter's count.
            fileAdapter.setItems(list, 0);
        }

        fileSeparator.setVisibility(View.VISIBLE);
        actionsRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPendingActions(List<GlobalSearchInteractor.Item> items, int totalCount) {
        if (actionsAdapter != null) {
            actionsAdapter.setItems(items, totalCount);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first visible hint only clears initialLoad. Each later one resets
        // activityStatusChanged and refreshes with false, or logs a warning if there is no
        // presenter yet.
        if (isVisibleToUser) {
            if (!this.initialLoad) {
                activityStatusChanged = false;
                if (mPresenter != null) {
                    mPresenter.refresh(false);
                } else {
                    Log.w(TAG, "setUserVisibleHint: mPresenter is invalid!");
                }
            } else {
                initialLoad = false;
            }
        }
    }

    @Override
    public void showProgress() {
        setContentVisible(false);
    }

    /**
     * Shows either the two lists or the progress layout. The null checks allow calls before
     * onCreateViewLazy assigns the views.
     */
    private void setContentVisible(boolean visible) {
        if (fileRecyclerView != null) {
            fileRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (actionsRecyclerView != null) {
            actionsRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (progressLayout != null) {
            progressLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

}
