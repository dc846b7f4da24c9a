/*
 * Presenter for a signing screen where the current user picks initials and a signature before
 * signing a SignatureFile. initialize must run before onViewCreate, because it builds the binder
 * interactor that onViewCreate loads and sets the file, signee and profile interactor that the
 * other methods read. createInitials either applies the initials at once or saves them to the
 * profile first. applyInitials then finds a signature path (cached, downloaded or the annotation
 * manager's) and passes it to updateSigneeSignature, which writes it for the signee on the file's
 * first page and sends the view on to signing. Every use of the view checks mView for null, since
 * onViewDestroy clears it while async callbacks may still arrive.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.util.List;

public class SignatureInitialsPresentImpl extends MvpPresenterBase<SignatureInitialsView, SignatureFile> implements SignatureInitialsPresenter, BinderFileFolderInteractor.OnSignatureFileCallback {
    public static final String TAG = "SignatureInitialsPresentImpl";

    /**
     * Set from getProfileInteractor in initialize; getInitials, getSignaturePath and the initials
     * flow dereference it, so they need initialize to have run.
     */
    MyProfileInteractor profileInteractor;

    private BinderFileFolderInteractorImpl fileInteractor;
    private BinderInteractorImpl binderInteractor;
    private SignatureFile signatureFile;
    private BinderSignee signee;
    /**
     * Shown in the file-deleted warning; read in initialize and read again once the binder has
     * loaded.
     */
    private String creatorName;

    @Override
    public void onViewCreate(SignatureInitialsView view) {
        this.mView = view;
        // Loads the binder that owns the signature file, which triggers the callback registered in
        // initialize to refresh the creator and signee and show the full name; binderInteractor is
        // null here unless initialize ran first.
        binderInteractor.load(signatureFile.getObjectId(), null);
    }

    @Override
    public void onViewDestroy() {
        this.mView = null;
    }

    @Override
    public void setsSignatureFileCallback(BinderObject binderObject) {
        // Subscribes to the binder's signature files so onSignatureFilesDeleted can warn when this
        // file is removed; cleanup releases the subscription.
        fileInteractor = new BinderFileFolderInteractorImpl();
        fileInteractor.init(binderObject, null, this);
        fileInteractor.subscribeSignatureFiles(null);
    }

    @Override
    public void initialize(SignatureFile binderFile) {
        this.signatureFile = binderFile;
        this.creatorName = UserNameUtil.getDisplayName(binderFile.getCreator());
        this.signee = signatureFile.getCurrentSignee();
        profileInteractor = getProfileInteractor();
        binderInteractor = new BinderInteractorImpl();
        // Only load success is handled, and its success flag is not checked: any call refreshes
        // the fields and shows the name.
        binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean success) {
                creatorName = UserNameUtil.getDisplayName(signatureFile.getCreator());
                signee = signatureFile.getCurrentSignee();
                String legalName = MyProfileInteractorImpl.getInstance().getLegalName();
                if (mView != null) {
                    // Prefers the profile's legal name and falls back to the actor's full name
                    // when it is empty, the same rule getDefaultFullName applies.
                    mView.showFullName(TextUtils.isEmpty(legalName) ? UserNameUtil.getActorFullName(MyProfileInteractorImpl.getInstance().getCurrentUser()) : legalName);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // The null checks let cleanup run before either interactor exists, and nulling them makes
        // a second call a no-op.
        if (fileInteractor != null) {
            fileInteractor.cleanup();
            fileInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public String getInitials() {
        return profileInteractor.getInitialsText();
    }

    @Override
    public String getDefaultFullName() {
        String legalName = MyProfileInteractorImpl.getInstance().getLegalName();
        return StringUtils.isEmpty(legalName) ? UserNameUtil.getActorFullName(MyProfileInteractorImpl.getInstance().getCurrentUser()) : legalName;
    }

    @Override
    public void getSignaturePath() {
        // Uses the cached signature path when present, otherwise downloads it and shows the path
        // from onComplete; download errors are ignored, so the view then shows nothing.
        String signature = profileInteractor.getSignature();
        if (!StringUtils.isEmpty(signature)) {
            if (mView != null)
                mView.showSignature(signature);
        } else {
            profileInteractor.downloadUserSignature(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String s, long l, long l1) {
                }

                @Override
                public void onComplete(String s, String s1) {
                    if (mView != null)
                        mView.showSignature(s1);
                }

                @Override
                public void onError(String s, int i, String s1) {
                }
            });
        }
    }

    @Override
    public void createInitials(String initials, int index, boolean defaultInitials) {
        if (mView != null) {
            mView.showProgress();
        }
        // Default initials skip the profile update and go straight to applyInitials; custom
        // initials are saved to the profile first and applied only on success, while failure hides
        // progress and shows an error.
        if (defaultInitials) {
            applyInitials(initials, index, defaultInitials);
        } else {
        profileInteractor.updateUserInitials(initials, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                applyInitials(initials, index, defaultInitials);
            }

            @Override
            public void onError(int i, String s) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showSomeError();
                }
            }
        });
        }
    }
    private void applyInitials(String initials, int index, boolean defaultInitials) {
        // The annotation manager's initials are set before any signature lookup, so they change
        // even if a later step fails.
        AnnotationDataMgr.getInstance().setInitialsText(initials);
        // Custom initials pair with the user's profile signature, downloaded if not cached;
        // default initials pair with the annotation manager's own signature path instead.
        if (!defaultInitials)
        {
            String signature = profileInteractor.getSignature();
            if(TextUtils.isEmpty(signature)) {
                profileInteractor.downloadUserSignature(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String requestId, long l, long l1) {
                    }

                    @Override
                    public void onComplete(String requestId, String str) {
                        updateSigneeSignature(str, initials, index);
                    }

                    @Override
                    public void onError(String requestId, int i, String msg) {
                        if (mView != null) {
                            mView.hideProgress();
                            mView.showSomeError();
                        }
                    }
                });
            }
            else{
                updateSigneeSignature(signature, initials, index);
            }
        }
        else
            updateSigneeSignature(AnnotationDataMgr.getInstance().getMySignaturePath(),  initials, index);
    }

    @Override
    public void createSignature(String fullName) {
    }

    @Override
    public void clearSignature() {
        if (mView != null) {
            mView.showProgress();
        }
        // On success the annotation manager's signature path is reset and the view is told true;
        // on failure the view is told false.
        profileInteractor.clearUserSignature(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (mView != null) {
                    mView.hideProgress();
                    AnnotationDataMgr.getInstance().setMySignaturePath(null);
                    mView.clearSignatureResult(true);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.clearSignatureResult(false);
                }
            }
        });
    }

    @Override
    public void updateSigneeSignature(String path, String initials, int index) {
        // A fresh page interactor bound to the file's first page is made on every call.
        PageProfileInteractor pageInteractor = new PageProfileInteractorImpl();
        pageInteractor.init(signatureFile.getFirstPage(), null);
        // The file name is the last path segment plus .png: "/data/sig/abc" gives "abc.png", and a
        // path without "/" keeps the whole string because lastIndexOf returns -1. A null path
        // makes substring throw, and the log leaves the fallback "null.png".
        String fileName = path + ".png";
        try {
            fileName = path.substring(path.lastIndexOf("/") + 1) + ".png";
        } catch (Exception e) {
            Log.e(TAG, "getName error");
        }
        // Success hides progress and moves the view on to signing; failure shows a generic error.
        pageInteractor.updateSigneeSignature(signee, path, fileName, initials, index, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.gotoSign();
                }
            }

            @Override
            public void onError(int i, String s) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showSomeError();
                }
            }
        });
    }

    @Override
    public void updateLegalName(String fullName) {
        // Skips the server update when the name equals the stored legal name or the user's actor
        // full name, so keeping the default name makes no call; the view gets updateLegalNameDone
        // whether the update succeeds or fails.
        if (StringUtils.equals(fullName, MyProfileInteractorImpl.getInstance().getLegalName())
                || StringUtils.equals(fullName, UserNameUtil.getActorFullName(MyProfileInteractorImpl.getInstance().getCurrentUser()))) {
            if (mView != null) {
                mView.updateLegalNameDone();
            }
        } else {
            MyProfileInteractorImpl.getInstance().updateUserLegalName(fullName, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (mView != null) {
                        mView.updateLegalNameDone();
                    }
                }

                @Override
                public void onError(int code, String errorMsg) {
                    if (mView != null) {
                        mView.updateLegalNameDone();
                    }
                }
            });
        }
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
        if (signatureFiles != null) {
            for (SignatureFile file : signatureFiles) {
				// Each deleted file is compared with the one being signed; a match warns with the
				// creator's name, once per matching entry in the list.
				if (signatureFile.equals(file)) {
					if (mView != null) {
						mView.showFileWasDeletedError(creatorName);
					}
				}
            }
        }
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> signatureFiles) {
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> signatureFiles) {
    }
    
    /**
     * Package-private; returns the shared profile singleton, which initialize stores in
     * profileInteractor.
     */
    MyProfileInteractor getProfileInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }

    /**
     * Downloads the user's signature only to log the outcome; the resulting path is not kept by
     * this presenter.
     */
    public void downloadMySignature()
    {
        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long progress, long max) {

            }

            @Override
            public void onComplete(String requestId, String filePath) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, filePath);

            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }
        });
    }
}
