/*
 * Feeds a to-do list view in which open tasks come first and completed tasks last, each group
 * headed by a label row, with the completed group collapsible. Every refresh through
 * notifyDataSetChanged, and the constructor, runs the same three steps in order: sort the showing
 * tasks with taskComparator, copy them into filteredTasks (dropping the completed tail while it is
 * collapsed), then rebuild sectionDividers keyed by list position. List positions therefore mix
 * label rows and task rows, and getTranslatedItemPosition subtracts the labels before a position
 * to index filteredTasks. Check, star and drag gestures are reported to the TaskActionListener
 * rather than applied here. The check box is first screened against the current user's rights.
 */
package com.belrazo.binder.ui.todo.list;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox2;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TodoListAdapter extends FilterableDynamicArrayAdapter<AbsTodo> implements Filterable {

    /**
     * Caches the child views of one task row so bindView need not look them up again; one is
     * created per inflated row in newView and kept as the row's tag.
     */
    static class TaskViewHolder {
        public RelativeLayout mainLayout;
        public BrandingCheckBox checkBox;
        public BrandingCheckBox2 starredCheckBox;
        public MXAvatarImageView assigneeAvatar;
        public TextView titleView;
        public ImageView dragMoveView;
        public TextView subtitleView;
        public BrandingStateImageView attachmentIcon;
        public BrandingStateImageView commentIcon;

        /**
         * Hooks the given listener to the star box only; the done check box gets its own listener
         * each time bindView runs.
         */
        public TaskViewHolder(View base, View.OnClickListener starredBoxListener) {
            this.checkBox = (BrandingCheckBox) base.findViewById(R.id.task_checkbox);
            this.starredCheckBox = (BrandingCheckBox2) base.findViewById(R.id
                    .task_starred_checkbox);
            this.titleView = (TextView) base.findViewById(R.id.task_title_textview);
            this.subtitleView = (TextView) base.findViewById(R.id.task_subtitle_textview);
            this.attachmentIcon = (BrandingStateImageView) base.findViewById(R.id
                    .task_attachment_imageview);
            this.commentIcon = (BrandingStateImageView) base.findViewById(R.id
                    .task_comment_imageview);
            this.assigneeAvatar = (MXAvatarImageView) base.findViewById(R.id
                    .task_assign_placeholder);
            this.starredCheckBox.setOnClickListener(starredBoxListener);
            this.dragMoveView = (ImageView) base.findViewById(R.id.drag_move_imageview);
            this.mainLayout = (RelativeLayout) base.findViewById(R.id.main_relative_layout);
        }
    }

    /**
     * Child views of a section label row; the indicator check box shows whether the completed
     * group is expanded.
     */
    static class LabelViewHolder {
        public View sectionView;
        public TextView labelView;
        public CheckBox indicatorView;

        public LabelViewHolder(View base) {
            this.sectionView = base.findViewById(R.id.task_label_section);
            this.labelView = (TextView) base.findViewById(R.id.task_label);
            this.indicatorView = (CheckBox) base.findViewById(R.id.task_label_indicator);
        }
    }

    private static final String TAG = "TodoListAdapter";
    /**
     * Blocks dragging in isCanDrag when true, whatever supportReorder says.
     */
    private boolean dragDisabled = false;
    private boolean supportReorder = false;

    private int filterId;
    /**
     * Selects the ordering rule in taskComparator; dragItem forces it back to CUSTOMIZE so the
     * list is ordered by order number after a manual move.
     */
    private TodoListFragment.SortType sortType = TodoListFragment.SortType.CUSTOMIZE;
    private boolean isList;
    /**
     * When true, bindView disables both the done and the star check boxes.
     */
    private boolean readOnly = false;
    /**
     * Position of the highlighted row in list positions (labels included), or -1 for none;
     * bindView compares it with each row's position.
     */
    private int selectedPosition = -1;
    private boolean editMode;
    private boolean hideFirstItem;

    /**
     * Takes effect on the next bind; no refresh is triggered here.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Click handler of the completed label row: flips showCompleted and refreshes, which rebuilds
     * filteredTasks with or without the completed tail. On expanding it asks the listener to
     * scroll to filteredTasks.size(). With 3 open and 2 completed tasks the rows are label 0,
     * tasks 1 to 3, label 4 and tasks 5 to 6, so the scroll target 5 is the first completed task.
     */
    private final View.OnClickListener toggleCompletedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCompleted = !showCompleted;
            notifyDataSetChanged();
            if (showCompleted && taskActionListener != null) {
                taskActionListener.onScroll(filteredTasks.size());
            }
        }
    };
    private final Context context;
    private final LayoutInflater layoutInflater;
    /**
     * Maps a list position to a label row's (text, kind) pair, kind being "OPEN" or "COMPLETED";
     * TreeMap keeps the keys ascending, which getTranslatedItemPosition and getSectionDetails rely
     * on.
     */
    private TreeMap<Integer, Pair<String, String>> sectionDividers;
    /**
     * Length of the completed tail of the showing tasks, recomputed by setDividers; 0 when isList
     * is false.
     */
    private int completedTasksSize;
    private int newTaskPosition;
    private TodoListAdapter.TaskActionListener taskActionListener = null;
    private final List<AbsTodo> filteredTasks; // items in filtered order
    /**
     * Whether the completed group is expanded; filterDoneTasks and getDividerPos both read it.
     */
    private boolean showCompleted = false;
    /**
     * Attached to the star box through TaskViewHolder. Its tag holds the translated position set
     * in bindView, used to index mShowingObjects rather than filteredTasks. This works because
     * filteredTasks is either all showing tasks or their leading open part, so the same index
     * names the same task. The bounds check skips a tag that no longer fits the list.
     */
    private final View.OnClickListener checkChangedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CompoundButton checkView = (CompoundButton) v;
            boolean isChecked = checkView.isChecked();
            int position = (int) v.getTag();
            if (taskActionListener != null) {
                if (position >= 0 && position < mShowingObjects.size()) {
                    taskActionListener.onTaskMarked(mShowingObjects.get(position), isChecked);
                }
            }
        }
    };

    /**
     * Orders tasks so all open tasks precede all completed ones, then by sortType; filterDoneTasks
     * and setDividers depend on this completed tail.
     */
    private Comparator<AbsTodo> taskComparator = new Comparator<AbsTodo>() {

        // Compares with explicit tests rather than subtracting, so two far-apart long times cannot
        // overflow into a wrong sign; older tasks sort first.
        private int compareByCreatedTime(AbsTodo o1, AbsTodo o2) {
            long created1 = o1.getCreatedTime();
            long created2 = o2.getCreatedTime();
            if (created1 == created2) {
                return 0;
            }
            return (created1 > created2) ? 1 : -1;
        }

        @Override
        public int compare(AbsTodo o1, AbsTodo o2) {
            // completed tasks to bottom
            if (o1.isCompleted() != o2.isCompleted()) {
                return o1.isCompleted() ? 1 : -1;
            }

            // Most branches fall back to creation time when their own key ties, so equal keys
            // still get a fixed order.
            switch (sortType) {
                // Marked (starred) tasks go first.
                case PRIORITY:
                    if (o1.isMarked() != o2.isMarked()) {
                        return o1.isMarked() ? -1 : 1;
                    } else {
                        return compareByCreatedTime(o1, o2);
                    }
                case DUE_DATE:
                    // A due date of 0 is treated as none (bindView hides the subtitle for it), so
                    // undated tasks go after dated ones. For example, dues 0 and 500 return 1,
                    // putting the 0 task last. Dated tasks sort earliest first.
                    if (o1.getDueDate() != o2.getDueDate()) {
                        long due1 = o1.getDueDate();
                        long due2 = o2.getDueDate();
                        if (due1 == 0) {
                            return 1;
                        } else if (due2 == 0) {
                            return -1;
                        } else {
                            return (due1 == due2) ? 0 : (due1 > due2) ? 1 : -1;
                        }
                    } else {
                        return compareByCreatedTime(o1, o2);
                    }
                case ALPHABETICALLY:
                    if (!o1.getName().equalsIgnoreCase(o2.getName())) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    } else {
                        return compareByCreatedTime(o1, o2);
                    }
                case ASSIGNEE:
                    // Compares assignee references. The same object falls through to creation
                    // time, and a null assignee goes last. Otherwise the names are compared
                    // case-insensitively.
                    if (o1.getAssignee() != o2.getAssignee()) {
                        if (o1.getAssignee() == null) {
                            return 1;
                        } else if (o2.getAssignee() == null) {
                            return -1;
                        } else {
                            return o1.getAssignee().getName().compareToIgnoreCase(o2
                                    .getAssignee().getName());
                        }
                    } else {
                        return compareByCreatedTime(o1, o2);
                    }
                case CUSTOMIZE:
                    // Manual order: ascending order number.
                    if (o1.getOrderNumber() != o2.getOrderNumber()) {
                        return Double.compare(o1.getOrderNumber(), o2.getOrderNumber());
                    } else {
                        return compareByCreatedTime(o1, o2);
                    }
                // Any other sort type behaves like PRIORITY.
                default:
                    if (o1.isMarked() != o2.isMarked()) {
                        return o1.isMarked() ? -1 : 1;
                    } else {
                        return compareByCreatedTime(o1, o2);
                    }
            }
        }
    };

    /**
     * A null context falls back to the application context for both the base class and the stored
     * field. The constructor runs the same sort, split and divider steps as notifyDataSetChanged
     * so counts and positions are valid before the first bind.
     */
    public TodoListAdapter(Context context, boolean isList, int filterId,
                           TodoListAdapter.TaskActionListener taskActionListener) {
        super(context == null ? ApplicationDelegate.getContext() : context);
        this.context = context == null ? ApplicationDelegate.getContext() : context;
        this.editMode = false;
        this.hideFirstItem = false;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filteredTasks = new ArrayList<>();
        this.isList = isList;
        this.filterId = filterId;
        this.taskActionListener = taskActionListener;
        this.completedTasksSize = 0;
        this.newTaskPosition = 0;
        this.sectionDividers = new TreeMap<Integer, Pair<String, String>>();
        sort();
        filterDoneTasks();
        setDividers();
    }

    /**
     * Rekeys one label row from one list position to another without touching the tasks; the next
     * setDividers call rebuilds all labels anyway. If no label sits at fromPosition, a null pair
     * is stored at toPosition.
     */
    public void changeDividerPosition(int fromPosition, int toPosition) {
        Pair<String, String> pair = sectionDividers.remove(fromPosition);
        sectionDividers.put(toPosition, pair);
    }

    /**
     * Reports a drag within the open group as "place fromTask before toTaskAfter". Both positions
     * must be below getDividerPos, that is, above the completed label. Moving down shifts the
     * target by one because the dragged row leaves its old slot. With open tasks at 1 to 3 and the
     * completed label at 4, dragging 1 to 2 names the task at 3 as the one that follows. Dropping
     * on the last open row, 3, leaves toTaskAfter null, meaning the end of the group.
     */
    public void dragItem(int fromPosition, int toPosition) {
        // Set before the guards, so even a rejected drag switches the list to custom order.
        sortType = TodoListFragment.SortType.CUSTOMIZE;
        if (mShowingObjects.size() <= 0) {
            return;
        }

        if (fromPosition < 0 || fromPosition >= getDividerPos()) {
            return;
        }

        if (toPosition < 0 || toPosition >= getDividerPos()) {
            return;
        }

        AbsTodo fromTask = getItem(fromPosition);
        AbsTodo toTaskAfter = null;
        int afterIndex = toPosition;
        if (toPosition > fromPosition) {
            afterIndex = toPosition + 1;
        }

        if (toPosition < getDividerPos() - 1) {
            toTaskAfter = getItem(afterIndex);
        }

        if (taskActionListener != null) {
            taskActionListener.onTaskReorder(fromTask, toTaskAfter);
        }
    }

    @Override
    public void filter(String s) {
        // Passes straight to the base class filter.
        super.filter(s);
    }

    /**
     * Rebuilds filteredTasks from the already sorted showing tasks: all of them when expanded,
     * otherwise only the open ones. Since the comparator puts completed tasks last, the result is
     * a prefix of mShowingObjects. When isList is false it stays empty, and with no labels either,
     * getCount returns 0.
     */
    public void filterDoneTasks() {
        filteredTasks.clear();
        if (!isList) {
            return;
        }

        if (showCompleted) {
            filteredTasks.addAll(mShowingObjects);
            return;
        }

        for (AbsTodo task : mShowingObjects) {
            if (task != null && !task.isCompleted()) {
                filteredTasks.add(task);
            }
        }
    }

    /**
     * Returns the showing list itself, which includes completed tasks even while they are
     * collapsed.
     */
    public List<AbsTodo> getAllShowingTasks() {
        return mShowingObjects;
    }

    public int getAllTasksSize() {
        return mShowingObjects.size();
    }

    @Override
    protected Comparator<? super AbsTodo> getComparator() {
        // Hands taskComparator to the base class for its sorting.
        return taskComparator;
    }

    /**
     * Gets the number of completed tasks
     */
    public int getCompletedTasksSize() {
        // Value left by the last setDividers call.
        return completedTasksSize;
    }

    /**
     * Tasks currently in filteredTasks plus one row per label; for example, 3 open tasks and 2
     * collapsed completed tasks give 3 + 2 = 5 rows.
     */
    @Override
    public int getCount() {
        return filteredTasks.size() + sectionDividers.size();
    }

    /**
     * Returns the list position of the completed label when completed tasks exist, otherwise
     * getCount, so the positions below it form the open group. With 3 open and 2 completed tasks,
     * the expanded case gives 7 - 2 - 1 = 4 and the collapsed case 5 - 1 = 4. Both land on the
     * label at 4.
     */
    public int getDividerPos() {
        int dividerPos;
        if (getCompletedTasksSize() == 0) {
            return getCount();
        } else {
            if (showCompleted) {
                dividerPos = getCount() - getCompletedTasksSize();
            } else {
                dividerPos = getCount();
            }
        }
        return dividerPos - 1;
    }

    @Override
    public Filter getFilter() {
        return taskFilter;
    }

    @Override
    public AbsTodo getItem(int position) {
        // Label rows yield null; task rows map through getTranslatedItemPosition into
        // filteredTasks.
        if (sectionDividers.containsKey(position)) {
            return null;
        }
        return filteredTasks.get(getTranslatedItemPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 2 marks a label row and 0 a task row; newView and bindView switch on these values.
        if (sectionDividers.containsKey(position)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Gets the number of non-completed tasks
     */
    public int getNonCompletedTasksSize() {
        // Showing tasks minus the completed tail; when isList is false completedTasksSize is 0, so
        // this equals all showing tasks.
        return getAllTasksSize() - completedTasksSize;
    }

    /**
     * Like getItem, but returns null rather than indexing for negative positions, positions from
     * getDividerPos on, label positions, or while mOriginalValues is null; the task still comes
     * from filteredTasks.
     */
    public AbsTodo getOriginalItem(int position) {
        if (mOriginalValues != null) {
            if (-1 < position && position < getDividerPos() && !sectionDividers.containsKey(position)) {
                return filteredTasks.get(getTranslatedItemPosition(position));
            }
        }
        return null;
    }

    public Pair<String, String> getSectionDetails(int position) {
        // floorEntry finds the nearest label at or before the position, which is the section the
        // row belongs to. With labels at 0 and 4, position 6 gets the completed label. The result
        // is null when no label precedes, as when isList is false.
        Map.Entry<Integer, Pair<String, String>> section = sectionDividers.floorEntry(position);
        return section != null ? section.getValue() : null;
    }

    /**
     * Counts labels at or before the position and subtracts them; the keys are ascending, so the
     * loop stops at the first later one. With labels at 0 and 4, position 2 gives 2 - 1 = 1 and
     * position 5 gives 5 - 2 = 3, the first completed task in filteredTasks.
     */
    public int getTranslatedItemPosition(int position) {
        int translatedPosition = 0;

        if (sectionDividers.size() > 0) {
            Iterator<Integer> it = sectionDividers.keySet().iterator();
            while (it.hasNext()) {
                if (it.next() <= position) {
                    translatedPosition++;
                } else {
                    break;
                }
            }
        }

        return position - translatedPosition;
    }

    protected boolean hasNoTodoCompletableControl(AbsTodo todo) {
        BinderTodo binderTodo = null;
        if (todo instanceof BinderTodo) {
            binderTodo = (BinderTodo) todo;
        }

        Me user = MyProfileInteractorImpl.getInstance().getCurrentUser();
        return binderTodo != null &&
                ((binderTodo.getCompletableEditorType() == 10 &&
                        user.isExternalUser()) ||
                        (binderTodo.getCompletableEditorType() == 20 &&
                                (binderTodo.getAssignee() == null || !binderTodo.getAssignee().isMyself())));
    }

    protected boolean hasNoTodoEditableControl(AbsTodo todo) {
        BinderTodo binderTodo = null;
        if (todo instanceof BinderTodo) {
            binderTodo = (BinderTodo) todo;
        }
        Me user = MyProfileInteractorImpl.getInstance().getCurrentUser();

        return user.isExternalUser() && binderTodo != null && binderTodo
                .getEditableEditorType() == 10;

    }

    /**
     * Only open task rows can be dragged, and only while reordering is on and dragging is not
     * disabled; label rows fail because getItem returns null for them.
     */
    public boolean isCanDrag(int position) {
        AbsTodo todo = getItem(position);
        return todo != null && supportReorder && !todo.isCompleted() && !dragDisabled;
    }

    public boolean isDividerAtPosition(int position) {
        // True only when a non-null label pair is stored at the position.
        return sectionDividers.get(position) != null;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty whenever unfiltered data exists, even if the current search matches
        // nothing, so AdapterView's empty view is not swapped in for a search miss.
        if (mOriginalValues != null && mOriginalValues.size() > 0) {
            return false;
        }
        return super.isEmpty();
    }

    public boolean isList() {
        return isList;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        // Task rows are inflated without a parent and registered with ImageRecycler, while label
        // rows are inflated against the parent without attaching. The holder stored as the tag
        // lets bindView reuse the looked-up views. Types other than 0 and 2 return null.
        View view = null;

        switch (getItemViewType(position)) {
            case 0:
                view = layoutInflater.inflate(R.layout.task_listitem, null);
                // checkChangedListener is passed as the star-box listener, so star clicks are
                // reported through onTaskMarked.
                view.setTag(new TaskViewHolder(view, checkChangedListener));
                ImageRecycler.addAdapterView(this, view);
                break;
            case 2:
                view = layoutInflater.inflate(R.layout.task_label_listitem, parent, false);
                view.setTag(new LabelViewHolder(view));
                break;
        }

        return view;
    }

    @Override
    protected void bindView(View view, final Context context, final int position) {
        // Only task rows get the selection background; 0 clears a color left from an earlier
        // binding of a reused view.
        if (getItemViewType(position) != 2) {
            if (position == selectedPosition) {
                view.setBackgroundColor(context.getResources().getColor(R.color
                        .list_cell_selected));
            } else {
                view.setBackgroundColor(0);
            }
        }

        switch (getItemViewType(position)) {
            case 0:
                TaskViewHolder taskViewHolder = view.getTag() instanceof TaskViewHolder ?
                        (TaskViewHolder) view.getTag() : null;
                // A row whose tag is not a TaskViewHolder is left as it is.
                if (taskViewHolder == null) {
                    return;
                }

                AbsTodo todo = getItem(position);
                if (todo == null) { return; }

                // Both boxes carry the index into filteredTasks rather than the list position, so
                // their handlers can index the task list directly.
                final int translatedPosition = getTranslatedItemPosition(position);
                taskViewHolder.checkBox.setTag(translatedPosition);
                // Reports !isChecked to onTaskChecked, whose contract describes the new state, so
                // isChecked here is the state before the toggle. Blocked cases show a dialog and
                // return true. Allowed ones report the change and return false.
                taskViewHolder.checkBox.setOnExtendedCheckedChangedListener(
                        new BrandingCheckBox.OnExtendedCheckedChangedListener() {
                            @Override
                            public boolean beforeChange(CompoundButton buttonView, boolean isChecked) {
                                int position = (int) buttonView.getTag();
                                AbsTodo todo = null;
                                if (position >= 0 && position < mShowingObjects.size()) {
                                    todo = mShowingObjects.get(position);
                                }

                                // Completing a task the user may not complete is refused with the
                                // complete dialog.
                                if (!isChecked && hasNoTodoCompletableControl(todo)) {
                                    if (taskActionListener != null) {
                                        taskActionListener.showUnableToCompleteTodoDialog(todo);
                                    }
                                    return true;
                                }

                                // Reopening a completed task needs at least one of the edit or
                                // complete rights; lacking both shows the edit dialog.
                                if (isChecked && hasNoTodoEditableControl(todo)
                                        && hasNoTodoCompletableControl(todo)) {
                                    if (taskActionListener != null) {
                                        taskActionListener.showUnableToEditTodoDialog();
                                    }
                                    return true;
                                }

                                if (taskActionListener != null) {
                                    if (todo != null) {
                                        taskActionListener.onTaskChecked(todo, !isChecked);
                                    }

                                    // Completing a task clears the highlighted row.
                                    if (!isChecked) {
                                        selectedPosition = -1;
                                    }
                                }
                                return false;
                            }

                            @Override
                            public void afterChange(CompoundButton buttonView, boolean isChecked) {

                            }
                        });
                taskViewHolder.starredCheckBox.setTag(translatedPosition);

                // A completed task locks the star, greys and strikes the title, disables the icons
                // and disables the row.
                final boolean isChecked = todo.isCompleted();
                taskViewHolder.checkBox.setChecked(isChecked);
                taskViewHolder.starredCheckBox.setClickable(!isChecked);
                // Read-only disables the star whether or not the task is completed.
                if (readOnly) {
                    taskViewHolder.starredCheckBox.setEnabled(false);
                } else {
                    taskViewHolder.starredCheckBox.setEnabled(!isChecked);
                }

                taskViewHolder.starredCheckBox.setChecked(todo.isMarked());
                // Read-only disables the done box. Otherwise it stays usable, including for
                // completed tasks, so they can be reopened.
                taskViewHolder.checkBox.setEnabled(!readOnly);
                if (readOnly) {
                    taskViewHolder.checkBox.setEnabled(false);
                } else if (isChecked) {
                    taskViewHolder.checkBox.setChecked(true);
                } else {
                    taskViewHolder.checkBox.setEnabled(true);
                }

                final String name = todo.getName();
                // An empty or null name shows the Unknown string.
                if (TextUtils.isEmpty(name)) {
                    taskViewHolder.titleView.setText(R.string.Unknown);
                } else {
                    taskViewHolder.titleView.setText(name);
                }
                if (isChecked) {
                    taskViewHolder.titleView.setTextColor(ApplicationDelegate.getColor(R.color
                            .textview_text_disabled));
                } else {
                    taskViewHolder.titleView.setTextColor(ApplicationDelegate.getColor(R.color
                            .text_tasklist_title));
                }

                // A due date of 0 means none, so the subtitle is hidden.
                if (todo.getDueDate() == 0) {
                    taskViewHolder.subtitleView.setVisibility(View.GONE);
                } else {
                    taskViewHolder.subtitleView.setVisibility(View.VISIBLE);
                }

                if (todo.getCommentCount() <= 0) {
                    taskViewHolder.commentIcon.setVisibility(View.GONE);
                } else {
                    taskViewHolder.commentIcon.setVisibility(View.VISIBLE);
                }

                final long dueDate = todo.getDueDate();
                if (dueDate == 0) {
                    taskViewHolder.subtitleView.setVisibility(View.GONE);
                } else {
                    taskViewHolder.subtitleView.setText(AndroidUtils.formatDueDate(dueDate));
                    // Red for an open task due today or earlier, blue otherwise.
                    int color = getDueDateColor(todo);
                    taskViewHolder.subtitleView.setTextColor(color);
                }

                if (!todo.getReferences().isEmpty()) {
                    taskViewHolder.attachmentIcon.setVisibility(View.VISIBLE);
                } else {
                    taskViewHolder.attachmentIcon.setVisibility(View.GONE);
                }

                // The avatar shows only for an assignee with a non-empty id. A team gets the team
                // drawable, and a person gets their cached avatar path with their initials passed
                // alongside. Clearing to resource 0 before hiding keeps a reused row from holding
                // a previous assignee's picture.
                BinderMember assignee = todo.getAssignee();
                if (assignee != null && !TextUtils.isEmpty(assignee.getId())) {
                    if (assignee.isTeam()) {
                        taskViewHolder.assigneeAvatar.setAvatarPictureResource(R.drawable
                                .mx_team_avatar);
                    } else {
                        String avatarPath = UserAvatarUtil.getCachedAvatar(assignee);
                        taskViewHolder.assigneeAvatar.setAvatarPicture(avatarPath, ContactInfo
                                .getInitials(assignee));
                    }
                    taskViewHolder.assigneeAvatar.setVisibility(View.VISIBLE);
                } else {
                    taskViewHolder.assigneeAvatar.setAvatarPictureResource(0);
                    taskViewHolder.assigneeAvatar.setVisibility(View.GONE);
                }

                if (isChecked) {
                    taskViewHolder.commentIcon.setEnabled(false);
                    taskViewHolder.attachmentIcon.setEnabled(false);
                    // The flag is OR-ed in, and masked out with its complement, so the text's
                    // other paint flags survive.
                    taskViewHolder.titleView.setPaintFlags(taskViewHolder.titleView
                            .getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    taskViewHolder.commentIcon.setEnabled(true);
                    taskViewHolder.attachmentIcon.setEnabled(true);
                    taskViewHolder.titleView.setPaintFlags(taskViewHolder.titleView
                            .getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
                view.setEnabled(!isChecked);

                break;
            case 2:
                LabelViewHolder labelViewHolder = view.getTag() instanceof LabelViewHolder ?
                        (LabelViewHolder) view.getTag() : null;
                // Label rows show their text, and the OPEN label is not clickable and hides its
                // indicator. The completed label toggles the group only when isList is true, and
                // its indicator mirrors showCompleted.
                if (sectionDividers.get(position) != null && labelViewHolder != null) {
                    labelViewHolder.labelView.setText(sectionDividers.get(position).first);
                    if (TextUtils.equals(sectionDividers.get(position).second, "OPEN")) {
                        labelViewHolder.sectionView.setOnClickListener(null);
                        labelViewHolder.indicatorView.setVisibility(View.INVISIBLE);
                    } else if (isList) {
                        labelViewHolder.sectionView.setOnClickListener(toggleCompletedListener);
                        labelViewHolder.indicatorView.setVisibility(View.VISIBLE);
                        labelViewHolder.indicatorView.setChecked(showCompleted);
                    }
                }
                break;
        }
    }

    /**
     * Counts the completed tail by finding the first completed task, which works because sorting
     * put completed tasks last. For example, 5 tasks whose first completed one is at index 3 give
     * 2 completed and 3 open. The OPEN label goes at 0 and the completed label right after the
     * open rows, at 3 + 1 = 4. With no open tasks it goes at 0, and with no tasks, or isList
     * false, no label is added.
     */
    public void setDividers() {
        sectionDividers.clear();
        completedTasksSize = 0;

        int tasksSize = !isList ? 0 : getAllTasksSize();
        for (int i = 0; i < tasksSize; i++) {
            if (mShowingObjects.get(i).isCompleted()) {
                completedTasksSize = tasksSize - i;
                break;
            }
        }

        int uncompletedTasksSize = tasksSize - completedTasksSize;
        if (uncompletedTasksSize > 0) {
            // Plural resources take the count both as the quantity and as the format argument.
            String dividerText = ApplicationDelegate.getContext().getResources()
                    .getQuantityString(R.plurals.open_todos, uncompletedTasksSize,
                            uncompletedTasksSize);
            sectionDividers.put(0, new Pair<String, String>(dividerText, "OPEN"));
        }

        if (completedTasksSize > 0) {
            String dividerText = ApplicationDelegate.getContext().getResources()
                    .getQuantityString(R.plurals.completed_todos, completedTasksSize,
                            completedTasksSize);
            sectionDividers.put(uncompletedTasksSize > 0 ? uncompletedTasksSize + 1 :
                    uncompletedTasksSize, new Pair<String, String>(dividerText, "COMPLETED"));
        }
    }

    public void setEditMode(boolean editMode) {
        // Only stored here and read back through isEditMode.
        this.editMode = editMode;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setHideFirstItem(boolean hideFirstItem) {

        this.hideFirstItem = hideFirstItem;
    }

    public void setIsList(boolean isList) {
        this.isList = isList;
    }

    public void setNewTaskPosition(int newTaskPosition) {
        this.newTaskPosition = newTaskPosition;
    }

    public void setSelectedItem(int position) {
        // Stores the highlighted list position and refreshes so bindView repaints the backgrounds.
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setSortType(TodoListFragment.SortType sortType) {
        this.sortType = sortType;
    }

    public void setSupportReorder(boolean supportReorder) {
        this.supportReorder = supportReorder;
    }

    public void sortTask(TodoListFragment.SortType sortType) {
        // Changing the type alone does not reorder; the refresh re-sorts with the new rule.
        setSortType(sortType);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Holds the same lock as performFiltering so a filter pass on Filter's worker thread
        // cannot clear the showing list mid-sort. The order matters because the split and the
        // labels both assume sorted order. The base refresh runs outside the lock.
        synchronized (mShowingObjects) {
            this.sort();
            this.filterDoneTasks();
            this.setDividers();
        }

        super.notifyDataSetChanged();
    }

    @Override
    public boolean isMatched(AbsTodo todo, String filterString) {
        // Search matches on the task name only.
        return AndroidUtils.match(todo.getName(), filterString);
    }

    /**
     * Rebuilds the showing list in place from mOriginalValues on Filter's worker thread, under the
     * lock shared with notifyDataSetChanged. The results hold that same list. publishResults
     * ignores them and refreshes, which re-sorts and re-splits.
     */
    private Filter taskFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            synchronized (mShowingObjects) {
                mShowingObjects.clear();
                for (int i = 0; i < mOriginalValues.size(); i++) {
                    AbsTodo todo = mOriginalValues.get(i);
                    if (isMatched(todo, constraint.toString())) {
                        mShowingObjects.add(todo);
                    }
                }
                result.count = mShowingObjects.size();
                result.values = mShowingObjects;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }
    };

    /*
     * Get the color for the task's due date text view: red when an uncompleted
     * task is due today or overdue, blue otherwise.
     */
    private int getDueDateColor(AbsTodo todo) {
        final long date = todo.getDueDate();
        if (DateUtils.isToday(date) || DateFormatUtil.isPassed(date)) {
            if (!todo.isCompleted()) {
                return context.getResources().getColor(R.color.text_overdue_red);
            }
        }

        return context.getResources().getColor(R.color.text_taskdetails_blue_text);
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns only 0 and 2, but Android requires every type to be below this
        // count, so 3 is needed for type 2.
        return 3;
    }

    /**
     * Optional listener to be informed about task activities
     */
    public interface TaskActionListener {
        /**
         * The user has checked or unchecked todo.
         *
         * @param todo      Todo to be checked or unchecked.
         * @param isChecked True the task is now checked, false the task is now non-checked.
         */
        public void onTaskChecked(AbsTodo todo, boolean isChecked);

        /**
         * The use has set the is marked to true or false.
         *
         * @param todo  Todo to be marked or unmarked.
         * @param isMarked True the todo is marked, False the todo is unmarked.
         */
        public void onTaskMarked(AbsTodo todo, boolean isMarked);

        /**
         * Send the new task order
         *
         * @param task      Todo to be reordered
         * @param afterTask Todo that should be after the reordered one.
         */
        public void onTaskReorder(AbsTodo task, AbsTodo afterTask);

        /**
         * Shows a dialog for informing the todo that cannot be completed.
         */
        public void showUnableToCompleteTodoDialog(AbsTodo todo);

        /**
         * Shows a dialog for informing the todo that cannot be edited.
         */
        public void showUnableToEditTodoDialog();

        /**
         * Scroll to a position.
         *
         * @param position Position to scroller.
         */
        public void onScroll(int position);
    }

}
