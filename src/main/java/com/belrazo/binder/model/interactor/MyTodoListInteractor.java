/*
 * init is followed by two retrievals, each completing with a list of AbsTodo through
 * Interactor.Callback rather than a pushed change callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;

import java.util.List;

/**
 * The current user's to-dos across binders: those assigned to them and those they created.
 */
public interface MyTodoListInteractor {

    void init();

    void retrieveTodoList(Interactor.Callback<List<AbsTodo>> callback);

    void retrieveCreateByMeTodoList(Interactor.Callback<List<AbsTodo>> callback);
}
