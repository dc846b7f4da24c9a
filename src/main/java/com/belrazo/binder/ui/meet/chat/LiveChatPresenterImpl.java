/*
 * Presenter for the in-meet chat screen. It sends text and files through the LiveMeetManager chat
 * provider, forwards chat and roster bus events to the attached LiveChatView, and builds download
 * links for shared pages or resources. initialize must run first: it stores the board id,
 * registers with MxMeetBusProvider, and creates the interactors and group manager that
 * onViewCreate, canSendMessage and the download methods use. The view is set by onViewCreate and
 * cleared by onViewDestroy, and every callback that touches it checks for null first. cleanup
 * unregisters from the bus and releases and nulls each interactor, after which the resource
 * download overload does nothing.
 */
package com.belrazo.binder.ui.meet.chat;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.core.GroupManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.Subscribe;

/**
 * Also acts as a PageElementsDataProvider, answering page element queries through one
 * PageProfileInteractor per page.
 */
public class LiveChatPresenterImpl implements LiveChatPresenter, PageElementsDataProvider {
    private static final String TAG = "LiveChatPresenterImpl";
    /**
     * Null until onViewCreate and again after onViewDestroy; asynchronous callbacks can arrive in
     * either state, hence the null checks.
     */
    private LiveChatView view;

