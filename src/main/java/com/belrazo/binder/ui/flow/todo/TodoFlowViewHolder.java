package com.belrazo.binder.ui.flow.todo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;

public class TodoFlowViewHolder extends BaseFlowDetailsViewHolder<BinderTodo>
        implements View.OnClickListener {
    private static final String TAG = "TodoFlowViewHolder";

    public TodoFlowViewHolder(Context context, View rootView, OnItemClickListener listener) {
        this(context, rootView, listener, false);
    }

    public TodoFlowViewHolder(Context context, View rootView, OnItemClickListener listener, boolean edit) {
        super(context, rootView, listener, edit);
        initTodoViews(rootView);
    }

    @Override
    protected boolean canEdit() {
        return mCanWrite && mBaseObject != null && !mBaseObject.isCompleted();
    }

    @Override
    protected boolean hasNoTodoCompletableControl() {
        if (mBaseObject != null) {
            final int ect = mBaseObject.getCompletableEditorType();
            // && binds tighter than ||, so this reads (type 10 and external user) or (type 20 and
            // no assignee or an assignee other than me). For example, type 20 with a null assignee
            // returns true whatever the user kind.
            if (ect == 10 && me.isExternalUser() || (ect == 20 && (mBaseObject.getAssignee() == null || !mBaseObject.getAssignee().isMyself()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected long getDueDate() {
        long dueDate = super.getDueDate();
        if (dueDate == 0 && mBaseObject != null) {
            dueDate = mBaseObject.getDueDate();
        }
        return dueDate;
    }

    @Override
    protected boolean hasNoTodoEditableControl() {
        if (me.isExternalUser() && mBaseObject != null) {
            // Only external users can be blocked here, and only when the editable editor type is
            // 10.
            return mBaseObject.getEditableEditorType() == 10;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(int position) {
        // While the title is being edited, position 0 is not rebound, so updateTaskInfo's setters
        // do not run over the row being typed in.
        if (mIsEditorMode && position == 0) {
            return;
        }

        super.onBindViewHolder(position);
        updateTaskInfo(mBaseObject);
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    protected void performTodoTitleEditTextFocusChange(final View view, boolean hasFocus) {
        // Runs only on focus loss and while the activity is not finishing; mContext must be an
        // Activity for this cast.
        if (!hasFocus && !((Activity) mContext).isFinishing()) {
            String todoTaskName = mTaskNameEd.getText().toString();
            // A title made only of spaces counts as empty.
            if (TextUtils.isEmpty(todoTaskName.trim())) {
                // Posted so the check runs after the current focus change has finished.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // When mNeedAlert is false, the alert is skipped for this one focus loss,
                        // because the flag is set back to true right after.
                        if (mNeedAlert) {
                            MXAlertDialog.showAlert(view.getContext(), ApplicationDelegate.getString(R.string.To_Do_title_is_required), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                                @Override
                                public void onCancelled() {
                                    mTaskNameEd.requestFocus();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AndroidUtils.showSoftKeyboard(view.getContext(), view);
                                            if (mActivity != null && mActivity instanceof FragmentActivity) {
                                                Fragment fragment = FragmentUtil.findFragmentByTag(((FragmentActivity) mActivity).getSupportFragmentManager(), "TodoDetailsFragment");
                                                if (fragment != null && fragment instanceof TodoDetailsFragment) {
                                                    ((TodoDetailsFragment) fragment).mRecyclerView.scrollTo(0, 0);
                                                }
                                            }
                                        }
                                    }, 300);
                                }
                            });
                        }
                        mNeedAlert = true;
                    }
                });
                // Returning here skips the mIsEditorMode and mNeedAlert updates below, so an empty
                // title leaves the editor flag as it was.
                return;
            } else {
                if (!TextUtils.equals(todoTaskName, getTaskName())) {
                    if (mActionListener != null) {
                        mActionListener.onUpdateTodoName(todoTaskName);
                    }
                }
            }
        }

        if (hasFocus) {
            mIsEditorMode = true;
        } else {
            mIsEditorMode = false;
        }
        mNeedAlert = true;
    }

    @Override
    protected String getTaskName() {
        // Assumes mBaseObject is set; no null check is made here.
        return mBaseObject.getName();
    }

    public void updateTaskInfo(BinderTodo binderTodo) {
        if (binderTodo == null) {
            return;
        }
        setCompleted(binderTodo.isCompleted());
        setPriority(binderTodo.isMarked());
        setDueDate(binderTodo.getDueDate());
        setTaskName(binderTodo.getName());
        setAssignedTo(binderTodo.getAssignee());
        setRemindMe(binderTodo.getReminderTime());
        setDescription(binderTodo.getNote());
        setAttachment(binderTodo.getReferences().size());
        setClickListener();
    }
}
