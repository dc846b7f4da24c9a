/*
 * Declares the callbacks a flow details screen receives. They cover full feed loads and
 * incremental add, update and delete notices, member and bot reloads, flow data readiness, role
 * and header refreshes, and alerts for upload, invite and deleted-binder errors.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface FlowDetailsView extends MvpView {
    void checkShowPingUserAlerts(List<String> userIds, List<BinderMember> members);

    void dismissLargerFileAlertDialog();

    void navigateToBotAutoLink(String link);

    void notifyBaseObjectDelete();

    void notifyBaseObjectUpdate();

    void notifyChecklistUpdate();

    /**
     * These carry only the affected feeds, while setListData supplies the whole list.
     */
    void notifyItemsAdded(List<BinderFeed> feeds);

    void notifyItemsDeleted(List<BinderFeed> feeds);

    void notifyItemsUpdated(List<BinderFeed> feeds);

    void onBinderMemberCreated(List<BinderMember> members);

    void onClose();

    void onFlowDataReady(BinderFlow binderFlow);

    void onWhiteboardCreatedSuccess(BinderFile binderFile);

    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<Bot> bots);

    void setListData(List<BinderFeed> feeds);

    void showBinderDeletedAlert();

    void showInviteErrorDlg();

    void showLargerFileUploadAlert();

    void showUploadFileErrorDialog(int errorCode, String message);

    void updateHeaderView();

    void updateOwnerCapTags();

    void updateViewsAfterRoleChange(boolean roleChanged);
}
