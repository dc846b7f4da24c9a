/*
 * Shows a paged list of files found by a global search, with an optional filter for files created
 * by the current user or by others, a dismissible banner and a load-more row. The fragment acts as
 * the view for an OverviewPresenter built in onCreate from three file repositories. It calls
 * refresh, loadMore, setFilterIndex and retryFilter, and the presenter calls back into updateList,
 * the progress methods and the error methods. A Handler created with the fragment queues the
 * loadMore and retryFilter runnables, and the paths that start new loading remove pending copies
 * first. Tapping a file re-fetches it through BinderEntityFetcher before opening the page viewer,
 * and a long press offers copy and share actions gated by permission checks.
 */
package com.belrazo.mepsdk.overview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class FileListFragment
    extends MXFragment
    implements FileListContract.View
{

    /**
     * Labels for the filter screen's options. The index the screen returns becomes the presenter's
     * filter index, and -1 means no filter.
     */
    private static final int[] createdByOptions = new int[]{
        R.string.Created_By_You,
        R.string.Created_By_Others
    };

    private FileListContract.Presenter presenter;

    private View progressGroup;
    private TextView filterButton;

    private View emptyGroup;
    private ImageView emptyIllustration;
    private TextView emptyTitle;
    private TextView emptySubtitle;

    private RecyclerView filesList;

    private BinderEntityFetcher entityFetcher;

    private FileListAdapter adapter;
    /**
     * Starts true so the first onResume loads data, and each refresh clears it. The filter button
     * also clears it so that returning from the filter screen does not reload, and openPage sets
     * it again so that coming back from the page viewer reloads the list.
     */
    private boolean needsRefresh = true;

    /**
     * Delays and de-duplicates presenter calls. Both runnables are removed before new work is
     * posted, and again in onDestroyView, so none runs after the view is gone.
     */
    private final Handler handler = new Handler();
    private final Runnable loadMoreTask = new Runnable() {
        @Override
        public void run()
        {
            presenter.loadMore();
        }
    };

    private final Runnable retryFilterTask = new Runnable() {
        @Override
        public void run()
        {
            presenter.retryFilter();
        }
    };

    @Override
    public void hideProgress()
    {
        progressGroup.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 2021 is the request code the filter button passes to showAdaptiveUIForResult. A
        // cancelled filter screen leaves the current filter untouched.
        if (requestCode == 2021) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            int index = -1;
            // A missing intent or missing extra yields -1, which clears the filter.
            if (data != null) {
                index = data.getIntExtra("selected_index", -1);
            }
            // Queued load-more or filter retries belong to the old filter, so they are cancelled
            // before the presenter switches.
            handler.removeCallbacks(retryFilterTask);
            handler.removeCallbacks(loadMoreTask);
            presenter.setFilterIndex(index);

            // Only one filter can be active, so the label either shows a count of 1 or reverts to
            // the plain title.
            if (index == -1) {
                filterButton.setText(R.string.Filters);
            } else {
                filterButton.setText(getString(R.string.Filters_x, 1));
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Group 123 marks the entries added in onCreateContextMenu, and any other group goes to
        // the default handling.
        if (item.getGroupId() != 123) {
            return super.onContextItemSelected(item);
        }

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        GlobalSearchInteractor.Item oItem;
        // When the banner is shown it occupies adapter position 0, so the data index is one less.
        // For example, position 3 with the banner maps to items.get(2).
        if (adapter.showBanner) {
            oItem = adapter.items.get(menuInfo.position - 1);
        } else {
            oItem = adapter.items.get(menuInfo.position);
        }

        EntityBase file = oItem.getEntity();
        switch (item.getItemId())
        {
            // Copy to opens the binder chooser showing only folders. It passes the source board id
            // and the file wrapped as a parcelable BinderFileVO.
            case 100:
                Bundle bundle = new Bundle();
                bundle.putString("sourceBoardId", oItem.getBoardId());
                bundle.putBoolean("only_show_folders", true);
                bundle.putInt("action_module", 6);
                bundle.putString("action_type", "action_copy");
                bundle.putInt("action_id", 124);
                EntityVO ev = new BinderFileVO();
                ev.setObjectId(file.getObjectId());
                ev.setItemId(file.getId());
                bundle.putParcelable("entity", Parcels.wrap(ev));
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
                return true;
            case 200:
                // The share helper is a shared singleton, so its earlier state is cleaned up
                // before this activity, the file and the presenter are attached. The cast requires
                // the presenter to also implement PageElementsDataProvider.
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                PageFeedShareHelper.getInstance().setSource(file);
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
                PageFeedShareHelper.getInstance().showShareOptions(true, false, null, 0);
                return true;
            default:
                return super.onContextItemSelected(item);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment, so its items persist across view recreation
        // and are reattached in onViewCreated.
        this.adapter = new FileListAdapter();

        // The presenter receives the unfiltered file repository plus one repository per filter
        // option, each built from a search-criteria factory and a name.
        this.presenter = new OverviewPresenter(
            OverviewRepositoryFactory.getFileRepository(),
            OverviewRepositoryFactory.createFileRepository(
                GlobalSearchInteractor.AggregatedCriteria::createdByMe, "YouCreatedFileRepo"),
            OverviewRepositoryFactory.createFileRepository(
                GlobalSearchInteractor.AggregatedCriteria::createdByOthers, "OthersCreatedFileRepo"));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        GlobalSearchInteractor.Item item = adapter.items.get(adapter.showBanner ? info.position - 1 : info.position);

        // Each action is added only when the ACL allows it, and Share also needs downloads enabled
        // in the feature config. When neither is allowed, the menu stays empty.
        if (canShareInternally()) {
            menu.add(123, 100, 0, R.string.Copy_to);
        }
        if (canDownloadFile()) {
            menu.add(123, 200, 0, R.string.Share);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_file_list, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Detaching the presenter and dropping queued tasks keeps later callbacks from touching
        // views released here.
        this.presenter.onViewDestroy();
        this.handler.removeCallbacks(loadMoreTask);
        this.handler.removeCallbacks(retryFilterTask);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (needsRefresh) {
            handler.removeCallbacks(loadMoreTask);
            handler.removeCallbacks(retryFilterTask);
            presenter.refresh();
            needsRefresh = false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be an AppCompatActivity. The toolbar becomes the action
        // bar, with the up arrow and the options menu enabled.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.overview_files_toolbar);
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        this.filterButton = view.findViewById(R.id.overview_files_filter);
        // Opens the filter screen with the current index and the two labels, and the result comes
        // back through onActivityResult with request code 2021.
        this.filterButton.setOnClickListener(v -> {
            UIDevice.showAdaptiveUIForResult(
                activity,
                this,
                2021,
                Navigator.getActivity(8),
                OverviewFilterFragment.class.getName(),
                OverviewFilterFragment.createArguments(
                    R.string.Show_Files,
                    presenter.getFilterIndex(),
                    FileListFragment.createdByOptions
                ));
            // Cleared so the onResume that follows the filter screen does not refresh with the old
            // filter before the result applies the new one.
            needsRefresh = false;
        });

        this.progressGroup = view.findViewById(R.id.overview_progress_group);
        this.emptyGroup = view.findViewById(R.id.overview_empty_group);
        this.emptyIllustration = view.findViewById(R.id.overview_empty_illustration);
        this.emptyTitle = view.findViewById(R.id.overview_empty_title);
        this.emptySubtitle = view.findViewById(R.id.overview_empty_subtitle);

        this.filesList = view.findViewById(R.id.overview_files_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.filesList.setLayoutManager(layoutManager);
        this.filesList.setAdapter(adapter);
        // Long presses on rows reach onCreateContextMenu through this listener.
        this.filesList.setOnCreateContextMenuListener(this);
        this.filesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only once scrolling stops, not on every scroll frame.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }

                // The load-more row is always the last position and exists only while hasMore is
                // true. With 20 items and the banner, files sit at 1..20 and load-more at 21, so
                // only index 21 posts loadMore. Without the banner, files sit at 0..19 and
                // load-more at 20.
                int lastVisibleIndex = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                // The user has not reached the end, so any queued load is cancelled.
                if (lastVisibleIndex < adapter.items.size()) {
                    handler.removeCallbacks(loadMoreTask);
                } else if (lastVisibleIndex <= adapter.items.size() && adapter.showBanner) {
                    handler.removeCallbacks(loadMoreTask);
                } else {
                    // Removing before posting keeps at most one loadMore queued, however many idle
                    // events arrive.
                    handler.removeCallbacks(loadMoreTask);
                    handler.post(loadMoreTask);
                }
            }
        });

        // The presenter is attached only after every view field is bound, so its callbacks can use
        // them.
        this.presenter.onViewCreate(FileListFragment.this);
    }

    @Override
    public void showLoadMoreError()
    {
        // Retries paging one second later and replaces any attempt already queued.
        handler.removeCallbacks(loadMoreTask);
        handler.postDelayed(loadMoreTask, 1000);
    }

    @Override
    public void showProgress()
    {
        progressGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSetFilterError(int error)
    {
        // Code 3000 is handled separately. If a network is available, the fragment shows the
        // progress view and retries on its own after one second. If not, the no-network dialog
        // offers a manual retry. Any other code gets the generic retry dialog.
        if (error != 3000) {
            showRetryDialog((dialog, which) -> {
                presenter.retryFilter();
            });

        } else if (AndroidUtils.isNetworkAvailable(ApplicationDelegate.getContext())) {
            showProgress();
            handler.postDelayed(retryFilterTask, 1000);

        } else {
            showNoNetworkDialog((dialog, which) -> {
                presenter.retryFilter();
            });
        }
    }

    @Override
    public void updateList(List<GlobalSearchInteractor.Item> items, boolean hasMore)
    {
        // An empty result hides the list but leaves the adapter's previous items in place. The
        // filter button stays enabled only when a filter is active, so the user can clear it.
        if (items.isEmpty()) {
            boolean canFilter = presenter.getFilterIndex() >= 0;
            filesList.setVisibility(View.GONE);
            emptyGroup.setVisibility(View.VISIBLE);
            filterButton.setEnabled(canFilter);

            emptyIllustration.setImageResource(R.drawable.ic_no_shared_files);
            if (canFilter) {
                emptyTitle.setText(R.string.No_Results);
                emptySubtitle.setText(R.string.Change_your_Filters_settings_to_see_more_files);
            } else {
                emptyTitle.setText(R.string.No_Shared_Files);
                emptySubtitle.setText(R.string.Get_a_full_listing_of_all_files_shared_across_your_channels_here);
            }

            return;
        }
        emptyGroup.setVisibility(View.GONE);
        filesList.setVisibility(View.VISIBLE);
        filterButton.setEnabled(true);

        // Update items
        adapter.items = items;
        adapter.hasMore = hasMore;
        // The banner appears only on the unfiltered list, and only until the user closes it, which
        // stores false under show_overview_files_banner. With no activity, the unfiltered default
        // is to show it.
        adapter.showBanner = presenter.getFilterIndex() < 0;
        FragmentActivity activity = getActivity();
        if (adapter.showBanner && activity != null) {
            adapter.showBanner = (boolean) SPUtils.get(activity, "show_overview_files_banner", true);
        }
        adapter.notifyDataSetChanged();
    }

    private void cleanupEntityFetcher()
    {
        // Calling this again once the field is null does nothing, so the completion, error and
        // HUD-cancel paths can each call it.
        if (entityFetcher != null) {
            entityFetcher.cleanup();
            entityFetcher = null;
        }
    }

    private void showNoLongerExistsDialog()
    {
        FragmentActivity activity = this.getActivity();
        // The dialog helpers return quietly when the fragment is detached, because the builder
        // needs an activity.
        if (activity == null) {
            return;
        }

        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(activity);
        builder.setTitle(R.string.No_longer_exists)
               .setMessage(R.string.This_content_may_have_been_deleted_or_otherwise_removed)
               .setPositiveButton(R.string.Dismiss, null);
        builder.show();
    }

    private void loadThumbnail(ImageView imageView, String path, BinderFile file)
    {
        RequestOptions options = new RequestOptions();
        // Both branches crop to the view and round the corners by dimen_6.
        options.transform(new CenterCrop(), new RoundedCorners(ApplicationDelegate.getDimen(R.dimen.dimen_6)));
        BinderPage page = file.getFirstPage();
        // Page type 0 loads a whiteboard placeholder when no thumbnail path is given and allows
        // force-dark on Android 10 and later. Any other type, including a file with no first page,
        // falls back to the file-extension icon and opts out of force-dark.
        if (page != null && page.getType() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imageView.setForceDarkAllowed(true);
            }
            Glide.with(ApplicationDelegate.getContext())
                 .load(TextUtils.isEmpty(path) ? BinderPageUtil.createWhiteboardHolder(file.getFirstPage()) : path)
                 .apply(options)
                 .into(imageView);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imageView.setForceDarkAllowed(false);
            }
            Glide.with(ApplicationDelegate.getContext())
                 .load(android.text.TextUtils.isEmpty(path) ? BinderFileUtil.getFileTypeIcon(CoreFileUtil.getFileExtension(file)) : path)
                 .apply(options)
                 .into(imageView);
        }
    }

    private void openPage(GlobalSearchInteractor.Item item)
    {
        // The cast requires the entity to be a BinderFile.
        BinderFile file = (BinderFile) item.getEntity();
        String binderId = item.getBoardId();
        BinderObject binder = new BinderObject(binderId);
        // The file's object id is set to its board id before navigation, and the item's feed
        // sequence is passed along.
        file.setObjectId(binderId);
        Navigator.navigateToPageView(getActivity(), binder, file, false, item.getFeedSequence());
        // Coming back from the page viewer then triggers a refresh in onResume.
        needsRefresh = true;
    }

    private boolean canDownloadFile()
    {
        // Sharing needs both the ACL download permission and the SDK download flag.
        return MEPCoreManager.getInstance().getACLManager().canDownloadFile() && MXUIFeatureConfig.isDownloadEnabled();
    }

    private boolean canShareInternally()
    {
        return MEPCoreManager.getInstance().getACLManager().canShareInternally();
    }

    private void fetchAndOpen(final GlobalSearchInteractor.Item item)
    {
        BinderFile file = (BinderFile) item.getEntity();
        FragmentActivity activity = getActivity();
        // Only one fetch is active at a time, so a new tap cleans up the previous fetcher first.
        cleanupEntityFetcher();
        entityFetcher = new BinderEntityFetcher(item.getBoardId(), "file", file.getSequence(),
            new Interactor.Callback<EntityBase>() {
                @Override
                public void onCompleted(EntityBase data)
                {
                    // Both outcomes release the fetcher and dismiss the HUD before any dialog or
                    // navigation.
                    cleanupEntityFetcher();
                    MXProgressHUD.dismiss();
                    // A null result is shown as the no-longer-exists dialog instead of being
                    // opened.
                    if (data != null) {
                        openPage(item);
                    } else {
                        showNoLongerExistsDialog();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg)
                {
                    cleanupEntityFetcher();
                    MXProgressHUD.dismiss();
                    // Every Retry button runs the whole fetch again for the same item. Code 3000
                    // differs only in showing the no-network dialog when the device is offline.
                    if (errCode != 3000) {
                        showRetryDialog((dialog, which) -> {
                            fetchAndOpen(item);
                        });
                    } else if (AndroidUtils.isNetworkAvailable(ApplicationDelegate.getContext())) {
                        showRetryDialog((dialog, which) -> {
                            fetchAndOpen(item);
                        });
                    } else {
                        showNoNetworkDialog((dialog, which) -> {
                            fetchAndOpen(item);
                        });
                    }
                }
            });

        // The HUD is shown before fetch starts, so a callback that arrives immediately can still
        // dismiss it. Cancelling the HUD drops the fetcher.
        if (activity != null) {
            MXProgressHUD.show(activity, true, dialog -> cleanupEntityFetcher());
        }
        entityFetcher.fetch();
    }

    private void showRetryDialog(DialogInterface.OnClickListener listener)
    {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(activity);
        builder.setTitle(R.string.Something_went_wrong)
               .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
               .setNegativeButton(R.string.Dismiss, null)
               .setPositiveButton(R.string.Retry, listener);
        builder.show();
    }

    private void showNoNetworkDialog(DialogInterface.OnClickListener listener)
    {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(activity);
        builder.setTitle(R.string.No_Internet_Connection)
               .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
               .setNegativeButton(R.string.Dismiss, null)
               .setPositiveButton(R.string.Retry, listener);
        builder.show();
    }

    private class FileListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        /**
         * updateList replaces this list wholesale, and together with hasMore and showBanner it
         * decides the row layout.
         */
        private List<GlobalSearchInteractor.Item> items = new ArrayList<>();
        private boolean showBanner = false;
        private boolean hasMore = false;
        private final ConversationManager conversationManager = MEPCoreManager.getInstance().getConversationManager();

        @Override
        public int getItemCount()
        {
            // For example, 10 items with hasMore and the banner give 12 rows: the banner, ten
            // files and the load-more row.
            return items.size() + (hasMore ? 1 : 0) + (showBanner ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position)
        {
            // Type 0 is the banner, 1 a file row and 2 the load-more row. Position items.size() is
            // the last file when the banner shifts rows down, and otherwise it is load-more. With
            // 3 items, hasMore and no banner, positions 0..2 are files and 3 is load-more.
            if (position == 0) {
                return showBanner ? 0 : 1;
            } else if (position == items.size()) {
                return showBanner ? 1 : 2;
            } else if (position == items.size() + 1) {
                return 2;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            if (holder instanceof FileItemViewHolder) {
                FileItemViewHolder itemHolder = (FileItemViewHolder) holder;
                // Shifts by one to skip the banner row.
                GlobalSearchInteractor.Item item = showBanner ? items.get(position - 1) : items.get(position);
                BinderFile entity = (BinderFile) item.getEntity();

                bindThumbnail(itemHolder, entity);
                itemHolder.binderNameView.setText(getString(R.string.in_x, BinderUtil.getDisplayTitle(item.getInnerBoard())));
                itemHolder.fileNameView.setText(entity.getName());
                itemHolder.infoView.setText(DateFormatNewUtil.formatDate(entity.getCreatedTime()) + " \u2022 " + UserNameUtil.getActorFullName(entity.getCreator()));
                // The divider is hidden only on the final row, so the last file keeps its divider
                // when the load-more row follows it.
                itemHolder.dividerView.setVisibility(position >= getItemCount() - 1 ? View.GONE : View.VISIBLE);
                // Each bind replaces the listener with one that holds this row's item, so a
                // recycled row opens the file it now shows.
                itemHolder.itemView.setOnClickListener(v -> {
                    fetchAndOpen(item);
                });
            } else if (holder instanceof BannerViewHolder) {
                BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                // Closing hides the banner at once and saves the choice, so later calls to
                // updateList keep it hidden.
                bannerHolder.closeButton.setOnClickListener(v -> {
                    FragmentActivity activity = FileListFragment.this.getActivity();
                    this.showBanner = false;
                    if (activity != null) {
                        SPUtils.put(activity, "show_overview_files_banner", false);
                    }
                    notifyDataSetChanged();
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            Context context = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);

            if (viewType == 0) {
                return new BannerViewHolder(layoutInflater.inflate(R.layout.layout_overview_files_banner, parent, false));
            } else if (viewType == 2) {
                View itemView = layoutInflater.inflate(R.layout.mep_timeline_filter_load_more, parent, false);
                return new LoadMoreViewHolder(itemView);
            }
            return new FileItemViewHolder(layoutInflater.inflate(R.layout.item_overview_file, parent, false));
        }

        private void bindThumbnail(FileItemViewHolder holder, BinderFile data)
        {
            if (holder.previewView != null) {
                // The preview is tagged with the file id so that asynchronous callbacks can check
                // the recycled holder still shows the same file before loading into it.
                holder.previewView.setTag(data.getId());
                BinderPage page = data.getFirstPage();
                // With no first page, loadThumbnail gets no path and falls back to the file-type
                // icon.
                if (page == null) {
                    if (data.getId().equals(holder.previewView.getTag())) {
                        loadThumbnail(holder.previewView, null, data);
                    }
                } else if (android.text.TextUtils.isEmpty(page.getThumbnailPath())) {
                    // When the thumbnail path is missing, it is downloaded first. Success and
                    // error both load whatever path the page then holds, so a failed download ends
                    // with the placeholder or the icon.
                    data.getFirstPage().downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                        @Override
                        public void onComplete(String fileId, String path)
                        {
                            if (data.getId().equals(holder.previewView.getTag())) {
                                loadThumbnail(holder.previewView, page.getThumbnailPath(), data);
                            }
                        }

                        @Override
                        public void onError(String fileId, int errCode, String errMsg)
                        {
                            if (data.getId().equals(holder.previewView.getTag())) {
                                loadThumbnail(holder.previewView, page.getThumbnailPath(), data);
                            }
                        }

                        @Override
                        public void onProgressUpdate(String fileId, long totalBytes, long downloadedBytes)
                        {

                        }
                    });
                } else {
                    if (data.getId().equals(holder.previewView.getTag())) {
                        loadThumbnail(holder.previewView, page.getThumbnailPath(), data);
                    }
                }
            }
            // The small type badge is loaded on every bind, independent of the preview.
            Glide.with(ApplicationDelegate.getContext())
                 .load(CoreFileUtil.getFileTypeIcon(data))
                 .transform(new RoundedCorners(ApplicationDelegate.getDimen(R.dimen.dimen_2)))
                 .into(holder.typeIconView);
        }
    }

    private static class BannerViewHolder
        extends RecyclerView.ViewHolder
    {

        private final View closeButton;

        public BannerViewHolder(View itemView)
        {
            super(itemView);
            closeButton = itemView.findViewById(R.id.file_banner_close);
        }
    }

    private static class FileItemViewHolder
        extends RecyclerView.ViewHolder
    {

        private final AppCompatImageView previewView;
        private final AppCompatImageView typeIconView;
        private final TextView binderNameView;
        private final TextView fileNameView;
        private final TextView infoView;
        private final View dividerView;

        public FileItemViewHolder(View itemView)
        {
            super(itemView);
            previewView = itemView.findViewById(R.id.overview_file_item_preview);
            typeIconView = itemView.findViewById(R.id.overview_file_item_type);
            binderNameView = itemView.findViewById(R.id.overview_file_item_binder_name);
            fileNameView = itemView.findViewById(R.id.overview_file_item_file_name);
            infoView = itemView.findViewById(R.id.overview_file_item_info);
            dividerView = itemView.findViewById(R.id.overview_file_item_divider);
            // Long-clickable so that a long press on a row can raise a context menu.
            itemView.setLongClickable(true);
        }
    }

    private static class LoadMoreViewHolder
        extends RecyclerView.ViewHolder
    {

        public LoadMoreViewHolder(View itemView)
        {
            super(itemView);
            ProgressBar progressBar = itemView.findViewById(R.id.load_more_progress);
        }
    }
}
