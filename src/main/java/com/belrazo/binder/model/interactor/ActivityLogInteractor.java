/*
 * Declares an interactor for posting user activity records, with one overload that also carries an
 * account id, plus a cleanup hook.
 */
package com.belrazo.binder.model.interactor;

public interface ActivityLogInteractor extends Interactor {

    void cleanup();
    void postActivityLog(String group_id, String type_id, String ip, String binder_id, String detail, Callback<Void> resultCallback);
    void postActivityLog(String account_id, String group_id, String type_id, String ip, String binder_id, String detail, Callback<Void> resultCallback);
}
