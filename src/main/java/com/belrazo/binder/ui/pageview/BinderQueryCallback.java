/*
 * Finishes a copy into another binder once the binder has been loaded. On success it announces the
 * binder switch on the default EventBus and passes the copy back to the presenter. On failure it
 * reports the copy as failed to the view. It reads the presenter, folder and file from the
 * CopyFileToBinderCallback that created it.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

class BinderQueryCallback implements Interactor.Callback<UserBinder> {
    final CopyFileToBinderCallback parent;
    /**
     * Holds the id that the parent received as its result. The copy targets this id, while the
     * parent's binderId goes into the event and the error report.
     */
    final String binderId;
    BinderQueryCallback(CopyFileToBinderCallback parent, String binderId) {
        this.parent = parent;
        this.binderId = binderId;
    }

    @Override
    public void onCompleted(UserBinder response) {
        Log.i(PagerPresenterImpl.logTag, "queryBinder: success==" + response);
        // Carries the parent's binderId together with the loaded binder, and is posted before the
        // copy is started.
        SwitchBinderEvent event = new SwitchBinderEvent(null, this.parent.binderId, response);
        EventBus.getDefault().post(event);
        this.parent.presenter.copyFileForContentLibrary(this.binderId, this.parent.folder, this.parent.file);
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(PagerPresenterImpl.logTag, "queryBinder: errorCode={}, message={}", errorCode, message);
        // With no view attached the failure is only logged.
        if (this.parent.presenter.view == null) {
            return;
        }
        PagerView pagerView = this.parent.presenter.view;
        String requestedBinderId = this.parent.binderId;
        BinderFolder binderFolder = this.parent.folder;
        BinderFile binderFile = this.parent.file;
        // Only error code 3000 sets this flag to true; any other code reports a plain failure.
        boolean passwordRequired = errorCode == 3000;
        pagerView.copyFileFailed(requestedBinderId, binderFolder, binderFile, passwordRequired);
    }
}
