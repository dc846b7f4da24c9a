/*
 * Presenter that connects a PagerView to the interactors for one binder, driving page viewing,
 * sharing, downloads, copy and move, comments, bookmarks, pins, web-note editing and the whole
 * e-signature flow. initialize must run before onViewCreate: it builds the page-view and
 * file-folder interactors and registers on EventBus, and onViewCreate then loads the binder. The
 * binder callbacks set binderLoaded, fetch privileges, tags and bots, and resume a pending signing
 * session through reloadPages and startMySign. Signing state (currentSignFile, signElements,
 * signElementPages, the color arrays) is shared across startMySign, the next/prev element lookups
 * and the signature-file callbacks. ActionEvents from EventBus are dispatched by id in
 * onSubscribeEvent, and cleanup releases every interactor and unregisters.
 */
package com.belrazo.binder.ui.pageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.PinManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Document;

import ext.org.apache.commons.lang3.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

/**
 * Implements several interactor callback interfaces itself, so the interactors created in
 * initialize and onViewCreate report binder, tag, page and signature-file changes straight back
 * into this object. Every asynchronous result re-reads the view field before touching the UI,
 * because the view can be dropped by onViewDestroy while requests are still in flight.
 */
public class PagerPresenterImpl
        implements PagerPresenter, BinderFileFolderInteractor.OnBinderFilePageCallback, PageElementsDataProvider, BinderFileFolderInteractor.OnSignatureFileCallback, BinderInteractor.OnBinderCallback, BinderInteractor.OnBinderTagCallback {
    static final String logTag = "PagerPresenterImpl";
    /**
     * Page types for which isClipSupported answers true; selectClipFile passes the same list to
     * the file selector as page_type_white_list, so the selector and the clip check accept the
     * same set of types.
     */
    private static final Integer[] pageTypeWhiteList = {0, 10, 20, 50, 60};
    /**
     * Set true by onBinderLoadSuccess when the load is up to date, or by the first
     * onBinderUpToDate, and cleared by cleanup. startMySign refuses to run on a non-anonymous
     * binder while it is false, and reloadPages ignores subscription errors until it is true.
     */
    private boolean binderLoaded;
    /**
     * The three privilege sets stay null until fetchBinderMemberPrivileges gets an answer or falls
     * back to fixed values on error; getBinderMemberPrivileges picks one of them by the binder's
     * access type.
     */
    private BinderMemberPrivileges editorPrivileges;
    private BinderMemberPrivileges ownerPrivileges;
    private BinderMemberPrivileges viewerPrivileges;
    /**
     * Null before onViewCreate and after onViewDestroy; each callback checks it first, so a result
     * that arrives after the view is gone updates only presenter state.
     */
    PagerView view;
    private PageViewInteractor pageViewInteractor;
    BinderInteractor binderInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderFlowInteractor flowInteractor;
    private PinManager pinManager;
    BinderObject binder;
    private String binderObjectId;
    private PageProfileInteractor pageProfileInteractor;
    /**
     * False from the start of reloadPages until its page subscription first completes; the
     * binder-load callbacks call reloadPages again only while it is still false, so a pending sign
     * file is not subscribed twice.
     */
    private boolean pagesLoaded;
    /**
     * Remembered from the last successful sharePage and consumed by the email event of link type
     * 1, which clears it after the attempt.
     */
    private List<BinderPage> publicViewPages;
    /**
     * Holds the single file from the last successful non-signature shareFile and is read by the
     * email event of link type 3; it is created in the constructor so that path never meets null.
     */
    private List<BinderFile> publicViewFiles;
    /**
     * The converted PDF of a shared signature file, read by the email event of link type 2 and
     * cleared after that email attempt.
     */
    private BinderResource publicViewResource;
    private BinderFile lockedFile;
    /**
     * The signature file being prepared or signed. It is set by createSignFile, reloadPages and
     * initSign, and read by nearly every sign method; most of them return a neutral value when it
     * is null.
     */
    SignatureFile currentSignFile;
    /**
     * Marks a signature file this presenter is deleting, so onSignatureFilesDeleted does not
     * report the user's own delete as an outside deletion. It is cleared only on a successful
     * delete.
     */
    private SignatureFile pendingDeleteSignFile;
    /**
     * Palettes set through setSignColors and indexed modulo their length inside startMySign's
     * element callbacks, which read them without a null check; setSignColors therefore has to run
     * before those callbacks do.
     */
    private String[] signFieldColors;
    private String[] signFieldHandlerColors;
    /**
     * The current signee's signature elements in the order the element callbacks delivered them,
     * with each element's page in the map; both are rebuilt by startMySign and read by
     * getNextSignElement, getPrevSignElement and getPageByElement.
     */
    private List<BinderSignatureElement> signElements;
    private Map<BinderSignatureElement, BinderPage> signElementPages;
    /**
     * Completed at the end of startMySign; when startMySign returns early because the binder is
     * not loaded, it stays pending until a load callback calls startMySign again.
     */
    private Interactor.Callback<Void> signInitCallback;
    /**
     * Chosen in startSignWithAnnotation and passed to every later createSignatureFile call.
     */
    boolean signWithAnnotation;
    private boolean hasOwnerDelegate;
    /**
     * Owner capability tags from onBinderUpToDate. While null, or when a key is missing, each has*
     * feature check answers true.
     */
    private Map<String, String> tags;
    /**
     * Driven by updateSocialSuspended from the binder's tags; when true, isSuspended answers true
     * without looking at members.
     */
    private boolean socialSuspended;
    /**
     * Starts as an empty list and is replaced wholesale by reloadMentionList;
     * createPositionComments hands it to the view to check mentioned users.
     */
    private List<BinderMember> mentionMembers;
    /**
     * Written by the element subscription callback started in getPageElements and read back by
     * that method; cleanup sets it to null.
     */
    private AtomicReference<List<BinderPageElement>> pageElements;
    private PageProfileInteractor pageElementsInteractor;
    /**
     * True while submitSignatureFile is in flight, and also set by onSignatureFilesUpdated when it
     * navigates away; in both cases it stops onSignatureFilesUpdated from treating the next update
     * as signing done elsewhere.
     */
    private boolean signSubmitting;
    /**
     * Accumulators for stage 4 of isAllElementSigned: reset before the page loop, written by the
     * element callbacks and read after the loop.
     */
    private boolean allElementsSigned;
    private boolean signElementFound;

    /**
     * The typing, signature-file-created and enter-binder callbacks are part of the implemented
     * interfaces but carry no work in this presenter.
     */
    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long ts) {
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> list) {
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
    }

    /**
     * publicViewFiles starts as an empty list because shareFile and the email event use it without
     * a null check, while publicViewPages starts null to mean that no page has been shared yet.
     */
    public PagerPresenterImpl() {
        this.mentionMembers = new ArrayList<>();
        this.binderLoaded = false;
        this.publicViewResource = null;
        this.publicViewPages = null;
        this.publicViewFiles = new ArrayList<>();
        this.pageElements = new AtomicReference<>();
        this.signSubmitting = false;
        this.allElementsSigned = false;
        this.signElementFound = false;
    }

    /**
     * Must run before onViewCreate, which uses binderInteractor and binderObjectId set here. The
     * page-view and file-folder interactors get this presenter as their callback, the pin manager
     * is bound to this binder's id, and EventBus registration lasts until cleanup.
     */
    @Override
    public void initialize(BinderObject binderObject) {
        this.binder = binderObject;
        PageViewInteractorImpl pageViewInteractorImpl = new PageViewInteractorImpl();
        this.pageViewInteractor = pageViewInteractorImpl;
        pageViewInteractorImpl.init(binderObject, this);
        this.binderInteractor = new BinderInteractorImpl();
        BinderFileFolderInteractorImpl binderFileFolderInteractorImpl = new BinderFileFolderInteractorImpl();
        this.fileFolderInteractor = binderFileFolderInteractorImpl;
        binderFileFolderInteractorImpl.init(this.binder, null, this);
        this.binderObjectId = binderObject.getObjectId();
        this.pinManager = new PinManager(SdkFactory.getBinderSdk(), this.binder.getObjectId());
        EventBus.getDefault().register(this);
    }

    /**
     * Both callback slots of binderInteractor receive this presenter, which implements the binder
     * and the tag callback interfaces; load then leads to onBinderLoadSuccess or a failure
     * callback. Anonymous binders subscribe to signature files here, while other binders do it in
     * onBinderLoadSuccess.
     */
    @Override
    public void onViewCreate(PagerView pagerView) {
        this.view = pagerView;
        this.binderInteractor.init(this, this);
        this.binderInteractor.load(this.binderObjectId, null);
        if (this.binder.isAnonymousBinder()) {
            BinderFileFolderInteractor binderFileFolderInteractor = this.fileFolderInteractor;
            if (binderFileFolderInteractor != null) {
                binderFileFolderInteractor.subscribeSignatureFiles(null);
            }
        }
    }

    /**
     * Each interactor is cleaned up and its field set to null, so methods that guard on those
     * fields do nothing afterwards. Signing and sharing state is dropped so a reused presenter
     * does not resume an old session, and the EventBus unregistration pairs with the registration
     * in initialize.
     */
    @Override
    public void cleanup() {
        PageViewInteractor pageViewInteractor = this.pageViewInteractor;
        if (pageViewInteractor != null) {
            pageViewInteractor.cleanup();
            this.pageViewInteractor = null;
        }
        BinderInteractor binderInteractor = this.binderInteractor;
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            this.binderInteractor = null;
        }
        BinderFileFolderInteractor binderFileFolderInteractor = this.fileFolderInteractor;
        if (binderFileFolderInteractor != null) {
            binderFileFolderInteractor.cleanup();
            this.fileFolderInteractor = null;
        }
        BinderFlowInteractor binderFlowInteractor = this.flowInteractor;
        if (binderFlowInteractor != null) {
            binderFlowInteractor.cleanup();
            this.flowInteractor = null;
        }
        PinManager pinManager = this.pinManager;
        if (pinManager != null) {
            pinManager.cleanup();
        }
        this.lockedFile = null;
        this.currentSignFile = null;
        this.signInitCallback = null;
        this.binderLoaded = false;
        this.publicViewResource = null;
        this.publicViewPages = null;
        if (this.pageElementsInteractor != null) {
            this.pageElementsInteractor.cleanup();
            this.pageElementsInteractor = null;
        }
        this.pageElements.set(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Releases only the page profile interactor used for position comments and drops the view; the
     * other interactors stay alive until cleanup, and their late results see a null view and skip
     * the UI.
     */
    @Override
    public void onViewDestroy() {
        PageProfileInteractor pageProfileInteractor = this.pageProfileInteractor;
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
            this.pageProfileInteractor = null;
        }
        this.view = null;
    }

    /**
     * Example: a page of type 20 is in the list and returns true, a page of type 70 is not and
     * returns false, and a null page returns false.
     */
    @Override
    public boolean isClipSupported(BinderPage binderPage) {
        if (binderPage == null) {
            return false;
        }
        int type = binderPage.getType();
        for (Integer num : pageTypeWhiteList) {
            if (type == num.intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Progress is shown before the request; both outcomes hide it only when a view exists.
     */
    @Override
    public void sharePage(final BinderPage binderPage) {
        PagerView pagerView = this.view;
        if (pagerView != null) {
            pagerView.showProgress();
        }
        List<BinderFile> files;
        List<BinderPage> pages;
        // A GIF page shares its whole file and passes no pages; any other page is shared on its
        // own and passes no files.
        if (binderPage.isGif()) {
            files = Arrays.asList(binderPage.getFile());
            pages = null;
        } else {
            pages = Arrays.asList(binderPage);
            files = null;
        }
        // A separate interactor with no event callback serves only this request, so the shared
        // fileFolderInteractor's subscriptions are untouched.
        BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
        binderFileFolderInteractor.init(this.binder, null, null);
        binderFileFolderInteractor.requestPublicViewUrl(files, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.hideProgress();
                    PagerPresenterImpl.this.view.onPagePublicViewUrlRequestFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onRequestPublicViewUrlSuccess(String url, String pictureUrl, String downloadUrl) {
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.hideProgress();
                    PagerPresenterImpl.this.view.onPagePublicViewUrlRequestSuccess(binderPage, url, pictureUrl, downloadUrl);
                }
                // Stored even when the view is gone, so a later email event of link type 1 can
                // still send this page's link.
                PagerPresenterImpl.this.publicViewPages = Arrays.asList(binderPage);
            }
        });
    }

    /**
     * Signature files share their converted PDF through binderInteractor and remember it for the
     * email event of link type 2; that path shows no progress and only logs a failure. Any other
     * file goes through a separate file-folder interactor bound to the binder that
     * binderInteractor holds.
     */
    @Override
    public void shareFile(final BinderFile binderFile) {
        if (binderFile instanceof SignatureFile) {
            BinderResource convertedPdf = ((SignatureFile) binderFile).getConvertedPdf();
            this.publicViewResource = convertedPdf;
            this.binderInteractor.fetchPublicViewUrl(convertedPdf, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                }

                @Override
                public void onRequestPublicViewUrlSuccess(String url, String pictureUrl, String downloadUrl) {
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.onResourcePublicViewUrlRequestSuccess(binderFile, url, pictureUrl, downloadUrl);
                    }
                }
            });
            return;
        }
        PagerView pagerView = this.view;
        if (pagerView != null) {
            pagerView.showProgress();
        }
        BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
        binderFileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        binderFileFolderInteractor.requestPublicViewUrl(binderFile, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                Log.e(PagerPresenterImpl.logTag, "requestPublicViewUrl(), code={}, message={}", Integer.valueOf(errorCode), errorMsg);
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.hideProgress();
                    PagerPresenterImpl.this.view.onResourcePublicViewUrlRequestFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onRequestPublicViewUrlSuccess(String url, String pictureUrl, String downloadUrl) {
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.hideProgress();
                    // The list is replaced, not appended to, so the email event of link type 3
                    // sends only the most recently shared file; this update happens only while a
                    // view exists.
                    PagerPresenterImpl.this.publicViewFiles.clear();
                    PagerPresenterImpl.this.publicViewFiles.add(binderFile);
                    PagerPresenterImpl.this.view.onResourcePublicViewUrlRequestSuccess(binderFile, url, pictureUrl, downloadUrl);
                }
            }
        });
    }

    /**
     * Only the first page names the download. A page without a file name falls back to its
     * sequence number. Example: a page with no file name, sequence 5 and type 20 becomes "5.html",
     * or "5.pdf" when originalAttachment is false.
     */
    @Override
    public void requestDownloadUrl(final String pathSuffix, List<BinderPage> pages, boolean originalAttachment) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        // Only the first page decides the file name and the file handed to the view; the whole
        // list is still sent in the request below.
        BinderPage binderPage = pages.get(0);
        final BinderFile file = binderPage.getFile();
        String name = file != null ? file.getName() : null;
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(binderPage.getSequence());
        }
        // Type 70 gets ".mp4" in the same way type 20 gets ".html"; the cut-and-replace step below
        // still applies when originalAttachment is false.
        if (binderPage.getType() == 70) {
            name = name + ".mp4";
        }
        if (binderPage.getType() == 20) {
            name = name + ".html";
        }
        // When originalAttachment is false the name is cut at the first dot and given ".pdf". Example:
        // "report.v2.docx" becomes "report.pdf".
        if (!originalAttachment) {
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf("."));
            }
            name = name + ".pdf";
        }
        PagerView pagerView = this.view;
        if (pagerView != null) {
            pagerView.showProgress();
        }
        BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
        binderFileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        final String fileName = name;
        binderFileFolderInteractor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                Log.e(PagerPresenterImpl.logTag, "requestPublicViewUrl(), code={}, message={}", Integer.valueOf(errorCode), errorMsg);
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.hideProgress();
                    PagerPresenterImpl.this.view.onRequestDownloadUrlFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(PagerPresenterImpl.logTag, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                // Builds the board link from the app domain, the binder's object id and
                // pathSuffix, then appends everything from the last "&t=" of the returned
                // downloadUrl. Example: pathSuffix "/x" and downloadUrl ending in "?id=7&t=abc"
                // give domain + "/board/" + id + "/x&t=abc".
                String boardUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + PagerPresenterImpl.this.binder.getObjectId() + pathSuffix;
                String boardDownloadUrl = boardUrl + downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.hideProgress();
                    // The file captured from the first page is passed through, so it can be null
                    // when that page had no file.
                    PagerPresenterImpl.this.view.onRequestDownloadUrlSuccess(boardDownloadUrl, fileName, file);
                }
            }
        });
    }

    /**
     * Does nothing for a null resource or once cleanup has cleared binderInteractor. The name
     * comes from the resource itself, and the file handed to the view is the given SignatureFile
     * when one is passed, otherwise the resource's own file.
     */
    @Override
    public void requestDownloadUrl(final String pathSuffix, final BinderResource binderResource, EntityBase entityBase) {
        if (binderResource == null) {
            return;
        }
        final String nameWithExt = binderResource.getNameWithExt();
        if (this.binderInteractor != null) {
            PagerView pagerView = this.view;
            if (pagerView != null) {
                pagerView.showProgress();
            }
            final BinderFile binderFile;
            if (entityBase != null && (entityBase instanceof SignatureFile)) {
                binderFile = (SignatureFile) entityBase;
            } else {
                binderFile = binderResource.getFile();
            }
            this.binderInteractor.fetchPublicViewUrl(binderResource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(PagerPresenterImpl.logTag, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    // Same board-link construction as the page variant: domain, "/board/", binder
                    // object id, pathSuffix, then the tail of downloadUrl from its last "&t=".
                    String boardUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + PagerPresenterImpl.this.binder.getObjectId() + pathSuffix;
                    String boardDownloadUrl = boardUrl + downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.onRequestDownloadUrlSuccess(boardDownloadUrl, nameWithExt, binderFile);
                        PagerPresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "fetchPublicViewUrlForShare errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                    if (PagerPresenterImpl.this.view != null) {
                        // On failure the resource's own URL is used as a fallback when it is
                        // non-empty, so the view can still report success; only an empty URL
                        // produces the failure callback.
                        String url = binderResource.getUrl();
                        if (TextUtils.isEmpty(url)) {
                            PagerPresenterImpl.this.view.onRequestDownloadUrlFailed(errorCode, errorMsg);
                        } else {
                            PagerPresenterImpl.this.view.onRequestDownloadUrlSuccess(url, nameWithExt, binderFile);
                        }
                        PagerPresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * For a local binder the board is synced first and the copy continues from that callback;
     * otherwise the copy starts with a free-name lookup in the target folder, and
     * CopyFileNameCallback performs the copy.
     */
    @Override
    public void copyFileForContentLibrary(String binderId, BinderFolder binderFolder, BinderFile binderFile) {
        if (new BinderObject(binderId).isLocal()) {
            LocalBoardUtils.syncLocalBoard(binderId, new com.belrazo.binder.ui.pageview.CopyFileToBinderCallback(this, binderId, binderFolder, binderFile));
            return;
        }
        findNextFileName(binderId, binderFolder, binderFile.getName(), new CopyFileNameCallback(binderFile, binderId, binderFolder));
    }

    /**
     * Looks up a free file name in the target folder once the local board is synced.
     */
    private class CopyFileToBinderCallback implements Interactor.Callback<Void> {
        private final String binderId;
        private final BinderFolder folder;
        private final BinderFile file;

        CopyFileToBinderCallback(String binderId, BinderFolder folder, BinderFile file) {
            this.binderId = binderId;
            this.folder = folder;
            this.file = file;
        }

        /**
         * Continues with the same name lookup and copy that the remote path starts directly.
         */
        @Override
        public void onCompleted(Void result) {
            findNextFileName(binderId, folder, file.getName(), new CopyFileNameCallback(file, binderId, folder));
        }

        /**
         * A sync failure is only logged; the copy is abandoned and the view is not notified.
         */
        @Override
        public void onError(int errorCode, String errorMsg) {
            Log.e(PagerPresenterImpl.logTag, "syncLocalBoard(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
        }
    }

    /**
     * Copies a content library file into the target folder under the given name.
     */
    private class CopyFileNameCallback implements Interactor.Callback<String> {
        private final BinderFile file;
        private final String binderId;
        private final BinderFolder folder;

        CopyFileNameCallback(BinderFile file, String binderId, BinderFolder folder) {
            this.file = file;
            this.binderId = binderId;
            this.folder = folder;
        }

        @Override
        public void onCompleted(String name) {
            // findNextFileName passes null when the folder listing failed, so the copy then keeps
            // the source file's own name.
            String targetName = name != null ? name : file.getName();
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            // The interactor is bound to the source file's object id, while the copy target is
            // given separately as binderId and folder.
            interactor.init(new BinderObject(file.getObjectId()), null, null);
            interactor.copyFiles(Collections.singletonList(file), binderId, folder, Collections.singletonList(targetName), false, false, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> list) {
                    // The first copied file is preferred for the view; if the result list is null
                    // or empty the source file stands in. The use count is always raised against
                    // the source object id, the type "file" and the source sequence.
                    BinderFile copied = list != null && !list.isEmpty() ? list.get(0) : file;
                    increaseContentUseCount(file.getObjectId(), "file", file.getSequence(), copied);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "copyFiles(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                    // A failed copy still sends the view the completion call, with the source
                    // file, so it receives one completion whether or not the copy worked.
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.prepareContentLibraryFileCompleted(file);
                    }
                }
            });
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            Log.e(PagerPresenterImpl.logTag, "find next file name failed, errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
        }
    }

    /**
     * Both outcomes send the view the same completion call with the given file, so a failed count
     * update never holds up the view. Used after a content-library copy and after a copied
     * signature file is finalized.
     */
    void increaseContentUseCount(String objectId, String type, long sequence, final BinderFile binderFile) {
        this.binderInteractor.inCreaseUseCount(objectId, type, sequence, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                PagerView pagerView = PagerPresenterImpl.this.view;
                if (pagerView != null) {
                    pagerView.prepareContentLibraryFileCompleted(binderFile);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                PagerView pagerView = PagerPresenterImpl.this.view;
                if (pagerView != null) {
                    pagerView.prepareContentLibraryFileCompleted(binderFile);
                }
            }
        });
    }

    @Override
    public boolean handleShareResourceFailed(int errorCode, String errorMessage) {
        // Returns true when a customizer callback is registered and has been given the error, and
        // false to tell the caller to handle the failure itself.
        ShareResourceCallback shareResourceCallback = MXUICustomizer.getShareResourceCallback();
        if (shareResourceCallback != null) {
            shareResourceCallback.shareResourceFailed(errorCode, errorMessage);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleShareResource(String url, String pictureUrl, String downloadUrl) {
        // Always false, so the caller keeps its own handling for a successful share.
        return false;
    }

    /**
     * The entity is only logged; the flag is stored for the next createSignFile call and the view
     * is asked to show its sign options.
     */
    @Override
    public void startSignWithAnnotation(EntityBase entityBase, boolean withAnnotation) {
        Log.i(logTag, "startSignWithAnnotation() called with: file = {}, withAnnotation = {}", entityBase, Boolean.valueOf(withAnnotation));
        this.signWithAnnotation = withAnnotation;
        PagerView pagerView = this.view;
        if (pagerView != null) {
            pagerView.showSignOptionMenu();
        }
    }

    /**
     * Accepts a file, or a page whose file is used; any other entity, or no view, ends the call
     * without feedback. The new file's name comes from findNextSignFileName, and currentSignFile
     * is set before the view is sent on to choose signees.
     */
    @Override
    public void createSignFile(EntityBase entityBase) {
        final BinderFile binderFile;
        if (entityBase instanceof BinderFile) {
            binderFile = (BinderFile) entityBase;
        } else if (!(entityBase instanceof BinderPage)) {
            return;
        } else {
            binderFile = ((BinderPage) entityBase).getFile();
        }
        PagerView pagerView = this.view;
        if (pagerView == null) {
            return;
        }
        pagerView.showProgress();
        // findNextSignFileName answers through onCompleted even when its lookup fails, handing
        // back the original name in that case.
        findNextSignFileName(binderFile.getName(), new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String name) {
                PagerPresenterImpl.this.binderInteractor.createSignatureFile(binderFile, PagerPresenterImpl.this.signWithAnnotation, name, new Interactor.Callback<SignatureFile>() {
                    @Override
                    public void onCompleted(SignatureFile signatureFile) {
                        Log.i(PagerPresenterImpl.logTag, "createSignatureFile() - onCompleted() called with: response = {}", signatureFile);
                        PagerPresenterImpl.this.currentSignFile = signatureFile;
                        if (PagerPresenterImpl.this.view != null) {
                            PagerPresenterImpl.this.view.hideProgress();
                            PagerPresenterImpl.this.view.toChooseSignee(PagerPresenterImpl.this.currentSignFile);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(PagerPresenterImpl.logTag, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                        if (PagerPresenterImpl.this.view != null) {
                            PagerPresenterImpl.this.view.hideProgress();
                            PagerPresenterImpl.this.view.showGenericError();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(PagerPresenterImpl.logTag, "createSignatureFile() - find new name failed: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.hideProgress();
                    PagerPresenterImpl.this.view.showGenericError();
                }
            }
        });
    }

    /**
     * Same creation chain as the single-argument variant, then the assignee is added as a signee
     * on the new file's first page; signNow is only logged. The view moves on to choosing signees
     * only after the signee exists, yet currentSignFile is already set if that step fails.
     */
    @Override
    public void createSignFile(EntityBase entityBase, boolean signNow, final UserObject assignee) {
        Log.i(logTag, "createSignFile() called with: file = {}, signNow = {}", entityBase, Boolean.valueOf(signNow));
        final BinderFile binderFile;
        if (entityBase instanceof BinderFile) {
            binderFile = (BinderFile) entityBase;
        } else if (!(entityBase instanceof BinderPage)) {
            return;
        } else {
            binderFile = ((BinderPage) entityBase).getFile();
        }
        PagerView pagerView = this.view;
        if (pagerView == null) {
            return;
        }
        pagerView.showProgress();
        findNextSignFileName(binderFile.getName(), new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String name) {
                PagerPresenterImpl.this.binderInteractor.createSignatureFile(binderFile, PagerPresenterImpl.this.signWithAnnotation, name, new Interactor.Callback<SignatureFile>() {
                    @Override
                    public void onCompleted(SignatureFile signatureFile) {
                        Log.i(PagerPresenterImpl.logTag, "createSignatureFile() - onCompleted() called with: response = {}", signatureFile);
                        PagerPresenterImpl.this.currentSignFile = signatureFile;
                        PageProfileInteractor interactor = new PageProfileInteractorImpl();
                        interactor.init(signatureFile.getFirstPage(), null);
                        interactor.createSignee(assignee, new Interactor.Callback<BinderSignee>() {
                            @Override
                            public void onCompleted(BinderSignee binderSignee) {
                                Log.i(PagerPresenterImpl.logTag, "createSignee - onCompleted() called with: response = {}", binderSignee);
                                if (PagerPresenterImpl.this.view != null) {
                                    PagerPresenterImpl.this.view.hideProgress();
                                    PagerPresenterImpl.this.view.toChooseSignee(PagerPresenterImpl.this.currentSignFile);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(PagerPresenterImpl.logTag, "createSignee - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                                if (PagerPresenterImpl.this.view != null) {
                                    PagerPresenterImpl.this.view.hideProgress();
                                    PagerPresenterImpl.this.view.showError(errorMsg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(PagerPresenterImpl.logTag, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                        if (PagerPresenterImpl.this.view != null) {
                            PagerPresenterImpl.this.view.hideProgress();
                            PagerPresenterImpl.this.view.showGenericError();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.hideProgress();
                    PagerPresenterImpl.this.view.showGenericError();
                }
            }
        });
    }

    /**
     * Variant that adds the signee by email address; on success the created signee's actor also
     * becomes the AnnotationDataMgr assignee, which the UserObject variant leaves to the event
     * that called it.
     */
    public void createSignFile(EntityBase entityBase, boolean signNow, final String assigneeEmail) {
        Log.i(logTag, "createSignFile() called with: file = {}, signNow = {}", entityBase, Boolean.valueOf(signNow));
        final BinderFile binderFile;
        if (entityBase instanceof BinderFile) {
            binderFile = (BinderFile) entityBase;
        } else if (!(entityBase instanceof BinderPage)) {
            return;
        } else {
            binderFile = ((BinderPage) entityBase).getFile();
        }
        PagerView pagerView = this.view;
        if (pagerView == null) {
            return;
        }
        pagerView.showProgress();
        findNextSignFileName(binderFile.getName(), new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String name) {
                PagerPresenterImpl.this.binderInteractor.createSignatureFile(binderFile, PagerPresenterImpl.this.signWithAnnotation, name, new Interactor.Callback<SignatureFile>() {
                    @Override
                    public void onCompleted(SignatureFile signatureFile) {
                        Log.i(PagerPresenterImpl.logTag, "createSignatureFile() - onCompleted() called with: response = {}", signatureFile);
                        PagerPresenterImpl.this.currentSignFile = signatureFile;
                        PageProfileInteractor interactor = new PageProfileInteractorImpl();
                        interactor.init(signatureFile.getFirstPage(), null);
                        interactor.createSignee(assigneeEmail, new Interactor.Callback<BinderSignee>() {
                            @Override
                            public void onCompleted(BinderSignee binderSignee) {
                                Log.i(PagerPresenterImpl.logTag, "createSignee - onCompleted() called with: response = {}", binderSignee);
                                AnnotationDataMgr.getInstance().setAssignee(binderSignee.getActor());
                                if (PagerPresenterImpl.this.view != null) {
                                    PagerPresenterImpl.this.view.hideProgress();
                                    PagerPresenterImpl.this.view.toChooseSignee(PagerPresenterImpl.this.currentSignFile);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(PagerPresenterImpl.logTag, "createSignee - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                                if (PagerPresenterImpl.this.view != null) {
                                    PagerPresenterImpl.this.view.hideProgress();
                                    PagerPresenterImpl.this.view.showError(errorMsg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(PagerPresenterImpl.logTag, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                        if (PagerPresenterImpl.this.view != null) {
                            PagerPresenterImpl.this.view.hideProgress();
                            PagerPresenterImpl.this.view.showGenericError();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.hideProgress();
                    PagerPresenterImpl.this.view.showGenericError();
                }
            }
        });
    }

    /**
     * Progress is hidden on both outcomes while a view exists; the result goes to declinedSuccess
     * or to one of two error displays.
     */
    @Override
    public void declineSign(SignatureFile signatureFile, String reason) {
        Log.i(logTag, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, reason);
        PagerView pagerView = this.view;
        if (pagerView != null) {
            pagerView.showProgress();
        }
        this.binderInteractor.declineSignatureFile(signatureFile, reason, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(PagerPresenterImpl.logTag, "declineSignatureFile - onCompleted() called with: response = {}", result);
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.hideProgress();
                    PagerPresenterImpl.this.view.declinedSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(PagerPresenterImpl.logTag, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.hideProgress();
                }
                if (PagerPresenterImpl.this.view != null) {
                    // Only error code 400 with exactly this message is shown as a deleted file,
                    // passing no file; every other failure gets the generic error.
                    if (errorCode == 400 && "item object not found".equals(errorMsg)) {
                        PagerPresenterImpl.this.view.showFileWasDeletedError(null);
                    } else {
                        PagerPresenterImpl.this.view.showGenericError();
                    }
                }
            }
        });
    }

    /**
     * Clears pagesLoaded and takes the file as the current sign file before subscribing. On
     * completion a copy of the page list goes to the view unless the current sign file is marked
     * deleted, in which case the deleted-file error is shown instead.
     */
    @Override
    public void reloadPages(SignatureFile signatureFile) {
        Log.i(logTag, "reloadPages() called with: signatureFile = {}", signatureFile);
        this.pagesLoaded = false;
        this.currentSignFile = signatureFile;
        PagerView pagerView = this.view;
        if (pagerView != null) {
            pagerView.showProgress();
        }
        this.pageViewInteractor.subscribePages(signatureFile, new Interactor.Callback<List<BinderPage>>() {
            @Override
            public void onCompleted(List<BinderPage> list) {
                PagerPresenterImpl.this.pagesLoaded = true;
                Log.i(PagerPresenterImpl.logTag, "subscribePages - onCompleted() called with: response = {}", list);
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.hideProgress();
                    if (PagerPresenterImpl.this.currentSignFile != null && PagerPresenterImpl.this.currentSignFile.isDeleted()) {
                        PagerPresenterImpl.this.view.showFileWasDeletedError(PagerPresenterImpl.this.currentSignFile);
                    } else {
                        PagerPresenterImpl.this.view.showPagesForSign(new ArrayList<>(list));
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors are ignored entirely until the binder has loaded, so the progress shown
                // above stays up in that case.
                if (!PagerPresenterImpl.this.binderLoaded) {
                    return;
                }
                Log.e(PagerPresenterImpl.logTag, "subscribePages - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.hideProgress();
                    // With no network the network error is shown; with a network and a deleted
                    // file the deleted error is shown; any other error just hides progress.
                    if (!AndroidUtils.isNetworkAvailable(ApplicationDelegate.getContext())) {
                        PagerPresenterImpl.this.view.showNetworkError(PagerPresenterImpl.this.currentSignFile);
                    } else if (PagerPresenterImpl.this.currentSignFile != null && PagerPresenterImpl.this.currentSignFile.isDeleted()) {
                        PagerPresenterImpl.this.view.showFileWasDeletedError(PagerPresenterImpl.this.currentSignFile);
                    }
                }
            }
        });
    }

    /**
     * Null when no sign file is active; otherwise the file's ordered list of signees still to
     * sign.
     */
    @Override
    public List<BinderSignee> getAssigneeList() {
        SignatureFile signatureFile = this.currentSignFile;
        if (signatureFile != null) {
            return signatureFile.getOrderedSigneesToSign();
        }
        return null;
    }

    /**
     * The meaning depends on the sign stage held by AnnotationDataMgr. In stage 1 it is true as
     * soon as any signee has at least one element, not when all are signed. In stage 4 it walks
     * every page's elements. In any other stage it checks only my signee's elements. The element
     * with the given id is always skipped, so a caller can ask "is everything else done" before that
     * element is stored. Passing null skips nothing.
     */
    @Override
    public boolean isAllElementSigned(final String skippedElementId) {
        SignatureFile signatureFile = this.currentSignFile;
        if (signatureFile != null) {
            if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                // Stage 1 answers whether at least one signee has been given any element. Example:
                // signees with 0 and 2 elements give true; signees with 0 and 0 give false.
                for (BinderSignee binderSignee : signatureFile.getOrderedSigneesToSign()) {
                    if (binderSignee.getElements().size() > 0) {
                        return true;
                    }
                }
                return false;
            } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                // Both accumulators are reset before the loop; the element callbacks change them,
                // and the values read after the loop are what those callbacks have set by then.
                this.signElementFound = false;
                this.allElementsSigned = true;
                for (BinderPage binderPage : this.currentSignFile.getPages()) {
                    PageProfileInteractor pageProfileInteractorImpl = new PageProfileInteractorImpl();
                    pageProfileInteractorImpl.init(binderPage, null);
                    pageProfileInteractorImpl.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
                        @Override
                        public void onCompleted(List<BinderPageElement> list) {
                            for (BinderPageElement binderPageElement : list) {
                                if (!SignUtils.isSignElement(binderPageElement.getType())) {
                                    continue;
                                }
                                PagerPresenterImpl.this.signElementFound = true;
                                BinderSignatureElement binderSignatureElement = binderPageElement.toSignatureElement();
                                // The first sign element that is neither the skipped one nor
                                // signed clears allElementsSigned and stops scanning that page.
                                // Local signing is not consulted in this stage.
                                if (!binderSignatureElement.getId().equals(skippedElementId) && !binderSignatureElement.isSigned()) {
                                    PagerPresenterImpl.this.allElementsSigned = false;
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(PagerPresenterImpl.logTag, "onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                        }
                    });
                }
                // A file with no sign element at all is reported as not signed, so an empty file
                // cannot be confirmed.
                if (!this.signElementFound) {
                    return false;
                }
                return this.allElementsSigned;
            } else {
                // Other stages check only my signee's elements, where a locally signed element
                // counts as done. Example: A signed, B locally signed, C unsigned and skipped
                // gives true; the same elements with nothing skipped give false.
                for (BinderSignatureElement binderSignatureElement : signatureFile.mySignee().getElements()) {
                    if (!binderSignatureElement.getId().equals(skippedElementId) && !binderSignatureElement.isSigned() && !binderSignatureElement.isLocalSigned()) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Re-checks with nothing skipped and shows the generic error if any element is still open.
     * signSubmitting is raised before submitting so the signature-file update caused by this
     * submit is not taken as signing on another client.
     */
    @Override
    public void onSignConfirm(BinderFile binderFile) {
        Log.i(logTag, "onSignConfirm() called with: file = {}", binderFile);
        if (!isAllElementSigned(null)) {
            Log.e(logTag, "onSignConfirm: not all elements signed");
            PagerView pagerView = this.view;
            if (pagerView != null) {
                pagerView.showGenericError();
            }
            return;
        }
        this.signSubmitting = true;
        this.binderInteractor.submitSignatureFile(binderFile, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(PagerPresenterImpl.logTag, "submitSignatureFile - onCompleted() called with: response = {}", result);
                PagerPresenterImpl.this.signSubmitting = false;
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.doneSign();
                    // After a successful submit the view ends signing and opens the sign file in
                    // view mode; the false argument differs from the true passed after assigning
                    // fields.
                    PagerPresenterImpl.this.view.navigateToViewSignFileAfterAssignField(PagerPresenterImpl.this.currentSignFile, false);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(PagerPresenterImpl.logTag, "submitSignatureFile - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                PagerPresenterImpl.this.signSubmitting = false;
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.showGenericError();
                }
            }
        });
    }

    /**
     * Needs an active sign file, because its first page and current signee are read without a
     * check; both outcomes are only logged.
     */
    @Override
    public void sumbitSigneeViewTime() {
        PageProfileInteractor pageProfileInteractorImpl = new PageProfileInteractorImpl();
        pageProfileInteractorImpl.init(this.currentSignFile.getFirstPage(), null);
        pageProfileInteractorImpl.submitSigneeViewTime(this.currentSignFile.getCurrentSignee(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(PagerPresenterImpl.logTag, "sumbitSigneeViewTime success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(PagerPresenterImpl.logTag, "sumbitSigneeViewTime failed");
            }
        });
    }

    /**
     * Colors each signee's actor by position, wrapping through each palette separately, and maps
     * every element id to that actor in AnnotationDataMgr. Example: five signees and three colors
     * give signee index 3 color 0 and index 4 color 1. A signee without an actor gets no colors
     * and no element mapping.
     */
    @Override
    public void getSigneeElements(SignatureFile signatureFile, String[] signerColors, String[] signerHandlerColors) {
        if (signatureFile == null) {
            return;
        }
        List<BinderSignee> orderedSigneesToSign = signatureFile.getOrderedSigneesToSign();
        if (orderedSigneesToSign != null && orderedSigneesToSign.size() > 0) {
            for (int i = 0; i < orderedSigneesToSign.size(); i++) {
                int length = i % signerColors.length;
                int length2 = i % signerHandlerColors.length;
                UserObject actor = orderedSigneesToSign.get(i).getActor();
                if (actor != null) {
                    actor.setSignFieldColor(Color.parseColor(signerColors[length]));
                    actor.setSignFieldHandlerColor(Color.parseColor(signerHandlerColors[length2]));
                    actor.setInitials(UserNameUtil.getEnglishInitials(actor));
                    actor.setAnonymousUser(orderedSigneesToSign.get(i).isAnonymousSignee());
                }
                List<BinderSignatureElement> elements = orderedSigneesToSign.get(i).getElements();
                if (elements != null && elements.size() > 0) {
                    for (BinderSignatureElement binderSignatureElement : elements) {
                        if (actor != null) {
                            AnnotationDataMgr.getInstance().setSignee(binderSignatureElement.getId(), actor);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setSignColors(String[] signerColors, String[] signerHandlerColors) {
        // Stored for startMySign, which reads both arrays while walking page elements.
        this.signFieldColors = signerColors;
        this.signFieldHandlerColors = signerHandlerColors;
    }

    /**
     * Records the file and callback before startMySign, which completes the callback when it runs
     * past its binder-loaded check.
     */
    @Override
    public void initSign(SignatureFile signatureFile, Interactor.Callback<Void> callback) {
        Log.i(logTag, "initSign: signatureFile={}", signatureFile);
        this.currentSignFile = signatureFile;
        this.signInitCallback = callback;
        startMySign();
    }

    @Override
    public String getMyInitials() {
        // Returns whatever path AnnotationDataMgr holds; downloadMyInitials sets it when it writes
        // the initials image.
        return AnnotationDataMgr.getInstance().getMyInitialPath();
    }

    @Override
    public String getMySignature() {
        // Anonymous binders use the path kept in AnnotationDataMgr. Otherwise an inline base64
        // profile signature is replaced by the temp PNG path that startMySign writes the decoded
        // image to, and the chosen path is stored back in AnnotationDataMgr.
        if (this.binder.isAnonymousBinder()) {
            return AnnotationDataMgr.getInstance().getMySignaturePath();
        }
        if (MyProfileInteractorImpl.getInstance().hasSignature()) {
            String signature = MyProfileInteractorImpl.getInstance().getSignature();
            if (signature.contains("base64")) {
                signature = ApplicationDelegate.getTempFolder() + "/mysignature.png";
            }
            AnnotationDataMgr.getInstance().setMySignaturePath(signature);
            return signature;
        }
        return null;
    }

    /**
     * Returns early on a non-anonymous binder that has not loaded, so initSign's callback waits
     * for a load callback to call this again. It then prepares the signature and initials images,
     * rebuilds the element list and map, subscribes to each page's elements, and finally completes
     * signInitCallback.
     */
    private void startMySign() {
        Log.i(logTag, "startMySign: mIsBinderLoaded={}", Boolean.valueOf(this.binderLoaded));
        if (!this.binderLoaded && !this.binder.isAnonymousBinder()) {
            Log.w(logTag, "startMySign: the binder is not loaded!");
            return;
        }
        if (MyProfileInteractorImpl.getInstance().hasSignature()) {
            // An empty stored signature is downloaded, and a base64 one is decoded into the temp
            // PNG that getMySignature points to; any other value is used as it is.
            if (TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getSignature())) {
                downloadMySignature();
            } else if (MyProfileInteractorImpl.getInstance().getSignature().contains("base64")) {
                AndroidUtils.saveBitmapToPng(AndroidUtils.base64Decode(MyProfileInteractorImpl.getInstance().getSignature()), ApplicationDelegate.getTempFolder() + "/mysignature.png");
            }
        }
        downloadMyInitials();
        List<BinderSignatureElement> list = this.signElements;
        // The collections are cleared in place once they exist, so a second run does not keep
        // elements from an earlier sign file.
        if (list == null) {
            this.signElements = new ArrayList<>();
        } else {
            list.clear();
        }
        Map<BinderSignatureElement, BinderPage> map = this.signElementPages;
        if (map == null) {
            this.signElementPages = new HashMap<>();
        } else {
            map.clear();
        }
        List<BinderPage> pages = this.currentSignFile.getPages();
        // actors and signees are kept index-aligned so each signee gets a stable color
        final List<UserObject> actors = new ArrayList<>();
        final List<BinderSignee> signees = new ArrayList<>();
        // actors and signees are shared by the callbacks of every page, so a signee met on several
        // pages keeps the color given the first time.
        for (final BinderPage binderPage : pages) {
            PageProfileInteractor pageProfileInteractorImpl = new PageProfileInteractorImpl();
            pageProfileInteractorImpl.init(binderPage, null);
            pageProfileInteractorImpl.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
                @Override
                public void onCompleted(List<BinderPageElement> list2) {
                    BinderSignee currentSignee = PagerPresenterImpl.this.currentSignFile.getCurrentSignee();
                    for (int i = 0; i < list2.size(); i++) {
                        BinderPageElement binderPageElement = list2.get(i);
                        if (!SignUtils.isSignElement(binderPageElement.getType())) {
                            continue;
                        }
                        BinderSignatureElement binderSignatureElement = binderPageElement.toSignatureElement();
                        if (binderSignatureElement == null) {
                            Log.w(PagerPresenterImpl.logTag, "startMySign: cannot convert to signature element!");
                            continue;
                        }
                        BinderSignee signee = binderSignatureElement.getSignee();
                        if (signee == null) {
                            Log.w(PagerPresenterImpl.logTag, "startMySign: cannot get signee from element!");
                            continue;
                        }
                        UserObject actor = signee.getActor();
                        // contains finds an already seen signee, and the id comparison then
                        // locates its index to reuse the actor, and therefore the color, assigned
                        // earlier.
                        if (signees.contains(signee)) {
                            for (int i2 = 0; i2 < signees.size(); i2++) {
                                if (signees.get(i2).getId().equals(signee.getId())) {
                                    AnnotationDataMgr.getInstance().setSignee(binderSignatureElement.getId(), actors.get(i2));
                                    break;
                                }
                            }
                        } else {
                            // The color index is the number of distinct signees seen so far,
                            // wrapped by palette length. Example: with four colors, the fifth
                            // distinct signee reuses color 0.
                            int size = actors.size();
                            int length = size % PagerPresenterImpl.this.signFieldColors.length;
                            actor.setSignFieldColor(Color.parseColor(PagerPresenterImpl.this.signFieldColors[length]));
                            int length2 = size % PagerPresenterImpl.this.signFieldHandlerColors.length;
                            actor.setSignFieldHandlerColor(Color.parseColor(PagerPresenterImpl.this.signFieldHandlerColors[length2]));
                            actor.setAnonymousUser(signee.isAnonymousSignee());
                            actors.add(actor);
                            signees.add(signee);
                            AnnotationDataMgr.getInstance().setSignee(binderSignatureElement.getId(), actor);
                        }
                        // Only elements of the file's current signee are collected for navigation;
                        // elements of other signees are still colored and mapped above.
                        if (currentSignee != null && StringUtils.equals(signee.getId(), currentSignee.getId())) {
                            PagerPresenterImpl.this.signElements.add(binderSignatureElement);
                            PagerPresenterImpl.this.signElementPages.put(binderSignatureElement, binderPage);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "subscribeElements - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                }
            });
        }
        // Runs right after the subscriptions are started, so the callback can fire before every
        // page's elements have been collected.
        Interactor.Callback<Void> callback = this.signInitCallback;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void createTodo(String title, List<String> list, BinderPage binderPage) {
        Log.i(logTag, "createTodo: title={}, page={}", title, binderPage);
        if (binderPage != null) {
            BinderFile file = binderPage.getFile();
            Log.i(logTag, "createTodo: file={}", file);
            if (file != null) {
                createTodo(title, list, file);
            }
        }
    }

    @Override
    public void createTodo(String title, List<String> list, final BinderFile binderFile) {
        // Nothing happens once cleanup has cleared the page-view interactor.
        PageViewInteractor pageViewInteractor = this.pageViewInteractor;
        if (pageViewInteractor != null) {
            pageViewInteractor.createTodo(title, list, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo binderTodo) {
                    if (binderTodo != null) {
                        final TodoProfileInteractor todoProfileInteractorImpl = new TodoProfileInteractorImpl();
                        todoProfileInteractorImpl.init(binderTodo, null);
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(binderFile);
                        todoProfileInteractorImpl.createReferences(arrayList, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                Log.i(PagerPresenterImpl.logTag, "addTodoAttachments: success");
                                todoProfileInteractorImpl.cleanup();
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(PagerPresenterImpl.logTag, "createReferences(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                                todoProfileInteractorImpl.cleanup();
                            }
                        });
                    }
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.onBinderTodoRequestSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "createTodo(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.onBinderTodoRequestFailed(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    @Override
    public boolean hasAddFile() {
        Map<String, String> map = this.tags;
        // A missing tag map or missing key enables the feature; when the tag is present only the
        // value "1" enables it. Example: "Show_Add_File" = "0" gives false.
        return map == null || !map.containsKey("Show_Add_File") || this.tags.get("Show_Add_File").equals("1");
    }

    @Override
    public boolean hasTodo() {
        if (BinderUtil.isSocialConversation(this.binder)) {
            return false;
        }
        Map<String, String> map = this.tags;
        return (map == null || !map.containsKey("Show_Todo") || this.tags.get("Show_Todo").equals("1")) && !isPublicConversation();
    }

    @Override
    public boolean hasShareOption() {
        // Social conversations never offer sharing; otherwise a missing map, a missing key or the
        // value "1" enables it.
        if (BinderUtil.isSocialConversation(this.binder)) {
            return false;
        }
        Map<String, String> map = this.tags;
        return map == null || !map.containsKey("Show_Share") || this.tags.get("Show_Share").equals("1");
    }

    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        // Same tag rule: a missing map or key, or the value "1", allows copy and move.
        Map<String, String> map = this.tags;
        return map == null || !map.containsKey("Allow_CopyMove_AnotherBinder") || this.tags.get("Allow_CopyMove_AnotherBinder").equals("1");
    }

    @Override
    public boolean ownerHasDelegate() {
        // Set from the owner capabilities fetched in onBinderUpToDate and false until then.
        return this.hasOwnerDelegate;
    }

    @Override
    public boolean isPublicConversation() {
        return this.binder.getUserBinder().isOrgPublicBinder();
    }

    @Override
    public boolean isSuspended() {
        // The suspended tag decides first. Otherwise, in a social conversation the user does not
        // own, any deleted external member means suspended, and else the first external member
        // found among the members decides through its disabled state. Any other binder is not
        // suspended.
        if (this.socialSuspended) {
            return true;
        }
        if (BinderUtil.isSocialConversation(this.binder) && !this.binder.getOwner().isMyself()) {
            for (BinderMember member : this.binder.getDeletedMembers()) {
                if (member.isExternalUser()) {
                    return true;
                }
            }
            for (BinderMember member : this.binder.getMembers()) {
                if (member.isExternalUser()) {
                    return member.isDisabled();
                }
            }
        }
        return false;
    }

    @Override
    public boolean isDelegateOrOwner() {
        BinderObject binderObject = this.binder;
        if (binderObject != null) {
            // Membership in the binder is checked first, then membership in the team; a delegate
            // or owner role in either one is enough.
            if (binderObject.getMyselfInBinder() != null && (this.binder.getMyselfInBinder().isDelegate() || this.binder.getMyselfInBinder().isOwner())) {
                return true;
            }
            if (this.binder.getMyselfInTeam() != null && (this.binder.getMyselfInTeam().isDelegate() || this.binder.getMyselfInTeam().isOwner())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BinderMemberPrivileges getBinderMemberPrivileges() {
        BinderObject binderObject = this.binder;
        if (binderObject != null) {
            // Access type 300 selects the owner set and 200 the editor set; any other value falls
            // back to the viewer set. The sets can still be null before
            // fetchBinderMemberPrivileges has finished.
            if (binderObject.getAccessType() == 300) {
                return this.ownerPrivileges;
            }
            if (this.binder.getAccessType() == 200) {
                return this.editorPrivileges;
            }
            return this.viewerPrivileges;
        }
        return null;
    }

    @Override
    public void setBookmark(EntityBase entityBase, final boolean bookmarked) {
        Log.i(logTag, "setBookmark: page={}, activated={}", entityBase, Boolean.valueOf(bookmarked));
        BinderInteractor binderInteractor = this.binderInteractor;
        if (binderInteractor != null && entityBase != null) {
            // The flow is fetched first and the bookmark is then set on it through a separate flow
            // interactor; the view is not told of either outcome, which is only logged.
            binderInteractor.fetchFlow(entityBase, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow binderFlow) {
                    Log.i(PagerPresenterImpl.logTag, "setBookmark: completed");
                    BinderFlowInteractor binderFlowInteractorImpl = new BinderFlowInteractorImpl();
                    binderFlowInteractorImpl.init(binderFlow, null, null, null, null);
                    binderFlowInteractorImpl.setBookmarked(bookmarked, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.i(PagerPresenterImpl.logTag, "setBookmarked: completed");
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(PagerPresenterImpl.logTag, "setBookmarked: errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "setBookmark: errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                }
            });
        }
    }

    @Override
    public void checkBookmarkFlag(EntityBase entityBase) {
        Log.i(logTag, "checkBookmarkFlag: page={}", entityBase);
        BinderInteractor binderInteractor = this.binderInteractor;
        if (binderInteractor != null && entityBase != null) {
            binderInteractor.fetchFlow(entityBase, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow binderFlow) {
                    Log.i(PagerPresenterImpl.logTag, "checkBookmarkFlag: completed");
                    if (PagerPresenterImpl.this.view != null) {
                        // A missing flow is shown as not bookmarked.
                        PagerPresenterImpl.this.view.setBookmarkActivated(binderFlow != null && binderFlow.isBookmarked());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "checkBookmarkFlag: errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                }
            });
        }
    }

    @Override
    public void reloadMentionList() {
        BinderInteractor binderInteractor = this.binderInteractor;
        if (binderInteractor != null) {
            binderInteractor.retrieveMembers(false, new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> list) {
                    // The member list is replaced only on success; a failure keeps the previous
                    // list.
                    PagerPresenterImpl.this.mentionMembers = list;
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.reloadBinderMembers(list);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    @Override
    public boolean canWrite() {
        return BinderUtil.canWrite(this.binder);
    }

    @Override
    public boolean isSignFileDeclined() {
        SignatureFile signatureFile = this.currentSignFile;
        // True only when the current sign file's status equals 40.
        return signatureFile != null && signatureFile.getSignStatus() == 40;
    }

    @Override
    public boolean isSignSupported(EntityBase entityBase) {
        // Requires write access and a non-social conversation, and only pages are considered;
        // BinderPageUtil then decides for the page.
        if (!BinderUtil.canWrite(this.binder)) {
            return false;
        }
        if (BinderUtil.isSocialConversation(this.binder)) {
            return false;
        }
        if (entityBase instanceof BinderPage) {
            return BinderPageUtil.canSign((BinderPage) entityBase);
        }
        return false;
    }

    @Override
    public boolean hasAnnotationOnFile(EntityBase entityBase) {
        if (entityBase instanceof BinderPage) {
            // Scans every page of the page's file, so an annotation on any page of that file
            // counts.
            for (BinderPage binderPage : ((BinderPage) entityBase).getFile().getPages()) {
                if (binderPage.hasAnnotation()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public SignatureFile getCurrentSignFile() {
        return this.currentSignFile;
    }

    @Override
    public boolean checkCanDoneAssignField() {
        // Every ordered signee must have at least one element. Example: signees with 2 and 1
        // elements give true; 2 and 0 give false; no signees or no sign file give false.
        SignatureFile signatureFile = this.currentSignFile;
        if (signatureFile != null) {
            List<BinderSignee> orderedSignees = signatureFile.getOrderedSignees();
            if (orderedSignees != null && orderedSignees.size() > 0) {
                for (BinderSignee binderSignee : orderedSignees) {
                    if (binderSignee.getElementCount() <= 0) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int getSignedElementCount() {
        SignatureFile signatureFile = this.currentSignFile;
        if (signatureFile == null) {
            return 0;
        }
        int i = 0;
        // Counts only elements signed on the server, so locally signed elements are not included.
        for (BinderSignatureElement binderSignatureElement : signatureFile.mySignee().getElements()) {
            if (binderSignatureElement.isSigned()) {
                i++;
            }
        }
        return i;
    }

    @Override
    public void rotatePage(BinderPage binderPage) {
        if (binderPage == null) {
            Log.w(logTag, "<page> cannot be null!");
            return;
        }
        if (!BinderPageUtil.canRotate(binderPage)) {
            Log.w(logTag, "The page cannot be rotated!");
            return;
        }
        // A page with no elements and no position comments is rotated at once; otherwise the view
        // asks for confirmation, which is expected to lead to rotatePageConfirmed.
        if (binderPage.getElementCount() <= 0 && binderPage.getPositionCommentCount() <= 0) {
            rotatePageConfirmed(binderPage);
        } else {
            PagerView pagerView = this.view;
            if (pagerView != null) {
                pagerView.showRotatePageConfirm(binderPage);
            }
        }
    }

    @Override
    public void rotatePageConfirmed(BinderPage binderPage) {
        if (binderPage == null) {
            Log.w(logTag, "<page> cannot be null!");
            return;
        }
        PageProfileInteractor pageProfileInteractorImpl = new PageProfileInteractorImpl();
        pageProfileInteractorImpl.init(binderPage, null);
        // Each confirmed rotation turns the page by 90; the result is only logged.
        pageProfileInteractorImpl.rotate(90L, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(PagerPresenterImpl.logTag, "rotate() success!");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(PagerPresenterImpl.logTag, "rotate(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
            }
        });
    }

    @Override
    public void renamePage(BinderPage binderPage, String newName) {
        if (binderPage == null) {
            Log.w(logTag, "<page> cannot be null!");
            return;
        }
        PageProfileInteractor pageProfileInteractorImpl = new PageProfileInteractorImpl();
        pageProfileInteractorImpl.init(binderPage, null);
        // On success the view refreshes its title; failures are only logged.
        pageProfileInteractorImpl.rename(newName, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(PagerPresenterImpl.logTag, "rename(), success!");
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.refreshTitle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(PagerPresenterImpl.logTag, "rename(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
            }
        });
    }

    @Override
    public void renameFile(BinderFile binderFile, String newName) {
        if (binderFile == null) {
            Log.w(logTag, "< file> cannot be null!");
            return;
        }
        // keep the extension unless it is purely numeric
        if (!StringUtils.isEmpty(binderFile.getExtension()) && !Pattern.compile("\\d+$").matcher(binderFile.getExtension()).find()) {
            newName = newName + "." + binderFile.getExtension();
        }
        BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
        binderFileFolderInteractor.init(this.binder, null, null);
        binderFileFolderInteractor.renameFile(binderFile, newName, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(PagerPresenterImpl.logTag, "renameFile(), success!");
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.refreshTitle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(PagerPresenterImpl.logTag, "renameFile(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
            }
        });
    }

    @Override
    public void deleteFile(BinderFile binderFile) {
        // Signature files are deleted through binderInteractor with pendingDeleteSignFile set, and
        // the view closes on success; the marker stays set if the delete fails. Other files go
        // through a separate file-folder interactor and the result is only logged.
        if (binderFile == null) {
            Log.w(logTag, "< file> cannot be null!");
        } else if (binderFile instanceof SignatureFile) {
            this.pendingDeleteSignFile = (SignatureFile) binderFile;
            this.binderInteractor.deleteSignatureFile(binderFile, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    PagerPresenterImpl.this.pendingDeleteSignFile = null;
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.closeView();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                }
            });
        } else {
            BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
            binderFileFolderInteractor.init(this.binder, null, null);
            binderFileFolderInteractor.deleteFiles(Arrays.asList(binderFile), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.e(PagerPresenterImpl.logTag, "deleteFile(), success!");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "deleteFile(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                }
            });
        }
    }

    @Override
    public void deleteSignFile() {
        // No pending-delete marker is set here, so if the resulting deletion reaches
        // onSignatureFilesDeleted in stage 2 or 3 the view shows the deleted-file error for it.
        SignatureFile signatureFile = this.currentSignFile;
        if (signatureFile != null) {
            this.binderInteractor.deleteSignatureFile(signatureFile, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(PagerPresenterImpl.logTag, "deleteSignatureFile() - onCompleted() called with: response = {}", result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "deleteSignatureFile() - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                }
            });
        }
    }

    @Override
    public void selectClipFile() {
        // 1100 is also the event id that onSubscribeEvent handles for files chosen for a clip, and
        // the white list restricts which page types the selector offers.
        if (this.view != null) {
            Bundle bundle = new Bundle();
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(this.binder.getUserBinder());
            bundle.putInt("action_id", 1100);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
            bundle.putString("binder_id", this.binder.getUserBinder().getBinderId());
            bundle.putBoolean("uploading_select", true);
            bundle.putIntegerArrayList("page_type_white_list", new ArrayList<>(Arrays.asList(pageTypeWhiteList)));
            this.view.navigateToFileSelector(bundle);
        }
    }

    @Override
    public void preNavigateToFlow(EntityBase entityBase, final Bundle bundle, final boolean isOpenFlow) {
        // Social conversations never open flows.
        if (BinderUtil.isSocialConversation(this.binder)) {
            return;
        }
        if (this.binderInteractor != null) {
            // a position comment without an id has no flow yet
            if (entityBase instanceof BinderPositionComment && TextUtils.isEmpty(entityBase.getId())) {
                PagerView pagerView = this.view;
                if (pagerView != null) {
                    pagerView.navigateToFlow(new BinderFlow(), bundle, isOpenFlow);
                }
                return;
            }
            this.binderInteractor.fetchFlow(entityBase, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow binderFlow) {
                    // Fetch failures are ignored and a null flow opens nothing.
                    if (PagerPresenterImpl.this.view != null && binderFlow != null) {
                        PagerPresenterImpl.this.view.navigateToFlow(binderFlow, bundle, isOpenFlow);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    @Override
    public void preShowCommentCount(EntityBase entityBase) {
        if (BinderUtil.isSocialConversation(this.binder)) {
            return;
        }
        BinderInteractor binderInteractor = this.binderInteractor;
        if (binderInteractor == null) {
            return;
        }
        binderInteractor.fetchFlow(entityBase, new Interactor.Callback<BinderFlow>() {
            @Override
            public void onCompleted(BinderFlow binderFlow) {
                if (PagerPresenterImpl.this.view != null && binderFlow != null) {
                    PagerPresenterImpl.this.view.setCommentCount(binderFlow.getCommentCount());
                }
                // Runs even when the fetched flow is null; the flow interactor keeps the displayed
                // comment count in step with later activity.
                PagerPresenterImpl.this.initFlowInteractor(binderFlow);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public BinderPage getPageByElement(BinderSignatureElement binderSignatureElement) {
        // signElementPages is created by startMySign, so this lookup is meant for after that has
        // run; an element never collected gives null.
        if (this.signElementPages.containsKey(binderSignatureElement)) {
            return this.signElementPages.get(binderSignatureElement);
        }
        return null;
    }

    @Override
    public BinderSignatureElement getNextSignElement(String currentElementId) {
        SignatureFile signatureFile = this.currentSignFile;
        if (signatureFile != null && this.signElements.size() != 0) {
            // A null current id starts at the first collected element.
            if (currentElementId == null) {
                return this.signElements.get(0);
            }
            BinderSignatureElement binderSignatureElement = null;
            // Walks backward from the end and stops at the current element, keeping the last
            // unsigned element seen, which is the nearest unsigned one after the current. Example:
            // [A,B,C,D] with current B, C signed and D unsigned gives D. If the current id is
            // absent the walk covers all elements and yields the first unsigned one.
            ListIterator<BinderSignatureElement> listIterator = this.signElements.listIterator(this.signElements.size());
            while (listIterator.hasPrevious()) {
                BinderSignatureElement previous = listIterator.previous();
                if (previous.getId().equals(currentElementId)) {
                    break;
                } else if (!previous.isSigned()) {
                    binderSignatureElement = previous;
                }
            }
            if (binderSignatureElement != null) {
                return binderSignatureElement;
            }
            // Nothing unsigned after the current element, so the search wraps to the first
            // unsigned element whose id does not end with the current id, and else returns the
            // first element. Example: [A,B,C] with current C and A unsigned gives A.
            for (BinderSignatureElement binderSignatureElement2 : this.signElements) {
                if (!binderSignatureElement2.isSigned() && !binderSignatureElement2.getId().endsWith(currentElementId)) {
                    return binderSignatureElement2;
                }
            }
            return this.signElements.get(0);
        }
        return null;
    }

    @Override
    public BinderSignatureElement getPrevSignElement(String currentElementId) {
        SignatureFile signatureFile = this.currentSignFile;
        if (signatureFile != null && this.signElements.size() != 0) {
            // A null current id starts at the last collected element.
            if (currentElementId == null) {
                List<BinderSignatureElement> elements = this.signElements;
                return elements.get(elements.size() - 1);
            }
            BinderSignatureElement binderSignatureElement = null;
            // Walks forward to the current element and remembers the element just before it,
            // signed or not. Example: [A,B,C] with current C gives B; current A leaves nothing, so
            // the result wraps to the last element, C.
            ListIterator<BinderSignatureElement> listIterator = this.signElements.listIterator();
            while (listIterator.hasNext()) {
                BinderSignatureElement next = listIterator.next();
                if (next.getId().equals(currentElementId)) {
                    break;
                }
                binderSignatureElement = next;
            }
            if (binderSignatureElement != null) {
                return binderSignatureElement;
            }
            List<BinderSignatureElement> elements = this.signElements;
            return elements.get(elements.size() - 1);
        }
        return null;
    }

    @Override
    public void resetSignedElements() {
        Log.i(logTag, "resetSignedElements() called");
        if (this.currentSignFile == null) {
            return;
        }
        BinderSignee currentSignee = this.currentSignFile.getCurrentSignee();
        // Only acts while the current signee is the user; each of that signee's elements gets
        // signElementOffline with null for its three value arguments, and only errors are logged.
        if (currentSignee != null && currentSignee.getActor().isMyself()) {
            PageProfileInteractor pageProfileInteractorImpl = new PageProfileInteractorImpl();
            pageProfileInteractorImpl.init(this.currentSignFile.getFirstPage(), null);
            for (BinderSignatureElement binderSignatureElement : currentSignee.getElements()) {
                pageProfileInteractorImpl.signElementOffline(binderSignatureElement, null, null, null, new Interactor.Callback<Void>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(PagerPresenterImpl.logTag, "onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                    }

                    @Override
                    public void onCompleted(Void result) {
                    }
                });
            }
        }
    }

    @Override
    public void reorderSignees(List<BinderSignee> signees) {
        Log.i(logTag, "reorderSignees() called with: signees = {}", signees);
        // On success the view confirms the assigned fields; on failure it shows the server's
        // message.
        this.binderInteractor.reorderSignees(signees, this.currentSignFile, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(PagerPresenterImpl.logTag, "reorderSignees - onCompleted() called with: response = {}", result);
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.doneAssignFieldsConfirmed();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(PagerPresenterImpl.logTag, "reorderSignees - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.showError(errorMsg);
                }
            }
        });
    }

    /**
     * z selects the copy path, where no progress is shown. On success that path builds a
     * SignatureFile from str as object id and str2 as id and raises the "signature" use count,
     * which then sends the current sign file back to the view; without z the view opens the file
     * in view mode.
     */
    @Override
    public void doneAssignField(final boolean z, final String str, final String str2) {
        Log.i(logTag, "doneAssignField() called");
        PagerView pagerView = this.view;
        if (pagerView != null && !z) {
            pagerView.showProgress();
        }
        if (this.currentSignFile != null) {
            this.binderInteractor.finalizeSignatureFile(this.currentSignFile, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(PagerPresenterImpl.logTag, "finalizeSignatureFile - onCompleted() called with: response = {}", result);
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.hideProgress();
                        if (z) {
                            SignatureFile signatureFile = new SignatureFile();
                            signatureFile.setObjectId(str);
                            signatureFile.setId(str2);
                            PagerPresenterImpl.this.increaseContentUseCount(str, "signature", signatureFile.getSequence(), PagerPresenterImpl.this.currentSignFile);
                        } else {
                            PagerPresenterImpl.this.view.navigateToViewSignFileAfterAssignField(PagerPresenterImpl.this.currentSignFile, true);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "finalizeSignatureFile - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                    if (z) {
                        if (PagerPresenterImpl.this.view != null) {
                            // On the copy path the failure goes back to the view with the original
                            // arguments and a flag telling whether the error code was 3000.
                            PagerPresenterImpl.this.view.copySignatureFailed(z, str, str2, errorCode == 3000);
                        }
                    } else if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.hideProgress();
                        PagerPresenterImpl.this.view.showError(errorMsg);
                    }
                }
            });
        }
    }

    @Override
    public void updatePinStatus(String boardId, String itemId, boolean pin) {
        // Does nothing until a pin manager exists; only a success shows a pin message, and
        // failures are logged.
        PinManager pinManager = this.pinManager;
        if (pinManager != null) {
            if (pin) {
                pinManager.createPin(boardId, itemId, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (PagerPresenterImpl.this.view != null) {
                            PagerPresenterImpl.this.view.showPinMessage(true);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(PagerPresenterImpl.logTag, "create pin errorCode=" + errorCode + " ,message=" + errorMsg);
                    }
                });
            } else {
                pinManager.deletePin(boardId, itemId, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (PagerPresenterImpl.this.view != null) {
                            PagerPresenterImpl.this.view.showPinMessage(false);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(PagerPresenterImpl.logTag, "delete pin errorCode=" + errorCode + " ,message=" + errorMsg);
                    }
                });
            }
        }
    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderPageOrderUpdated() {
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> list) {
        // A member change can change roles, so the views are refreshed before the mention list is
        // reloaded.
        PagerView pagerView = this.view;
        if (pagerView != null) {
            pagerView.updateViewsAfterRoleChange();
        }
        reloadMentionList();
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> list) {
        reloadMentionList();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> list) {
        reloadMentionList();
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> list) {
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> list) {
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> list) {
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> list) {
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> list) {
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> list) {
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {
    }

    @Override
    public void onBinderRSVPUpdated() {
    }

    @Override
    public void onBinderRoutingStatusUpdated() {
    }

    @Override
    public void onBinderDeleted() {
        PagerView pagerView = this.view;
        if (pagerView != null) {
            pagerView.closeView();
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        Log.i(logTag, "onBinderLoadSuccess: upToDate={}", Boolean.valueOf(upToDate));
        // Privileges, the signature-file subscription, the mention list, tags and bots are
        // requested on every load success, even when the binder is not yet up to date.
        fetchBinderMemberPrivileges();
        BinderFileFolderInteractor binderFileFolderInteractor = this.fileFolderInteractor;
        if (binderFileFolderInteractor != null) {
            binderFileFolderInteractor.subscribeSignatureFiles(null);
        }
        if (this.binderInteractor != null) {
            reloadMentionList();
            this.binderInteractor.subscribeTags(new Interactor.Callback<List<BinderTag>>() {
                @Override
                public void onCompleted(List<BinderTag> list) {
                    PagerPresenterImpl.this.updateSocialSuspended(list);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
            this.binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> list) {
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.reloadBots(list);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
        // Only an up-to-date load marks the binder loaded and resumes a waiting sign file: pages
        // are reloaded if still missing, the file name is shown and startMySign runs, which
        // completes any initSign callback.
        if (upToDate) {
            this.binderLoaded = true;
            if (this.currentSignFile != null) {
                if (!this.pagesLoaded) {
                    reloadPages(this.currentSignFile);
                }
                PagerView pagerView = this.view;
                if (pagerView != null) {
                    pagerView.setSignFileName(this.currentSignFile);
                }
                startMySign();
            }
        }
    }

    @Override
    public void onBinderLoadError(int errCode, String errMessage) {
        Log.d(logTag, "onBinderLoadError==" + errMessage);
    }

    @Override
    public void onBinderUpToDate() {
        BinderInteractor binderInteractor = this.binderInteractor;
        if (binderInteractor != null) {
            // This fetch reads the owner-delegate flag and the feature tags, while
            // fetchBinderMemberPrivileges reads other keys of the same capability map; keys
            // missing from the answer leave the previous values.
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> map) {
                    if (map.containsKey("has_board_owner_delegate")) {
                        PagerPresenterImpl.this.hasOwnerDelegate = ((Boolean) map.get("has_board_owner_delegate")).booleanValue();
                    }
                    if (map.containsKey("tags")) {
                        PagerPresenterImpl.this.tags = (Map) map.get("tags");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
        // Only the first up-to-date signal after a load runs the sign resume; if
        // onBinderLoadSuccess already ran it with an up-to-date load, this block is skipped.
        if (!this.binderLoaded) {
            this.binderLoaded = true;
            if (this.currentSignFile != null) {
                if (!this.pagesLoaded) {
                    reloadPages(this.currentSignFile);
                }
                PagerView pagerView = this.view;
                if (pagerView != null) {
                    pagerView.setSignFileName(this.currentSignFile);
                }
                startMySign();
            }
        }
    }

    @Override
    public void onBinderUpToDateFailed(int errCode, String errMessage) {
        Log.d(logTag, "onBinderUpToDateFailed==" + errMessage);
    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMessage) {
        Log.d(logTag, "onBinderLoadFailed==" + errMessage);
    }

    @Override
    public void onBinderTagsCreated(List<BinderTag> list) {
        // Created, updated and deleted tag lists all go through updateSocialSuspended, which
        // reacts only to the suspension tag.
        updateSocialSuspended(list);
    }

    @Override
    public void onBinderTagsUpdated(List<BinderTag> list) {
        updateSocialSuspended(list);
    }

    @Override
    public void onBinderTagsDeleted(List<BinderTag> list) {
        updateSocialSuspended(list);
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> list) {
        if (this.currentSignFile == null) {
            return;
        }
        // Reported only in sign stages 2 and 3, only when the list contains the current file, and
        // only when this presenter is not the one deleting it.
        if ((AnnotationDataMgr.getInstance().getSignStage() == 2 || AnnotationDataMgr.getInstance().getSignStage() == 3) && list != null && list.contains(this.currentSignFile)) {
            if (!this.currentSignFile.equals(this.pendingDeleteSignFile)) {
                PagerView pagerView = this.view;
                if (pagerView != null) {
                    pagerView.showFileWasDeletedError(this.currentSignFile);
                }
            }
        }
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> list) {
        // In stage 2, an update of the current file while no submit is running and its status is
        // neither 20 nor 40 sends the view straight to view mode; signSubmitting is set so later
        // updates do not repeat that navigation.
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            if (this.currentSignFile != null && list.contains(this.currentSignFile) && this.view != null) {
                if (!this.signSubmitting && this.currentSignFile.getSignStatus() != 20 && this.currentSignFile.getSignStatus() != 40) {
                    Log.w(logTag, "onSignatureFilesUpdated: Signed on another client.");
                    this.signSubmitting = true;
                    this.view.navigateToViewSignFileAfterAssignField(this.currentSignFile, false);
                    return;
                }
                // Counts my elements that AnnotationDataMgr marks as locally signed and tells the
                // view whether all are done. Example: 3 elements with 3 locally signed gives true;
                // with 2 it gives false.
                int elementCount = this.currentSignFile.mySignee().getElementCount();
                int localSignedCount = 0;
                for (BinderSignatureElement binderSignatureElement : this.currentSignFile.mySignee().getElements()) {
                    if (AnnotationDataMgr.getInstance().isLocalSignStatus(binderSignatureElement.getId())) {
                        localSignedCount++;
                    }
                }
                this.view.updateUIForSign(elementCount <= localSignedCount);
            }
        }
        // Stages 1, 2 and 4 are excluded; in any other stage an update only refreshes the shown
        // sign file name.
        if (AnnotationDataMgr.getInstance().getSignStage() != 2 && AnnotationDataMgr.getInstance().getSignStage() != 4
                && this.currentSignFile != null && this.view != null && AnnotationDataMgr.getInstance().getSignStage() != 1) {
            this.view.setSignFileName(this.currentSignFile);
        }
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage binderPage) {
        // Any earlier element subscription is cleaned up so that only one page feeds pageElements
        // at a time.
        if (this.pageElementsInteractor != null) {
            this.pageElementsInteractor.cleanup();
        }
        PageProfileInteractor pageProfileInteractorImpl = new PageProfileInteractorImpl();
        this.pageElementsInteractor = pageProfileInteractorImpl;
        pageProfileInteractorImpl.init(binderPage, null);
        pageProfileInteractorImpl.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> list) {
                PagerPresenterImpl.this.pageElements.set(list);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(PagerPresenterImpl.logTag, "subscribeElements(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
            }
        });
        // Returns the list the callback has stored by the time get() runs; cleanup sets it to
        // null.
        return this.pageElements.get();
    }

    @Override
    public void updateWebNote(BinderPage binderPage, String filePath) {
        // A null page or an empty path only logs a warning.
        if (binderPage != null && !StringUtils.isEmpty(filePath)) {
            PageProfileInteractor pageProfileInteractorImpl = new PageProfileInteractorImpl();
            pageProfileInteractorImpl.init(binderPage, null);
            pageProfileInteractorImpl.updateVector(filePath, true, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(PagerPresenterImpl.logTag, "updateVector(), completed!");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "updateVector(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                    // A 403 answer shows the unable-to-edit alert; every other error is only
                    // logged.
                    if (errorCode == 403 && PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.showUnableToEditAlert();
                    }
                }
            });
            return;
        }
        Log.w(logTag, "updateWebNote(), <page> or <path> cannot be null!");
    }

    /**
     * lock true asks for the editor lock and tells the view on both outcomes. lock false releases the
     * lock and only logs.
     */
    @Override
    public void lockWebEditor(final BinderPage binderPage, final String content, boolean lock) {
        if (binderPage == null) {
            Log.w(logTag, "lockWebEditor(), <page> cannot be null!");
            return;
        }
        // A separate page interactor serves each call, requesting or releasing the editor lock for
        // this page only.
        PageProfileInteractor pageProfileInteractorImpl = new PageProfileInteractorImpl();
        pageProfileInteractorImpl.init(binderPage, null);
        if (lock) {
            pageProfileInteractorImpl.requestPageEditor(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(PagerPresenterImpl.logTag, "requestPageEditor(), completed!");
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.onLockWebEditorSuccess(binderPage, content);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "requestPageEditor(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.onLockWebEditorFailed(errorCode, errorMsg);
                    }
                }
            });
        } else {
            pageProfileInteractorImpl.removePageEditor(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(PagerPresenterImpl.logTag, "removePageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "removePageEditor(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent actionEvent) {
        // Events are dispatched by id; any id not listed is ignored.
        switch (actionEvent.getId()) {
            case 112: {
                // The link type picks what is emailed: 2 sends the stored signature PDF, 1 the
                // stored pages and 3 the stored files. Types 1 and 2 clear their stored value
                // after either outcome, so another email needs a new share, while type 3 keeps the
                // file list.
                int i = actionEvent.getArguments().getInt("email_public_link_type");
                List<ContactInfo> contacts = (List<ContactInfo>) actionEvent.getSource();
                List<String> emails = new ArrayList<>();
                // A null contact list sends the request with an empty address list.
                if (contacts != null) {
                    for (ContactInfo contactInfo : contacts) {
                        emails.add(contactInfo.getEmail());
                    }
                }
                if (i == 2) {
                    if (this.publicViewResource == null) {
                        return;
                    }
                    BinderInteractor binderInteractorImpl = new BinderInteractorImpl();
                    binderInteractorImpl.init(null);
                    binderInteractorImpl.emailPublicViewUrl(this.publicViewResource, emails, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.d(PagerPresenterImpl.logTag, "emailPublicViewUrl onCompleted");
                            PagerPresenterImpl.this.publicViewResource = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(PagerPresenterImpl.logTag, "emailPublicViewUrl errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                            PagerPresenterImpl.this.publicViewResource = null;
                        }
                    });
                } else if (i == 1) {
                    if (this.publicViewPages == null) {
                        return;
                    }
                    BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
                    binderFileFolderInteractor.init(this.binder, null, null);
                    binderFileFolderInteractor.emailPublicViewUrl(null, null, this.publicViewPages, emails, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.d(PagerPresenterImpl.logTag, "emailPublicViewUrl onCompleted");
                            PagerPresenterImpl.this.publicViewPages = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(PagerPresenterImpl.logTag, "emailPublicViewUrl errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                            PagerPresenterImpl.this.publicViewPages = null;
                        }
                    });
                }
                if (i == 3) {
                    BinderFileFolderInteractor binderFileFolderInteractor2 = new BinderFileFolderInteractorImpl();
                    binderFileFolderInteractor2.init(this.binder, null, null);
                    binderFileFolderInteractor2.emailPublicViewUrl(null, this.publicViewFiles, null, emails, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.d(PagerPresenterImpl.logTag, "emailPublicViewUrl onCompleted");
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(PagerPresenterImpl.logTag, "emailPublicViewUrl errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                        }
                    });
                }
                return;
            }
            case 124:
                copyFileToBinder(actionEvent);
                return;
            case 126:
                moveFileToBinder(actionEvent);
                return;
            case 141:
                sharePageFromEvent(actionEvent);
                return;
            case 163: {
                // The chosen user becomes the assignee. With no sign file yet, one is created from
                // the view's current page with the user as signee; otherwise the user is added as
                // a signee on the existing file's first page and the view refreshes its signer
                // display.
                UserObject userObject = (UserObject) actionEvent.getSource();
                AnnotationDataMgr.getInstance().setAssignee(userObject);
                PagerView pagerView = this.view;
                if (pagerView == null) {
                    return;
                }
                if (this.currentSignFile == null) {
                    createSignFile(pagerView.getCurrentPage(), false, userObject);
                    return;
                }
                pagerView.showProgress();
                PageProfileInteractor pageProfileInteractorImpl = new PageProfileInteractorImpl();
                pageProfileInteractorImpl.init(this.currentSignFile.getFirstPage(), null);
                pageProfileInteractorImpl.createSignee(userObject, new Interactor.Callback<BinderSignee>() {
                    @Override
                    public void onCompleted(BinderSignee binderSignee) {
                        Log.i(PagerPresenterImpl.logTag, "createSignee - onCompleted() called with: response = {}", binderSignee);
                        if (PagerPresenterImpl.this.view != null) {
                            PagerPresenterImpl.this.view.hideProgress();
                            PagerPresenterImpl.this.view.updateSigner();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.i(PagerPresenterImpl.logTag, "createSignee - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                        if (PagerPresenterImpl.this.view != null) {
                            PagerPresenterImpl.this.view.hideProgress();
                            PagerPresenterImpl.this.view.showError(errorMsg);
                        }
                    }
                });
                return;
            }
            case 168: {
                PagerView pagerView2 = this.view;
                if (pagerView2 != null) {
                    pagerView2.hideCommentsView();
                }
                return;
            }
            case 169: {
                BinderPage binderPage2 = (BinderPage) actionEvent.getSource();
                PagerView pagerView3 = this.view;
                if (pagerView3 != null) {
                    pagerView3.jumpToPage(binderPage2);
                }
                return;
            }
            case 182: {
                // Email variant of the assignee event, with the same two paths; after a signee is
                // created its actor is stored as the assignee.
                String email = (String) actionEvent.getSource();
                AnnotationDataMgr.getInstance().setAssigneeEmail(email);
                PagerView pagerView = this.view;
                if (pagerView == null) {
                    return;
                }
                if (this.currentSignFile == null) {
                    createSignFile(pagerView.getCurrentPage(), false, email);
                    return;
                }
                pagerView.showProgress();
                PageProfileInteractor pageProfileInteractorImpl2 = new PageProfileInteractorImpl();
                pageProfileInteractorImpl2.init(this.currentSignFile.getFirstPage(), null);
                pageProfileInteractorImpl2.createSignee(email, new Interactor.Callback<BinderSignee>() {
                    @Override
                    public void onCompleted(BinderSignee binderSignee) {
                        AnnotationDataMgr.getInstance().setAssignee(binderSignee.getActor());
                        Log.i(PagerPresenterImpl.logTag, "createSignee - onCompleted() called with: response = {}", binderSignee);
                        if (PagerPresenterImpl.this.view != null) {
                            PagerPresenterImpl.this.view.hideProgress();
                            PagerPresenterImpl.this.view.updateSigner();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.i(PagerPresenterImpl.logTag, "createSignee - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                        if (PagerPresenterImpl.this.view != null) {
                            PagerPresenterImpl.this.view.hideProgress();
                            PagerPresenterImpl.this.view.showError(errorMsg);
                        }
                    }
                });
                return;
            }
            case 1100: {
                // The selection arrives as DecoratedFile objects whose sources are the chosen
                // files; an empty selection only logs a warning.
                List<DecoratedFile> selected = (List<DecoratedFile>) actionEvent.getSource();
                int size = selected.size();
                if (size == 0) {
                    Log.w(logTag, "Unexpected file number({}) selected for clip!", Integer.valueOf(size));
                    return;
                }
                PagerView pagerView4 = this.view;
                if (pagerView4 != null) {
                    List<BinderFile> files = new ArrayList<>();
                    for (DecoratedFile decoratedFile : selected) {
                        files.add((BinderFile) decoratedFile.getSource());
                    }
                    pagerView4.showFile(files);
                    return;
                }
                Log.w(logTag, "file selected for clip, but no view exists!");
                return;
            }
            default:
                return;
        }
    }

    private void copyFileToBinder(ActionEvent actionEvent) {
        Bundle arguments = actionEvent.getArguments();
        // Only events with action_module 0 and an entity that unwraps to a BinderFileVO are
        // handled; anything else is ignored.
        if (arguments == null || arguments.getInt("action_module") != 0) {
            return;
        }
        Object unwrap = Parcels.unwrap(arguments.getParcelable("entity"));
        if (unwrap instanceof BinderFileVO) {
            // The file to copy is rebuilt from the item id and object id only, and the target
            // folder is optional.
            BinderFile binderFile = new BinderFile();
            BinderFileVO binderFileVO = (BinderFileVO) unwrap;
            binderFile.setId(binderFileVO.getItemId());
            binderFile.setObjectId(binderFileVO.getObjectId());
            BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(actionEvent.getArguments().getParcelable("BinderFolderVO"));
            BinderFolder binderFolder = binderFolderVO != null ? binderFolderVO.toBinderFolder() : null;
            final UserBinder userBinder = (UserBinder) actionEvent.getSource();
            // The feature flag decides whether the copy runs with feed suppression, and the name
            // is made distinct from the names listed in arg_file_list.
            boolean isEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
            BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
            binderFileFolderInteractor.init(this.binder, null, null);
            String nextName = BinderFileUtil.getNextName(binderFile.getName(), arguments.getStringArrayList("arg_file_list"));
            binderFileFolderInteractor.copyFiles(Collections.singletonList(binderFile), userBinder.getBinderId(), binderFolder, Collections.singletonList(nextName), isEnabled, false, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> list) {
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.onBinderFileCopyRequestSuccess(userBinder);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.onBinderFileCopyRequestFailed(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    private void sharePageFromEvent(ActionEvent actionEvent) {
        // The entity is read from the event's tag, not its source.
        EntityBase entity = (EntityBase) actionEvent.getTag();
        PagerView pagerView = this.view;
        if (pagerView != null) {
            pagerView.sharePage(entity);
        }
    }

    private void moveFileToBinder(ActionEvent actionEvent) {
        Bundle arguments = actionEvent.getArguments();
        // Same gating as copyFileToBinder: action_module must be 0 and the entity must unwrap to a
        // BinderFileVO.
        if (arguments == null || arguments.getInt("action_module") != 0) {
            return;
        }
        Object unwrap = Parcels.unwrap(arguments.getParcelable("entity"));
        if (!(unwrap instanceof BinderFileVO)) {
            return;
        }
        BinderFile binderFile = new BinderFile();
        BinderFileVO binderFileVO = (BinderFileVO) unwrap;
        binderFile.setId(binderFileVO.getItemId());
        binderFile.setObjectId(binderFileVO.getObjectId());
        List<BinderFile> files = new ArrayList<>();
        files.add(binderFile);
        BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(actionEvent.getArguments().getParcelable("BinderFolderVO"));
        BinderFolder binderFolder = binderFolderVO != null ? binderFolderVO.toBinderFolder() : null;
        final UserBinder userBinder = (UserBinder) actionEvent.getSource();
        BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
        // The interactor is bound to the binder that binderInteractor holds, and the names are
        // made distinct from arg_file_list through getNextNames.
        binderFileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        binderFileFolderInteractor.moveFiles(files, userBinder, binderFolder, BinderFileUtil.getNextNames(files, arguments.getStringArrayList("arg_file_list")), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.onFileMoveSuccess(userBinder);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.onFileMoveFailed();
                }
                Log.e(PagerPresenterImpl.logTag, "Error when moveFiles: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
            }
        });
    }

    @Override
    public void validatePassword(final BinderFile binderFile, final String password) {
        Log.i(logTag, "validatePassword");
        // A null file only logs a warning, and a file without an original resource does nothing.
        // Otherwise the original is downloaded and opened with the password through the Radaee PDF
        // Document.
        if (binderFile != null) {
            BinderResource originalResource = binderFile.getOriginalResource();
            Log.i(logTag, "validatePassword: rsc={}", originalResource);
            if (originalResource != null) {
                PagerView pagerView = this.view;
                if (pagerView != null) {
                    pagerView.showValidatingPassword(binderFile);
                }
                originalResource.download(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String requestId, long total, long progress) {
                    }

                    @Override
                    public void onError(String requestId, int errorCode, String errorMsg) {
                        Log.e(PagerPresenterImpl.logTag, "validatePassword: errorCode={}, errorMessage={}", Integer.valueOf(errorCode), errorMsg);
                        if (PagerPresenterImpl.this.view != null) {
                            PagerPresenterImpl.this.view.hideProgress();
                        }
                    }

                    @Override
                    public void onComplete(String requestId, String filePath) {
                        Log.i(PagerPresenterImpl.logTag, "validatePassword: file path={}", filePath);
                        if (PagerPresenterImpl.this.view != null) {
                            PagerPresenterImpl.this.view.hideProgress();
                        }
                        if (!StringUtils.isEmpty(filePath)) {
                            int result = new Document().Open(filePath, password);
                            Log.i(PagerPresenterImpl.logTag, "validatePassword: result={}", Integer.valueOf(result));
                            if (PagerPresenterImpl.this.view != null) {
                                // A result of 0 opens the PDF with the same path and password; any
                                // other result shows the invalid-password message. An empty
                                // download path only hides progress.
                                if (result == 0) {
                                    PagerPresenterImpl.this.view.openPdf(binderFile, filePath, password);
                                } else {
                                    PagerPresenterImpl.this.view.showInvalidPassword(binderFile);
                                }
                            }
                        }
                    }
                });
            }
            return;
        }
        Log.w(logTag, "validatePassword: no file object!");
    }

    @Override
    public void checkLockedFile(BinderFile binderFile) {
        // Acts only while a view exists and the file equals the remembered locked file; convert
        // status 80 shows the invalid-password message, and the locked file is cleared after any
        // match.
        if (this.view != null) {
            BinderFile binderFile2 = this.lockedFile;
            if (binderFile2 != null && binderFile2.equals(binderFile)) {
                if (binderFile.getServerConvertStatus() == 80) {
                    this.view.showInvalidPassword(binderFile);
                }
                this.lockedFile = null;
            }
        }
    }

    /**
     * Reads the file as UTF-8 and joins its lines without separators. Example: a file containing
     * "a", a line break, then "b" gives "ab". An empty path gives null, and a read error gives
     * whatever was read before it.
     */
    private String readWebContent(String vectorPath) {
        if (StringUtils.isEmpty(vectorPath)) {
            Log.w(logTag, "readWebContent(), <vectorPath> is empty!");
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath), StandardCharsets.UTF_8));
            for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                sb.append(readLine);
            }
        } catch (IOException e) {
            Log.e(logTag, "readWebContent()", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void createPositionComments(BinderPage binderPage, int x, int y, String text, String mediaPath, long mediaLength, List<String> mentionedUserIds) {
        // Replaces pageProfileInteractor with a new one bound to this page, which onViewDestroy
        // later cleans up.
        initPageInteractor(binderPage);
        this.pageProfileInteractor.createPositionComment(x, y, text, mediaPath, mediaLength, mentionedUserIds, new Interactor.Callback<BinderPositionComment>() {
            @Override
            public void onCompleted(BinderPositionComment binderPositionComment) {
                Log.i(PagerPresenterImpl.logTag, "onCompleted() called with: response = {}", binderPositionComment);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(PagerPresenterImpl.logTag, "onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
            }
        });
        // The ping check uses the cached mention list and runs right away, without waiting for the
        // comment to be created.
        PagerView pagerView = this.view;
        if (pagerView != null) {
            pagerView.checkShowPingUserAlerts(mentionedUserIds, this.mentionMembers);
        }
    }

    @Override
    public void updatePositionComment(BinderPage binderPage, BinderPositionComment binderPositionComment, float x, float y) {
        initPageInteractor(binderPage);
        // The float position is cut toward zero. Example: 12.9 and 40.2 are sent as 12 and 40.
        // Text and media stay null, and both outcomes are ignored.
        this.pageProfileInteractor.updateComment(binderPositionComment, (int) x, (int) y, null, null, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public void editWebNote(final BinderPage binderPage) {
        if (binderPage != null) {
            String originalDocumentName = binderPage.getOriginalDocumentName();
            // Only pages whose original document name is known and ends in neither ".eml" nor
            // ".html" are opened here; for other pages the call does nothing.
            if (originalDocumentName != null && !originalDocumentName.endsWith(".eml") && !originalDocumentName.endsWith(".html")) {
                PagerView pagerView = this.view;
                if (pagerView != null) {
                    pagerView.showProgress();
                }
                binderPage.downloadVectorPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String requestId, long total, long progress) {
                    }

                    @Override
                    public void onError(String requestId, int errorCode, String errorMsg) {
                        Log.e(PagerPresenterImpl.logTag, "downloadVectorPath(), errorCode={}, errorMessage={}", Integer.valueOf(errorCode), errorMsg);
                        if (PagerPresenterImpl.this.view != null) {
                            PagerPresenterImpl.this.view.hideProgress();
                        }
                    }

                    @Override
                    public void onComplete(String requestId, String path) {
                        Log.i(PagerPresenterImpl.logTag, "downloadVectorPath(), result={}", path);
                        if (PagerPresenterImpl.this.view != null) {
                            PagerPresenterImpl.this.view.hideProgress();
                            // The downloaded vector file is read on completion and its content
                            // passed to the web editor.
                            String webContent = PagerPresenterImpl.this.readWebContent(path);
                            PagerPresenterImpl.this.view.openWebEditor(binderPage, webContent);
                        }
                    }
                });
            }
        }
    }

    public void fetchBinderMemberPrivileges() {
        BinderInteractor binderInteractor = this.binderInteractor;
        if (binderInteractor != null) {
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> map) {
                    // Each privilege set is replaced only when its key is present; the view is
                    // told to refresh either way.
                    if (map.containsKey("board_owner_privileges")) {
                        PagerPresenterImpl.this.ownerPrivileges = (BinderMemberPrivileges) map.get("board_owner_privileges");
                    }
                    if (map.containsKey("board_editor_privileges")) {
                        PagerPresenterImpl.this.editorPrivileges = (BinderMemberPrivileges) map.get("board_editor_privileges");
                    }
                    if (map.containsKey("board_viewer_privileges")) {
                        PagerPresenterImpl.this.viewerPrivileges = (BinderMemberPrivileges) map.get("board_viewer_privileges");
                    }
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.showBinderMemberPrivileges();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(PagerPresenterImpl.logTag, "fetchBinderMemberPrivileges errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                    // On failure all three sets fall back to fixed values so
                    // getBinderMemberPrivileges has something to return.
                    PagerPresenterImpl.this.ownerPrivileges = new BinderMemberPrivileges(16380L);
                    PagerPresenterImpl.this.editorPrivileges = new BinderMemberPrivileges(16364L);
                    PagerPresenterImpl.this.viewerPrivileges = new BinderMemberPrivileges(12288L);
                    if (PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.showBinderMemberPrivileges();
                    }
                }
            });
        }
    }

    @Override
    public void setLocalMode(boolean isLocalMode) {
        // Uses pageViewInteractor without a check, so it needs initialize to have run and cleanup
        // not yet to have run.
        this.pageViewInteractor.setLocalMode(isLocalMode, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(PagerPresenterImpl.logTag, "setLocalMode(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(PagerPresenterImpl.logTag, "setLocalMode(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
            }
        });
    }

    /**
     * Each call creates a new interactor with empty page callbacks, used only to send comment
     * requests; the field keeps the latest one for onViewDestroy.
     */
    private void initPageInteractor(BinderPage binderPage) {
        PageProfileInteractor pageProfileInteractorImpl = new PageProfileInteractorImpl();
        this.pageProfileInteractor = pageProfileInteractorImpl;
        pageProfileInteractorImpl.init(binderPage, new PageProfileInteractor.OnBinderPageCallback() {
            @Override
            public void onPageActivitiesCreated(List<BinderFeed> list) {
            }

            @Override
            public void onPageActivitiesDeleted(List<BinderFeed> list) {
            }

            @Override
            public void onPageActivitiesUpdated(List<BinderFeed> list) {
            }

            @Override
            public void onPageCommentsCreated(List<BinderComment> list) {
            }

            @Override
            public void onPageCommentsDeleted(List<BinderComment> list) {
            }

            @Override
            public void onPageCommentsUpdated(List<BinderComment> list) {
            }

            @Override
            public void onPageDeleted() {
            }

            @Override
            public void onPageElementsCreated(List<BinderPageElement> list) {
            }

            @Override
            public void onPageElementsDeleted(List<BinderPageElement> list) {
            }

            @Override
            public void onPageElementsUpdated(List<BinderPageElement> list) {
            }

            @Override
            public void onPageUpdated() {
            }

            @Override
            public void onPageVectorUpdated() {
            }

            @Override
            public void onPositionCommentsCreated(List<BinderPositionComment> list) {
            }

            @Override
            public void onPositionCommentsDeleted(List<BinderPositionComment> list) {
            }

            @Override
            public void onPositionCommentsUpdated(List<BinderPositionComment> list) {
            }
        });
    }

    private void initFlowInteractor(final BinderFlow binderFlow) {
        // The previous flow interactor is released so only one flow reports comment activity at a
        // time.
        BinderFlowInteractor binderFlowInteractor = this.flowInteractor;
        if (binderFlowInteractor != null) {
            binderFlowInteractor.cleanup();
            this.flowInteractor = null;
        }
        BinderFlowInteractor binderFlowInteractorImpl = new BinderFlowInteractorImpl();
        this.flowInteractor = binderFlowInteractorImpl;
        // Created and updated activities refresh the count from the captured flow object;
        // deletions leave the shown count as it is.
        binderFlowInteractorImpl.init(binderFlow, null, new BinderFlowInteractor.OnFlowActivityCallback() {
            @Override
            public void onActivitiesCreated(List<BinderFeed> list) {
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.setCommentCount(binderFlow.getCommentCount());
                }
            }

            @Override
            public void onActivitiesUpdated(List<BinderFeed> list) {
                if (PagerPresenterImpl.this.view != null) {
                    PagerPresenterImpl.this.view.setCommentCount(binderFlow.getCommentCount());
                }
            }

            @Override
            public void onActivitiesDeleted(List<BinderFeed> list) {
            }
        }, null, null);
        this.flowInteractor.subscribeActivities(null);
    }

    /**
     * Without a file-folder interactor the original name is used. Otherwise the names of all
     * signature files feed BinderFileUtil.getNextName, and a failure also falls back to the
     * original name, so the callback always completes with a name.
     */
    private void findNextSignFileName(final String name, final Interactor.Callback<String> callback) {
        BinderFileFolderInteractor binderFileFolderInteractor = this.fileFolderInteractor;
        if (binderFileFolderInteractor == null) {
            callback.onCompleted(name);
            return;
        }
        binderFileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> list) {
                List<String> names = new ArrayList<>(list.size());
                for (SignatureFile signatureFile : list) {
                    names.add(signatureFile.getName());
                }
                callback.onCompleted(BinderFileUtil.getNextName(name, names));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onCompleted(name);
            }
        });
    }

    /**
     * A null list does nothing. The first tag named API_BELRAZO_SOCIAL_SUSPENDED decides: the
     * value "1" means suspended, any other value clears it, and the view refreshes; a list without
     * that tag leaves the flag as it was.
     */
    private void updateSocialSuspended(List<BinderTag> binderTags) {
        if (binderTags == null) {
            return;
        }
        for (BinderTag binderTag : binderTags) {
            if (binderTag.getName().equals("API_BELRAZO_SOCIAL_SUSPENDED")) {
                this.socialSuspended = "1".equals(binderTag.getValue());
                PagerView pagerView = this.view;
                if (pagerView != null) {
                    pagerView.updateViewsAfterRoleChange();
                }
                return;
            }
        }
    }

    /**
     * A temporary interactor for the target binder lists the folder's files, and it is cleaned up
     * after either outcome. A failure passes null instead of a name, which CopyFileNameCallback
     * treats as keeping the source name.
     */
    private void findNextFileName(String binderId, BinderFolder binderFolder, final String fileName, final Interactor.Callback<String> callback) {
        final BinderFileFolderInteractorImpl binderFileFolderInteractorImpl = new BinderFileFolderInteractorImpl();
        binderFileFolderInteractorImpl.init(new BinderObject(binderId), null, null);
        binderFileFolderInteractorImpl.subscribeSubFiles(binderFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> list) {
                callback.onCompleted(BinderFileUtil.getNextNameFromFiles(fileName, list));
                binderFileFolderInteractorImpl.cleanup();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(PagerPresenterImpl.logTag, "subscribeSubFiles(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                callback.onCompleted(null);
                binderFileFolderInteractorImpl.cleanup();
            }
        });
    }

    /**
     * Both outcomes are only logged; this method stores no path.
     */
    @Override
    public void downloadMySignature() {
        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long total, long progress) {
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMsg) {
                Log.e(PagerPresenterImpl.logTag, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, Integer.valueOf(errorCode), errorMsg);
            }

            @Override
            public void onComplete(String requestId, String path) {
                Log.i(PagerPresenterImpl.logTag, "onComplete() called with: requestId = {}, result = {}", requestId, path);
            }
        });
    }

    @Override
    public void downloadMyInitials() {
        String initialsText = MyProfileInteractorImpl.getInstance().getInitialsText();
        // The profile initials are used unless empty or the binder is anonymous, in which case
        // AnnotationDataMgr's initials are used; with no initials at all nothing is drawn.
        if (TextUtils.isEmpty(initialsText) || this.binder.isAnonymousBinder()) {
            initialsText = AnnotationDataMgr.getInstance().getInitialsText();
        }
        if (!TextUtils.isEmpty(initialsText)) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(-16777216);
            paint.setTextSize(100.0f);
            // The bitmap is the text width plus 20 wide and 150 high, with the baseline placed so
            // the text is centered vertically. Example: ascent -93 and descent 24 give a baseline
            // at 75 - (-69 / 2) = 109.5.
            Bitmap createBitmap = Bitmap.createBitmap(((int) paint.measureText(initialsText)) + 20, 150, Bitmap.Config.ARGB_8888);
            new Canvas(createBitmap).drawText(initialsText, 0.0f, (150 / 2.0f) - ((paint.ascent() + paint.descent()) / 2.0f), paint);
            String tempFolder = ApplicationDelegate.getTempFolder();
            // Each call writes a new PNG named by the current time in milliseconds, and the
            // initials path in AnnotationDataMgr is set only if the output stream opens.
            String str = tempFolder + System.currentTimeMillis() + ".png";
            File file = new File(str);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                createBitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
                AnnotationDataMgr.getInstance().setMyInitialPath(str);
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
            }
            // The bitmap is recycled once written, since only the saved file is used afterwards.
            if (!createBitmap.isRecycled()) {
                createBitmap.recycle();
            }
        }
    }
}
