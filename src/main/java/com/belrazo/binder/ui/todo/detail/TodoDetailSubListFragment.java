package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.util.Log;

public class TodoDetailSubListFragment<P extends MvpPresenter> extends MvpListFragment<P> {
    private static final String TAG = "TodoDetailSubListFragment";

    protected String mTodoId;
    protected String mTodoObjectId;
    protected String mBinderId;

    protected boolean mCanWrite;

    protected BinderTodo mBinderTodo;
    protected BinderObject mBinderObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTodoId = getArguments().getString("todo_id");
        mTodoObjectId = getArguments().getString("todo_object_id");
        mBinderId = getArguments().getString("binder_id");

        // These objects carry only the ids taken from the arguments; no other field is filled in
        // here.
        mBinderTodo = new BinderTodo();
        mBinderTodo.setId(mTodoId);
        mBinderTodo.setObjectId(mTodoObjectId);

        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(mBinderId);

        // Computed once in onCreate, so later permission changes are not seen by this fragment.
        mCanWrite = BinderUtil.canWrite(mBinderObject);
        Log.i(TAG, "mTodoId = {}, mTodoObjectId = {}, mBinderId = {}, mCanWrite = {}", mTodoId, mTodoObjectId, mBinderId,
                mCanWrite);
    }
}
