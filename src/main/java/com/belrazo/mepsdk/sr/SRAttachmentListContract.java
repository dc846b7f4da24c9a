/*
 * Defines what passes between the attachment screen and its presenter. The presenter is
 * initialised with a UserBinder and attached to a View. The View receives the full attachment list
 * and then added, deleted and updated files.
 */
package com.belrazo.mepsdk.sr;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface SRAttachmentListContract {
    interface SRAttachmentPresenter extends MvpPresenter<View, UserBinder> {

    }

    interface View extends MvpView {

        void setAttachments(List<BinderFile> binderFiles);

        void onAttachmentAdded(List<BinderFile> binderFiles);

        void onAttachmentDelete(List<BinderFile> binderFiles);

        void onAttachmentUpdate(List<BinderFile> binderFiles);
    }
}
