/*
 * Exposes the user's categories through the SDK CategoryRepo interface. Each call is forwarded to
 * the UserCategoriesInteractor from InteractorFactory, and the results are wrapped in
 * CategoryImpl. No interactor field is kept: every method calls makeUserCategoriesInteractor at
 * the point of use. Fetch, create, delete and rename all log failures and convert the code and
 * message with ErrorCodeUtils before calling back. setOnChangedListener registers for create,
 * update and delete events through init, while passing null, which cleanup also does, calls the
 * interactor's cleanup instead.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CategoryRepoImpl implements CategoryRepo {
    private static final String TAG = "CategoryRepoImpl";

    @Override
    public void cleanup() {
        // The null check tests the result of one factory call, and cleanup then runs on the result
        // of a second call.
        if (InteractorFactory.getInstance().makeUserCategoriesInteractor() != null) {
            InteractorFactory.getInstance().makeUserCategoriesInteractor().cleanup();
        }
        // Passing null takes the else branch of setOnChangedListener, which calls the interactor's
        // cleanup once more.
        setOnChangedListener(null);
    }

    @Override
    public List<Category> getList() {
        // Always throws, so callers must use the asynchronous fetchCategories instead.
        throw new UnsupportedOperationException("Use API fetchCategories() instead.");
    }

    @Override
    public void fetchCategories(final ApiCallback<List<Category>> callback) {
        Log.i(TAG, "getCategories() called");
        // A new list is made for each fetch and filled from the interactor's response before being
        // handed to the callback.
        final List<Category> categoryList = new ArrayList<>();
        InteractorFactory.getInstance().makeUserCategoriesInteractor().subscribeCategories(new Interactor.Callback<List<UserCategory>>() {
            @Override
            public void onCompleted(final List<UserCategory> response) {
                Log.i(TAG, "getCategories() success");
                // A null response yields an empty list here rather than an exception, because
                // toCategories returns early.
                categoryList.addAll(toCategories(response));
                callback.onCompleted(categoryList);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "getCategories() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void createCategory(String name, final ApiCallback<Category> callback) {
        Log.i(TAG, "createCategory() called with name = {}, callback = {}", name, callback);
        InteractorFactory.getInstance().makeUserCategoriesInteractor().createCategory(name, new Interactor.Callback<UserCategory>() {
            @Override
            public void onCompleted(final UserCategory response) {
                Log.i(TAG, "createCategory() success.");
                callback.onCompleted(new CategoryImpl(response));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "createCategory() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void deleteCategory(final Category category, final ApiCallback<Void> callback) {
        // category.getName() is evaluated for the log line, so a null category fails here before
        // any request is made.
        Log.i(TAG, "deleteCategory() called with category = {}, callback = {}", category.getName(), callback);
        // Precondition: the category must be a CategoryImpl, because its wrapped UserCategory is
        // what the interactor deletes.
        UserCategory userCategory = ((CategoryImpl) category).getUserCategory();
        InteractorFactory.getInstance().makeUserCategoriesInteractor().deleteCategory(userCategory, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(final Void response) {
                Log.i(TAG, "deleteCategory() success.");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteCategory() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void updateCategoryName(final Category category, String name, final ApiCallback<Void> callback) {
        Log.i(TAG, "updateCategoryName() called with new name = {}, callback = {}", name, callback);
        UserCategory userCategory = ((CategoryImpl) category).getUserCategory();
        // Sends the wrapped UserCategory with the new name. On success the caller receives null,
        // not an updated Category.
        InteractorFactory.getInstance().makeUserCategoriesInteractor().updateCategory(userCategory, name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(final Void response) {
                Log.i(TAG, "updateCategoryName() success.");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateCategoryName() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Category> listener) {
        Log.i(TAG, "setOnChangedListener() called with listener = {}", listener);
        // A non-null listener is attached by calling init with a callback that converts each batch
        // of created, updated or deleted UserCategory objects.
        if (listener != null) {
            InteractorFactory.getInstance().makeUserCategoriesInteractor().init(new UserCategoriesInteractor.OnUserCategoryCallback() {
                @Override
                public void onUserCategoriesDeleted(List<UserCategory> deleted) {
                    Log.i(TAG, "CategoryEventListener onCategoriesDeleted()");
                    listener.onDeleted(toCategories(deleted));
                }

                @Override
                public void onUserCategoriesUpdated(List<UserCategory> updated) {
                    Log.i(TAG, "CategoryEventListener onCategoriesUpdated()");
                    listener.onUpdated(toCategories(updated));
                }

                @Override
                public void onUserCategoriesCreated(List<UserCategory> created) {
                    Log.i(TAG, "CategoryEventListener onCategoriesCreated()");
                    listener.onCreated(toCategories(created));
                }
            });
        } else {
            InteractorFactory.getInstance().makeUserCategoriesInteractor().cleanup();
        }
    }

    /**
     * Wraps each UserCategory in a CategoryImpl in input order. For example, a list of two entries
     * gives two categories in the same order, and null or an empty list gives an empty list.
     */
    private List<Category> toCategories(List<UserCategory> userCategories) {
        List<Category> categories = new ArrayList<>();

        if (userCategories == null) return categories;

        for (UserCategory uc : userCategories) {
            categories.add(new CategoryImpl(uc));
        }

        return categories;
    }
}
