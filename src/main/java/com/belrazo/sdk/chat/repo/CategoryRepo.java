/*
 * Category contract combining BaseRepo's list and change listener with asynchronous create, delete
 * and rename calls, each reporting through an ApiCallback.
 */
package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * The current user's chat categories. Categories are only delivered through fetchCategories().
 */
public interface CategoryRepo extends BaseRepo<Category> {

    void fetchCategories(ApiCallback<List<Category>> callback);

    void createCategory(String name, ApiCallback<Category> callback);

    /**
     * On success the callback receives null, the only Void value.
     */
    void deleteCategory(Category category, ApiCallback<Void> callback);

    void updateCategoryName(Category category, String name, ApiCallback<Void> callback);
}
