/*
 * Decides whether the external badge shows by delegating to MEPUIUtil.canShowExternalBadge; null
 * input always gives false.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.sdk.common.impl.UserBinderUtils;

/**
 * Whether the "external" badge shows beside a user or a conversation; only internal users see it.
 */
public class ExtUtils {

    public static boolean canShowExtIndicator(UserObject user) {
        return user != null && MEPUIUtil.canShowExternalBadge(user);
    }

    public static boolean canShowExtIndicator(BinderObject binder) {
        if (binder == null) {
            return false;
        }
        // The binder object is looked up as a UserBinder by its id; a binder without one shows no
        // badge.
        UserBinder userBinder = UserBinderUtils.getUserBinder(binder.getBinderId());
        return userBinder != null && MEPUIUtil.canShowExternalBadge(userBinder);
    }
}
