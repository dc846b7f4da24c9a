/*
 * Presents one file's details: it reacts to event-bus actions for emailing a public link and for
 * copying the file into a chosen binder folder. File and page change notifications reach the view
 * only when they match the shown file's id. Sharing starts with a public view URL fetch for the
 * file's original resource. share and the email event are linked through pendingShareResource: a
 * successful fetch stores the resource, and event 112 with type 2 emails that resource's link and
 * then clears the field.
 */
package com.belrazo.binder.ui.flow.file;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFilePageDetailsPresenter;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class FileFlowDetailsPresenterImpl extends AbsFilePageDetailsPresenter<BinderFile> {

    public static final String TAG = "FileFlowDetailsPresenterImpl";

    /**
     * This holds the resource from the last successful share fetch. It is read by event 112 with
     * email type 2 and reset to null when the email call completes or fails.
     */
    private BinderResource pendingShareResource = null;

    @Override
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case 112: {
                // This is an unchecked cast; a null source yields an empty email list, and only
                // email type 2 acts on it.
                List<ContactInfo> source = (List<ContactInfo>) event.getSource();
                Bundle bundle = event.getArguments();
                int emailType = bundle.getInt("email_public_link_type");
                List<String> emails = new ArrayList<>();
                if (source != null) {
                    for (ContactInfo contactInfo : source) {
                        emails.add(contactInfo.getEmail());
                    }
                }
                if (emailType == 2) {
                    // Without a prior successful share there is nothing to email, so the event is
                    // dropped.
                    if (pendingShareResource == null) {
                        return;
                    }
                    // A fresh interactor is created and initialised with null for each email
                    // request.
                    BinderInteractor binderInteractor = new BinderInteractorImpl();
                    binderInteractor.init(null);
                    binderInteractor.emailPublicViewUrl(pendingShareResource, emails, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void param) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            pendingShareResource = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMsg);
                            pendingShareResource = null;
                        }
                    });
                }
                break;
            }
            case 119: {
                Bundle bundle = event.getArguments();
                final int module = bundle.getInt("action_module");
                // Only module 4, the value set by the fragment's copy-to chooser bundle, triggers
                // a copy.
                if (module == 4) {
                    Parcelable param = bundle.getParcelable("BinderFolderVO");
                    BinderFolderVO vo = (BinderFolderVO) Parcels.unwrap(param);
                    // With no folder in the event, parentFolder is null and is passed to copyFiles
                    // as is.
                    BinderFolder parentFolder = vo != null ? vo.toBinderFolder() : null;
                    UserBinder binder = (UserBinder) event.getSource();
                    // A missing target binder aborts the copy before any progress is shown.
                    if (binder == null) {
                        return;
                    }
                    BinderFile file = mBaseObject;
                    if (file != null) {
                        if (mFileInteractor != null) {
                            List<BinderFile> files = new ArrayList<>();
                            files.add(file);
                            // Progress is shown only when a copy really starts and is hidden on
                            // both completion and error.
                            showProgress();

                            boolean isAllowedToCopyFeedResource = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                            List<String> conflictFileNames = bundle.getStringArrayList("arg_file_list");
                            // Target names are computed from the file list and the conflicting
                            // names the chooser placed in arg_file_list.
                            List<String> names = BinderFileUtil.getNextNames(files, conflictFileNames);
                            mFileInteractor.copyFiles(files, binder.getBinderId(), parentFolder, names, isAllowedToCopyFeedResource, false, new Interactor.Callback<List<BinderFile>>() {
                                @Override
                                public void onCompleted(List<BinderFile> param) {
                                    hideProgress();
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, errorMsg);
                                    hideProgress();
                                }
                            });
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void subscribeFileCallback() {
        super.subscribeFileCallback();
        // Update the file list flow when invoked..
        if (null != mBaseObject) {
            BinderFolder folder = mBaseObject.getParent();
            // This subscribes to the files of the base object's parent folder, so changes to the
            // shown file arrive through the onBinderFiles callbacks below; it requires
            // mFileInteractor to be non-null.
            mFileInteractor.subscribeSubFiles(folder, null);
        } else {
            Log.w(TAG, "subscribeFileCallback: no base object!");
        }
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> updated) {
        Log.i(TAG, "onBinderFilesUpdated");

        // Matching is by id against mBaseObject, which must be non-null; the view is notified at
        // most once per batch.
        for (BinderFile file : updated) {
            if (TextUtils.equals(file.getId(), mBaseObject.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectUpdate();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderFilesDeleted(final List<BinderFile> deleted) {
        Log.i(TAG, "onBinderFilesDeleted");
        for (BinderFile file : deleted) {
            if (TextUtils.equals(file.getId(), mBaseObject.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectDelete();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesCreated");
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {
        Log.i(TAG, "onBinderFileOrderUpdated");
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> updated) {

    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {

    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> deleted) {

    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> updated) {
        Log.i(TAG, "onBinderPagesUpdated");
        for (BinderPage page : updated) {
            BinderFile file = page.getFile();
            // A page without a file ends the whole scan, so pages after it in the list are not
            // checked.
            if (file == null) {
                return;
            }
            if (TextUtils.equals(file.getId(), mBaseObject.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectUpdate();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> deleted) {
        Log.i(TAG, "onBinderPagesDeleted");
        for (BinderPage page : deleted) {
            // As in onBinderPagesUpdated, a page with no file stops the loop instead of being
            // skipped.
            BinderFile file = page.getFile();
            if (file == null) {
                return;
            }
            if (TextUtils.equals(file.getId(), mBaseObject.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectDelete();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesCreated");
    }

    @Override
    public void share(BinderFile binderFile) {
        // A null file is ignored; a file without an original resource falls back to sharing its
        // first page.
        if (binderFile == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        BinderResource resource = binderFile.getOriginalResource();
        if (resource == null) {
            Log.w(TAG, "No original resource found!");
            BinderPage page = binderFile.getFirstPage();
            sharePage(page);
            return;
        }

        // Progress is shown before the fetch, and each callback hides it only when a view is still
        // attached.
        if (mView != null) {
            mView.showProgress();
        }

        mBinderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onResourcePublicViewUrlRequestFailed(errorCode, errorMessage);
                }
            }

            @Override
            public void onRequestPublicViewUrlSuccess(String email, String openInURL, String shareURL) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onResourcePublicViewUrlRequestSuccess(binderFile, email, openInURL, shareURL);
                }
                // The resource is stored even when the view is gone, so a later email event for
                // type 2 can still use it.
                pendingShareResource = resource;
            }
        });
    }
}
