/*
 * Category management: init takes the change callback and subscribeCategories returns the full
 * list. Create, update and delete act on one category, assignToCategory files a binder under one,
 * and cleanup ends everything. This interface does not extend Interactor, so it names
 * Interactor.Callback in full.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;

import java.util.List;

/**
 * The current user's binder categories. Pushed changes go to the callback given to init.
 */
public interface UserCategoriesInteractor {

    interface OnUserCategoryCallback {
        void onUserCategoriesCreated(List<UserCategory> categories);

        void onUserCategoriesUpdated(List<UserCategory> categories);

        void onUserCategoriesDeleted(List<UserCategory> categories);
    }

    void init(OnUserCategoryCallback callback);

    void subscribeCategories(Interactor.Callback<List<UserCategory>> callback);

    void createCategory(String name, Interactor.Callback<UserCategory> callback);

    void updateCategory(UserCategory category, String name, Interactor.Callback<Void> callback);

    void deleteCategory(UserCategory category, Interactor.Callback<Void> callback);

    void assignToCategory(UserBinder binder, UserCategory category, Interactor.Callback<Void> callback);

    void cleanup();
}
