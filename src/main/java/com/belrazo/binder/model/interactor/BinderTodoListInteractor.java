package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface BinderTodoListInteractor extends Interactor {

    public interface OnBinderTodoCallback {
        void onTodoListCreated(List<AbsTodo> createdTodos);

        void onTodoListUpdated(List<AbsTodo> updatedTodos);

        void onTodoListDeleted(List<AbsTodo> deletedTodos);
    }

    void init(BinderObject binder, OnBinderTodoCallback onBinderTodoCallback);

    void retrieveAllTodoList(Callback<List<AbsTodo>> callback);

    void retrieveOpenedTodoList(Callback<List<AbsTodo>> callback);

    void retrieveCompletedTodoList(Callback<List<AbsTodo>> callback);

    /**
     * This form is deprecated because it lacks type and immovable; the overload below takes both.
     */
    @Deprecated
    void createTodo(String name, String desc, List<String> assignees, Callback<BinderTodo> callback);

    void createTodo(String name, String desc, List<String> assigns, int type, int immovable, Callback<BinderTodo> callback);

    void subscribe(Callback<List<AbsTodo>> callback);

    void moveTodo(AbsTodo moveEntity, AbsTodo toEntity, Callback<Void> callback);

    void moveTodo(BinderTodo todo, UserBinder binder, Callback<Void> callback);

    void cleanup();
}
