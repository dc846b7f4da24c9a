/*
 * Defines the callbacks a signer-selection screen receives: the user list to filter, the result of
 * creating signers, the reorder result and load errors.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface SelectSignerView extends MvpView {
    void setUsers(List<UserObject> list);

    void createSignerSuccess();

    void createSignerError();

    void setOrderResult(boolean isSuccess);

    void showErrorMessage(boolean isNetworkError);
}
