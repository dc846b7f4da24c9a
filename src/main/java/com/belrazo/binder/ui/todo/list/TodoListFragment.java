package com.belrazo.binder.ui.todo.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.widget.ListPopupWindow;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.VerticalButtonAlertDialog;
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent;
import com.belrazo.binder.ui.todo.EditingTodoControlsFragment;
import com.belrazo.binder.ui.todo.detail.OnOpenTodoListener;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.SortOrderPersistUtils;
import com.belrazo.mepsdk.util.UserOrder;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class TodoListFragment extends MvpListFragment<TodoListPresenter> implements TodoListView,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        TodoListAdapter.TaskActionListener, TextWatcher {
    private static final String TAG = "TodoListFragment";

    public static final String ARG_LAZY_LOADING = "lazy_loading_enabled";
    public static final int REQUEST_CODE_FOR_DELETE_FROM_MY_TODO = 256;

    private EditText searchEditText = null;
    private View searchLayout;
    private View emptyView;

    /**
     * Sort modes offered by the sort menu, each with the index that its menu entry reports as the
     * item id.
     */
    public enum SortType {
        PRIORITY(0),
        DUE_DATE(1),
        ALPHABETICALLY(2),
        ASSIGNEE(3),
        CUSTOMIZE(4);
        private int index;

        SortType(int index) {
            this.index = index;
        }

        /**
         * Linear search over the values; an index matching none, for example 7, falls back to
         * CUSTOMIZE rather than returning null.
         */
        public static SortType getTypeByIndex(int index) {
            for (SortType type : SortType.values()) {
                if (type.getIndex() == index) {
                    return type;
                }
            }
            return SortType.CUSTOMIZE;
        }

        public int getIndex() {
            return index;
        }
    }

    private UserBinder binder;
    private OnOpenTodoListener openTodoListener;
    private AbsTodo selectedTodo;
    /**
     * Current sort mode; CUSTOMIZE means the manual order that dragging produces.
     */
    private SortType sortType = SortType.CUSTOMIZE;
    private TodoListAdapter adapter;

    private Handler handler = new Handler();

    /**
     * Moves an item after a drag ends; a drop on its own starting row (from == to) changes
     * nothing.
     */
    private DragSortListView.DropListener dragListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            if (from != to) {
                if (adapter != null) {
                    // A drag while a computed sort is active switches to the manual order first;
                    // the adapter is rebuilt from the tasks it currently shows, and then the item
                    // is moved. The switch is kept only in memory and is not written to
                    // SortOrderPersistUtils.
                    if (sortType != SortType.CUSTOMIZE) {
                        sortType = SortType.CUSTOMIZE;
                        rebuildList();
                        adapter.dragItem(from, to);
                    } else {
                        adapter.dragItem(from, to);
                    }
                }
            }
        }
    };

    /**
     * Builds the controller that decides where a drag may start and where the floating row may go;
     * rows are grabbed by their main_relative_layout view and are tinted with list_cell_selected
     * while they float.
     */
    public DragSortController buildController(DragSortListView listView) {
        DragSortSectionController controller = new DragSortSectionController(listView);
        controller.setDragHandleId(R.id.main_relative_layout);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(getResources().getColor(R.color.list_cell_selected));
        controller.setDragInitMode(2);
        return controller;
    }

    /**
     * Position -1 is passed to the adapter as the selected item, so no row is selected.
     */
    public void clearSelection() {
        adapter.setSelectedItem(-1);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Maps the stored keyword for this user and binder to a sort mode and also stores it in
     * sortType. An unknown keyword leaves sortType at its previous value, and that value is
     * returned. If there is no stored order, no binder, no order for this binder or no to-do
     * order, the result is CUSTOMIZE, and the field is left unchanged. For example, a stored
     * "due_date" gives DUE_DATE.
     */
    public SortType getSortType() {
        UserOrder order = SortOrderPersistUtils
                .getUserOrder(MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId());
        if (order != null && binder != null) {
            UserOrder.BinderOrder boardOrder = order.get(binder.getBinderId());
            if (boardOrder != null) {
                UserOrder.Order todo_order = boardOrder.todoOrder();
                if (todo_order != null) {
                    if (todo_order.getKeyword().equals("alphabet")) {
                        sortType = SortType.ALPHABETICALLY;
                    } else if (todo_order.getKeyword().equals("importance")) {
                        sortType = SortType.PRIORITY;
                    } else if (todo_order.getKeyword().equals("due_date")) {
                        sortType = SortType.DUE_DATE;
                    } else if (todo_order.getKeyword().equals("assignee")) {
                        sortType = SortType.ASSIGNEE;
                    }
                    return sortType;
                }
            }
        }

        return SortType.CUSTOMIZE;
    }


    /**
     * The refresh is posted to the handler, so it runs later on that handler's looper, not within
     * this call; the redraw flag is not read.
     */
    public void notifyDataSetChanged(boolean redraw) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without lazy loading the adapter is attached at once; otherwise showList attaches it
        // when the fragment becomes visible.
        if (!isLazyLoadingEnabled()) {
            setListAdapter(adapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A delete from the user's own to-dos closes the whole activity. Request code 1 is the one
        // showUnableToCompleteTodoDialog uses to open the editing controls, so a successful return
        // from there shows a "saved" snackbar.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_FOR_DELETE_FROM_MY_TODO) {
            getActivity().finish();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            final View rootView = getActivity().findViewById(android.R.id.content);
            // If the activity has no content view, no snackbar is shown.
            if (rootView == null) {
                return;
            }
            SnackbarUtil.show(rootView, R.string.Saved_successfully,
                    -1);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sort_by) {
            // The anchor is looked up in the activity's view tree, not in this fragment's root.
            View anchor = getActivity().findViewById(R.id.tv_sort_by);
            showSortMenu(getContext(), anchor);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only context menu items in group 7 are handled here; the item with order 1 copies the
        // to-do's name to the clipboard.
        if (item.getGroupId() == 7) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // A position past the end of the adapter consumes the event without doing anything.
            if (info.position >= getListAdapter().getCount()) {
                return true;
            }
            BinderTodo todo = (BinderTodo) getListAdapter().getItem(info.position);
            if (item.getOrder() == 1 && todo != null) {
                ClipboardUtil.copyToClipboard(getActivity(), todo.getName());
                UIDevice.showToastMessageCenter(getActivity(),
                        getString(R.string.Copied_Successfully));
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before the presenter, so both exist before onViewCreated hands
        // the view to the presenter.
        adapter = new TodoListAdapter(getActivity(), true, 0, this);
        adapter.setSupportReorder(true);

        binder = null;
        if (getArguments() != null && getArguments().getParcelable("UserBinderVO") != null) {
            binder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO")))
                    .toUserBinder();
        }

        // No binder argument means the user's own to-do list, which has its own presenter and is
        // not set to read-only here. A binder's list becomes read-only when the user cannot write
        // to that binder.
        if (binder == null) {
            mPresenter = new MyTodoListPresenterImpl();
        } else {
            mPresenter = new TodoListPresenterImpl();
            adapter.setReadOnly(!BinderUtil.canWrite(binder));
        }
        mPresenter.initialize(binder);
        // Registration for SwitchBinderEvent; it is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_board_task_list, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked to-do is remembered and highlighted in the adapter, and the presenter then
        // decides what opening it means.
        selectedTodo = (AbsTodo) getListAdapter().getItem(position);
        adapter.setSelectedItem(position);
        mPresenter.onTodoClicked(selectedTodo);
    }

    @Override
    public void onResume() {
        super.onResume();
        getListView().requestFocus();
    }

    @Override
    public void onScroll(int index) {
        // Called by the adapter to bring a row at the given position into view.
        getListView().setSelection(index);
    }

    @Override
    public void onTaskChecked(AbsTodo todo, boolean completed) {
        mPresenter.completeTodo(todo, completed);
    }

    @Override
    public void onTaskMarked(AbsTodo todo, boolean flagged) {
        mPresenter.flagTodo(todo, flagged);
    }

    @Override
    public void onTaskReorder(AbsTodo toTodo, AbsTodo fromTodo) {
        mPresenter.reorderTodo(toTodo, fromTodo);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            // The filter is re-run on every keystroke with the full current text of the search
            // box.
            adapter.getFilter().filter(s.toString());
        }
    }

    /**
     * Adds new to-dos, sorts, re-applies the current search text and refreshes; searchEditText has
     * to be set already, and onViewCreated does that before it calls the presenter. An empty or
     * null list changes nothing.
     */
    @Override
    public void onTodoListCreated(List<AbsTodo> todoList) {
        if (todoList == null || todoList.isEmpty()) {
            return;
        }

        adapter.addAll(todoList);
        adapter.sort();
        adapter.filter(searchEditText.getText().toString());
        adapter.notifyDataSetChanged();
        updateSearchLayoutVisibility();
    }

    /**
     * Removes each deleted to-do, then re-applies the search and updates the search bar, which
     * hides when nothing is left.
     */
    @Override
    public void onTodoListDeleted(List<AbsTodo> todoList) {
        if (todoList == null || todoList.isEmpty()) {
            return;
        }

        for (AbsTodo todo : todoList) {
            adapter.remove(todo);
        }
        adapter.filter(searchEditText.getText().toString());
        adapter.notifyDataSetChanged();
        updateSearchLayoutVisibility();
    }

    /**
     * The list passed in is only checked for being empty; the adapter's existing items are
     * re-sorted and filtered again, so changed fields show up in their new order.
     */
    @Override
    public void onTodoListUpdated(List<AbsTodo> todoList) {
        if (todoList == null || todoList.isEmpty()) {
            return;
        }

        adapter.sort();
        adapter.filter(searchEditText.getText().toString());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchLayout = view.findViewById(R.id.layout_search);
        emptyView = view.findViewById(R.id.empty_view);
        // The empty view has to be found before showEmptyView uses it, and it is bound to the list
        // from the start.
        showEmptyView();
        super.getListView().setOnItemClickListener(this);
        ((DragSortListView) super.getListView()).setDropListener(dragListener);
        // Dragging is wired up here, because the controller serves both as float view manager and
        // as touch listener, but it is switched off until something enables it.
        final DragSortController controller = buildController(
                (DragSortListView) super.getListView());
        ((DragSortListView) super.getListView()).setFloatViewManager(controller);
        ((DragSortListView) super.getListView()).setOnTouchListener(controller);
        ((DragSortListView) super.getListView()).setDragEnabled(false);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hide the keyboard as soon as the list starts scrolling
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // searchEditText is assigned after the scroll listener is installed; that listener only
        // reads it when a scroll happens.
        searchEditText = (EditText) view.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(this);

        // With lazy loading, a fragment that is already visible would not get another visibility
        // callback, so the adapter is attached here.
        if (getUserVisibleHint()) {
            showList();
        }
        // The presenter gets the view last, after every view and listener it may call back into
        // has been set up.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void openTodoDetail(AbsTodo todo) {
        // If no listener is set yet, one more try is made after 500 ms; if it is still missing
        // then, the request is dropped.
        if (openTodoListener != null) {
            openTodoListener.openTodo(todo, false);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (openTodoListener != null) {
                        openTodoListener.openTodo(todo, false);
                    }
                }
            }, 500);
        }

    }

    /**
     * EventBus handler: switches the list to the binder carried by the event.
     */
    @Subscribe
    public void processEvents(SwitchBinderEvent event) {
        switchBinder(event.getBinder());
    }

    public void setOnOpenTodoListener(OnOpenTodoListener listener) {
        openTodoListener = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With lazy loading, the adapter is attached only while the fragment is visible to the
        // user and is detached otherwise; without lazy loading, visibility changes do nothing
        // here.
        if (isLazyLoadingEnabled()) {
            if (isVisibleToUser) {
                showList();
            } else {
                hideList();
            }
        }
    }

    /**
     * Replaces the whole contents; a null list leaves the adapter empty. The stored sort mode is
     * loaded first: the manual order uses the adapter's default sort and an explicit refresh, and
     * any other mode goes to sortTodos.
     */
    @Override
    public void showTodoList(List<AbsTodo> todoList) {
        adapter.clear();
        if (todoList != null) {
            adapter.addAll(todoList);
        }
        SortType type = getSortType();
        if (type == SortType.CUSTOMIZE) {
            adapter.sort();
            adapter.notifyDataSetChanged();
        } else {
            sortTodos(type);
        }
        updateSearchLayoutVisibility();
    }

    @Override
    public void showUnableToCompleteTodoDialog(final AbsTodo todo) {
        // Internal users get a second button that opens the editing controls with request code 1
        // (see onActivityResult). It does this only for a BinderTodo; for any other kind of to-do
        // the button just closes the dialog.
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            VerticalButtonAlertDialog.Builder builder = new VerticalButtonAlertDialog.Builder(
                    getContext());
            builder.setTitle(R.string.Unable_to_complete)
                    .setMessage(R.string.This_todo_can_only_be_completed_by_assignees)
                    .setNegativeButton(R.string.Dismiss, null)
                    .setPositiveButton(R.string.Editing_Controls,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (todo instanceof BinderTodo) {
                                        Bundle arguments = new Bundle();
                                        BinderTodoVO todoVO = new BinderTodoVO();
                                        todoVO.copyFrom((BinderTodo) todo);
                                        arguments.putParcelable("BinderTodoVO", Parcels.wrap(todoVO));
                                        UIDevice.showAdaptiveUIForResult(getActivity(),
                                                TodoListFragment.this,
                                                1,
                                                Navigator.getActivity(8),
                                                EditingTodoControlsFragment.class.getName(), arguments);
                                    }
                                }
                            });
            builder.show();
        } else {
            BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
            builder.setTitle(R.string.Unable_to_complete)
                    .setMessage(
                            R.string.This_field_was_locked_by_internal_users_so_that_only_the_assignee_can_complete_it)
                    .setCancelable(false)
                    .setNegativeButton(R.string.Dismiss, null);
            builder.show();
        }
    }

    @Override
    public void showUnableToEditTodoDialog() {
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(R.string.Unable_to_edit)
                .setMessage(R.string.Editing_of_this_todo_was_locked_by_internal_users)
                .setCancelable(false)
                .setNegativeButton(R.string.Dismiss, null);
        builder.show();
    }

    @Override
    public void updateViewsAfterRoleChange(boolean canWrite) {
        showEmptyView();
        if (adapter != null) {
            adapter.setReadOnly(!canWrite);
            adapter.notifyDataSetChanged();
            updateSearchLayoutVisibility();
        }
    }

    private void showList() {
        Log.d(TAG, "onVisible(), begin");
        // The adapter is attached only when none is set, so a repeated visibility callback does
        // not reset the list.
        if (getListAdapter() == null) {
            super.setListAdapter(adapter);
        }
        Log.d(TAG, "onVisible(), end");
    }

    private void rebuildList() {
        // The tasks being shown are copied into a new list before clear(), so the copy to re-add
        // does not depend on the adapter's state after it is cleared.
        ArrayList<AbsTodo> tasks = new ArrayList<AbsTodo>(adapter.getAllShowingTasks());
        adapter.clear();
        adapter.addAll(tasks);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        super.getListView().setEmptyView(emptyView);
    }

    private void updateSearchLayoutVisibility() {
        if (adapter != null) {
            // The search bar is shown when getOriginalValuesCount() is above zero and is hidden
            // when it is 0, whatever the current filter.
            searchLayout.setVisibility(adapter.getOriginalValuesCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The old presenter is taken down in order (onViewDestroy, then cleanup) before it is
     * replaced. The arguments are rewritten so that a re-created fragment restores the new binder.
     * A binder presenter is always used here, even if the list showed the user's own to-dos
     * before. onViewCreate then loads the new binder's data into this view.
     */
    private void switchBinder(UserBinder binder) {
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
            mPresenter.cleanup();
            mPresenter = null;
        }

        this.binder = binder;
        if (getArguments() != null) {
            getArguments().putParcelable("UserBinderVO", Parcels.wrap(UserBinderVO.fromUserBinder(binder)));
        }
        mPresenter = new TodoListPresenterImpl();
        mPresenter.initialize(binder);
        adapter.setReadOnly(!BinderUtil.canWrite(binder));
        mPresenter.onViewCreate(this);
    }

    private void hideList() {
        Log.d(TAG, "onInvisible(), begin");
        super.setListAdapter(null);
        Log.d(TAG, "onInvisible(), end");
    }

    /**
     * With no arguments, or no ARG_LAZY_LOADING entry, lazy loading counts as enabled.
     */
    private boolean isLazyLoadingEnabled() {
        // Enable lazy loading by default
        if (getArguments() == null) {
            return true;
        }
        return getArguments().getBoolean(ARG_LAZY_LOADING, true);
    }

    /**
     * The mode is stored before the adapter is asked to sort, so that a later drop and the sort
     * menu see the new value.
     */
    private void sortTodos(SortType type) {
        sortType = type;
        if (adapter != null) {
            adapter.sortTask(type);
        }

    }

    private void showSortMenu(Context context, View anchor) {
        ListPopupWindow popupWindow = new ListPopupWindow(context);
        TodoSortAdapter adapter = new TodoSortAdapter(context, sortType);
        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(anchor);
        // The width is the widest entry plus 16 dp; the height is one measured row times the
        // number of entries, for example 40 px × 5 = 200 px.
        popupWindow.setContentWidth(adapter.measureContentWidth() + UIDevice.dip2px(context, 16.0F));
        popupWindow.setHeight(adapter.measureContentHeight() * adapter.getCount());
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The clicked item's id is turned into a mode with getTypeByIndex. For CUSTOMIZE,
                // no keyword is set on the order, so getSortType finds no match for it and falls
                // back to CUSTOMIZE or to the mode sortType already holds.
                sortType = SortType.getTypeByIndex((int) id);
                UserOrder.Order order = new UserOrder.Order();
                if (sortType == SortType.DUE_DATE) {
                    order.by("due_date");
                } else if (sortType == SortType.ALPHABETICALLY) {
                    order.by("alphabet");
                } else if (sortType == SortType.PRIORITY) {
                    order.by("importance");
                } else if (sortType == SortType.ASSIGNEE) {
                    order.by("assignee");
                }

                // The choice is persisted per user and per binder id, only when a binder is set.
                if (binder != null) {
                    SortOrderPersistUtils.write(
                            MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId(),
                            binder.getBinderId(), order);
                }

                sortTodos(sortType);
            }
        });
        popupWindow.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Drag controller that blocks the rows the adapter marks as not draggable and keeps a dragged
     * row from crossing the adapter's divider row.
     */
    public class DragSortSectionController extends DragSortController {

        private int floatHeight = -1;
        private int floatPosition;
        DragSortListView dragListView;

        /**
         * Simple constructor to set DragSortListView reference.
         */
        public DragSortSectionController(DragSortListView dslv) {
            super(dslv);
            dragListView = dslv;
        }

        @Override
        public View onCreateFloatView(int position) {
            // The start position is kept so that onDragFloatView knows which side of the divider
            // the row came from; returning null for a row that cannot be dragged means no floating
            // view is made.
            floatPosition = position;
            if (!adapter.isCanDrag(position)) {
                return null;
            }
            return super.onCreateFloatView(position);
        }

        // Keeps the dragged item on its own side of the divider.
        @Override
        public void onDragFloatView(View floatView, Point location, Point touch) {
            int firstVisPos = dragListView.getFirstVisiblePosition();
            int dividerHeight = dragListView.getDividerHeight();
            // The float height is taken from the first dragged view and is kept for the
            // controller's lifetime.
            if (floatHeight == -1) {
                floatHeight = floatView.getHeight();
            }
            // The divider's child index is its adapter position minus the first visible position;
            // for example, divider 5 with first visible 2 gives child 3. When the divider is
            // scrolled off screen, the lookup gives null and no limit is applied.
            View dividerView = dragListView.getChildAt(adapter.getDividerPos() - firstVisPos);
            if (dividerView != null) {
                // A row from below the divider cannot rise above the divider's bottom plus one
                // divider height; a row from above cannot sink so far that its own bottom passes
                // the divider's top minus one divider height.
                if (floatPosition > adapter.getDividerPos()) {
                    int limit = dividerView.getBottom() + dividerHeight;
                    if (location.y < limit) {
                        location.y = limit;
                    }
                } else {
                    int limit = dividerView.getTop() - dividerHeight - floatView.getHeight();
                    if (location.y > limit) {
                        location.y = limit;
                    }
                }
            }
        }

        @Override
        public void onDestroyFloatView(View floatView) {

        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            int res = super.dragHandleHitPosition(ev);
            // A touch on the divider row itself never starts a drag.
            if (res == adapter.getDividerPos()) {
                return -1;
            }
            int width = dragListView.getWidth();
            // A drag starts only when the touch x is less than the list's width; for a 1080 px
            // wide list, x = 1079 starts one and x = 1080 does not.
            if ((int) ev.getX() < width) {
                return res;
            } else {
                return -1;
            }
        }
    }


}
