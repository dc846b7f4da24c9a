/*
 * Screen for choosing a binder from a searchable list, driven by a SelectBinderPresenter. onCreate
 * reads the arguments, builds the row-rendering adapter with the source binder pinned first, and
 * creates the presenter. onViewCreated wires the toolbar, search box and scroll listener and
 * attaches the view, which relies on that earlier onCreate. onActivityCreated asks the presenter
 * to load binders, and the presenter returns them through setListItems, which prunes and sorts
 * them. Tapping a row goes through onBoardSelected, which pushes a folder or file chooser carrying
 * the original arguments plus the chosen binder.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;
import com.belrazo.util.Log;

import java.util.Collection;

import org.parceler.Parcels;

public class SelectBinderFragment extends MvpListFragment<SelectBinderPresenter>
        implements View.OnClickListener, SelectBinderView,
        View.OnFocusChangeListener {
    public static final String TAG = "select_binder_fragment";
    public static final String ARG_ONLY_SHOW_FOLDERS = "only_show_folders";
    public static final String ARG_SHOW_BINDER_DIRECTLY = "show_binder_directly";
    public static final String ARG_SHOW_CREATE_BINDER = "show_create_binder";
    public static final String ARG_SHOW_CURRENT_BINDER = "show_current_binder";
    public static final String ARG_SHOW_FILES = "show_files";

    /**
     * Id of the binder the user came from; it is pinned to the top of the list and may be removed
     * from the list by setListItems.
     */
    private String sourceBoardId = null;
    private ClearableEditText searchEdit;
    protected BindersAdapter mTopicListAdapter;
    private UserBinder initialBinder = null;

    private String getSourceBoardId() {
        return getArguments() == null ? null : getArguments().getString("sourceBoardId");
    }

    private boolean isOnlyShowFolders() {
        return getArguments() == null ? false : getArguments().getBoolean(ARG_ONLY_SHOW_FOLDERS);
    }

    /**
     * With no arguments this returns true, but with arguments lacking the key it returns false, so
     * a caller must set ARG_SHOW_FILES explicitly to reach the file chooser.
     */
    private boolean isShowFiles() {
        return getArguments() == null ? true : getArguments().getBoolean(ARG_SHOW_FILES, false);
    }

    private boolean isShowBinderDirectly() {
        return getArguments() == null ? false : getArguments().getBoolean(
                ARG_SHOW_BINDER_DIRECTLY,
                false);
    }

    /**
     * Closes the chooser with RESULT_CANCELED and no data.
     */
    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
    }

    /**
     * For the create dialog, prefills the name from the initial binder's name through the _s_Copy
     * string and selects all of it so typing replaces it.
     */
    @Override
    public View getView(AlertDialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();
        if ("create_binder_dlg".equals(tag)) {
            LayoutInflater factory = getActivity().getLayoutInflater();
            View view = factory.inflate(R.layout.dialog_with_edit, null);
            EditText textView = (EditText) view.findViewById(R.id.editText);

            if (initialBinder != null) {
                String text = getString(R.string._s_Copy, initialBinder.getName());
                textView.setText(text);
                textView.setSelection(0, text.length());
            }
            return view;
        }

        return null;
    }

    /**
     * The feature flag overrides the argument: when it is off the current binder is never kept,
     * and when it is on the default is to keep it.
     */
    protected boolean hasCurrentBinder() {
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_current_on_binder_select)) {
            return false;
        }

        return getArguments() == null ? true : getArguments().getBoolean(ARG_SHOW_CURRENT_BINDER,
                true);
    }

    protected boolean isCellAccessoryVisible(UserBinder binder) {
        return SelectBinderPresenterImpl.canWrite(binder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadData();
    }

    /**
     * The picked binder replaces any "UserBinderVO" inherited from the arguments. The folder
     * chooser takes precedence over the file chooser; if neither mode is set, nothing is pushed.
     * Only the folder path sets "lazy_unload_board", and only the file path adds "binder_id".
     */
    protected void onBoardSelected(UserBinder binder) {
        if (!isCellAccessoryVisible(binder)) {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }

        Bundle bundle = new Bundle();
        Bundle args = super.getArguments();
        if (args != null) {
            bundle.putAll(args);
        }
        bundle.remove("UserBinderVO");

        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));

        if (isOnlyShowFolders()) {
            final SelectFolderFragment fragment = new SelectFolderFragment();
            bundle.putBoolean("lazy_unload_board",
                    getActionId() == 139);
            UIDevice.pushFragment(getActivity(), fragment, bundle, true, SelectFolderFragment.TAG);
        } else if (isShowFiles()) {
            bundle.putString("binder_id", binder.getBinderId());
            final SelectFilesFragment fragment = new SelectFilesFragment();
            UIDevice.pushFragment(getActivity(), fragment, bundle, true);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();
        if ("create_binder_dlg".equals(tag)) {
            EditText nameEdit = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            String name = nameEdit.getText().toString();
            // An empty name creates nothing, but the keyboard is hidden either way.
            if (!TextUtils.isEmpty(name) && mPresenter != null) {
                mPresenter.createBinder(name);
            }

            UIDevice.hideSoftKeyboard(getActivity(), nameEdit);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sourceBoardId = getSourceBoardId();
        initialBinder = getUserBinderArg();
        (mTopicListAdapter = new BindersAdapter(getActivity()) {
            @Override
            protected void bindView(View convertView, Context context, int position) {
                UserBinder binder = super.getItem(position);
                if (binder == null) {
                    return;
                }

                ViewHolder holder = (ViewHolder) convertView.getTag();

                String title = BinderUtil.getDisplayTitle(binder);
                if (TextUtils.isEmpty(title)) {
                    title = "";
                }
                holder.text.setText(title);
                holder.text.setTextColor(ApplicationDelegate.getColor(
                        SelectBinderPresenterImpl.canWrite(binder) ?
                        android.R.color.black : R.color.mxGrey20));

                MXCoverViewHelper.loadCover(holder.cover, binder);
                holder.accessory.setVisibility(isCellAccessoryVisible(binder) ? View.VISIBLE :
                        View.GONE);
                holder.extIndicator.setVisibility(MEPUIUtil.canShowExternalBadge(binder)
                        ? View.VISIBLE : View.GONE);
            }

            // Both view types inflate the same layout. Each row is registered with ImageRecycler
            // so that onDestroy can release its images.
            @Override
            protected View newView(Context context, int position, ViewGroup root, int viewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_select_binder, null);
                ViewHolder holder = new ViewHolder();
                holder.cover = (MXCoverView) view.findViewById(R.id.layout_cover);
                holder.text = (TextView) view.findViewById(R.id.title);
                holder.accessory = (ImageView) view.findViewById(R.id.accessory);
                holder.extIndicator = (ImageView) view.findViewById(R.id.external_indicator);
                view.setTag(holder);
                ImageRecycler.addAdapterView(this, view);
                return view;
            }
        }).setCurrentBinderId(sourceBoardId);

        setListAdapter(mTopicListAdapter);

        // The presenter must exist here because onViewCreated and onActivityCreated call it.
        mPresenter = new SelectBinderPresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
        return mRootView;
    }

    /**
     * The adapter is nulled after recycling, so the search and scroll callbacks check for null
     * before using it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        ImageRecycler.recycleAdapterView(mTopicListAdapter);
        mTopicListAdapter = null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            AndroidUtils.hideSoftKeyboard(getActivity(), v);
        }
    }

    /**
     * The keyboard is hidden before navigating, and a null item is ignored.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (position > getListAdapter().getCount()) {
            return;
        }

        AndroidUtils.hideSoftKeyboard(getActivity(), getView());
        UserBinder binder = (UserBinder) getListAdapter().getItem(position);
        if (binder == null) {
            return;
        }

        onBoardSelected(binder);
    }

    @Override
    public void onNewBinderCreateFailed(int rc, String errorMessage) {

    }

    /**
     * Navigates with the new binder and then reloads so it appears in the list.
     */
    @Override
    public void onNewBinderCreateSuccess(UserBinder binder) {
        onBoardSelected(binder);
        reloadData();
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar_select_binder);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAdaptiveUI();
            }
        });

        searchEdit = (ClearableEditText) contentView.findViewById(R.id.et_search);
        searchEdit.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextCleared() {
            }

            @Override
            public void onTextChanged(String s) {
                if (mTopicListAdapter != null) {
                    mTopicListAdapter.setFilterString(s);
                    mTopicListAdapter.filter();

                    if (TextUtils.isEmpty(s)) {
                        UIDevice.hideSoftKeyboard(getActivity(), searchEdit);
                    }
                }
            }
        });
        searchEdit.setOnFocusChangeListener(this);

        AbsListView listView = super.getListView();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                scrollState = i;
                if (mTopicListAdapter == null) {
                    return;
                }
                // Reaching idle clears the adapter's scrolling flag and redraws the rows; any
                // other state sets it. Every state change hides the keyboard.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mTopicListAdapter.setScrolling(false);
                    mTopicListAdapter.notifyDataSetChanged();
                } else {
                    mTopicListAdapter.setScrolling(true);
                }

                AndroidUtils.hideSoftKeyboard(getContext(), absListView);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        mPresenter.onViewCreate(this);


        contentView.setBackgroundColor(Color.WHITE);
    }

    protected void reloadData() {
        if (mPresenter != null) {
            mPresenter.loadBinders(getActionId());
        }
    }

    /**
     * The single-item shortcut runs before any pruning, and the list is still filled afterwards.
     * sort() then pins sourceBoardId first, unless it has already been removed because
     * hasCurrentBinder() is false.
     */
    @Override
    public void setListItems(Collection<UserBinder> items) {
        if (items != null && items.size() == 1 && isShowBinderDirectly()) {
            for (UserBinder binder : items) {
                onBoardSelected(binder);
            }
        }

        mTopicListAdapter.clear();
        if (!hasCurrentBinder() && items != null) {
            SelectBinderPresenterImpl.removeCurrentBinder(items, sourceBoardId);
        }
        if (items != null && items.size() > 0) {
            SelectBinderPresenterImpl.removeReadOnlyBinders(items, getActionId());
        }

        if (items != null) {
            mTopicListAdapter.addAll(items);
        }
        mTopicListAdapter.sort();
        mTopicListAdapter.notifyDataSetChanged();
    }

    /**
     * Defaults to 0 when there are no arguments or no "action_id"; the value reaches loadBinders
     * and removeReadOnlyBinders.
     */
    private int getActionId() {
        return getArguments() == null ? 0 : getArguments().getInt("action_id", 0);
    }

    private UserBinder getUserBinderArg() {
        if (getArguments() == null) {
            return null;
        }
        // Reads the binder a caller passed in, used for the create dialog's default name.
        UserBinderVO vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        if (vo != null) {
            return vo.toUserBinder();
        }
        return null;
    }

    protected boolean isFilterCurrentBinder() {
        return true;
    }
}
