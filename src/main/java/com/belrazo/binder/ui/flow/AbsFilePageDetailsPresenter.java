/*
 * Presents file and page details for a flow and adds file operations on top of the generic flow
 * details presenter. When the binder finishes loading, onBinderLoadSuccess creates the file
 * interactor. deleteFile, sharePage, the page-list requestDownloadUrl and the email link flow all
 * call that interactor, so they need the load to have happened first. Public view URL requests
 * show progress on the view, then report the result through it and hide progress on success or
 * failure. sharePage remembers the shared page as pending, and a later matching action event
 * emails that page's link to the chosen contacts; cleanup releases both interactors and the cached
 * page elements.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.Subscribe;

public abstract class AbsFilePageDetailsPresenter<T extends EntityBase>
        extends AbsFlowDetailsPresenter<FileFlowDetailsView, T>
        implements BinderFileFolderInteractor.OnBinderFileFolderCallback, PageElementsDataProvider {
    private static final String TAG = "AbsFilePageDetailsPresenter";
    /**
     * Set by subscribeFileCallback and reset to null by cleanup; deleteFile, sharePage, the
     * page-list download request and the email branch of onSubscribeEvent use it without checking
     * for null.
     */
    protected BinderFileFolderInteractor mFileInteractor;
    /**
     * Holds the latest element list from the page element subscription; getPageElements reads it,
     * and cleanup clears it to null.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();
    /**
     * Interactor of the latest element subscription, released on the next request or cleanup.
     */
    private PageProfileInteractor mPageProfileInteractor;
    /**
     * Holds the page that sharePage last got a public link for, which the email branch of
     * onSubscribeEvent sends; it goes back to null once that email request succeeds or fails.
     */
    private List<BinderPage> pendingPages = null;

    public abstract void share(T flow);

    /**
     * Returns false here; subclasses can override it.
     */
    public boolean handleShareResource(String emails, String customMessage, String allow) {
        return false;
    }

    @Override
    public void cleanup() {
        // The parent cleanup runs first. Each interactor is then released and set to null, so a
        // second cleanup call skips them.
        super.cleanup();
        if (this.mFileInteractor != null) {
            this.mFileInteractor.cleanup();
            this.mFileInteractor = null;
        }
        if (this.mPageProfileInteractor != null) {
            this.mPageProfileInteractor.cleanup();
            this.mPageProfileInteractor = null;
        }
        // After this, getPageElements returns null until a new subscription delivers elements.
        this.pageElements.set(null);
    }

    public void deleteFile(BinderFile deleteFile) {
        // A null file is only logged, and nothing reaches the interactor.
        if (deleteFile == null) {
            Log.w(TAG, "< file> cannot be null!");
        } else {
            // The single file is wrapped in a one-element list because the interactor takes a
            // list. The result is only logged and the view is never told.
            this.mFileInteractor.deleteFiles(Arrays.asList(new BinderFile[] {deleteFile}),
                    new Interactor.Callback<Void>() {
                        public void onCompleted(Void aVoid) {
                            Log.e(AbsFilePageDetailsPresenter.TAG, "deleteFile(), success!");
                        }

                        public void onError(int errorCode, String errorMessage) {
                            Log.e(AbsFilePageDetailsPresenter.TAG,
                                    "deleteFile(), errorCode={}, message={}", Integer.valueOf(
                                            errorCode),
                                    errorMessage);
                        }
                    });
        }
    }

    /**
     * Releases any earlier subscription and starts a new one for this page, so at most one element
     * subscription stays held by the presenter. The return value is whatever the shared reference
     * holds when the method returns. That is the new list if the callback has already run,
     * otherwise a list from an earlier delivery, or null.
     */
    public List<BinderPageElement> getPageElements(BinderPage binderPage) {
        if (this.mPageProfileInteractor != null) {
            this.mPageProfileInteractor.cleanup();
        }
        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        this.mPageProfileInteractor = pageProfileInteractor;
        pageProfileInteractor.init(binderPage, null);
        pageProfileInteractor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            public void onCompleted(List<BinderPageElement> object) {
                AbsFilePageDetailsPresenter.this.pageElements.set(object);
            }

            public void onError(int errorCode, String errorMessage) {
                Log.e(AbsFilePageDetailsPresenter.TAG,
                        "subscribeElements(), errorCode={}, message={}", Integer.valueOf(errorCode),
                        errorMessage);
            }
        });
        return this.pageElements.get();
    }

    /**
     * Passes the failure to the share callback registered with MXUICustomizer. Returns true when a
     * callback is registered and false when none is.
     */
    public boolean handleShareResourceFailed(int errorCode, String errorMessage) {
        ShareResourceCallback shareResourceCallback =
                MXUICustomizer.getShareResourceCallback();
        if (shareResourceCallback != null) {
            shareResourceCallback.shareResourceFailed(errorCode, errorMessage);
            return true;
        }
        return false;
    }

    /**
     * Runs the parent load handling first and then creates the file interactor that the file
     * operations below need.
     */
    public void onBinderLoadSuccess(boolean didBoardView) {
        super.onBinderLoadSuccess(didBoardView);
        subscribeFileCallback();
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only action events with this id are handled; all other events are ignored.
        if (event.getId() == 112) {
            int type = event.getArguments().getInt("email_public_link_type");
            // The event source is cast to a contact list. A null source leaves inviteEmails empty
            // but does not stop the request below.
            List<ContactInfo> selectedContacts = (List) event.getSource();
            List<String> inviteEmails = new ArrayList();
            if (selectedContacts != null) {
                for (ContactInfo orgContectInfo : selectedContacts) {
                    inviteEmails.add(orgContectInfo.getEmail());
                }
            }
            // The emails are collected first in every case. An email is sent only for link type 1,
            // and only when sharePage has left a pending page.
            if (type != 1) {
                return;
            }
            if (this.pendingPages == null) {
                return;
            }
            // Both outcomes clear pendingPages. After the request finishes, a later event sends
            // nothing until sharePage runs again.
            this.mFileInteractor.emailPublicViewUrl(null, null, this.pendingPages,
                    inviteEmails, null,
                    new Interactor.Callback<Void>() {
                        public void onCompleted(Void v) {
                            Log.d(AbsFilePageDetailsPresenter.TAG,
                                    "emailPublicViewUrl onCompleted");
                            AbsFilePageDetailsPresenter.this.pendingPages = null;
                        }

                        public void onError(int errorCode, String errorMessage) {
                            Log.e(AbsFilePageDetailsPresenter.TAG,
                                    "emailPublicViewUrl errorCode = {}, message = {}",
                                    Integer.valueOf(errorCode), errorMessage);
                            AbsFilePageDetailsPresenter.this.pendingPages = null;
                        }
                    });
        }
    }

    /**
     * Builds an authenticated board link for one resource. It returns at once for a null resource
     * and does nothing when the parent has no binder interactor. Progress is shown before the
     * fetch. Progress is hidden only if the view is still attached when the callback arrives.
     */
    public void requestDownloadUrl(final String urlPath, final BinderResource pageResource) {
        if (pageResource == null) {
            return;
        }
        // The name with its extension is captured now so the success callback can hand it to the
        // view together with the resource's file.
        final String fileName = pageResource.getNameWithExt();
        if (this.mBinderInteractor != null) {
            if (this.mView != null) {
                this.mView.showProgress();
            }
            this.mBinderInteractor.fetchPublicViewUrl(pageResource,
                    new OnRequestPublicViewUrlCallback() {
                        public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                            Log.e(AbsFilePageDetailsPresenter.TAG,
                                    "fetchPublicViewUrlForShare errorCode = {}, message = {}",
                                    Integer.valueOf(errorCode), errorMessage);
                            if (AbsFilePageDetailsPresenter.this.mView != null) {
                                AbsFilePageDetailsPresenter.this.mView
                                        .onRequestDownloadUrlFailed(errorCode, errorMessage);
                                AbsFilePageDetailsPresenter.this.mView
                                        .hideProgress();
                            }
                        }

                        public void onRequestPublicViewUrlSuccess(String viewUrl,
                                                                  String pictureUrl, String downloadUrl) {
                            Log.d(AbsFilePageDetailsPresenter.TAG,
                                    "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
                                    viewUrl, pictureUrl, downloadUrl);
                            // Only the host part and the token come from outside this presenter.
                            // For example, object id "B1" and urlPath "/p" give the domain URL
                            // followed by "/board/B1/p".
                            String bookUrl =
                                    ApplicationDelegate.getInstance().getDomainUrl() + "/board/"
                                            + AbsFilePageDetailsPresenter.this.mBinderObject
                                            .getObjectId() + urlPath;
                            // Takes the text from the last "&t=" to the end. For example,
                            // "...?a=1&t=42" gives "&t=42". Without "&t=" no token is added.
                            int tokenIndex = downloadUrl.lastIndexOf("&t=");
                            String authUrl = bookUrl + (tokenIndex >= 0 ? downloadUrl.substring(
                                    tokenIndex,
                                    downloadUrl.length()) : "");
                            if (AbsFilePageDetailsPresenter.this.mView != null) {
                                AbsFilePageDetailsPresenter.this.mView
                                        .onRequestDownloadUrlSuccess(authUrl, fileName,
                                                pageResource.getFile());
                                AbsFilePageDetailsPresenter.this.mView
                                        .hideProgress();
                            }
                        }
                    });
        }
    }

    /**
     * Shares one page by requesting its public view URL. A GIF page is sent as its file and any
     * other page is sent as a page, with the unused list left null. Progress is shown first and
     * hidden on either result.
     */
    public void sharePage(final BinderPage page) {
        if (this.mView != null) {
            this.mView.showProgress();
        }
        boolean isGif = page.isGif();
        List<BinderPage> list = null;
        List<BinderFile> files = isGif ? Arrays.asList(new BinderFile[] {page.getFile()}) : null;
        if (!isGif) {
            list = Arrays.asList(new BinderPage[] {page});
        }
        this.mFileInteractor.requestPublicViewUrl(files, list,
                new OnRequestPublicViewUrlCallback() {
                    public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                        if (AbsFilePageDetailsPresenter.this.mView != null) {
                            AbsFilePageDetailsPresenter.this.mView
                                    .hideProgress();
                            AbsFilePageDetailsPresenter.this.mView
                                    .onPagePublicViewUrlRequestFailed(
                                            errorCode, errorMessage);
                        }
                    }

                    public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl,
                                                              String downloadUrl) {
                        if (AbsFilePageDetailsPresenter.this.mView != null) {
                            AbsFilePageDetailsPresenter.this.mView
                                    .hideProgress();
                            AbsFilePageDetailsPresenter.this.mView
                                    .onPagePublicViewUrlRequestSuccess(page, viewUrl,
                                            pictureUrl, downloadUrl);
                        }
                        // This is set even when the view is gone, so a later email event can still
                        // send this page. On failure, pendingPages keeps its earlier value.
                        AbsFilePageDetailsPresenter.this.pendingPages =
                                Arrays.asList(new BinderPage[] {page});
                    }
                });
    }

    /**
     * Registers this presenter as the file and folder callback for the current binder object.
     */
    public void subscribeFileCallback() {
        this.mFileInteractor = new BinderFileFolderInteractorImpl();
        this.mFileInteractor.init(this.mBinderObject, this, null);
    }

    /**
     * Requests a download link for a list of pages. All pages go into the public view URL request,
     * but only the first page gives the file name and the file passed to the view. A null or empty
     * list does nothing.
     */
    public void requestDownloadUrl(final String urlPath, final List<BinderPage> pages,
                                   final boolean isOriginal) {
        if (pages != null) {
            if (!pages.isEmpty()) {
                BinderPage page = pages.get(0);
                final BinderFile file = page.getFile();
                // When the file is missing or has no name, the page's sequence number is used
                // instead; for example, sequence 3 gives "3".
                String name = file != null ? file.getName() : null;
                if (TextUtils.isEmpty(name)) {
                    name = String.valueOf(page.getSequence());
                }
                // Pages of type 70 get ".mp4" appended before the next step.
                if (page.getType() == 70) {
                    name = name + ".mp4";
                }
                // For a non-original download, everything from the first dot onward is dropped and
                // ".pdf" is added. "report.v2.docx" becomes "report.pdf", "3" becomes "3.pdf", and
                // a type-70 name such as "clip.mp4" becomes "clip.pdf".
                if (!isOriginal) {
                    if (name.contains(".")) {
                        name = name.substring(0, name.indexOf("."));
                    }
                    name = name + ".pdf";
                }
                if (this.mView != null) {
                    this.mView.showProgress();
                }
                // Copied into a final local variable so the anonymous callback can read it.
                final String fileName = name;
                this.mFileInteractor.requestPublicViewUrl(null, pages,
                        new OnRequestPublicViewUrlCallback() {
                            public void onRequestPublicViewUrlFailed(int errorCode,
                                                                     String errorMessage) {
                                Log.e(AbsFilePageDetailsPresenter.TAG,
                                        "requestPublicViewUrl(), code={}, message={}", Integer
                                                .valueOf(errorCode),
                                        errorMessage);
                                if (AbsFilePageDetailsPresenter.this.mView != null) {
                                    AbsFilePageDetailsPresenter.this.mView
                                            .hideProgress();
                                    AbsFilePageDetailsPresenter.this.mView
                                            .onRequestDownloadUrlFailed(errorCode, errorMessage);
                                }
                            }

                            public void onRequestPublicViewUrlSuccess(String viewUrl,
                                                                      String pictureUrl, String downloadUrl) {
                                Log.d(AbsFilePageDetailsPresenter.TAG,
                                        "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}",
                                        viewUrl, pictureUrl, downloadUrl);
                                // The link is built as in the single-resource variant, but the
                                // view receives the first page's file.
                                String bookUrl =
                                        ApplicationDelegate.getInstance().getDomainUrl()
                                                + "/board/" + AbsFilePageDetailsPresenter.this
                                                .mBinderObject.getObjectId() + urlPath;
                                // The same token rule applies as in the single-resource variant.
                                int tokenIndex = downloadUrl.lastIndexOf("&t=");
                                String authUrl = bookUrl + (tokenIndex >= 0 ? downloadUrl.substring(
                                        tokenIndex,
                                        downloadUrl.length()) : "");
                                if (AbsFilePageDetailsPresenter.this.mView != null) {
                                    AbsFilePageDetailsPresenter.this.mView
                                            .hideProgress();
                                    AbsFilePageDetailsPresenter.this.mView
                                            .onRequestDownloadUrlSuccess(authUrl, fileName, file);
                                }
                            }
                        });
            }
        }
    }
}
