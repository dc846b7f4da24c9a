/*
 * MVP contract for the rearrange-pages screen. The View shows a page list and a processing tip,
 * and PresenterImpl loads the file's pages and creates new files in the file's parent folder.
 * initialize must run before onViewCreate and the file calls, because it sets the file, the folder
 * and the interactor they use. onViewDestroy clears the view so that later results are dropped
 * instead of reaching a destroyed screen.
 */
package com.belrazo.binder.ui.rearrange;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface RearrangeFileContract {
    interface View extends MvpView {
        void setListItems(List<BinderPage> pages);

        void showProcessingTip();
    }

    class PresenterImpl implements MvpPresenter<View, BinderFile> {
        private BinderFile file;

        private View view;
        private BinderFileFolderInteractor interactor;
        private BinderFolder folder;

        @Override
        public void cleanup() {
        }

        @Override
        public void onViewDestroy() {
            this.view = null;
        }

        @Override
        public void initialize(BinderFile file) {
            // A null file is accepted here; the folder and binder id then stay unset, but the
            // interactor is still created and initialized.
            this.file = file;
            if (file != null)
                folder = file.getParent();
            this.interactor = new BinderFileFolderInteractorImpl();
            BinderObject binder = new BinderObject();
            if (file != null)
                binder.setObjectId(file.getBinderId());
            this.interactor.init(binder, null, null);
        }

        @Override
        public void onViewCreate(View view) {
            this.view = view;
            if (view != null) {
                view.setListItems(file.getPages());
            }
        }

        public void checkFileExists(String name, Interactor.Callback<Boolean> callback) {
            // The name is checked inside the parent folder stored by initialize, and the answer
            // arrives through callback.
            interactor.checkFileExists(name, folder, callback);
        }

        public void createNewFile(List<BinderPage> pages, String name) {
            interactor.createFile(pages, name, folder, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // The result may arrive after onViewDestroy has set view to null, hence the
                    // check before touching it.
                    if (view != null) {
                        view.showProcessingTip();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // Only the message text reaches the view; errCode is not passed on.
                    if (view != null)
                        view.showError(errMsg);
                }
            });
        }
    }
}
