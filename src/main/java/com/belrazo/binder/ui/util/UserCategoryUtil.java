/*
 * Compares user categories. Null on either side is never equal, and the same instance always is.
 * Otherwise both must have non-empty ids that are equal as strings.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.UserCategory;

public class UserCategoryUtil {

    public static boolean isSameCategory(UserCategory cate1, UserCategory cate2) {
        if (cate1 == null || cate2 == null) {
            return false;
        }
        if (cate1 == cate2) {
            return true;
        }
        if (ext.org.apache.commons.lang3.StringUtils.isEmpty(cate1.getId())
                || ext.org.apache.commons.lang3.StringUtils.isEmpty(cate2.getId())) {
            return false;
        }
        return cate1.getId().equals(cate2.getId());
    }
}
