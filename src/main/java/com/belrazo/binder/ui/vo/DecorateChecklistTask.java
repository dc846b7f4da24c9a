/*
 * Wraps a checklist task with an editable name and completed flag plus a row type, so a list can
 * hold normal, add and delete rows. initTask copies the task's values as the starting point, and
 * isChanged compares the edited copies with the task.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.ChecklistTask;

import java.util.List;

public class DecorateChecklistTask {

    public static final int TYPE_TASK_NORMAL = 0;
    public static final int TYPE_TASK_ADD = 1;
    public static final int TYPE_TASK_DELETE = 2;

    /**
     * Starts as TYPE_TASK_NORMAL; the int constructor and setType choose the add or delete row
     * kinds.
     */
    private int type = 0;
    private ChecklistTask task;
    private String taskName;
    private boolean completed = false;
    private List<String> mentionedUserIds;

    public DecorateChecklistTask() {

    }

    public DecorateChecklistTask(ChecklistTask task) {
        initTask(task);
    }

    public DecorateChecklistTask(int type) {
        this.type = type;
    }

    /**
     * Takes a snapshot of the task's name and completion; the task must be non-null.
     */
    public void initTask(ChecklistTask task) {
        this.task = task;
        this.taskName = task.getName();
        this.completed = task.isCompleted();
    }

    public ChecklistTask getTask() {
        return task;
    }

    public static DecorateChecklistTask wrap(ChecklistTask task) {
        DecorateChecklistTask decorateCheckListTask = new DecorateChecklistTask(task);
        return decorateCheckListTask;
    }

    public String getTaskName() {
        if (this.taskName == null) {
            return "";
        }
        return this.taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * Requires an attached task. It compares both edited fields with the task, so true is returned
     * after a rename or toggle and false again once the edits are reverted.
     */
    public boolean isChanged() {
        boolean isTaskNameChanged = !TextUtils.equals(this.taskName, this.getTask().getName());
        boolean isCompletedChanged = this.completed != this.getTask().isCompleted();
        return isTaskNameChanged || isCompletedChanged;
    }

    /**
     * While a task is attached, the task's own state wins, so setCompleted changes isChanged but
     * not this result.
     */
    public boolean isCompleted() {
        if (task != null) {
            return this.task.isCompleted();
        }
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMentionedUserIds(List<String> mentionedUserIds) {
        this.mentionedUserIds = mentionedUserIds;
    }

    public List<String> getMentionedUserIds() {
        return mentionedUserIds;
    }

}
