package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyTodoRepoImpl extends BaseToDoRepo implements MyTodoRepo {
    private static final String TAG = MyTodoRepoImpl.class.getSimpleName();

    @Override
    public List<Todo> getAssignToMeTodos() {
        Log.i(TAG, "getAssignToMeTodos() called");

        List<Todo> list = new ArrayList<>();

        MyTodoListInteractor myTodoListInteractor = InteractorFactory.getInstance().makeMyTodoListInteractor();
        // init is called before retrieveTodoList on the new interactor, in that order.
        myTodoListInteractor.init();
        myTodoListInteractor.retrieveTodoList(new Interactor.Callback<List<AbsTodo>>() {
            @Override
            public void onCompleted(List<AbsTodo> response) {
                for (AbsTodo absTodo : response) {
                    list.add(new TodoImpl(absTodo));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "getAssignToMeTodos: onError() called with: errorCode = {}, message = {}", errorCode, message);
            }
        });

        Log.i(TAG, "getAssignToMeTodos() returned: " + list);
        return list;
    }


}