    private FileImportInteractor fileImportInteractor;
    protected BinderObject mBinderObject;
    private BinderInteractor binderInteractor;
    private GroupManager groupManager;
    /**
     * Set by initialize, loaded by onViewCreate, and placed between "/board/" and the meet id in
     * built download URLs.
     */
    private String boardId = null;
    /**
     * Holds the latest element list delivered by a page subscription. It is written from the
     * subscription callback, read by getPageElements and cleared by cleanup.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();
    private PageProfileInteractor pageProfileInteractor;

    @Override
    public void sendMessage(String message) {
        // Without an active chat provider the message is dropped without notice, and the outcome
        // is only logged, never reported to the view.
        if (LiveMeetManager.getInst().getChatProvider() != null) {
            LiveMeetManager.getInst().getChatProvider().sendMessage(message, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "sendChat(), success={}", result);
                }

                @Override
                public void onFailed(SessionError error) {

                    Log.e(TAG, "sendChat(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
                }
            });
        }
    }

    @Override
    public void requestDownloadUrl(String meet, List<BinderPage> pages, boolean export) {
        if (pages == null || pages.isEmpty()) {
            return;
        }

        // Only the first page names the download, though all pages are passed to the URL request.
        BinderPage binderPage = pages.get(0);
        BinderFile binderFile = binderPage.getFile();

        String name = binderFile != null ? binderFile.getName() : null;
        // Falls back to the page sequence number when there is no file or its name is empty; for
        // example, sequence 3 gives "3".
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(binderPage.getSequence());
        }
        // Type 70 pages get ".mp4" and type 20 pages get ".html" appended before the export check
        // runs.
        if (binderPage.getType() == 70) {
            name = name + ".mp4";
        }
        if (binderPage.getType() == 20) {
            name = name + ".html";
        }
        // For non-export requests, everything from the first dot on is replaced by ".pdf". For
        // example, "report.v2.docx" becomes "report.pdf", and a type 70 page named "clip" goes to
        // "clip.mp4" and then "clip.pdf".
        if (!export) {
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf("."));
            }
            name = name + ".pdf";
        }

        // Copied to a final local so the anonymous callback can capture it.
        final String fileName = name;
        if (view != null) {
            view.showProgress();
        }

        // A fresh folder interactor is built per request on the binder held by binderInteractor,
        // so this relies on initialize having run and cleanup not having run yet.
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlFailed(errorCode, message);
                }

            }

            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downdloadUrl) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downdloadUrl);
                StringBuilder urlBuilder = new StringBuilder();
                // The link is domain + "/board/" + boardId + meet, with no separator added between
                // boardId and meet.
                urlBuilder.append(ApplicationDelegate.getInstance().getDomainUrl())
                        .append("/board/").append(boardId).append(meet);

                // Only the token suffix of the returned download URL is reused, from the last
                // "&t=" to the end; for example, "...?x=1&t=abc" contributes "&t=abc". With no
                // "&t=", nothing is appended.
                final int tokenIndex = downdloadUrl.lastIndexOf("&t=");
                final String token = tokenIndex >= 0 ? downdloadUrl.substring(
                        tokenIndex,
                        downdloadUrl.length()) : "";
                urlBuilder.append(token);

                String url = urlBuilder.toString();

                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlSuccess(url, fileName, binderFile);
                }

            }
        });
    }

    /**
     * Unregistering first stops bus events from reaching this presenter. Each interactor is
     * cleaned up and nulled, so a second cleanup call skips it.
     */
    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
        if (fileImportInteractor != null) {
            fileImportInteractor.cleanup();
            fileImportInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
            pageProfileInteractor = null;
        }
        pageElements.set(null);
    }

    @Override
    public void requestDownloadUrl(String meet, BinderResource resource, BinderFile binderFile) {
        if (resource == null) {
            return;
        }
        // The name comes from the resource itself, not from page type and export mode as in the
        // page overload.
        final String fileName = resource.getNameWithExt();
        // When binderInteractor is null, as after cleanup, nothing happens and no progress is
        // shown.
        if (binderInteractor != null) {
            if (view != null) {
                view.showProgress();
            }

            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String thumbnailUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, thumbnailUrl, downloadUrl);
                    StringBuilder urlBuilder = new StringBuilder();
                    // Same URL shape and token extraction as the page overload.
                    urlBuilder.append(ApplicationDelegate.getInstance().getDomainUrl())
                            .append("/board/").append(boardId).append(meet);

                    final int tokenIndex = downloadUrl.lastIndexOf("&t=");
                    final String token = tokenIndex >= 0 ? downloadUrl.substring(
                            tokenIndex,
                            downloadUrl.length()) : "";
                    urlBuilder.append(token);

                    String url = urlBuilder.toString();
                    if (view != null) {
                        view.onRequestDownloadUrlSuccess(url, fileName, binderFile);
                        view.hideProgress();
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (view != null) {
                        // On failure the resource's own URL is offered instead when present, so
                        // the view only sees a failure when the resource has no URL.
                        String url = resource.getUrl();
                        if (TextUtils.isEmpty(url)) {
                            view.onRequestDownloadUrlFailed(errorCode, message);
                        } else {
                            view.onRequestDownloadUrlSuccess(url, fileName, resource.getFile());
                        }

                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        // Each call replaces the previous page subscription and cleans up the old interactor, so
        // only one page is watched at a time.
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
        }
        pageProfileInteractor = interactor;
        interactor.init(page, null);
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> result) {
                pageElements.set(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
        // Returns whatever the reference holds at this moment. The new subscription's list is
        // stored when onCompleted runs, so a list delivered after this return only appears on a
        // later call.
        return pageElements.get();
    }

    //region ---MeetChatEvents---
    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetChatEvent event) {
        // Events 2058, 2059 and 2060 carry a List<ChatMessage> in param1 and are routed to the
        // added, updated and removed notifications. Other ids, and events arriving with no view,
        // are ignored.
        switch (event.getId()) {
            case 2058:
                if (view != null) {
                    view.notifyItemsAdded((List<ChatMessage>) event.param1);
                }
                break;
            case 2059:
                if (view != null) {
                    view.notifyItemUpdated((List<ChatMessage>) event.param1);
                }
                break;
            case 2060:
                if (view != null) {
                    view.notifyItemRemoved((List<ChatMessage>) event.param1);
                }
                break;
            default:
                break;
        }
    }
    //endregion

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void onViewCreate(LiveChatView view) {
        // Needs initialize to have run, since binderInteractor is used here. It loads the board,
        // joins the chat, then seeds the list with the provider's current messages if a provider
        // exists.
        this.view = view;
        binderInteractor.load(boardId, null);
        LiveMeetManager.getInst().joinChat();
        if (LiveMeetManager.getInst().getChatProvider() != null) {
            view.setListItems(LiveMeetManager.getInst().getChatProvider().getMessages());
        }
    }

    @Override
    public void onShareFileFromUri(FileInfo fileInfo) {
        if (LiveMeetManager.getInst().getChatProvider() != null) {
            LiveMeetManager.getInst().getChatProvider().uploadFile(fileInfo, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "sendChat(), success={}", result);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "sendChat(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
                }
            });
        }
    }

    @Override
    public boolean canSendMessage() {
        // Sending is allowed when the group enables attendee chat in meets, or the current user is
        // presenter or host; groupManager comes from initialize.
        return (groupManager.getGroupObject().enableAttendeeChatInMeet() || LiveMeetManager.getInst().isPresenter() || LiveMeetManager.getInst().isHost());
    }

    @Override
    public void initialize(String boardId) {
        // Registering on the bus here pairs with unregistering in cleanup. The BinderObject
        // carries only the board id, for the file import interactor.
        this.boardId = boardId;
        MxMeetBusProvider.register(this);
        groupManager = MEPCoreManager.getInstance().getGroupManager();
        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(boardId);
        fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(mBinderObject);
        binderInteractor = new BinderInteractorImpl();
    }

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetRosterEvent event) {
        switch (event.getId()) {
            // Event 1034 refreshes the host state on the view, but only while a meet is in
            // progress.
            case 1034:
                if (view != null) {
                    LiveMeetManager.getInst();
                    if (LiveMeetManager.isMeetInProgress()) {
                        view.onHostChanged(LiveMeetManager.getInst().isHost());
                    }
                }
                break;
        }
    }
}
